/*
 * Checks that a finished practise run adds its elapsed seconds to today's streak in three places:
 * the pref_streak_cache preferences, the streak provider's row for today's date, and a
 * saveStreakData call to the server. The provider must be registered before the screen opens, and
 * stopping the screen a second time must leave the stored total unchanged.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.valmerix.class7.R;
import com.valmerix.constants.DateFormats;
import com.valmerix.sqlite.StreakContract;
import com.valmerix.sqlite.StreakProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

/** The day's practice time, kept when the screen stops for the streak screen. */
public class TestActivityStreakTest extends QuizScreenBase {

    @Test
    public void aFinishedPractiseRunAddsItsTimeToTheDay() throws Exception {
        // The day's row is read below through the content resolver, so the streak provider is
        // registered under its authority before the run.
        Robolectric.setupContentProvider(StreakProvider.class, "com.valmerix.class7_streak_data");
        user();
        open(new Intent(context, TestActivity.class).putExtra("topicId", "t-integers"));
        click(R.id.ivSubmit);
        activity.testStartTime = System.currentTimeMillis() - 700_000; // the run took 700 s
        dialog().findViewById(R.id.finishButton).performClick();
        // The assertions below read what this stop wrote.
        controller.pause().stop();

        // Both the row and the preference use today's date in DATE_FORMAT, so the test formats the
        // current time the same way.
        String today = DateFormats.DATE_FORMAT.format(new Date(System.currentTimeMillis()));
        SharedPreferences streak = context.getSharedPreferences("pref_streak_cache", Context.MODE_PRIVATE);
        assertEquals(today, streak.getString("streak_date", ""));
        assertEquals(700, streak.getLong("streak_duration", 0));
        try (Cursor row = context.getContentResolver().query(Uri.withAppendedPath(StreakContract.StreakEntry.CONTENT_URI, today),
                new String[]{"duration", "streak_count"}, null, null, null)) {
            row.moveToFirst();
            assertEquals(700, row.getLong(0));
            assertEquals(1, row.getInt(1)); // ten minutes or more: the day counts
        }
        waitForCalls("saveStreakData", 1);
        assertEquals("700", server.calls("saveStreakData").get(0).param("readtime"));
        // The completion flag is set after the server call, so the test polls for it instead of
        // reading it once.
        waitFor(() -> streak.getBoolean("streak_complete_api_call", false));

        controller.restart().resume().pause().stop(); // stopped again: the run is not counted twice
        assertEquals(700, streak.getLong("streak_duration", 0));
    }
}
