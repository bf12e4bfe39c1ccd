package com.valmerix.datamodels;

/** Where a practise score stands among the attempts stored for that quiz. */
public class QuizResultPractiseStats {
    private int rank;
    private int totalAttempt;
    private String percentile;

    public int getRank() {
        return rank;
    }

    public int getTotalAttempt() {
        return totalAttempt;
    }

    public String getPercentile() {
        return percentile;
    }
}
