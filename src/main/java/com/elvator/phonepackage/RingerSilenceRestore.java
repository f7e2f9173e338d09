/*
 * Delayed task that puts back the audio state captured before a blocked call was silenced: first
 * the saved ringer mode, then the ring and music volumes. It then removes the number's latest
 * call-log entry through BlacklistDatabase.
 */
package com.elvator.phonepackage;

import android.media.AudioManager;

final class RingerSilenceRestore implements Runnable {
    final SubIdCallListener owner;

    final AudioManager audioManager;

    final int voiceVolume;

    final int musicVolume;

    final int ringerMode;

    final String number;

    RingerSilenceRestore(SubIdCallListener owner, AudioManager audioManager, int volume,
                                int musicVolume, int ringerMode, String number) {
        this.owner = owner;
        this.audioManager = audioManager;
        this.voiceVolume = volume;
        this.musicVolume = musicVolume;
        this.ringerMode = ringerMode;
        this.number = number;
    }

    public final void run() {
        audioManager.setRingerMode(ringerMode);
        // Flag 0 sets the volume without showing volume UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, voiceVolume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
        BlacklistDatabase.deleteRecentCallLog(owner.context, number);
    }
}
