/*
 * Writes debug lines tagged DMRC only while enabled is true; stack frame 1 is log()'s caller,
 * whose file, method and line prefix the message.
 */
package com.elvator.support;

import android.util.Log;

public final class Logger {
    private static String tag = "DMRC";
    public static boolean enabled = false;

    public static void log(String message) {
        if (enabled) {
            StackTraceElement[] stacks = new Throwable().getStackTrace();
            Log.d(tag, String.format("[%s]/[%s]:[%d] : %s", stacks[1].getFileName(),
                    stacks[1].getMethodName(), stacks[1].getLineNumber(), message));
        }
    }
}
