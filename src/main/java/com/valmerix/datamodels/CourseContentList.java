package com.valmerix.datamodels;

/**
 * One content row of a course: a test (opened by its quizGuid) or a document/video (opened by
 * conId and type).
 */
public class CourseContentList {
	private long conId;
	private String quizGuid;
	private String title;
	private String type;
	private int sortOrder;

	public long getConId() {
		return conId;
	}

	public String getQuizGuid() {
		return quizGuid;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public int getSortOrder() {
		return sortOrder;
	}
}
