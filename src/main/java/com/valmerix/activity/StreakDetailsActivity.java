/*
 * Shows a daily reading streak screen: today's progress toward a ten-minute goal, minutes read on
 * each day of the current week, lifetime learning stats, recommended documents and tests, and a
 * streak leaderboard. On creation it reads the last tracked day key and its read seconds from
 * shared preferences, extends or resets the streak from the previous day's row in the local streak
 * content provider, writes that day's row and posts it to the server. After that post succeeds or
 * fails, or if the local step throws, it runs the four fetches, which pull-to-refresh repeats.
 * Weekly minutes and most lifetime counters keep the larger of the local and server values. The
 * counter fields are shared by onCreate, fetchLearningStats and loadTotalReadMinutes, and
 * updateStatsViews draws them.
 */
package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmerix.adapters.RecommendedContentAdapter;
import com.valmerix.adapters.RecommendedTestAdapter;
import com.valmerix.callbacks.ItemClickListener;
import com.valmerix.class7.R;
import com.valmerix.constants.DateFormats;
import com.valmerix.datamodels.Content;
import com.valmerix.datamodels.Recommendation;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.StreakLeader;
import com.valmerix.datamodels.StreakStats;
import com.valmerix.datamodels.Test;
import com.valmerix.datamodels.WeeklyStreak;
import com.valmerix.dialogs.DialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.sqlite.StreakContract;
import com.valmerix.util.AppUtils;
import com.valmerix.util.ContentNavigator;
import com.valmerix.util.UserSession;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen for streak progress and stats; its fetch methods run independently and each writes only
 * its own views, except that fetchLearningStats and updateStatsViews share the counter fields.
 */
@SuppressLint("ApplySharedPref")
public class StreakDetailsActivity extends BaseActivity {

  /**
   * The seven day cells (mondayText to sundayText) show minutes read per weekday, and the total
   * and label pairs are shown or hidden together by updateStatsViews.
   */
  private TextView remainingStreakText, progressText, mondayText, tuesdayText, wednesdayText,
      thursdayText, fridayText, saturdayText, sundayText, totalDocsText, totalTestsText,
      totalMinutesText, streakCountText, totalDaysText, longestStreakText,
      labelDocumentsText, labelTestsText, labelTotalDaysText, labelMinutesText,
      labelLongestStreakText, timeLeftText;
  private LinearLayout recommendedContentLayout, recommendedTestsLayout;
  private RecyclerView contentRecyclerView, testsRecyclerView, leaderboardRecyclerView;
  private CardView leaderboardCard, learningStatsCard;
  /**
   * Set once a recommendation section first scrolls into view, so each view event is logged at
   * most once per screen instance.
   */
  private boolean recommendedContentViewed, recommendedTestsViewed;


  private Typeface regularTypeface, boldTypeface;
  /**
   * Lifetime counters: totalReadMinutes is in minutes, while the int counters are day or item
   * counts that the local row and server stats both feed before updateStatsViews displays them.
   */
  private long totalReadMinutes;
  private int docCount, testCount, streakCount, longestStreak, totalLearningDays;
  private UserSession userSession;
  private SwipeRefreshLayout swipeRefreshLayout;
  private ProgressBar progressBar;
  private FirebaseAnalytics firebaseAnalytics;

