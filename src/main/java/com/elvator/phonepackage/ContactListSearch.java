/*
 * Collects a search term and opens ContactList with it in "Uname", then finishes. Started with
 * invoke_type 1, it also forwards the SMS text and InvokeType 5.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.elvator.common.InputTouchFormActivity;
import com.elvator.common.SpeakManager;

/**
 * 联系人搜索界面Activity
 * 
 * 
 */
public class ContactListSearch extends InputTouchFormActivity {
	private EditText searchField = null;
	private String smsContent = null;
	private int invokeType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		invokeType = getIntent().getIntExtra("invoke_type", 0);
		if (invokeType == 1)
			smsContent = getIntent().getStringExtra("smscontent");
		setContentView(R.layout.contacts_search_content);
		searchField = (EditText) findViewById(R.id.search_src_text);
		searchField.setOnEditorActionListener(editorActionListener);
		SpeakManager.getInstance().speak("请输入号码、姓名或拼音首字母");
		addEditText(searchField);
		bindOkButton();
	}

	@Override
	protected final void onConfirm() {
		// Only an empty field is rejected; whitespace-only input passes and is sent as an empty
		// string after trim.
		if (TextUtils.isEmpty(searchField.getText()))
			SpeakManager.getInstance().speak(
					"号码、姓名或拼音首字母不能为空！");
		else {
			String searchStr = searchField.getText().toString().trim();
			Intent i = new Intent(getApplication(), ContactList.class);
			// Other invoke types send no InvokeType extra, leaving ContactList's default.
			if (invokeType == 1) {
				i.putExtra("InvokeType", 5);
				i.putExtra("SmsContent", smsContent);
			}
			i.putExtra("Uname", searchStr);
			startActivity(i);
			finish();
		}
	}
}
