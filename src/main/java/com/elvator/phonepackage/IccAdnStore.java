/*
 * Reads and writes SIM contacts through per-slot icc adn URIs and keeps a matching raw contact in
 * the contacts database for inserted entries. insertContact writes the SIM record first, then a
 * raw contact carrying the SIM URI in sync2, then its phone and name rows, and last the account
 * fields that getSlotIndex reads back. The instance updateContact finds the SIM record's index by
 * name and number, while the static updateContact edits the contacts database by contact_id
 * instead.
 */
package com.elvator.phonepackage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/**
 * 通过 content://icc0/adn 与 content://icc1/adn 读写 SIM 卡联系人
 */
public final class IccAdnStore implements SimContactOperator {

    private static final String[] PROJECTION = new String[] {
        "_id",
        "contact_id",
        "display_name",
        "starred",
        "times_contacted",
        "contact_presence",
        "photo_id",
        "lookup",
        "data1",
        "account_name",
        "account_type",
        "sourceid",
	};
    
    
    @Override
	public boolean isSimReady(Context ctx) {
    	boolean exception = true;

		try {
			Object obtm0 = ctx.getSystemService("phone0");
			Object obtm1 = ctx.getSystemService("phone1");
			
			if (obtm0==null || obtm1==null) {
				return false;
			}
	        
	        int state0 = PhoneSimManager.getSimState(ctx, 0);
	        if (state0==5) {//仅检查有卡的情况下
	        	Cursor cursor = ctx.getContentResolver().query(sim1Uri, null, null, null, null);
	        	if(cursor==null)
	        		return false;
	        	cursor.close();
			}
	        int state1 = PhoneSimManager.getSimState(ctx, 1);
	        if (state1==5) {//仅检查有卡的情况下
	        	Cursor cursor = ctx.getContentResolver().query(sim2Uri, null, null, null, null);
	        	if(cursor==null)
	        		return false;
	        	cursor.close();
			}
			
			return state0==5 || state1==5;
		} catch (Exception e) {
			return !exception;
		}
	}
    
    Uri sim1Uri = Uri.parse("content://icc0/adn");
    Uri sim2Uri = Uri.parse("content://icc1/adn");
	
