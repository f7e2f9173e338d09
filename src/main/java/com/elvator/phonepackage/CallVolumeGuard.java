/*
 * Polls the call state on a handler to raise the media volume, and on special devices the ring
 * volume, once per call, then puts the volumes back after the call. A single runnable decides on
 * each run whether to apply the in-call volume, restore, or record the idle volumes as a
 * previous/current pair in a shared preference file. The ChangedVolumeInCall flag in that file
 * marks an adjustment that still needs restoring. startMonitoring must run first, because it sets
 * the shared context and audio manager.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;

import com.elvator.common.SpeakManager;
import com.elvator.common.DeviceInfo;

public final class CallVolumeGuard {

    /** 通话中调整后的音量 **/
    static int savedMusicVolume = -1;
    /**
     * These stay -1 until a call adjustment reads them back. restoreVolumes compares the recorded
     * idle volumes with them to tell the in-call level apart from the user's own.
     */
    static int savedRingVolume = -1;

    static AudioManager audioManager = null;
    static Context appContext = null;

    /**
     * Polling interval in milliseconds. shortenDelay lowers it to 300, and only an idle, non-busy
     * run sets it back to 2000.
     */
    static long check_delay = 2000;

    /**
     * Built without a looper argument, so it posts to the looper of the thread that loads this
     * class.
     */
    static final Handler handler = new Handler();
    static Runnable checkRunnable = new Runnable() {

        @Override
        public final void run() {
            // Drops any other queued copy, so only this run's repost stays pending.
            handler.removeCallbacks(checkRunnable);
            if (PhoneCallHelper.isInCall(appContext)) {
                SharedPreferences size = appContext.getSharedPreferences("com.elvator.phonepackages",
                        Context.MODE_PRIVATE);
                // The flag limits the adjustment to the first poll of a call; later polls in the
                // same call leave the volumes alone.
                if (!size.getBoolean("ChangedVolumeInCall", false)) {
                    int i = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int k = SpeakManager.getInstance().getInt("phoneoffhook_volume", i);
                    // When the maximum is 100 or more, the setting is read on a tenth scale: with
                    // a maximum of 150, a setting of 12 gives 120 and a setting of 20 gives 200,
                    // which is capped to 150.
                    if (i != k && i >= 100) {
                        k = Math.min(10 * k, i);
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, k, 0);

                    if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                        if (PhoneCallHelper.isSpecialDevice()) {
                            audioManager.setStreamVolume(AudioManager.STREAM_RING, Math.min(k,
                                    audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)), 0);
                        }
                    }

                    // remember the in-call volumes for the later restore //
                    savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

                    audioManager.setMicrophoneMute(false);

                    if (!size.getBoolean("ChangedVolumeInCall", false)) {
                        SharedPreferences.Editor editor = size.edit();
                        editor.putBoolean("ChangedVolumeInCall", true);
                        editor.commit();
                    }
                }
            } else {
                // While the device is busy, nothing is restored or recorded, and a shortened delay
                // stays in effect.
                if (!DeviceInfo.isBusy(appContext)) {
                    SharedPreferences size = appContext.getSharedPreferences("com.elvator.phonepackages",
                            Context.MODE_PRIVATE);
                    if (size.getBoolean("ChangedVolumeInCall", false)) {
                        restoreVolumes();
                        size.edit().putBoolean("ChangedVolumeInCall", false).commit();
                    } else {
                        // keep the previous and the current volumes outside of calls //
                        if (size.getInt("MusicVolume0", -1) != size.getInt("MusicVolume1", -1)
                                || size.getInt("MusicVolume1", -1) != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                                || size.getInt("RingVolume0", -1) != size.getInt("RingVolume1", -1)
                                || size.getInt("RingVolume1", -1) != audioManager.getStreamVolume(AudioManager.STREAM_RING)) {
                            // The slots shift only when something has changed, so slot 0 holds the
                            // level before the latest change and slot 1 holds the current level.
                            // For example, music at 5 and then 8 leaves 0=5 and 1=8.
                            SharedPreferences.Editor editor = size.edit();
                            editor.putInt("MusicVolume0", size.getInt("MusicVolume1", -1));
                            editor.putInt("MusicVolume1", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                            editor.putInt("RingVolume0", size.getInt("RingVolume1", -1));
                            editor.putInt("RingVolume1", audioManager.getStreamVolume(AudioManager.STREAM_RING));
                            editor.commit();
                        }
                    }
                    PhoneCallHelper.restoreVoiceState(appContext);
                    check_delay = 2000;
                }
            }
            handler.postDelayed(checkRunnable, check_delay);
        }
    };

    public static void shortenDelay() {
        check_delay = 300;
    }

    public static void startMonitoring(Context context) {
        appContext = context;
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        handler.removeCallbacks(CallVolumeGuard.checkRunnable);
        handler.post(CallVolumeGuard.checkRunnable);
    }

    /**
     * 清除已有的通话时音量设置
     */
    public static void clearSavedVolumes(Context context) {
        // Restores before clearing, because restoring reads the snapshot keys that are then
        // removed; the file's other keys (LastPhoneNumber for redial) stay. Polling stops here.
        CallVolumeGuard.restoreVolumes();
        handler.removeCallbacks(CallVolumeGuard.checkRunnable);
        SharedPreferences persref = context.getSharedPreferences("com.elvator.phonepackages",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = persref.edit();
        editor.remove("ChangedVolumeInCall").remove("MusicVolume0").remove("MusicVolume1").remove("RingVolume0").remove("RingVolume1");
        editor.commit();
    }

    /**
     * Does nothing until startMonitoring has set the audio manager.
     */
    static void restoreVolumes() {
        if (audioManager == null)
            return;

        SharedPreferences persref = appContext.getSharedPreferences("com.elvator.phonepackages",
                Context.MODE_PRIVATE);
        int i = persref.getInt("MusicVolume0", -1);
        int j = persref.getInt("MusicVolume1", -1);

        // The test reduces to MusicVolume1 != savedMusicVolume, in which case slot 1 is restored.
        // If both slots equal the in-call level, nothing changes; otherwise slot 0 is used. With a
        // saved level of 8, slots 5,8 restore 5, slots 5,6 restore 6, and slots 8,8 leave the
        // volume alone.
        if (i != j && j != savedMusicVolume || i == j && j != savedMusicVolume)
            i = j;
        else if (i == j)
            i = -1;

        if (i != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
        }

        if (PhoneCallHelper.isSpecialDevice()) {
            i = persref.getInt("RingVolume0", -1);
            j = persref.getInt("RingVolume1", -1);
            // The ring stream uses the same choice, applied only on special devices and outside
            // silent mode, and capped to the ring maximum.
            if (i != j && j != savedRingVolume || i == j && j != savedRingVolume)
                i = j;
            else if (i == j)
                i = -1;

            if (i != -1 && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, Math.min(i,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)), 0);
            }
        }
    }
}
