/*
 * Lists the non-directory entries of a zip stored as raw resource MiscRes.miscId and, when one is
 * picked, reopens the archive, reads that entry as text and passes it to ContentDetailEditor.
 * onCreate scans the archive once to fill entries, and each list item's position is its index
 * there, which the click handler maps back to an entry name for readEntryText. Any exception while
 * building the list or reading an entry finishes the activity.
 */
package com.elvator.editor;

import android.os.Bundle;
import android.text.TextUtils;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DMEditorHelps extends CommonListActivity {

	/**
	 * Filled only by onCreate; menu positions index this list, so its order must match the items
	 * added in loadItems.
	 */
	final List<ZipEntry> entries=new ArrayList<ZipEntry>();
	private String readEntryText(String entryName)
	{
		ZipInputStream zis=null;
		String result=null;
		try {
			zis=new ZipInputStream(this.getResources().openRawResource(MiscRes.miscId));
			ZipEntry entry;
			// ZipInputStream only reads forward, so every lookup rescans from the first entry and
			// stops with the stream positioned at the match.
			while((entry = zis.getNextEntry()) != null) {
				if(entry.isDirectory())continue;
				if(TextUtils.equals(entryName, entry.getName())) break;
			}
			// A null entry means the archive ended without a match, so the method returns null.
			if(entry==null)return result;

			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] buffer=new byte[512];
			try {
				int len;
				// read returns bytes of the current entry only and gives -1 at its end; toString
				// then decodes with the platform default charset.
				while((len=zis.read(buffer))>0) {
					baos.write(buffer, 0, len);
				}
				result=baos.toString();
			} finally {
				baos.close();
			}
		} catch (Exception e) {
			finish();
		} finally {
			try { zis.close();} catch (Exception e) {}
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZipInputStream zis=null;
		try {
			zis=new ZipInputStream(this.getResources().openRawResource(MiscRes.miscId));
			ZipEntry entry;
			while((entry = zis.getNextEntry()) != null) {
				if(entry.isDirectory())continue;
				entries.add(entry);
			}

			openForm(new CommonListController(this) {
				@Override
				public String getTitle() {
					return "超级编辑器帮助界面";
				}

				@Override
				public void loadItems(List<ListItem> items) {
					for(int i=0; i<entries.size(); ++i) {
						ZipEntry e = entries.get(i);
						String name = e.getName();
						items.add(new MenuItem(i, name));
					}
				}

				@Override
				public void onCommonItemClicked(MenuItem item) {
					ZipEntry entry = entries.get(item.position);
					String content = readEntryText(entry.getName());
					ContentDetailEditor.launchWithContent(activity, content, "");
				}
			});

		} catch (Exception e) {
			finish();
		} finally {
			try { zis.close();} catch (Exception e) {}
		}
	}

	@Override
	protected void onDestroy() {
		entries.clear();
		super.onDestroy();
	}
}
