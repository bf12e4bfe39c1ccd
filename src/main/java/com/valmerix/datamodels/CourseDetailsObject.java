package com.valmerix.datamodels;

import java.util.ArrayList;

/**
 * A course's details as getAllCourseDetails / getCourseDetailsLogout answer them, and as the course
 * provider caches them (Gson JSON in course_string). lastUpdateTime is the cache stamp,
 * "MM/dd/yyyy hh:mm:ss a" (Locale.US).
 */
public class CourseDetailsObject {
	private Course courseDetails;
	private ArrayList<CourseContentList> courseContentList;
	private ArrayList<Course> subCourses;
	private String lastUpdateTime;

	public Course getCourseDetails() {
		return courseDetails;
	}

	public ArrayList<CourseContentList> getCourseContentList() {
		return courseContentList;
	}

	public ArrayList<Course> getSubCourses() {
		return subCourses;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
