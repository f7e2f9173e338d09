/*
 * Lets the user pick a file by walking storage cards and directories as a stack of list levels,
 * and returns the chosen file's absolute path to the caller. onCreate turns the TargetPath extra
 * into fileStack through buildPathStack and pushes matching frames: level 1 lists storage cards
 * through StorageCardLoader, and deeper levels list fileStack[level-1] through DirectoryLoader.
 * FileClickListener pushes a level for a directory and finishes with a result for a file, while
 * onBackPressed pops both fileStack and the frame stack. cachedFiles carries a listing from the
 * click handler to the loader, so it has to be cleared before a different directory is reloaded.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.DeviceInfo;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FileExplorer extends ListTouchFormActivity {
	/**
	 * Collator for the Chinese locale, shared by all instances as a comparator over Object.
	 */
	static final Comparator<Object> collator = Collator.getInstance(Locale.CHINA);
	
	/**
	 * From the InvokeType extra: 0 cancels at once and 3 also requires a Suffix extra. 1, 2 and 4
	 * choose the labels, and only 1 and 2 choose a spoken summary.
	 */
	int invokeType;

	/**
	 * Directories from the root down. Index level-1 holds the directory shown at that level, with
	 * "/" at index 0 standing for the storage-card list.
	 */
	ArrayList<File> fileStack = new ArrayList<File>();

	Callback listLoader = new DirectoryLoader(this);

	/**
	 * Listing from the last click or load. While it is non-null, DirectoryLoader reuses it instead
	 * of listing the disk again.
	 */
	File[] cachedFiles = null;

	AdapterView.OnItemClickListener itemClickListener = new FileClickListener(this);

	String suffix = null;

	Callback storageLoader = new StorageCardLoader(this);

	/**
	 * Walks from path up through its parents, inserting each one at the front so the stack ends up
	 * root-first. Example: with storage root /mnt/sdcard and path /mnt/sdcard/books, the stack
	 * becomes "/", /mnt/sdcard, /mnt/sdcard/books. If no storage root is met, the walk stops at
	 * /mnt or at a missing parent, and no "/" entry is added.
	 */
	private void buildPathStack(String path) {
		String[] storageRoots = DeviceInfo.getStoragePaths(this);
		File file = new File(path);
		File[] files = file.listFiles(new FileNameFilter(this));
		// Leaves the stack empty when the target has no matching files or no storage roots are
		// known, so onCreate falls back to the card list.
		if (files == null || files.length == 0 || storageRoots == null || storageRoots.length == 0 || !file.isDirectory()) {
			return;
		}
		String absolutePath;
		do {
			fileStack.add(0, file);
			for (String root : storageRoots) {
				if (root.equals(file.getAbsolutePath())) {
					// reached a storage card, the root level above it lists the cards
					fileStack.add(0, new File("/"));
					return;
				}
			}
			file = file.getParentFile();
			absolutePath = file != null ? file.getAbsolutePath() : null;
		} while (absolutePath != null && !absolutePath.equals("/mnt"));
	}

	@Override
	protected final void announceSelection() {
		// Only the music (1) and book (2) modes announce here. Other modes speak nothing, because
		// the base announcement is not called.
		if (invokeType == 2 || invokeType == 1) {
			int count = items.size();
			int fileCount = 0;
			for (ListItem li : items) {
				if (li instanceof FileEntry) {
					// Only plain files are counted, so directories add to the total but not to the
					// book or music figure.
					if (((FileEntry) li).file.isFile()) {
						++fileCount;
					}
				}
			}
			SpeakManager.getInstance().speakNow(this, "目录文件列表界面,共" + count + "项," + fileCount + (invokeType == 2 ? "本书目" : "个音乐"));
		}
	}

	@Override
	public void onBackPressed() {
		if (level == 1) {
			setResult(RESULT_CANCELED);
			SpeakManager.getInstance().speakQueued("返回");
			finish();
		} else {
			// The last fileStack entry is removed so that fileStack[level-1] names the parent once
			// goBack lowers level. cachedFiles is cleared so the parent frame's DirectoryLoader,
			// run as its secondary action, lists the parent from disk instead of reusing the
			// child's listing.
			refreshCurrent();
			cachedFiles = null;
			fileStack.remove(fileStack.size() - 1);
			goBack(this);
			refreshCurrent();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent myIntent = getIntent();
		String targetPath = myIntent.getStringExtra("TargetPath");
		invokeType = myIntent.getIntExtra("InvokeType", 0);
		// Mode 3 needs a suffix; without one the picker finishes at once, as mode 0 does below.
		if (invokeType == 3) {
			suffix = myIntent.getStringExtra("Suffix");
			if (suffix == null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}
		if (invokeType == 0) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		fileStack.clear();
		if (targetPath != null) {
			File target = new File(targetPath);
			if (target.exists() && target.isDirectory()) {
				buildPathStack(targetPath);
			}
		}
		if (fileStack.size() == 0) {
			fileStack.add(new File("/"));
		}

		// Set one below the stack size because pushLevel below adds the deepest frame and raises
		// level by one.
		level = fileStack.size() - 1;

		ItemSpec spec = new ItemSpec(null, itemClickListener, storageLoader, storageLoader);
		if (invokeType == 2) {
			spec.setLabels(getString(StringIds.bookListTitle), "，该界面是个列表界面，列出了目录下的所有书目，如果书目条数超过一屏的显示，则显示多页。选中并单击一个书目，进入书目阅读界面。");
		} else if (invokeType == 1) {
			spec.setLabels(getString(StringIds.musicListTitle), "，该界面是个列表界面，列出了目录下的所有音乐文件，如果音乐文件条数超过一屏的显示，则显示多页。选中单击一条音乐，进入音乐播放界面。");
		} else if (invokeType == 4) {
			spec.setLabels("VCF文件查找界面", "VCF文件查找界面，该界面是个列表界面，列出了目录下所有VCF联系人备份文件，选中单机一个文件，将会进行联系人导入");
		}

        // Adds frames for every level except the deepest: the first is the labelled card spec, the
        // rest a directory spec. Example: a three-entry stack adds the card frame and one
        // directory frame here, then pushLevel adds the directory spec, so level 3 shows
        // fileStack[2]. A stack holding only "/" adds nothing here and pushes the card spec as
        // level 1.
        for (int i = 0; i < fileStack.size() - 1; i++) {
			if (i == 0) { // the first frame lists the storage cards
				stackFrames.add(spec);
				spec = new ItemSpec(null, itemClickListener, listLoader, listLoader);
			} else {
				stackFrames.add(spec);
			}
        }
		pushLevel(this, spec);
	}

	static final class DirectoryLoader
	  implements Callback
	{
	  final FileExplorer explorer;
  
	  DirectoryLoader(FileExplorer explorer)
	  {
	    this.explorer = explorer;
	  }
  
	  @Override
	  public final void onTriggered()
	  {
	    explorer.items.clear();
	    // Runs after pushLevel or popLevels has set level, so fileStack[level-1] is the directory
	    // to show.
	    File localFile = (File)explorer.fileStack.get(explorer.level - 1);
	    if (explorer.cachedFiles == null) {
	      explorer.cachedFiles = localFile.listFiles(new FileNameFilter(explorer));
	    }
	    if ((explorer.cachedFiles == null) || (explorer.cachedFiles.length <= 0)) {
	      return;
	    }
	    for (int i = 0; i < explorer.cachedFiles.length; i++)
	    {
	      File file2 = explorer.cachedFiles[i];
	      FileEntry localFileEntry = new FileEntry(file2);
	      explorer.items.add(localFileEntry);
	    }
	    Collections.sort(explorer.items);
	  }
	}

	static final class FileClickListener
	  implements AdapterView.OnItemClickListener
	{
	  final FileExplorer explorer;
  
	  FileClickListener(FileExplorer explorer)
	  {
	    this.explorer = explorer;
	  }
  
	  @Override
	  public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
	  {
	    FileEntry fileEntry2 = (FileEntry)explorer.items.get(position);
	    if (fileEntry2.file.isDirectory())
	    {
	      // The listing is stored before pushLevel so that DirectoryLoader, run by pushLevel,
	      // reuses it. An empty or unreadable directory only speaks a notice and stays on the
	      // current level.
	      explorer.cachedFiles = fileEntry2.file.listFiles(new FileNameFilter(explorer));
	      if ((explorer.cachedFiles == null) || (explorer.cachedFiles.length <= 0))
	      {
	        SpeakManager.getInstance().speakQueued("此目录下没有文件");
	        return;
	      }
	      // If entries beyond the current level remain, the entry at level-1 is overwritten.
	      // Otherwise the directory is appended and becomes fileStack[level-1] once pushLevel
	      // raises level.
	      if (explorer.fileStack.size() > explorer.level) {
	        explorer.fileStack.set(explorer.level - 1, fileEntry2.file);
	      } else {
	        explorer.fileStack.add(fileEntry2.file);
	      }
	      SpeakManager.getInstance().speakQueued("进入");
	      ItemSpec straight = new ItemSpec(null, explorer.itemClickListener, explorer.listLoader, explorer.listLoader);
	      if (explorer.invokeType == 2) {
	        straight.setLabels("", explorer.getString(StringIds.bookListTitle) + "，该界面是个列表界面，列出了目录下的所有书目，如果书目条数超过一屏的显示，则显示多页。选中并单击一个书目，进入书目阅读界面。");
	      } else if (explorer.invokeType == 1) {
	        straight.setLabels("", explorer.getString(StringIds.musicListTitle) + "，该界面是个列表界面，列出了目录下的所有音乐文件，如果音乐文件条数超过一屏的显示，则显示多页。选中单击一条音乐，进入音乐播放界面。");
	      } else if (explorer.invokeType == 4) {
	        straight.setLabels("VCF文件查找界面", "VCF文件查找界面，该界面是个列表界面，列出了目录下所有VCF联系人备份文件，选中单机一个文件，将会进行联系人导入");
	      }
	      explorer.pushLevel(explorer, straight);
	      explorer.refreshCurrent();
	    }
	    else
	    {
	      // Choosing a file ends the picker with result code -1, the value of RESULT_OK, and puts
	      // the absolute path in FilePathName.
	      Intent result = new Intent();
	      result.putExtra("FilePathName", fileEntry2.file.getAbsolutePath());
	      explorer.setResult(-1, result);
	      explorer.finish();
	    }
	  }
	}

	static final class StorageCardLoader
	  implements Callback
	{
	  final FileExplorer explorer;
  
	  StorageCardLoader(FileExplorer explorer)
	  {
	    this.explorer = explorer;
	  }
  
	  @Override
	  @SuppressLint({"NewApi"})
	  public final void onTriggered()
	  {
	    explorer.items.clear();
	    // Numbers only the cards that pass the check, so a skipped path leaves no gap: the second
	    // usable card is card 2 even if an earlier path was skipped.
	    int count = 1;
	    for (String dr : DeviceInfo.getStoragePaths(explorer))
	    {
	      File f = new File(dr);
	      // Leaves out paths that do not exist or that report zero total space.
	      if ((!f.exists()) || (f.getTotalSpace() <= 0L)) {
	        continue;
	      }
	      explorer.items.add(new FileEntry(f, "存储卡" + count++));
	    }
	  }
	}
}
