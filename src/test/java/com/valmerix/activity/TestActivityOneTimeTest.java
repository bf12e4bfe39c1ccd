package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valmerix.class7.R;

import org.junit.Test;

import java.time.Duration;

/** One-time (timed) tests: answers saved as each question is left, the countdown, the end scored by the server. */
public class TestActivityOneTimeTest extends QuizScreenBase {

    @Test
    public void answersAreSavedOnLeavingAndTheServerScoresTheEnd() throws Exception {
        user();
        open(openTestIntent("quiz-101", "101"));
        assertEquals("Chapter test: Integers", text(R.id.tvTitle));
        assertTrue(text(R.id.tvTimer).matches("20:00|19:59"));
        assertEquals("0/5", text(R.id.tvAttemptedCount));

        choose("B");
        click(R.id.ivNext);
        waitForCalls("saveQuestionsAnswerOneTime", 1);
        assertEquals("1", server.calls("saveQuestionsAnswerOneTime").get(0).param("QuestionId"));
        assertEquals("B", server.calls("saveQuestionsAnswerOneTime").get(0).param("selectedValue"));
        assertEquals(1, current());
        assertEquals("1/5", text(R.id.tvAttemptedCount));

        clickOnPage(R.id.tvMark); // marked, unanswered
        assertEquals("Marked", ((TextView) page(1).findViewById(R.id.tvMark)).getText().toString());
        click(R.id.ivNext);
        waitForCalls("saveQuestionsAnswerOneTime", 2);
        assertEquals("N", server.calls("saveQuestionsAnswerOneTime").get(1).param("selectedValue"));

        type("-48"); // wrong: (-6) x (-8) = 48
        click(R.id.ivSubmit);
        assertEquals("02", dialogText(R.id.tvAttemptedCount));
        assertEquals("03", dialogText(R.id.tvUnAttemptedCount));
        assertEquals("01", dialogText(R.id.tvMarkedCount));

        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitForCalls("endOneTimeQuiz", 1);
        assertEquals("-48", server.calls("endOneTimeQuiz").get(0).param("selectedValue"));
        awaitDialog(android.R.id.message);
        // right 4 - wrong 1 = 3 of 20; the others scored 16, 12, 8 and 3
        String result = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(result, result.startsWith("Score: 3 / 20\nCorrect: 1 · Incorrect: 1 · Unattempted: 3\nRank: 4 of 5"));

        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCountdownEndsTheTestWithTheAnswerOnScreen() throws Exception {
        user();
        open(openTestIntent("quiz-110", "110"));
        choose("A");
        idleFor(Duration.ofSeconds(290));
        assertTrue(text(R.id.tvTimer).matches("00:(09|10)"));
        assertTrue(server.calls("endOneTimeQuiz").isEmpty());

        idleFor(Duration.ofSeconds(11));
        assertEquals(activity.getString(R.string.time_up), text(R.id.tvTimer));
        waitForCalls("endOneTimeQuiz", 1);
        assertEquals("A", server.calls("endOneTimeQuiz").get(0).param("selectedValue"));
        awaitDialog(android.R.id.message);
        String result = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(result, result.startsWith("Score: 4 / 4"));
    }

    @Test
    public void reopeningResumesWithTheSavedAnswersAndTheTimeLeft() throws Exception {
        user();
        open(openTestIntent("quiz-101", "101"));
        choose("B");
        click(R.id.ivNext);
        waitForCalls("saveQuestionsAnswerOneTime", 1);
        controller.pause().stop().destroy();

        open(openTestIntent("quiz-101", "101"));
        assertEquals("1/5", text(R.id.tvAttemptedCount));
        assertTrue(((android.widget.RadioButton) page(0).findViewWithTag("B")).isChecked());
    }
}
