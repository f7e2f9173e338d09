package com.elvator.tools.tasks;

import android.content.Context;

/** An APK being fetched for a download-and-install step: what the market answered and where it goes. */
public class DownloadInfo {
	final Context mContext;
	final int mTypeId;
	String mPkgName;
	String mDownloadFileName;
	String mFileMD5;
	String mFilePath;
	long mFileSize;
	String mDownloadUrl;

	public DownloadInfo(Context context, int typeId) {
		this.mContext = context;
		this.mTypeId = typeId;
	}
}
