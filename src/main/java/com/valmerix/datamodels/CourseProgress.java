package com.valmerix.datamodels;

/** The user's progress in a course, in percent, as getCourseProgress answers it. */
public class CourseProgress {
	private String progress;

	public String getProgress() {
		return progress;
	}
}
