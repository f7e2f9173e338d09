/*
 * Builds a signature string for request parameters. signParams() joins the non-null entries as
 * sorted key=value& pairs, and encrypt() XORs those bytes with the app's certificate signature
 * bytes and a fixed byte before handing them to ByteEncoder. The certificate bytes are loaded
 * through PackageManager and cached in the static signature field, so later calls reuse them.
 */
package com.elvator.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SignatureHelper {
    public static byte[] signature = null;

    /**
     * 内容逐字节与签名字节及固定字节异或后编码
     */
    private static String encrypt(Context context, String content) {
        if (signature == null) {
            signature = loadSignature(context);
        }
        byte[] st = new byte[]{0, 0, 0, 3};
        byte op = 0x58;
        // op is folded from st into the same fixed byte on every call, so it adds no per-call
        // variation.
        for (int b : st) {
            op ^= b;
        }

        // Empty content yields a null signature rather than an empty one, for example when every
        // map value is null or the string "null".
        if (AppConfig.isEmpty(content)) {
            return null;
        }

        byte[] contentBytes = content.getBytes();
        byte[] encrypted = new byte[contentBytes.length];

        for (int k = 0; k < contentBytes.length; k++) {
            // When the content is longer than the signature, every extra byte is XORed with the
            // signature's last byte.
            byte signatureByte = k > signature.length - 1 ? signature[signature.length - 1] : signature[k];
            encrypted[k] = (byte) (signatureByte ^ contentBytes[k] ^ op);
        }

        return ByteEncoder.encode(encrypted);
    }

    public static String signParams(Context context, Map<String, String> params) {
        List<String> arr = new ArrayList<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null || "null".equals(param.getValue())) {
                continue;
            }
            arr.add(param.getKey());
        }
        // Keys are sorted so that the same map always produces the same string, whatever its
        // iteration order; {b=2, a=1} becomes "a=1&b=2&", trailing ampersand included.
        Collections.sort(arr);
        StringBuilder sb = new StringBuilder();
        for (String param : arr) {
            sb.append(param).append("=").append(params.get(param)).append("&");
        }
        String sign = encrypt(context, sb.toString());
        return sign;
    }

    private static byte[] loadSignature(Context context) {
        try {
            Signature[] signs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // When there are several signers, the loop keeps the signature of the last
            // certificate.
            for (int i = 0; i < signs.length; i++) {
                Signature sign = signs[i];
                ByteArrayInputStream stream = new ByteArrayInputStream(sign.toByteArray());
                X509Certificate cert = (X509Certificate) factory.generateCertificate(stream);
                signature = cert.getSignature();
            }
        } catch (Exception e) {
        }
        return signature;
    }
}
