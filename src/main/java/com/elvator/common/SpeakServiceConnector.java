/*
 * Owns the link to the remote speech service: the binder, context and ServiceConnection set by
 * attach, plus a map from utterance id to listener. speakInternal registers a listener under the
 * id the service returns. The service reports back through SpeakFinishedCallback, which posts to
 * the main-looper handler, which calls dispatchResult to deliver and drop the listener. Every call
 * made while disconnected returns without speaking and asks bindIfNeeded for a throttled rebind.
 */
package com.elvator.common;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.ISpeakService;

public final class SpeakServiceConnector {
    public final boolean isConnected() {
        return service != null;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void attach(ISpeakService service, Context context, ServiceConnection connection) {
        this.context = context;
        this.service = service;
        this.connection = connection;
    }

    public final void bindIfNeeded() {
        // Rebinds only when a ServiceConnection is known, and at least 2000 ms apart; a call 1500
        // ms after a bind is skipped, and one 2500 ms after it binds again.
        if (service == null && connection != null && context != null &&
                (System.currentTimeMillis() - lastBindTime) > 2000) {
            lastBindTime = System.currentTimeMillis();
            context.bindService(SpeakManager.newServiceIntent(), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private Context context = null;
    private ISpeakService service = null;
    private ServiceConnection connection = null;
    private long lastBindTime = 0;
    private final Object lock = new Object();
    private final SparseArray<IndexChangeListener> callbacks = new SparseArray<>();
    private final ISpeakCallback callbackStub = new SpeakFinishedCallback(this);

    public final ISpeakService getService() {
        return service;
    }

    private int speakInternal(int queueMode, String text, int flags, IndexChangeListener listener) {
        int id = -1;
        boolean wantCallback = listener != null;
        if (isConnected()) {
            try {
                // The finish callback stub is passed only when a listener was given, so speech
                // without a listener gets no reports.
                id = service.speak(queueMode, text, flags, wantCallback ? callbackStub : null);
                if (wantCallback) {
                    if (id >= 0) {
                        synchronized (lock) {
                            callbacks.put(id, listener);
                        }
                    } else {
                        // When the service returns no id, the listener cannot be mapped, so the
                        // handler notifies it right away with id -1 and state 10.
                        handler.obtainMessage(SpeakHandler.ON_SELECTION_CHANGED, listener).sendToTarget();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bindIfNeeded();
        }
        return id;
    }

    public final int speak(int queueMode, String text, IndexChangeListener listener) {
        return speakInternal(queueMode, text, 2, listener);
    }

    public final void dispatchResult(int id, int state) {
        synchronized (lock) {
            IndexChangeListener listener = callbacks.get(id);
            if (listener != null) {
                callbacks.remove(id);
                // The listener runs while the lock is held; a listener that speaks again re-enters
                // the same lock on this thread, which Java allows.
                listener.onSelectionChanged(id, state);
            }
        }
    }

    /**
     * Built on the main looper, so the connector itself may be constructed on any thread.
     */
    final SpeakHandler handler = new SpeakHandler(this, Looper.getMainLooper());

    public final int speakWithCallback(String text, IndexChangeListener listener) {
        return speakInternal(0, text, 3, listener);
    }

    public final int speakNoCallback(String text) {
        return speakInternal(0, text, 1, null);
    }

    public final void speakSample(String text) {
        if (isConnected()) {
            try {
                service.speakSample(0, text);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            bindIfNeeded();
        }
    }

    public final void stopIndependent() {
        if (isConnected()) {
            try {
                service.stopIndependent(1, 2);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            bindIfNeeded();
        }
    }

    public SpeakServiceConnector() {

    }
}
