package com.briratro.lzn.util;

import java.util.regex.Pattern;

/**
 * Checks for the phone, code and nickname inputs.
 */
public class InputValidator {

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{4,6}$");
	/**
	 * 2 to 16 Chinese characters, letters, digits, '_' or '-'.
	 */
	private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_-]{2,16}$");
	private static final Pattern PHONE_INPUT = Pattern.compile("^[\\d ]*$");

	private static final InputValidator INSTANCE = new InputValidator();

	private InputValidator() {
	}

	public static InputValidator getInstance() {
		return INSTANCE;
	}

	/**
	 * Drops the spaces that the phone field puts between the 3-4-4 groups: "138 1234 5678"
	 * becomes "13812345678". null stays null.
	 */
	public static String normalizePhone(String phone) {
		if (phone == null) {
			return null;
		}
		return phone.replace(" ", "");
	}

	/**
	 * 11 digits starting with 1.
	 */
	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * 4 to 6 digits.
	 */
	public static boolean isVerifyCode(String code) {
		return code != null && VERIFY_CODE.matcher(code).matches();
	}

	/**
	 * The trimmed text, or "" for null.
	 */
	public static String formatText(String text) {
		return text == null ? "" : text.trim();
	}

	public boolean isValidNickname(String nickname) {
		return nickname != null && NICKNAME.matcher(nickname).matches();
	}

	/**
	 * True when the phone field's text holds only digits and spaces, so it may be regrouped.
	 */
	public boolean isValid(CharSequence input) {
		return input != null && PHONE_INPUT.matcher(input).matches();
	}
}
