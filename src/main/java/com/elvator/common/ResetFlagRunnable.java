/*
 * Reaches the flag through the handler's owner, the AppUpdateChecker, and runs on the main thread
 * once speakThen's listener sees state 0.
 */
package com.elvator.common;

// Lets the next progress announcement through once the current one has been spoken.
final class ResetFlagRunnable implements Runnable {
    final UpdateDownloadHandler owner;

    ResetFlagRunnable(UpdateDownloadHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.owner.progressShown = false;
    }
}
