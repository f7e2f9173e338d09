package com.elvator.common;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Every item here is a FileEntry, so position indexes items directly.
 */
final class FileExplorer$2
  implements AdapterView.OnItemClickListener
{
  final FileExplorer explorer;
  
  FileExplorer$2(FileExplorer explorer)
  {
    this.explorer = explorer;
  }
  
  @Override
  public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
  {
    FileEntry fileEntry2 = (FileEntry)explorer.items.get(position);
    if (fileEntry2.file.isDirectory())
    {
      // The directory is listed before entering it. The result stays in cachedFiles for listLoader
      // to reuse when pushLevel triggers it.
      explorer.cachedFiles = fileEntry2.file.listFiles(new FileNameFilter(explorer));
      // An empty or unreadable directory is not entered; the user stays at the current level.
      if ((explorer.cachedFiles == null) || (explorer.cachedFiles.length <= 0))
      {
        SpeakManager.getInstance2().speakQueued("此目录下没有文件");
        return;
      }
      if (explorer.fileStack.size() > explorer.level) {
        explorer.fileStack.set(explorer.level - 1, fileEntry2.file);
      } else {
        explorer.fileStack.add(fileEntry2.file);
      }
      SpeakManager.getInstance2().speakQueued("进入");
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
      // A plain file ends the picker. Its absolute path is returned under "FilePathName" with
      // RESULT_OK (-1).
      Intent result = new Intent();
      result.putExtra("FilePathName", fileEntry2.file.getAbsolutePath());
      explorer.setResult(-1, result);
      explorer.finish();
    }
  }
}
