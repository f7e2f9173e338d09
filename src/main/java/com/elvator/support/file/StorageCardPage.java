/*
 * First page of DirectorySelector: it adds one row for each storage path that exists and reports
 * nonzero total space, and each row opens a DirectoryPage at that root.
 */
package com.elvator.support.file;

import com.elvator.common.ListItem;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;
import com.elvator.support.ui.ItemActionListener;

import java.io.File;
import java.util.List;

public final class StorageCardPage extends CommonListController {
	final String[] storagePaths;
	final DirectorySelector selector;

	public StorageCardPage(DirectorySelector selector, CommonListActivity activity, String[] storagePaths) {
		super(activity);
		this.selector = selector;
		this.storagePaths = storagePaths;
	}

	@Override
	public void loadItems(List<ListItem> list) {
		// Numbers count only the rows added: for paths [missing, A, B], A is "存储卡1" and B is
		// "存储卡2".
		int i = 1;
		for (String path : storagePaths) {
			final File f = new File(path);
			// getTotalSpace returns 0 for a path that does not name a partition, so such paths get
			// no row.
			if (f.exists() && f.getTotalSpace() > 0) {
				list.add(new ActionItem("存储卡" + i++, new ItemActionListener() {
					@Override
					public void onAction(ActionItem item) {
						selector.openForm(new DirectoryPage(selector, activity, f));
					}
				}));
			}
		}
	}

	@Override
	public String getTitle() {
		return "请选择扩展存储卡";
	}

	@Override
	public String getSpeakTitle() {
		return super.getSpeakTitle();
	}
}
