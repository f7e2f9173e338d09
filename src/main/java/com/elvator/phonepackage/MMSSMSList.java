/*
 * Presents SMS and MMS rows from the platform Telephony content providers as a spoken list that
 * can be driven by gestures and keys, and nests screens on a level stack. onCreate reads the
 * InvokeType extra and pushes one of four root lists: unread messages, conversations, inbox or
 * outbox. Tapping a row either pushes that conversation's messages or pushes an operations menu,
 * and menuItemClickListener handles the menu's clicks. Confirmations, contact picks and contact
 * creation return through onActivityResult, which changes the providers and trims the cached
 * lists. Fields such as selectedItem, phoneNumbers, selectedNumberIndex, messageList, threadList,
 * unreadList and multiSelectMode carry context between these steps, so each menu action depends on
 * the list click that came before it.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.analytics.agent.AnalyticsAgent;
import com.elvator.common.AppUtils;
import com.elvator.common.Callback;
import com.elvator.common.DeviceInfo;
import com.elvator.common.DialogActivity;
import com.elvator.common.ItemSpec;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuItem;
import com.elvator.common.SettingsStore;
import com.elvator.common.SpeakManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.gesture.GestureEvent;
import com.elvator.common.gesture.GestureListener;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.input.KeyEventHandler;
import com.elvator.input.KeyHandler;
import com.elvator.support.dialog.ConfirmDialog;
import com.elvator.support.dialog.ResultListener;
import com.elvator.support.dialog.TextInputDialog;
import com.elvator.support.dialog.TextResultListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A list activity whose on-screen rows live in the inherited items list and whose screens form a
 * stack: level 1 is the root list, and pushLevel, goBack and popLevels move through the stack;
 * each pushed ItemSpec supplies a click listener and loader callbacks.
 */
public class MMSSMSList extends ListTouchFormActivity {

	/**
	 * The level of the screen pushed from a root row, which is either one conversation's message
	 * list or the operations menu; announceSelection and refreshHandler branch on it.
	 */
	private static final int STACK_THREADVIEW_LEVEL = 2;

	// ===== Invoke types
	private static final int TYPE_UNREAD = 2;
	/**
	 * Together with TYPE_UNREAD above and INBOX_TYPE and OUTBOX_TYPE below, these are the
	 * InvokeType values that onCreate switches on; TYPE_THREADS is used when the extra is absent.
	 */
	private static final int TYPE_THREADS = 3;
	
	// ===== Request codes
	private static final int REQUEST_CODE_COMPOSE_SMS = 3;
	/**
	 * Request codes that onActivityResult dispatches on: the two compose codes return from the
	 * contact list opened for forwarding, and the two clear codes return from confirmation
	 * dialogs.
	 */
	private static final int REQUEST_CODE_COMPOSE_SMS_NATIVE = 4;
	private static final int REQUEST_CODE_CLEAR_INCOMING_SMS = 5;
	private static final int REQUEST_CODE_CLEAR_OUTGOING_SMS = 6;
	private static final int REQUEST_CODE_SAVE_SMS_CONTACT = 7;
	private static final int REQUEST_CODE_NEW_CONTACT = 8;
	
	/**
	 * Request codes for the single-message and whole-conversation delete confirmations; the delete
	 * itself runs only when the dialog returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_DELETE_SMS = 1;
	private static final int REQUEST_CODE_DELETE_THREAD = 2;
	
	// ===== URIs to access SMS/MMS data
	final Uri smsUri = Uri.parse("content://sms");
	/**
	 * Deletes and updates go to these base URIs with a where clause, for example smsUri with
	 * "thread_id = 12", so the same clause shape serves both tables.
	 */
	final Uri mmsUri = Uri.parse("content://mms");
	
	/**
	 * Receives raw key presses from onKeyDown and onKeyUp and reports long presses to the
	 * KeyHandler installed in onCreate.
	 */
	private final KeyEventHandler keyEventHandler = new KeyEventHandler();
	
	/**
	 * INBOX_TYPE and OUTBOX_TYPE are InvokeType values and are distinct from the provider box
	 * numbers 1 and 2 that inboxLoader and outboxLoader pass to loadMessagesByType.
	 */
	static int INBOX_TYPE = 4;
	static int OUTBOX_TYPE = 5;
	
	/**
	 * Set in onCreate from PhoneCallHelper.getActiveSimCount.
	 */
	int subId = 0;

    /**
     * While true, items[0] is a select-all or unselect-all MenuItem header and the rows after it
     * are messages; goBack and a refresh reset the flag.
     */
    boolean multiSelectMode;

    @Override
    public void onBackPressed() {
    	SpeakManager.getInstance().speakQueued("返回");
    	if (level == 1) {
    		super.onBackPressed();
    	} else {
        	goBack(this);
        	if (items.size() == 0) {
        		onBackPressed();
        	}
    	}
    }

    /**
     * Removes every SMS row and every MMS row of one conversation and returns the sum of both
     * counts; the REQUEST_CODE_DELETE_THREAD handling treats any count above 0 as success.
     */
    private int deleteThread(long threadId) {
    	return getContentResolver().delete(smsUri, "thread_id = " + threadId, null) + 
    			getContentResolver().delete(mmsUri, "thread_id = " + threadId, null);
    }
    
	/**
	 * Handles clicks in the operations menu and in the menus pushed from it (forward choices).
	 * Each MenuItem's position holds the string resource id of its action, so the switch
	 * dispatches on resource ids and not on row indexes.
	 */
	AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// selectedItem is set by messageItemClickListener before this menu is pushed; if it is
			// null, no action has a message to work on.
			if (selectedItem == null) {
				SpeakManager.getInstance().speak("无法操作该信息");
				return;
			}
			
			// position indexes items directly, because this menu never has a multi-select header
			// row.
			MenuItem menuItem = (MenuItem) items.get(position);
			
			switch(menuItem.position) {
			
			case R.string.smsreply:
				AnalyticsAgent.onEvent(MMSSMSList.this, "Phone_11");
				
				// A null address, or the literal insert-address-token, means there is no number to
				// reply to; the same check guards the native reply and the call actions.
				if (selectedItem.address != null && !selectedItem.address.equals("insert-address-token")) {
					Intent intent2 = new Intent(getApplication(), SmsCompose.class);
					// Opens the built-in composer addressed to the sender.
					intent2.putExtra("InvokeType", 4);
					intent2.putExtra("PhoneNumber", selectedItem.address);
					startActivity(intent2);
				} else {
					SpeakManager.getInstance().speakQueued("不是电话号码，不能回复");
				}
				break;
			
			case R.string.smsreplynative:
				if (selectedItem.address != null && !selectedItem.address.equals("insert-address-token")) {
					
					SpeakManager.getInstance().speakQueued("进入系统信息应用进行回复");
					
					// An smsto: URI with ACTION_SENDTO gives the reply to whichever app handles
					// that scheme.
					Uri smsToUri = Uri.parse("smsto:" + selectedItem.address);
					Intent mIntent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri);
					startActivity(mIntent);
				} else {
					SpeakManager.getInstance().speakQueued("不是电话号码，不能回复");
				}
				break;
				
			case R.string.viewsmscontent:
				AnalyticsAgent.onEvent(MMSSMSList.this, "Phone_10");
				
