package com.valmerix.datamodels;

/**
 * One row of getStreakLeaderBoard: a learner, the image URL of their picture, their current streak
 * in days and their minutes read over all days, both as text.
 */
public class StreakLeader {
	private String userId;
	private String userName;
	private String userImage;
	private String streakCount;
	private String streakReadAllMinutes;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserImage() {
		return userImage;
	}

	public String getStreakCount() {
		return streakCount;
	}

	public String getStreakReadAllMinutes() {
		return streakReadAllMinutes;
	}
}
