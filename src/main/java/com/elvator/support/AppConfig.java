/*
 * Holds process-wide static settings and the speech helpers the dialogs use. log() speaks through
 * SpeakManager only while logEnabled is true, logWarning() always queues its speech, and
 * updateLogFlag() sets logEnabled from a marker file on external storage. isEmpty() is the shared
 * null-or-empty test used by the signing and dialog code.
 */
package com.elvator.support;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.elvator.common.SpeakManager;

import java.io.File;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public final class AppConfig {
    public static boolean debugMode = Boolean.parseBoolean("false");
    public static boolean verbose = false;

    public static String serverUrl = "www.server.example:8080/Server01WebSite/";
    public static String marketUrl = "market.server.example/market/";

    private static Boolean logEnabled = true;
    public static Boolean offline = false;

    public static void log(String message) {
        if (logEnabled) {
            SpeakManager.getInstance().speak(message);
        }
    }

    public static void logWarning(String message) {
        SpeakManager.getInstance().speakQueued(message);
    }

    /**
     * 存储根目录下存在 .igTTS 文件时停用 log() 的播报, 返回是否已停用
     */
    public static boolean updateLogFlag() {
        // The assignment stores whether the marker file is absent, so the method returns true
        // exactly when the file exists and log() has just been silenced.
        return !(logEnabled = !new File(Environment.getExternalStorageDirectory(), ".igTTS").exists());
    }


    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        } else {
            if (o instanceof String) {
                String s = (String) o;
                return s.length() == 0;
            } else if (o instanceof List) {
                List list = (List) o;
                return list.isEmpty();
            } else if (o instanceof Map) {
                Map map = (Map) o;
                return map.isEmpty();
            }
        }
        // Any other type counts as non-empty, including a string of only spaces or a Set.
        return false;
    }
}
