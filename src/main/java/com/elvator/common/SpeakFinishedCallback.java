/*
 * Receives per-utterance finish reports from the speech service and moves them onto the
 * connector's main-looper handler, so listeners run on the main thread rather than on the thread
 * the report arrives on.
 */
package com.elvator.common;

import com.elvator.phoneapp.ISpeakCallback;

final class SpeakFinishedCallback extends ISpeakCallback.Stub {
    final SpeakServiceConnector owner;

    SpeakFinishedCallback(SpeakServiceConnector connector) {
        this.owner = connector;
    }

    @Override
    public final void onFinished(int id, int state) {
        owner.handler.obtainMessage(SpeakHandler.ON_FINISHED, id, state).sendToTarget();
    }
}
