/*
 * Runs speech results on the main looper for a SpeakServiceConnector. ON_FINISHED carries the
 * utterance id in arg1 and its state in arg2 and goes to dispatchResult. ON_SELECTION_CHANGED
 * carries a listener in obj.
 */
package com.elvator.common;

import android.os.Looper;
import android.os.Message;

final class SpeakHandler extends WeakReferenceHandler {
    static final int ON_FINISHED = 1;
    static final int ON_SELECTION_CHANGED = 2;

    public SpeakHandler(SpeakServiceConnector reference, Looper looper) {
        super(reference, looper);
    }

    @Override
    protected final void onWeakMessage(Message msg, Object reference) {
        SpeakServiceConnector connector = (SpeakServiceConnector) reference;
        switch (msg.what) {
            case ON_FINISHED:
                connector.dispatchResult(msg.arg1, msg.arg2);
                break;
            case ON_SELECTION_CHANGED:
                IndexChangeListener listener = (IndexChangeListener) msg.obj;
                if (listener != null) {
                    // The fixed id -1 and state 10 report a request that got no id; listeners that
                    // act only on state 0 therefore skip their Runnable.
                    listener.onSelectionChanged(-1, 10);
                }
                break;
        }
    }
}
