/*
 * Shows a two-row list for choosing SIM card 1 or 2 for a call or a text message, or places a call
 * directly when the launching action and extras already settle the slot, including redialing the
 * most recent outgoing number from the call log. onCreate routes by intent action. List taps, and
 * the synthetic taps the direct paths make, go through SimOptionClickListener, which either
 * returns a result code for SMS or hands the slot to callFromSlot. callFromSlot picks one of
 * several per-device ways to steer the call to a slot, and several of them overwrite a system
 * setting first. The previous value is kept in static fields so restoreSetting can write it back
 * later. Telephony classes are reached by reflection, and reflective failures fall back to default
 * values instead of throwing.
 */
package com.elvator.phonepackage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Callback;
import com.elvator.common.DeviceInfo;
import com.elvator.common.ItemSpec;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.dmoption.ISystemOperation;
import com.elvator.support.dialog.ConfirmDialog;
import com.elvator.support.dialog.ResultListener;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class SimSelecter extends ListTouchFormActivity {
    /**
     * Value the steered setting held before callFromSlot overwrote it. It is kept as a long so it
     * can carry both the long setting of case 1 and the int settings of cases 5 and 7, and it is
     * static so it outlives this activity until restoreSetting runs.
     */
    public static long savedSimSetting;
    /**
     * Name of the setting savedSimSetting belongs to; restoreSetting uses it to choose between
     * putLong and putInt.
     */
    static String settingKey;
    /**
     * True only while a saved value is waiting to be restored; restoreSetting clears it before
     * writing.
     */
    static boolean settingChanged = false;
    String phoneNumber;
    /**
     * Resource ids of the list rows in display order. onItemClick indexes this array by position,
     * so it must be set before any click, including the synthetic clicks made by callWithSim and
     * onCreate.
     */
    int[] optionIds;
    /**
     * Assigned in onCreate; cases 5 and 7 of callFromSlot and getSimIdBySlot read through it, so
     * they depend on onCreate having run.
     */
    public Context context2;
    AdapterView.OnItemClickListener itemClickListener = new SimOptionClickListener(this);

    /**
     * Looks up the subscription id for a SIM slot. It queries the telephony siminfo provider by
     * slot, retries by sim_id when the first cursor is null, and on API 29+ scans the active
     * subscription list only when the provider throws SecurityException. It returns -1 when
     * nothing matches.
     */
    private static int getSubIdForSlot(Context context, int i) {
        String[] strArr = {"_id"};
        int i2 = -1;
        try {
            Uri parse = Uri.parse("content://telephony/siminfo");
            Cursor query = context.getContentResolver().query(parse, strArr, "slot = " + i, null, null);
            if (query == null) {
                query = context.getContentResolver().query(parse, strArr, "sim_id = " + i, null, null);
            }
            // Both queries gave null cursors, so the slot index itself is returned as the id; for
            // example, slot 1 yields 1.
            if (query == null) {
                return i;
            }
            // An empty cursor leaves i2 at -1, which case 4 of callFromSlot reads as no SIM in the
            // slot.
            if (query.getCount() > 0) {
                query.moveToFirst();
                i2 = query.getInt(0);
            }
            query.close();
            return i2;
        } catch (SecurityException unused) {
        } catch (Exception e) {
            // Any failure other than SecurityException ends here with -1. Only the
            // SecurityException path falls through to the subscription manager below.
            e.printStackTrace();
            return i2;
        }
        // Without access to the sim info provider, ask the subscription manager instead.
        int i3 = i2;
        // Below API 29 the scan is skipped and -1 is returned.
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                Class<?> cls = Class.forName("android.telephony.SubscriptionInfo");
                Class<?> cls2 = Class.forName("android.telephony.SubscriptionManager");
                Object systemService = context.getSystemService("telephony_subscription_service");
                List list = (List) cls2.getMethod("getActiveSubscriptionInfoList", new Class[0]).invoke(systemService, new Object[0]);
                Method method = cls.getMethod("getSimSlotIndex", new Class[0]);
                Method method2 = cls.getMethod("getSubscriptionId", new Class[0]);
                Iterator it = list.iterator();
                // The whole list is scanned, so if two entries report the same slot the last one
                // wins. A null list throws inside the try and leaves i3 at -1.
                while (it.hasNext()) {
                    Object next = it.next();
                    if (((Integer) method.invoke(next, new Object[0])).intValue() == i) {
                        i3 = ((Integer) method2.invoke(next, new Object[0])).intValue();
                    }
                }
            } catch (Exception unused2) {
            }
        }
        return i3;
    }

    /**
     * Dials with a slot chosen on the redial paths. Special service numbers go to
     * PhoneCallHelper.dialNumber. Slots 0 and 1 go through the click listener so they reach
     * callFromSlot. Any other value places a plain call with no slot preference.
     */
    void callWithSim(int i) {
        if (PhoneCallHelper.isSpecialServiceNumber(this.phoneNumber)) {
            PhoneCallHelper.dialNumber(this, this.phoneNumber, i);
        } else if (i == 0 || i == 1) {
            // The redial path never built the list, so optionIds is set here; position 0 then maps
            // to callwithsim1 and position 1 to callwithsim2.
            this.optionIds = new int[]{R.string.callwithsim1, R.string.callwithsim2};
            this.itemClickListener.onItemClick(null, null, i, 0L);
        } else {
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + this.phoneNumber)));
            // -1 tells dialAfterDelay that no slot was chosen.
            PhoneCallHelper.dialAfterDelay(this, this.phoneNumber, -1);
        }
    }

    // Places the call from the given slot in the way the detected dual-SIM device type expects.
    static void callFromSlot(SimSelecter selecter, int i) {
        // Special service numbers skip all per-device handling. Because this returns early, they
        // also skip the dialAfterDelay and finish calls at the end.
        if (PhoneCallHelper.isSpecialServiceNumber(selecter.phoneNumber)) {
            PhoneCallHelper.dialNumber(selecter, selecter.phoneNumber, i);
            return;
        }
        // The device type decides the strategy. An unknown type reaches default, which places no
        // call here but still runs dialAfterDelay and finish.
        switch (DulSimDevicesProvider.getDeviceSimType()) {
            case 1: {
                String number = selecter.phoneNumber;
                long simIdBySlot = selecter.getSimIdBySlot(i);
                settingKey = "voice_call_sim_setting";
                // -5 marks an unset setting. Any stored value, even one equal to the new id, marks
                // the setting for restore.
                savedSimSetting = Settings.System.getLong(selecter.getContentResolver(), "voice_call_sim_setting", -5L);
                if (savedSimSetting != -5L) {
                    settingChanged = true;
                }
                // The setting is overwritten before the CALL intent starts, so the dialer reads
                // the chosen SIM id. If getSimIdBySlot failed, -5 is what gets written.
                Settings.System.putLong(selecter.getContentResolver(), "voice_call_sim_setting", simIdBySlot);
                Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", number, null));
                intent.putExtra("com.android.phone.extra.slot", i);
                selecter.startActivity(intent);
                break;
            }
            case 2: {
                // Three settings are written and none is saved, so restoreSetting leaves them as
                // set here.
                Settings.System.putInt(selecter.getContentResolver(), "multi_sim_voice_prompt", 0);
                Settings.System.putInt(selecter.getContentResolver(), "multi_sim_voice_call", i);
                Settings.System.putInt(selecter.getContentResolver(), "default_call_slot", i);
                selecter.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + selecter.phoneNumber)));
                break;
            }
            case 3:
                selecter.dialWithSim(selecter.phoneNumber, i);
                break;
            case 4: {
                // Case 4 needs a real subscription id. -1 means getSubIdForSlot found no row for
                // the slot, so a spoken message naming slot 1 or slot 2 replaces the call.
                int subIdForSlot = getSubIdForSlot(selecter, i);
                if (subIdForSlot != -1) {
                    Settings.System.putInt(selecter.getContentResolver(), "voice_call_sim_setting", subIdForSlot);
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + selecter.phoneNumber));
                    intent.putExtra("com.android.phone.extra.slot", i);
                    selecter.startActivity(intent);
                    break;
                }
                StringBuilder sb = new StringBuilder();
                sb.append(i == 0 ? "卡槽1" : "卡槽2");
                sb.append("检测不到sim卡，请检测sim卡是否正确插入后再试");
                SpeakManager.speakNow(selecter, sb.toString());
                break;
            }
            case 5: {
                String number = selecter.phoneNumber;
                settingKey = "CURRENT_NETWORK";
                // Unlike case 1, a restore is marked only when a stored value exists and differs
                // from the slot. For example, stored 1 with slot 0 marks it, while stored 0 with
                // slot 0 does not.
                savedSimSetting = Settings.System.getInt(selecter.context2.getContentResolver(), "CURRENT_NETWORK", -1);
                if (savedSimSetting != -1 && savedSimSetting != i) {
                    settingChanged = true;
                }
                Settings.System.putInt(selecter.getContentResolver(), "CURRENT_NETWORK", i);
                // This setting receives the slot plus two, so slot 0 writes 2 and slot 1 writes 3.
                // It is not saved for restore.
                Settings.System.putInt(selecter.getContentResolver(), "prefered_voice_call", i + 2);
                Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", number, null));
                intent.putExtra("simSlot", i);
                selecter.startActivity(intent);
                break;
            }
            case 6: {
                Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + selecter.phoneNumber));
                intent.putExtra("phone_type", DulSimDevicesProvider.getHtcPhoneType(i));
                selecter.startActivity(intent);
                break;
            }
            case 7: {
                String number = selecter.phoneNumber;
                settingKey = "multi_sim_voice_call";
                // Same save rule as case 5, applied to multi_sim_voice_call.
                savedSimSetting = Settings.System.getInt(selecter.context2.getContentResolver(), "multi_sim_voice_call", -1);
                if (savedSimSetting != -1 && savedSimSetting != i) {
                    settingChanged = true;
                }
                Settings.System.putInt(selecter.getContentResolver(), "multi_sim_voice_call", i);
                selecter.startActivity(new Intent("android.intent.action.CALL", Uri.fromParts("tel", number, null)));
                break;
            }
            case 8:
                // Case 8 passes the other index, 1 - i, so slot 0 dials with index 1 and slot 1
                // with index 0.
                selecter.dialWithSim(selecter.phoneNumber, 1 - i);
                break;
            case 9: {
                String number = selecter.phoneNumber;
                try {
                    // Case 9 sets the default voice subscription through the isub service, using
                    // the first id returned for the slot. Any failure is only logged, and the call
                    // below still goes out under whatever default is in place.
                    IBinder serviceBinder = PhoneCallHelper.getServiceBinder("isub");
                    Class<?> cls = Class.forName("com.android.internal.telephony.ISub$Stub");
                    Object subService = cls.getMethod("asInterface", IBinder.class).invoke(null, serviceBinder);
                    int[] subIds = (int[]) cls.getMethod("getSubId", Integer.TYPE).invoke(subService, i);
                    cls.getMethod("setDefaultVoiceSubId", Integer.TYPE).invoke(subService, subIds[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                selecter.startActivity(new Intent("android.intent.action.CALL", Uri.fromParts("tel", number, null)));
                break;
            }
            case 10: {
                String number = selecter.phoneNumber;
                // Case 10 parses the id of the user-selected outgoing account as an integer and
                // compares it with the slot's subscription id from SmsDispatcher.querySubId.
                long subId = SmsDispatcher.querySubId(i);
                try {
                    Class<?> cls = Class.forName("android.telecom.TelecomManager");
                    Class<?> cls2 = Class.forName("android.telecom.PhoneAccountHandle");
                    Object telecomManager = cls.getMethod("from", Context.class).invoke(null, selecter);
                    Object phoneAccount = cls.getMethod("getUserSelectedOutgoingPhoneAccount", new Class[0]).invoke(telecomManager, new Object[0]);
                    // A non-numeric account id throws NumberFormatException. That is caught below,
                    // and the plain call is placed.
                    if (phoneAccount == null || Integer.parseInt((String) cls2.getMethod("getId", new Class[0]).invoke(phoneAccount, new Object[0])) != subId) {
                        PackageManager packageManager = selecter.getPackageManager();
                        Intent intent = new Intent("com.elvator.SystemOptionService");
                        // The bound service switches the account and then places the call itself.
                        if (packageManager.resolveService(intent, 64) != null
                                && selecter.bindService(intent, new PhoneAccountCallConnection(selecter, subId, number), 1)) {
                            // The break skips the direct call below; the delayed dial and finish
                            // after the switch still run.
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the account already matches, the service cannot be resolved or
                // bound, or reflection throws.
                selecter.startActivity(new Intent("android.intent.action.CALL", Uri.fromParts("tel", number, null)));
                break;
            }
            default:
                break;
        }
        // Every device type except the special-number return ends here. dialAfterDelay receives
        // the requested slot, and the activity closes.
        PhoneCallHelper.dialAfterDelay(selecter, selecter.phoneNumber, i);
        selecter.finish();
    }

    /**
     * Builds one CALL intent carrying the slot under many extra keys at once. On API 29+ the
     * subscription extra holds the id from getSubIdForSlot, and a matching phone account handle is
     * added when one exists. Below API 29 the slot index itself is used.
     */
    private void dialWithSim(String str, int i) {
        Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", str, null));
        if (Build.VERSION.SDK_INT >= 29) {
            intent.putExtra("subscription", getSubIdForSlot(this, i));
            Parcelable phoneAccountHandle = getPhoneAccountHandle(this, i);
            if (phoneAccountHandle != null) {
                intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", phoneAccountHandle);
            }
        } else {
            intent.putExtra("subscription", i);
        }
        intent.putExtra("subscription_unis", i);
        intent.putExtra("simId", i);
        intent.putExtra("simSlot", i);
        // nettype1 for slot 0, nettype2 for any other value.
        intent.putExtra("netmode", i == 0 ? "nettype1" : "nettype2");
        // True only for the second slot.
        intent.putExtra("android.phone.extra.slot2", i == 1);
        intent.putExtra("sub_id", i);
        intent.putExtra("ma_dial_normal_slotId", i);
        intent.putExtra("slot_id", i);
        intent.putExtra("com.android.phone.extra.slot", i);
        startActivity(intent);
    }

    /**
     * Reads mSimId from the object that Telephony$SIMInfo.getSIMInfoBySlot returns for the slot,
     * through context2. Any failure, including the class being absent, returns -5.
     */
    private long getSimIdBySlot(int i) {
        try {
            Class<?> cls = Class.forName("android.provider.Telephony$SIMInfo");
            Object invoke = cls.getDeclaredMethod("getSIMInfoBySlot", Context.class, Integer.TYPE).invoke(cls, this.context2, Integer.valueOf(i));
            return ((Long) cls.getDeclaredField("mSimId").get(invoke)).longValue();
        } catch (Exception unused) {
            return -5L;
        }
    }

    /**
     * Compares the ICCID of the slot with the id of each call-capable phone account and returns
     * the first matching handle. It returns null when none matches or anything throws.
     */
    private Parcelable getPhoneAccountHandle(Context context, int i) {
        try {
            // Uses this activity's own system service; the context argument is only passed on to
            // getIccIdBySlot.
            Object systemService = getSystemService("telecom");
            List list = (List) Class.forName("android.telecom.TelecomManager").getMethod("getCallCapablePhoneAccounts", new Class[0]).invoke(systemService, new Object[0]);
            String iccIdBySlot = getIccIdBySlot(context, i);
            for (Object obj : list) {
                if (TextUtils.equals(iccIdBySlot, (String) obj.getClass().getMethod("getId", new Class[0]).invoke(obj, new Object[0]))) {
                    return (Parcelable) obj;
                }
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    // Puts back the system setting that was changed to place the last call.
    public static void restoreSetting(Context context) {
        // Clearing the flag first means each change is restored at most once. settingKey is always
        // set when the flag is true, because every case assigns the key before setting the flag.
        // The writes in cases 2 and 4 and the prefered_voice_call write are never restored.
        if (settingChanged) {
            settingChanged = false;
            if (settingKey.equals("voice_call_sim_setting")) {
                Settings.System.putLong(context.getContentResolver(), settingKey, savedSimSetting);
            } else if (settingKey.equals("CURRENT_NETWORK") || settingKey.equals("multi_sim_voice_call")) {
                // Narrowing back to int loses nothing, because these keys were read with getInt.
                Settings.System.putInt(context.getContentResolver(), settingKey, (int) savedSimSetting);
            }
        }
    }

    /**
     * Scans the active subscriptions and returns the ICCID of the last entry whose slot matches.
     * It returns null when none matches, the list is null, or reflection fails.
     */
    private static String getIccIdBySlot(Context context, int i) {
        String str = null;
        try {
            Class<?> cls = Class.forName("android.telephony.SubscriptionInfo");
            Class<?> cls2 = Class.forName("android.telephony.SubscriptionManager");
            Object systemService = context.getSystemService("telephony_subscription_service");
            List list = (List) cls2.getMethod("getActiveSubscriptionInfoList", new Class[0]).invoke(systemService, new Object[0]);
            Method method = cls.getMethod("getSimSlotIndex", new Class[0]);
            Method method2 = cls.getMethod("getIccId", new Class[0]);
            for (Object obj : list) {
                if (((Integer) method.invoke(obj, new Object[0])).intValue() == i) {
                    str = (String) method2.invoke(obj, new Object[0]);
                }
            }
        } catch (Exception unused) {
        }
        return str;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.context2 = this;
        // select_for chooses the list: 2 for calls, 1 (the default) for SMS. Any other value
        // returns without showing anything.
        int intExtra = getIntent().getIntExtra("select_for", 1);
        String action = getIntent().getAction();
        // With one SIM, the call is placed at once when the SIM state is 5; otherwise a spoken
        // prompt plays, and the activity ends either way. With two SIMs, the code switches to the
        // call list below.
        if ("com.elvator.phonepackage.makephonecall".equals(action)) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
            if (!PhoneCallHelper.hasDualSim(this)) {
                if (telephonyManager.getSimState() == 5) {
                    this.phoneNumber = getIntent().getStringExtra("PhoneNumber");
                    if (PhoneCallHelper.isSpecialServiceNumber(this.phoneNumber)) {
                        PhoneCallHelper.dialNumber(this, this.phoneNumber, -1);
                    } else {
                        startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + this.phoneNumber)));
                        PhoneCallHelper.dialAfterDelay(this, this.phoneNumber, -1);
                    }
                } else {
                    SpeakManager.getInstance().speak("sim卡没准备好,请检测后再试");
                }
                finish();
                return;
            }
            // With two SIM cards the caller picks the card from the list.
            intExtra = 2;
        }
        // The number and an optional slot come from extras, and an empty number finishes at once.
        // With two SIMs and a slot of 0 or 1, the list is skipped and the call goes through the
        // click listener; otherwise a plain single-SIM call is made. The activity finishes on
        // every path.
        if ("com.elvator.phonepackage.forvoicecall".equals(action)) {
            this.phoneNumber = getIntent().getStringExtra("PhoneNumber");
            int intExtra2 = getIntent().getIntExtra("slot", -1);
            if (TextUtils.isEmpty(this.phoneNumber)) {
                finish();
                return;
            }
            if (PhoneCallHelper.hasDualSim(this) && (intExtra2 == 0 || intExtra2 == 1)) {
                this.optionIds = new int[]{R.string.callwithsim1, R.string.callwithsim2};
                this.itemClickListener.onItemClick(null, null, intExtra2, 0L);
            } else if (((TelephonyManager) getSystemService("phone")).getSimState() == 5) {
                if (PhoneCallHelper.isSpecialServiceNumber(this.phoneNumber)) {
                    PhoneCallHelper.dialNumber(this, this.phoneNumber, -1);
                } else {
                    startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + this.phoneNumber)));
                    PhoneCallHelper.dialAfterDelay(this, this.phoneNumber, -1);
                }
            } else {
                SpeakManager.getInstance().speak("sim卡没准备好,请检测后再试");
            }
            finish();
        } else if (!"com.elvator.phonepackage.action.recall".equals(action) && !"com.elvator.phonepackage.action.recallforvoice".equals(action)) {
            if (intExtra == 2) {
                this.phoneNumber = getIntent().getStringExtra("PhoneNumber");
                this.optionIds = new int[]{R.string.callwithsim1, R.string.callwithsim2};
                // pushLevel shows the list and CallOptionsLoader fills its rows. Taps come back to
                // itemClickListener, which maps the row position through optionIds.
                CallOptionsLoader callback = new CallOptionsLoader(this);
                ItemSpec itemSpec = new ItemSpec(null, this.itemClickListener, callback, callback);
                itemSpec.setLabels(getString(R.string.simselview), getString(R.string.simselview) + "，该界面是个列表界面，包括卡一发送和卡二发送2个选项，选中并点击，选择相应的卡打电话。");
                pushLevel(this, itemSpec);
                return;
            } else if (intExtra == 1) {
                // Choosing an SMS row sends nothing here; it only ends the activity with result 1
                // or 2.
                this.optionIds = new int[]{R.string.sendsmswithsim1, R.string.sendsmswithsim2};
                SmsOptionsLoader callback2 = new SmsOptionsLoader(this);
                ItemSpec itemSpec2 = new ItemSpec(null, this.itemClickListener, callback2, callback2);
                itemSpec2.setLabels(getString(R.string.simselview), getString(R.string.simselview) + "，该界面是个列表界面，包括卡一发送和卡二发送2个选项，选中并点击，选择相应的卡发送信息。");
                pushLevel(this, itemSpec2);
                return;
            } else {
                return;
            }
        } else if (PhoneCallHelper.getActiveSimCount(this) <= 0) {
            SpeakManager.getInstance().speak("sim卡没准备好,请检测后再试");
            finish();
        } else {
            MultipSimAdapter.getInstance().checkAdapter(this);
            // Reads the single newest outgoing call: type 2 rows sorted by date descending,
            // limited to one.
            Cursor query = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "type=2", null, "date DESC LIMIT 1");
            if (query.moveToNext()) {
                this.phoneNumber = query.getString(query.getColumnIndex("number"));
                String lastPhoneNumber = PhoneCallHelper.getLastPhoneNumber(this);
                // When the stored last number is contained in the logged number, the stored form
                // is dialed; for example, a logged 0012345 with a stored 12345 dials 12345.
                if (!TextUtils.isEmpty(lastPhoneNumber) && this.phoneNumber.contains(lastPhoneNumber)) {
                    this.phoneNumber = lastPhoneNumber;
                }
                int slotId = MultipSimAdapter.getInstance().getSlotId(this, query, false);
                // Use the other card if the one of the last call is not ready.
                int i = PhoneSimManager.getSimState(this, slotId) == 5 ? slotId : 1 - slotId;
                emptyPromptText = null;
                // recallforvoice calls without asking. Plain recall asks first, and
                // CallConfirmListener calls only on a yes answer.
                if ("com.elvator.phonepackage.action.recallforvoice".equals(action)) {
                    callWithSim(i);
                    finish();
                } else {
                    String contactName = DeviceInfo.getContactName(this, this.phoneNumber);
                    StringBuilder sb = new StringBuilder();
                    sb.append("确定");
                    if (i == 0) {
                        sb.append("使用").append(PhoneSimManager.getSimInfo(this, i)).append(getString(R.string.callwithsim1));
                    } else if (i == 1) {
                        sb.append("使用").append(PhoneSimManager.getSimInfo(this, i)).append(getString(R.string.callwithsim2));
                    } else {
                        sb.append("呼叫");
                    }
                    // An empty contact name falls back to the number.
                    sb.append(contactName.length() > 0 ? contactName : this.phoneNumber);
                    sb.append("吗？");
                    ConfirmDialog.showConfirm(this, sb.toString(), new CallConfirmListener(this, i));
                }
            } else {
                SpeakManager.getInstance().speak("没有找到重播号码！");
                finish();
            }
            // Reached on both the found and not-found paths, so the cursor is closed either way.
            query.close();
        }
    }

    /**
     * Maps a row position to an action through optionIds. Call rows go to callFromSlot with slot 0
     * or 1, SMS rows set result 1 or 2 and finish, and an id outside these four does nothing.
     */
    static final class SimOptionClickListener implements AdapterView.OnItemClickListener {
        final SimSelecter activity;

        SimOptionClickListener(SimSelecter simSelecter) {
            this.activity = simSelecter;
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int slotId, long id) {
            switch (this.activity.optionIds[slotId]) {
                case R.string.callwithsim1:
                    SimSelecter.callFromSlot(this.activity, 0);
                    break;
                case R.string.callwithsim2:
                    SimSelecter.callFromSlot(this.activity, 1);
                    break;
                case R.string.sendsmswithsim1:
                    this.activity.setResult(1);
                    this.activity.finish();
                    break;
                case R.string.sendsmswithsim2:
                    this.activity.setResult(2);
                    this.activity.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Carries the slot picked on the recall path. A yes answer calls callWithSim, and the activity
     * finishes on either answer.
     */
    static final class CallConfirmListener implements ResultListener {
        final SimSelecter activity;
        final int slotId;

        CallConfirmListener(SimSelecter simSelecter, int i) {
            this.activity = simSelecter;
            this.slotId = i;
        }

        @Override
        public final void onResult(boolean confirmed) {
            if (confirmed) {
                this.activity.callWithSim(this.slotId);
            }
            this.activity.finish();
        }
    }

    static final class CallOptionsLoader implements Callback {
        final SimSelecter activity;

        CallOptionsLoader(SimSelecter simSelecter) {
            this.activity = simSelecter;
        }

        @Override
        public final void onTriggered() {
            // Clearing first keeps repeated triggers from duplicating rows. Each row id equals an
            // optionIds entry so the click switch can match it, and each label is prefixed with
            // PhoneSimManager.getSimInfo for that slot.
            this.activity.items.clear();
            this.activity.items.add(new MenuItem(R.string.callwithsim1, PhoneSimManager.getSimInfo(this.activity, 0) + this.activity.getString(R.string.callwithsim1)));
            this.activity.items.add(new MenuItem(R.string.callwithsim2, PhoneSimManager.getSimInfo(this.activity, 1) + this.activity.getString(R.string.callwithsim2)));
        }
    }

    static final class SmsOptionsLoader implements Callback {
        final SimSelecter activity;

        SmsOptionsLoader(SimSelecter simSelecter) {
            this.activity = simSelecter;
        }

        @Override
        public final void onTriggered() {
            // Same rebuild as the call list, using the SMS row ids that the click switch turns
            // into results 1 and 2.
            this.activity.items.clear();
            this.activity.items.add(new MenuItem(R.string.sendsmswithsim1, PhoneSimManager.getSimInfo(this.activity, 0) + this.activity.getString(R.string.sendsmswithsim1)));
            this.activity.items.add(new MenuItem(R.string.sendsmswithsim2, PhoneSimManager.getSimInfo(this.activity, 1) + this.activity.getString(R.string.sendsmswithsim2)));
        }
    }

    /**
     * Used only by case 10 of callFromSlot. Once bound, it asks the service to switch the outgoing
     * phone account to subId and then places the call itself.
     */
    static final class PhoneAccountCallConnection implements ServiceConnection {
        final SimSelecter activity;
        final long subId;
        final String number;

        PhoneAccountCallConnection(SimSelecter simSelecter, long subId, String number) {
            this.activity = simSelecter;
            this.subId = subId;
            this.number = number;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            ISystemOperation operation = ISystemOperation.Stub.asInterface(binder);

            try {
                // The long id is narrowed to int for the remote call.
                operation.setUserSelectedOutgoingPhoneAccount((int) this.subId);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                // The finally block places the call and releases the binding even when the remote
                // call throws.
                Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", this.number, null));
                this.activity.startActivity(intent);
                this.activity.unbindService(this);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }
    }
}
