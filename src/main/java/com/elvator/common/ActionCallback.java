/*
 * Binder callback handed to the speech service with each requestAction call; it keeps the
 * SpeakManager that created it.
 */
package com.elvator.common;

import com.elvator.phoneapp.IActionFinishedCallback;

final class ActionCallback extends IActionFinishedCallback.Stub {
    final SpeakManager owner;
    final Marker listener;

    ActionCallback(SpeakManager manager) {
        this.owner = manager;
        this.listener = null;
    }

    @Override
    public final void onFinished(int status) {
    }
}
