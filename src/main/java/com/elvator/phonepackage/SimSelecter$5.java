package com.elvator.phonepackage;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.elvator.dmoption.ISystemOperation;

final class SimSelecter$5 implements ServiceConnection {
    final SimSelecter activity;
    final long subId;
    final String number;

    SimSelecter$5(SimSelecter simSelecter, long subId, String number) {
        this.activity = simSelecter;
        this.subId = subId;
        this.number = number;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ISystemOperation operation = ISystemOperation.Stub.asInterface(binder);

        try {
            operation.setUserSelectedOutgoingPhoneAccount((int) this.subId);
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", this.number, null));
            this.activity.startActivity(intent);
            this.activity.unbindService(this);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
