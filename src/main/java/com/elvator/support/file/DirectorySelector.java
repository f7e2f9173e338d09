/*
 * Entry activity for choosing a directory: it opens a StorageCardPage over the device storage
 * paths, and DirectoryPage pages take over from there.
 */
package com.elvator.support.file;

import android.os.Bundle;

import com.elvator.common.DeviceInfo;
import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.io.FilenameFilter;

public class DirectorySelector extends CommonListActivity {
	final FilenameFilter fileFilter = new FilenameFilter() {

		@Override
		public boolean accept(File dir, String name) {
			// Admits only non-hidden, readable directories; DirectoryPage uses this filter to list
			// subdirectories.
			File sel = new File(dir.getAbsolutePath() + "/" + name);
			return !sel.isHidden() && sel.isDirectory() && sel.canRead();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		emptyPromptText = "选择目录界面,右滑选择当前目录";
		
		String[] paths = DeviceInfo.getStoragePaths(this);
		
		openForm(new StorageCardPage(this, this, paths));
	}
}
