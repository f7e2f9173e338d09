/*
 * Screen for composing an SMS, with a phone number field and a message field, driven by confirm
 * and cancel gestures from the base form activity and by spoken prompts. onCreate fills the fields
 * from the launching intent, which may carry an invoke type, a smsto: URI or a saved draft.
 * onConfirm moves focus from number to content, then either hands off to the system messaging app
 * or asks for confirmation or a SIM choice. onActivityResult starts the SMSSender service or saves
 * a draft. The back key offers to save unsent text.
 */
package com.elvator.phonepackage;

import java.lang.reflect.Method;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.elvator.common.DeviceInfo;
import com.elvator.common.DialogActivity;
import com.elvator.common.ImeUtil;
import com.elvator.common.InputTouchFormActivity;
import com.elvator.common.SettingsStore;
import com.elvator.common.SpeakManager;

public class SmsCompose extends InputTouchFormActivity {
	
	/**
	 * Values of the "InvokeType" intent extra; onCreate uses them to decide which extras to read
	 * and which field gets focus.
	 */
	public static final int INVOKE_FROM_EDIT = 1;
	public static final int INVOKE_FROM_MISSED_CALL = 2;
	public static final int INVOKE_FROM_MSG_USER = 3;
    public static final int INVOKE_FROM_CALLLOG = 4;
    public static final int INVOKE_FROM_SMSRECEIPT = 5;
    public static final int INVOKE_FROM_SMSDRAFT = 6;
    
	/**
	 * Request codes for startActivityForResult; 1 (send confirmation) and 3 (save draft prompt)
	 * are used as literals.
	 */
	public static final int SELECT_SIM_OR_SAVE = 2;   //选择用哪张卡发送
	public static final int CHANGE_DEFAULT_SMS = 4;   //变成默认短信
	
	EditText phoneNumberView = null;
	EditText smsContentView = null;
	private String smsContent;
	private int invokeType = 0;
	private boolean nativeSmsSend = false;
	/**
	 * Row id of the draft being edited; -1 means no draft is stored yet, so saving inserts rather
	 * than updates.
	 */
	private long draftId = -1;
	
	/**
	 * Set once a send has been handed to SMSSender, so back leaves without asking to save.
	 */
	private boolean sentFlag = false;
	/**
	 * Number and text the draft was opened with; back leaves without a prompt when both fields
	 * still match them.
	 */
	private String draftPhone = null, draftContent = null;

	/**
	 * True only until the first onResume after onCreate, which then skips the screen title in its
	 * spoken prompt.
	 */
	private boolean firstResume = false;