  /**
   * dayKeyFormat builds the keys appended to the streak content URI, and serverDateFormat parses
   * the dates in the weekly streak response, so server dates are converted to local keys before
   * lookup.
   */
  private DateFormat dayKeyFormat = new SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH),
      serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
  /**
   * Read here only for the tracked day key ("streak_date") and the seconds read on it
   * ("streak_duration").
   */
  private SharedPreferences streakPrefs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppUtils.prepareActivity(this);
    setContentView(R.layout.activity_streak_details);

    userSession = new UserSession(this);
    streakPrefs = getSharedPreferences("pref_streak_cache", MODE_PRIVATE);

    firebaseAnalytics = FirebaseAnalytics.getInstance(this);


    TextView tvTitle = findViewById(R.id.tvTitle);
    tvTitle.setText(R.string.valmerix_streaks);

    ImageView ivInfo = findViewById(R.id.ivInfo);
    ivInfo.setVisibility(View.VISIBLE);
    // Shows the streak definition; the confirm callback has no action of its own.
    ivInfo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        DialogHelper.getInstance(StreakDetailsActivity.this)
            .showDialog("Daily Practice Streaks", getString(R.string.streak_definition),
                getString(R.string.okay), false, new DialogHelper.DialogCallback() {
                  @Override
                  public void onConfirm() {
                  }
                });
      }
    });

    ImageView imageView = findViewById(R.id.ivBackButton);
    imageView.setVisibility(View.VISIBLE);
    // Logs the back event before finishing so the event is recorded while the activity is still
    // live.
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        firebaseAnalytics.logEvent("StreakScr_back_btn", null);
        finish();
      }
    });

    progressBar = findViewById(R.id.pbStreakProgress);

    remainingStreakText = findViewById(R.id.tvRemainingStreak);
    timeLeftText = findViewById(R.id.tvTimeLeft);
    progressText = findViewById(R.id.tvStreakProgress);

    mondayText = findViewById(R.id.tvStreakMonday);
    tuesdayText = findViewById(R.id.tvStreakTuesday);
    wednesdayText = findViewById(R.id.tvStreakWednesday);
    thursdayText = findViewById(R.id.tvStreakThursday);
    fridayText = findViewById(R.id.tvStreakFriday);
    saturdayText = findViewById(R.id.tvStreakSaturday);
    sundayText = findViewById(R.id.tvStreakSunday);

    totalDocsText = findViewById(R.id.tvTotalDocs);
    totalTestsText = findViewById(R.id.tvTotalTests);
    totalMinutesText = findViewById(R.id.tvTotalMinutes);
    streakCountText = findViewById(R.id.tvStreakCount);
    totalDaysText = findViewById(R.id.tvTotalDays);
    longestStreakText = findViewById(R.id.tvLongestStreak);

    labelDocumentsText = findViewById(R.id.tvLabelDocuments);
    labelTestsText = findViewById(R.id.tvLabelTests);
    labelTotalDaysText = findViewById(R.id.tvLabelTotalDays);
    labelMinutesText = findViewById(R.id.tvLabelTotalMinutes);
    labelLongestStreakText = findViewById(R.id.tvLabelLongestStreak);

    TextView labelMondayText = findViewById(R.id.tvLabelMonday);
    TextView labelTuesdayText = findViewById(R.id.tvLabelTuesday);
    TextView labelWednesdayText = findViewById(R.id.tvLabelWednesday);
    TextView labelThursdayText = findViewById(R.id.tvLabelThursday);
    TextView labelFridayText = findViewById(R.id.tvLabelFriday);
    TextView labelSaturdayText = findViewById(R.id.tvLabelSaturday);
    TextView labelSundayText = findViewById(R.id.tvLabelSunday);

    recommendedContentLayout = findViewById(R.id.llRecommendedContent);
    recommendedTestsLayout = findViewById(R.id.llRecommendedTests);

    contentRecyclerView = findViewById(R.id.rvRecommendedContent);
    contentRecyclerView.setNestedScrollingEnabled(false);

    testsRecyclerView = findViewById(R.id.rvRecommendedTests);
    testsRecyclerView.setNestedScrollingEnabled(false);

    leaderboardRecyclerView = findViewById(R.id.rvStreakLeaderBoard);
    leaderboardRecyclerView.setNestedScrollingEnabled(false);

    leaderboardCard = findViewById(R.id.cvStreakLeaderBoard);
    learningStatsCard = findViewById(R.id.cvLearningStats);

    swipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
    // Re-runs the same four fetches as startup; only fetchWeeklyStreaks clears the refresh
    // spinner, on both success and failure.
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {

        fetchRecommendations();
        fetchWeeklyStreaks();
        fetchLearningStats();
        fetchStreakLeaderboard();
      }
    });

    // Highlights today's weekday column (label and value) in bold primary colour; the other six
    // keep their layout styling.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());

    regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
    boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf");
    switch (calendar.get(Calendar.DAY_OF_WEEK)) {
      case Calendar.MONDAY:
        labelMondayText.setTypeface(boldTypeface);
        mondayText.setTypeface(boldTypeface);
        mondayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        labelMondayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        break;
      case Calendar.TUESDAY:
        labelTuesdayText.setTypeface(boldTypeface);
        tuesdayText.setTypeface(boldTypeface);
        tuesdayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        labelTuesdayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        break;
      case Calendar.WEDNESDAY:
        labelWednesdayText.setTypeface(boldTypeface);
        wednesdayText.setTypeface(boldTypeface);
        wednesdayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        labelWednesdayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        break;
      case Calendar.THURSDAY:
        labelThursdayText.setTypeface(boldTypeface);
        thursdayText.setTypeface(boldTypeface);
        thursdayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        labelThursdayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        break;
      case Calendar.FRIDAY:
        labelFridayText.setTypeface(boldTypeface);
        fridayText.setTypeface(boldTypeface);
        fridayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        labelFridayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        break;
      case Calendar.SATURDAY:
        labelSaturdayText.setTypeface(boldTypeface);
        saturdayText.setTypeface(boldTypeface);
        saturdayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        labelSaturdayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        break;
      case Calendar.SUNDAY:
        labelSundayText.setTypeface(boldTypeface);
        sundayText.setTypeface(boldTypeface);
        sundayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        labelSundayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        break;
    }

    NestedScrollView scrollView = findViewById(R.id.mScroll);
    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The scroll view's hit rectangle is passed to getLocalVisibleRect, which returns true
        // while any part of the section is on screen.
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);

        // Log each recommendation section only the first time it scrolls into view
        if (recommendedContentLayout.getLocalVisibleRect(scrollBounds)) {
          if (!recommendedContentViewed) {
            recommendedContentViewed = true;
            firebaseAnalytics.logEvent("StreakScr_rec_docs_view", null);
          }
        }
        if (recommendedTestsLayout.getLocalVisibleRect(scrollBounds)) {
          if (!recommendedTestsViewed) {
            recommendedTestsViewed = true;
            firebaseAnalytics.logEvent("StreakScr_rec_tests_view", null);
          }
        }
      }
    });

    // Reconciles the tracked day into the local streak table: a missing or unparseable stored key
    // throws ParseException, which skips straight to the catch block and only the fetches run.
    String currentDate = streakPrefs.getString("streak_date", "");
    try {
      DateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH);
      // A separate format instance is used here for both parsing the stored key and formatting the
      // previous day's key.
      Date date = dateFormat.parse(currentDate);

      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(date.getTime());
      // The row's _id is the day of the year of the tracked day, so the first of February gives
      // 32.
      int id = c.get(Calendar.DAY_OF_YEAR);

      // Subtracting one day's milliseconds and reformatting yields the previous day's key, whose
      // row supplies the running streak values.
      long yesterday = date.getTime() - DateUtils.DAY_IN_MILLIS;
      date.setTime(yesterday);
      String previousDate = dateFormat.format(date);

      Uri sUri = Uri.withAppendedPath(StreakContract.StreakEntry.CONTENT_URI, previousDate);
      String[] cursorColumns = new String[] {"date", "streak_count", "longest_streak", "total_learning_days"};
      Cursor cursor = getContentResolver().query(sUri, cursorColumns, null, null, null);
      // With no row for the previous day, the three counters keep their field defaults of 0, so
      // the streak restarts from zero.
      if (cursor != null && cursor.moveToFirst()) {
        streakCount = cursor.getInt(1);
        longestStreak = cursor.getInt(2);
        totalLearningDays = cursor.getInt(3);
      }
      if (cursor != null) {
        cursor.close();
      }

      // Moves date back to the tracked day, because the server request below sends that day, not
      // the previous one.
      date.setTime(date.getTime() + DateUtils.DAY_IN_MILLIS);

      long currentdateDuration = streakPrefs.getLong("streak_duration", 0);

      // A day counts towards the streak after 600 seconds of reading
      if (currentdateDuration >= 600L) {
        // Extends the previous day's streak or breaks it: a previous streak of 3 with 700 s today
        // becomes 4 and total days grow by one, while 400 s today resets the streak to 0 and
        // leaves total days unchanged.
        streakCount++;
        totalLearningDays++;
      } else {
        streakCount = 0;
      }
      // Keeps longest_streak at least as large as the current streak, so a previous longest of 3
      // becomes 4 in the example above.
      if (streakCount > longestStreak) {
        longestStreak = streakCount;
      }

      // The row stores the tracked day's key and raw seconds together with the recomputed
      // counters.
      ContentValues rowValues = new ContentValues();
      rowValues.put("_id", id);
      rowValues.put("date", currentDate);
      rowValues.put("duration", currentdateDuration);
      rowValues.put("streak_count", streakCount);
      rowValues.put("longest_streak", longestStreak);
      rowValues.put("total_learning_days", totalLearningDays);
      sUri = Uri.withAppendedPath(StreakContract.StreakEntry.CONTENT_URI, currentDate);
      cursor = getContentResolver().query(sUri, cursorColumns, null, null, null);
      // Inserts when the tracked day has no row yet and otherwise updates it in place, so
      // reopening the screen on the same day overwrites that day's row.
      if (cursor == null || cursor.getCount() == 0) {
        if (cursor != null) {
          cursor.close();
        }
        getContentResolver().insert(StreakContract.StreakEntry.CONTENT_URI, rowValues);
      } else {
        cursor.close();
        getContentResolver().update(sUri, rowValues, null, null);
      }

      // The date is re-formatted with the server date format, and read time is sent in seconds
      // with the recomputed streak and total days.
      CommonParams commonParams = new CommonParams.Builder()
          .add("token", new UserSession(this).getToken())
          .add("apiKey", "YOUR_API_KEY")
          .add("date", DateFormats.SERVER_DATE_FORMAT.format(date))
          .add("readtime", currentdateDuration)
          .add("streakcount", streakCount)
          .add("totaldays", totalLearningDays)
          .build();
      // The four fetches start only after this save returns, whether it succeeds or fails, and run
      // on the UI thread because they touch views.
      RestClient.getNewApiInterface().saveStreakData(commonParams.getMap())
          .enqueue(new ResponseResolver<StatusMessage>(StreakDetailsActivity.this, true, true, "SaveStreakData", commonParams.toString()) {
        @Override
        public void success(StatusMessage statusMessage) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              fetchRecommendations();
              fetchWeeklyStreaks();
              fetchLearningStats();
              fetchStreakLeaderboard();
            }
          });
        }

        @Override
        public void failure(APIError error) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              fetchRecommendations();
              fetchWeeklyStreaks();
              fetchLearningStats();
              fetchStreakLeaderboard();
            }
          });
        }
      });
    } catch (Exception e) {
      // Any failure in the local step, including a null cursor result or parse error, still loads
      // every section.
      e.printStackTrace();

      fetchRecommendations();
      fetchWeeklyStreaks();
      fetchLearningStats();
      fetchStreakLeaderboard();
    }
  }

  /**
   * Requests recommended documents and tests; each list gets its own section, shown only when that
   * list is non-empty.
   */
  private void fetchRecommendations() {
    CommonParams commonParams = new CommonParams.Builder()
        .add("token", userSession.getToken())
        .add("apiKey", "YOUR_API_KEY")
        .build();
    RestClient.getNewApiInterface().getRecommendations(commonParams.getMap())
        .enqueue(new ResponseResolver<Recommendation>(this, "Recommendations", commonParams.toString()) {
      @Override
      public void success(final Recommendation recommendation) {
        // A null or empty content list hides the documents section instead of leaving a stale
        // adapter visible.
        if (recommendation.getContent() != null && recommendation.getContent().size() != 0) {
          recommendedContentLayout.setVisibility(View.VISIBLE);
          LinearLayoutManager mLayoutManager = new LinearLayoutManager(StreakDetailsActivity.this);
          contentRecyclerView.setLayoutManager(mLayoutManager);
          RecommendedContentAdapter adapter = new RecommendedContentAdapter(StreakDetailsActivity.this, recommendation.getContent(), false, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
              firebaseAnalytics.logEvent("StreakScr_rec_docs_click", null);

              // The clicked item is looked up by adapter position in the same list handed to the
              // adapter, so positions match one to one.
              Content clickedContent = recommendation.getContent().get(pos);
              Intent intent = new Intent(StreakDetailsActivity.this, ContentPageActivity.class);
              Bundle bundle = new Bundle();
              bundle.putLong("conId", clickedContent.getConId());
              bundle.putString("contentType", clickedContent.getType());
              bundle.putString("click_src", "Streak Details");
              intent.putExtras(bundle);
              startActivity(intent);

              AppUtils.logContentClick(StreakDetailsActivity.this, StreakDetailsActivity.class.getSimpleName(), clickedContent.getType());
            }
          });
          contentRecyclerView.setAdapter(adapter);
        } else {
          recommendedContentLayout.setVisibility(View.GONE);
        }

        // Tests follow the same rule as documents: a null or empty list hides the section.
        if (recommendation.getTest() != null && recommendation.getTest().size() != 0) {
          recommendedTestsLayout.setVisibility(View.VISIBLE);
          LinearLayoutManager mLayoutManager = new LinearLayoutManager(StreakDetailsActivity.this);
          testsRecyclerView.setLayoutManager(mLayoutManager);
          RecommendedTestAdapter adapter = new RecommendedTestAdapter(StreakDetailsActivity.this, recommendation.getTest(), false, false, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
              firebaseAnalytics.logEvent("StreakScr_rec_tests_click", null);

              Test clickedTest = recommendation.getTest().get(pos);
              ContentNavigator.openTest(StreakDetailsActivity.this, clickedTest.getId(), "", clickedTest.getCourseId());
            }
          });
          testsRecyclerView.setAdapter(adapter);
        } else {
          recommendedTestsLayout.setVisibility(View.GONE);
        }
      }

      // On failure both recommendation sections are hidden.
      @Override
      public void failure(APIError error) {
        recommendedContentLayout.setVisibility(View.GONE);
        recommendedTestsLayout.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Loads the leaderboard and shows its card only when at least one entry comes back.
   */
  private void fetchStreakLeaderboard() {
    CommonParams commonParams = new CommonParams.Builder()
        .add("token", userSession.getToken())
        .add("apiKey", "YOUR_API_KEY")
        .build();
    RestClient.getNewApiInterface().getStreakLeaderBoard(commonParams.getMap())
        .enqueue(new ResponseResolver<ArrayList<StreakLeader>>(this, "StreakLeaderBoard", commonParams.toString()) {
      @Override
      public void success(final ArrayList<StreakLeader> leaderboard) {
        if (leaderboard != null && leaderboard.size() != 0) {
          leaderboardRecyclerView.setLayoutManager(new LinearLayoutManager(StreakDetailsActivity.this));
          leaderboardRecyclerView.setAdapter(new StreakLeaderAdapter(leaderboard));
          leaderboardCard.setVisibility(View.VISIBLE);
        } else {
          leaderboardCard.setVisibility(View.GONE);
        }
      }

      // On failure the card keeps whatever visibility and rows it already had.
      @Override
      public void failure(APIError error) {
      }
    });
  }

  /**
   * Loads per-day read time for the current week, merges each day with the local row for that day,
   * and fills the day cells and today's progress.
   */
  private void fetchWeeklyStreaks() {
    CommonParams commonParams = new CommonParams.Builder()
        .add("token", userSession.getToken())
        .add("apiKey", "YOUR_API_KEY")
        .build();
    RestClient.getNewApiInterface().getWeeklyStreakData(commonParams.getMap())
        .enqueue(new ResponseResolver<ArrayList<WeeklyStreak>>(this, "WeeklyStreakData", commonParams.toString()) {
      @Override
      public void success(ArrayList<WeeklyStreak> streaks) {
        // The spinner stops before the empty check, so an empty response still ends a
        // pull-to-refresh.
        swipeRefreshLayout.setRefreshing(false);
        if (streaks == null || streaks.size() == 0) {
          return;
        }

        // Each entry is handled on its own; an exception in one entry is printed and the loop
        // moves on to the next day.
        for (WeeklyStreak streak : streaks) {
          try {
            String dateString = streak.getDate();
            // Converts the server's year-month-day string to the local day key so the matching
            // local row can be queried.
            Date date = serverDateFormat.parse(dateString);
            dateString = dayKeyFormat.format(date);

            Uri sUri = Uri.withAppendedPath(StreakContract.StreakEntry.CONTENT_URI, dateString);
            String[] cursorColumns = new String[]{"duration"};
            Cursor cursor = getContentResolver().query(sUri, cursorColumns, null, null, null);
            // Local seconds default to 0 when the day has no local row.
            long duration = 0;
            if (cursor != null && cursor.moveToFirst()) {
              duration = cursor.getLong(0);
            }
            if (cursor != null) {
              cursor.close();
            }

            // Read time is parsed as seconds; a non-numeric value throws into the per-entry catch,
            // and otherwise the larger of server and local seconds wins.
            long readtime = Integer.parseInt(streak.getReadTime());
            if (readtime > duration) duration = readtime;

            // Progress is a percentage of 600 s capped at 100: 300 s gives 50, and 900 s gives
            // 150, capped to 100.
            int progress = Math.min((int) (duration / 6), 100);
            // The cast applies before the division, giving whole minutes, which are zero-padded to
            // two digits: 300 s gives "05" and 754 s gives "12".
            int mins = ((int) duration / 60);
            String minutes = mins < 10 ? "0" + mins : String.valueOf(mins);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            Calendar calendarDate = Calendar.getInstance();
            calendarDate.setTimeInMillis(date.getTime());
            // Only the entry whose calendar day equals today's drives the progress bar and texts;
            // the other entries only fill their weekday cell.
            if (calendar.get(Calendar.DAY_OF_MONTH) == calendarDate.get(Calendar.DAY_OF_MONTH)
                && calendar.get(Calendar.MONTH) == calendarDate.get(Calendar.MONTH)
                && calendar.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR)) {
              progressText.setText(minutes);
              // At 600 s or more the goal counts as met, so the completed message replaces the
              // time-left text.
              if (progress >= 100) {
                progressBar.setProgress(100);
                remainingStreakText.setText(R.string.streak_completed);
                remainingStreakText.setVisibility(View.VISIBLE);
                timeLeftText.setVisibility(View.GONE);
              } else {
                progressBar.setProgress(progress);
                // minutesLeft and minutesDone are both from whole minutes: 250 s gives 4
                // done and 6 left.
                int minutesLeft = (int) (10 - duration / 60);
                int minutesDone = 10 - (int) (10 - duration / 60);
                remainingStreakText.setVisibility(View.VISIBLE);
                // With fewer than 60 s read, minutesDone is 0 and the completed text stays hidden
                // although it is still set below.
                if(minutesDone==0){
                  remainingStreakText.setVisibility(View.GONE);

                }

                if(minutesDone==1){
                  remainingStreakText.setText(minutesDone + " min completed");
                }else{
                  remainingStreakText.setText(minutesDone + " mins completed");
                }
                timeLeftText.setVisibility(View.VISIBLE);
                if (minutesLeft == 1) {
                  timeLeftText.setText(minutesLeft + " min Left");

                } else {
                  timeLeftText.setText(minutesLeft + " mins Left");

                }
              }
            }

            // Picks the cell by the server date's weekday; "00" and "01" use the singular unit, so
            // 60 s shows "01\nmin" and 120 s shows "02\nmins".
            switch (calendarDate.get(Calendar.DAY_OF_WEEK)) {
              case Calendar.MONDAY:
                if (minutes.equals("00") || minutes.equals("01")) {
                  mondayText.setText(minutes + "\nmin");
                } else {
                  mondayText.setText(minutes + "\nmins");
                }
                break;
              case Calendar.TUESDAY:
                if (minutes.equals("00") || minutes.equals("01")) {
                  tuesdayText.setText(minutes + "\nmin");
                } else {
                  tuesdayText.setText(minutes + "\nmins");
                }
                break;
              case Calendar.WEDNESDAY:
                if (minutes.equals("00") || minutes.equals("01")) {
                  wednesdayText.setText(minutes + "\nmin");
                } else {
                  wednesdayText.setText(minutes + "\nmins");
                }
                break;
              case Calendar.THURSDAY:
                if (minutes.equals("00") || minutes.equals("01")) {
                  thursdayText.setText(minutes + "\nmin");
                } else {
                  thursdayText.setText(minutes + "\nmins");
                }
                break;
              case Calendar.FRIDAY:
                if (minutes.equals("00") || minutes.equals("01")) {
                  fridayText.setText(minutes + "\nmin");
                } else {
                  fridayText.setText(minutes + "\nmins");
                }
                break;
              case Calendar.SATURDAY:
                if (minutes.equals("00") || minutes.equals("01")) {
                  saturdayText.setText(minutes + "\nmin");
                } else {
                  saturdayText.setText(minutes + "\nmins");
                }
                break;
              case Calendar.SUNDAY:
                if (minutes.equals("00") || minutes.equals("01")) {
                  sundayText.setText(minutes + "\nmin");
                } else {
                  sundayText.setText(minutes + "\nmins");
                }
                break;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void failure(APIError error) {
        // Without server data, the week is rebuilt from local rows only.
        swipeRefreshLayout.setRefreshing(false);
        updateWeeklyStreakFromDb();
      }
    });
  }


  /**
   * Starts from local totals, then lets the server stats raise them; both response paths redraw
   * the stats card.
   */
  private void fetchLearningStats() {
    // Must run before the request because it resets totalReadMinutes and totalLearningDays, which
    // the response handler below compares against.
    loadTotalReadMinutes();

    CommonParams commonParams = new CommonParams.Builder()
        .add("token", userSession.getToken())
        .add("apiKey", "YOUR_API_KEY")
        .build();

    RestClient.getNewApiInterface().getLearningStats(commonParams.getMap())
        .enqueue(new ResponseResolver<StreakStats>(this, "GetStreakdata", commonParams.toString()) {
      @Override
      public void success(StreakStats stats) {
        // Server read time is in seconds and is converted to whole minutes before comparing, so
        // 5400 s becomes 90 and replaces a local 75.
        if (!TextUtils.isEmpty(stats.getTotalReadTime())
            && !stats.getTotalReadTime().equalsIgnoreCase("0")) {
          long seconds = Long.parseLong(stats.getTotalReadTime());
          if (seconds / 60 > totalReadMinutes) {
            totalReadMinutes = seconds / 60;
          }
        }
        if (!TextUtils.isEmpty(stats.getLongestStreakCount())
            && !stats.getLongestStreakCount().equalsIgnoreCase("0")) {
          // This local variable shadows the streakCount field, so this block only compares against
          // longestStreak and leaves the current streak alone.
          int streakCount = Integer.parseInt(stats.getLongestStreakCount());
          if (streakCount > longestStreak) {
            longestStreak = streakCount;
            longestStreakText.setText(stats.getLongestStreakCount());
          }
        }
        if (!TextUtils.isEmpty(stats.getTotalLearningDays())
            && !stats.getTotalLearningDays().equalsIgnoreCase("0")) {
          int count = Integer.parseInt(stats.getTotalLearningDays());
          if (count > totalLearningDays) {
            totalLearningDays = count;
          }
        }
        // Document and test counts have no local source and are taken from the server as they are,
        // except that "0" or empty leaves the previous value.
        if (!TextUtils.isEmpty(stats.getDocCount())
            && !stats.getDocCount().equalsIgnoreCase("0")) {
          docCount = Integer.parseInt(stats.getDocCount());
        }
        if (!TextUtils.isEmpty(stats.getTestCount())
            && !stats.getTestCount().equalsIgnoreCase("0")) {
          testCount = Integer.parseInt(stats.getTestCount());
        }
        // The current streak keeps the larger of the value computed in onCreate and the server's.
        if (!TextUtils.isEmpty(stats.getStreakCount())
            && !stats.getStreakCount().equalsIgnoreCase("0")) {
          int streak = Integer.parseInt(stats.getStreakCount());
          if (streak > streakCount) {
            streakCount = streak;
          }
        }
        // Drawing happens after every field is merged, so the card reflects all updates at once.
        updateStatsViews();
      }

      @Override
      public void failure(APIError error) {
        updateStatsViews();
      }
    });
  }

  /**
   * Sets totalReadMinutes to the whole minutes of each row's duration, summed over the local table, where 900
   * s gives 15. It also clears totalLearningDays.
   */
  private void loadTotalReadMinutes() {
    String[] cursorColumns = new String[]{"duration"};
    totalReadMinutes = 0;
    // After this reset, the total-days value shown comes from the server stats alone, or stays 0
    // when the request fails.
    totalLearningDays = 0;

    Cursor cursor = getContentResolver().query(StreakContract.StreakEntry.CONTENT_URI, cursorColumns, null, null, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        long duration = cursor.getLong(0);
        // Minutes are truncated per row before summing, so two rows of 90 s each add 2 minutes,
        // not 3.
        totalReadMinutes += duration / 60;
      }
      cursor.close();
    }
  }

  /**
   * Shows each lifetime stat only when it is non-zero, and shows or hides the card depending on
   * whether any stat is showing.
   */
  private void updateStatsViews() {
    // Counts the stats made visible, so the card is hidden when all five are zero.
    int  count= 0;
    if (docCount != 0) {
      count= count+1;
      totalDocsText.setText(String.valueOf(docCount));
      totalDocsText.setVisibility(View.VISIBLE);
      labelDocumentsText.setVisibility(View.VISIBLE);
    } else {
      totalDocsText.setVisibility(View.GONE);
      labelDocumentsText.setVisibility(View.GONE);
    }
    if (testCount != 0) {
      count= count+1;
      totalTestsText.setText(String.valueOf(testCount));
      totalTestsText.setVisibility(View.VISIBLE);
      labelTestsText.setVisibility(View.VISIBLE);
    } else {
      totalTestsText.setVisibility(View.GONE);
      labelTestsText.setVisibility(View.GONE);
    }
    if (totalReadMinutes != 0) {
      count= count+1;
      totalMinutesText.setText(String.valueOf(totalReadMinutes));
      totalMinutesText.setVisibility(View.VISIBLE);
      labelMinutesText.setVisibility(View.VISIBLE);
    } else {
      totalMinutesText.setVisibility(View.GONE);
      labelMinutesText.setVisibility(View.GONE);
    }
    if (totalLearningDays != 0) {
      count= count+1;
      totalDaysText.setText(String.valueOf(totalLearningDays));
      totalDaysText.setVisibility(View.VISIBLE);
      labelTotalDaysText.setVisibility(View.VISIBLE);
    } else {
      totalDaysText.setVisibility(View.GONE);
      labelTotalDaysText.setVisibility(View.GONE);
    }
    if (longestStreak != 0) {
      count= count+1;
      longestStreakText.setText(String.valueOf(longestStreak));
      longestStreakText.setVisibility(View.VISIBLE);
      labelLongestStreakText.setVisibility(View.VISIBLE);
    } else {
      longestStreakText.setVisibility(View.GONE);
      labelLongestStreakText.setVisibility(View.GONE);
    }

    if(count==0){
      learningStatsCard.setVisibility(View.GONE);
    }
    else{
      learningStatsCard.setVisibility(View.VISIBLE);
    }

    // The streak line is styled separately from the card: a non-zero streak gets bold text and the
    // red flame, and 1 reads "1 day" while 3 reads "3 days".
    if (streakCount != 0) {
      streakCountText.setVisibility(View.VISIBLE);
      streakCountText.setTypeface(boldTypeface);
      streakCountText.setTextColor(ContextCompat.getColor(this, R.color.almost_black));
      if (streakCount == 1){
        streakCountText.setText(streakCount + " day");
      }else{
        streakCountText.setText(streakCount + " days");
      }
      streakCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_flame_red_24dp, 0, 0, 0);
    } else {
      // The zero branch also sets the gray styling, although the view is hidden.
      streakCountText.setVisibility(View.GONE);
      streakCountText.setTypeface(regularTypeface);
      streakCountText.setTextColor(ContextCompat.getColor(this, R.color.default_textview));
      streakCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_flame_gray_24dp, 0, 0, 0);
    }
  }

  /**
   * Offline fallback for the weekly row: reads local rows for each day from Sunday up to today in
   * the current week.
   */
  private void updateWeeklyStreakFromDb() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
    // DAY_OF_WEEK runs from Sunday (1) to Saturday (7), so on a Wednesday (4) this visits Sunday,
    // Monday, Tuesday and Wednesday, moving the calendar to each.
    for (int i = Calendar.SUNDAY; i <= dayOfWeek; ++i) {
      calendar.set(Calendar.DAY_OF_WEEK, i);
      Date date = new Date(calendar.getTimeInMillis());
      String dateString = dayKeyFormat.format(date);

      Uri sUri = Uri.withAppendedPath(StreakContract.StreakEntry.CONTENT_URI, dateString);
      String[] cursorColumns = new String[]{"duration"};
      Cursor cursor = getContentResolver().query(sUri, cursorColumns, null, null, null);
      // Days with no local row are skipped and their cells keep their current text.
      if (cursor != null && cursor.moveToFirst()) {
        long duration = cursor.getLong(0);

        int progress = Math.min((int) (duration / 6), 100);
        int mins = (int) duration / 60;
        String minutes = mins < 10 ? "0" + mins : String.valueOf(mins);

        // Today's row drives the bar, but unlike the server path it always hides the completed
        // text and uses the "minutes left" wording.
        if (i == dayOfWeek) {
          progressText.setText(minutes);
          if (progress >= 100) {
            progressBar.setProgress(100);
            remainingStreakText.setText(R.string.streak_completed);
            remainingStreakText.setVisibility(View.VISIBLE);
            timeLeftText.setVisibility(View.GONE);
          } else {
            progressBar.setProgress(progress);
            // Whole minutes remaining to the 10-minute goal: 420 s gives 7 read and 3 left.
            int minutesLeft = (int) (10 - duration / 60);
            remainingStreakText.setVisibility(View.GONE);
            timeLeftText.setVisibility(View.VISIBLE);
            timeLeftText.setText(minutesLeft + " minutes left");
          }
        }

        // The loop index equals the weekday constant, so it selects the cell directly, with the
        // same singular rule as the server path.
        switch (i) {
          case Calendar.MONDAY:
            if (minutes.equals("00") || minutes.equals("01")) {
              mondayText.setText(minutes + "\nmin");
            } else {
              mondayText.setText(minutes + "\nmins");
            }
            break;
          case Calendar.TUESDAY:
            if (minutes.equals("00") || minutes.equals("01")) {
              tuesdayText.setText(minutes + "\nmin");
            } else {
              tuesdayText.setText(minutes + "\nmins");
            }
            break;
          case Calendar.WEDNESDAY:
            if (minutes.equals("00") || minutes.equals("01")) {
              wednesdayText.setText(minutes + "\nmin");
            } else {
              wednesdayText.setText(minutes + "\nmins");
            }
            break;
          case Calendar.THURSDAY:
            if (minutes.equals("00") || minutes.equals("01")) {
              thursdayText.setText(minutes + "\nmin");
            } else {
              thursdayText.setText(minutes + "\nmins");
            }
            break;
          case Calendar.FRIDAY:
            if (minutes.equals("00") || minutes.equals("01")) {
              fridayText.setText(minutes + "\nmin");
            } else {
              fridayText.setText(minutes + "\nmins");
            }
            break;
          case Calendar.SATURDAY:
            if (minutes.equals("00") || minutes.equals("01")) {
              saturdayText.setText(minutes + "\nmin");
            } else {
              saturdayText.setText(minutes + "\nmins");
            }
            break;
          case Calendar.SUNDAY:
            if (minutes.equals("00") || minutes.equals("01")) {
              sundayText.setText(minutes + "\nmin");
            } else {
              sundayText.setText(minutes + "\nmins");
            }
            break;
        }
      }
      // The cursor is closed whether or not it had a row.
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Binds leaderboard entries in list order, numbering ranks from 1 and opening a user's profile
   * on tap.
   */
  private class StreakLeaderAdapter extends RecyclerView.Adapter<StreakLeaderAdapter.LeaderViewHolder> {

    private ArrayList<StreakLeader> leaderboardList;

    private StreakLeaderAdapter(ArrayList<StreakLeader> leaderboard) {
      leaderboardList = leaderboard;
    }

    @Override
    public LeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_streak_leaderboard, parent, false);
      return new LeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LeaderViewHolder holder, int position) {
      final StreakLeader streak = leaderboardList.get(position);
      // The rank is the list position plus one, so the order of the server list defines the
      // ranking.
      holder.rankText.setText(String.valueOf(position + 1));

      // Spaces in the image URL are replaced with '+' before loading, and the placeholder shows
      // until the image arrives.
      RequestCreator requestCreator = Picasso.get().load(streak.getUserImage().replace(" ", "+"));
      requestCreator.fit();
      requestCreator.centerCrop();
      requestCreator.placeholder(R.mipmap.user_icon_placeholder);
      requestCreator.into(holder.userImageView);

      holder.userNameText.setText(streak.getUserName());
      holder.totalMinutesText.setText(streak.getStreakReadAllMinutes());
      // Only the exact string "1" gets the singular unit; an empty or null count is shown with "
      // days".
      if (!TextUtils.isEmpty(streak.getStreakCount()) && streak.getStreakCount().equals("1")) {
        holder.streakCountText.setText(streak.getStreakCount() + " day");
      } else {
        holder.streakCountText.setText(streak.getStreakCount() + " days");
      }

      holder.rowLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Rows without a user id ignore taps.
          if (!TextUtils.isEmpty(streak.getUserId())) {
            ContentNavigator.openUserProfile(StreakDetailsActivity.this, streak.getUserId());
          }
        }
      });
    }

    @Override
    public int getItemCount() {
      // A null list is shown as an empty leaderboard.
      return (leaderboardList == null) ? 0 : leaderboardList.size();
    }

    /**
     * Holds the row's views, looked up once when the row is created and reused on each bind.
     */
    class LeaderViewHolder extends RecyclerView.ViewHolder {

      private ImageView userImageView;
      private TextView userNameText, totalMinutesText, streakCountText, rankText;
      private RelativeLayout rowLayout;

      LeaderViewHolder(View v) {
        super(v);
        userImageView = v.findViewById(R.id.ivUserImage);
        userNameText = v.findViewById(R.id.tvUserName);
        totalMinutesText = v.findViewById(R.id.tvTotalMinutes);
        streakCountText = v.findViewById(R.id.tvStreakCount);
        rankText = v.findViewById(R.id.tvRank);
        rowLayout = v.findViewById(R.id.rlMainLayout);
      }
    }
  }
}
