/*
 * Drives the quiz screen through a second, practise attempt and through the topic and dynamic test
 * variants, then checks what the screen, the result dialog, the recorded server calls and the
 * saved preferences show. Each test calls user(), opens the screen with an intent built from
 * extras, and answers by choosing options or typing. It moves between questions with the next and
 * submit controls. Scores, accuracy, rank and percentile are asserted as exact strings, so any
 * change in rounding or formatting breaks these tests.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valmerix.class7.R;
import com.valmerix.progress.LoadingDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Practise: second attempts, topic and dynamic tests graded on the device, the result, reset, saved progress. */
public class TestActivityPractiseTest extends QuizScreenBase {

    /**
     * Builds the same intent as a first attempt and adds secondAttempt=true, the extra these tests
     * use to put the screen in practise mode.
     */
    Intent practise(String quizGuid, String courseId) {
        return openTestIntent(quizGuid, courseId).putExtra("secondAttempt", true);
    }

    @Test
    public void aSecondAttemptIsGradedOnTheDeviceAndRankedByTheServer() throws Exception {
        user();
        open(practise("quiz-101", "101"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llTimeTaken).getVisibility());

        choose("B"); // right: +4
        click(R.id.ivNext);
        assertEquals("Correct! (4)", ((TextView) page(0).findViewById(R.id.tvFeedback)).getText().toString());
        choose("A"); // wrong, the answer is A and C: -1
        click(R.id.ivNext);
        assertEquals("Incorrect. Answer: A,C (-1)", ((TextView) page(1).findViewById(R.id.tvFeedback)).getText().toString());
        assertEquals("1/5", text(R.id.tvCorrectCount));
        assertEquals("2/5", text(R.id.tvAttemptedCount));
        // On a second attempt the answers are graded on the device, so no per-question save call
        // has reached the server before submit.
        assertTrue(server.calls("saveQuestionsAnswerOneTime").isEmpty());

        click(R.id.ivSubmit);
        waitForCalls("getQuizResultPracticeStats", 1);
        // The score sent for ranking is the sum of the marks on the device: +4 for the right
        // answer and -1 for the wrong one gives 3.0.
        assertEquals("3.0", server.calls("getQuizResultPracticeStats").get(0).param("CurrentScore"));
        awaitDialog(R.id.rankText);
        assertEquals("01", dialogText(R.id.correctCountText));
        assertEquals("01", dialogText(R.id.incorrectCountText));
        assertEquals("03", dialogText(R.id.unattemptedCountText));
        // Accuracy counts only attempted questions: 1 right of 2 attempted is 50%, while the three
        // untouched questions go to the unattempted count.
        assertEquals("50%", dialogText(R.id.accuracyText));
        assertEquals("4/5", dialogText(R.id.rankText)); // others scored 16, 12, 8 and 3
        // The percentile is the share of participants who scored strictly below: none of the five
        // is under 3, and the other 3 is a tie, so 0.0.
        assertEquals("0.0", dialogText(R.id.percentileText));
        assertEquals("Hey Asha!", dialogText(R.id.titleText)); // 3 of 5 unattempted
        assertTrue(dialogText(R.id.timeTakenText).matches("\\d+s"));

        dialog().findViewById(R.id.continueButton).performClick();
        // Continue closes the dialog but leaves the activity running.
        assertTrue(!dialog().isShowing() && !activity.isFinishing());
    }

    @Test
    public void fractionalMarksAddUpExactlyAndSetTheResultBand() throws Exception {
        user();
        open(practise("quiz-103", "103"));
        choose("C"); // right: +2
        click(R.id.ivNext);
        type("0.38"); // wrong, 0.375: -0.5
        click(R.id.ivNext);
        choose("A"); // right: +2, still on screen when submitted
        click(R.id.ivSubmit);
        waitForCalls("getQuizResultPracticeStats", 1);
        // 2 - 0.5 + 2 = 3.5: the half mark is kept exactly, and the question still on screen at
        // submit is graded as well.
        assertEquals("3.5", server.calls("getQuizResultPracticeStats").get(0).param("CurrentScore"));
        awaitDialog(R.id.rankText);
        // Two right of three attempted is 66.67%, shown truncated as 66%.
        assertEquals("66%", dialogText(R.id.accuracyText));
        assertEquals("Not a bad attempt Asha", dialogText(R.id.titleText)); // score 66
        assertEquals("2/4", dialogText(R.id.rankText)); // others: 6, 3 and 1
        // Two of the four scores, 3 and 1, are below 3.5, which gives 50.0, and the single higher
        // score of 6 gives rank 2.
        assertEquals("50.0", dialogText(R.id.percentileText));
    }

