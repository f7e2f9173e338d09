/*
 * Runs a contact import (mode 1) or export (mode 2) away from the screen's thread. It posts a
 * status subtitle back to the UI thread and calls the screen's import or export method. On failure
 * it speaks a queued message and closes the screen. Any other mode does nothing.
 */
package com.elvator.phonepackage;

import com.elvator.common.SpeakManager;

import lib.vcard.core.data.parser.VCardException;

import java.io.IOException;

/**
 * 通信录导入导出线程
 * 
 */
final class ContactTransferThread extends Thread {
	final ContactExportActivity activity;
	int mode = 0; // 1 for import contacts, 2 for export contacts

	public ContactTransferThread(ContactExportActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	/** The views belong to the screen's thread. */
	private void showSubtitle(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.subtitleView.setText(text);
			}
		});
	}

	@Override
	public final void run() {
		switch (mode) {
		case 1:
			try {
				showSubtitle("正在导入联系人到本机...");
				activity.importContacts();
				break;
			} catch (VCardException e) {
				SpeakManager.getInstance().speakQueued("导入失败，无效联系人备份文件");
				activity.finish();
			} catch (IOException e) {
				SpeakManager.getInstance().speakQueued("导入失败，无效联系人备份文件");
				activity.finish();
			} catch (OutOfMemoryError e) {
				// Catching the memory error lets an oversized backup file end with a spoken
				// message instead of an uncaught error on this thread.
				System.gc();
				SpeakManager.getInstance().speakQueued("导入失败，文件过大");
				activity.finish();
			}
			break;
		case 2:
			try {
                showSubtitle("正在导出联系人...");
                activity.exportContacts();
                break;
			} catch (IOException e) {
				SpeakManager.getInstance().speakQueued("导出失败,存储空间不足");
				activity.finish();
			}
		}
	}
}
