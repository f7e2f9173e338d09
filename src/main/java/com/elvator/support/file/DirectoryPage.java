/*
 * Lets the user walk down a directory tree and pick one directory. Each page lists the
 * subdirectories admitted by DirectorySelector.fileFilter, under a first row that picks the
 * current directory. Tapping a subdirectory opens another page for it through
 * DirectorySelector.openForm. Choosing puts the absolute path in the "FilePathName" extra, sets
 * RESULT_OK and finishes the selector.
 */
package com.elvator.support.file;

import android.app.Activity;
import android.content.Intent;

import com.elvator.common.ListItem;
import com.elvator.support.AppConfig;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;
import com.elvator.support.ui.ItemActionListener;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class DirectoryPage extends CommonListController {
	final File directory;
	final DirectorySelector selector;
	
	public DirectoryPage(DirectorySelector selector, CommonListActivity activity, File directory) {
		super(activity);
		this.selector = selector;
		this.directory = directory;
	}

	@Override
	public void loadItems(List<ListItem> itemList) {
		// listFiles returns null when the directory cannot be listed, and the page then shows only
		// the choose row.
		List<File> l = (directory.listFiles(selector.fileFilter) == null) ? null
				: Arrays.asList(directory.listFiles(selector.fileFilter));
		if (l != null) {
			// Arrays.asList gives a fixed-size list backed by the array, so sorting it in place
			// works. Names compare by String.compareTo, which is case-sensitive, so "Music" sorts
			// before "downloads".
			Collections.sort(l, new Comparator<File>() {

				@Override
				public int compare(File arg0, File arg1) {
					if (arg0.isDirectory() && !arg1.isDirectory()) {
						return -1;
					} else if (arg1.isDirectory() && !arg0.isDirectory()) {
						return 1;
					}
					return arg0.getName().compareTo(arg1.getName());
				}
			});
		}

		// This row always comes first and is present even with no subdirectories, so the user can
		// also choose a directory that has no children.
		itemList.add(new ActionItem("选择此目录", new ItemActionListener() {
			@Override
			public void onAction(ActionItem item) {
				onGesture();
			}
		}));

		if (!AppConfig.isEmpty(l)) {
			for (int i = 0; i < l.size(); i++) {
				final File f = l.get(i);
				itemList.add(new ActionItem(f.getName(), new ItemActionListener() {
					@Override
					public void onAction(ActionItem item) {
						selector.openForm(new DirectoryPage(selector, activity, f));
					}
				}));
			}
		}
	}

	/** A right swipe chooses this directory, as its first row does. */
	@Override
	public void onGesture() {
		Intent intent = new Intent();
		intent.putExtra("FilePathName", directory.getAbsolutePath());
		selector.setResult(Activity.RESULT_OK, intent);
		selector.finish();
	}

	@Override
	public String getTitle() {
		return "当前目录:" + directory.getName();
	}
}
