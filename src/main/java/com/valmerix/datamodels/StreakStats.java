package com.valmerix.datamodels;

/**
 * The learner's totals from getLearningStats, each as the server sends it: a whole number in text.
 * totalReadTime is in seconds.
 */
public class StreakStats {
	private String totalReadTime;
	private String longestStreakCount;
	private String totalLearningDays;
	private String docCount;
	private String testCount;
	private String streakCount;

	public String getTotalReadTime() {
		return totalReadTime;
	}

	public String getLongestStreakCount() {
		return longestStreakCount;
	}

	public String getTotalLearningDays() {
		return totalLearningDays;
	}

	public String getDocCount() {
		return docCount;
	}

	public String getTestCount() {
		return testCount;
	}

	public String getStreakCount() {
		return streakCount;
	}
}
