/*
 * Holds a settable update type that reads as "update" when null or empty.
 */
package com.briratro.lzn.config;

import android.text.TextUtils;

public class UpdateConfig {
	public static String updateType;
	public static String getUpdateType() {
		if(TextUtils.isEmpty(updateType)){
			return "update";
		}else{
			return updateType;
		}
	}

}
