package com.elvator.phonepackage;

import android.telephony.TelephonyManager;

final class DelayedRingerRestore implements Runnable {
    final SubIdCallListener owner;

    DelayedRingerRestore(SubIdCallListener owner) {
        this.owner = owner;
    }

    /**
     * Runs 3 s after a blocked call is silenced. It ends the call again, clicking the screen's
     * buttons, only if the owner still reports ringing.
     */
    public final void run() {
        if (owner.callState == TelephonyManager.CALL_STATE_RINGING) {
            PhoneCallHelper.endCurrentCall(owner.context, true);
        }
    }
}