				// A plain SMS body goes to the text viewer. For an MMS, an HTML page is built from
				// its parts and given to an external reader activity.
				if (!selectedItem.isMms) {
					ContentDetailEditor.launchWithContent(MMSSMSList.this, selectedItem.body, "");
				} else {
					try {
						
						// The activity is named explicitly in another package; if it is absent,
						// startActivity throws ActivityNotFoundException, which the catch below
						// turns into a spoken hint.
						ComponentName componet = new ComponentName("com.elvator.browser", "com.elvator.browser.WebReaderActivity");
						Intent i = new Intent();
						Bundle bundle = new Bundle();
						StringBuffer sb = new StringBuffer();
						// the subject is message text, so it is escaped before it goes into the page
						String subject = selectedItem.body == null ? null : TextUtils.htmlEncode(selectedItem.body);
						sb.append("<html>");
						sb.append("<head>");
						sb.append("<meta http-equiv='Content-Type' content='text/html'; charset='UTF-8' />");
						sb.append("<title>"+subject+"</title>");
						sb.append("</head>");
						sb.append("<body>");
						sb.append("<p>"+subject+"</p>");
						// Part rows are selected by mid equal to the item's threadId cast to int;
						// each row returned is one piece of the MMS, taken in cursor order.
						String selection = new String("mid=");
						selection = selection + (int)selectedItem.threadId;
						Cursor c = getContentResolver().query(mmsPartUri, null, selection, null, null);
						String partHtml = "";
						if (c != null){
							if (c.getCount()>0){
								if (!c.moveToFirst()) {
									
								}else{
									do{
										int partid = c.getInt(c.getColumnIndex("_id"));
										String type = c.getString(c.getColumnIndex("ct"));
										// An image part becomes an img tag pointing at a content
										// URI built from threadId, part id and the subtype after
										// "/" in ct; for example, thread 42 and part 7 of
										// image/png give ".../42/7.png".
										if (type.equals("image/jpeg")|| type.equals("image/bmp")||type.equals("image/gif") || type.equals("image/jpg")||type.equals("image/png")){
											partHtml = "<br/><img src='content://com.elvator.mms/"+ (int)selectedItem.threadId +"/"+ partid + "." +type.split("/")[1] +"'><br/> ";	
										}else if (type.equals("text/plain")){
											// Short text is in the text column. When _data is set,
											// the part is stored as a file, and its content is
											// read through readPartText.
											String strText = c.getString(c.getColumnIndex("text"));
											if(c.getString(c.getColumnIndex("_data"))!=null){
												strText = readPartText(String.valueOf(partid));
											}
											// linkifyUrls HTML-escapes the text and wraps URLs in
											// anchors; after that, CRLF pairs become <br/> breaks.
											partHtml = "<p>" + linkifyUrls(strText, new StringBuffer()).replaceAll("\r\n", " <br/> ") + "</p>";
											
										}else if (type.equals("audio/mpeg")){
											
										}else if (type.equals("application/smil")){
										}
										sb.append(partHtml);
									}
									while(c.moveToNext());
								}
							}
						}
						if(c!=null){
							c.close();
						}
						// The display's width in density-independent pixels replaces the $?$
						// placeholders in the onload script, for example 1080 px at density 3.0
						// gives 360.
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						// The script narrows every image wider than the screen to the screen width
						// minus 10 and scales its height by the same ratio; with a width of 360,
						// an 800×600 image becomes 350 wide and 262.5 high.
						String script = "<script>function fun(){var imgs = document.getElementsByTagName('img');var index;for(index=0;index<imgs.length;index++){if(imgs[index].width>$?$){var newWidth = $?$-10;" 
								+ "\tvar newHeight = imgs[index].height*newWidth/imgs[index].width;imgs[index].height = newHeight;imgs[index].width = newWidth;}}} window.onload = fun;</script>";
						script = script.replaceAll("\\$\\?\\$", String.valueOf((int)(dm.widthPixels/dm.density)));
						sb.append("</body>");
						sb.append(script).append("</html>");
						bundle.putString("WebContent", sb.toString());
						i.putExtras(bundle);
						i.setComponent(componet);
						// NEW_TASK is set so the reader starts in its own task.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						// A missing reader and any other failure during page building both produce
						// the same spoken message; only the generic case also prints a stack
						// trace.
						SpeakManager.getInstance().speak(
								"您尚未安装示例浏览器, 请从示例市场上免费下载安装");
					} catch (Exception e) {
						SpeakManager.getInstance().speak(
								"您尚未安装示例浏览器, 请从示例市场上免费下载安装");
						e.printStackTrace();
					}
				}
				break;
				
			case R.string.callsmscontact:
				if (selectedItem.address != null && !selectedItem.address.equals("insert-address-token")) {
					// Dialing is passed on with the contact name and the number, and the helper
					// handles the choice of SIM.
					PhoneCallHelper.dialWithSimChoice(MMSSMSList.this,selectedItem.contactName,selectedItem.address);
				} else {
					SpeakManager.getInstance().speakQueued("不是电话号码，不能回复");
				}
				break;
			
			case R.string.sms_forward:
				AnalyticsAgent.onEvent(MMSSMSList.this, "Phone_12");
				
				// When isHideNativeOperate returns true, the two native-send variants are dropped,
				// which leaves three forward choices instead of five.
				int[] forwardItems = PhoneCallHelper.isHideNativeOperate()?
						new int[]{
						R.string.inputtoforward,
						R.string.selecttoforward,
						R.string.searchcontacttoforward
					}
					:
					new int[]{
						R.string.inputtoforward,
						R.string.selecttoforward,
						R.string.searchcontacttoforward,
						R.string.inputtoforwardnative,
						R.string.selecttoforwardnative
				};
					
				// The forward list uses this same listener, so its clicks come back into this
				// switch under the inputtoforward, selecttoforward and searchcontacttoforward
				// cases.
				ItemSpec spec = new ItemSpec(forwardItems, this, null, null);
				spec.setLabels("转发方式列表界面", "转发方式列表界面");
				pushLevel(MMSSMSList.this, spec);
				break;
				
			case R.string.sms_share:
				AnalyticsAgent.onEvent(MMSSMSList.this, "Phone_14");
				
				// The shared text is the body for an SMS. For an MMS it is the body plus each text
				// part, one per line; image, audio and SMIL parts add nothing.
				String sms_content="";
				try {
					sms_content = selectedItem.body;
					if (selectedItem.isMms) {
						StringBuffer sb = new StringBuffer();
						sb.append(selectedItem.body+"\n");
						String selection = new String("mid=");
						selection = selection + (int)selectedItem.threadId;
						Cursor c = getContentResolver().query(mmsPartUri, null, selection, null, null);
						if (c != null) {
							if (c.getCount() > 0) {
								if (c.moveToFirst()) {
									do {
										int partid = c.getInt(c.getColumnIndex("_id"));
										String type = c.getString(c.getColumnIndex("ct"));
										if (type
												.equals("image/jpeg")
												|| type.equals("image/bmp")
												|| type.equals("image/gif")
												|| type.equals("image/jpg")
												|| type.equals("image/png")) {
											
										} else if (type.equals("text/plain")) {
											String strText = c.getString(c.getColumnIndex("text"));
											if (c.getString(c.getColumnIndex("_data")) != null) {
												strText = readPartText(String.valueOf(partid));
											}
											sb.append(strText+"\n");
										} else if (type.equals("audio/mpeg")) {

										} else if (type
												.equals("application/smil")) {
										}
									} while (c.moveToNext());
								}
							}
						}
						if (c != null) {
							c.close();
						}
						sms_content = sb.toString();
					}
					
					Intent intent = new Intent(Intent.ACTION_SEND);// 调用android的分享
					intent.putExtra(Intent.EXTRA_TEXT, sms_content);
					intent.setType("text/plain");
					// The chooser lets the user pick the target app; if starting it throws, the
					// catch speaks that no share route exists.
					Intent it = Intent.createChooser(intent, "选择分享途径");
					startActivity(it);
				} catch (Exception e) {
					SpeakManager.getInstance().speak("没有分享途径！");
				}
				break;
			case R.string.inputtoforward:
				// Forwarding MMS is refused in all four forward paths, and only the SMS body is
				// passed on.
				if (selectedItem.isMms){
					SpeakManager.getInstance().speakQueued("彩信不能转发");
					break;
				}
			    Intent intent2 = new Intent(getApplication(), SmsCompose.class);
		        // Opens the built-in composer with the body prefilled and no recipient.
		        intent2.putExtra("InvokeType", 1);
		        intent2.putExtra("SmsContent", selectedItem.body);
		        startActivity(intent2);
		        break;
			case R.string.selecttoforward:
				if (selectedItem.isMms){
					SpeakManager.getInstance().speakQueued("彩信不能转发");
					break;
				}
				Intent newintent = new Intent(getApplication(), ContactList.class);
		        newintent.putExtra("InvokeType", 3);
		        newintent.putExtra("SmsContent", selectedItem.body);
		        // The contact list returns a chosen number, and onActivityResult under
		        // REQUEST_CODE_COMPOSE_SMS then opens the composer with that number and the body.
		        startActivityForResult(newintent, REQUEST_CODE_COMPOSE_SMS);
		        break;
			case R.string.inputtoforwardnative:
				if (selectedItem.isMms){
					SpeakManager.getInstance().speakQueued("彩信不能转发");
					break;
				}
			    intent2 = new Intent(getApplication(), SmsCompose.class);
		        intent2.putExtra("InvokeType", 1);
		        intent2.putExtra("SmsContent", selectedItem.body);
		        // Same as inputtoforward, but the NativeSmsSend flag asks the composer to send
		        // through the system path.
		        intent2.putExtra("NativeSmsSend", true);
		        startActivity(intent2);
		        break;
			case R.string.selecttoforwardnative:
				if (selectedItem.isMms){
					SpeakManager.getInstance().speakQueued("彩信不能转发");
					break;
				}
				newintent = new Intent(getApplication(), ContactList.class);
		        newintent.putExtra("InvokeType", 3);
		        newintent.putExtra("SmsContent", selectedItem.body);
		        // The native variant differs only in its request code, which makes
		        // onActivityResult add NativeSmsSend to the composer intent.
		        startActivityForResult(newintent, REQUEST_CODE_COMPOSE_SMS_NATIVE);
		        break;
			case R.string.searchcontacttoforward:
				// Hands the body to the contact search screen and expects no result back; unlike
				// the other forward paths, this one does not check isMms.
				Intent nintent = new Intent(getApplication(), ContactListSearch.class);
				nintent.putExtra("invoke_type", 1);
				nintent.putExtra("smscontent", selectedItem.body);
		        startActivity(nintent);
		        break;
			case R.string.deletesms:
				// Only the confirmation dialog is launched here; the row is deleted in
				// onActivityResult under REQUEST_CODE_DELETE_SMS.
				Intent dintent = new Intent(getApplication(), DialogActivity.class);
				if (selectedItem.isMms) {
					dintent.putExtra("PromptString", "确定要删除该条彩信吗？");
				} else {
					dintent.putExtra("PromptString", "确定要删除该条短信吗？");
				}
				
				startActivityForResult(dintent, REQUEST_CODE_DELETE_SMS);
				break;
			case R.string.deletethread:
				// The confirmation for deleting the whole conversation; onActivityResult deletes
				// by selectedItem.itemThreadId.
				dintent = new Intent(getApplication(), DialogActivity.class);
				dintent.putExtra("PromptString", "确定要删除该会话下的所有信息吗？");
				startActivityForResult(dintent, REQUEST_CODE_DELETE_THREAD);
				break;
			case R.string.copy_sms_content:
				AnalyticsAgent.onEvent(MMSSMSList.this, "Phone_13");
				
