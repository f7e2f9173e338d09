/*
 * Application singleton that preloads keypad tone assets into a SoundPool at startup and plays a
 * tone for each key press. When the separate phoneapp package is new enough, playKeyEffect hands
 * the key to its service. Otherwise it plays the preloaded sound for the saved theme, falling back
 * to a spoken effect. loadSounds fills soundIds, which playKeyEffect later reads, so loading must
 * happen in onCreate before any key press.
 */
package com.elvator.phonepackage;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.elvator.common.AppUtils;
import com.elvator.common.EffectType;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ISpeakService;

import java.util.HashMap;
import java.util.Map;

public class PPApplication extends Application {

    private final static String keys = "0123456789*#";

    private static final String[] ringings = {"effect/gangqinban/", "effect/duopingxinhao/", "effect/dajiye/"};

    private static PPApplication instance;

    private SoundPool soundPool;

    // <key+theme, soundId>
    private final Map<String, Integer> soundIds = new HashMap<String, Integer>();

    public static PPApplication getInstance() {
        return instance;
    }

    private void loadSounds() {
        // new SoundPool with maxSteams=100, streamType=MUSIC, srcQuality=0;
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
        // 遍历所有声音，加载到SoundPool
        AssetManager am = this.getAssets();
        // Loads 12 keys times 3 themes, so up to 36 sounds. Each id is stored under the key
        // character followed by the theme index; for example, '5' in theme 2 becomes "52".
        for (int i = 0; i < keys.length(); i++) {
            char key = keys.charAt(i);
            for (int themeIndex = 0; themeIndex < ringings.length; themeIndex++) {
                String name = key + ".mp3";
                String res = ringings[themeIndex] + name;
                try {
                    AssetFileDescriptor afd = am.openFd(res);
                    int id = soundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 0);
                    soundIds.put(key + "" + themeIndex, id);
                } catch (Exception e) {
                    // A missing or unreadable asset is only logged, which leaves that entry
                    // absent, so playKeyEffect uses the spoken fallback for it.
                    e.printStackTrace();
                }
            }
        }
    }

    public void playKeyEffect(char key) {
        if (AppUtils.getVersionCode(this, "com.elvator.phoneapp") > 7871) {
            ISpeakService iss = SpeakManager.getInstance().getService();
            try {
                iss.playDtmfEffect(key);
            } catch (Exception e) {
                // Any failure of the direct call, including a null service, falls back to
                // broadcasting the service intent with the key in the dtmfNum extra.
                SpeakManager.getInstance();
                Intent intent = SpeakManager.newServiceIntent();
                intent.putExtra("dtmfNum", key);
                sendBroadcast(intent);
            }
        } else {
            // The saved theme index picks the suffix looked up in soundIds; -1 means no tone
            // theme, so the generic effect is spoken instead.
            int index = SpeakManager.getInstance().getInt("dialpad_effect_theme", 0);
            if (index == -1) {
                SpeakManager.getInstance().speakEffect(EffectType.EFFECT_TYPE_TB_VIEW_TEXT_CHANGED);
            } else {
                String name = key + "" + index;
                if (soundIds.containsKey(name)) {
                    int id = soundIds.get(name);
                    soundPool.play(id, 1, 1, 0, 0, 1);
                } else {
                    SpeakManager.getInstance().speakEffect(EffectType.EFFECT_TYPE_TB_VIEW_TEXT_CHANGED);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other startup calls so getInstance already returns this application
        // while they run.
        instance = this;
        AppInitializer.init();
        loadSounds();
    }
}
