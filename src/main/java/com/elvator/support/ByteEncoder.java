package com.elvator.support;

import android.util.Base64;

/** Text form of the bytes SignatureHelper produces: Base64 on one line. */
public final class ByteEncoder {
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
