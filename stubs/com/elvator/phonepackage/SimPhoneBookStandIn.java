// Stand-in for the phone's SIM phone books (the SIM cards' ADN records, read and written through the
// telephony provider content://icc/adn/subId/<id> and the simphonebook service), which Robolectric lacks.
package com.elvator.phonepackage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.internal.telephony.IIccPhoneBook;
import com.android.internal.telephony.uicc.AdnRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each subscription's SIM holds a list of ADN records; an erased record stays, empty, in its place
 * and the next insert fills the first empty one. content://icc/adn/subId/&lt;id&gt; lists the
 * non-empty ones (name, number, emails, _id = record number), inserts tag/number, updates the
 * record with tag/number to newTag/newNumber and erases the record a "tag='..' AND number='..'"
 * selection names. {@link #phoneBook} is the simphonebook service over the same records.
 */
public class SimPhoneBookStandIn extends ContentProvider {
	private static final String[] COLUMNS = { "name", "number", "emails", "_id" };
	private final Map<Integer, List<AdnRecord>> sims = new HashMap<>();

	public final IIccPhoneBook phoneBook = new IIccPhoneBook.Default() {
		@Override
		public List<AdnRecord> getAdnRecordsInEfForSubscriber(int subId, int efid) {
			return efid == 0x6F3A ? new ArrayList<>(records(subId)) : null;
		}
	};

	/** The ADN records of the subscription's SIM. */
	public synchronized List<AdnRecord> records(int subId) {
		return sims.computeIfAbsent(subId, id -> new ArrayList<>());
	}

	private List<AdnRecord> sim(Uri uri) {
		return records(Integer.parseInt(uri.getPathSegments().get(2)));
	}

	/** The position of the record with the name and number, -1 when there is none. */
	private static int find(List<AdnRecord> sim, String name, String number) {
		for (int i = 0; i < sim.size(); i++) {
			AdnRecord r = sim.get(i);
			if (!r.isEmpty() && TextUtils.equals(r.getAlphaTag(), name)
					&& TextUtils.equals(r.getNumber(), PhoneNumberUtils.stripSeparators(number))) {
				return i;
			}
		}
		return -1;
	}

	private static AdnRecord record(String name, String number) {
		return new AdnRecord(0x6F3A, 0, name == null ? "" : name, number == null ? "" : PhoneNumberUtils.stripSeparators(number));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor c = new MatrixCursor(COLUMNS);
		List<AdnRecord> sim = sim(uri);
		for (int i = 0; i < sim.size(); i++) {
			AdnRecord r = sim.get(i);
			if (!r.isEmpty()) {
				c.addRow(new Object[] { r.getAlphaTag(), r.getNumber(), r.getEmails() == null ? null : String.join(",", r.getEmails()), i + 1 });
			}
		}
		return c;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		List<AdnRecord> sim = sim(uri);
		AdnRecord r = record(values.getAsString("tag"), values.getAsString("number"));
		if (r.isEmpty()) {
			return null;
		}
		int i = 0;
		while (i < sim.size() && !sim.get(i).isEmpty()) {
			i++;
		}
		if (i < sim.size()) {
			sim.set(i, r);
		} else {
			sim.add(r);
		}
		return ContentUris.withAppendedId(uri, i + 1);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
		List<AdnRecord> sim = sim(uri);
		int i = find(sim, values.getAsString("tag"), values.getAsString("number"));
		if (i < 0) {
			return 0;
		}
		sim.set(i, record(values.getAsString("newTag"), values.getAsString("newNumber")));
		return 1;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] args) {
		Map<String, String> where = new HashMap<>();
		Matcher m = Pattern.compile("(\\w+)\\s*=\\s*'([^']*)'").matcher(selection == null ? "" : selection);
		while (m.find()) {
			where.put(m.group(1), m.group(2));
		}
		List<AdnRecord> sim = sim(uri);
		int i = find(sim, where.get("tag"), where.get("number"));
		if (i < 0) {
			return 0;
		}
		sim.set(i, record("", ""));
		return 1;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
