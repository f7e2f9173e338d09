package com.elvator.phonepackage;

import android.telephony.TelephonyManager;

final class DelayedRingerRestore implements Runnable {
    final SubIdCallListener owner;

    DelayedRingerRestore(SubIdCallListener owner) {
        this.owner = owner;
    }

    /**
     * Runs 3 s after a blocked call is silenced. It turns the speaker on only if the owner still
     * reports ringing.
     */
    public final void run() {
        if (owner.callState == TelephonyManager.CALL_STATE_RINGING) {
            PhoneCallHelper.setSpeakerphoneOn(owner.context, true);
        }
    }
}
