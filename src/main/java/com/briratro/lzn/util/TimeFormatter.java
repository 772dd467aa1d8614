/*
 * Splits time spans given in epoch seconds into days, hours, minutes and seconds, and turns them
 * into countdown text; spanUntil and spanSince measure against the current clock through between.
 * formatRelative, reached through the singleton, labels a past epoch-milliseconds time as today,
 * yesterday, the day before yesterday, a weekday, or a month and day, using the default time zone.
 */
package com.briratro.lzn.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter
{
	public static class TimeSpan
	{
		public long days = 0;
		public long hours = 0;
		public long minutes = 0;
		public long seconds = 0;

		public boolean isZero()
		{
			return days == 0 && hours == 0 && minutes == 0 && seconds == 0;
		}
	}

	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");

	private SimpleDateFormat weekTimeFormat = new SimpleDateFormat("EEEE HH:mm");

	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private SimpleDateFormat dayFormat = new SimpleDateFormat("dd");

	private static class InstanceHolder
	{
		private static final TimeFormatter INSTANCE = new TimeFormatter();
	}

	private TimeFormatter()
	{
	}

	/**
	 * Returns an all-zero span whenever since is not earlier than until. Example: a delta of 90061
	 * seconds gives 1 day, 1 hour, 1 minute and 1 second.
	 */
	public static TimeSpan between(long sinceSec, long untilSec)
	{
		TimeSpan span = new TimeSpan();
		if (sinceSec >= untilSec)
			return span;

		long delta = untilSec - sinceSec;
		span.days = delta / (60 * 60 * 24);
		span.hours = (delta % (60 * 60 * 24)) / (60 * 60);
		span.minutes = (delta % (60 * 60)) / 60;
		span.seconds = delta % 60;
		return span;
	}

	public static TimeFormatter getInstance()
	{
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Pads each field to two digits and puts the day count in front only when it is positive; the
	 * span above becomes "1天01:01:01".
	 */
	public static String format(TimeSpan span)
	{
		StringBuilder sb = new StringBuilder();
		if (span.days > 0)
			sb.append(span.days).append("天");

		if (span.hours <= 9)
			sb.append(0);
		sb.append(span.hours).append(":");

		if (span.minutes <= 9)
			sb.append(0);
		sb.append(span.minutes).append(":");

		if (span.seconds <= 9)
			sb.append(0);
		sb.append(span.seconds);

		return sb.toString();
	}

	/**
	 * An end time now or already past gives a zero span, which returns the "ended" text instead of
	 * a countdown.
	 */
	public static String getCountdown(long endTimeSec)
	{
		TimeSpan span = TimeFormatter.spanUntil(endTimeSec);
		if (span.isZero())
			return "已结束";

		return "距结束 " + format(span);
	}

	public static TimeSpan spanUntil(long endTimeSec)
	{
		long currentTimeSec = System.currentTimeMillis() / 1000;
		return between(currentTimeSec, endTimeSec);
	}

	public static TimeSpan spanSince(long startTimeSec)
	{
		long currentTimeSec = System.currentTimeMillis() / 1000;
		return between(startTimeSec, currentTimeSec);
	}

	// timeMillis is an epoch time in milliseconds
	public String formatRelative(long timeMillis)
	{
		Date now = new Date();
		// Converts the millisecond difference to whole seconds; a future time gives a negative
		// value and falls into the first branch.
		long deltaSec = (now.getTime() - timeMillis) / 1000;
		if (deltaSec < 24 * 60 * 60)
		{
			// Compares only the day of the month, which tells today from yesterday within a
			// 24-hour window. Example: at 01:00, a time of 23:00 two hours earlier has a different
			// day, so it shows as yesterday 23:00.
			if (dayFormat.format(timeMillis).equals(dayFormat.format(now)))
				return timeFormat.format(timeMillis);
			return "昨天" + timeFormat.format(timeMillis);
		}
		else if (deltaSec >= 24 * 60 * 60 && deltaSec < 2 * 24 * 60 * 60)
		{
			// Subtracting one day from now tells whether a 24-to-48-hour-old time fell on the
			// previous calendar day or the one before.
			if (dayFormat.format(timeMillis).equals(dayFormat.format(now.getTime() - 24 * 60 * 60 * 1000L)))
				return "昨天" + timeFormat.format(timeMillis);
			return "前天" + timeFormat.format(timeMillis);
		}
		else if (deltaSec >= 2 * 24 * 60 * 60 && deltaSec < 7 * 24 * 60 * 60)
		{
			if (dayFormat.format(timeMillis).equals(dayFormat.format(now.getTime() - 2 * 24 * 60 * 60 * 1000L)))
				return "前天" + timeFormat.format(timeMillis);
			return weekTimeFormat.format(timeMillis);
		}
		else
		{
			return dateTimeFormat.format(timeMillis);
		}
	}

}
