/*
 * Checks TimeFormatter's span and countdown text, and an AES round trip.
 */
package com.briratro.lzn.util;

import static org.junit.Assert.assertEquals;

import com.briratro.lzn.crypto.AesHelper;

import org.junit.Test;

public class TimeFormatterTest {

	@Test
	public void formatsSpansWithAndWithoutDays() {
		// 90061 seconds is 86400 + 3600 + 60 + 1, which gives one day and 01:01:01; a reversed
		// span shows as 00:00:00.
		assertEquals("1天01:01:01", TimeFormatter.format(TimeFormatter.between(0, 90061)));
		assertEquals("00:01:01", TimeFormatter.format(TimeFormatter.between(0, 61)));
		assertEquals("00:00:00", TimeFormatter.format(TimeFormatter.between(10, 5)));
		assertEquals("已结束", TimeFormatter.getCountdown(0));
	}

	@Test
	public void aesRoundTripNeedsTheSameKey() {
		String code = AesHelper.encrypt("hello 你好", "key");
		assertEquals("hello 你好", AesHelper.decrypt(code, "key"));
		// A wrong key yields null rather than an exception.
		assertEquals(null, AesHelper.decrypt(code, "other"));
	}
}
