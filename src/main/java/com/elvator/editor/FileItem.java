/*
 * Wraps a File as a list entry for MainActivity's file browser. It orders directories before
 * documents, then by name using the activity's collator, and builds the icon, label and spoken
 * text from the file itself.
 */
package com.elvator.editor;

import com.elvator.common.DeviceInfo;
import com.elvator.common.ListItem;

import java.io.File;

final class FileItem extends ListItem
{
	final MainActivity activity;
	final File file;
	final String name;
	final String description;

	public FileItem(MainActivity activity, File file)
	{
		this.activity = activity;
		this.file = file;
		name = file.getName();
		description = file.isDirectory() ? "目录" : "文档";
	}

	public FileItem(MainActivity activity, File file, String name)
	{
		this.activity = activity;
		this.file = file;
		this.name = name;
		// Items built with a custom label carry no description, so getSpeakString speaks only the
		// name and a trailing comma for a directory.
		description = null; 
	}

	@Override
	public final int compareTo(Object o)
	{
		FileItem o2 = (FileItem)o;
		// Directories weigh 1 and files 2. A directory compared with a file gives 1 - 2 = -1 and
		// sorts first; equal weights fall through to collator order of the real file names, not
		// the display names.
		int w1 = file.isDirectory() ? 1 : 2;
		int w2 = o2.file.isDirectory() ? 1 : 2;
		return w1 != w2 ? w1 - w2 : activity.collator.compare(file.getName(), o2.file.getName());
	}

	@Override
	protected final String getDescription()
	{
		return description;
	}

	@Override
	protected final int getIconResourceId()
	{
		return file.isDirectory() ? IconRes.iconFolder : IconRes.iconFile;
	}

	@Override
	protected final String getItem()
	{
		return name;
	}

	@Override
	protected final String getSpeakString()
	{
		StringBuilder sb = new StringBuilder();
		if(file.isDirectory())
		{
			sb.append(name).append(",");
			if(description != null)
			{
				sb.append(description);
			}
		}
		else
		{
			// For files the size is read from the file at speaking time, and the description is
			// ignored.
			sb.append(name).append(",大小").append(DeviceInfo.formatSize(file.length()));
		}
		return sb.toString();
	}
}
