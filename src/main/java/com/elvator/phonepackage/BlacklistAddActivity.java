/*
 * Collects one line of text for the blacklist screens, a number to add, an edited number or a
 * remark, chosen by the modeType extra (a missing extra means 0, add). onCreate sets the prompt,
 * title, keyboard and prefill for the mode and speaks the prompt. onConfirm returns the trimmed
 * text as word_key with RESULT_OK, or speaks an error and stays open when the text is empty.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.common.InputTouchFormActivity;
import com.elvator.common.SpeakManager;

public class BlacklistAddActivity extends InputTouchFormActivity {
	private EditText inputEdit = null;
	private TextView titleView = null;
	private String inputText = null;

	@Override
	protected final void onConfirm() {
		// Trimming makes whitespace-only input count as empty.
		this.inputText = this.inputEdit.getText().toString().trim();
		if ((this.inputText.length() > 0)) {
			Intent intent = new Intent();
			intent.putExtra("word_key", this.inputText);
			this.setResult(-1, intent);
			this.finish();
			return;
		} 
		// Remark mode gets its own empty-input message; every other mode is told the number is
		// missing.
		switch (this.getIntent().getIntExtra("modeType", 0)) {
		case 2:
			SpeakManager.getInstance().speak("备注信息不可为空，请输入备注信息");
			break;
		default:
			SpeakManager.getInstance().speak("号码不可为空，请输入正确的号码");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_blacklist);
		// Each handled mode replaces this prompt, so the mEnterString extra only survives for
		// other modeType values.
		this.emptyPromptText = this.getIntent().getStringExtra("mEnterString");
		this.inputEdit = (EditText) this.findViewById(R.id.et_searchword);
		this.titleView = (TextView) this.findViewById(R.id.search_word);
		switch (this.getIntent().getIntExtra("modeType", 0)) {
		case 0:
			emptyPromptText = getString(R.string.blacklist_contacts_add_desc);
			titleView.setText(getString(R.string.blacklist_contacts_add));
			// Input type 3 is InputType.TYPE_CLASS_PHONE; remark mode uses 1, TYPE_CLASS_TEXT.
			inputEdit.setInputType(3);
			break;
		case 1:
			this.emptyPromptText = getString(R.string.blacklist_contacts_edit_desc);
			titleView.setText("编辑黑名单号码");
			String number = getIntent().getStringExtra("number");
			inputEdit.setInputType(3);
			inputEdit.setText(number);
			break;
		case 2:
			emptyPromptText = getString(R.string.blacklist_contacts_remark_desc);
			titleView.setText("备注黑名单号码");
			String mark = getIntent().getStringExtra("remark");
			inputEdit.setInputType(1);
			inputEdit.setText(mark);
		}
		helpText = (this.emptyPromptText + "右划确定，左划取消");
		SpeakManager.getInstance().speak(this.emptyPromptText);
		this.addEditText(this.inputEdit);
		this.findViewById(R.id.bt_ok).setOnClickListener(this);
		return;
	}
}
