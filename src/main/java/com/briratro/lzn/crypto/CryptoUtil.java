package com.briratro.lzn.crypto;

import com.briratro.lzn.base.SignSalt;

/**
 * Encrypts a password before it is sent (PasswdModifyActivity): AES with the app's sign salt as
 * the key, as hex text (see AesHelper); the server holds the same salt and decrypts it.
 */
public class CryptoUtil {

	public static String encrypt(String plain) throws Exception {
		return AesHelper.encrypt(plain, SignSalt.getSalt(null));
	}
}
