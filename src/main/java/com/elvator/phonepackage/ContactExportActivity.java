/*
 * Runs a contact import from, or export to, a vCard file on a progress screen driven by touch
 * gestures and speech. onCreate reads the mode and target file from the intent and starts a
 * ContactTransferThread with them. importContacts and exportContacts share the progress,
 * addedCount and stopped fields. Each posts a percentage to progressHandler after every contact,
 * which updates the views, and each checks stopped so a confirmed exit ends the loop. Back presses
 * and one gesture open a confirmation dialog, and only an OK answer sets stopped and leaves the
 * screen.
 */
package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvator.common.DeviceInfo;
import com.elvator.common.DialogActivity;
import com.elvator.common.SpeakManager;
import com.elvator.common.TouchFormActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import lib.vcard.core.data.parser.VCardException;
import lib.vcard.core.data.parser.VCardParser;
import lib.vcard.core.data.VCardEntry;
import lib.vcard.core.data.VCardHandler;
import lib.vcard.core.data.VCardProperty;

public class ContactExportActivity extends TouchFormActivity {

	/**
	 * Path of the vCard file to import, taken from the TargetFileName extra; importContacts sets
	 * it to null when the file is missing.
	 */
	private String targetFileName;
	TextView titleView;
	TextView subtitleView;
	TextView percentView;
	ProgressBar progressBar;
	
	private ContactTransferThread task;
	/**
	 * Taken from the ImExPortType extra, defaulting to 0; the prompts treat 1 as import and 2 as
	 * export.
	 */
	private int mode;
	/**
	 * Last percentage reached, from 0 to 100; the loops write it and the gesture and exit prompts
	 * read it.
	 */
	int progress;
	/**
	 * Only importContacts increments this, yet both modes read it in the exit summary.
	 */
	private int addedCount;
	
	/**
	 * Set only after the user confirms exiting; the read and transfer loops stop at their next
	 * check.
	 */
	private boolean stopped = false;
	
	/**
	 * Created during activity construction, so it handles messages on the main thread; arg1
	 * carries the percentage to show.
	 */
	final Handler progressHandler = new Handler() {
	    @Override
	    public final void handleMessage(Message msg) {
	    	int progress = msg.arg1;
	    	percentView.setText(Integer.toString(progress) + "%");
	    	progressBar.setProgress(progress);
	    }
	};
    
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			recordTouch(e, false);
			break;
		case MotionEvent.ACTION_DOWN:
			startTouch(e);
			break;
		case MotionEvent.ACTION_UP:
			int gestureType;
			
