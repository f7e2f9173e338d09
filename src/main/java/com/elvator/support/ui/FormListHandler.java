/*
 * Adapts a CommonListController to the ItemSpec stack frame used by CommonListActivity. The
 * controller serves as the click listener and as both callbacks, and the activity reaches it here
 * for gestures, activity results and the dirty check.
 */
package com.elvator.support.ui;

import android.content.Intent;
import android.widget.AdapterView;

import com.elvator.common.Callback;
import com.elvator.common.ItemSpec;

public final class FormListHandler extends ItemSpec {
	
	protected CommonListController form = null;
	
	private FormListHandler(AdapterView.OnItemClickListener itemListener, Callback key1Handler, Callback backHandler) {
		super(null, itemListener, key1Handler, backHandler);
	}
	
	public FormListHandler(CommonListController form) {
		// The form fills all three roles, so either callback, when fired, runs its onTriggered and
		// reloads the list.
		this(form, form, form);
		super.setLabels(form.getTitle() + ",", form.getSpeakTitle());
		this.form = form;
	}
	
	protected final void dispatchGesture() {
		if(null != form)
			form.onGesture();
	}
	
	public final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		if(null != form)
			form.handleActivityResult(requestCode, resultCode, data);
	}
	
	public final boolean isDirty() {
		return null != form ? form.hasUnsavedChanges() : false;
	}

	public final CommonListController getForm() {
		return form;
	}
}
