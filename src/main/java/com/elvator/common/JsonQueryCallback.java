/*
 * Binder callback passed along with every requestJsonQuery call; it holds the creating
 * SpeakManager and receives a finish status.
 */
package com.elvator.common;

import com.elvator.phoneapp.IActionFinishedCallback;

final class JsonQueryCallback extends IActionFinishedCallback.Stub {
    final SpeakManager owner;
    final Marker listener;

    JsonQueryCallback(SpeakManager manager) {
        this.owner = manager;
        this.listener = null;
    }

    @Override
    public final void onFinished(int status) {
    }
}
