/*
 * Checks timed tests. Each move away from a question, whether by next, previous, section tab,
 * number strip, grid or swipe, saves that question's answer to the server. Submitting asks for
 * confirmation with the counts and then ends the test on the server, which scores it. The
 * countdown ends the test with the answer still on screen, and reopening restores saved answers.
 * QuizScreenBase helpers open the screen, answer, click and wait for server calls; shows walks a
 * view tree for text matching a regular expression.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.valmerix.class7.R;

import com.valmerix.server.ApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

/** One-time (timed) tests: answers saved as each question is left, the countdown, the end scored by the server. */
public class TestActivityOneTimeTest extends QuizScreenBase {

    @Test
    public void answersAreSavedOnLeavingAndTheServerScoresTheEnd() throws Exception {
        user();
        open(openTestIntent("quiz-101", "101"));
        assertEquals("Chapter test: Integers", text(R.id.tvTitle));
        // The twenty-minute timer may already have ticked once when it is read.
        assertTrue(text(R.id.tvTimer).matches("20:00|19:59"));
        assertEquals("0/5", text(R.id.tvAttemptedCount));

        choose("B");
        // Leaving question 1 saves its answer, moves the screen to index 1 and counts the question
        // as attempted.
        click(R.id.ivNext);
        waitForCalls("saveQuestionsAnswerOneTime", 1);
        assertEquals("1", server.calls("saveQuestionsAnswerOneTime").get(0).param("QuestionId"));
        assertEquals("B", server.calls("saveQuestionsAnswerOneTime").get(0).param("selectedValue"));
        assertEquals(1, current());
        assertEquals("1/5", text(R.id.tvAttemptedCount));

        // Marking without answering means N is saved as the selected value when the question is
        // left.
        clickOnPage(R.id.tvMark); // marked, unanswered
        assertEquals("Marked", ((TextView) page(1).findViewById(R.id.tvMark)).getText().toString());
        click(R.id.ivNext);
        waitForCalls("saveQuestionsAnswerOneTime", 2);
        assertEquals("N", server.calls("saveQuestionsAnswerOneTime").get(1).param("selectedValue"));

        type("-48"); // wrong: (-6) x (-8) = 48
        click(R.id.ivSubmit);
        // The counts come to 2 attempted (B and -48) and 3 unattempted of 5, with the marked
        // question among the unattempted; the message repeats the 3 and the minutes left.
        assertTrue(shows(dialog().getWindow().getDecorView(), "Are you sure you want to submit\\? You still have 3 questions and (19|20) minutes left!"));
        assertEquals("02", dialogText(R.id.tvAttemptedCount));
        assertEquals("03", dialogText(R.id.tvUnAttemptedCount));
        assertEquals("01", dialogText(R.id.tvMarkedCount));

        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitForCalls("endOneTimeQuiz", 1);
        // The answer on screen at submit time travels with the end call rather than a separate
        // save.
        assertEquals("-48", server.calls("endOneTimeQuiz").get(0).param("selectedValue"));
        awaitDialog(android.R.id.message);
        // right 4 - wrong 1 = 3 of 20; the others scored 16, 12, 8 and 3
        String result = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(result, result.startsWith("Score: 3 / 20\nCorrect: 1 · Incorrect: 1 · Unattempted: 3\nRank: 4 of 5"));

        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Closing the result dialog finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyWayToAnotherQuestionSavesTheOneLeft() throws Exception {
        user();
        open(openTestIntent("quiz-101", "101"));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount()); // sections Basics and Operations
        // The second tab jumps to index 2, where Operations begins; stepping back to index 1 moves
        // the tab selection back to Basics.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(2, current());
        click(R.id.ivPrevious);
        assertEquals(1, current());
        assertEquals(0, tabs.getSelectedTabPosition());

        RecyclerView strip = activity.findViewById(R.id.rvNumbers);
        // Strip items and grid cells jump straight to a question by position.
        strip.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        assertEquals(4, current());

        click(R.id.ivOpen);
        GridView grid = activity.findViewById(R.id.gridView);
        grid.getAdapter().getView(0, null, grid).performClick();
        idle();
        assertEquals(0, current());

        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.beginFakeDrag(); // a swipe
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        waitForCalls("saveQuestionsAnswerOneTime", 5);
        // Each id is the question left at a move, and here the id is the index plus one: index 0
        // left by the tab, 2 by previous, 1 by the strip, 4 by the grid and 0 by the swipe.
        assertEquals(Arrays.asList("1", "3", "2", "5", "1"), server.calls("saveQuestionsAnswerOneTime").stream()
                .map(call -> call.param("QuestionId")).collect(Collectors.toList()));
    }

