/*
 * Tracks the file-operation service binding. On connect the editor's fileOperation field holds the
 * binder wrapped as IFileOperation. After a disconnect the field is null until the next connect.
 */
package com.elvator.editor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elvator.dmoption.IFileOperation;

final class ContentDetailEditor$12 implements ServiceConnection {
    final ContentDetailEditor editor;

    ContentDetailEditor$12(ContentDetailEditor contentDetailEditor) {
        this.editor = contentDetailEditor;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.editor.fileOperation = IFileOperation.Stub.asInterface(service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.editor.fileOperation = null;
    }
}
