/*
 * Contract for SIM contact backends: slot-based insert, plus update and delete that locate an
 * entry by its old name and number. It also covers readiness probing and helpers for the contacts
 * query projection and for reading a slot or index from rows.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public interface SimContactOperator {
	int deleteContact(Context context, String oldName, String oldNumber, int slot, int index);
	int updateContact(Context context, String oldName, String oldNumber, String newName, String newNumber, int slot, int index);
	int getSlotIndex(Cursor c);
	Uri insertContact(Context context, String name, String number, int slot);
	boolean isSimReady(Context context);
	String[] getProjection();
	int getIndexFromCursor(Cursor c);

}
