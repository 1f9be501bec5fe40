/*
 * Pairs each wording style for elapsed time with fourteen Android string resource IDs, one per
 * span bucket, ranging from under a minute up to over some number of years. Callers choose a
 * constant and read its public final fields to get the resource for a bucket. The fields are set
 * once by the constructor, so each constant's mapping is fixed.
 */
package com.sydetec.android.sdk;

public enum TimeInWordsFormat {
	/**
	 * ABOUT differs from STANDARD in exactly four slots (oneHour, dHours, oneMonth, oneYear),
	 * where it uses the about_ strings; the other ten IDs are shared.
	 */
	STANDARD(R.string.date_utils_less_than_a_minute,
			R.string.date_utils_one_minute, R.string.date_utils_less_than_d_seconds,
			R.string.date_utils_d_seconds, R.string.date_utils_half_a_minute,
			R.string.date_utils_d_minutes, R.string.date_utils_one_hour,
			R.string.date_utils_d_hours, R.string.date_utils_one_day,
			R.string.date_utils_d_days, R.string.date_utils_one_month,
			R.string.date_utils_d_months, R.string.date_utils_one_year,
			R.string.date_utils_over_d_years), ABOUT(
			R.string.date_utils_less_than_a_minute,
			R.string.date_utils_one_minute, R.string.date_utils_less_than_d_seconds,
			R.string.date_utils_d_seconds, R.string.date_utils_half_a_minute,
			R.string.date_utils_d_minutes, R.string.date_utils_about_one_hour,
			R.string.date_utils_about_d_hours, R.string.date_utils_one_day,
			R.string.date_utils_d_days, R.string.date_utils_about_one_month,
			R.string.date_utils_d_months, R.string.date_utils_about_one_year,
			R.string.date_utils_over_d_years);

	public final int lessThenMinute;
	public final int oneMinute;
	public final int lessThenDSeconds;
	public final int dSeconds;
	public final int halfMinute;
	public final int dMinutes;
	public final int oneHour;
	public final int dHours;
	public final int oneDay;
	public final int dDays;
	public final int oneMonth;
	public final int dMonths;
	public final int oneYear;
	public final int dYears;

	/**
	 * Every parameter is an int, so arguments passed in the wrong order still compile and silently
	 * map a bucket to the wrong string.
	 */
	private TimeInWordsFormat(int lessThenMinute, int oneMinute,
			int lessThenDSeconds, int dSeconds, int halfMinute, int dMinutes,
			int oneHour, int dHours, int oneDay, int dDays, int oneMonth,
			int dMonths, int oneYear, int dYears) {
		this.lessThenMinute = lessThenMinute;
		this.oneMinute = oneMinute;
		this.lessThenDSeconds = lessThenDSeconds;
		this.dSeconds = dSeconds;
		this.halfMinute = halfMinute;
		this.dMinutes = dMinutes;
		this.oneHour = oneHour;
		this.dHours = dHours;
		this.oneDay = oneDay;
		this.dDays = dDays;
		this.oneMonth = oneMonth;
		this.dMonths = dMonths;
		this.oneYear = oneYear;
		this.dYears = dYears;
	}
}