				// An MMS is copied as subject plus text parts, built the same way as for sharing;
				// an SMS is copied as its body.
				if (selectedItem.isMms) {
					StringBuffer sb = new StringBuffer();
					sb.append(selectedItem.body+"\n");
					String selection = new String("mid=");
					selection = selection + (int)selectedItem.threadId;
					Cursor c = getContentResolver().query(mmsPartUri, null, selection, null, null);
					if (c != null) {
						if (c.getCount() > 0) {
							if (c.moveToFirst()) {
								do {
									int partid = c.getInt(c.getColumnIndex("_id"));
									String type = c.getString(c.getColumnIndex("ct"));
									if (type
											.equals("image/jpeg")
											|| type.equals("image/bmp")
											|| type.equals("image/gif")
											|| type.equals("image/jpg")
											|| type.equals("image/png")) {

									} else if (type.equals("text/plain")) {
										String strText = c.getString(c.getColumnIndex("text"));
										if (c.getString(c.getColumnIndex("_data")) != null) {
											strText = readPartText(String.valueOf(partid));
										}
										sb.append(strText+"\n");
									} else if (type.equals("audio/mpeg")) {

									} else if (type
											.equals("application/smil")) {
									}
								} while (c.moveToNext());
							}
						}
					}
					if (c != null) {
						c.close();
					}
					AppUtils.copyToClipboard(sb.toString(), MMSSMSList.this);
					
				} else {
					AppUtils.copyToClipboard(selectedItem.body, MMSSMSList.this);
				}
				SpeakManager.getInstance().speak("已复制");
				break;
				
			case R.string.add_to_blacklist:
				AnalyticsAgent.onEvent(MMSSMSList.this, "Phone_15");
				
				// Pushes a list of the three block types, whose clicks go to
				// blacklistTypeClickListener.
				ItemSpec blacklistTypeItem = new ItemSpec(blacklistTypeItems, blacklistTypeClickListener, null, null);
				blacklistTypeItem.setLabels(getString(R.string.blacklist_contacts_type_desc), null);
				pushLevel(MMSSMSList.this, blacklistTypeItem);
				break;
				
			case R.string.remove_to_blacklist:
				// getInstance is called only to prepare the database before the static
				// deleteByNumber; a negative result counts as failure.
				BlacklistDatabase.getInstance(MMSSMSList.this);
				int result = BlacklistDatabase.deleteByNumber(selectedItem.address);
				if (result < 0) {
					SpeakManager.getInstance().speak("移除黑名单失败！");
				} else {
					SpeakManager.getInstance().speak("移除黑名单成功！");
					// On success, the menu row is switched back to the add action so the menu
					// matches the new state without a reload.
					items.set(position, 
							new MenuItem(R.string.add_to_blacklist, getString(R.string.add_to_blacklist)));
					adapter.notifyDataSetChanged();
				}
				break;
				
			case R.string.addcontact:
                // phoneNumbers was filled when the menu was built; with one candidate the number
                // picker is skipped and index 0 is used.
                if (phoneNumbers.size() == 1) {
                    selectedNumberIndex = 0;
                    promptNumberName();
                } else {
                    // With several candidates, a picker level is pushed whose rows are loaded by
                    // phoneNumberListLoader and whose clicks go to phoneNumberClickListener.
                    ItemSpec item = new ItemSpec(null, phoneNumberClickListener, phoneNumberListLoader, phoneNumberListLoader);
                    item.setLabels(getString(R.string.numberselectview), getString(R.string.numberselectview) + "，该界面是个列表界面，每一项为一个信息中包含的电话号码，选中并点击，" + "将号码保存到联系人");
                    pushLevel(MMSSMSList.this, item);
                }
				break;
				
			case R.string.clearinbox:
				AnalyticsAgent.onEvent(MMSSMSList.this, "Phone_16");
				
				// Confirmation for clearing the inbox; deleteMessagesByType(1) runs only after
				// RESULT_OK.
				dintent = new Intent(getApplication(), DialogActivity.class);
				dintent.putExtra("PromptString", "确定要清空收件箱内所有信息吗？");
				startActivityForResult(dintent, REQUEST_CODE_CLEAR_INCOMING_SMS);
				break;
				
			case R.string.clearoutbox:
				AnalyticsAgent.onEvent(MMSSMSList.this, "Phone_17");
				
				// Confirmation for clearing the outbox, handled by deleteMessagesByType(2) in
				// onActivityResult.
				dintent = new Intent(getApplication(), DialogActivity.class);
				dintent.putExtra("PromptString", "确定要清空发件箱内所有信息吗？");
				startActivityForResult(dintent, REQUEST_CODE_CLEAR_OUTGOING_SMS);
				break;
				
			case R.string.clearallmissingmsg:
				// Marks every SMS and MMS in both tables as read, not only the listed ones, and
				// then closes the activity.
				markAllAsRead();
				SpeakManager.getInstance().speakQueued("标记成功");
				finish();
				break;
				
			case R.string.showsmsdetail:
				// The detail text lists the area when PhoneCallHelper knows one, then the number
				// and the item's formatted date.
				StringBuilder sb = new StringBuilder();
                sb.append("来自:");
                String area = PhoneCallHelper.getPhoneArea(selectedItem.address);
                if (area != null) {
                	sb.append("\n ").append(area);
                }
                
                sb.append("\n 电话号码:").append(selectedItem.address)
                .append("\n ").append("时间:" + selectedItem.dateText);
                ContentDetailEditor.launchWithContent(MMSSMSList.this, sb.toString(), "");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Fills messageList with SMS rows whose type equals messageBox and MMS rows whose msg_box
	 * equals it, then sorts them together. In touch mode, each query is capped at the 10 newest
	 * rows by LIMIT in the sort order, so at most 20 items result. If both cursors are empty, it
	 * speaks a notice for box 1 or 2, closes both cursors and finishes the activity, leaving
	 * messageList cleared.
	 */
	private void loadMessagesByType(int messageBox) {
		messageList.clear();
        String[] queryProjection = new String[] { BaseColumns._ID, Sms.DATE };
        String selection = "type=" + messageBox;
        Cursor smsCursor = getContentResolver().query(smsUri, queryProjection, 
                selection, null, 
                touchEnabled ? ( Sms.DATE + " DESC LIMIT 10" ) : null);
        
        String[] mmsQueryProjection = new String[] { BaseColumns._ID, Mms.DATE };
        selection = "msg_box=" + messageBox;
        Cursor mmsCursor = getContentResolver().query(mmsUri, mmsQueryProjection, 
                selection, null, 
                touchEnabled ? ( Mms.DATE + " DESC LIMIT 10" ) : null);
        
        int smsCount = 0, mmsCount = 0;
        
        if (smsCursor != null) {
            smsCount = smsCursor.getCount();
        }
        
        if (mmsCursor != null) {
            mmsCount = mmsCursor.getCount();
        }
        
        if (smsCount + mmsCount == 0) {
            // Only the two box numbers that inboxLoader and outboxLoader pass have a spoken empty
            // notice.
            if (messageBox == 1) {
                SpeakManager.getInstance().speakQueued("收件箱为空");
            } else if (messageBox == 2) {
                SpeakManager.getInstance().speakQueued("发件箱为空");
            }
            
            if (smsCursor != null) {
                smsCursor.close();
            }
            
            if (mmsCursor != null) {
                mmsCursor.close();
            }
            
            finish();
        } else {
            // The getCount check and moveToFirst together ensure that the do-while reads only
            // valid rows.
            if (smsCursor != null && smsCursor.getCount() > 0 &&
                    smsCursor.moveToFirst()) {
                int idIndex = smsCursor.getColumnIndex(BaseColumns._ID);
                int dateIndex = smsCursor.getColumnIndex(Sms.DATE);
                
                do {
                        long id = smsCursor.getLong(idIndex);
                        long date = smsCursor.getLong(dateIndex);
                        SmsMmsItem item = new SmsMmsItem(MMSSMSList.this, id, date);
                        item.isMms = false;
                        messageList.add(item);
                        if (!smsCursor.moveToNext()) {
                            break;
                        }
                } while (true);
            } 
            
            if (smsCursor != null) {
                smsCursor.close();
            }
                  
            if (mmsCursor != null && mmsCursor.getCount() > 0 &&
                    mmsCursor.moveToFirst()) {
            	
                int idIndex = mmsCursor.getColumnIndex(BaseColumns._ID);
                int dateIndex = mmsCursor.getColumnIndex(Mms.DATE);
                
                do {
                        // MMS ids are read as int, while SMS ids are read as long.
                        int id = mmsCursor.getInt(idIndex);
                        long date = mmsCursor.getLong(dateIndex);
                        // The MMS date column holds seconds and the SMS date column holds
                        // milliseconds, so multiplying by 1000 puts both on one scale before
                        // sorting; for example, 12 s becomes 12000 ms.
                        date = date * 1000L;
                        
                        SmsMmsItem item = new SmsMmsItem(MMSSMSList.this, id, date);
                        item.isMms = true;
                        messageList.add(item);
                        
                        if (!mmsCursor.moveToNext()) {
                                break;
                        }
                } while (true);
            } 

            if (mmsCursor != null) {
                mmsCursor.close();
            }
                  
            // Sorts by SmsMmsItem's natural ordering, which interleaves the SMS and MMS rows
            // collected above.
            Collections.sort(messageList);
		}
	}