    @Test
    public void aTopicTestShowsItsResultAndResetStartsItAgain() throws Exception {
        user();
        // A topicId extra in place of quizGuid opens a topic test, and the name extra becomes the
        // title.
        open(new Intent(context, TestActivity.class).putExtra("topicId", "t-integers").putExtra("name", "Integers topic test"));
        assertEquals("Integers topic test", text(R.id.tvTitle));
        choose("B");
        click(R.id.ivNext);
        choose("A", "C");
        click(R.id.ivNext);
        type("48");
        clickOnPage(R.id.tvPageAction); // Submit on the last page
        assertEquals("Brilliant attempt, Asha", dialogText(R.id.titleText));
        assertEquals("100%", dialogText(R.id.accuracyText));
        // A topic test has no ranking, so the rank block is hidden.
        assertEquals(View.GONE, dialog().findViewById(R.id.rankLayout).getVisibility());
        dialog().findViewById(R.id.continueButton).performClick();
        // The counter differs from the dialog: the third answer was graded on submit from its own
        // page, so only the two answers left by Next count, giving 2/3 while accuracy reads 100%.
        assertEquals("2/3", text(R.id.tvCorrectCount)); // counted as questions are left

        click(R.id.tvResetTest);
        waitForCalls("attemptTopicTest", 2);
        // The reset asks the server for the topic test again, which is the second attemptTopicTest
        // call, and the counter and page start from zero.
        assertEquals("0/3", text(R.id.tvCorrectCount));
        assertEquals(0, current());
    }

    @Test
    public void aDynamicTestTellsHowManyQuestionsThereAre() throws Exception {
        user();
        open(new Intent(context, TestActivity.class).putExtra("count", 10).putExtra("quesLevel", 0)
                .putExtra("courseId", "101").putExtra("name", "Dynamic: Integers"));
        // Ten questions were asked for but the course has five, so the toast reports the limit and
        // the counters use 5.
        assertEquals("Maximum questions available: 5", ShadowToast.getTextOfLatestToast());
        assertEquals("0/5", text(R.id.tvCorrectCount));
        click(R.id.ivSubmit);
        // A dynamic test ends with its own session summary instead of the ranked result.
        assertEquals("Dynamic Test session summary", dialogText(R.id.summaryText));
    }

    @Test
    public void aFailedLoadOffersRetry() throws Exception {
        user();
        open(new Intent(context, TestActivity.class).putExtra("topicId", "t-none"));
        // An unknown topic id leaves the placeholder text in place of questions.
        assertEquals("This test is not available.", text(R.id.tvPlaceholder));
        idleFor(Duration.ofSeconds(9)); // no loading message covers the error
        assertFalse(LoadingDialog.isShowing());
        click(R.id.tvRetry);
        // Retry repeats the load, which shows as the second attemptTopicTest call.
        waitForCalls("attemptTopicTest", 2);
    }

    @Test
    public void progressIsOfferedBackUnlessMostWasAttempted() throws Exception {
        user();
        open(practise("quiz-101", "101"));
        choose("B");
        click(R.id.ivNext);
        click(R.id.ivNext);
        controller.pause().stop().destroy(); // 1 of 5 attempted: kept

        open(practise("quiz-101", "101"));
        // Reopening the same quiz while progress is saved asks before restoring it.
        assertEquals("Do you want to pick up where you left off?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Accepting restores the page and the correct count: the user left after two Next presses,
        // so page 2, with one right answer.
        assertEquals(2, current());
        assertEquals("1/5", text(R.id.tvCorrectCount));

        type("48");
        click(R.id.ivNext);
        type("-4.5");
        click(R.id.ivNext);
        type("zero");
        click(R.id.ivSubmit);
        awaitDialog(R.id.rankText); // grades the question on screen
        controller.pause().stop().destroy(); // 4 of 5 attempted: cleared
        // With four of five attempted, the saved progress is dropped and the practise preference
        // file ends up empty.
        assertTrue(context.getSharedPreferences("pref_practise_test", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