			recordTouch(e, true);
			gestureType = DeviceInfo.recognizeGesture(touchPoints, secondTouchPoints);
			if (gestureType == 261) {
				SpeakManager.getInstance().speak("完成百分之" + "[n2]" + progress);
			} else if (gestureType == 258) {
				onBackPressed();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP :
			// When a finger lifts, the newest point of each track is dropped, as long as more than
			// one remains, before the lift position is recorded.
			if (touchPoints.size() > 1) {
				touchPoints.remove(touchPoints.size() - 1);
			}
			if (secondTouchPoints.size() > 1) {
				secondTouchPoints.remove(secondTouchPoints.size() - 1);
			}
			recordTouch(e, true);
			break;
		case 261:
			recordTouch(e, false);
			break;
		case 262:
			recordTouch(e, false);
			break;
		}
	    return true;
	}
	
	/**
	 * Same gesture handling as onTouchEvent, in the form of a view listener.
	 */
	final View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public final boolean onTouch(View v, MotionEvent e) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_MOVE:
				recordTouch(e, false);
				break;
			case MotionEvent.ACTION_DOWN:
				startTouch(e);
				break;
			case MotionEvent.ACTION_UP:
				int gestureType;
				
				recordTouch(e, true);
				gestureType = DeviceInfo.recognizeGesture(touchPoints, secondTouchPoints);
				if (gestureType == 261) {
					SpeakManager.getInstance().speak("完成百分之" + "[n2]" + progress);
				} else if (gestureType == 258) {
					onBackPressed();
				}
				break;
			case MotionEvent.ACTION_POINTER_UP :
				if (touchPoints.size() > 1) {
					touchPoints.remove(touchPoints.size() - 1);
				}
				if (secondTouchPoints.size() > 1) {
					secondTouchPoints.remove(secondTouchPoints.size() - 1);
				}
				recordTouch(e, true);
				break;
			case 261:
				recordTouch(e, false);
				break;
			case 262:
				recordTouch(e, false);
				break;
			}

			return true;
		}
	};
	
	/**
	 * Inserts an empty raw contact to get its id, then adds one data row per non-blank value. Each
	 * phone is stored as mobile, the email as work and the address in the street field. phones
	 * must not be null because it is iterated directly.
	 */
	private static void insertRawContact(Context ctx, String name, List<String> phones, String email, String addr) {
		ContentValues values = new ContentValues();
		Uri rawContactUri = ctx.getContentResolver().insert(RawContacts.CONTENT_URI, values);
		long rawContactId = ContentUris.parseId(rawContactUri);
		
		// 插入联系人姓名
		if (name != null && name.trim().length() > 0) {
			values.clear();
			values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
			values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.DISPLAY_NAME, name);
			ctx.getContentResolver().insert(Data.CONTENT_URI, values);
		}

		// 插入联系人电话
		for (String phone : phones) {
			if (phone != null && phone.trim().length() > 0) {
				values.clear();
				values.put(Phone.RAW_CONTACT_ID, rawContactId);
				values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		        values.put(Phone.NUMBER, phone);
		        values.put(Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
				ctx.getContentResolver().insert(Data.CONTENT_URI, values);
			}
		}
		
		// 插入联系人邮件
		if (email != null && email.trim().length() > 0) {
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE,Email.CONTENT_ITEM_TYPE);
			values.put(Email.DATA, email);
			values.put(Email.TYPE, Email.TYPE_WORK);
			ctx.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		
		// 插入联系人地址
		if (addr != null && addr.trim().length() > 0) {
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			values.put(StructuredPostal.STREET, addr);
			ctx.getContentResolver().insert(Data.CONTENT_URI, values);
		}
	}
	
	/**
	 * Reads the whole file into memory, parses it into entries, and inserts each entry that has a
	 * name and phone numbers not all already present. Progress is reported per entry.
	 */
	public final void importContacts() throws VCardException, IOException {
		File file = TextUtils.isEmpty(targetFileName) ? null : new File(targetFileName);
		// A missing name or missing file ends the activity with a spoken message.
		if (TextUtils.isEmpty(targetFileName) || !file.exists()) {
			targetFileName = null;
			SpeakManager.getInstance().speakQueued("导出失败,文件不存在或为空");
			finish();
			return;
		}

		VCardParser parser = new VCardParser();
		VCardHandler handler = new VCardHandler();
		
		FileInputStream fis = new FileInputStream(targetFileName);
		InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
		BufferedReader br = new BufferedReader(isr);
		StringBuilder sbuilder = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			sbuilder.append(line);
			sbuilder.append("\n");
			
			// Stopping while reading returns at once, without finish or any completion speech.
			if (stopped) {
				br.close();
				return;
			}
		}
		br.close();
		
		if (sbuilder.length() <= 0) {
			SpeakManager.getInstance().speakQueued("导入失败，导入文件的内容为空");
			finish();
			return;
		}
		
		parser.parse(sbuilder.toString(), "UTF-8", handler);
		List<VCardEntry> entries = handler.entries;
		int size = entries.size();
		String name = null;
		String email = null;
		String address = null;
		List<String> phones = new ArrayList<String>();
		int progressIndex = 0;
		
		boolean exist;
		for (VCardEntry entry : entries) {
			List<VCardProperty> properties = entry.properties;
			for (VCardProperty property : properties) {
				// FN and N both set the name, and for name, email and address a later property
				// overwrites an earlier one. Every TEL value is kept.
				if ("FN".equals(property.name) || "N".equals(property.name)) {
					if (property.value != null && property.value.length() > 0) {
						name = property.value;
					}
				} else if ("TEL".equals(property.name)) {
					if (property.value != null && property.value.length() > 0) {
						phones.add(property.value);
					}
				} else if ("EMAIL".equals(property.name)) {
					if (property.value != null && property.value.length() > 0) {
						email = property.value;
					}
				} else if ("ADR".equals(property.name)) {
					if (property.value != null && property.value.length() > 0) {
						address = property.value;
					}
				}
			}
			
			// An entry without phone numbers counts as existing, so it is never inserted.
			if (phones.size() == 0) {
				exist = true;
			} else {
				// Builds one PHONE_NUMBERS_EQUAL clause per number, joined with " || ", and passes
				// the numbers as arguments; two numbers give two clauses and two arguments.
				StringBuilder sb = new StringBuilder();
				String[] numbers = new String[phones.size()];
				for (int k = 0; k < numbers.length; k++) {
					if (k > 0)
						sb.append(" || ");
					sb.append("PHONE_NUMBERS_EQUAL(");
					sb.append(Phone.NUMBER);
					sb.append(",?,0)");
					numbers[k] = phones.get(k);
				}
				Cursor cur = getContentResolver().query(Phone.CONTENT_URI, null, sb.toString(), numbers, null);
				// The entry counts as existing when at least as many rows match as it has numbers;
				// for example, 2 matches for 2 numbers.
				exist = cur.getCount() >= phones.size();//电话号码都相同才认为存在
				cur.close();
			}
			
			if (name != null && name.trim().length() > 0 && !exist) {
				// Trims one leading and one trailing semicolon, so ";Li;" becomes "Li".
				if (name.startsWith(";")) {
					name = name.substring(1);
				}
				
				if (name.endsWith(";")) {
					name = name.substring(0, name.length() - 1);
				}
				insertRawContact(context, name, phones, email, address);
				addedCount++;
			}
			// Resets the per-entry values so nothing carries over into the next entry.
			phones.clear();
			name = null;
			email = null;
			address = null;
			
			progressIndex++;
			// Integer percentage; the 3rd of 8 entries gives 300 / 8 = 37. size is non-zero
			// whenever this loop body runs.
			progress = progressIndex * 100 / size;
			Message m = progressHandler.obtainMessage();
			m.arg1 = progress;
			progressHandler.sendMessage(m);
			
			if (stopped) {
				break;
			}
		}
		
		// When stopped, the exit summary has already been spoken, so only finish runs.
		if (addedCount == 0 && !stopped) {
			SpeakManager.getInstance().speakQueued("导入完成,联系人已满或已存在");			
		} else if (!stopped) {
			SpeakManager.getInstance().speakQueued("导入成功[n2]新增" + addedCount + "条联系人");
		}
		
		finish();
	}
	
	/**
	 * Writes the vCard of every contact that has a phone number into the file, replacing its old
	 * contents. Progress is reported per contact.
	 */
	public final void exportContacts() throws IOException {		
		File sdcard = DeviceInfo.getStorageRoot(this);
		if (!sdcard.exists() || !sdcard.isDirectory()) {
			if (!sdcard.mkdirs()) {
				SpeakManager.getInstance().speakQueued("找不到sdcard,请检查sdcard是否正确插入");
				finish();
				return;
			}
		}

		String filename = sdcard.toString() + "/" + getString(R.string.contactlocvcf);
		if (TextUtils.isEmpty(filename)) {
			finish();
			return;
		}

		File file = new File(filename);
		// Opening the stream empties any existing file, so the early returns below leave an empty
		// file behind.
		FileOutputStream out = new FileOutputStream(file);
		Uri uri;
		Cursor cursor;
		try {
			cursor = getContentResolver().query(Contacts.CONTENT_URI, null, 
					Contacts.HAS_PHONE_NUMBER + "=1", null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		} catch (SQLiteException e) {
			SpeakManager.getInstance().speakQueued("联系人为空");
			finish();
			out.close();
			return;
		}
		
		if (cursor == null) {
			finish();
			out.close();
			return;
		}
		
		int count = 0;
		int size = cursor.getCount();
		if (size == 0) {
			SpeakManager.getInstance().speakQueued("联系人为空");
			finish();
			out.close();
			return;
		}
		if (cursor.moveToFirst()) {
			do {
				String lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
				// Uses the contact's lookup key to get its vCard from the provider, then copies it
				// in 1 KB chunks. The output file ends up as all the vCards joined back to back.
				uri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookupKey);
				AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(
						uri, "r");
				
				FileInputStream fis = fd.createInputStream();
				byte[] buf = new byte[1024];
				int len = 0;
				len = fis.read(buf);
				while (len != -1) {
					out.write(buf, 0, len);
					len = fis.read(buf);
				}
                fis.close();
                fd.close();
                
                count++;
                // For example, contact 5 of 20 gives 25.
                progress = count * 100 / size;
                Message m = progressHandler.obtainMessage();
                m.arg1 = progress;
                progressHandler.sendMessage(m);
	
                if (stopped) {
                	break;
                }
            } while (cursor.moveToNext());
		}
		
		cursor.close();
		out.close();	
		
		// When stopped, onActivityResult has already spoken the summary and is closing the screen.
		if (!stopped) {			
			SpeakManager.getInstance().speakQueued("成功导出[n2]" + count + "条联系人");
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 0 is the exit confirmation opened by onBackPressed; any result other than OK
		// lets the transfer continue.
		case 0:
			if (resultCode == RESULT_OK) {
				if (mode == 1) {
					if (addedCount == 0) {
						SpeakManager.getInstance().speakQueued("退出导入，导入已完成百分之" + progress + ",联系人均已存在");
					} else {						
						SpeakManager.getInstance().speakQueued("退出联系人导入，导入已完成百分之" + progress + ",新增" + addedCount + "条联系人");
					}
				} else if (mode == 2) {
					if (addedCount == 0) {
						SpeakManager.getInstance().speakQueued("退出导出，导出已完成百分之" + progress + ",联系人均已存在");
					} else {						
						SpeakManager.getInstance().speakQueued("退出联系人导出，导出已完成百分之" + progress + ",导出" + addedCount + "条联系人");
					}
				}
				
				// Setting stopped tells the running loop to end. super.onBackPressed then leaves
				// without reopening the dialog from this class's override.
				stopped = true;
				super.onBackPressed();
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplication(), DialogActivity.class);
		if (mode == 2) {
			intent.putExtra("PromptString",
					"导出已完成百分之" + progress + "，确定退出导出吗？");
		} else {
			intent.putExtra("PromptString",
					"导入已完成百分之" + progress + "，确定退出导入吗？");
		}
		startActivityForResult(intent, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.imexport);
		titleView = (TextView) findViewById(R.id.textView1);
		subtitleView = (TextView) findViewById(R.id.textView2);
		percentView = (TextView) findViewById(R.id.textView3);
		percentView.setText("0%");
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setMax(100);

		Intent intent = getIntent();
		targetFileName = intent.getStringExtra("TargetFileName");
		mode = intent.getIntExtra("ImExPortType", 0);
		task = new ContactTransferThread(this, mode);
		task.start();
	}
}
