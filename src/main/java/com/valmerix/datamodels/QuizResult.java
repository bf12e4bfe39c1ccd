package com.valmerix.datamodels;

/** The server's score of an ended one-time test, computed from the answers saved for it. */
public class QuizResult {
    private double score;
    private double totalMarks;
    private int correct;
    private int incorrect;
    private int unattempted;
    private int rank;
    private int totalAttempt;

    public double getScore() {
        return score;
    }

    public double getTotalMarks() {
        return totalMarks;
    }

    public int getCorrect() {
        return correct;
    }

    public int getIncorrect() {
        return incorrect;
    }

    public int getUnattempted() {
        return unattempted;
    }

    public int getRank() {
        return rank;
    }

    public int getTotalAttempt() {
        return totalAttempt;
    }
}
