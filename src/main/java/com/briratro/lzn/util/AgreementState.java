/*
 * Holds whether the user accepted the user agreement, as one shared instance built when the class
 * is first used; that reads the stored flag through NamedPrefs, so NamedPrefs.init must already
 * have run.
 */
package com.briratro.lzn.util;

public class AgreementState
{
	private static AgreementState INSTANCE = new AgreementState();

	private boolean agreed;

	private AgreementState()
	{
		NamedPrefs p  = NamedPrefs.create();
		agreed = p.getBoolean("agreeUserAgreement",false);
	}

	public static AgreementState getInstance()
	{
		return INSTANCE;
	}

	public boolean isAgreed()
	{
		return agreed;
	}

	public void setAgreed()
	{
		// The in-memory flag is set first, so isAgreed turns true at once even though the stored
		// write is asynchronous.
		agreed = true;
		NamedPrefs.create().putBoolean("agreeUserAgreement", true);
	}

}
