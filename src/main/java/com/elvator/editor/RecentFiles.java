/*
 * Keeps the list of recently opened paths and a saved reading position per file, both stored as
 * JSON strings through SpeakManager's string settings and rewritten in full after every change.
 * The constructor loads both, starting empty when nothing is stored. openFile records history and
 * opens plain-text files in the editor, and hands other files to an external app. Removing a
 * history entry also drops its reading record and, for PDF paths, a cache directory beside the
 * file.
 */
package com.elvator.editor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvator.common.AppUtils;
import com.elvator.common.SpeakManager;
import com.elvator.support.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RecentFiles
{
	/**
	 * Storage keys; changing them makes previously saved history and positions unreachable.
	 */
	private final String historyKey = "supperedit_open_history";
	private final String readRecordKey = "supperedit_read_record";
	private final List<String> history;
	private final Map<String, String> readRecords;
	
	public RecentFiles()
	{
		String historyString = SpeakManager.getInstance().getString(historyKey, null);
		if(TextUtils.isEmpty(historyString))
		{
			history = new ArrayList<String>();
		}
		else
		{
			history = JSON.parseArray(historyString, String.class);
		}

		String recordString = SpeakManager.getInstance().getString(readRecordKey, null);
		if(TextUtils.isEmpty(recordString))
		{
			readRecords = new HashMap<String, String>();
		}
		else
		{
			readRecords = JSON.parseObject(recordString, new TypeReference<HashMap<String, String>>()
			{
			});
		}
	}
	
	private static void deletePdfCache(String path)
	{
		// A PDF's cache is the directory named like the file without its extension, for example
		// /books/a.pdf maps to /books/a. Only its direct children are deleted before the directory
		// itself, so a nested subdirectory keeps the directory from being removed.
		if(path.toLowerCase(Locale.ENGLISH).endsWith(".pdf"))
		{
			File cacheFile = new File(path.substring(0, path.length() - 4));
			if(cacheFile.isDirectory())
			{
				File[] childs = cacheFile.listFiles();
				//noinspection ConstantConditions
				if(childs != null)
				{
					for(File ff: childs)
					{
						ff.delete();
					}
				}
				
				cacheFile.delete();
			}
		}
	}

	private void save()
	{
		SpeakManager.getInstance().setString(historyKey, JSON.toJSONString(history));
		SpeakManager.getInstance().setString(readRecordKey, JSON.toJSONString(readRecords));
	}

	public final void saveReadPosition(File file, int epub_index, int word_offset, int start)
	{
		String key = file.getAbsolutePath();
		// Stored as three comma-separated integers, for example index 3, word offset 120 and start
		// 45 become "3,120,45". getReadPosition parses the same order.
		String value = epub_index + "," + word_offset + "," + start;
		readRecords.put(key, value);

		save();
	}
	
    /* ---------- 历史记录处理 ---------- */
	
    public final void addHistory(String path)
    {
		// Removing first keeps each path in the list once and moves a reopened path to the front.
		history.remove(path);
        history.add(0, path);
        // The history is capped at 50 entries. The oldest path is dropped together with its
        // reading record, looked up by the same string.
        if(history.size() > 50)
        {
        	String removedPath = history.remove(history.size() - 1);
			readRecords.remove(removedPath);
        }

        save();
    }
	
    public final boolean isHistoryEmpty()
	{
        return history.isEmpty();
	}

    public final boolean openFile(Activity activity, String path)
	{
		if(path.toLowerCase(Locale.ENGLISH).endsWith(".txt"))
		{
			File file = new File(path);
			// The parent folder is remembered so the next browse can start there.
			SpeakManager.getInstance().setString("super_editor_last_folder", file.getParent());
			addHistory(path);
			ContentDetailEditor.launchForFile(activity, file);
		}
		else
		{
			int code = AppUtils.getVersionCode(activity, "com.elvator.notepad");

			// Versions at or below this code are refused with a warning, and false tells the
			// caller that nothing was opened.
			if(code <= 4119)
			{
				AppConfig.logWarning("请安装新版晨光笔记后再试!");
				return false;
			}

			ComponentName componentName = new ComponentName("com.elvator.notepad", "com.elvator.notepad.Notepad");

			// The path goes to the external activity as the BookPathName extra. These files are
			// not added to history here.
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.putExtra("BookPathName", path);
			intent.setComponent(componentName);
			activity.startActivity(intent);
		}

    	return true;
	}

	/* ---------- 阅读记录处理 ---------- */

	public final int[] getReadPosition(File file)
	{
		String key = file.getAbsolutePath();
		String value = readRecords.get(key);

		// A missing record makes value null, and the split then throws. That, like a malformed or
		// short record, is caught, so callers get null rather than an exception. "3,120,45" yields
		// {3, 120, 45}.
		try
		{
			String[] parts = value.split(",");
			return new int[]{Integer.valueOf(parts[0]), Integer.valueOf(parts[1]), Integer.valueOf(parts[2])};
		}
		catch(Exception e)
		{
		}
		
		return null;
	}

	public final List<String> getHistory()
	{
		// The live list is returned. A caller's changes alter what the next save writes.
		return history;
	}

	public final void removeHistory(String path)
	{
		// The cache is deleted before the entry is removed, and this runs whether or not the path
		// was in the history.
		deletePdfCache(path);
		history.remove(path);
		readRecords.remove(path);

		save();
	}
	
	public final void clearHistory()
	{
		for(String path : history)
		{
			deletePdfCache(path);
		}
		
		history.clear();
		readRecords.clear();

		save();
	}
}
