package com.valmerix.datamodels;

import java.util.List;

/**
 * A test as the server starts it: a quiz by guid sends questions (with the time left of this
 * user's one-time attempt), a topic or dynamic test sends ques. With no questions, attemptLimit
 * and attemptMessage tell why (5: the daily limit of the free plan).
 */
public class AttemptQuiz {
    private int id;
    private String title;
    private List<Question> questions;
    private List<Question> ques;
    private int attemptLimit;
    private String attemptMessage;
    private double remainingSeconds;
    private String isUseCalculator;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public List<Question> getQues() {
        return ques;
    }

    public int getAttemptLimit() {
        return attemptLimit;
    }

    public String getAttemptMessage() {
        return attemptMessage;
    }

    public double getRemainingSeconds() {
        return remainingSeconds;
    }

    public String getIsUseCalculator() {
        return isUseCalculator;
    }
}