	@Override
	protected void onPause() {
		super.onPause();
		com.analytics.agent.AnalyticsAgent.onPause(this);		
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		
		// Before Android 10 the default SMS app is changed with ACTION_CHANGE_DEFAULT; from 29 on,
		// onCreate uses the role request instead. This check runs on every resume, so the prompt
		// repeats until the user accepts.
		int buildVersion = Build.VERSION.SDK_INT;		
		if (buildVersion >= 19 && buildVersion < 29) { //只有Android 4.4及以上版本才有此设置
			//指导用户将本应用设为默认短信应用
			String packageName = getPackageName();
			String defaultApp = Telephony.Sms.getDefaultSmsPackage (this);  
			if (!packageName.equals(defaultApp)) {
				SpeakManager.getInstance().speak("请将示例助手设为默认短信应用");
				try {
					Intent iintent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
					iintent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
					startActivity(iintent);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Reads back whatever is already typed in the focused field so the user knows where to
		// continue.
		if (phoneNumberView.hasFocus()) {
			SpeakManager.getInstance().speak((firstResume ? "" : getString(R.string.editsms_w))
					+ (TextUtils.isEmpty(phoneNumberView.getText()) ? "" : ",您已输入" + "[n1]" + phoneNumberView.getText().toString() + ",请继续输入"));
		} else if (smsContentView.hasFocus()) {
			SpeakManager.getInstance().speak(
					(firstResume ? "" : getString(R.string.editsms_w))
					+ (TextUtils.isEmpty(smsContentView.getText()) ? ""
							: ",您已输入" + "[n1]" + DeviceInfo.formatDigits(smsContentView.getText().toString()) + ",请继续输入"));
		}
		
		// Registers this screen with SmsDispatcher while visible; onDestroy clears it again.
		SmsDispatcher.setCompose(this);
		
		firstResume = false;
		com.analytics.agent.AnalyticsAgent.onResume(this);
	}
	
	@Override
	protected final void onConfirm() {
		if (TextUtils.isEmpty(phoneNumberView.getText())) {
			Toast.makeText(this, "短信号码不能为空,请输入有效号码！", Toast.LENGTH_SHORT).show();
			SpeakManager.getInstance().speakQueued("短信号码不能为空,请输入有效号码");			
			ImeUtil.showKeyboard(phoneNumberView);
		} else if (phoneNumberView.hasFocus()) {
			smsContentView.requestFocus();
			DeviceInfo.focusInput(smsContentView);
			String smsContentStr = smsContentView.getText().toString();
			if (smsContentStr.length() > 0) {
				SpeakManager.getInstance().speak("您已输入" + "[n1]" + DeviceInfo.formatDigits(smsContentStr) + ",请继续输入");
			} else {
				SpeakManager.getInstance().speakQueued("请输入短信内容");
			}
		} else {
			if (TextUtils.isEmpty(smsContentView.getText())) {
				Toast.makeText(this, "请输入短信内容", Toast.LENGTH_SHORT).show();
				SpeakManager.getInstance().speakQueued("请输入短信内容");
				ImeUtil.showKeyboard(smsContentView);
			} else {
				String phoneNumber = phoneNumberView.getText().toString();
				String smsContent = smsContentView.getText().toString();
				if (nativeSmsSend) {   //直接用系统短信应用发送
					// Selected contacts override the typed number and are joined with a trailing
					// separator, e.g. 123 and 456 give "123;456;". Entries with no number are
					// skipped, and the shared list is cleared so it is not reused by the next
					// message.
					if (ContactList.selectedContacts.size() > 0) {
						phoneNumber = "";
						for (ContactItem selContact: ContactList.selectedContacts) {
							if (selContact.phoneNumber != null 
									&& selContact.phoneNumber.length() != 0) {
								phoneNumber += selContact.phoneNumber + ";";
							}
						}
						ContactList.selectedContacts.clear();
					}
					
					SpeakManager.getInstance().speakQueued("进入系统信息应用进行发送");		
					Uri uri = Uri.parse("smsto:" + phoneNumber);
					Intent smsintent = new Intent(Intent.ACTION_SENDTO, uri);
					smsintent.putExtra("sms_body", smsContent);
					startActivity(smsintent);
				} else {
					// Dual SIM phones go through SimSelecter, whose result code names the slot;
					// single SIM phones get a yes/no dialog under request code 1.
					if (PhoneCallHelper.hasDualSim(this)) {
						//双卡手机，弹出SIM卡选择界面
						Intent intent = new Intent(this, SimSelecter.class);
						intent.putExtra("select_for", 1);
						startActivityForResult(intent, SELECT_SIM_OR_SAVE);
					} else if (PhoneCallHelper.getActiveSimCount(this) > 0) {
						//单卡或系统不支持SIM卡识别
						Intent intent = new Intent(this, DialogActivity.class);
						intent.putExtra("PromptString", "确定要发送短信吗?");
						startActivityForResult(intent, 1);
					} else {  //没有可用的SIM卡
						SpeakManager.getInstance().speakQueued("您的手机未插sim卡或sim卡未准备好！");
					}
				}
			}
		}
	}
	
	@Override
	protected final void onCancel() {
		// Cancel only acts in the content field; in the number field it does nothing.
		if (smsContentView.hasFocus()) { //回到手机号码输入框并朗读已输入的手机号码
			phoneNumberView.requestFocus();
			String phoneNumber = phoneNumberView.getText().toString();
			if (phoneNumber.length() > 0) {
				SpeakManager.getInstance().speak("您已输入" + "[n1]" + phoneNumber + ",请继续输入");
			}
		}
	}

	/**
	 * Lets other code re-arm the save-draft prompt after a send, so a later back press with
	 * changed text asks again.
	 */
	public final void clearSentFlag() {
		sentFlag = false;
	}
	
	/**
	 * Deletes the stored draft only if one was loaded or saved, then closes the screen either way.
	 */
	public final void discardDraft() {
		if (draftId != -1) {
			SmsDraftDbHelper.deleteById(this, draftId);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		String phonenumber = phoneNumberView.getText().toString();
		String smsContent = smsContentView.getText().toString();			
		// Leaves directly if the message was sent, the content is empty, or the draft is
		// unchanged; otherwise asks under request code 3, with wording for a new draft or for
		// saving changes.
		if (sentFlag || smsContent.length() == 0 
				|| (phonenumber.equals(draftPhone) && smsContent.equals(draftContent))) {
			super.onBackPressed();
			SpeakManager.getInstance().speakQueued("返回");
		} else {
			Intent intent = new Intent(this, DialogActivity.class);
			if (draftId == -1) {
				intent.putExtra("PromptString", "需要将信息存为草稿吗？");
			} else {
				intent.putExtra("PromptString", "需要保存此修改吗？");
			}
			startActivityForResult(intent, 3);
		}
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SMSSender intent is built before the request code is checked, so every send path
		// uses the field contents current at the time the result arrives.
		int sendType = 2;
		//在这里启动后台发送服务
		Intent intent = new Intent(SmsCompose.this, SMSSender.class);
		String msgStr = smsContentView.getText().toString();
		intent.putExtra("smsContent", msgStr);
		intent.putExtra("invokeType", invokeType);
		String phnumber = phoneNumberView.getText().toString();
		intent.putExtra("phoneNumber", phnumber);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				sentFlag = true;
				// With exactly one active SIM the slot is chosen from SIM states, where index 0 is
				// card 1 and index 1 is card 2. Example: slot index 1 not ready and slot index 0
				// ready gives 1; slot index 1 ready keeps 2; neither ready gives 0. Without SIM
				// support or with a different SIM count, 0 is sent.
				if (DeviceInfo.isSimSupported() && PhoneCallHelper.getActiveSimCount(this) == 1) {
					//一张卡可用，有两种可能，
					//  一是可用的SIM卡是插在卡1的槽里——就意味着卡2不可用，发送时自动选用卡1
					//  二是可用的SIM卡是插在卡2的槽里——自动用卡2发送
					if (PhoneSimManager.getSimState(this, 1) != TelephonyManager.SIM_STATE_READY) {
						sendType = PhoneSimManager.getSimState(this, 0) == TelephonyManager.SIM_STATE_READY ? 1 : 0;
					}
				} else {
					sendType = 0;
				}
				intent.putExtra("sendType", sendType);
				startService(intent);
			}
		} else if (requestCode == SELECT_SIM_OR_SAVE) {
			// SimSelecter returns 1 or 2 for the card; any other result, such as backing out,
			// sends nothing.
			if (resultCode == 1) {
				//用卡1发送
				sentFlag = true;
				intent.putExtra("sendType", 1);
				startService(intent);
			} else if (resultCode == 2) {
				//用卡2发送
				sentFlag = true;
				intent.putExtra("sendType", 2);
				startService(intent);
			}	
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {	//保存				
				String msgContent = smsContentView.getText().toString();
				if (msgContent.length() > 0) {
					StringBuilder sbNumber = new StringBuilder();
					StringBuilder sbName = new StringBuilder();
					// Names are stored as "name,number" pairs and numbers as a list, both joined
					// by ";". Example: typed "123;456" where only 123 matches contact Ann gives
					// names "Ann,123;456" and numbers "123;456". Replies from a receipt take the
					// pairs from the selected contacts instead.
					if (invokeType == INVOKE_FROM_SMSRECEIPT) {
						int i = 0;
						for (ContactItem selContact : ContactList.selectedContacts) {
							if (i > 0) {	
								sbName.append(";" + selContact.displayName + "," + selContact.phoneNumber);					
								sbNumber.append(";" + selContact.phoneNumber);
							} else {
								sbName.append(selContact.displayName + "," + selContact.phoneNumber);					
								sbNumber.append(selContact.phoneNumber);
							}
							++i;
						}
					} else {
						String phones = phoneNumberView.getText().toString();
						if (phones.length() > 0) {
							String[] numbers = phones.split(";");
							for (int j = 0; j < numbers.length; ++j) {
								String contactName = DeviceInfo.getContactName(SmsCompose.this, numbers[j]);
								if (contactName != null && contactName.length() > 0) {
									//名称不为空时，记入名称
									if (j > 0) {
										sbName.append(";" + contactName + "," + numbers[j]);
									} else {
										sbName.append(contactName + "," + numbers[j]);
									}
								} else {
									if (j > 0) {
										sbName.append(";" + numbers[j]);
									} else {
										sbName.append(numbers[j]);
									}
								}
								sbNumber.append(j > 0 ? ";" + numbers[j] : numbers[j]);
							}												
						}
					}
					String smsPhones = sbNumber.toString();
					String smsNames = sbName.toString();
					
					// A new draft's returned id is kept, so saving again in this session updates
					// the same row.
					if (draftId == -1) {
						//新增草稿
						draftId = SmsDraftDbHelper.insertDraft(SmsCompose.this, smsNames, smsPhones, msgContent);
					} else {
						//更新草稿
						SmsDraftDbHelper.updateDraft(this, draftId, smsNames, smsPhones, msgContent);
					}
					SpeakManager.getInstance().speakQueued("信息已保存");
				}
			}
			// The screen closes after the save prompt whether the user chose to save or not.
			finish();
		} else if (requestCode == CHANGE_DEFAULT_SMS) {
			// Refusing the default SMS role closes the composer.
			if (resultCode != RESULT_OK) {
				//说明设置失败！
				finish();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sms_compose);

		SettingsStore.setFilePath(getFilesDir().getAbsolutePath() + "/config.data");
		
		// Spoken help describing the gestures: right swipe goes to the content field or sends,
		// two-finger left swipe returns to the number field.
		String descrStr = getString(R.string.editsms_w) + "，该界面是个带有输入短信号码和短信内容编辑框的编辑界面。当新建一个短信时，光标将默认聚焦到号码输入框，单指快速右滑进入内容输入框。如需返回到号码输入框，双指快速左滑。单击或者双击屏幕上端查看输入框的内容。编辑完毕，单指快速右滑，开始发送短信。如果发送成功，则返回上一界面。如果发送失败，则继续停留在该编辑界面，允许用户检查错误后，重新发送";
		helpText = descrStr;
		
		phoneNumberView = (EditText)findViewById(R.id.phonenumber);
		phoneNumberView.setOnEditorActionListener(editorActionListener);
		smsContentView = (EditText)findViewById(R.id.smscontent);
		smsContentView.setOnEditorActionListener(editorActionListener);	
		
		Intent intent = getIntent();
		// When set, sending opens the system messaging app instead of SMSSender.
		nativeSmsSend = intent.getBooleanExtra("NativeSmsSend", false);

		invokeType = intent.getIntExtra("InvokeType", 0);
		
		if (invokeType == INVOKE_FROM_EDIT) {
			smsContent = intent.getStringExtra("SmsContent");
			String singlePhonenumber = intent.getStringExtra("PhoneNumber");				
			smsContentView.setText(smsContent);
			//如果手机号码为空，需要输入，否则加载手机号码
			if (singlePhonenumber != null) {
				phoneNumberView.setText(singlePhonenumber);
				smsContentView.requestFocus();
			} else {
				SpeakManager.getInstance().speakQueued("请输入短信号码");
			}
			// Focus goes to the content field when a number was supplied, otherwise to the number
			// field.
			DeviceInfo.focusInput(singlePhonenumber != null ? smsContentView : phoneNumberView);
		} else if (invokeType == INVOKE_FROM_MSG_USER || invokeType == INVOKE_FROM_CALLLOG 
				|| invokeType == INVOKE_FROM_MISSED_CALL || invokeType == INVOKE_FROM_SMSRECEIPT) {
			smsContent = intent.getStringExtra("SmsContent");
			String singlePhonenumber = intent.getStringExtra("PhoneNumber");		
			phoneNumberView.setText(singlePhonenumber);
			smsContentView.requestFocus();
			smsContentView.setText(smsContent);
			DeviceInfo.focusInput(smsContentView);
			SpeakManager.getInstance().speakQueued("请输入短信内容");
		} else  {//其他通过短信draft跳转过来等
			// An external ACTION_SENDTO request carries the number in a smsto: URI and optional
			// text in the "sms_body" extra.
			if (Intent.ACTION_SENDTO.equals(intent.getAction())) {
				boolean unknownNumber = true;
				Uri uri = intent.getData();
				if (uri != null) {
					String uriString = uri.toString();
					// Requiring more than six characters ensures a non-empty number follows the
					// "smsto:" prefix; Uri.decode turns percent escapes such as %2B back into
					// characters.
					if (uriString != null && uriString.length() > 6 
							&& uriString.startsWith("smsto:")) {
						String singlePhonenumber = Uri.decode(uriString.substring(6));
						phoneNumberView.setText(singlePhonenumber);
						smsContentView.requestFocus();
						DeviceInfo.focusInput(smsContentView);
						SpeakManager.getInstance().speakQueued("请输入短信内容");
						
						unknownNumber = false;
					}
				}
				
				if (unknownNumber) {
					phoneNumberView.requestFocus();
					SpeakManager.getInstance().speak("请输入短信号码");
				}
				
				if (intent.hasExtra("sms_body")) {
					String smsBody = intent.getStringExtra("sms_body");
					smsContentView.setText(smsBody);
				}
		 	} else if (invokeType == SmsCompose.INVOKE_FROM_SMSDRAFT) {
		 		// draftPhone and draftContent are kept so onBackPressed can tell whether the draft
		 		// was edited.
		 		draftId = intent.getLongExtra("draftid", -1);
		 		draftPhone = intent.getStringExtra("tel");
		 		draftContent = intent.getStringExtra("smscontent");
				if (draftPhone != null && draftPhone.length() > 0) { //草稿含有电话号码时，聚焦到短信内容输入框
					phoneNumberView.setText(draftPhone);						
					smsContentView.setText(draftContent);
					smsContentView.requestFocus();	
					DeviceInfo.focusInput(smsContentView);
				} else {
					phoneNumberView.requestFocus();	//草稿没有电话号码时，聚焦到电话号码输入框
					SpeakManager.getInstance().speakQueued("请输入短信号码");
					smsContentView.setText(draftContent);				
				}				
			} else {
				String singlePhonenumber = intent.getStringExtra("PhoneNumber");
				if (singlePhonenumber != null) {
					phoneNumberView.setText(singlePhonenumber);
					smsContentView.requestFocus();
				} else {
					phoneNumberView.requestFocus();
					DeviceInfo.focusInput(phoneNumberView);
					SpeakManager.getInstance().speakQueued("请输入短信号码");
				}
			}
		}
		
		// Registers both fields with the base form, which the confirm and cancel gestures rely on.
		addEditText(phoneNumberView);
		addEditText(smsContentView);
		
		bindOkButton();
		
		// Set after all setup so only the first onResume treats the screen as freshly opened.
		firstResume = true;
		
		// From Android 10 the SMS role is requested through RoleManager, reached by reflection; a
		// refusal is caught in onActivityResult under CHANGE_DEFAULT_SMS. Any lookup or invoke
		// failure is only printed.
		if (android.os.Build.VERSION.SDK_INT >= 29) {
			try {
				String packageName = getPackageName();
				String defaultApp = Telephony.Sms.getDefaultSmsPackage (this);
				if (!packageName.equals(defaultApp)) {
					//通过反射请求成为默认短信应用
					Class roleManagerClass = Class.forName("android.app.role.RoleManager");
					Method createRequestRoleIntentMethod = roleManagerClass.getDeclaredMethod("createRequestRoleIntent", String.class);

					Object roleManagerObj = getSystemService("role");
					Intent requestRoleIntent = (Intent)createRequestRoleIntentMethod.invoke(roleManagerObj, "android.app.role.SMS");
					startActivityForResult(requestRoleIntent, CHANGE_DEFAULT_SMS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override		
    protected void onDestroy() {
		// Clears the registration made in onResume so SmsDispatcher does not keep a destroyed
		// screen.
		SmsDispatcher.setCompose(null);
		
		super.onDestroy();
    }
}
