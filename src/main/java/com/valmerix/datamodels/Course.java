package com.valmerix.datamodels;

/** A course as the server sends it (lists, details); also cached as JSON by the course screen. */
public class Course {

	private String courseId;
	private String title;
	private String image;
	private String catId;
	private String catName;
	private String userId;
	private String name;
	private int docCount;
	private int quizCount;
	private int vidCount;
	private int enrolled;
	private float avgRating;
	private int usersRated;
	private float rated;
	private int sortOrder;
	private boolean isEnrolled;
	private boolean owner;
	private boolean courseInInfinity;
	private int progress;
	private boolean flag;

	public Course() {
	}

	public Course(String title, String image, int docCount, int quizCount, int vidCount) {
		this.title = title;
		this.image = image;
		this.docCount = docCount;
		this.quizCount = quizCount;
		this.vidCount = vidCount;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getCatId() {
		return catId;
	}

	public String getCatName() {
		return catName;
	}

	/** The author's user id. */
	public String getUserId() {
		return userId;
	}

	/** The author's name. */
	public String getName() {
		return name;
	}

	public int getDocCount() {
		return docCount;
	}

	public int getQuizCount() {
		return quizCount;
	}

	public int getVidCount() {
		return vidCount;
	}

	/** Number of learners enrolled. */
	public int getEnrolled() {
		return enrolled;
	}

	public float getAvgRating() {
		return avgRating;
	}

	public int getUsersRated() {
		return usersRated;
	}

	/** This user's own rating, 0 when not rated. */
	public float getRated() {
		return rated;
	}

	public void setRated(float rated) {
		this.rated = rated;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public boolean getIsEnrolled() {
		return isEnrolled;
	}

	public void setIsEnrolled(boolean isEnrolled) {
		this.isEnrolled = isEnrolled;
	}

	public boolean isOwner() {
		return owner;
	}

	public boolean isCourseInInfinity() {
		return courseInInfinity;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/** Marks the course as picked in a selection list. */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isFlag() {
		return flag;
	}
}
