/*
 * Answers login and profile questions from stored preferences: the login and first-launch flags
 * come from the default store, the rest from the "userInfo" store. The has methods count a value
 * as present only when it differs from the empty string passed as the default.
 */
package com.briratro.lzn.config;

import android.content.Context;

import com.briratro.lzn.util.PrefsHelper;

/**
 * 用来判断登录状态
 * 
 */

public class LoginState {

	public static boolean isLoggedIn(Context context) {
		return PrefsHelper.getBoolean(context, "is_login");
	}
	
	public static boolean isFirstLaunch(Context context) {
		return PrefsHelper.getBoolean(context, "is_first");
	}

	public static boolean hasHeadUrl(Context context) {
		// If headUrl reads back as the empty default, this returns false.
		return !"".equals(PrefsHelper.getStringIn(context, "headUrl", "", "userInfo"));
	}

	public static boolean hasNickName(Context context) {
		return !"".equals(PrefsHelper.getStringIn(context, "nickName", "", "userInfo"));
	}

	public static boolean hasTel(Context context) {
		return !"".equals(PrefsHelper.getStringIn(context, "tel", "", "userInfo"));
	}
	
	public static boolean hasAddress(Context context) {
		return !"".equals(PrefsHelper.getStringIn(context, "address", "", "userInfo"));
	}

	public static boolean isPwdSet(Context context) {
		// Boolean read from "userInfo", unlike isLoggedIn, which uses the default store.
		return PrefsHelper.getBooleanFrom(context, "ispwd", "userInfo");
	}

	public static boolean hasGift(Context context) {
		return PrefsHelper.getBooleanFrom(context, "gift", "userInfo");
	}
}
