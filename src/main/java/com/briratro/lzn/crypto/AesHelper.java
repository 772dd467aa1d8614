/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, passing the ciphertext
 * around as uppercase hex. encrypt turns the text into UTF-8 bytes, encrypts them and hex-encodes
 * the result, and decrypt reverses each step. Both build the key by padding or cutting the given
 * string to 32 characters. Most steps catch their own exceptions and print them, and a cipher
 * failure makes the public methods return null.
 */
package com.briratro.lzn.crypto;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {
    public static String encrypt(String idStr, String seed) {
        byte[] result = null;
        try {
            result = idStr.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null idStr throws inside the try and is caught, leaving result null; encryptBytes then
        // fails in doFinal, catches that and returns null.
        byte[] encryptResult = encryptBytes(result, seed);
        if (encryptResult == null) {
            return null;
        }
        return bytesToHex(encryptResult);
    }

    /**
     * Each byte is shifted into 0..255 and written as two hex digits, with a leading zero below
     * 16; e.g. byte -1 becomes 255 and "ff", byte 10 becomes "0a", and the whole string is
     * uppercased at the end to "FF" and "0A".
     */
    public static String bytesToHex(byte[] bytes) { // 将字节数组转换为十六进制字符串
        StringBuffer md5str = new StringBuffer(2 * bytes.length);
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase();
    }

    /**
     * A null password is treated as empty. The string is right-padded with '0' characters or cut
     * to 32 characters and then UTF-8 encoded; e.g. "abc" gives "abc" followed by 29 zeros.
     * Non-ASCII characters encode to several bytes, so the key can exceed 32 bytes, and cipher
     * init then throws.
     */
    private static SecretKeySpec createKey(String password) {
        byte[] data = null;
        if (password == null) {
            password = "";
        }
        StringBuffer sb = new StringBuffer(32);
        sb.append(password);
        while (sb.length() < 32) {
            sb.append("0");
        }
        if (sb.length() > 32) {
            sb.setLength(32);
        }
        try {
            data = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new SecretKeySpec(data, "AES");

    }

    /**
     * @param original The content to be encoded
     * @param key      The secret key used.
     * @return byte[] The ciphertext
     */
    public static byte[] encryptBytes(byte[] original, String key) {
        SecretKeySpec keyspec;
        try {
            keyspec = createKey(key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            byte[] result = cipher.doFinal(original);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String code, String key) {
        String originalString = null;
        byte[] result = null;
        try {
            result = hexToBytes(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] decryptResult = decryptBytes(result, key);
        if (decryptResult == null) {
            return null;
        }
        try {
            originalString = new String(decryptResult, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return originalString;
    }

    /**
     * 将string按16进制转换为byte[]
     */
    private static byte[] hexToBytes(String str) {
        // Input shorter than two characters yields an empty array, and an odd trailing character
        // is ignored, e.g. "abc" gives the single byte 0xab; a non-hex pair throws
        // NumberFormatException, which decrypt catches before passing null on.
        if (str == null || str.length() < 2) {
            return new byte[0];
        } else {
            str = str.toLowerCase();
            int l = str.length() / 2;
            byte[] result = new byte[l];
            for (int i = 0; i < l; ++i) {
                String tmp = str.substring(2 * i, 2 * i + 2);// 每两个16进制字符在byte字节中占用一个字节的长度
                result[i] = (byte) (Integer.parseInt(tmp, 16) & 0xff);
            }
            return result;
        }
    }

    public static byte[] decryptBytes(byte[] content, String key) {

        try {
            SecretKeySpec keyspec = createKey(key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyspec);
            // A wrong key or damaged input makes doFinal throw; the exception is caught and the
            // method returns null.
            byte[] result = cipher.doFinal(content);
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
