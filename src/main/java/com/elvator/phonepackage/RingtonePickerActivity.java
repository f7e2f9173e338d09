/*
 * Lets the user pick a ringtone in one of three ways and returns it to the caller as
 * RingtoneManager.EXTRA_RINGTONE_PICKED_URI with RESULT_OK. The three ways are a null URI, a local
 * audio file chosen through FileExplorer, or an entry from the system ringtone list. A local file
 * is first test-prepared with MediaPlayer. It is then matched by path in the media store and
 * flagged as a ringtone, or inserted if no row exists. The ringtone field holds at most one
 * playing preview, which is stopped on pause and whenever the system list's unsaved-changes check
 * runs.
 */
package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.elvator.common.FileExplorer;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class RingtonePickerActivity extends CommonListActivity {
	RingtoneManager ringtoneManager;
	Ringtone ringtone;
	
	/**
	 * The uri may be null. The result is set before finish(), so the caller receives it once the
	 * activity closes.
	 */
	private void returnPickedUri(Uri uri) {
		Intent returnData = new Intent();
		returnData.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
		setResult(RESULT_OK, returnData);
		finish();
	}
	
	/**
	 * Calling this with nothing playing does nothing, so it can be called from any path without
	 * checks.
	 */
	final void stopRingtone() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}
	
	/**
	 * Stops the previous preview first so two never overlap. If getRingtone returns null, nothing
	 * plays and the field stays null.
	 */
	void playRingtone(Uri uri) {
		stopRingtone();
		ringtone = RingtoneManager.getRingtone(this, uri);
		if (ringtone != null) {
			ringtone.play();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 matches the FileExplorer launch in menu position 1 below.
		if (resultCode == RESULT_OK && requestCode == 1) {
			String filePathName = intent.getStringExtra("FilePathName");
			if (filePathName != null) {
				Uri musicContentUri = MediaStore.Audio.Media.getContentUriForPath(filePathName);
				boolean success = false;
				MediaPlayer mp = null;
				FileInputStream fd = null;
				// A trial prepare rejects unreadable or undecodable files before the media store
				// is touched. Any exception simply leaves success false.
				try {
					mp = new MediaPlayer();
					fd = new FileInputStream(filePathName);
					mp.setDataSource(fd.getFD());
					mp.prepare();
					success = true;
				} catch (Exception e) {
				} finally {
					// The player and the stream are released whether or not preparing succeeded.
					if (mp != null)
						mp.release();
					if (fd != null) {
						try {
							fd.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				if (!success) {
					SpeakManager.getInstance().speakQueued("设置失败，文件不完整或已损坏");
				} else {
					// Finds an existing media-store row whose DATA column equals the exact file
					// path.
					Cursor cursor = getContentResolver().query(
																musicContentUri,
																null,
																MediaStore.MediaColumns.DATA + "=?",
																new String[] { filePathName },
																null);

					Uri ringtoneUri;
					ContentValues values = new ContentValues();
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					// For an existing row, IS_RINGTONE is set on it and the picked URI is built
					// from its _ID. For example, id "42" gives musicContentUri with /42 appended.
					if (cursor.moveToFirst() && cursor.getCount() > 0) {
						String idColumn = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						getContentResolver().update(
													musicContentUri,
													values,
													MediaStore.MediaColumns.DATA + "=?",
													new String[] { filePathName });
						Uri uri = musicContentUri;
						ringtoneUri = ContentUris.withAppendedId(uri, Long.valueOf(idColumn));
					} else {
						// With no matching row, a new entry is inserted with the path, the file
						// name as title and a generic audio MIME type. The URI that insert returns
						// is used directly.
						File file = new File(filePathName);

						values.put(MediaStore.MediaColumns.DATA, filePathName);     
						values.put(MediaStore.MediaColumns.TITLE, file.getName()); 
						values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*"); 

						Uri uri = getContentResolver().insert(musicContentUri, values);     
						ringtoneUri = uri;
					}

					returnPickedUri(ringtoneUri);
				}				
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Limited to TYPE_RINGTONE. The system list below reads this manager's cursor and
		// getRingtoneUri(i) in the same row order.
		ringtoneManager = new RingtoneManager(this);
		ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
		
		this.openForm(new CommonListController(this) {
			@Override
			public final void onCommonItemClicked(MenuItem menuItem) {
				// Positions match the MenuItem indices added in loadItems below.
				switch (menuItem.position) {
				case 0:
					returnPickedUri(null);
					break;
				case 1:
					Intent intent = new Intent(RingtonePickerActivity.this, FileExplorer.class);
					intent.putExtra("InvokeType", 1);
					
					startActivityForResult(intent, 1);
					break;
				case 2:
					RingtonePickerActivity.this.openForm(new CommonListController(RingtonePickerActivity.this) {
						@Override
						public final void onItemClicked(ListItem listItem) {
							RingtoneItem ringtoneItem = (RingtoneItem)listItem;
							returnPickedUri(ringtoneItem.ringtoneUri);
						}
						
						@Override
						public final void loadItems(List<ListItem> items) {
							// i advances with the cursor, so getRingtoneUri(i) is the URI of the
							// row whose column 1 is used as the display name.
							int i = 0;
							Cursor cursor = ringtoneManager.getCursor();
							if (cursor.moveToNext()) {
								do {
									String name = cursor.getString(1);
									Uri ringtoneUri = ringtoneManager.getRingtoneUri(i);
									items.add(new RingtoneItem(RingtonePickerActivity.this, ringtoneUri, name));
									i++;
								}while (cursor.moveToNext());
							}
						}
						
						@Override
						public final String getTitle() {
							return "系统铃声列表界面";
						}
						
						@Override
						public final boolean hasUnsavedChanges() {
							// Stops any preview each time this check runs, then keeps the default
							// answer.
							stopRingtone();
							return super.hasUnsavedChanges();
						}						
					});
					break;
				default:
					break;
				}
			}

			@Override
			public void loadItems(List<ListItem> items) {
				items.add(new MenuItem(0, "系统来电铃声"));
				items.add(new MenuItem(1, "选择本地音乐"));
				items.add(new MenuItem(2, "系统铃声列表"));				
			}
			
			@Override
			public String getTitle() {
				return "铃声分类界面";
			}			
		});
	}	
	
	/**
	 * Leaving the screen ends any preview still playing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopRingtone();
	}
}
