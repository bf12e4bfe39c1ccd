package com.valmerix.datamodels;

/**
 * One day of getWeeklyStreakData: the date as yyyy-MM-dd and the seconds read that day, as text.
 */
public class WeeklyStreak {
	private String date;
	private String readTime;

	public String getDate() {
		return date;
	}

	public String getReadTime() {
		return readTime;
	}
}
