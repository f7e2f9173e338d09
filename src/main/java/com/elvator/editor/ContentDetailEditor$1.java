/*
 * Binds the editor to the speech service. On connect it wraps the binder as an ISpeakService and
 * registers it with the shared SpeakManager, together with the editor and its phone-app
 * connection. It then creates a new TextSplitter. On disconnect it registers a null service with
 * the application-wide context instead of the editor.
 */
package com.elvator.editor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ISpeakService;

final class ContentDetailEditor$1 implements ServiceConnection {
    final ContentDetailEditor editor;

    ContentDetailEditor$1(ContentDetailEditor contentDetailEditor) {
        this.editor = contentDetailEditor;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ISpeakService speakService = ISpeakService.Stub.asInterface(service);
        SpeakManager.getInstance().onServiceAttached(speakService, this.editor, this.editor.phoneAppConnection);
        // A new splitter is created on every connect, so a reconnect replaces the earlier one and
        // whatever state it held.
        this.editor.textNavigator = new TextSplitter(false);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        SpeakManager.getInstance().onServiceAttached(null, DeviceInfo.appContext, this.editor.phoneAppConnection);
    }
}