	/**
	 * The index (0 to 2) of the clicked row in this list is passed to insertWithName as the block
	 * type.
	 */
	int[] blacklistTypeItems = {
			R.string.blacklist_contacts_type_tele, 
			R.string.blacklist_contacts_type_msg, 
			R.string.blacklist_contacts_type_all
		};
		
		/**
		 * Adds selectedItem's address and contact name to the blacklist with the chosen type. An
		 * empty address is rejected before the database is touched.
		 */
		AdapterView.OnItemClickListener blacklistTypeClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				String number = selectedItem.address;
				if(TextUtils.isEmpty(number)){
					SpeakManager.getInstance().speak("号码是空号，添加失败！");
				}else{
					BlacklistEntry u = BlacklistDatabase.getInstance(MMSSMSList.this).insertWithName(number, selectedItem.contactName, position);
					// A non-null entry means the insert succeeded; the current row is relabelled
					// as the remove action, and goBack returns to the operations menu.
					if(u != null){
						items.set(position, 
								new MenuItem(R.string.remove_to_blacklist, 
										getString(R.string.remove_to_blacklist)));
						adapter.notifyDataSetChanged();
						SpeakManager.getInstance().speak("添加黑名单成功！");
						goBack(MMSSMSList.this);
					}else{
						SpeakManager.getInstance().speak("添加失败！");
					}
				}
			}
		};

	/**
	 * Numbers that could be saved as new contacts. The list is rebuilt each time the operations
	 * menu loads, and selectedNumberIndex points into it for promptNumberName and the contact
	 * request codes.
	 */
	ArrayList<String> phoneNumbers = null;
	int selectedNumberIndex = 0;

	/**
	 * Each row's position is its index in phoneNumbers, so a click position maps straight back to
	 * the number.
	 */
	Callback phoneNumberListLoader = new Callback() {
	    @Override
	    public void onTriggered() {

	        items.clear();
	        for (int i = 0; i < phoneNumbers.size(); ++i) { 
	            items.add(new MenuItem(i, phoneNumbers.get(i)));
	        }
	    }
	};

	/**
	 * Asks for a contact name through a text dialog, then opens ContactCompose with the number at
	 * selectedNumberIndex and that name. The result comes back as REQUEST_CODE_NEW_CONTACT, which
	 * pops one level, or two when the picker was shown.
	 */
	private void promptNumberName() {
	    TextInputDialog.show(
                MMSSMSList.this, "请输入联系人姓名", null, 
                1, 
                PhoneSimManager.inputValidator, 
                new TextResultListener() {
                    @Override
                    public void onTextResult(String text) {
                    	Intent intent = new Intent(MMSSMSList.this, ContactCompose.class);

                    	intent.getIntExtra("InvokeType", 0);
                    	
                    	intent.putExtra("PhoneNumber", phoneNumbers.get(selectedNumberIndex));
                    	
                    	intent.putExtra("name", text);
                    	intent.putExtra("AddcontactType", 4);
                    	
                    	startActivityForResult(intent, REQUEST_CODE_NEW_CONTACT);
                    }
                }
        );
	}
	
	AdapterView.OnItemClickListener phoneNumberClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position equals the index in phoneNumbers because phoneNumberListLoader
            // added the numbers in order.
            selectedNumberIndex = position;
            promptNumberName();
        }
	};

	/**
	 * Toggles one row. When a row becomes unselected, the header is reset to select-all, so it
	 * never offers unselect-all while a row is clear; selecting a row leaves the header unchanged.
	 */
	private void toggleItemSelection(SmsMmsItem item) {
	    item.toggleSelection();
        if (!item.selected) {
            
            MenuItem menu = ((MenuItem) items.get(0));

            if (menu.position != R.string.select_all) {
                menu.position = R.string.select_all;
                menu.item = getString(R.string.select_all);
            }
        }

        adapter.notifyDataSetChanged();
    }
	
	/**
	 * Runs the header action in multi-select mode: select-all marks every message row and swaps
	 * the header to unselect-all, and unselect-all does the reverse; each case speaks a
	 * confirmation.
	 */
	private void announceSelection(MenuItem menu) {
	    if (menu.position == R.string.select_all) {
	        
	        for (ListItem item : items) {
                if (item instanceof SmsMmsItem) {
                    ((SmsMmsItem) item).selected = true;
                } 
            }
	        
	        items.set(0, new MenuItem(R.string.unselect_all, 
					getString(R.string.unselect_all)));
	        
	        SpeakManager.getInstance().speakQueued("已全部选中");
	        
        } else if (menu.position == R.string.unselect_all) {
            for (ListItem item : items) {
                if (item instanceof SmsMmsItem) {
                    ((SmsMmsItem) item).selected = false;
                }
            }
            
            items.set(0, new MenuItem(R.string.select_all, 
					getString(R.string.select_all)));

			SpeakManager.getInstance().speakQueued("已取消全部选中");
		}
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Stays null until threadListLoader first runs; the delete handlers in onActivityResult remove
	 * from it only in thread mode, where it has been filled.
	 */
	List<ListItem> threadList = null;
	
	/**
	 * Filled by whichever of loadMessagesByType or loadThreadMessages ran last; onActivityResult
	 * removes deleted messages from it to decide whether the list has emptied.
	 */
	List<ListItem> messageList = new ArrayList<ListItem>();
	List<ListItem> unreadList = new ArrayList<ListItem>();

	/**
	 * Reloads the conversation view from selectedItem.itemThreadId, which is the conversation row
	 * clicked at level 1.
	 */
	Callback threadMessageLoader = new Callback() {
		public void onTriggered() {
			items.clear();
			
			long threadId = selectedItem.itemThreadId;
			String contactName = selectedItem.address;

			loadThreadMessages(threadId);
			items.addAll(messageList);
		}
	};

	/**
	 * Handles clicks on message rows in every root list and in the conversation view. In
	 * multi-select mode, row 0 is the header and other rows toggle selection; otherwise the row
	 * becomes selectedItem.
	 */
	AdapterView.OnItemClickListener messageItemClickListener = 
		new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (multiSelectMode) {
					if (position == 0) {
						announceSelection((MenuItem) items.get(0));
					} else {
						SmsMmsItem item = (SmsMmsItem) items.get(position);
						toggleItemSelection(item);
					}
				} else {
					selectedItem = (SmsMmsItem) items.get(position);
					if (invokeType == TYPE_UNREAD) {
						// In the unread list, opening a message marks it read at once.
						markAsRead(selectedItem.threadId, selectedItem.isMms);
					}
					
					// A conversation row at the root of the thread list opens its messages; every
					// other case opens the operations menu, whose rows are built lazily by the
					// callback below.
					if (level == 1 && (invokeType == TYPE_THREADS)) {
						ItemSpec spec = new ItemSpec(null, MMSSMSList.this.messageItemClickListener, threadMessageLoader, threadMessageLoader);
				        spec.setLabels(getString(R.string.smsthreadview_w),
				        		getString(R.string.smsthreadview_w) + "，该界面是个列表界面，自上而下，按短信发送或接受的时间，列出您选择的会话下的所有短信。单指向上或向下拖动，选择一条短信，会提示短信的具体信息，包括是您发送的还是对方发送的，发送时间等。选中后单击，进入短信操作界面。");
				        pushLevel(MMSSMSList.this, spec);
					} else {
						Callback o = new Callback() {
							@Override
							public void onTriggered() {
								items.clear();
								
								// The order of this array is the display order of the menu; the
								// loop below skips entries that do not apply to the current mode
								// or message.
								int[] menuItems = new int[]{
									R.string.viewsmscontent,
									R.string.showsmsdetail,
									R.string.smsreply,
									R.string.smsreplynative,
									R.string.callsmscontact,
									R.string.addcontact,
									R.string.sms_forward,
									R.string.copy_sms_content,
									R.string.sms_share,
										R.string.deletesms,
										R.string.deletethread,
									R.string.add_to_blacklist,
									R.string.clearallmissingmsg,
									R.string.clearinbox,
									R.string.clearoutbox
								};
								
                                for (int i = 0; i < menuItems.length; ++i) {
                                    // These three labels are resource format strings filled with
                                    // the contact name, or with the raw address when no contact
                                    // name exists.
                                    if (menuItems[i] == R.string.callsmscontact
                                            || menuItems[i] == R.string.smsreply
                                            || menuItems[i] == R.string.smsreplynative) {

                                        if (menuItems[i] == R.string.smsreplynative && PhoneCallHelper.isHideNativeOperate()) {
                                            continue;
                                        }

                                        String name = DeviceInfo.getContactName(MMSSMSList.this, selectedItem.address);
                                        items.add(new MenuItem(menuItems[i], 
                                                getString(menuItems[i], 
                                                        TextUtils.isEmpty(name) ? selectedItem.address : name)));
                                    } else {
                                        if (menuItems[i] == R.string.deletesms) {
                                            // The delete label gets a qualifier argument only in
                                            // thread mode and an empty one elsewhere.
                                            items.add(new MenuItem(menuItems[i], 
                                                    getString(
                                                            menuItems[i], 
                                                            invokeType == TYPE_THREADS ? "本条" : ""
                                                    )
                                            ));
                                                    
                                        } else if ((invokeType == TYPE_UNREAD && menuItems[i] == R.string.deletethread) ||
                                                (invokeType != TYPE_UNREAD && menuItems[i] == R.string.clearallmissingmsg) ||
                                                (invokeType == INBOX_TYPE && menuItems[i] == R.string.deletethread) ||
                                                (invokeType == OUTBOX_TYPE && menuItems[i] == R.string.deletethread)) {
                                        	
                                            continue;

                                        } 
                                        
                                        else if ((menuItems[i] == R.string.clearinbox && invokeType != INBOX_TYPE) ||
                                        		(menuItems[i] == R.string.clearoutbox && invokeType != OUTBOX_TYPE)) {
                                        	
                                        	continue;
                                        	
                                        } else {
                                            
                                            if (menuItems[i] == R.string.addcontact) {
                                                // numbers that are not yet saved as contacts: the sender and those in the text
                                                ArrayList<String> listPhone = new ArrayList<String>();
                                                listPhone.clear();
                                                
                                                // An empty contact name means the sender is not
                                                // saved yet, which makes the sender a candidate.
                                                if (DeviceInfo.getContactName(MMSSMSList.this, selectedItem.address).length() == 0) {
                                                	listPhone.add(selectedItem.address);
                                                }
                                                
                                                if (selectedItem.isMms == false && selectedItem.body != null) {
                                                	
                                                	// Matches an optional + followed by 7 to 14 digits;
                                                	// "1234567" matches and "123456" does not, and a run
                                                	// of 20 digits yields one 14-digit match because the
                                                	// remaining 6 are too few.
                                                	Pattern p = Pattern.compile("[+]?[0-9]{7,14}");
                                                	Matcher m = p.matcher(selectedItem.body);
	                                                while(m.find()){
	                                                	String resultPhone = m.group(0);
	                                                	if (DeviceInfo.getContactName(MMSSMSList.this, resultPhone).length() == 0) {
	                                                		listPhone.add(resultPhone);
	                                                	}
	                                                }
                                                }
                                                phoneNumbers = listPhone;

                                                // With no candidates, the add-contact entry is left
                                                // out, so the action never sees an empty
                                                // phoneNumbers list.
                                                if (phoneNumbers.size() <= 0) {
                                                    continue;
                                                }
                                            }

                                            if (menuItems[i] == R.string.showsmsdetail) {
                                                // The detail entry appears only for messages whose
                                                // msgBox is 1.
                                                if (selectedItem.msgBox != 1) {
                                                    continue;
                                                }
                                            }

                                            if (menuItems[i] == R.string.add_to_blacklist) {
                                                String phoneNumber = selectedItem.address;
												BlacklistDatabase.getInstance(MMSSMSList.this);
												// If the number is blocked, the remove action is
												// shown. When the block type is known, the spoken
												// text also names the current type.
												if (BlacklistDatabase.isBlocked(phoneNumber, -1)) {
													
													BlacklistDatabase.getInstance(MMSSMSList.this);
													final String blacktype = BlacklistDatabase.getBlockType(phoneNumber);
													if (blacktype != null) {
														items.add(new MenuItem(R.string.remove_to_blacklist,
															MMSSMSList.this.getString(R.string.remove_to_blacklist), blacktype) {
															
															@Override
															protected String getSpeakString() {
																return MMSSMSList.this.getString(R.string.remove_to_blacklist) + "," + "当前选择：" + blacktype;
															}
														});
													} else {
														items.add(new MenuItem(R.string.remove_to_blacklist,
																getString(R.string.remove_to_blacklist)));
													}
												} else {
													items.add(new MenuItem(R.string.add_to_blacklist, 
															getString(R.string.add_to_blacklist)));
												}
                                            } else {
                                                items.add(new MenuItem(menuItems[i], 
                                                        getString(menuItems[i])));
                                            }
                                        }
                                    }
                                }
							}
						};
						// The same callback serves as both loaders of the spec, so the menu is
						// rebuilt from selectedItem each time it is loaded.
						ItemSpec spec = new ItemSpec(null, menuItemClickListener, o, o);
				        spec.setLabels(getString(R.string.smsthreadviewmenu_w),
				        		getString(R.string.smsthreadviewmenu_w) + "，该界面是个列表界面，列出了所有对短信的操作选项。选中单击，进入相应的操作界面，根据语音提示操作。");
						// The message is marked read before its menu opens, in every mode.
						markAsRead(selectedItem.threadId, selectedItem.isMms);
				        pushLevel(MMSSMSList.this, spec);
					}
				}
			}
		};

	/**
	 * Deletes SMS rows by type and MMS rows by msg_box, using the same box number for both. An MMS
	 * failure is swallowed, so the SMS count is still returned, and onActivityResult reports
	 * success whenever it is positive.
	 */
	private int deleteMessagesByType(int messageBox) {
		int delete = getContentResolver().delete(smsUri, "type = " + messageBox, null);
		try {
			delete += getContentResolver().delete(mmsUri, "msg_box = " + messageBox, null);
		} catch (Exception exception) {
			// ignored
		}
		return delete;
	}
	
	/**
	 * what 1 leaves multi-select mode and reloads the current list: at level 1 it uses the loader
	 * for invokeType, and at STACK_THREADVIEW_LEVEL only the conversation view is reloaded. what 2
	 * only redraws.
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				multiSelectMode = false;
				if (level == 1) {
					
					if(invokeType == TYPE_UNREAD){
						unreadLoader.onTriggered();
					}else if(invokeType == TYPE_THREADS){
						threadListLoader.onTriggered();
					}else if(invokeType == INBOX_TYPE){
					    inboxLoader.onTriggered();
					}else if(invokeType == OUTBOX_TYPE){
                        outboxLoader.onTriggered();
                    }
					adapter.notifyDataSetChanged();
				} else if (level == STACK_THREADVIEW_LEVEL) {
					if(invokeType == TYPE_THREADS){
						threadMessageLoader.onTriggered();
						adapter.notifyDataSetChanged();
					}
				}
			} else if (msg.what == 2) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			android.os.Message msg = android.os.Message.obtain();
			msg.what = 1;
			// Each SMS_RECEIVED broadcast queues one reload, which runs 2000 ms later on the main
			// thread through refreshHandler.
			refreshHandler.sendMessageDelayed(msg, 2000);
		}
	};

	SmsMmsItem selectedItem = null;
	/**
	 * Replaced in onCreate by the InvokeType extra, or TYPE_THREADS when the extra is absent.
	 */
	int invokeType = 1;
	
	/**
	 * Lists unread SMS and MMS (read=0), each capped at 10 in touch mode, and merges and sorts
	 * them into unreadList. When both are empty, it speaks a notice and finishes the activity.
	 */
	Callback unreadLoader = new Callback() {
		public void onTriggered() {
			items.clear();
			unreadList.clear();
		    String[] smsProjection = new String[] { BaseColumns._ID, Sms.DATE };
	        Cursor smsCursor = getContentResolver().query(smsUri, smsProjection, 
	                "read=0", null, 
	                touchEnabled ? ( Sms.DATE + " DESC LIMIT 10" ) : null);
		        
	        // The MMS query uses a null projection, so every column is returned, while only _id
	        // and date are read below.
	        Cursor mmsCursor = getContentResolver().query(mmsUri, null, 
	                "read=0", null, 
	                touchEnabled ? ( Mms.DATE + " DESC LIMIT 10" ) : null);
	
	        int smsCount = 0, mmsCount = 0;
	        
	        if (smsCursor != null) {
	            smsCount = smsCursor.getCount();
	        }
	        
	        if (mmsCursor != null) {
	            mmsCount = mmsCursor.getCount();
	        }
	
	        if (smsCount + mmsCount <= 0) {
	            SpeakManager.getInstance().speakQueued("没有未读信息会话记录");
	            
	            if (smsCursor != null) {
	                smsCursor.close();
	            }
	            if (mmsCursor != null) {
	                mmsCursor.close();
	            }
	            finish();
	        } else {
	            if (smsCursor != null && smsCursor.getCount() > 0 &&
	                    smsCursor.moveToFirst()) {
	        		int idIndex = smsCursor.getColumnIndex(BaseColumns._ID);
	        		int dateIndex = smsCursor.getColumnIndex(Sms.DATE);
	        		
	        		do {
	        			long id = smsCursor.getLong(idIndex);
	        			long date = smsCursor.getLong(dateIndex);
	        			SmsMmsItem item = new SmsMmsItem(MMSSMSList.this, id, date);
	        			item.isMms = false;
	        			
	        			unreadList.add(item);
	        			if (!smsCursor.moveToNext()) {
	        				break;
	        			}
	        		} while(true);
	            } 
	            
	            if (smsCursor != null) {
	                smsCursor.close();
	            }
	            
	            if (mmsCursor != null && mmsCursor.getCount() > 0 &&
	                    mmsCursor.moveToFirst()) {
	                int idIndex = mmsCursor.getColumnIndex(BaseColumns._ID);
	                int dateIndex = mmsCursor.getColumnIndex(Mms.DATE);
	                
	                do {
	                    int id = mmsCursor.getInt(idIndex);
	                    long date = mmsCursor.getLong(dateIndex);
	                    
	                    // The MMS date in seconds is turned into milliseconds to match the SMS
	                    // dates before the merge sort.
	                    date = date * 1000L;

	                    SmsMmsItem item = new SmsMmsItem(MMSSMSList.this, id, date);
	                    item.isMms = true;
	                    unreadList.add(item);
	                    if (!mmsCursor.moveToNext()) {
	                        break;
	                    }
	                } while (true);
	            }

	            if (mmsCursor != null) {
	                mmsCursor.close();
	            }

	            Collections.sort(unreadList);
	        }
	        // Runs in both branches, so after an empty result items is left empty.
	        items.addAll(unreadList);
		}
	};

	/**
	 * Loads conversation rows from the mms-sms conversations URI, newest first. A conversation
	 * whose has_attachment is 1 is flagged as MMS, and every row is flagged as a thread view.
	 */
	Callback threadListLoader = new Callback() {
		public void onTriggered() {
			items.clear();

			if (threadList == null) {
				threadList = new ArrayList<ListItem>();
			} else {
				threadList.clear();
			}
			
			
			Uri threadUri = Uri.parse("content://mms-sms/conversations?simple=true");
			String[] projection = new String[] { "_id", "date", "has_attachment" };
			// LIMIT is appended to the sort order to cap touch mode at 10 conversations; without
			// touch mode, all are listed.
			String sortOrder = "date DESC" + (touchEnabled ? " LIMIT 10" : "");
			Cursor cursor = getContentResolver().query(threadUri, projection, null, null, sortOrder);
			
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						// Every column index is looked up after moveToFirst; the finally block
						// closes the cursor even if reading a row throws.
						cursor.moveToFirst();
						
						int idIndex = cursor.getColumnIndex("_id");
						int dateIndex = cursor.getColumnIndex("date");
						int typeIndex = cursor.getColumnIndex("has_attachment");
						
						do {
							long id = cursor.getLong(idIndex);
							long date = cursor.getLong(dateIndex);
							long attype = cursor.getLong(typeIndex);
							
							SmsMmsItem item = new SmsMmsItem(MMSSMSList.this, id, date);
							if (attype == 1){
								item.isMms = true;
							}else{
								item.isMms = false;
							}
							item.isThreadView = true;
							threadList.add(item);
						} while (cursor.moveToNext());
					} else {
						// With no conversations the activity ends; a null cursor leaves the list
						// empty and silent.
						SpeakManager.getInstance().speakQueued("信息为空");
						finish();
					}
				} finally {
					cursor.close();
				}
			}

			items.addAll(threadList);
		}
	};

	final Uri mmsPartUri = Uri.parse("content://mms/part");
	
	Callback inboxLoader = new Callback() {
		@Override
		public void onTriggered() {
			items.clear();
			// Box 1 of the SMS type and MMS msg_box columns fills the inbox list.
			loadMessagesByType(1);
			items.addAll(messageList);
		}
	};

	Callback outboxLoader = new Callback() {
		@Override
		public void onTriggered() {
			items.clear();
			// Box 2 fills the outbox list, the same way as the inbox loader.
			loadMessagesByType(2);
			items.addAll(messageList);
		}
	};

	/**
	 * Sets read to 1 on the single row whose _id equals id, in the SMS or MMS table chosen by
	 * isMms. It returns the update count, or 0 after a logged failure; callers pass the item's
	 * threadId as id.
	 */
	private int markAsRead(long id, boolean isMms) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		
		int result = 0;
		
		try {
			result = getContentResolver().update(selectUri(isMms), values, "_id = " + id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * The updates have no where clause, so every row in both tables is marked read; a failure in
	 * either update is logged and 0 is returned.
	 */
	final int markAllAsRead() {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		
		int result = 0;
		
		try {
			result = getContentResolver().update(smsUri, values, null, null) + 
				getContentResolver().update(mmsUri, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private Uri selectUri(boolean isMms) {
		return isMms ? mmsUri : smsUri;
	}
	
	/**
	 * Fills messageList with the SMS and MMS of one conversation whose type or msg_box is 1 or 2,
	 * so rows in other boxes are left out; each query is capped at 10 in touch mode, and the
	 * merged list is sorted.
	 */
	final void loadThreadMessages(long threadId) {
		messageList.clear();
		
		String[] smsProjection = new String[] { BaseColumns._ID, Sms.DATE };
		String selection = "thread_id=" + threadId + " and (type=1 or type=2)";
		Cursor cursor = getContentResolver().query(
				smsUri, smsProjection, selection, null, 
				touchEnabled ? (Sms.DATE + " DESC LIMIT 10") : null);

		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex(BaseColumns._ID);
				int dateIndex = cursor.getColumnIndex(Sms.DATE);
				
				do {
					long id = cursor.getLong(idIndex);
					long date = cursor.getLong(dateIndex);
					SmsMmsItem item = new SmsMmsItem(this, id, date);
					item.isMms = false;
					messageList.add(item);
					if (!cursor.moveToNext()) {
						break;
					}
				} while (true);
			} 
			cursor.close();
		}
		 
		String[] mmsProjection = new String[] { BaseColumns._ID, Mms.DATE };
		selection = "thread_id=" + threadId + " and (msg_box=1 or msg_box=2)";
		Cursor cursor2 = getContentResolver().query(
				mmsUri, mmsProjection, selection, null, 
				touchEnabled ? (Mms.DATE + " DESC LIMIT 10") : null);

		if (cursor2 != null) {
			if (cursor2.getCount() > 0 && cursor2.moveToFirst()) {
				int idIndex = cursor2.getColumnIndex(BaseColumns._ID);
				int dateIndex = cursor2.getColumnIndex(Mms.DATE);
				
				do {
					int id = cursor2.getInt(idIndex);
					long date = cursor2.getLong(dateIndex);
					// The MMS date in seconds is turned into milliseconds, the same as in the
					// other MMS loaders.
					date *= 1000;
					SmsMmsItem item = new SmsMmsItem(this, id, date);
					item.isMms = true;
					messageList.add(item);
					if (!cursor2.moveToNext()) {
						break;
					}
				} while (true);
			} 
			cursor2.close();
		}
		
		Collections.sort(messageList);
	}

	@Override
	protected final void announceSelection() {
		if (level == STACK_THREADVIEW_LEVEL) {
			if (invokeType == TYPE_UNREAD || 
					invokeType == INBOX_TYPE || invokeType == OUTBOX_TYPE) {
				SpeakManager.getInstance().speak(
		        		getString(R.string.smsthreadviewmenu_w));
			} else {
				if (items.size() > 0) {
					announceCount(getString(R.string.smsthreadview_w), "条信息");
				}
			}
		} else {
			ItemSpec spec = stackFrames.get(level - 1);
			if (spec.title != null && spec.title.length() > 0) {
				SpeakManager.getInstance().speak(spec.title);
			}
		}
	}


    @Override
    public final void goBack(ListTouchFormActivity parent) {
        multiSelectMode = false;
        super.goBack(parent);
    }

    // starts loading the content of the items in the given range
    @Override
    protected final void replaceDummy(int start, int end) {
        // Starts at most one loader thread per item, since loadStarted stops repeated scrolling
        // from starting duplicates; the loop stops at end or at the list's size, whichever comes
        // first.
        for (; start < end && start < items.size(); start++) {
            SmsMmsItem item = (SmsMmsItem) items.get(start);
            if (!item.loadStarted) {
                item.loadStarted = true;
                new Thread(item).start();
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_DELETE_SMS:
				if (resultCode == RESULT_OK) {
					// selectedItem.threadId is used as the _id of the row in the table chosen by
					// isMms, and a count of exactly 1 counts as success.
					long id = selectedItem.threadId;
					boolean isMms = selectedItem.isMms;
					
					int count = getContentResolver().delete(selectUri(isMms), BaseColumns._ID + " = " + id, null);
					
					if (count == 1) {
		                SpeakManager.getInstance().speakQueued(getString(R.string.deleteok));
						// In thread mode, deleting the last message of a conversation also drops
						// that conversation and pops two levels, the menu and the conversation
						// view, back to the thread list; if no conversations remain, the activity
						// finishes.
						if (invokeType == TYPE_THREADS) {
							removeFromList(messageList, selectedItem.threadId, false);
							if (messageList.size() == 0) {
								removeFromList(threadList, selectedItem.itemThreadId, true);
								if (threadList.size() == 0) {
									finish();
								} else {
									popLevels(this, 2);
								}
							} else {
								// Otherwise only the menu is popped, and the message list beneath
								// no longer holds the deleted row.
								goBack(this);
							}
						} else if (invokeType == TYPE_UNREAD) {
							removeFromList(unreadList, selectedItem.threadId, false);
							if (unreadList.size() == 0) {
								finish();
							} else {
								goBack(this);
							}
						} else {
							removeFromList(messageList, selectedItem.threadId, false);
							if (messageList.size() == 0) {
								finish();
							} else {
								goBack(this);
							}
						}
						
					} else {
		                SpeakManager.getInstance().speakQueued(getString(R.string.deletefailed));
					}
				} 
				break;
			case REQUEST_CODE_DELETE_THREAD:
                if (resultCode == RESULT_OK) {
            		// Deletes the conversation of selectedItem by itemThreadId; on success, the
            		// same two-level pop or finish as a single delete applies.
            		int count = deleteThread(selectedItem.itemThreadId);
                	if (count > 0) {
		                SpeakManager.getInstance().speakQueued(getString(R.string.deleteok));
	            		removeFromList(threadList, selectedItem.itemThreadId, true);
						if (threadList.size() == 0) {
							finish();
						} else {
							popLevels(this, 2);
						}
                	} else {
		                SpeakManager.getInstance().speakQueued(getString(R.string.deletefailed));
                	}
                } 
                break;
	            
	        case REQUEST_CODE_COMPOSE_SMS:
                if (resultCode == RESULT_OK) {
                    // The contact list returns the chosen number under PhoneNumberFromContactList,
                    // and the composer opens with that number and selectedItem's body.
                    String name = data.getStringExtra("PhoneNumberFromContactList");
                    if (name != null) {
                        Intent intent = new Intent(getApplication(), com.elvator.phonepackage.SmsCompose.class);
                        intent.putExtra("InvokeType", 5);
                        intent.putExtra("PhoneNumber", name);
                        intent.putExtra("SmsContent", selectedItem.body);
                        startActivity(intent);
                    }
                }
                break;
	            
	        case REQUEST_CODE_COMPOSE_SMS_NATIVE:
                if (resultCode == RESULT_OK) {
                    // Same as the compose case, but with InvokeType 1 and NativeSmsSend set, so
                    // the native send path is used.
                    String name = data.getStringExtra("PhoneNumberFromContactList");
                    if (name != null) {
                        Intent intent = new Intent(getApplication(), com.elvator.phonepackage.SmsCompose.class);
                        intent.putExtra("InvokeType", 1);
                        intent.putExtra("PhoneNumber", name);
                        intent.putExtra("SmsContent", selectedItem.body);
                        intent.putExtra("NativeSmsSend", true);
                        startActivity(intent);
                    }
                }
                break;
                
	        case REQUEST_CODE_CLEAR_INCOMING_SMS:
	            if (resultCode == RESULT_OK) {
	            	// A positive count closes the activity after speaking; a count of 0 keeps it
	            	// open and speaks a failure.
	            	int count = deleteMessagesByType(1);
	            	if (count > 0) {
		                SpeakManager.getInstance().speakQueued(getString(R.string.clearok));
		                finish();
	            	} else {
		                SpeakManager.getInstance().speakQueued(getString(R.string.clearfail));
	            	}
	            } 
	            break;
	            
	        case REQUEST_CODE_CLEAR_OUTGOING_SMS:
                if (resultCode == RESULT_OK) {
                	int count = deleteMessagesByType(2);
                	if (count > 0) {
		                SpeakManager.getInstance().speakQueued(getString(R.string.clearok));
		                finish();
                	} else {
		                SpeakManager.getInstance().speakQueued(getString(R.string.clearfail));
                	}
                } 
                break;

            case REQUEST_CODE_SAVE_SMS_CONTACT:
                if (resultCode == RESULT_OK) {
                    
                    // Finds the first raw contact of the returned contact_id and inserts a phone
                    // data row carrying the selected number as a home number.
                    String contactId = data.getStringExtra("contact_id");
                    
                    if (contactId != null) {
                        Cursor c = getContentResolver().query(
                                RawContacts.CONTENT_URI, 
                                new String[] { RawContacts._ID }, 
                                "contact_id=?", new String[] { contactId }, 
                                null);
                        
                        if (c == null || c.getCount() == 0) {
                            if (c != null) {
                                c.close();
                            }
                            SpeakManager.getInstance().speakQueued("号码保存失败");
                            // This return also skips super.onActivityResult, unlike every other
                            // path here.
                            return;
                        }
                        
                        c.moveToFirst();
                        int id = c.getInt(c.getColumnIndex(RawContacts._ID));
                        c.close();
                        
                        ContentValues values = new ContentValues();
                        values.put(Phone.RAW_CONTACT_ID, id);
                        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                        values.put(Phone.NUMBER, phoneNumbers.get(selectedNumberIndex));
                        values.put(Phone.TYPE, Phone.TYPE_HOME);
                        getContentResolver().insert(Data.CONTENT_URI, values);
                        
                        SpeakManager.getInstance().speakQueued("号码保存成功");
                        // More than one candidate means the number picker level sits under the
                        // current one, so two levels are popped; otherwise one is popped.
                        if (phoneNumbers.size() > 1) {
                            popLevels(this, 2);
                        } else {
                            goBack(this);
                        }
                    }
                }
                break;
	        case REQUEST_CODE_NEW_CONTACT:
	            if (resultCode == RESULT_OK) {
                    // The same rule as contact saving: pop two levels when the number picker was
                    // pushed, one otherwise.
                    if (phoneNumbers.size() > 1) {
                        popLevels(this, 2);
                    } else {
                        goBack(this);
                    }
                }
	            break;
	            
	        default:
	                break;
		}
		// The base class also sees every result except the early return for a failed contact
		// lookup.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Removes only the first matching item. With thread true it compares itemThreadId, the
	 * conversation id, and otherwise it compares threadId, the value used as the message's _id
	 * elsewhere.
	 */
	private static void removeFromList(List<ListItem> list, long id, boolean thread) {
		for (int i = 0; i < list.size(); ++i) {
			if (thread ? 
					((SmsMmsItem) list.get(i)).itemThreadId == id :
						((SmsMmsItem) list.get(i)).threadId == id) {
				list.remove(i);
				break;
			}
		}
	}

    /**
     * The elapsed-realtime time of the last default-SMS prompt, used to throttle onResume.
     */
    private long lastDefaultCheckTime;

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		// From API 19 onward, only the default SMS app may write the SMS provider, so the user is
		// prompted to choose this package.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
		    // ask to become the default SMS application
		    if (Math.abs(SystemClock.elapsedRealtime() - lastDefaultCheckTime) > 3000) {
    		    String packageName = getPackageName();
                if (!packageName.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
                    try {
                        lastDefaultCheckTime = SystemClock.elapsedRealtime();
                        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                        startActivity(intent);
                        SpeakManager.getInstance().speak("请将示例通信设为默认短信应用");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
		    }
		}
		AnalyticsAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsAgent.onPause(MMSSMSList.this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();

        // The shared singletons are set up only while CallServiceManager does not report the
        // active flag, and marking it afterwards makes later creations skip this block.
        if (!CallServiceManager.getInstance().isCallActive()) {
            DeviceInfo.attachActivity(this);
            DeviceInfo.attachContext(this);
            SettingsStore.setFilePath(getFilesDir().getAbsolutePath() + "/config.data");
            SpeakManager.getInstance().initAccessibility(this);
            
            CallServiceManager.getInstance().markCallActive();
        }
			
		String packageApp = "com.elvator.phoneapp";
		// The speech service is bound only when the companion package is installed; onDestroy's
		// unbind sits in a try because the bind may never have happened.
		if(DeviceInfo.isPackageInstalled(this, getPackageName()) && DeviceInfo.isPackageInstalled(this, packageApp)){
			Intent SpeakServiceForAppIntent = new Intent("com.elvator.phoneapp.SpeakServiceForApp").setPackage(packageApp);
			bindService(SpeakServiceForAppIntent, CallServiceManager.speakConnection, Context.BIND_AUTO_CREATE);
		}
		
		
		// The MMS directory is static, so the first activity in the process sets it and later ones
		// keep it.
		if (MMSImageProvider.mmsDir == null) {  
			MMSImageProvider.mmsDir =  getFilesDir() + "/elvator/mms/";
		}
        
        Intent phoneService = new Intent(this, PhoneCallService.class);
        // Starts PhoneCallService with command 1024.
        phoneService.putExtra("Command", 1024);
        startService(phoneService);
        
		subId = PhoneCallHelper.getActiveSimCount(this);
		
		invokeType = intent.getIntExtra("InvokeType", TYPE_THREADS);
		
		if (invokeType == TYPE_UNREAD) {
			ItemSpec spec = new ItemSpec(null, messageItemClickListener, unreadLoader, unreadLoader);
	        spec.setLabels(getString(R.string.unreadsmslist_w), getString(R.string.unreadsmslist_w) + "，该界面是个列表界面，您可以在该界面查看所有的未读短信，未读短信按接收时间排序。选中和单击，进入短信操作界面");
	        pushLevel(this, spec);			
		} else if (invokeType == TYPE_THREADS) {
			threadList = null;
	        
	        ItemSpec spec = new ItemSpec(null, messageItemClickListener, threadListLoader, threadListLoader);
	        spec.setLabels(getString(R.string.smsthreadlist_w), 
	        		getString(R.string.smsthreadlist_w) + "，该界面是个列表界面，按每个会话中最后一条短信的时间顺序、列出了您在手机上的所有会话。如果短信会话的条数超过一屏的显示，会显示多页。通过单指向上或向下拖动，选择一条会话，语音会提示是您与某某之间的会话，并读出最后一条短信的内容。选择一条会话后，单击进入短信查看界面。");
	        pushLevel(this, spec);
		} else if (invokeType == INBOX_TYPE) {
	        ItemSpec spec = new ItemSpec(null, messageItemClickListener, inboxLoader, inboxLoader);
	        spec.setLabels(getString(R.string.inboxsmslist_w), 
	        		getString(R.string.inboxsmslist_w) + "，该界面是个列表界面，每个选项为一条接收的信息，选中并点击，选择进行信息操作");
	        pushLevel(this, spec);
	    } else if (invokeType == OUTBOX_TYPE) {
	        ItemSpec spec = new ItemSpec(null, messageItemClickListener, outboxLoader, outboxLoader);
	        spec.setLabels(getString(R.string.outboxsmslist_w), 
	        		getString(R.string.outboxsmslist_w) + "，该界面是个列表界面，每个选项为一条已发送的信息，选中并点击，选择进行信息操作");
	        pushLevel(this, spec);
	    }
		
		gestureListView.setLongClickable(true);
		
		// Gesture 23 toggles multi-select mode, and gesture 4 asks to delete the selected rows.
		gestureListView.setGestureListener(23, new GestureListener() {
	        @Override
	        public void onGesture(MotionEvent ev, GestureEvent gesture) {
				toggleMultiSelectMode();
	        }
		});
		
		gestureListView.setGestureListener(4, new GestureListener() {
            @Override
            public void onGesture(MotionEvent ev, GestureEvent gesture) {
            	confirmDeleteSelected();
            }
        });
		  
		  keyEventHandler.setKeyHandler(new KeyHandler() {

			@Override
			public boolean onKeyShortPress(int keyCode) {
				return false;
			}
			
			@Override
			public boolean onKeyLongPress(int keyCode, KeyEvent event) {
				// A long press of the confirm key or Enter enters multi-select mode the first time
				// and asks to delete the selection the next; other keys are not consumed.
				if (TouchFormActivity.getConfirmKeyCode() == keyCode
						|| KeyEvent.KEYCODE_ENTER == keyCode) {
					if (!multiSelectMode) {
						toggleMultiSelectMode();
					} else {
						confirmDeleteSelected();
	        		}
	        		return true;
	        	}
	        	return false;
	        }
		});
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, filter);
		
	}

	private void toggleMultiSelectMode() {
		// Only rows 0 and 1 are checked for a message row: in multi-select, row 0 is the header
		// and row 1 shows the list holds messages, while menu screens contain none, so the toggle
		// does nothing there.
		boolean containSmsMmsItem = false;
		for (int i = 0; i < items.size(); i++) {
			if (i < 2) {
				if (items.get(i) instanceof SmsMmsItem) {
					containSmsMmsItem = true;
					break;
				}
			} else {
				break;
			}
		}
		
		if (containSmsMmsItem) {
			multiSelectMode = !multiSelectMode;
			SpeakManager.getInstance().speakQueued(
					multiSelectMode ? "切换到多选模式": "退出多选模式");
			
			// Entering the mode inserts the select-all header at row 0 and leaving removes row 0;
			// in both cases every message row is unselected.
			if (multiSelectMode) {
				items.add(0, new MenuItem(R.string.select_all,
						getString(R.string.select_all)));
				
			} else {
				items.remove(0);
			}
			
			for (ListItem item : items) {
				if (item instanceof SmsMmsItem) {
					((SmsMmsItem) item).selected = false;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void confirmDeleteSelected() {
    	// Collects the selected rows after the header. allSelectedFlag is true when every
    	// non-header row is selected; for example, 6 items with 5 selected gives true. At level 1
    	// a fully selected list changes the prompt to a clear-all wording.
    	if(multiSelectMode){
    		
    		int result = R.string.select_all;
    		if (items.get(0) instanceof MenuItem) {
    			result = ((MenuItem) items.get(0)).position;
    		}
    		
    		final List<SmsMmsItem> selected = new ArrayList<SmsMmsItem>();
    			for (int i = 1; i < items.size(); ++i) {
    				SmsMmsItem smsMmsItem = (SmsMmsItem)items.get(i);
    				if(smsMmsItem.selected)
    					selected.add(smsMmsItem);
    			}
            final boolean allSelectedFlag = items.size() == (selected.size() + 1);
			if(selected.isEmpty())
				SpeakManager.getInstance().speak("您还没有选中任何信息，请选择后再试！");
			else {
				String message = "确定要删除所有选中的信息吗？";
				if (allSelectedFlag && level == 1) {
					if (invokeType == TYPE_UNREAD) {
						message = "确定要删除所有未读信息吗？";
					} else if (invokeType == TYPE_THREADS) {
						message = "确定要删除所有信息会话吗？";
					} else if (invokeType == INBOX_TYPE) {
						message = "确定要清空收件箱吗？";
					} else if (invokeType == OUTBOX_TYPE) {
						message = "确定要清空发件箱吗？";
					}
				}
				
    			ConfirmDialog.showConfirm(MMSSMSList.this, message, new ResultListener() {
    				@Override
    				public void onResult(boolean result) {
    					if (!result) {
    						return;
    					}
    					
    					// The filter-wide deletes run only without touch mode, because touch mode
    					// lists at most 10 newest rows per query, so selecting every visible row
    					// there does not cover the whole box.
    					if (allSelectedFlag && !touchEnabled) {
    						if (level == 1) {
    							if (invokeType == TYPE_UNREAD) {
									getContentResolver().delete(smsUri, "read=0", null);
									getContentResolver().delete(mmsUri, "read=0", null);
    							} else if (invokeType == TYPE_THREADS) {
									getContentResolver().delete(smsUri, null, null);
									getContentResolver().delete(mmsUri, null, null);
    							} else if (invokeType == INBOX_TYPE) {
    							    deleteMessagesByType(1);
    							} else if (invokeType == OUTBOX_TYPE) {
    							    deleteMessagesByType(2);
    							}
    						} else {
    							// Below level 1, everything selected in the conversation view
    							// means deleting the whole conversation of selectedItem.
    							deleteThread(selectedItem.itemThreadId);
    						}
    					} else {
    						// In the thread list, the selected conversation ids form a clause such
    						// as "thread_id in (3,7)"; the trailing comma is replaced with the
    						// closing parenthesis.
    						if (invokeType == TYPE_THREADS && level == 1) {
    							final StringBuilder sb = new StringBuilder();
    							sb.append("thread_id in (");
    							for (SmsMmsItem item : selected) {
    								sb.append(item.threadId).append(",");
    							}
    							sb.replace(sb.length() - 1, sb.length(), ")");
    							getContentResolver().delete(smsUri, sb.toString(), null);
    							getContentResolver().delete(mmsUri, sb.toString(), null);
    						} else {
								// sb1 collects MMS ids and sb2 collects SMS ids; each delete runs
								// only when its list has at least one id, so an unterminated "_id
								// in (" is never sent.
								final StringBuilder sb1 = new StringBuilder();
								sb1.append("_id in (");
								boolean sms = false;
								final StringBuilder sb2 = new StringBuilder();
								sb2.append("_id in (");
								boolean mms = false;
    							for (SmsMmsItem item : selected) {
									if (item.isMms) {
										sb1.append(item.threadId).append(",");
										mms = true;
									} else {
										sb2.append(item.threadId).append(",");
										sms = true;
									}
								}
    							if (sms) {
        							sb2.replace(sb2.length() - 1, sb2.length(), ")");
									getContentResolver().delete(smsUri, sb2.toString(), null);
    							}
    							if (mms) {
        							sb1.replace(sb1.length() - 1, sb1.length(), ")");
									getContentResolver().delete(mmsUri, sb1.toString(), null);
    							}
    							
    						}
    					}
                        
                        // When everything was deleted, the level is left through onBackPressed;
                        // otherwise the deleted rows and the header are removed in place and the
                        // mode ends.
                        if (allSelectedFlag) {
                            onBackPressed();
                        } else {
                        	multiSelectMode = false;
                        	items.removeAll(selected);
                        	items.remove(0);
                            adapter.notifyDataSetChanged();
                        }
                        
                        SpeakManager.getInstance().speakQueued("删除成功！");
    				}
    			});
    		}
    	}
	}

	@Override
	protected void onDestroy() {
		try {
			// Errors from unregistering or unbinding are swallowed, so super.onDestroy is still
			// called.
			unregisterReceiver(smsReceiver);
			unbindService(CallServiceManager.speakConnection);
			
		} catch (Exception ex) {

		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Keys go to keyEventHandler first, for long-press detection, and are always passed on to
		// the base class as well.
		keyEventHandler.onKeyUp(keyCode);
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		keyEventHandler.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
	
	private String readPartText(String partId) {
		InputStream is = null;
		StringBuilder sb = new StringBuilder();
		try {
			Uri txtUri = Uri.parse("content://mms/part/" + partId);
			is = getContentResolver().openInputStream(txtUri);
			if (is != null) {
				String readLine;
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				while ((readLine = reader.readLine()) != null) {
					sb.append(readLine);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("mms", "读取附件异常" + e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.v("mms", "读取附件异常" + e.getMessage());
				}
			}
		}
		return sb.toString();
	}
	
	private static String linkifyUrls(String str, StringBuffer buffer) {
		String regEx_urls="(http|https|www)://([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)";
		String tmpstr = str;
		Pattern p = Pattern.compile(regEx_urls);
		Matcher m = p.matcher(tmpstr);
		while (m.find()) {
			final String domain = m.group();
			final String encodedDomain = TextUtils.htmlEncode(domain);
			buffer.append(TextUtils.htmlEncode(tmpstr.substring(0, m.start())));
			buffer.append("<a href='" + encodedDomain + "'>" + encodedDomain + "</a>");
			// When a match ends the string, the method returns at once; otherwise matching
			// restarts on the rest, so text before each match is escaped exactly once.
			if (m.end() >= tmpstr.length()) {
				return buffer.toString();
			} else {
				tmpstr = tmpstr.substring(m.end());
				m = p.matcher(tmpstr);
			}
		}
		// Escapes and appends the tail after the last match, or the whole string when nothing
		// matched.
		buffer.append(TextUtils.htmlEncode(tmpstr));
		return buffer.toString();
	}

}
