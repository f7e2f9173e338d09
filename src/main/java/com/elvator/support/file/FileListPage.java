/*
 * Shows one directory's filtered entries for FileSelector. Tapping a file puts its absolute path
 * in the "file" extra, sets RESULT_OK and finishes the selector. Tapping a directory lists it
 * through listFilteredFiles and opens a new page, or only logs a warning when nothing in it
 * matches.
 */
package com.elvator.support.file;

import android.app.Activity;
import android.content.Intent;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.io.File;
import java.util.List;

public final class FileListPage extends CommonListController {
	List<File> files;
	final FileSelector selector;

	public FileListPage(FileSelector selector, CommonListActivity activity, List<File> files) {
		super(activity);
		this.selector = selector;
		this.files = files;
	}

	@Override
	public void onCommonItemClicked(MenuItem item) {
		// item.position indexes files, so it must match the index given to each row in loadItems.
		File file = files.get(item.position);
		if (file.isFile()) {
			Intent intent = new Intent();
			intent.putExtra("file", file.getAbsolutePath());
			selector.setResult(Activity.RESULT_OK, intent);
			selector.finish();
		} else {
			List<File> l = selector.listFilteredFiles(file);
			if (!AppConfig.isEmpty(l)) {
				selector.openForm(new FileListPage(selector, activity, l));
			} else {
				AppConfig.logWarning("目录中没有符合要求的文件");
			}
		}
	}

	@Override
	public void loadItems(List<ListItem> list) {
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			list.add(new ActionItem(i, f.getName()));
		}
	}

	@Override
	public String getTitle() {
		// Needs a non-empty list; both shown constructions check AppConfig.isEmpty first.
		return "当前目录:" + files.get(0).getParentFile().getName();
	}
}
