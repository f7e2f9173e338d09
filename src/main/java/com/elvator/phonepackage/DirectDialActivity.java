/*
 * Collects a phone number through touch and speech. On confirm it either hands the number to the
 * system dialer, routes it through a SIM-choice call helper, or opens the contact list when the
 * field is empty. onCreate reads the launch extras and prepares the input field. onResume speaks a
 * prompt and registers a receiver, and onPause unregisters it. While the screen is resumed, a
 * broadcast of the direct-dial action triggers the same confirm path as the on-screen controls.
 */
package com.elvator.phonepackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.analytics.agent.AnalyticsAgent;
import com.elvator.common.DeviceInfo;
import com.elvator.common.InputTouchFormActivity;
import com.elvator.common.SettingsStore;
import com.elvator.common.SpeakManager;

public class DirectDialActivity extends InputTouchFormActivity {

	/**
	 * Set only when the number came in through the PhoneNumber extra and was dialed via the
	 * SIM-choice path.
	 */
	public static String lastDialedNumber = null;
	
	private EditText numberInput = null;
	private boolean directDial = false;
	private boolean typed = false;
	/**
	 * True when the number was prefilled from the PhoneNumber extra rather than typed.
	 */
	private boolean frmRecord = false;
	
	private final IntentFilter actionFilter = new IntentFilter("com.elvator.phonepackage.action.directdial");
	private final BroadcastReceiver mReceiver = new CallReceiver(this);

	@Override
	protected final void onConfirm() {
		// An empty field makes confirm open the contact list instead of dialing.
		if (TextUtils.isEmpty(numberInput.getText())) {

			AnalyticsAgent.onEvent(this, "Phone_2");
			Intent i = new Intent(getApplication(), ContactList.class);
			i.putExtra("InvokeType", 2);
			startActivity(i);

		} else {
			
			String uriString = numberInput.getText().toString();

			if (directDial) {
				try	{
					SpeakManager.getInstance().markDirty();
					// ACTION_DIAL only opens the dialer with the number filled in; if no activity
					// handles it, the catch speaks a message instead.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + uriString)));
				} catch (Exception ex) {
					SpeakManager.getInstance().speakQueued("找不到原生打电话界面");
				}
			} else {
				// Kept in a field so the frmRecord branch can copy it after the helper call.
				pendingNumber = uriString;
				PhoneCallHelper.dialWithSimChoice(this, DeviceInfo.getContactName(this, uriString), uriString);
				if (frmRecord) {
					DirectDialActivity.lastDialedNumber = pendingNumber;
				}
			}
		}
		// Runs on every branch, so the form closes whether the dialer, a call or the contact list
		// was started.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SpeakManager.getInstance().speakQueued("返回");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		
		// Shared setup runs only while no call is marked active, and markCallActive then stops
		// later launches from repeating it.
		if (!CallServiceManager.getInstance().isCallActive()) {
			DeviceInfo.attachActivity(this);
			DeviceInfo.attachContext((Context) this);
			SettingsStore.setFilePath(getFilesDir().getAbsolutePath() + "/config.data");
			SpeakManager.getInstance().initAccessibility(this);
			CallServiceManager.getInstance().markCallActive();
		}

		// The speak service is bound only when both packages are installed, so onDestroy may have
		// nothing to unbind.
		if (DeviceInfo.isPackageInstalled(this, getPackageName()) && 
				DeviceInfo.isPackageInstalled(this, "com.elvator.phoneapp")) {
			Intent intent2 = SpeakManager.newServiceIntent();
			this.bindService(intent2, CallServiceManager.speakConnection, Context.BIND_AUTO_CREATE);
		}
		
		// InvokeType 1 hands the number to the system dialer
		directDial = intent.getIntExtra("InvokeType", 0) == 1;

		setContentView(R.layout.direct_dial);
		
		numberInput = (EditText)findViewById(R.id.edit_phonenumber);
		numberInput.setOnEditorActionListener(editorActionListener);

		String number = intent.getStringExtra("PhoneNumber");
		if (number != null) {
			numberInput.setText(number);
			frmRecord = true;
		}
		addEditText(numberInput);
		bindOkButton();
	
		helpText = getString(R.string.dial_w) + "，该界面是个带有电话号码输入编辑框的编辑界面，"
				 + "输入模式为数字输入法，您可以直接开始输入号码。 单指快速左滑，删除号码。"
				 + "单击或者双击查看您已经输入的号码。 右滑开始呼叫。";
	}

	@Override
	protected void onDestroy() {
		// onDestroy时解绑speakservice
		try {
			// Unbinding a connection that was never bound throws, and the empty catch absorbs
			// that.
			this.unbindService(CallServiceManager.speakConnection);
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsAgent.onPause(this);
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A prefilled or already typed number is read back instead of the input prompt.
		typed = !TextUtils.isEmpty(numberInput.getText());
		if (typed) {
			SpeakManager.getInstance().speakNow(this, 
					getString(R.string.dial_w) + ",您已输入号码，" + numberInput.getText().toString());
		} else {
			SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
			
			int nPrompt = sharedPreference.getInt("enter_contactlist_prompt_count", 0);
			// The stored count starts at 0 and grows by one with each long prompt. Counts 0 to 3
			// give the longer hint four times, and from count 4 onwards only the short prompt is
			// spoken.
			if (nPrompt > 3) { 
				SpeakManager.getInstance().speakNow(this, "请输入电话号码");
			} else {
				nPrompt++;
				sharedPreference.edit().putInt("enter_contactlist_prompt_count", 
						nPrompt).commit();
				SpeakManager.getInstance().speakNow(this, "请输入电话号码，不输入内容右滑进入联系人列表界面");
			}
		}
		
		AnalyticsAgent.onResume(this);
		// Paired with the unregister in onPause, so broadcasts reach this screen only while it is
		// in front.
		registerReceiver(mReceiver, actionFilter);
	}
	
	private static class CallReceiver extends BroadcastReceiver {

		final DirectDialActivity activity;
		
		CallReceiver(DirectDialActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Every matching broadcast confirms with whatever is currently in the field and
			// ignores the intent's contents.
			activity.onConfirm();
		}
		
	}
	
	private String pendingNumber = null;
}
