/*
 * Registered with the speech service on attach; each speakEnded notice makes the shared
 * SpeakManager re-read its cached settings.
 */
package com.elvator.common;

import com.elvator.phoneapp.ISpeakServiceCallback;

final class SpeakEndedCallback extends ISpeakServiceCallback.Stub {
    @Override
    public final void speakEnded() {
        SpeakManager.getInstance().reloadSettings();
    }
}
