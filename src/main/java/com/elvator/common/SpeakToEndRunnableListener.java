/*
 * Adapts a Runnable to IndexChangeListener for speakToEndThen. The Runnable runs on the main
 * thread only when the utterance ends with state 0, and other states drop it.
 */
package com.elvator.common;

final class SpeakToEndRunnableListener implements IndexChangeListener {
    final SpeakManager owner;
    final Runnable callback;

    SpeakToEndRunnableListener(SpeakManager manager, Runnable runnable) {
        this.owner = manager;
        this.callback = runnable;
    }

    @Override
    public final void onSelectionChanged(int itemId, int state) {
        int QUEUE_END = 0; // 播报完成
        if (state == QUEUE_END && callback != null) callback.run();
    }
}
