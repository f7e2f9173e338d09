/*
 * Dialog with a single text field, driven by gestures and taps. A left swipe deletes the last
 * character, and confirm (from the save label, an editor action or the save prompt) checks the
 * InputRules before passing on. The static show helpers configure an instance and attach a
 * callback that hands the text to a TextResultListener. Editor actions go through InputHandler
 * after 500 ms. Back with changed text opens SaveConfirmDialog, and declining there posts code
 * 1000, which dismisses. The static confirmExit flag is shared by all instances and set back to
 * true on every dismiss.
 */
package com.elvator.support.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elvator.common.ImeUtil;
import com.elvator.common.SpeakManager;
import com.elvator.support.AppConfig;
import com.elvator.support.LayoutRes;
import com.elvator.support.R;
import com.elvator.support.ViewIds;
import com.elvator.support.ui.CommonListController;

import java.text.MessageFormat;

public class TextInputDialog extends GestureDialog implements
		OnEditorActionListener {

	/**
	 * When true, pressing back with changed text opens the save prompt; setConfirmExit(false)
	 * holds only until the next dismiss restores true.
	 */
	private static boolean confirmExit = true;
	/**
	 * Not applied by default: setRules must be given it, and a dialog with null rules skips
	 * validation.
	 */
	public static InputRules defaultRules = new DefaultRules();

	public static void setConfirmExit(boolean confirmExit) {
		TextInputDialog.confirmExit = confirmExit;
	}

	/**
	 * For a plain activity: no return label, a null initial text becomes empty, numberFirst and
	 * noSpeakKey are reset, and useHint stays false, so the initial text becomes editable content.
	 */
	public static void show(Activity activity, String titleText,
			String initialText, int inputType, InputRules rules,
			final TextResultListener listener) {
		TextInputDialog inputDlg = new TextInputDialog(activity, titleText);
		inputDlg.setReturnLabel(null);
		inputDlg.setInitialText(initialText == null ? "" : initialText);
		inputDlg.setRules(rules);
		inputDlg.setInputType(inputType);
		inputDlg.numberFirst = false;
		inputDlg.noSpeakKey = 0;
		inputDlg.setResultListener(new ActivityResultCallback(listener, inputDlg));
		inputDlg.show();
	}

	/**
	 * Same as the activity version, but the return label is the controller's title and the result
	 * goes through DialogResultCallback.
	 */
	public static void show(CommonListController controller, String titleText,
			String initialText, int inputType, InputRules rules,
			final TextResultListener listener) {
		TextInputDialog inputDlg = new TextInputDialog(controller.getActivity(), titleText);
		inputDlg.setReturnLabel(controller.getTitle());
		inputDlg.setInitialText(initialText == null ? "" : initialText);
		inputDlg.useHint = false;
		inputDlg.setRules(rules);
		inputDlg.setInputType(inputType);
		inputDlg.numberFirst = false;
		inputDlg.noSpeakKey = 0;
		inputDlg.setResultListener(new DialogResultCallback(listener, inputDlg));
		inputDlg.show();
	}

	private final String title;
	/**
	 * May be null; then the title has no hint, confirm accepts any text and the field stays single
	 * line.
	 */
	private InputRules rules;

	/**
	 * Baseline for change detection in onBackPressed and, with useHint, the text getText falls
	 * back to.
	 */
	private String initialText = "";
	/**
	 * -1 means no saved cursor; any other value is applied in onCreate and again one second later.
	 */
	int cursorPosition = -1;
	protected EditText editText = null;
	private int inputType = InputType.TYPE_CLASS_TEXT;

	/**
	 * numberFirst and noSpeakKey equal to 1 each append a flag to the field's private IME options
	 * in onCreate.
	 */
	private boolean numberFirst = false;
	private int noSpeakKey = 0;
	/**
	 * When true, the initial text is shown as a hint rather than as content, and getText returns
	 * it for an empty field.
	 */
	private boolean useHint = false;
	/**
	 * onEditorAction and SaveConfirmCallback post their delayed actions to this handler.
	 */
	final InputHandler handler = new InputHandler(this);

	public final void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public final void setRules(InputRules rules) {
		this.rules = rules;
	}

	public final void setInitialText(String initialText) {
		this.initialText = initialText;
	}

	public TextInputDialog(Context context, String title) {
		super(context);
		this.title = title;
	}

	@Override
	public final String getCancelText() {
		return "左滑删除";
	}

	/**
	 * Adds the rules' hint after a full-width comma, so title Name with hint X gives "Name，X";
	 * with no rules or an empty hint the title is returned alone.
	 */
	@Override
	public final String getTitleText() {
		if (rules != null) {
			String hint = rules.getHint();
			if (!AppConfig.isEmpty(hint)) {
				return MessageFormat.format("{0}，{1}", title, hint);
			}
		}
		return title;
	}

	/**
	 * Restores the shared flag, so a prompt turned off with setConfirmExit stays off only until
	 * some dialog is dismissed.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		confirmExit = true;
	}

	/**
	 * With text "abc" the length is 3: "c" (range 2–3) is spoken, the cursor moves to 3 and "c" is
	 * removed, leaving "ab". With an empty field, the base swipe runs instead.
	 */
	@Override
	public final void onSwipeLeft() {
		int oldPos = editText.length();
		if (oldPos > 0) {
			String lastChar = editText.getText().subSequence(oldPos - 1, oldPos)
					.toString();
			SpeakManager.getInstance().speakQueued("删除 " + lastChar);
			editText.setSelection(oldPos);
			editText.getText().delete(oldPos - 1, oldPos);

		} else {
			super.onSwipeLeft();
		}
	}

	@Override
	public final String getPositiveText() {
		return "右滑保存";
	}

	@Override
	public final String getDoneText() {
		return "收起键盘";
	}

	/**
	 * A non-empty validation message is logged and the dialog stays open; super.confirm is reached
	 * only when the rules pass or are absent.
	 */
	@Override
	public final void confirm() {
		// rules为空时直接确认
		if (rules != null) {
			String invalidMessage = rules.validate(getText());
			if (!AppConfig.isEmpty(invalidMessage)) {
				AppConfig.log(invalidMessage);
				return;
			}
		}
		super.confirm();
	}

	/**
	 * Needs onCreate to have run first, because editText is null before that.
	 */
	public final String getText() {
		String ret = editText.getText().toString();
		if (useHint && AppConfig.isEmpty(ret)) {
			ret = initialText == null ? "" : initialText;
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		String currentString = getText();
		// With useHint, an empty field equals the initial text, so no prompt is shown.
		if (confirmExit && !currentString.equals(initialText)) {
			SaveConfirmDialog saveConfirmDialog = new SaveConfirmDialog(this,
					this.getOwnerActivity(), "您已经对文本做出了修改,请确认是否需要保存.");
			saveConfirmDialog.setResultListener(new SaveConfirmCallback(this));
			saveConfirmDialog.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutRes.layoutAlt);
		textSize = 18;
		setupSwitcher();

		// The field has to be bound here, because getText, the swipe handler and the tap handlers
		// all read it.
		editText = (EditText) findViewById(ViewIds.editText);

		editText.setOnEditorActionListener(this);

		editText.requestFocus();
		editText.setInputType(inputType);

		// Each flag is appended with " | " to any options already set; both flags on a field with
		// no options give "notSpeakKeyValue | numberFirst".
		String privateOptions = editText.getPrivateImeOptions();
		if (noSpeakKey == 1) {
			if (AppConfig.isEmpty(privateOptions)) {
				editText.setPrivateImeOptions("notSpeakKeyValue");
			} else {
				editText.setPrivateImeOptions(privateOptions
						+ " | notSpeakKeyValue");
			}
		}
		// Read again so that numberFirst is added after notSpeakKeyValue instead of replacing it.
		privateOptions = editText.getPrivateImeOptions();
		if (numberFirst) {
			if (AppConfig.isEmpty(privateOptions)) {
				editText.setPrivateImeOptions("numberFirst");
			} else {
				editText.setPrivateImeOptions(privateOptions + " | numberFirst");
			}
		}

		// Multiline rules give the field 12 to 600 lines and add the multi-line flag to the chosen
		// input type; onEditorAction and onKeyUp then leave actions and Enter to the field.
		if (rules != null && rules.isMultiline()) {
			editText.setMinLines(12);
			editText.setMaxLines(600);
			editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | inputType);
			editText.setSingleLine(false);
		}
		if (initialText != null) {
			if (!useHint) {
			editText.setText(initialText);
			editText.setSelection(initialText.length());
			} else {
				editText.setHint(initialText);
			}
			// A saved position other than -1 replaces the end-of-text cursor, and
			// SelectionRestorer sets it again 1000 ms later.
			if (cursorPosition != -1) {
				editText.setSelection(cursorPosition);
				handler.postDelayed(new SelectionRestorer(this), 1000);
			}
		}

		TextView leftView = (TextView) findViewById(ViewIds.leftLabel);
		leftView.setText("左滑删除");
		if (leftView != null) {
			leftView.setOnClickListener(new DeleteClickListener(this));
		}

		TextView rightView = (TextView) findViewById(ViewIds.rightLabel);
		rightView.setText("右滑保存");
		if (rightView != null) {
			rightView.setOnClickListener(new SaveClickListener(this));
		}
		// The count label is optional; a tap on it gives the same count readout as a single tap.
		View textView = findViewById(ViewIds.countLabel);
		if (textView != null) {
			textView.setOnClickListener(new SpeakCountClickListener(this));
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;
		if (rules == null || !rules.isMultiline()) {
			handler.removeMessages(5);
			handler.removeMessages(6);
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(actionId, 500);
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With multiline rules, the Enter key-up does not reach the base dialog's handler.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && rules != null && rules.isMultiline()) {
			// Multiline Editable
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (AppConfig.isEmpty(getText())) {
			AppConfig.log("您当前没有输入字符");
			return true;
		}

		int currentEnteredChars = getText().length(), max = 0;
		StringBuilder speakCountBuff = new StringBuilder();

		speakCountBuff.append(String.format(getContext().getString(R.string.n_chars_entered), currentEnteredChars));

		if (rules != null && rules.getMaxLength() > 0) {
			max = rules.getMaxLength();
			int charsReached = max - currentEnteredChars;

			if (charsReached > 0) {
				speakCountBuff.append(String.format(getContext().getString(R.string.about_m_chars_left), charsReached));
			} else {
				speakCountBuff.append(String.format(getContext().getString(R.string.about_m_chars_reached), max));
			}
		}

		AppConfig.log(speakCountBuff.toString());
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The text field takes the touches, so the swipe detector sees them before it does.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Left unconsumed here: dispatchTouchEvent has already given it to the detector.
		boolean r = false;
		return r;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time the window regains focus, the keyboard is shown again for the field.
		if (hasFocus) {
			ImeUtil.showKeyboard(editText);
		}
	}
}
