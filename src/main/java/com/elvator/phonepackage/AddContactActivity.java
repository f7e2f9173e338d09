package com.elvator.phonepackage;

import android.os.Bundle;
import android.widget.AdapterView;

import com.elvator.common.ItemSpec;
import com.elvator.common.ListTouchFormActivity;

public class AddContactActivity extends ListTouchFormActivity {
	
	/**
	 * The string ids double as menu item ids, and AddContactActivity$1 switches on them.
	 * Reordering this array changes only the display order.
	 */
	private int[] typeLabelIds = new int[] { R.string.addcontacttoloc,
			R.string.addascontacttosim1, R.string.addascontacttosim2};
	AdapterView.OnItemClickListener itemClickListener = new AddContactActivity$1(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ItemSpec listSpec = new ItemSpec(typeLabelIds, itemClickListener, null, null);
		
		// The second label is the spoken prompt: the title plus a request to choose the add type.
		listSpec.setLabels(this.getString(R.string.addcontact_w), this.getString(R.string.addcontact_w) + "，请选择联系人添加类型");
		
		pushLevel(this, listSpec);
	}

}
