/*
 * A list row for a contact that shows its name and phone numbers and can be serialised with
 * fastjson. PROPERTY_FILTER limits output to contactId, displayName and number, so the numbers
 * list is not written. async reloads the name and numbers for contactId from the contacts
 * provider. ListItem reads the row's text, description and speech through the overridden hooks.
 */
package com.elvator.phonepackage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.common.ListItem;

import java.util.ArrayList;

public class TopContactItem extends ListItem{
	public static final PropertyFilter PROPERTY_FILTER = new PropertyFilter() {

		public boolean apply(Object object, String name, Object value) {
			return (name.equals("contactId")
					|| name.equals("displayName")
					|| name.equals("number"));
		}
		
	};

	private String contactId;
	private String displayName;
	private String number;
	/**
	 * Set only when the contact has more than one number; otherwise null, and getDescription falls
	 * back to number.
	 */
	private ArrayList<String> numbers;
	public TopContactItem() {
		
	}
	/**
	 * The numbers list is shared with the source item, not copied.
	 */
	public TopContactItem(TopContactItem item) {
		this.contactId = item.contactId;
		this.displayName = item.displayName;
		this.number = item.number;
		this.numbers = item.numbers;
	}
	
	public TopContactItem(String contactId, String displayName, String number) {
		this.contactId = contactId;
		this.displayName = displayName;
		this.number = number;
	}
	
	/**
	 * Runs synchronously and always returns true. contactId is put into the selection text as is.
	 * The first row's name and number replace the stored ones only if that row has a non-empty
	 * number.
	 */
	public boolean async(Context context){
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER},
				Phone.CONTACT_ID + " = " + this.contactId, null, null);
		ArrayList<String> numbers = new ArrayList<String>();
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.moveToPosition(i)) {
				String number = cursor.getString(1);
				if (!TextUtils.isEmpty(number)) {
					// Spaces and hyphens are removed; for example, 138-0000 0000 becomes
					// 13800000000.
					number = number.replaceAll("[ -]", "");
					if ((i == 0)) {
						this.displayName = cursor.getString(0);
						this.number = number;
					}
					numbers.add(number);
				}
			}
		}
		cursor.close();
		// A single number is kept only in number.
		this.numbers = numbers.size() > 1 ? numbers : null;
		return true;
	}
	
	public String getContactId() {
		return contactId;
	}

	@Override
	protected String getDescription() {
		// Multiple numbers are joined with commas and no spaces.
		if(this.numbers != null){
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < this.numbers.size(); i++){
				String number = this.numbers.get(i);
				if(i > 0){
					sb.append(",");
				}
				sb.append(number);
			}
			return sb.toString();
		}
		return this.number;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	protected String getItem() {
		// Falls back to the number when the name is empty.
		return TextUtils.isEmpty(this.displayName) ? this.number : this.displayName;
	}

	public String getNumber() {
		return number;
	}

	public ArrayList<String> getNumbers() {
		return numbers;
	}

	@Override
	protected String getSpeakString() {
		// Speaks the shown text and the description separated by a comma.
		return getItem() + "," + getDescription();
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
