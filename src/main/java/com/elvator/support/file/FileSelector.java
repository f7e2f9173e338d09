/*
 * Lets the user pick a file under the root given by the "dir" extra, which defaults to external
 * storage, optionally limited to names ending with the "suffix" extra. It builds the filter, lists
 * the root with listFilteredFiles and hands that list to FileListPage, which drills down on its
 * own. When the root is unusable or has no match, it finishes with RESULT_OK and a "result"
 * message instead of a "file" extra.
 */
package com.elvator.support.file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.elvator.support.AppConfig;
import com.elvator.support.Logger;
import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSelector extends CommonListActivity {
	private FilenameFilter fileFilter;
	File rootDir;
	
	List<File> listFilteredFiles(File dir) {
		File[] files = dir.listFiles(fileFilter);
		// A null listing, from an unreadable directory or an I/O error, becomes an empty list.
		List<File> l = Arrays.asList(files != null ? files : new File[0]);
		// Directories come first, then names: [b.txt, docs, a.txt] becomes [docs, a.txt, b.txt].
		Collections.sort(l, new Comparator<File>() {
			@Override
			public int compare(File object1, File object2) {
				if (object1.isDirectory() && !object2.isDirectory()) {
					return -1;
				} else if (object2.isDirectory() && !object1.isDirectory()) {
					return 1;
				}
				return object1.getName().compareTo(object2.getName());
			}
		});
		return l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		emptyPromptText = "选择文件界面";
		
		Intent intent = getIntent();
		String rootDirName = intent.getStringExtra("dir");
		final String suffix = intent.getStringExtra("suffix");

		if (AppConfig.isEmpty((Object) rootDirName)) {
			rootDirName = Environment.getExternalStorageDirectory().getPath();
		}
		Logger.log(rootDirName);
		rootDir = new File(rootDirName);
		if (!rootDir.exists() || !rootDir.isDirectory() || !rootDir.canRead()) {
			Logger.log("无法访问");
			intent = new Intent();
			intent.putExtra("result", "无法访问" + rootDirName + "没有那个目录, 或者无法读取目录");
			FileSelector.this.setResult(RESULT_OK, intent);
			FileSelector.this.finish();
			return;
		}
		// This filter is assigned before the first listFilteredFiles call. Readable, non-hidden
		// directories pass whatever the suffix, so the user can descend. The suffix test is
		// case-sensitive: with ".txt", "a.TXT" is left out.
		fileFilter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				File sel = new File(dir.getAbsolutePath() + File.separator + name);
				return !sel.isHidden() && sel.canRead() && (AppConfig.isEmpty((Object) suffix) || sel.isDirectory() || name.endsWith(suffix));
			}
		};
		List<File> l = listFilteredFiles(rootDir);
		if (!AppConfig.isEmpty(l)) {
			openForm(new FileListPage(FileSelector.this, FileSelector.this, l));
		} else {
			intent = new Intent();
			intent.putExtra("result", "目录下没有符合要求的文件");
			FileSelector.this.setResult(RESULT_OK, intent);
			FileSelector.this.finish();
		}
	}
}
