package com.ixtebex.util;

import java.util.Calendar;

public class DateUtils {

	/**
	 * Midnight in the default time zone on the day containing time.
	 */
	public static Calendar startOfDay(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/*
	 * Get the number of days between the two dates. The time fields
	 * (hour,minute,second,millisecond) are ignored in the computation.
	 */
	public static long daysBetween(long a, long b) {
		return countDaysBetween(startOfDay(a), startOfDay(b));
	}

	/* add days until the timestamp reached to each other's. */
	private static long countDaysBetween(Calendar c1, Calendar c2) {
		// swap the dates so that c1 is start and c2 is end
		int sign = 1;
		long start, end;
		if (c1.after(c2)) {
			Calendar swap = c1;
			c1 = c2;
			c2 = swap;
			sign = -1;
			start = c1.getTimeInMillis();
			end = c2.getTimeInMillis();
		} else {
			start = c1.getTimeInMillis();
			end = c2.getTimeInMillis();
		}

		// 24 * 60 * 60 * 1000 = 86400000 will not overflow into int range
		int incrementDay = (int) ((end - start) / 86400000);
		int dayDifference = 0;
		Calendar incremental = c1;
		long now;
		// Steps one day at a time toward end. It exits only on an exact match, which both being
		// start-of-day values makes reachable.
		while (true) {
			// Changes c1 in place.
			incremental.add(Calendar.DAY_OF_MONTH, incrementDay);
			dayDifference += incrementDay;
			now = incremental.getTimeInMillis();
			if (now < end) {
				incrementDay = 1;
			} else if (now == end) {
				break;
			} else {
				incrementDay = -1;
			}
		}
		// Negative when a is later than b.
		return dayDifference * sign;
	}

}
