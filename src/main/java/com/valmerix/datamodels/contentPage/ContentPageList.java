package com.valmerix.datamodels.contentPage;

/**
 * One item of a course's content list, passed between screens as JSON. conId 0 marks a test
 * (opened by quizGuid); any other conId is a document. duration is in minutes ("518400": no time
 * limit).
 */
public class ContentPageList {
    private long conId;
    private String quizGuid;
    private String courseId;
    private String contentType;
    private String title;
    private String duration;
    private String questionCount;

    public long getConId() {
        return conId;
    }

    public String getQuizGuid() {
        return quizGuid;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getQuestionCount() {
        return questionCount;
    }
}
