// Stand-in for the UpYun block-upload SDK signing helper (the real SDK is not served by any
// registry; the app calls it by its obfuscated names, kept here).
package com.upyun.block.api.d;

import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class b {

    /**
     * The upload policy: the parameters as a JSON object, Base64 encoded.
     */
    public static String a(Map<String, Object> params) {
        String json = new JSONObject(new TreeMap<String, Object>(params)).toString();
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    /**
     * The upload signature: MD5 (hex) of the parameters' keys and values in key order, followed by
     * the secret.
     */
    public static String a(Map<String, Object> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }
        sb.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte x : digest) {
                hex.append(String.format("%02x", x & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