    @Test
    public void theCountdownEndsTheTestWithTheAnswerOnScreen() throws Exception {
        user();
        // Sets the earlier test count read by the level check near the end.
        context.getSharedPreferences("user_level", Context.MODE_PRIVATE).edit().putInt("test", 2).commit();
        open(openTestIntent("quiz-110", "110"));
        activity.testStartTime -= 300_000; // its 300 s, on the wall clock too
        choose("A");
        // After 290 s of scheduler time the 300 s countdown shows 10 s left, or 9 if a tick has
        // passed, and nothing has been ended yet.
        idleFor(Duration.ofSeconds(290));
        assertTrue(text(R.id.tvTimer).matches("00:(09|10)"));
        assertTrue(server.calls("endOneTimeQuiz").isEmpty());

        // Eleven more seconds pass the end, so the timer shows time up and the end call carries
        // the answer A chosen earlier.
        idleFor(Duration.ofSeconds(11));
        assertEquals(activity.getString(R.string.time_up), text(R.id.tvTimer));
        waitForCalls("endOneTimeQuiz", 1);
        assertEquals("A", server.calls("endOneTimeQuiz").get(0).param("selectedValue"));
        awaitDialog(android.R.id.message);
        String result = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(result, result.startsWith("Score: 4 / 4"));
        // the third test started brings the level-up notification
        assertEquals("Level Up!!", shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()
                .get(0).extras.getString(Notification.EXTRA_TITLE));
        controller.pause().stop(); // only practise adds to the day's streak time
        assertEquals(0, context.getSharedPreferences("pref_streak_cache", Context.MODE_PRIVATE).getLong("streak_duration", 0));
    }

    @Test
    public void questionsWithoutASectionCanBeLeft() throws Exception {
        user();
        open(openTestIntent("quiz-107", "107"));
        ((RecyclerView) activity.findViewById(R.id.rvNumbers)).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        click(R.id.ivNext); // question 15 has no section
        // Next still lands on index 3, so a question outside every section does not block moving
        // on.
        assertEquals(3, current());
    }

    @Test
    public void anAnswerTheServerRefusesIsReportedNotSaved() throws Exception {
        ApiServer.User user = user();
        open(openTestIntent("quiz-101", "101"));
        // Ends quiz-101 on the server directly, with the user's token, before any answer is given
        // on screen.
        HttpURLConnection end = (HttpURLConnection) new URL(server.getBaseUrl() + "endOneTimeQuiz").openConnection();
        end.setDoOutput(true); // ended elsewhere, e.g. on another device
        end.getOutputStream().write(("token=" + user.token + "&quizGuid=quiz-101&QuestionId=1&selectedValue=N").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, end.getResponseCode());

        choose("B");
        click(R.id.ivNext);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refused save is reported in a toast that names the question and says the test has
        // already ended.
        assertEquals("The answer to question 1 could not be saved. This test has already ended.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reopeningResumesWithTheSavedAnswers() throws Exception {
        user();
        open(openTestIntent("quiz-101", "101"));
        choose("B");
        click(R.id.ivNext);
        waitForCalls("saveQuestionsAnswerOneTime", 1);
        // The screen is destroyed only after the first answer has been saved.
        controller.pause().stop().destroy();
        idleFor(Duration.ofMinutes(21)); // the closed screen's countdown ends nothing

        // Reopening the same quiz restores 1 attempted and option B checked on the first page, and
        // no end call was made while the screen was closed.
        open(openTestIntent("quiz-101", "101"));
        assertEquals("1/5", text(R.id.tvAttemptedCount));
        assertTrue(((android.widget.RadioButton) page(0).findViewWithTag("B")).isChecked());
        assertTrue(server.calls("endOneTimeQuiz").isEmpty());
    }

    /**
     * Searches depth first and returns true as soon as any TextView at or under the view matches
     * the whole regex, since String.matches anchors both ends.
     */
    static boolean shows(View view, String regex) {
        if (view instanceof TextView && ((TextView) view).getText().toString().matches(regex))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), regex))
                    return true;
        return false;
    }
}
