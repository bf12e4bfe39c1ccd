package com.valmerix.datamodels;

/**
 * A test as listed in recommendations: its id(the quiz GUID a test is opened with), its title
 * and the course it belongs to.
 */
public class Test {
	private String id;
	private String title;
	private String courseId;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCourseId() {
		return courseId;
	}
}
