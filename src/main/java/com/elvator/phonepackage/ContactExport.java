/*
 * Asks the user to confirm a contact export and then hands off to ContactExportActivity. onCreate
 * makes sure the storage root exists and builds the vCard path. It checks whether that file is
 * already there, which decides between an overwrite question and a plain confirm question. It then
 * opens DialogActivity for result code 2, and onActivityResult starts the export in mode 2 on OK
 * or speaks a cancel prompt, closing this screen either way.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;

import com.elvator.common.DeviceInfo;
import com.elvator.common.DialogActivity;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;

import java.io.File;

public class ContactExport extends ListTouchFormActivity {
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			// A non-OK result, such as the dialog being dismissed, takes the cancel branch.
			if (resultCode == RESULT_OK) {
				SpeakManager.getInstance().speakQueued("正在备份联系人请稍候");
				Intent intent = new Intent(getApplication(), ContactExportActivity.class);
				// Mode 2 is the value ContactExportActivity treats as export when wording its
				// prompts.
				intent.putExtra("ImExPortType", 2);
				startActivity(intent);
				finish();
			} else {
				SpeakManager.getInstance().speak("取消导出");
				finish();
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		emptyPromptText = "";
		helpText = "导出联系人界面，右划确定，左划取消！";
		
		File sdcard = DeviceInfo.getStorageRoot(this);
		if (!sdcard.exists() || !sdcard.isDirectory()) {
			if (!sdcard.mkdirs()) {
				SpeakManager.getInstance().speakQueued("请检查sdcard");
				finish();
			}
		}
		
		// This is the same storage-root-plus-resource path that exportContacts writes, so the
		// overwrite question refers to the file that will be replaced.
		String filename = sdcard.toString() + "/" + getString(R.string.contactlocvcf);
		File file = new File(filename);
		
		boolean exists = file.exists();
		String prompt = exists ? "文件已存在是否覆盖?"
				               : "确定要导出联系人吗?";
		Intent intent = new Intent(getApplication(),
				                   DialogActivity.class);
		intent.putExtra("PromptString", prompt);
		startActivityForResult(intent, 2);
	}
}
