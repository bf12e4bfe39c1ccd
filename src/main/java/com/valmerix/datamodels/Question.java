package com.valmerix.datamodels;

import java.util.ArrayList;

/**
 * One question of a test, as the server sends it and as the test screen keeps it. answer is the
 * answer key, userAnswer the answer the server holds for this user ("N" or empty for none), and
 * answerString the answer given on this screen. Choices are keyed "A", "B", ... by their order;
 * a multiple-choice answer lists its keys sorted, e.g. "A,C". Answer types: 1 single choice,
 * 2 multiple choice, 3 whole number, 4 decimal number, 5 text. section is empty where there is none.
 * State: 99999 not yet opened, 9 unanswered, 99 answered, 9999 marked, 999 marked and answered,
 * 5 correct and 55 incorrect (practise).
 */
public class Question {
    private int id;
    private String question;
    private ArrayList<String> options;
    private int answerType;
    private String answer;
    private String userAnswer;
    private String marks;
    private String negative;
    private String section = "";
    private int state = 99999;
    private double score;
    private String answerString = "";

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public ArrayList<String> getOptions() {
        return options == null ? new ArrayList<String>() : options;
    }

    public int getAnswerType() {
        return answerType;
    }

    public String getAnswer() {
        return answer;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public String getMarks() {
        return marks;
    }

    public String getNegative() {
        return negative;
    }

    public String getSection() {
        return section;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /** The answer given on this screen; "" when there is none. */
    public String getAnswerString() {
        return answerString == null ? "" : answerString;
    }

    /** Selects the choices of a choice question: one key, or sorted keys joined by ",". */
    public void markAnswer(String keys) {
        answerString = keys == null ? "" : keys;
    }

    /** Sets the typed answer of a number or text question. */
    public void editTextAnswer(String text) {
        answerString = text == null ? "" : text.trim();
    }
}
