/*
 * Lets the user pick a VCF file and confirm importing it. reloader checks the storage root, lists
 * a fixed-name file when it exists there, and always adds a "find file" entry. Each path ends in
 * startActivityForResult: a DialogActivity confirmation with request 1 (phone) or 0 (SIM), or
 * FileExplorer with request 2. On RESULT_OK, onActivityResult starts ContactExportActivity with
 * the target path and ImExPortType, then finishes. storageDir and selectedFileName are shared
 * between the listeners and onActivityResult.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Callback;
import com.elvator.common.DeviceInfo;
import com.elvator.common.DialogActivity;
import com.elvator.common.FileExplorer;
import com.elvator.common.ItemSpec;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;

import java.io.File;

public class ContactImport extends ListTouchFormActivity {
	Callback reloader = new Callback() {
		@Override
		public void onTriggered() {
			// Re-read on every reload, so the path used in onActivityResult reflects the latest
			// storage root.
			storageDir = DeviceInfo.getStorageRoot(ContactImport.this);
			items.clear();
			// Without a storage directory the user is told and finish is requested, yet the
			// find-file entry below is still added.
			if (!storageDir.exists() || !storageDir.isDirectory()) {
				SpeakManager.getInstance().speakQueued("没检测到存储卡");
				finish();
			} else {
				// Preset here so requests 0 and 1 can build storageDir + "/" + selectedFileName.
				selectedFileName = getString(R.string.contactlocvcf);
				if (new File(storageDir + "/" + selectedFileName).exists())
					items.add(new MenuItem(R.string.contactlocvcf,
							getString(R.string.contactlocvcf)));
			}
			// Id 1 is matched by case 1 in localFileClickListener.
			items.add(new MenuItem(1, "查找文件"));
		}
	};
	String selectedFileName;
	File storageDir;

	AdapterView.OnItemClickListener localFileClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// This list only holds MenuItems, so the cast holds; position is the id given at
			// construction.
			switch (((MenuItem) items.get(position)).position) {
			case 1:
				if (DeviceInfo.hasStorage(ContactImport.this)) {
					SpeakManager.getInstance().speakQueued("进入VCF文件查找界面");
					Intent i = new Intent(getApplication(), FileExplorer.class);
					i.putExtra("InvokeType", 4);
					// FileExplorer returns the chosen path in the "FilePathName" extra, consumed
					// under request 2.
					startActivityForResult(i, 2);
				} else
					SpeakManager.getInstance().speakQueued("没有找到数据卡。");
				break;
			case R.string.contactlocvcf: {
				selectedFileName = getString(R.string.contactlocvcf);
				Intent i = new Intent(getApplication(), DialogActivity.class);
				i.putExtra("PromptString", "确定要导入"
						+ selectedFileName + "到本机吗?");
				startActivityForResult(i, 1);
			}
			}
		}
	};

	AdapterView.OnItemClickListener simCardClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Assumes the list rows are TextItems whose text is a file name under storageDir.
			selectedFileName = ((TextItem) items.get(position)).text;
			Intent i = new Intent(getApplication(), DialogActivity.class);
			i.putExtra("PromptString", "确定要导入"
					+ selectedFileName + "到手机卡吗?");
			startActivityForResult(i, 0);
		}
	};

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// 0 imports to the SIM and 1 to the phone, both from storageDir; 2 imports to the phone
		// from the full path FileExplorer returned.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				SpeakManager.getInstance().speakQueued("正在导入联系人到手机卡请稍后");
				Intent i = new Intent(getApplication(),
						ContactExportActivity.class);
				i.putExtra("TargetFileName",
						storageDir + "/" + selectedFileName);
				i.putExtra("ImExPortType", 0);
				startActivity(i);
				this.finish();
			} else
				SpeakManager.getInstance().speak("取消导入");
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				SpeakManager.getInstance().speakQueued("正在导入联系人到本机请稍后");
				Intent i = new Intent(getApplication(),
						ContactExportActivity.class);
				i.putExtra("TargetFileName",
						storageDir + "/" + selectedFileName);
				i.putExtra("ImExPortType", 1);
				startActivity(i);
				this.finish();
			} else
				SpeakManager.getInstance().speak("取消导入");
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				SpeakManager.getInstance().speakQueued("正在导入联系人到本机请稍后");
				Intent i = new Intent(getApplication(),
						ContactExportActivity.class);
				i.putExtra("TargetFileName",
						data.getStringExtra("FilePathName"));
				i.putExtra("ImExPortType", 1);
				startActivity(i);
				this.finish();
			} else
				SpeakManager.getInstance().speak("取消导入");
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Level 1 is the only level pushed in onCreate, so back closes the activity there.
		if (level == 1)
			super.onBackPressed();
		else {
			SpeakManager.getInstance().speakQueued("返回");
			goBack(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ItemSpec spec = new ItemSpec(null, localFileClickListener, reloader,
				reloader);
		spec.setLabels(getString(R.string.selectimportfile_w), getString(
				R.string.selectimportfile_w)
				+ "，该界面是个列表界面，自上而下列出了SD卡中所有vcf联系人文件。选中和单击任何一个导入文件，单击进入联系人导入确定对话框界面。");
		pushLevel(this, spec);
	}
}
