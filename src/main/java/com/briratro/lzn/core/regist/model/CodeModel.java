package com.briratro.lzn.core.regist.model;

import java.io.Serializable;

/**
 * Answer to the old phone number check; codes is sent along with the new number afterwards.
 */
public class CodeModel implements Serializable {
	private String codes;

	public String getCodes() {
		return codes;
	}
}