	/**
	 * 按 contact_id 更新联系人库中的号码与姓名，返回修改成功的条数
	 */
	public static int updateContact(Context context, String nameId, String oldnumber, String newName, String newNumbers) {
		// The result counts changes, and the number part and the name part each add at most one,
		// so it never exceeds 2. For example, a replaced number plus a name inserted because no
		// name row existed gives 2.
		int res = 0;
		try {
			ContentResolver contentNres = context.getContentResolver();
			
			// Only the first raw contact of contact_id receives inserted rows; an empty or null
			// cursor returns 0 before anything is changed.
			Cursor cursor = contentNres.query(RawContacts.CONTENT_URI, 
					new String[] {RawContacts._ID}, "contact_id=?", 
					new String[] {nameId}, null);
			if (cursor == null || cursor.getCount() == 0) {
				return 0;
			}
			
			cursor.moveToFirst();
			int id = cursor.getInt(cursor.getColumnIndex(RawContacts._ID));
			cursor.close();
			
			ContentValues values = new ContentValues();

			// Number rows are matched on contact_id, old number and phone MIME type.
			// String.valueOf turns a null oldnumber into the text "null", which the selection then
			// compares.
			String numberWhere = Data.CONTACT_ID+"=? AND "+CommonDataKinds.Phone.NUMBER+"=? AND "
					+ContactsContract.Data.MIMETYPE+"=?";
			String[] numberArgs = new String[] {nameId, String.valueOf(oldnumber), CommonDataKinds.Phone.CONTENT_ITEM_TYPE};

			if (newNumbers != null && newNumbers.trim().length() > 0) {
				values.clear();
				values.put(CommonDataKinds.Phone.NUMBER, newNumbers);
				int updateres = contentNres.update(Data.CONTENT_URI, values, numberWhere, numberArgs);
				// Only an update touching exactly one row counts; if several rows match they are
				// all changed but add nothing to the result.
				if (updateres == 1) {
					res = 1;
				}
				// 没有可更新的号码时插入新号码
				if(updateres == 0 && !newNumbers.equals(oldnumber)){
					values.clear();
					values.put(CommonDataKinds.Phone.RAW_CONTACT_ID, id);
					values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					values.put(CommonDataKinds.Phone.NUMBER, newNumbers);
					values.put(Phone.TYPE, Phone.TYPE_MOBILE);
					Uri datauri = context.getContentResolver().insert(
							Data.CONTENT_URI, values);
					if (datauri != null) {
						res++;
					}
				}
			} else {// 没有新号码时删除原号码
				int numberres = contentNres.delete(Data.CONTENT_URI, numberWhere, numberArgs);
				if (numberres == 1) {
					res = 1;
				}
			}
			
			// A null newName leaves the name untouched, whereas a blank newNumbers deletes the old
			// number. A missing name row is inserted against the first raw contact.
			if (newName != null) {
				values.clear();
				values.put(CommonDataKinds.StructuredName.DISPLAY_NAME, newName);
				int updateres = contentNres.update(Data.CONTENT_URI, values,
						Data.CONTACT_ID+"=? AND "+ContactsContract.Data.MIMETYPE+"=?",
						new String[] {nameId, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
				if (updateres == 1) {
					res++;
				}
				if(updateres==0)
				{
					values.clear();
					values.put(CommonDataKinds.StructuredName.RAW_CONTACT_ID, id);
					values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
					values.put(CommonDataKinds.StructuredName.DISPLAY_NAME, newName);
					Uri datauri = context.getContentResolver().insert(
							Data.CONTENT_URI, values);
					if (datauri != null) {
						res++;
					}
				}
			}
			
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
    
    private Uri getUri(int slot)
    {
    	if (slot == 1 ) {
    		return sim2Uri;
		}
    	return sim1Uri;
    }

	@Override
	public int deleteContact(Context context, String name, String number, int slot, int index) {
		int res = 0;
		if (PhoneSimManager.getSimState(context, slot) != 5) {// 无卡时不调用系统删除接口
			return res;
		}
		try {
			res = SimContactUtil.deleteContact(context, getUri(slot), name, number);
		} catch (Exception e) {
		}
		return res;
	}

	@Override
	public int updateContact(Context context, String nameId, String oldnumber, String newName, String newNumbers, int slot, int index) {
		ContentValues values = new ContentValues();  
        values.put("tag", newName); 
        values.put("number", PhoneSimManager.normalizePhoneNumber(newNumbers));
		
		Uri uri = getUri(slot);
		// The SIM record is found by its current name (nameId used as tag) and normalized old
		// number, and its index is copied into the update values. This query is outside any try,
		// so provider exceptions reach the caller; no match returns 0.
		Cursor c = context.getContentResolver().query(uri, new String[] { "index" }, "tag=? and number=?",  
                new String[]{nameId,PhoneSimManager.normalizePhoneNumber(oldnumber)}, null);  
        if (null != c && c.getCount() > 0) {  
            c.moveToFirst();  
            values.put("index", c.getInt(c.getColumnIndex("index"))); 
            if (c != null) {
                c.close(); 
            }
            return context.getContentResolver().update(uri, values, null, null);
        }
		
		return 0;
	}

	@Override
	public int getSlotIndex(Cursor c) {
		int slot = -1;
		// The account_name values that insertContact writes, "SIM1" and "SIM2", end with the
		// suffixes tested here and map to slots 0 and 1.
		String acount = c.getString(c.getColumnIndex("account_name"));
		if (acount != null) {
			if (acount.endsWith("SIM2")) {
				slot = 1;
			} else if (acount.endsWith("SIM1")) {
				slot = 0;
			}
		}
		return slot;
	}

	@Override
	public String[] getProjection() {
		return PROJECTION;
	}

	@Override
	public Uri insertContact(Context context, String name, String number, int slot) {
		Uri simUri = SimContactUtil.insertContact(context, getUri(slot), name, number);
		if (simUri == null) {
			return null;
		}
		try {
			// parseId throws when the SIM URI has no numeric last segment, and that is treated as
			// a failed insert.
			ContentUris.parseId(simUri);
		} catch (Exception e) {
			return null;
		}
		
		ContentValues values = new ContentValues();
		
		// 在联系人库中建立对应的 raw contact，并记下所在 SIM 卡的 URI
		values.clear();
		// sync2 stores the slot's adn URI as text on the new raw contact.
		values.put("sync2", slot==0?"content://icc0/adn":"content://icc1/adn");
		Uri urirId = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);

		long id;
		try {
			id = ContentUris.parseId(urirId);
		} catch (Exception e) {
			// Without a raw contact id the SIM record is kept and its URI returned, but no
			// contacts rows are added.
			return simUri;
		}
		
		if (number!=null && number.trim().length() > 0) {
			values.clear();
			values.put(CommonDataKinds.Phone.NUMBER, number);
			values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
			values.put(CommonDataKinds.Phone.RAW_CONTACT_ID, id);

			context.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		if (name != null && name.trim().length() > 0) {
			values.clear();
			values.put(ContactsContract.Data.MIMETYPE,
					CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			values.put(CommonDataKinds.StructuredName.GIVEN_NAME, name);
			values.put(CommonDataKinds.StructuredName.RAW_CONTACT_ID, id);

			context.getContentResolver().insert(Data.CONTENT_URI,
					values);
		}
	
		
		// The account fields are set only after the data rows, by updating the raw contact through
		// its own URI.
		values.clear();
		values.put("account_type", "sprd.com.android.account.sim");
		values.put("account_name", slot==0?"SIM1":"SIM2");
		context.getContentResolver().update(urirId, values, null, null);
		return simUri;
	}

	@Override
	public int getIndexFromCursor(Cursor c) {
		// No index is read from the cursor; every row yields -1.
		return -1;
	}
}
