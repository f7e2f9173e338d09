package com.elvator.common;

import android.annotation.SuppressLint;

import com.elvator.common.DeviceInfo;

import java.io.File;

/**
 * Lists the storage paths that exist and report nonzero total space.
 */
final class FileExplorer$3
  implements Callback
{
  final FileExplorer explorer;
  
  FileExplorer$3(FileExplorer explorer)
  {
    this.explorer = explorer;
  }
  
  @Override
  @SuppressLint({"NewApi"})
  public final void onTriggered()
  {
    explorer.items.clear();
    int count = 1;
    for (String dr : DeviceInfo.getStoragePaths(explorer))
    {
      File f = new File(dr);
      if ((!f.exists()) || (f.getTotalSpace() <= 0L)) {
        continue;
      }
      // Only kept cards are numbered: if the second path is skipped, the third becomes "存储卡2".
      explorer.items.add(new FileEntry(f, "存储卡" + count++));
    }
  }
}
