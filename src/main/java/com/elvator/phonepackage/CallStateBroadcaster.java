/*
 * Passes call-state changes for the SIM in slot 1 on to the rest of the app as a broadcast.
 * onCallStateChangedExt gets a subscription id and compares it with the id PhoneCallHelper reports
 * for slot 1. On a match it sends the custom callstatechangeext action carrying the incoming
 * number and the state string.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateBroadcaster extends PhoneStateListener {
   final SmsdbObserveService service;

   CallStateBroadcaster(SmsdbObserveService service) {
      this.service = service;
   }

   public final void onCallStateChangedExt(int state, String incomingNumber, int subscriptionId) {
      // Events for any other subscription are dropped without a broadcast.
      if(PhoneCallHelper.getSubIdBySlot(this.service, 1) == subscriptionId) {
         String stateName = null;
         // 0, 1 and 2 map to idle, ringing and off-hook; any other state sends a null state extra.
         switch (state) {
            case 0:
               stateName = TelephonyManager.EXTRA_STATE_IDLE;
               break;
            case 1:
               stateName = TelephonyManager.EXTRA_STATE_RINGING;
               break;
            case 2:
               stateName = TelephonyManager.EXTRA_STATE_OFFHOOK;
            default:
         }

         Intent intent = new Intent("com.elvator.phonepackage.callstatechangeext");
         Bundle extras = new Bundle();
         extras.putString("incoming_number", incomingNumber);
         extras.putString(TelephonyManager.EXTRA_STATE, stateName);
         intent.putExtras(extras);
         this.service.sendBroadcast(intent);
      }
   }
}
