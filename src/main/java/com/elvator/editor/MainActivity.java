/*
 * Lets the user pick a document to open, starting from the RecentFiles history when it has any and
 * otherwise from the list of storage roots. The history list adds one extra item that leads to the
 * storage roots, and each root leads into showFiles, which opens a new list form per directory,
 * filtered by fileFilter and sorted. Choosing a file calls RecentFiles.openFile and finishes this
 * activity when that returns true; a history entry opens only if the file still exists.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;
import com.elvator.common.DeviceInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MainActivity extends CommonListActivity {

	final Comparator<Object> collator=Collator.getInstance(Locale.CHINA);
	final FilenameFilter fileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename)
		{
			File file = new File(dir, filename);
			if(file.isHidden()) return false;
			// Drops the directory named LOST.DIR by exact, case-sensitive match.
			if("LOST.DIR".equals(filename)) return false;
			if(file.isDirectory()) return true;
			// Directories pass whatever their name so browsing can go deeper; file names are
			// lower-cased with the English locale first, so "Notes.TXT" passes while
			// "notes.txt.bak" and a bare ".txt" (nothing before the dot) fail.
			return Pattern.matches("^.+\\.(txt|pdf|doc|docx)$", filename.toLowerCase(Locale.ENGLISH));
		}
	};

	RecentFiles history;

	final void showStorageList()
	{
		openForm(new CommonListController(this) {
			@Override
			public String getTitle() {
				return "储存卡界面";
			}

			@SuppressLint("NewApi")
			@Override
			public void loadItems(List<ListItem> items) {
				// Roots that do not exist or report zero total space are skipped, and n counts
				// only the roots shown, so their labels stay numbered 1, 2, 3 without gaps.
				int n=1;
				for(String storage:DeviceInfo.getStoragePaths(activity)) {
					File root=new File(storage);
					if(root.exists() && root.getTotalSpace()>0)
					{
						items.add(new FileItem(MainActivity.this, root, "存储卡"+(n++)));
					}
				}
			}

			@Override
			public void onItemClicked(ListItem item) {
				FileItem it = (FileItem)item;
				showFiles(MainActivity.this, it.file);
			}
		});
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        history=new RecentFiles();
		if(history.isHistoryEmpty()) {
			showStorageList();
		} else {
            openForm(new CommonListController(this) {
                // Read once when this controller is built; a menu item's position is its index in
                // this list.
                private List<String> paths = history.getHistory();

                @Override
                public String getTitle() {
                    return "文档选择界面";
                }

                @Override
                public void loadItems(List<ListItem> items) {
                    // Position -1 marks the entry that opens the storage list, so it never
                    // collides with history indexes, which start at 0.
                    items.add(new MenuItem(-1, "打开"));
                    for(int i=0; i<paths.size(); ++i) {
                      String path = paths.get(i);
                      File file = new File(path);
                      items.add(new MenuItem(i, file.getName(), path));
                    }
                }

                @Override
                public void onCommonItemClicked(MenuItem item) {
                    if(item.position == -1) {
                        showStorageList();
                    } else {
                        String path = paths.get(item.position);
                        File file = new File(path);
                        if(file.exists()) {
                            new RecentFiles().openFile(activity, path);
                            MainActivity.this.finish();
                        } else {
                            // Only a log message follows; the history list and this activity stay
                            // as they are.
                            AppConfig.log("文件已被删除!");
                        }
                    }
                }
            });
		}
    }

	/**
	 * 显示指定目录下的文件和目录的列表
	 */
	static void showFiles(final MainActivity mainActivity, File root){
		// listFiles gives null when root is not a readable directory; null and empty both end with
		// a warning and no new form.
		final File[] files = root.listFiles(mainActivity.fileFilter);
		if(null==files||files.length==0) {
			AppConfig.logWarning("此目录下没有文档");
			return;
		}
		final List<ListItem> items=new ArrayList<ListItem>();
		int nfile=0;
		for(File file:files) {
			if(file.isFile()) ++nfile;
			items.add(new FileItem(mainActivity, file));
		}
		// Uses the items' own natural ordering, which FileItem must provide for this sort to work.
		Collections.sort(items);
		// Counts every listed entry and only the plain files, so a folder with 3 subfolders and 2
		// documents reports 5 items and 2 documents.
		final String s="目录文件列表界面,共"+files.length+"项,"+nfile+"个文档";
		mainActivity.openForm(new CommonListController(mainActivity) {
			@Override
			public String getTitle() {
				return s;
			}

			@Override
			public void loadItems(List<ListItem> list) {
				list.addAll(items);
			}

			@Override
			public void onItemClicked(ListItem item) {
				FileItem it = (FileItem)item;
				File file=it.file;
				if(it.file.isDirectory()) {
					// A subdirectory opens another form on the same activity, using the same
					// filter and sort.
					showFiles(mainActivity, file);
				} else {
					// Read afresh: the copy read in onCreate may predate the speech service, and saving it would
					// drop the stored history and reading positions.
					if(new RecentFiles().openFile(activity, file.getAbsolutePath())) mainActivity.finish();
				}
			}
		});
	}
}
