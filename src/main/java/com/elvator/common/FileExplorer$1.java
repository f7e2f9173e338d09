package com.elvator.common;

import java.io.File;
import java.util.Collections;

/**
 * Loads the directory for the current level from fileStack, reusing cachedFiles when it is already
 * set.
 */
final class FileExplorer$1
  implements Callback
{
  final FileExplorer explorer;
  
  FileExplorer$1(FileExplorer explorer)
  {
    this.explorer = explorer;
  }
  
  @Override
  public final void onTriggered()
  {
    explorer.items.clear();
    File localFile = (File)explorer.fileStack.get(explorer.level - 1);
    if (explorer.cachedFiles == null) {
      explorer.cachedFiles = localFile.listFiles(new FileNameFilter(explorer));
    }
    // A missing or empty listing leaves the list empty.
    if ((explorer.cachedFiles == null) || (explorer.cachedFiles.length <= 0)) {
      return;
    }
    for (int i = 0; i < explorer.cachedFiles.length; i++)
    {
      File file2 = explorer.cachedFiles[i];
      FileEntry localFileEntry = new FileEntry(file2);
      explorer.items.add(localFileEntry);
    }
    // The order comes from FileEntry's own comparison.
    Collections.sort(explorer.items);
  }
}
