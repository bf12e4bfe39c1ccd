/*
 * Checks the free plan's daily test limits on the test screen. Five tests recorded for today in
 * shared preferences, or five started on the server, make a new test show the limit panel, whose
 * learn-more button opens the subscription screen. A second attempt, a subscribed session or a
 * stored date from another day lets the test start. Dynamic tests, built from count and level
 * extras, stop after three runs. usedUpToday writes the local counters, nextStarted reads what was
 * started through the application, and post calls the test server directly with a form body.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valmerix.class7.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.server.ApiServer;
import com.valmerix.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The daily limits of the free plan: a purchase check that only a subscription passes. */
public class TestActivityLimitTest extends QuizScreenBase {

    /** Five tests started before, all of them today. */
    void usedUpToday() {
        // Sets both the user_level test count and the day's attempt count, with today's date in
        // the MM/dd/yyyy form stored next to it.
        context.getSharedPreferences("user_level", Context.MODE_PRIVATE).edit().putInt("test", 5).commit();
        context.getSharedPreferences("test_attempt_pref", Context.MODE_PRIVATE).edit().putInt("test_attempted", 5)
                .putString("test_attempt_date", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date())).commit();
    }

    Intent nextStarted() {
        return shadowOf((Application) context).getNextStartedActivity();
    }

    @Test
    public void theDailyLimitStopsAFreeUserAndLeadsToTheSubscription() throws Exception {
        user();
        usedUpToday();
        open(openTestIntent("quiz-101", "101"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llLimit).getVisibility());
        assertEquals(activity.getString(R.string.maximum_test_limit_reached), text(R.id.tvLimit));
        // The limit is caught before the server is asked to start the test.
        assertTrue(server.calls("attemptTest").isEmpty());

        click(R.id.cvLearnMore);
        Intent intent = nextStarted();
        assertEquals(SubscriptionPaymentActivity.class.getName(), intent.getComponent().getClassName());
        // The source extra tells the subscription screen that the limit popup sent the user.
        assertEquals("Test limit popup", intent.getStringExtra("source"));
        assertTrue(activity.isFinishing());
        // Built from this exact intent, which lacks the category extras that the subscription
        // tests' open() adds.
        SubscriptionPaymentActivity plans = Robolectric.buildActivity(SubscriptionPaymentActivity.class, intent).setup().get();
        waitFor(() -> plans.findViewById(R.id.rlPlaceholder).getVisibility() == View.GONE);
        assertFalse(plans.findViewById(R.id.cvViewmore1).isShown()); // no category courses, so no FAQ to expand

        open(openTestIntent("quiz-101", "101"));
        // The go-to-learn button starts the home screen on tab 0.
        click(R.id.ivGoToLearnTab);
        intent = nextStarted();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("tab_index", -1));
    }

    @Test
    public void secondAttemptsSubscribersAndANewDayPassTheLimit() throws Exception {
        ApiServer.User user = user();
        usedUpToday();
        open(openTestIntent("quiz-101", "101").putExtra("secondAttempt", true));
        // A second attempt passes the limit, yet the day's count still goes from 5 to 6.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlMainLayout).getVisibility());
        // a practise run counts for the day too, from the day's stored count
        assertEquals(6, context.getSharedPreferences("test_attempt_pref", Context.MODE_PRIVATE).getInt("test_attempted", 0));

        // A subscribed session skips the limit even though today's count is now 6.
        user.subscribed = true;
        UserData data = ApiServer.GSON.fromJson(server.userJson(user), UserData.class);
        new UserSession(context).saveUserData(data);
        open(openTestIntent("quiz-102", "102"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlMainLayout).getVisibility());

        data.setSubscribed(false);
        new UserSession(context).saveUserData(data);
        // Unsubscribed again, but the stored date belongs to another day, so the count restarts
        // and this test makes it 1.
        context.getSharedPreferences("test_attempt_pref", Context.MODE_PRIVATE).edit().putString("test_attempt_date", "01/01/2020").commit();
        open(openTestIntent("quiz-103", "103"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlMainLayout).getVisibility());
        assertEquals(1, context.getSharedPreferences("test_attempt_pref", Context.MODE_PRIVATE).getInt("test_attempted", 0));
    }

    @Test
    public void theServerRefusesASixthNewTestOfTheDay() throws Exception {
        ApiServer.User user = user();
        // Five new tests are started on the server directly with no local counters set, so only
        // the server's answer can stop the sixth.
        for (int quiz = 101; quiz <= 105; quiz++)
            post("attemptTest", "token=" + user.token + "&quizguid=quiz-" + quiz);
        open(openTestIntent("quiz-106", "106"));
        assertEquals("Maximum Test limit reached for the day!", text(R.id.tvLimit));
        click(R.id.cvLearnMore);
        assertEquals(SubscriptionPaymentActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void dynamicTestsAreLimitedForFreeUsers() throws Exception {
        user();
        Intent dynamic = new Intent(context, TestActivity.class).putExtra("count", 2).putExtra("quesLevel", 1).putExtra("courseId", "101");
        for (int i = 0; i < 3; i++) {
            open(dynamic);
            assertEquals("0/2", text(R.id.tvCorrectCount));
        }
        open(dynamic);
        assertEquals(activity.getString(R.string.maximum_dynamic_test_limit_reached), text(R.id.tvLimit));
        click(R.id.cvLearnMore);
        Intent intent = nextStarted();
        assertEquals(SubscriptionPaymentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("courseId"));
    }

    private void post(String method, String form) throws Exception {
        // Sends the form as a POST body to the named method and requires a 200 answer.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + method).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
