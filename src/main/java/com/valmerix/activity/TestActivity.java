/*
 * Runs one test screen: it loads questions from one of three requests (a quiz by guid, a topic
 * test, or a dynamic test of a requested size) and shows them in a pager with a number strip,
 * section tabs and a slide-up number grid. Each time the user leaves a question, its answer is
 * saved and its state code is updated, and the counts and cell colours are read from those codes.
 * In one-time mode answers and the end of the test go to the server and a countdown can end the
 * test. In practice mode answers are graded locally and a result dialog sums them up. Lifecycle
 * callbacks track paused time, keep unfinished practice progress and add session time to a daily
 * streak.
 */
package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valmerix.adapters.QuestionPagerAdapter;
import com.valmerix.adapters.UpNextAdapter;
import com.valmerix.class7.R;
import com.valmerix.constants.DateFormats;
import com.valmerix.databinding.ReportQuestionDialogBinding;
import com.valmerix.databinding.TestResultDialogBinding;
import com.valmerix.datamodels.AttemptQuiz;
import com.valmerix.datamodels.Question;
import com.valmerix.datamodels.QuizResultPractiseStats;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.contentPage.ContentPageList;
import com.valmerix.dialogs.ConfirmDialog;
import com.valmerix.dialogs.DialogHelper;
import com.valmerix.progress.LoadingDialog;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.AppUtils;
import com.valmerix.util.BottomSheetListView;
import com.valmerix.util.ContentNavigator;
import com.valmerix.util.CustomTypefaceSpan;
import com.valmerix.util.DimenUtil;
import com.valmerix.util.ExpandableHeightGridView;
import com.valmerix.util.Logger;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.UserSession;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the one click listener for the toolbar, navigation, retry, share, reset and bottom bar
 * views registered in onCreate, and onClick dispatches on the view id. The mode is held in
 * isPractise. It is false while a one-time quiz sends each answer to the server. It is true for
 * topic, dynamic and second-attempt tests, which grade answers locally instead.
 */
public class TestActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = TestActivity.class.getSimpleName();
    /**
     * Posted 4 s after a load starts to show a downloading message, and it chains
     * settingUpRunnable another 4 s later. The success and failure paths of all three load methods
     * remove both runnables, so the messages are only posted for responses slower than 4 s.
     */
    private Runnable downloadingRunnable;
    private Runnable settingUpRunnable;
    private CardView learnMoreCard;
    private SharedPreferences defaultPrefs;
    String courseId, quizId, quizTitle, quizGuid;
    private Chronometer timeTakenChronometer;
    /**
     * testStartTime is set when questions appear and is the base for the total time in the result
     * dialog and for elapsedSeconds. elapsedSeconds is set only by endQuiz in practice mode and is
     * read by onStop, which adds it to the streak.
     */
    long testStartTime, elapsedSeconds;
    /**
     * Index of this test inside contentPages, or -1 when the intent gave no position. It picks the
     * previous entry and the up-next entries in the bottom sheet, and endQuiz uses it to decide
     * whether this is the last entry.
     */
    int contentPosition;
    ArrayList<ContentPageList> contentPages;
    private CountDownTimer timer;
    /**
     * pauseTime is the wall-clock time of the last onStop. chronometerBase is the chronometer base
     * minus elapsedRealtime at that stop, which is minus the elapsed time then shown, so onStart
     * can rebuild the display.
     */
    private long pauseTime = 0, chronometerBase;
    /**
     * questionLevel is sent with dynamic test requests. attemptedTestCount is the number of
     * one-time tests counted toward the daily free limit, stored under test_attempted.
     */
    private int questionLevel, attemptedTestCount;
    /**
     * Lifetime count of loaded one-time quizzes, read from and written to the user_level
     * preferences. From 5 upwards, free users also count toward the daily limit.
     */
    int testCount;
    private TextView placeholderText, attemptedCountText, correctCountText, timerText, shareTestButton, limitTitleText, limitMessageText, titleText, resetTestButton, otherOptionsText;
    private ImageButton nextButton;
    private RelativeLayout mainLayout, bottomBarLayout, placeholderLayout;
    private LinearLayout timeLeftLayout, timeTakenLayout, correctIncorrectLayout, limitLayout, noInternetLayout,
    correctLayout, attemptedLayout;
    private ProgressWheel progressWheel;
    private ViewPager questionPager;
    private ExpandableHeightGridView numberGridView;
    private RecyclerView numberListView;
    private BottomSheetDialog bottomSheet;
    private Handler handler, loadingHandler;
    /**
     * Slides the swipe hint out. showSwipeHintRunnable queues it 5 s after the hint appears.
     */
    private final Runnable hideSwipeHintRunnable = new Runnable() {
        @Override
        public void run() {
            swipeText.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.anim_slide_out_right));
            swipeText.setVisibility(View.GONE);
        }
    };
    /**
     * Page last selected, set in onPageSelected. Both number adapters draw this index with the
     * highlight style whatever its state.
     */
    private int currentPosition;
    private SlidingUpPanelLayout slidingPanel;
    private TabLayout sectionTabs;
    /**
     * The one list of questions for the screen. The load methods clear and refill it in place, and
     * both number adapters hold this same list object.
     */
    private ArrayList<Question> questions;
    /**
     * Section names in tab order, so tab i is sectionNames.get(i). Set by setupSectionTabs and
     * left null when no tabs were built, and onPageSelected syncs tabs only when it is non-null.
     */
    private ArrayList<String> sectionNames;
    private ImageView optionsButton, submitButton;
    private String topicId;
    /**
     * lastSubmitTime and questionStartTime bound the time spent on the question on screen, which
     * is sent as timeTaken with each saved answer, and questionStartTime restarts when a swipe
     * settles. remainingTime is the latest countdown value and shapes the submit warning.
     * pausedDuration adds up time spent stopped and is taken off the result dialog's total.
     */
    private long lastSubmitTime, remainingTime, questionStartTime, pausedDuration;
    int swipeHintLimit = 2;
    /**
     * Number of questions asked for in a dynamic test, from the count extra. A value of -1 means
     * this is not a dynamic test, and the onCreate, retry, reset and summary checks all test for
     * that value.
     */
    private int dynamicQuestionCount;
    /**
     * numberListAdapter draws the horizontal strip under the pager. gridAdapter draws the same
     * numbers as a grid in the sliding panel.
     */
    private NumberListAdapter numberListAdapter;
    private NumberGridAdapter gridAdapter;
    private String testName;
    String subCourseId;
    private TextView swipeText, tryAgainButton, retryButton;
    /**
     * Kept so setupSectionTabs can remove the old listener on a reload, and so onPageSelected can
     * detach it while it selects a tab from code.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    /**
     * Holds whichever of the submit or result dialog was built last, so onDestroy can dismiss it.
     */
    private AlertDialog submitDialog;
    private boolean isPractise = false;
    /**
     * isResetting is set by the reset button and stops a reload from queuing the swipe hint again.
     * isModernWebView records whether isChromeUpToDate or isWebViewUpToDate passed, and it is
     * handed to every QuestionPagerAdapter built here.
     */
    private boolean isResetting = false, isModernWebView = false;
    /**
     * Shows the swipe hint with a slide-in and schedules its removal 5 s later. The load methods
     * post it 10 s after questions appear, except during a reset.
     */
    private final Runnable showSwipeHintRunnable = new Runnable() {
        @Override
        public void run() {
            swipeText.setVisibility(View.VISIBLE);
            swipeText.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.anim_slide_in_left));
            if (handler != null) {
                handler.postDelayed(hideSwipeHintRunnable, 5000);
            }
        }
    };
    /**
     * isSecondAttempt comes from the secondAttempt extra. It turns a quiz load into practice mode
     * and skips the daily limit check in onCreate.
     */
    private boolean isSubscribled, isDarkMode, isSecondAttempt;
    private String catId, catName;
    private QuestionPagerAdapter questionPagerAdapter;
    /**
     * testAttemptPrefs holds the daily count and date for the free limit. userLevelPrefs holds the
     * lifetime test count. practiseTestPrefs holds the saved page and answers of an unfinished
     * practice quiz.
     */
    private SharedPreferences testAttemptPrefs, userLevelPrefs, practiseTestPrefs;
    private FirebaseAnalytics analytics;
    private UserSession userManager;
    /**
     * Loaded once in onCreate from assets and reused for the submit title, dialog buttons, rank
     * text and number cells.
     */
    private Typeface blackTypeface, boldTypeface, regularTypeface;

    /**
     * Grades the question on screen, sums the locally graded scores, asks the server for rank and
     * percentile at that score, then opens the result dialog with them. Example: three correct at
     * 4 marks and one wrong with 1 negative mark give 4 + 4 + 4 - 1 = 11. On failure nothing
     * further happens, so the result dialog does not open on this path.
     */
    private void loadQuizResultStats() {
        // Passing 0 as the time grades the question on screen first. In practice mode saveAnswer
        // sends nothing, so the time has no effect, and the score loop below already sees the
        // fresh grade.
        saveAnswer(0, questionPager.getCurrentItem());
        double totalUserScore = 0;
        // Grading sets a score equal to the marks for a correct answer and minus the negative
        // marks for a wrong one. Questions that were never graded add whatever score they already
        // hold.
        for (Question question : questions) {
            totalUserScore += question.getScore();
        }

        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userManager.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("QuizId", quizId)
                .add("CurrentScore", totalUserScore)
                .build();

        RestClient.getNewApiInterface().getQuizResultPracticeStats(commonParams.getMap())
                .enqueue(new ResponseResolver<QuizResultPractiseStats>(this, true, true, "quizResultPracticeStats", commonParams.toString()) {
                    @Override
                    public void success(QuizResultPractiseStats stats) {
                        // The rank is passed as "rank/total", for example "12/340".
                        // showResultDialog draws the part after the slash in the regular typeface.
                        showResultDialog(questionPager.getCurrentItem(), stats.getRank() + "/" + stats.getTotalAttempt(), stats.getPercentile());
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
    }

    private boolean isChromeUpToDate() {
        try {
            // getPackageInfo throws when the package is absent, which lands in the catch and
            // returns false. The major version is the text before the first dot, so "72.0.3626"
            // gives 72 and passes. A version name with no dot makes indexOf return -1, substring
            // throws, and the method returns false.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.android.chrome", 0);
            boolean isUptoDate = false;
            if (packageInfo != null) {
                int majorVersion = Integer.parseInt(packageInfo.versionName.substring(0, packageInfo.versionName.indexOf(".")));
                if (majorVersion >= 72)
                    isUptoDate = true;
            }
            return isUptoDate;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same rule as isChromeUpToDate for the system WebView package. A major version of 72
     * or more returns true, and an absent package or a version name that cannot be parsed returns
     * false.
     */
    private boolean isWebViewUpToDate() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.google.android.webview", 0);
            boolean isUptoDate = false;
            if (packageInfo != null) {
                int majorVersion = Integer.parseInt(packageInfo.versionName.substring(0, packageInfo.versionName.indexOf(".")));
                if (majorVersion >= 72)
                    isUptoDate = true;
            }
            return isUptoDate;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing on the first entry. An entry whose conId is 0 is opened as a test through
     * ContentNavigator, with its index in the list. Any other entry opens ContentPageActivity at
     * contentPosition - 1 and passes the whole serialised list, so that screen can keep
     * navigating.
     */
    private void openPreviousContent() {
        if (contentPosition != 0) {
            ContentPageList prevPageList = contentPages.get(contentPosition - 1);

            if (prevPageList.getConId() == 0) {
                finish();
                ContentNavigator.openTest(this, prevPageList.getQuizGuid(), "", prevPageList.getCourseId(), new Gson().toJson(contentPages), contentPages.indexOf(prevPageList));
            } else {
                finish();
                // Called right after finish, so this screen closes with no transition animation.
                overridePendingTransition(0, 0);
                Intent intent = new Intent(this, ContentPageActivity.class);

                Bundle bundle = new Bundle();
                bundle.putLong("conId", prevPageList.getConId());
                bundle.putString("contentType", prevPageList.getContentType());
                bundle.putString("docsVideosList", new Gson().toJson(contentPages));
                bundle.putInt("position", contentPosition - 1);
                bundle.putString("click_src", "Test Screen Previous Button");
                intent.putExtras(bundle);

                startActivity(intent);

                AppUtils.logContentClick(this, TestActivity.class.getSimpleName(), prevPageList.getContentType());
            }
        }
    }

    private void showReportDialog() {
        // The question is captured when the dialog opens, so swiping while the dialog is up does
        // not change which question is reported.
        final Question question = questions.get(questionPager.getCurrentItem());

        analytics.logEvent("TestScr_report_ques_btn_click", null);

        final ReportQuestionDialogBinding binding = ReportQuestionDialogBinding.inflate(getLayoutInflater());

        final AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog)
                .setView(binding.getRoot())
                .create();

        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String explanation = binding.explanationText.getText().toString().trim();
                // Blank or whitespace-only text keeps the dialog open and shows a toast. Only a
                // non-empty explanation dismisses the dialog and reaches the server.
                if (!TextUtils.isEmpty(explanation)) {
                    dialog.dismiss();

                    CommonParams commonParams = new CommonParams.Builder()
                            .add("token", userManager.getToken())
                            .add("apiKey", "YOUR_API_KEY")
                            .add("QuestionId", question.getId())
                            .add("ErrorMessage", explanation)
                            .build();

                    RestClient.getNewApiInterface().reportQuestion(commonParams.getMap())
                            .enqueue(new ResponseResolver<StatusMessage>(TestActivity.this, true, true, "Test_ReportQuestion", commonParams.toString()) {
                                @Override
                                public void success(StatusMessage statusMessage) {
                                    // A 200 status thanks the user. Any other status shows the
                                    // server's header (or the generic error title) and its
                                    // message, and confirming opens a new report dialog so the
                                    // user can try again.
                                    if(statusMessage.getStatus() == 200)
                                    {
                                        Toast.makeText(TestActivity.this, "Thank you for reporting. \nWe will be asking the teacher to check this again in the next 7 days.",
                                                Toast.LENGTH_LONG).show();
                                    }
                                    else{
                                        String title = !TextUtils.isEmpty(statusMessage.getHeaderText()) ? statusMessage.getHeaderText() : getString(R.string.error);

                                        DialogHelper.getInstance(TestActivity.this)
                                                .showDialog(title, statusMessage.getMessage(), getString(R.string.okay), false, new DialogHelper.DialogCallback() {
                                                    @Override
                                                    public void onConfirm() {
                                                        showReportDialog();
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void failure(APIError error) {

                                }
                            });
                } else {
                    Toast.makeText(TestActivity.this, "Please give some explanation", Toast.LENGTH_SHORT).show();
                }
            }
        });

        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The dialog is shown only while the activity is neither finishing nor destroyed, and an
        // exception from show is caught and printed.
        try {
            if (!this.isFinishing() && !this.isDestroyed()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAttemptedCount() {
        // Shows attempted over total, for example 7/20. The count comes from question states, so
        // it changes only after saveAnswer or another step has updated a state.
        attemptedCountText.setText(countAttempted() + "/" + questions.size());
    }

    private void updateCorrectCount() {
        // Shows correct over total. Only grading in practice mode sets state 5, so in one-time
        // mode this stays at 0.
        correctCountText.setText(countCorrect() + "/" + questions.size());
    }

    /**
     * sectionQuesMap maps each section name to the first question in that section. Callers build
     * it as a LinkedHashMap, so keys come in the order the sections first appear, and tab
     * positions follow that order.
     */
    private void setupSectionTabs(final HashMap<String, Question> sectionQuesMap) {
        // A reload (reset) builds the tabs again: the old tabs and their listener go first.
        sectionTabs.removeAllTabs();
        if (tabSelectedListener != null)
            sectionTabs.removeOnTabSelectedListener(tabSelectedListener);
        // onPageSelected uses this list to find the tab for a question's section, so it must keep
        // the same order as the tabs added below.
        sectionNames = new ArrayList<>(sectionQuesMap.keySet());

        for (String sectionName : sectionNames) {
            TabLayout.Tab sectionTab = sectionTabs.newTab();
            sectionTab.setText(sectionName);
            sectionTabs.addTab(sectionTab);
        }

        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Before jumping, the answer on the page being left is saved with the time spent
                // on it, as every other navigation path does.
                lastSubmitTime = System.currentTimeMillis();
                long timeTaken = lastSubmitTime - questionStartTime;
                Logger.log(TAG, "Tab Change Submit Question");
                saveAnswer(timeTaken, questionPager.getCurrentItem());
                updateAttemptedCount();

                try {
                    // Jumps to the first question of the chosen section. indexOf finds it because
                    // the map holds the same objects that are in questions. Any exception here is
                    // caught and printed, so a tab tap cannot crash the screen.
                    String sectionName = sectionNames.get(tab.getPosition());
                    Question question = sectionQuesMap.get(sectionName);
                    int pos = questions.indexOf(question);
                    questionPager.setCurrentItem(pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        sectionTabs.addOnTabSelectedListener(tabSelectedListener);
    }

    final void showLevelUpNotification() {
        // The notification id and the PendingIntent request code are drawn separately, each from 1
        // to 50, and nextInt(50) + 1 never gives 0.
        Random random = new Random();
        int notificationId = random.nextInt(50) + 1;
        // A notification posted to a channel id needs that channel to exist, so the channels are
        // created when this one is absent.
        if (!AppUtils.isNotificationChannelCreated(this, "6432")) {
            AppUtils.createNotificationChannels(this);
        }

        Intent mainIntent = new Intent(this, LevelActivity.class);
        mainIntent.putExtra("userId", String.valueOf(userManager.getUserId()));
        // FLAG_ONE_SHOT lets the intent open LevelActivity only once. The user id travels as a
        // string extra.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (random.nextInt(50) + 1), mainIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "6432");

        builder.setSmallIcon(R.drawable.ic_valmerix_notification);
        builder.setContentTitle("Level Up!!");
        builder.setContentText("Your level has been increased for attempting 3 tests");
        builder.setAutoCancel(true);
        builder.setSound(soundUri);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_large));
        builder.setContentIntent(contentIntent);
        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        notificationStyle.setBigContentTitle("Level Up!!");
        notificationStyle.bigText("Your level has been increased for attempting 3 tests");
        builder.setStyle(notificationStyle);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, and failures from notify are caught, so a notification
        // problem cannot interrupt the test.
        if (notificationManager != null) {
            try {
                notificationManager.notify(notificationId, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void showSubmitDialog(final int position) {
        try {
            // Runs before the dialog is built so its counts include the question on screen. The
            // state update is the same as saveAnswer's one-time branch. With an answer, 9 or 99999
            // becomes 99 and 9999 becomes 999. With the answer cleared, 99 or 99999 becomes 9 and
            // 999 becomes 9999.
            Question question = questions.get(position);
            String message = "";

            if (!question.getAnswerString().isEmpty()) {
                if (question.getState() == 9 || question.getState() == 99999) {
                    question.setState(99);
                } else if (question.getState() == 9999) {
                    question.setState(999);
                }
            } else {
                if (question.getState() == 99 || question.getState() == 99999) {
                    question.setState(9);
                } else if (question.getState() == 999) {
                    question.setState(9999);
                }
            }

            questions.set(position, question);

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_onetime_count, null);

            TextView tvAttempted = view.findViewById(R.id.tvAttemptedCount);
            TextView tvUnattempted = view.findViewById(R.id.tvUnAttemptedCount);
            TextView tvMarked = view.findViewById(R.id.tvMarkedCount);

            tvAttempted.setText(String.format("%02d", countAttempted()));
            tvUnattempted.setText(String.format("%02d", countUnattempted()));
            tvMarked.setText(String.format("%02d", countMarked()));

            int totalQuestions = questions.size();
            int totalUnattempted = countUnattempted();
            SpannableString str = new SpannableString("");
            // The longer warning appears only when more than a quarter of the questions are
            // unattempted, using integer division. With 20 questions, 20 / 4 = 5, so 6 unattempted
            // triggers it and 5 does not.
            if (totalUnattempted > (totalQuestions / 4)) {
                // Under an hour the message counts minutes. Remaining time of one minute or less,
                // or exactly one hour, matches no branch and leaves the message empty. The title
                // then falls back to the generic warning string.
                if (remainingTime > DateUtils.MINUTE_IN_MILLIS && remainingTime < DateUtils.HOUR_IN_MILLIS) {
                    message = String.format("Are you sure you want to submit? You still have " + totalUnattempted
                                    + " questions and %d minutes left!",
                            TimeUnit.MILLISECONDS.toMinutes(remainingTime));
                }
                else if (remainingTime > DateUtils.HOUR_IN_MILLIS) {
                    // Shows hours and the leftover minutes. For 5,400,000 ms, toHours gives 1 and
                    // 90 - 60 = 30 minutes, so the text reads "1 hour 30 minutes". The singular
                    // "hour" is used only when the hour count is exactly 1.
                    if (TimeUnit.MILLISECONDS.toHours(remainingTime) == 1)
                        message = String.format("Are you sure you want to submit? You still have " + totalUnattempted
                                        + " questions and %d hour %d minutes left!",
                                TimeUnit.MILLISECONDS.toHours(remainingTime),
                                TimeUnit.MILLISECONDS.toMinutes(remainingTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingTime)));
                    else
                        message = String.format("Are you sure you want to submit? You still have " + totalUnattempted
                                        + " questions and %d hours %d minutes left!",
                                TimeUnit.MILLISECONDS.toHours(remainingTime),
                                TimeUnit.MILLISECONDS.toMinutes(remainingTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingTime)));
                }
                else{
                    message = "";
                }

                // Text up to and including the question mark uses the black typeface, and the rest
                // uses the regular one at 94% size. When the message is empty this span is not
                // shown, because the title below uses the string resource instead.
                str = new SpannableString(message);
                str.setSpan(new CustomTypefaceSpan("", blackTypeface), 0, message.indexOf("?") + 1, 0);
                str.setSpan(new CustomTypefaceSpan("", regularTypeface), message.indexOf("?") + 1, message.length(), 0);

                str.setSpan(new RelativeSizeSpan(0.94f), message.indexOf("?") + 1, message.length(), 0);
            }

            TextView tvTitle = new TextView(this);
            tvTitle.setText(TextUtils.isEmpty(message) ? getString(R.string.warning_submit_test) : str);
            tvTitle.setTextColor(ContextCompat.getColor(this, R.color.pure_black));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.8f);
            tvTitle.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7.9f, getResources().getDisplayMetrics()), 1);
            int titlePadding = DimenUtil.dpToPx(20);
            tvTitle.setPaddingRelative(titlePadding, titlePadding, titlePadding, DimenUtil.dpToPx(10));

            submitDialog = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog)
                    .setCustomTitle(tvTitle)
                    .setView(view)
                    .setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ending the quiz depends on a running countdown. Only when timer is
                            // set is it cancelled and the quiz ended with the current question's
                            // time, otherwise the click just closes the dialog.
                            dialog.dismiss();
                            if (timer != null) {
                                timer.cancel();

                                lastSubmitTime = System.currentTimeMillis();
                                long timeTaken = lastSubmitTime - questionStartTime;
                                analytics.logEvent("TestScr_test_submit_btn_click", null);
                                endQuiz(timeTaken, questionPager.getCurrentItem(), getString(R.string.submitting));
                            }
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The pager adapter is told the submit was cancelled, then the dialog
                            // closes and the test goes on with the countdown still running.
                            questionPagerAdapter.onSubmitCancelled();
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create();

            // Buttons are styled after show, because getButton returns null until the dialog's
            // views exist. The null checks cover the case where show was skipped for a finishing
            // activity.
            try {
                if (!this.isFinishing() && !this.isDestroyed()) {
                    submitDialog.show();
                }

                Button positiveButton = submitDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setTypeface(blackTypeface);
                    positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    positiveButton.setTextColor(ContextCompat.getColor(this, R.color.darkest_blue_new));
                    // setLetterSpacing exists from API 21, hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        positiveButton.setLetterSpacing(0.04f);
                }

                Button negativeButton = submitDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTypeface(boldTypeface);
                    negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    negativeButton.setTextColor(ContextCompat.getColor(this, R.color.gray));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        negativeButton.setLetterSpacing(0.04f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Any failure while preparing the dialog, such as a bad position, ends in a generic
            // toast instead of a crash.
            e.printStackTrace();
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }

    }

    @SuppressLint("DefaultLocale")
    private void showResultDialog(int questionNo, String rank, String percentile) {
        // Total time leaves out time spent stopped. A test started 10 minutes ago with 2 minutes
        // paused gives 8 minutes.
        long timeTaken = System.currentTimeMillis() - testStartTime - pausedDuration;

        // Grades the question on screen with saveAnswer's rules, in both the one-time and practice
        // forms but with no network call, so the counts below include it.
        Question question = questions.get(questionNo);
        if (!question.getAnswerString().isEmpty()) {
            if (question.getState() == 9 || question.getState() == 99999) {
                if (!isPractise)
                    question.setState(99);
                else {
                    if (!TextUtils.isEmpty(question.getAnswer()) && !TextUtils.isEmpty(question.getAnswerString()) && !question.getAnswerString().equalsIgnoreCase("N")) {
                        if (question.getAnswer().equalsIgnoreCase(question.getAnswerString())) {
                            question.setState(5);
                            question.setScore(Double.parseDouble(question.getMarks()));
                        } else {
                            question.setState(55);
                            question.setScore(0 - Double.parseDouble(question.getNegative()));
                        }
                    }
                }
            } else if (question.getState() == 9999) {
                question.setState(999);
            }
        } else {
            if (question.getState() == 99 || question.getState() == 99999) {
                question.setState(9);
            } else if (question.getState() == 999) {
                question.setState(9999);
            }
        }

        questions.set(questionNo, question);

        TestResultDialogBinding binding = TestResultDialogBinding.inflate(getLayoutInflater());

        // Accuracy is the integer percent of attempted answers that are correct, so 8 correct of
        // 10 attempted gives 80. With nothing attempted it stays 0.
        long accuracy = 0;
        if (countAttempted() != 0)
            accuracy = (countCorrect() * 100) / (countAttempted());

        // Score is correct answers over attempted plus unattempted, truncated. With 8 correct, 10
        // attempted and 10 unattempted, it is 800 / 20 = 40.
        long score = (countCorrect() * 100) / (countUnattempted() + countAttempted());

        String title = "";
        try {
            // The greeting uses the text before the first space of the user name. An exception
            // leaves the title empty.
            title = userManager.getUserName().split(" ")[0];
        }catch (Exception e){
            e.printStackTrace();
        }

        binding.correctCountText.setText(String.format("%02d", countCorrect()));
        binding.incorrectCountText.setText(String.format("%02d", countIncorrect()));
        binding.unattemptedCountText.setText(String.format("%02d", countUnattempted()));

        // Rank and percentile rows show only when both values are non-empty. The local result path
        // passes empty strings and hides them.
        if(!TextUtils.isEmpty(rank) && !TextUtils.isEmpty(percentile)){
            SpannableString spanTitle = new SpannableString(rank);
            spanTitle.setSpan(new CustomTypefaceSpan("", regularTypeface), rank.indexOf("/") + 1, rank.length(), 0);

            binding.rankText.setText(spanTitle);
            binding.percentileText.setText(percentile);
            binding.rankLayout.setVisibility(View.VISIBLE);
            binding.percentileLayout.setVisibility(View.VISIBLE);
        }else {
            binding.rankLayout.setVisibility(View.GONE);
            binding.percentileLayout.setVisibility(View.GONE);
        }

        int unattemptQues = countUnattempted();
        int attemptQues = countAttempted();
        // Half or more unattempted overrides the score-based message. 10 unattempted of 20 is 50%,
        // which shows the attempt-more text.
        double unattemptedPercentage = (unattemptQues * 100.0) / (unattemptQues + attemptQues);
        binding.accuracyText.setText(String.format("%d%%", accuracy));

        // Score bands are checked from the top: 90 and over, then 70, 50, 20, and below 20. A
        // score of 75 with 30% unattempted gives the "Good work" title.
        if (unattemptedPercentage < 50) {
            if (score >= 90) {
                binding.titleText.setText("Brilliant attempt, " + title);
                binding.messageText.setText("Keep up the good work and no goal is too big for you!");
            } else if (score >= 70) {
                binding.titleText.setText("Good work, " + title);
                binding.messageText.setText("Just a little away from perfection. We're sure you will get it next time!");
            } else if (score >= 50) {
                binding.titleText.setText("Not a bad attempt " + title);
                binding.messageText.setText("But you can definitely do better, you have it in you to shine brighter, never forget that and YOU will reach perfection!");
            } else if (score >= 20) {
                binding.titleText.setText(title + ", trying makes you perfect!");
                binding.messageText.setText("And people who keep on trying, never fail! Just come back at this again after learning a bit more!");
            } else {
                binding.titleText.setText("Hey " + title + "!");
                binding.messageText.setText(AppUtils.fromHtml("<b>Don't worry about this!</b> Probably try this again with a bit more revision and you will do well, we're sure!"));
            }
        } else{
            binding.titleText.setText("Hey " + title + "!");
            binding.messageText.setText(AppUtils.fromHtml("<b>Attempt more questions</b> to improve your score - the more you attempt, the better you get!"));
        }


        // Time shows as seconds, as minutes and seconds, or as hours, minutes and seconds.
        // 3,725,000 ms is 3725 s, which shows as 1h 2m 5s.
        if (timeTaken < DateUtils.MINUTE_IN_MILLIS) {
            binding.timeTakenText.setText(String.format("%ds",
                    TimeUnit.MILLISECONDS.toSeconds(timeTaken)));
        } else if (timeTaken < DateUtils.HOUR_IN_MILLIS) {
            binding.timeTakenText.setText(String.format("%dm %ds",
                    TimeUnit.MILLISECONDS.toMinutes(timeTaken),
                    TimeUnit.MILLISECONDS.toSeconds(timeTaken) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeTaken))));
        } else {
            binding.timeTakenText.setText(String.format("%dh %dm %ds",
                    TimeUnit.MILLISECONDS.toHours(timeTaken),
                    TimeUnit.MILLISECONDS.toMinutes(timeTaken) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeTaken)),
                    TimeUnit.MILLISECONDS.toSeconds(timeTaken) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeTaken))));
        }

        // dynamicQuestionCount of -1 marks a test that is not dynamic, and such a test shows the
        // practice instructions string.
        binding.summaryText.setText(dynamicQuestionCount != -1 ? "Dynamic Test session summary" : getString(R.string.practise_test_instructions));

        submitDialog = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog)
                .setView(binding.getRoot())
                .setCancelable(false)
                .create();

        binding.finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDialog.dismiss();
                // Finishing ends the quiz with a time of 0 for the question on screen. Every
                // caller of this dialog is in practice mode, where endQuiz only navigates, so the
                // time is not sent.
                endQuiz(0, questionNo, getString(R.string.loading));
            }
        });

        // Continue goes back to the test, and any grade already set on the question on screen
        // stays.
        binding.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                questionPagerAdapter.onSubmitCancelled();
                submitDialog.dismiss();
            }
        });

        try {
            if (!this.isFinishing() && !this.isDestroyed()) {
                submitDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startCountdown(int timeInMs) {
        // Ticks once a second and keeps remainingTime current for the submit warning. The time
        // shows as HH:MM:SS when at least an hour is left, otherwise MM:SS. So 3,725,000 ms shows
        // 01:02:05 and 125,000 ms shows 02:05.
        timer = new CountDownTimer(timeInMs, DateUtils.SECOND_IN_MILLIS) {
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                String timeMessage;
                if ((millisUntilFinished / 1000 / 60 / 60) > 0)
                    timeMessage = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                else
                    timeMessage = String.format(Locale.ENGLISH, "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                timerText.setText(timeMessage);
            }

            // When time runs out the quiz ends with the question on screen. This is the same
            // endQuiz call as a manual submit, with the loading message.
            public void onFinish() {
                timerText.setText(R.string.time_up);

                lastSubmitTime = System.currentTimeMillis();
                long timeTaken = lastSubmitTime - questionStartTime;
                Logger.log(TAG, "Timer finish End Quiz Click");
                endQuiz(timeTaken, questionPager.getCurrentItem(), getString(R.string.loading));
            }
        }.start();
    }

    final void cancelCountdown() {
        // Clearing the field after cancel leaves timer null. The submit dialog's positive button
        // checks for null before it ends the quiz.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startQuizAttempt() {
        // A placeholder with a spinner replaces the test until the response arrives, and the
        // downloading message follows after 4 s if the request is still pending.
        placeholderLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.startSpinning();

        placeholderText.setText("Setting up your test");
        loadingHandler.postDelayed(downloadingRunnable, 4000);
        noInternetLayout.setVisibility(View.GONE);

        // The quiz is identified by course and quiz guid. The response supplies the quiz id that
        // the later answer, end, stats and share requests use.
        CommonParams commonParams = new CommonParams.Builder()
                .add("CourseID", courseId)
                .add("quizguid", quizGuid)
                .add("token", userManager.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .build();

        RestClient.getNewApiInterface().attemptTest(commonParams.getMap())
                .enqueue(new ResponseResolver<AttemptQuiz>(this, "Test_Attempt", commonParams.toString()) {
                    @Override
                    public void success(AttemptQuiz quiz) {
                        Logger.log(TAG, "Start Test Success: CourseID=" + courseId + ", quizguid=" + quizGuid);
                        progressWheel.setVisibility(View.GONE);
                        progressWheel.stopSpinning();

                        loadingHandler.removeCallbacks(downloadingRunnable);
                        loadingHandler.removeCallbacks(settingUpRunnable);

                        // An empty question list with a non-zero attempt limit and a message shows
                        // limit UI. The value 5 shows the upgrade card, 25 shows the server
                        // message in the placeholder, and any other value only hides the main
                        // layout. With no limit or no message, the screen shows no-questions with
                        // a red retry button.
                        if (quiz.getQuestions() == null || quiz.getQuestions().size() == 0) {
                            if (quiz.getAttemptLimit() != 0 && !TextUtils.isEmpty(quiz.getAttemptMessage())) {
                                mainLayout.setVisibility(View.GONE);
                                if (quiz.getAttemptLimit() == 5) {
                                    placeholderLayout.setVisibility(View.GONE);
                                    limitLayout.setVisibility(View.VISIBLE);

                                    limitMessageText.setText("You can only attempt 3 tests in the free plan but with Infinity you can attempt as many tests as you want without any limit.");
                                    limitTitleText.setText("Maximum Test limit reached for the day!");


                                    learnMoreCard.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppUtils.trackSubscriptionClick(TestActivity.this, "Test Screen limit popup");

                                            Bundle bundle = new Bundle();
                                            bundle.putString("catId", "0");
                                            bundle.putString("catName", "0");
                                            bundle.putString("courseId", "0");
                                            bundle.putString("source", "Test limit popup");
                                            bundle.putString("ad_text", "Maximum test attempt limit reached");

                                            Intent intent = new Intent(TestActivity.this, SubscriptionPaymentActivity.class);
                                            // The reorder-to-front flag is set only when
                                            // REORDER_TASKS is granted. The limit screen then
                                            // finishes.
                                            if (ContextCompat.checkSelfPermission(TestActivity.this, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED) {
                                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            }
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                } else if (quiz.getAttemptLimit() == 25) {
                                    placeholderLayout.setVisibility(View.VISIBLE);
                                    placeholderText.setText(quiz.getAttemptMessage());
                                    retryButton.setVisibility(View.GONE);
                                }
                            } else {
                                mainLayout.setVisibility(View.GONE);
                                placeholderLayout.setVisibility(View.VISIBLE);
                                placeholderText.setText(R.string.no_questions_found);
                                retryButton.setVisibility(View.VISIBLE);
                                retryButton.setText(R.string.retry);
                                retryButton.setBackgroundColor(getResources().getColor(R.color.red));
                                retryButton.setAllCaps(true);
                            }
                        } else {
                            // The activation broadcast is sent once, and the flag stored right
                            // after stops it from being sent again.
                            if (!defaultPrefs.getBoolean("user_activation_attempt_test", false)) {
                                Intent intent = new Intent("user_activated");
                                intent.putExtra("option", "user_activation_attempt_test");
                                LocalBroadcastManager.getInstance(TestActivity.this).sendBroadcast(intent);
                                defaultPrefs.edit().putBoolean("user_activation_attempt_test", true).apply();
                            }

                            // Every quiz that loads adds one to the lifetime count. For a free
                            // user whose count is 5 or more after that, the daily count also goes
                            // up and is saved. For example, a count of 4 before this load becomes
                            // 5 and counts for the day, and onCreate checks that daily count
                            // against 5 on the next open.
                            testCount += 1;
                            userLevelPrefs.edit().putInt("test", testCount).apply();

                            if (!isSubscribled && testCount >= 5) {
                                attemptedTestCount += 1;
                                testAttemptPrefs.edit().putInt("test_attempted", attemptedTestCount).apply();
                            }

                            // With at least two content entries and a known position, the next
                            // entry is stored as up-next content, and reaching the last entry
                            // clears it.
                            if (contentPages != null && contentPages.size() > 1 && contentPosition != -1) {
                                if (contentPosition != contentPages.size() - 1) {
                                    AppUtils.setUpNextContent(TestActivity.this, contentPages.get(contentPosition + 1));
                                } else if (contentPosition == contentPages.size() - 1)
                                    AppUtils.clearUpNextContent(TestActivity.this);
                            }

                            if(!isResetting)
                                handler.postDelayed(showSwipeHintRunnable, 10000);
                            placeholderLayout.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.VISIBLE);
                            // The list is refilled in place rather than replaced, because both
                            // number adapters hold this same list object.
                            questions.clear();
                            questions.addAll(quiz.getQuestions());
                            quizId = String.valueOf(quiz.getId());
                            quizTitle = quiz.getTitle();

                            titleText.setText(quizTitle);

                            // Answers already on the server count as attempted unless they are
                            // empty or "N", the value saveAnswer sends for no answer.
                            int attemptCount = 0;
                            for (Question question : questions) {
                                if(!TextUtils.isEmpty(question.getUserAnswer()) && !question.getUserAnswer().equalsIgnoreCase("N"))
                                    attemptCount += 1;
                            }
                            attemptedCountText.setText(attemptCount + "/" + questions.size());

                            // Both the per-question clock and the whole-test clock start when
                            // questions appear, not when the request was sent.
                            questionStartTime = System.currentTimeMillis();
                            testStartTime = System.currentTimeMillis();

                            // A second attempt runs as practice. The reset option and the
                            // time-taken chronometer replace the countdown, and earlier server
                            // answers are graded at once.
                            if (isSecondAttempt) {
                                isPractise = true;
                                resetTestButton.setVisibility(View.VISIBLE);
                                otherOptionsText.setVisibility(View.VISIBLE);
                                timeLeftLayout.setVisibility(View.GONE);
                                timeTakenLayout.setVisibility(View.VISIBLE);
                                timeTakenChronometer.start();
                                correctLayout.setVisibility(View.VISIBLE);

                                // Grading compares the stored answer with the user's answer,
                                // ignoring case. A match sets state 5 and a score equal to the
                                // marks. A mismatch sets state 55 and minus the negative marks, so
                                // marks "4" and negative "1" give 4 or -1. Empty or "N" answers
                                // keep their state.
                                for (Question question : questions) {
                                    if (!TextUtils.isEmpty(question.getAnswer()) && !TextUtils.isEmpty(question.getUserAnswer()) && !question.getUserAnswer().equalsIgnoreCase("N")) {
                                        if (question.getAnswer().equalsIgnoreCase(question.getUserAnswer())) {
                                            question.setState(5);
                                            question.setScore(Double.parseDouble(question.getMarks()));
                                        } else {
                                            question.setState(55);
                                            question.setScore(0 - Double.parseDouble(question.getNegative()));
                                        }
                                    }
                                }
                                updateCorrectCount();

                                AppUtils.trackTestStarted(TestActivity.this, "Practice: " + quiz.getTitle());

                                // Resuming is offered only when the saved guid matches this quiz
                                // and the saved page lies between 1 and the last index. A saved
                                // page of 0 offers nothing.
                                String practiseQuizGuid = practiseTestPrefs.getString("practise_quiz_guid", "");
                                final int practiseQuestionNo = practiseTestPrefs.getInt("practise_question_no", 0);
                                if (!TextUtils.isEmpty(practiseQuizGuid) && practiseQuizGuid.equalsIgnoreCase(quizGuid) && practiseQuestionNo > 0 && practiseQuestionNo < questions.size()) {
                                    ConfirmDialog.getInstance(TestActivity.this)
                                            .show(null, "Do you want to pick up where you left off?", getString(R.string.yes), getString(R.string.no), false, new ConfirmDialog.ConfirmDialogListener() {
                                                @Override
                                                public void onNegative() {

                                                }

                                                @Override
                                                public void onPositive() {
                                                    Gson gson = new Gson();
                                                    // The saved list replaces the loaded one only when
                                                    // it has the same size, since it is applied by
                                                    // position, and its answers are then graded again
                                                    // from getAnswerString. The pager moves to the saved
                                                    // page either way.
                                                    String practiseQuestionList = practiseTestPrefs.getString("practise_question_list", gson.toJson(new ArrayList<Question>()));
                                                    ArrayList<Question> practiseQuestions = gson.fromJson(practiseQuestionList, new TypeToken<ArrayList<Question>>() {
                                                    }.getType());

                                                    if (!(practiseQuestions.size() == 0) && practiseQuestions.size() == questions.size()) {
                                                        questions.clear();
                                                        questions.addAll(practiseQuestions);

                                                        for (Question question : questions) {
                                                            if (!TextUtils.isEmpty(question.getAnswer()) && !TextUtils.isEmpty(question.getAnswerString()) && !question.getAnswerString().equalsIgnoreCase("N")) {
                                                                if (question.getAnswer().equalsIgnoreCase(question.getAnswerString())) {
                                                                    question.setState(5);
                                                                    question.setScore(Double.parseDouble(question.getMarks()));
                                                                } else {
                                                                    question.setState(55);
                                                                    question.setScore(0 - Double.parseDouble(question.getNegative()));
                                                                }
                                                            }
                                                        }
                                                        updateCorrectCount();
                                                        updateAttemptedCount();
                                                        questionPagerAdapter.notifyDataSetChanged();
                                                    }
                                                    questionPager.setCurrentItem(practiseQuestionNo);
                                                }
                                            });
                                }
                            } else {
                                // Remaining seconds become milliseconds for the countdown, rounded
                                // up, so 1799.5 s gives 1,799,500 ms.
                                int timeInMs = (int) Math.ceil(quiz.getRemainingSeconds() * 1000.0);

                                timeLeftLayout.setVisibility(View.VISIBLE);
                                correctLayout.setVisibility(View.GONE);
                                correctIncorrectLayout.setVisibility(View.GONE);
                                attemptedLayout.setVisibility(View.VISIBLE);
                                startCountdown(timeInMs);

                                // Answers already saved on the server are put back into each
                                // question: types 1 and 2 through markAnswer, types 3 to 5 through
                                // editTextAnswer. Each answered question then gets state 99
                                // whatever its type.
                                for (Question question : questions) {
                                    if (!TextUtils.isEmpty(question.getUserAnswer()) && !question.getUserAnswer().equalsIgnoreCase("N")) {
                                        switch (question.getAnswerType()) {
                                            case 1:
                                            case 2:
                                                question.markAnswer(question.getUserAnswer());
                                                break;
                                            case 3:
                                            case 4:
                                            case 5:
                                                question.editTextAnswer(question.getUserAnswer());
                                                break;
                                        }
                                        question.setState(99);
                                    }
                                }

                                AppUtils.trackTestStarted(TestActivity.this, "OneTime: " + quiz.getTitle());
                            }

                            // Section tabs are built only when the first question has a section.
                            // Questions with no section are left out of the map.
                            if (!TextUtils.isEmpty(questions.get(0).getSection())) {
                                HashMap<String, Question> sectionMap = new LinkedHashMap<>();
                                for (Question question : questions) {
                                    if (!TextUtils.isEmpty(question.getSection())) {
                                        if (!sectionMap.containsKey(question.getSection())) {
                                            sectionMap.put(question.getSection(), question);
                                        }
                                    }
                                }
                                setupSectionTabs(sectionMap);
                            } else {
                                sectionTabs.setVisibility(View.GONE);
                            }

                            // A new adapter is built on every load, so a reset replaces all pages.
                            // Next from a page clicks the next button, which keeps
                            // save-and-advance in one place. Submit from a page follows the same
                            // routing as the toolbar submit button.
                            questionPagerAdapter = new QuestionPagerAdapter(TestActivity.this, questions, isPractise, quizId, isModernWebView);
                            questionPagerAdapter.setOnQuestionActionListener(new QuestionPagerAdapter.OnQuestionActionListener() {
                                @Override
                                public void onNextQuestion(int currentPage) {
                                    if(currentPage < questions.size()){
                                        nextButton.performClick();
                                    }
                                }

                                @Override
                                public void onSubmit() {
                                    if (isPractise){
                                        if(TextUtils.isEmpty(quizId))
                                            showResultDialog(questionPager.getCurrentItem(), "", "");
                                        else
                                            loadQuizResultStats();
                                    }
                                    else
                                        showSubmitDialog(questionPager.getCurrentItem());
                                }
                            });

                            // The calculator is turned on only when the quiz flag is the string
                            // "1".
                            if (!TextUtils.isEmpty(quiz.getIsUseCalculator()) && quiz.getIsUseCalculator().equalsIgnoreCase("1")) {
                                questionPagerAdapter.setCalculatorEnabled(true);
                            } else {
                                questionPagerAdapter.setCalculatorEnabled(false);
                            }

                            questionPager.setAdapter(questionPagerAdapter);

                            // The number strip is refreshed after the adapter is set, then the
                            // pager moves to the first page.
                            numberListAdapter.notifyDataSetChanged();

                            questionPager.setCurrentItem(0);
                            analytics.logEvent("TestScr_first_ques_view", null);
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        Logger.log(TAG, "Start Quiz Failure: CourseID=" + courseId + ", quizguid=" + quizGuid);
                        progressWheel.setVisibility(View.GONE);
                        progressWheel.stopSpinning();
                        loadingHandler.removeCallbacks(downloadingRunnable);
                        loadingHandler.removeCallbacks(settingUpRunnable);
                        mainLayout.setVisibility(View.GONE);
                        placeholderLayout.setVisibility(View.VISIBLE);

                        // With no connection, the no-internet view appears and its try-again
                        // button restarts this same load. Other failures show the server message
                        // and a retry button. When that button shows the retry string, onClick
                        // restarts the load for this test.
                        if (error.isNoInternet()) {
                            noInternetLayout.setVisibility(View.VISIBLE);
                            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startQuizAttempt();
                                }
                            });
                        } else {
                            placeholderText.setText(error.getMessage());
                            noInternetLayout.setVisibility(View.GONE);
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void startDynamicTest() {
        placeholderLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.startSpinning();

        placeholderText.setText("Setting up your test");
        loadingHandler.postDelayed(downloadingRunnable, 4000);
        noInternetLayout.setVisibility(View.GONE);

        // A dynamic test asks for count questions at the given level in the course, and its list
        // is read from getQues rather than getQuestions.
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userManager.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("count", dynamicQuestionCount)
                .add("quesLevel", questionLevel)
                .add("couId", courseId)
                .build();

        RestClient.getNewApiInterface().getDynamicTestQuestions(commonParams.getMap())
                .enqueue(new ResponseResolver<AttemptQuiz>(this, "Test_Dynamic_Course", commonParams.toString()) {
                    @Override
                    public void success(AttemptQuiz quiz) {
                        progressWheel.setVisibility(View.GONE);
                        progressWheel.stopSpinning();

                        loadingHandler.removeCallbacks(downloadingRunnable);
                        loadingHandler.removeCallbacks(settingUpRunnable);

                        if (quiz == null || quiz.getQues() == null || quiz.getQues().size() == 0) {
                            mainLayout.setVisibility(View.GONE);
                            placeholderLayout.setVisibility(View.VISIBLE);
                            placeholderText.setText(R.string.no_questions_found);
                            retryButton.setVisibility(View.VISIBLE);
                        } else {
                            // The stored dynamic test counter stops at 7, so a stored 6 becomes 7
                            // and a stored 7 stays 7.
                            int count = defaultPrefs.getInt("dynamic_test_count", 0);

                            if (count < 7)
                                count++;

                            defaultPrefs.edit().putInt("dynamic_test_count", count).apply();

                            if (!defaultPrefs.getBoolean("user_activation_dynamic_test", false)) {
                                Intent intent = new Intent("user_activated");
                                intent.putExtra("option", "user_activation_dynamic_test");
                                LocalBroadcastManager.getInstance(TestActivity.this).sendBroadcast(intent);
                                defaultPrefs.edit().putBoolean("user_activation_dynamic_test", true).apply();
                            }

                            if(!isResetting)
                                handler.postDelayed(showSwipeHintRunnable, 10000);
                            placeholderLayout.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.VISIBLE);
                            questions.clear();
                            questions.addAll(quiz.getQues());
                            // When fewer questions come back than were asked for, the toast gives
                            // the actual number.
                            if(questions.size() < dynamicQuestionCount)
                                Toast.makeText(TestActivity.this, "Maximum questions available: " + questions.size(), Toast.LENGTH_LONG).show();
                            isPractise = true;
                            timeLeftLayout.setVisibility(View.GONE);
                            timeTakenLayout.setVisibility(View.VISIBLE);
                            timeTakenChronometer.start();
                            correctLayout.setVisibility(View.VISIBLE);
                            titleText.setText(testName);

                            for (Question question : questions) {
                                if (!TextUtils.isEmpty(question.getAnswer()) && !TextUtils.isEmpty(question.getUserAnswer()) && !question.getUserAnswer().equalsIgnoreCase("N")) {
                                    if (question.getAnswer().equalsIgnoreCase(question.getUserAnswer())) {
                                        question.setState(5);
                                        question.setScore(Double.parseDouble(question.getMarks()));
                                    } else {
                                        question.setState(55);
                                        question.setScore(0 - Double.parseDouble(question.getNegative()));
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(questions.get(0).getSection())) {
                                HashMap<String, Question> sectionMap = new LinkedHashMap<>();
                                for (Question question : questions) {
                                    if (!TextUtils.isEmpty(question.getSection())) {
                                        if (!sectionMap.containsKey(question.getSection())) {
                                            sectionMap.put(question.getSection(), question);
                                        }
                                    }
                                }

                                setupSectionTabs(sectionMap);
                            } else {
                                sectionTabs.setVisibility(View.GONE);
                            }

                            updateCorrectCount();
                            updateAttemptedCount();

                            // This path runs only when topicId is empty, because onCreate, retry
                            // and reset try a topic test first, so the adapter gets an empty id.
                            questionPagerAdapter = new QuestionPagerAdapter(TestActivity.this, questions, isPractise, topicId, isModernWebView);
                            questionPagerAdapter.setOnQuestionActionListener(new QuestionPagerAdapter.OnQuestionActionListener() {
                                @Override
                                public void onNextQuestion(int currentPage) {
                                    if(currentPage < questions.size()){
                                        nextButton.performClick();
                                    }
                                }

                                @Override
                                public void onSubmit() {
                                    if (isPractise){
                                        // quizId is set only by startQuizAttempt, so for a dynamic
                                        // test submit goes straight to the local result dialog
                                        // with no rank request.
                                        if(TextUtils.isEmpty(quizId))
                                            showResultDialog(questionPager.getCurrentItem(), "", "");
                                        else
                                            loadQuizResultStats();
                                    }
                                    else
                                        showSubmitDialog(questionPager.getCurrentItem());
                                }
                            });

                            questionStartTime = System.currentTimeMillis();
                            testStartTime = System.currentTimeMillis();
                            questionPager.setAdapter(questionPagerAdapter);

                            analytics.logEvent("TestScr_first_ques_view", null);

                            numberListAdapter.notifyDataSetChanged();

                            questionPager.setCurrentItem(0);

                            AppUtils.trackTestStarted(TestActivity.this, testName);
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        progressWheel.setVisibility(View.GONE);
                        progressWheel.stopSpinning();
                        loadingHandler.removeCallbacks(downloadingRunnable);
                        loadingHandler.removeCallbacks(settingUpRunnable);
                        mainLayout.setVisibility(View.GONE);

                        if (error.isNoInternet()) {
                            placeholderLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startDynamicTest();
                                }
                            });
                        } else {
                            // When the server's error text contains the keyword checked here, the
                            // limit screen replaces the placeholder. Any other message shows in
                            // the placeholder with a red retry button.
                            if(!TextUtils.isEmpty(error.getMessage()) && error.getMessage().toLowerCase().contains("infinity")){
                                placeholderLayout.setVisibility(View.GONE);
                                limitLayout.setVisibility(View.VISIBLE);

                                limitMessageText.setText(R.string.dynamic_test_limit_message);
                                limitTitleText.setText(R.string.maximum_dynamic_test_limit_reached);

                                // This card sends the screen's course and category to the
                                // subscription page, while the quiz limit card sends zeros.
                                learnMoreCard.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AppUtils.trackSubscriptionClick(TestActivity.this, "Test Screen Dynamic Test limit");

                                        Bundle bundle = new Bundle();
                                        bundle.putString("courseId", courseId);
                                        bundle.putString("catId", catId);
                                        bundle.putString("catName", catName);
                                        bundle.putString("source", "Dynamic Test limit reached");
                                        bundle.putString("ad_text", "Maximum dynamic test attempt limit reached");

                                        Intent intent = new Intent(TestActivity.this, SubscriptionPaymentActivity.class);
                                        if (ContextCompat.checkSelfPermission(TestActivity.this, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED) {
                                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        }
                                        intent.putExtras(bundle);
                                        startActivity(intent);

                                        analytics.logEvent("DynamicTestScreen_join_infinity_text", null);

                                        finish();
                                    }
                                });
                            } else{
                                placeholderLayout.setVisibility(View.VISIBLE);
                                limitLayout.setVisibility(View.GONE);
                                placeholderText.setText(error.getMessage());
                                noInternetLayout.setVisibility(View.GONE);
                                retryButton.setVisibility(View.VISIBLE);
                                retryButton.setText(R.string.retry);
                                retryButton.setBackgroundColor(getResources().getColor(R.color.red));
                                retryButton.setAllCaps(true);
                            }
                        }
                    }
                });
    }

    /**
     * Loads a practice test for topicId. Like the dynamic test it grades locally, and it also
     * offers the reset option.
     */
    private void startTopicTest() {
        placeholderLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.startSpinning();

        placeholderText.setText("Setting up your test");
        loadingHandler.postDelayed(downloadingRunnable, 4000);
        noInternetLayout.setVisibility(View.GONE);

        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userManager.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("topicId", topicId)
                .build();

        RestClient.getNewApiInterface().attemptTopicTest(commonParams.getMap())
                .enqueue(new ResponseResolver<AttemptQuiz>(this, "Test_Start_Topic", commonParams.toString()) {
                    @Override
                    public void success(AttemptQuiz quiz) {
                        progressWheel.setVisibility(View.GONE);
                        progressWheel.stopSpinning();

                        loadingHandler.removeCallbacks(downloadingRunnable);
                        loadingHandler.removeCallbacks(settingUpRunnable);

                        if (quiz == null || quiz.getQues() == null || quiz.getQues().size() == 0) {
                            mainLayout.setVisibility(View.GONE);
                            placeholderLayout.setVisibility(View.VISIBLE);
                            placeholderText.setText(R.string.no_questions_found);
                            retryButton.setVisibility(View.VISIBLE);
                        } else {
                            if(!isResetting)
                                handler.postDelayed(showSwipeHintRunnable, 10000);
                            placeholderLayout.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.VISIBLE);
                            questions.clear();
                            questions.addAll(quiz.getQues());
                            isPractise = true;
                            resetTestButton.setVisibility(View.VISIBLE);
                            otherOptionsText.setVisibility(View.VISIBLE);
                            timeLeftLayout.setVisibility(View.GONE);
                            timeTakenLayout.setVisibility(View.VISIBLE);
                            timeTakenChronometer.start();
                            correctLayout.setVisibility(View.VISIBLE);
                            titleText.setText(testName);

                            for (Question question : questions) {
                                if (!TextUtils.isEmpty(question.getAnswer()) && !TextUtils.isEmpty(question.getUserAnswer()) && !question.getUserAnswer().equalsIgnoreCase("N")) {
                                    if (question.getAnswer().equalsIgnoreCase(question.getUserAnswer())) {
                                        question.setState(5);
                                        question.setScore(Double.parseDouble(question.getMarks()));
                                    } else {
                                        question.setState(55);
                                        question.setScore(0 - Double.parseDouble(question.getNegative()));
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(questions.get(0).getSection())) {
                                HashMap<String, Question> sectionMap = new LinkedHashMap<>();
                                for (Question question : questions) {
                                    if (!TextUtils.isEmpty(question.getSection())) {
                                        if (!sectionMap.containsKey(question.getSection())) {
                                            sectionMap.put(question.getSection(), question);
                                        }
                                    }
                                }

                                setupSectionTabs(sectionMap);
                            } else {
                                sectionTabs.setVisibility(View.GONE);
                            }

                            updateCorrectCount();
                            updateAttemptedCount();

                            // For topic tests, topicId is the id handed to the pager adapter.
                            questionPagerAdapter = new QuestionPagerAdapter(TestActivity.this, questions, isPractise, topicId, isModernWebView);
                            questionPagerAdapter.setOnQuestionActionListener(new QuestionPagerAdapter.OnQuestionActionListener() {
                                @Override
                                public void onNextQuestion(int currentPage) {
                                    if(currentPage < questions.size()){
                                        nextButton.performClick();
                                    }
                                }

                                @Override
                                public void onSubmit() {
                                    if (isPractise){
                                        if(TextUtils.isEmpty(quizId))
                                            showResultDialog(questionPager.getCurrentItem(), "", "");
                                        else
                                            loadQuizResultStats();
                                    }
                                    else
                                        showSubmitDialog(questionPager.getCurrentItem());
                                }
                            });

                            // Only the whole-test clock is set here. questionStartTime keeps its
                            // earlier value until the first swipe settles.
                            testStartTime = System.currentTimeMillis();
                            questionPager.setAdapter(questionPagerAdapter);

                            numberListAdapter.notifyDataSetChanged();

                            questionPager.setCurrentItem(0);

                            analytics.logEvent("TestScr_first_ques_view", null);

                            AppUtils.trackTestStarted(TestActivity.this, "TopicTest: " + quiz.getTitle());
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        progressWheel.setVisibility(View.GONE);
                        progressWheel.stopSpinning();
                        loadingHandler.removeCallbacks(downloadingRunnable);
                        loadingHandler.removeCallbacks(settingUpRunnable);
                        mainLayout.setVisibility(View.GONE);
                        placeholderLayout.setVisibility(View.VISIBLE);

                        if (error.isNoInternet()) {
                            noInternetLayout.setVisibility(View.VISIBLE);
                            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startTopicTest();
                                }
                            });
                        } else {
                            placeholderText.setText(error.getMessage());
                            noInternetLayout.setVisibility(View.GONE);
                            retryButton.setVisibility(View.VISIBLE);
                        }
                        // The retry button is made visible on both failure branches, including the
                        // no-internet one.
                        retryButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    // Question states: 99 answered, 5 correct, 55 incorrect, 999 marked and answered,
    // 9999 marked and unanswered, 9 and 99999 unanswered.
    public int countUnattempted() {
        int count = 0;
        // State 9999 counts here and also in countMarked, so the unattempted and marked counts can
        // overlap.
        for (Question p : questions)
            if (p.getState() == 9 || p.getState() == 99999
                    || p.getState() == 9999)
                count++;
        return count;
    }

    public int countCorrect() {
        int count = 0;
        for (Question p : questions)
            if (p.getState() == 5)
                count++;
        return count;
    }

    public int countIncorrect() {
        int count = 0;
        for (Question p : questions)
            if (p.getState() == 55)
                count++;
        return count;
    }

    /**
     * States 5 and 55 count here, so in practice mode attempted is correct plus incorrect plus any
     * 99 or 999 entries. A question in state 999 counts both here and in countMarked.
     */
    public int countAttempted() {
        int count = 0;
        for (Question p : questions)
            if (p.getState() == 99 || p.getState() == 5
                    || p.getState() == 55 || p.getState() == 999)
                count++;
        return count;
    }

    public int countMarked() {
        int count = 0;
        for (Question p : questions)
            if (p.getState() == 9999 || p.getState() == 999)
                count++;
        return count;
    }

    /**
     * Without a focused view there is no window token to hide the keyboard from, so nothing
     * happens.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Updates the state of the question at position from its answer text, then sends it to the
     * server in one-time mode only. With an answer, 9 or 99999 becomes 99 in one-time mode, or is
     * graded to 5 or 55 in practice mode, and 9999 becomes 999. With no answer, 99 or 99999
     * becomes 9 and 999 becomes 9999. Other states such as 5 and 55 keep their value, so a graded
     * practice answer is not graded again.
     */
    public void saveAnswer(long timeTaken, final int position) {
        if (questions == null) {
            return;
        }

        final Question question = questions.get(position);

        if (!question.getAnswerString().isEmpty()) {
            if (question.getState() == 9 || question.getState() == 99999) {
                if (!isPractise)
                    question.setState(99);
                else {
                    if (!TextUtils.isEmpty(question.getAnswer()) && !TextUtils.isEmpty(question.getAnswerString()) && !question.getAnswerString().equalsIgnoreCase("N")) {
                        if (question.getAnswer().equalsIgnoreCase(question.getAnswerString())) {
                            question.setState(5);
                            question.setScore(Double.parseDouble(question.getMarks()));
                        } else {
                            question.setState(55);
                            question.setScore(0 - Double.parseDouble(question.getNegative()));
                        }
                    }
                }
            } else if (question.getState() == 9999) {
                question.setState(999);
            }
        } else {
            if (question.getState() == 99 || question.getState() == 99999) {
                question.setState(9);
            } else if (question.getState() == 999) {
                question.setState(9999);
            }
        }

        // The answer text is read after the state update, and an empty answer is sent as "N".
        String answer = question.getAnswerString();
        questions.set(position, question);

        if(answer.isEmpty())
            answer = "N";

        // Practice answers stay local, and only one-time mode saves each answer on the server.
        if (!isPractise) {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("quizid", quizId)
                    .add("quizGuid", quizGuid)
                    .add("QuestionId", question.getId())
                    .add("selectedValue", answer)
                    .add("token", userManager.getToken())
                    .add("apiKey", "YOUR_API_KEY")
                    .add("timeTaken", timeTaken)
                    .build();

            // A time of over 300,000 ms (five minutes) on one question is logged before sending.
            if (timeTaken > 300000)
                Logger.log(TAG, "Submit Question Overtime: quizid=" + quizId + ", QuestionId=" + question.getId() + ", timeTaken=" + timeTaken);

            // The response is handled by SaveAnswerResolver, which receives the parameters, the
            // time and the position.
            RestClient.getNewApiInterface(15).saveQuestionsAnswerOneTime(commonParams.getMap())
                    .enqueue(new SaveAnswerResolver(this, TestActivity.this, "Test_OneTime_SaveQuestionsAnswer", commonParams.toString(), commonParams, timeTaken, position));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open options panel. With questions loaded, it starts the submit
        // flow through the submit button instead of leaving. Only a test with no questions lets
        // back close the screen.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (questions != null && questions.size() != 0) {
                submitButton.performClick();
            } else
                super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivPrevious:
                // Previous and next save the current page's answer with its time before moving.
                // ViewPager clamps the target, so previous on the first page and next on the last
                // stay put, but the answer is still saved.
                lastSubmitTime = System.currentTimeMillis();
                long timeTaken = lastSubmitTime - questionStartTime;
                Logger.log(TAG, "Previous Button Submit Question");
                saveAnswer(timeTaken, questionPager.getCurrentItem());
                questionPager.setCurrentItem(questionPager.getCurrentItem() - 1);
                updateAttemptedCount();
                if (isPractise)
                    updateCorrectCount();
                break;

            case R.id.ivNext:
                lastSubmitTime = System.currentTimeMillis();
                timeTaken = lastSubmitTime - questionStartTime;
                Logger.log(TAG, "Next Button Submit Question");
                saveAnswer(timeTaken, questionPager.getCurrentItem());
                questionPager.setCurrentItem(questionPager.getCurrentItem() + 1);
                updateAttemptedCount();
                if (isPractise)
                    updateCorrectCount();
                break;

            case R.id.ivOpen:
                analytics.logEvent("TestScr_option_btn", null);
                // The grid adapter is detached and attached again so every cell redraws with the
                // current states and page highlight.
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                numberGridView.setAdapter(null);
                numberGridView.setAdapter(gridAdapter);
                numberGridView.setExpanded(true);
                break;

            // Practice tests with a server quiz id fetch rank and percentile first. Practice tests
            // without one show the result at once, and one-time tests show the submit
            // confirmation.
            case R.id.ivSubmit:
                analytics.logEvent("TestScr_test_exit", null);
                if (isPractise){
                    if(TextUtils.isEmpty(quizId))
                        showResultDialog(questionPager.getCurrentItem(), "", "");
                    else
                        loadQuizResultStats();
                }
                else
                    showSubmitDialog(questionPager.getCurrentItem());
                break;

            case R.id.ivSettings:
                PopupMenu popupMenu = new PopupMenu(this, view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_test, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_report:
                                showReportDialog();
                                break;
                            case R.id.action_test_options:
                                optionsButton.performClick();
                                break;
                            case R.id.action_submit:
                                submitButton.performClick();
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.show();
                break;

            // Both share entries ask the server for a link to this quiz and differ only in
            // linkType and analytics. An empty URL shows a generic error dialog.
            case R.id.ivShare:
                AppUtils.logShareClick(this, "Test Screen Top");
                LoadingDialog.show(this, "Sharing this test...");
                CommonParams commonParams = new CommonParams.Builder()
                        .add("token", userManager.getToken())
                        .add("apiKey", "YOUR_API_KEY")
                        .add("Id", quizId)
                        .add("type", 3)
                        .add("userId", userManager.getUserId())
                        .add("catId", defaultPrefs.getString("catId", "0"))
                        .add("catName", defaultPrefs.getString("catName", "0"))
                        .add("linkType", 34)
                        .build();

                RestClient.getNewApiInterface().createWebUrl(commonParams.getMap())
                        .enqueue(new ResponseResolver<StatusMessage>(TestActivity.this, false, true, "CreateWebUrl", commonParams.toString()) {
                            @Override
                            public void success(StatusMessage statusMessage) {
                                // The loading dialog shown before the request is dismissed here,
                                // then the share text quotes the quiz title followed by the link.
                                LoadingDialog.dismiss();

                                if (!TextUtils.isEmpty(statusMessage.getUrl())) {
                                    String message = "Hey, how much can you score in this test: \"" + quizTitle + "\"? " + statusMessage.getUrl();
                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    sharingIntent.setType("text/plain");
                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                                    startActivity(Intent.createChooser(sharingIntent, "Share using"));
                                } else {

                                    DialogHelper.getInstance(TestActivity.this)
                                            .showDialog(null, getString(R.string.something_went_wrong), "OK", false, new DialogHelper.DialogCallback() {
                                                @Override
                                                public void onConfirm() {

                                                }
                                            });
                                }
                            }

                            @Override
                            public void failure(APIError error) {

                            }
                        });
                break;

            case R.id.tvShareTest:
                AppUtils.logShareClick(this, "Test Screen Share test button");
                analytics.logEvent("TestScr_optionScr_share_text_click", null);
                LoadingDialog.show(this, "Sharing this test...");
                CommonParams commonParam = new CommonParams.Builder()
                        .add("token", userManager.getToken())
                        .add("apiKey", "YOUR_API_KEY")
                        .add("Id", quizId)
                        .add("type", 3)
                        .add("userId", userManager.getUserId())
                        .add("catId", defaultPrefs.getString("catId", "0"))
                        .add("catName", defaultPrefs.getString("catName", "0"))
                        .add("linkType", 35)
                        .build();

                RestClient.getNewApiInterface().createWebUrl(commonParam.getMap())
                        .enqueue(new ResponseResolver<StatusMessage>(TestActivity.this, false, true, "CreateWebUrl", commonParam.toString()) {
                            @Override
                            public void success(StatusMessage statusMessage) {
                                LoadingDialog.dismiss();

                                if (!TextUtils.isEmpty(statusMessage.getUrl())) {
                                    String message = "Hey, how much can you score in this test: \"" + quizTitle + "\"? " + statusMessage.getUrl();
                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    sharingIntent.setType("text/plain");
                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                                    startActivity(Intent.createChooser(sharingIntent, "Share using"));
                                } else {

                                    DialogHelper.getInstance(TestActivity.this)
                                            .showDialog(null, getString(R.string.something_went_wrong), "OK", false, new DialogHelper.DialogCallback() {
                                                @Override
                                                public void onConfirm() {

                                                }
                                            });
                                }
                            }

                            @Override
                            public void failure(APIError error) {

                            }
                        });
                break;

            // Opens the home screen at tab 0 and finishes this screen, logging the max-limit
            // cancel event.
            case R.id.ivGoToLearnTab:
                Intent intent = new Intent(TestActivity.this, HomeActivity.class);
                intent.putExtra("tab_index", 0);
                if (ContextCompat.checkSelfPermission(TestActivity.this, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                startActivity(intent);
                finish();

                Bundle bundle = new Bundle();
                bundle.putString("Activity", TestActivity.class.getSimpleName());
                analytics.logEvent("MaxLimit_popup_cancel", bundle);
                break;

            // Builds the up-next sheet with the previous entry when there is one, then up to three
            // following entries. With contentPosition 2 in a list of 10, the list holds indices 3,
            // 4 and 5.
            case R.id.rlBottomBar:
                final View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_dialog_up_next, null);
                BottomSheetListView listView = sheetView.findViewById(R.id.bottomListView);
                LinearLayout llPrevious = sheetView.findViewById(R.id.llPrevious);

                if (contentPosition > 0) {
                    llPrevious.setVisibility(View.VISIBLE);

                    TextView tvPreviousTitle = sheetView.findViewById(R.id.tvPreviousTitle);
                    TextView tvContentType = sheetView.findViewById(R.id.tvContentType);
                    TextView tvQuestionCount = sheetView.findViewById(R.id.tvQuestionCount);
                    TextView tvDuration = sheetView.findViewById(R.id.tvDuration);

                    final ContentPageList prevPageList = contentPages.get(contentPosition - 1);

                    tvPreviousTitle.setText(prevPageList.getTitle());
                    if (!TextUtils.isEmpty(prevPageList.getDuration())) {
                        tvDuration.setText(prevPageList.getDuration());
                        tvDuration.setVisibility(View.VISIBLE);
                    } else
                        tvDuration.setVisibility(View.GONE);

                    // An entry with conId 0 is shown as a test, with its duration in minutes and
                    // its question count. The duration value "518400" is shown as the
                    // no-time-limit label instead.
                    if (prevPageList.getConId() != 0) {
                        tvContentType.setText(R.string.doc);
                    } else {
                        tvContentType.setText(R.string.test);
                        if (!TextUtils.isEmpty(prevPageList.getDuration())) {
                            tvDuration.setVisibility(View.VISIBLE);
                            if (prevPageList.getDuration().equals("518400"))
                                tvDuration.setText(R.string.no_time_limit);
                            else
                                tvDuration.setText(String.format("%s min", prevPageList.getDuration()));
                        } else
                            tvDuration.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(prevPageList.getQuestionCount())) {
                            tvQuestionCount.setText(String.format("%s ques", prevPageList.getQuestionCount()));
                            tvQuestionCount.setVisibility(View.VISIBLE);
                        } else
                            tvQuestionCount.setVisibility(View.GONE);
                    }

                    llPrevious.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPreviousContent();
                        }
                    });
                } else {
                    llPrevious.setVisibility(View.GONE);
                }

                // On the last entry no up-next list is attached, so only the previous entry and
                // the view-all link remain.
                if (contentPosition != (contentPages.size() - 1)) {
                    final ArrayList<ContentPageList> upNextList = new ArrayList<>();
                    for (int i = contentPosition + 1; i < contentPosition + 4 && i < contentPages.size(); i++) {
                        upNextList.add(contentPages.get(i));
                    }

                    UpNextAdapter adapter = new UpNextAdapter(this, upNextList);
                    adapter.setListener(new UpNextAdapter.Listener() {
                    });
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            final ContentPageList nextContent = upNextList.get(position);

                            // Tests open through ContentNavigator with their index in the full
                            // list, and other content opens ContentPageActivity. Either way this
                            // screen finishes.
                            if (nextContent.getConId() == 0) {
                                ContentNavigator.openTest(TestActivity.this, nextContent.getQuizGuid(), "", nextContent.getCourseId(), new Gson().toJson(contentPages), contentPages.indexOf(nextContent));
                                finish();
                            } else {
                                overridePendingTransition(0, 0);
                                Intent intent = new Intent(TestActivity.this, ContentPageActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putLong("conId", upNextList.get(position).getConId());
                                bundle.putString("contentType", nextContent.getContentType());
                                bundle.putString("docsVideosList", new Gson().toJson(contentPages));
                                bundle.putInt("position", contentPages.indexOf(nextContent));
                                bundle.putString("click_src", "Test Screen Bottom List");
                                intent.putExtras(bundle);

                                startActivity(intent);
                                finish();

                                AppUtils.logContentClick(TestActivity.this, TestActivity.class.getSimpleName(), nextContent.getContentType());
                            }
                        }
                    });
                }

                TextView vAllTextView = sheetView.findViewById(R.id.tvViewAll);
                vAllTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"));
                vAllTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                bottomSheet = new BottomSheetDialog(this);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setContentView(sheetView);
                // Dismissing the sheet in any way, including a touch outside it, finishes the
                // screen. This makes the sheet the last step after endQuiz opens it for a practice
                // test.
                bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

                try {
                    if(!this.isFinishing() && !this.isDestroyed()) {
                        bottomSheet.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tvRetry:
                // Retry acts only while the button shows the retry string. The load is chosen in
                // the same order as onCreate: quiz guid, then topic, then a dynamic count.
                if (retryButton.getText().toString().equalsIgnoreCase(getString(R.string.retry))) {
                    if (!TextUtils.isEmpty(quizGuid))
                        startQuizAttempt();
                    else if (!TextUtils.isEmpty(topicId))
                        startTopicTest();
                    else if (dynamicQuestionCount != -1)
                        startDynamicTest();
                }
                break;

            case R.id.tvResetTest:
                // Reset loads the same test again from the server, which rebuilds the adapter and
                // tabs, and isResetting stops another swipe hint from being queued.
                isResetting = true;
                questionPager.setCurrentItem(0);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                if (!TextUtils.isEmpty(quizGuid))
                    startQuizAttempt();
                else if (!TextUtils.isEmpty(topicId))
                    startTopicTest();
                else if (dynamicQuestionCount != -1 && !TextUtils.isEmpty(courseId))
                    startDynamicTest();
                break;
        }
    }

    /**
     * Reads stored counters, intent extras and views, wires the listeners, then starts one of the
     * three loads or shows an error. Missing extras default to empty strings, -1 for position and
     * count, 0 for level and false for second attempt.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_test);

        userLevelPrefs = getSharedPreferences("user_level", MODE_PRIVATE);
        testCount = userLevelPrefs.getInt("test", 0);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        testAttemptPrefs = getSharedPreferences("test_attempt_pref", MODE_PRIVATE);
        attemptedTestCount = testAttemptPrefs.getInt("test_attempted", 0);
        practiseTestPrefs = getSharedPreferences("pref_practise_test", MODE_PRIVATE);

        blackTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        userManager = new UserSession(this);
        isSubscribled = userManager.getUserData() != null && userManager.getUserData().isSubscribed();
        analytics = FirebaseAnalytics.getInstance(this);

        questions = new ArrayList<>();

        catId = defaultPrefs.getString("catId", "0");
        catName = defaultPrefs.getString("catName", "0");

        handler = new Handler();
        loadingHandler = new Handler();

        // The two loading messages chain: downloading appears 4 s after a load starts and
        // schedules setting-up 4 s later. Both run on loadingHandler, so a response can remove
        // them together.
        downloadingRunnable = new Runnable() {
            @Override
            public void run() {
                LoadingDialog.show(TestActivity.this, "Downloading Questions...");
                loadingHandler.postDelayed(settingUpRunnable, 4000);
            }
        };

        settingUpRunnable = new Runnable() {
            @Override
            public void run() {
                LoadingDialog.show(TestActivity.this, "Setting up Interface...");
            }
        };

        if (getIntent().getExtras() != null) {
            quizGuid = getIntent().getExtras().getString("quizGuid", "");
            courseId = getIntent().getExtras().getString("courseId", "");
            contentPosition = getIntent().getExtras().getInt("position", -1);
            dynamicQuestionCount = getIntent().getExtras().getInt("count", -1);
            questionLevel = getIntent().getExtras().getInt("quesLevel", 0);
            testName = getIntent().getExtras().getString("name", "");
            subCourseId = getIntent().getExtras().getString("subCourseId", "");
            Gson gson = new Gson();
            // A missing content list defaults to an empty list, so later size checks see 0
            // entries.
            String json = getIntent().getExtras().getString("docsVideosList", gson.toJson(new ArrayList<ContentPageList>()));
            contentPages = gson.fromJson(json, new TypeToken<ArrayList<ContentPageList>>() {
            }.getType());
            isSecondAttempt = getIntent().getExtras().getBoolean("secondAttempt", false);
            topicId = getIntent().getExtras().getString("topicId", "");
        }

        // Checked once at creation, and either package meeting the version rule is enough.
        isModernWebView = (isChromeUpToDate() || isWebViewUpToDate());

        retryButton = findViewById(R.id.tvRetry);
        tryAgainButton = findViewById(R.id.tvTryAgain);
        TextView tvCorrectLabel = findViewById(R.id.tvCorrectLabel);
        TextView tvAttemptedLabel = findViewById(R.id.tvAttemptedLabel);
        TextView tvTimeLabel = findViewById(R.id.tvTimeLabel);
        TextView tvStartingLabel = findViewById(R.id.tvStartingOnLabel);
        TextView tvEndingLabel = findViewById(R.id.tvEndingOnLabel);
        TextView tvMarkedLabel = findViewById(R.id.tvMarkedLabel);
        TextView tvCurrentLabel = findViewById(R.id.tvCurrentLabel);
        TextView tvCorrect = findViewById(R.id.tvCorrect);
        TextView tvIncorrect = findViewById(R.id.tvIncorrect);
        sectionTabs = findViewById(R.id.tabs);
        optionsButton = findViewById(R.id.ivOpen);
        submitButton = findViewById(R.id.ivSubmit);
        ImageView shareButton = findViewById(R.id.ivShare);
        ImageView goToLearnTabButton = findViewById(R.id.ivGoToLearnTab);
        ImageView settingsButton = findViewById(R.id.ivSettings);
        nextButton = findViewById(R.id.ivNext);
        timeLeftLayout = findViewById(R.id.llTimeLeft);
        timeTakenLayout = findViewById(R.id.llTimeTaken);
        correctLayout = findViewById(R.id.llCorrect);
        correctIncorrectLayout = findViewById(R.id.llCorrectInCorrect);
        noInternetLayout = findViewById(R.id.llNoInternet);
        limitLayout = findViewById(R.id.llLimit);
        LinearLayout dragView = findViewById(R.id.drag_view);
        progressWheel = findViewById(R.id.progress_wheel);
        placeholderLayout = findViewById(R.id.rlPlaceholder);
        mainLayout = findViewById(R.id.rlMainLayout);
        attemptedLayout = findViewById(R.id.llAttempted);
        bottomBarLayout = findViewById(R.id.rlBottomBar);
        final RelativeLayout topBarLayout = findViewById(R.id.toolbar);
        timerText = findViewById(R.id.tvTimer);
        correctCountText = findViewById(R.id.tvCorrectCount);
        limitTitleText = findViewById(R.id.tvLimit);
        limitMessageText = findViewById(R.id.tvLimitMessage);
        placeholderText = findViewById(R.id.tvPlaceholder);
        attemptedCountText = findViewById(R.id.tvAttemptedCount);
        swipeText = findViewById(R.id.tvSwipe);
        shareTestButton = findViewById(R.id.tvShareTest);
        titleText = findViewById(R.id.tvTitle);
        resetTestButton = findViewById(R.id.tvResetTest);
        otherOptionsText = findViewById(R.id.tvOtherOptions);
        learnMoreCard = findViewById(R.id.cvLearnMore);
        questionPager = findViewById(R.id.viewPager);
        numberListView = findViewById(R.id.rvNumbers);
        numberGridView = findViewById(R.id.gridView);
        slidingPanel = findViewById(R.id.sliding_layout);
        timeTakenChronometer = findViewById(R.id.cTimeTaken);

        // Dark mode is read from the night bits of the current configuration, and it only changes
        // how state 9 cells are drawn.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                isDarkMode = true;
                break;
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                isDarkMode = false;
                break;
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        numberListView.setLayoutManager(linearLayoutManager);
        // Both number adapters receive the questions list object itself, which is why the load
        // methods refill it in place.
        numberListAdapter = new NumberListAdapter(questions);
        numberListView.setAdapter(numberListAdapter);
        gridAdapter = new NumberGridAdapter(questions);

        questionPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // lastPosition starts at 0 and remembers the page selected before, so the section tab
            // changes only when the section differs.
            int lastPosition;

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // A drag saves the answer of the page being left, so swipes record answers as
                    // the buttons do. Settling starts the clock for the next question.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        lastSubmitTime = System.currentTimeMillis();
                        long timeTaken = lastSubmitTime - questionStartTime;
                        Logger.log(TAG, "Drag Submit Question");
                        saveAnswer(timeTaken, questionPager.getCurrentItem());
                        updateAttemptedCount();
                        if (isPractise)
                            updateCorrectCount();
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        questionStartTime = System.currentTimeMillis();
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The tab listener is removed while a tab is selected from code and added back
                // afterwards. A swipe into a new section then neither saves again nor jumps to
                // that section's first question.
                if (sectionNames != null && sectionTabs != null) {
                    if (!questions.get(lastPosition).getSection().equalsIgnoreCase(questions.get(position).getSection())) {
                        String sectionName = questions.get(position).getSection();
                        int sectionPos = sectionNames.indexOf(sectionName);
                        TabLayout.Tab tab = sectionTabs.getTabAt(sectionPos);
                        sectionTabs.removeOnTabSelectedListener(tabSelectedListener);
                        if(tab != null) {
                            tab.select();
                        }
                        sectionTabs.addOnTabSelectedListener(tabSelectedListener);
                    }
                }
                lastPosition = position;

                QuestionPagerAdapter.onPageChanged();
                currentPosition = position;

                // Viewing a question in state 99999 turns it into 9, so from then on it is drawn
                // as unattempted grey.
                if (questions.get(position).getState() == 99999)
                    questions.get(position).setState(9);

                numberListAdapter.notifyDataSetChanged();

                // The strip gets a new horizontal layout manager and scrolls so the selected
                // number sits about two places from the start. Page 7 scrolls to 5, and pages 0
                // and 1 scroll to 0.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TestActivity.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                numberListView.setLayoutManager(linearLayoutManager);
                if (position >= 2) {
                    numberListView.scrollToPosition(position - 2);
                } else {
                    numberListView.scrollToPosition(0);
                }

                hideKeyboard();
            }
        });
        questionPager.setOffscreenPageLimit(1);

        submitButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        bottomBarLayout.setOnClickListener(this);
        shareTestButton.setOnClickListener(this);
        resetTestButton.setOnClickListener(this);
        goToLearnTabButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        // Tapping the faded area hides the panel completely rather than collapsing it.
        slidingPanel.setAnchorPoint(0.9f);
        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });

        // The daily limit applies only to a quiz guid with a lifetime count of 5 or more, for a
        // free user on a first attempt. Any other quiz guid loads directly. The share and
        // other-options views are shown for any quiz guid.
        if (!TextUtils.isEmpty(quizGuid)) {
            if (testCount >= 5 && !isSubscribled && !isSecondAttempt) {

                attemptedTestCount = testAttemptPrefs.getInt("test_attempted", 0);

                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

                Calendar todayCal = Calendar.getInstance();
                todayCal.setTimeInMillis(System.currentTimeMillis());
                String todaysDate = df.format(todayCal.getTime());

                // Dates are compared by formatting and parsing MM/dd/yyyy, so the difference is 0
                // for today and typically 86,400,000 ms for yesterday. With no stored date, today
                // is used and the difference is 0.
                String attemptedDate = testAttemptPrefs.getString("test_attempt_date", todaysDate);

                try {
                    Date oldDate = df.parse(attemptedDate);
                    Date newDate = df.parse(todaysDate);
                    long oldTime = oldDate.getTime();
                    long difference = newDate.getTime() - oldTime;

                    // Within the same day, fewer than 5 counted tests loads the quiz and 5 or more
                    // shows the limit screen. A difference of a day or more resets the counter to
                    // 0 in memory, stores today and loads, and the load's success then stores the
                    // counter as 1. A parse failure also loads the quiz.
                    if (difference < 86400000) {
                        if (difference == 0)
                            testAttemptPrefs.edit().putString("test_attempt_date", todaysDate).commit();

                        if (attemptedTestCount < 5) {
                            startQuizAttempt();
                        } else {
                            mainLayout.setVisibility(View.GONE);
                            limitLayout.setVisibility(View.VISIBLE);

                            Bundle bundle1 = new Bundle();
                            bundle1.putString("Activity", TestActivity.class.getSimpleName());
                            analytics.logEvent("MaxLimit_popup_view", bundle1);

                            limitMessageText.setText(R.string.test_limit_message);
                            limitTitleText.setText(R.string.maximum_test_limit_reached);

                            learnMoreCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppUtils.trackSubscriptionClick(TestActivity.this, "Test Screen limit popup");

                                    Bundle bundle = new Bundle();
                                    bundle.putString("catId", "0");
                                    bundle.putString("catName", "0");
                                    bundle.putString("courseId", "0");
                                    bundle.putString("source", "Test limit popup");
                                    bundle.putString("ad_text", "Maximum test attempt limit reached");

                                    Intent intent = new Intent(TestActivity.this, SubscriptionPaymentActivity.class);
                                    if (ContextCompat.checkSelfPermission(TestActivity.this, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED) {
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    }
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();

                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("Activity", TestActivity.class.getSimpleName());
                                    analytics.logEvent("MaxLimit_popup_learn_more", bundle1);
                                }
                            });
                        }
                    } else {
                        attemptedTestCount = 0;
                        testAttemptPrefs.edit().putString("test_attempt_date", todaysDate).apply();
                        startQuizAttempt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    startQuizAttempt();
                }
            } else {
                startQuizAttempt();
            }
            // Share and the other-options label belong to quiz-guid tests and stay hidden for
            // topic and dynamic tests.
            shareTestButton.setVisibility(View.VISIBLE);
            otherOptionsText.setVisibility(View.VISIBLE);
        } else if(!TextUtils.isEmpty(topicId)){
            startTopicTest();
        } else if (dynamicQuestionCount != -1 && !TextUtils.isEmpty(courseId)) {
            startDynamicTest();
        } else {
            // With no guid, no topic and no usable dynamic count there is nothing to load, so only
            // the error placeholder shows.
            placeholderLayout.setVisibility(View.VISIBLE);
            placeholderText.setText(R.string.something_went_wrong);
            placeholderText.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Closes open dialogs and the sheet, stops timers, then decides whether to keep practice
     * progress for resuming.
     */
    @Override
    protected void onDestroy() {
        if (submitDialog != null)
            submitDialog.dismiss();

        DialogHelper.getInstance(this).dismiss();
        ConfirmDialog.getInstance(this).dismiss();
        if (bottomSheet != null)
            bottomSheet.dismiss();
        // The countdown and the pending loading messages end with the screen too.
        cancelCountdown();
        loadingHandler.removeCallbacks(downloadingRunnable);
        loadingHandler.removeCallbacks(settingUpRunnable);

        boolean shouldSaveProgress = false;
        // Progress is kept for a practice quiz with a guid when fewer than 80% of questions are
        // attempted, truncated to an int. With 10 questions the threshold is 8, so 7 attempted
        // keeps progress and 8 clears it. Topic and dynamic tests have an empty guid and clear.
        // Clearing wipes the whole preference file, including progress saved for another quiz.
        double eightyPercentQues = 0.8 * questions.size();
        if (isPractise && !TextUtils.isEmpty(quizGuid)) {
            if (countAttempted() < (int) eightyPercentQues) {
                shouldSaveProgress = true;
            }
        }

        if (shouldSaveProgress) {
            // Stores the guid, the page and the full serialised question list, which the next
            // second attempt of the same quiz reads to offer resuming.
            practiseTestPrefs.edit().putString("practise_quiz_guid", quizGuid).apply();
            practiseTestPrefs.edit().putInt("practise_question_no", questionPager.getCurrentItem()).apply();
            practiseTestPrefs.edit().putString("practise_question_list", new Gson().toJson(questions)).apply();
        } else
            practiseTestPrefs.edit().clear().apply();

        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // pausedDuration grows by each gap from stop to start and is taken off the result dialog's
        // time. On the first start pauseTime is 0 and nothing is added.
        if (pauseTime != 0) {
            pausedDuration += System.currentTimeMillis() - pauseTime;
        }

        // Rebuilds the chronometer from the stored offset. A stop at 2:00 gives an offset of
        // -120,000 ms, and base = offset + now shows 2:00 again and keeps counting. On the first
        // start the offset is 0, so it starts at 0:00.
        timeTakenChronometer.start();
        timeTakenChronometer.setBase(chronometerBase + SystemClock.elapsedRealtime());
    }

    @SuppressLint("ApplySharedPref")
    @Override
    protected void onStop() {
        super.onStop();

        // Stop time and chronometer offset are saved before the streak work, so the time display
        // resumes correctly even when that work returns early.
        pauseTime = System.currentTimeMillis();
        chronometerBase = timeTakenChronometer.getBase()-SystemClock.elapsedRealtime();
        timeTakenChronometer.stop();

        // Session lengths over 86,400 s are left out of the streak, and because of the early
        // return they stay in elapsedSeconds.
        if(elapsedSeconds > 86400)
            return;

        final Date currentDate = new Date(System.currentTimeMillis());
        DateFormat dateFormat = DateFormats.DATE_FORMAT;
        final String curDate = dateFormat.format(currentDate);

        SharedPreferences streakPrefs = getSharedPreferences("pref_streak_cache", MODE_PRIVATE);
        SharedPreferences.Editor editor = streakPrefs.edit();

        String streakDate = streakPrefs.getString("streak_date", curDate);
        long seconds = streakPrefs.getLong("streak_duration", 0);

        try {
            Date oldDate = dateFormat.parse(streakDate);

            Calendar streakCalendar = Calendar.getInstance();
            streakCalendar.setTimeInMillis(oldDate.getTime());
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(currentDate.getTime());

            // On the same calendar day as the stored streak date, this session adds to the stored
            // seconds. Below 600 s the reminder gets the whole minutes left: 300 stored plus 120
            // new gives 420, and (600 - 420) / 60 = 3. At 600 or more the streak completes, and
            // the completion call runs only while its flag is unset.
            if (currentCalendar.get(Calendar.DATE) == streakCalendar.get(Calendar.DATE) && currentCalendar.get(Calendar.MONTH) == streakCalendar.get(Calendar.MONTH) && currentCalendar.get(Calendar.YEAR) == streakCalendar.get(Calendar.YEAR)) {
                editor.putString("streak_date", streakDate);
                editor.putLong("streak_duration", seconds + elapsedSeconds);

                // commit writes before it returns, so the stored totals are in place before the
                // helper calls below run.
                editor.commit();

                AppUtils.saveStreakProgress(this, streakDate, seconds + elapsedSeconds);

                if (seconds + elapsedSeconds < 600) {
                    AppUtils.updateStreakReminder(this, (int) ((600 - (seconds + elapsedSeconds)) / 60));

                    boolean isAnimShown = streakPrefs.getBoolean("streak_complete_first_open_call", false);

                    if (!isAnimShown)
                        AppUtils.sendStreakFirstOpen(this, oldDate);
                } else {
                    AppUtils.onStreakCompleted(this);

                    boolean isStreakApiCalled = streakPrefs.getBoolean("streak_complete_api_call", false);
                    if (!isStreakApiCalled)
                        AppUtils.sendStreakCompleted(this, oldDate);
                }
            } else {
                // A new day restarts the total with this session's seconds and clears both
                // once-a-day flags before choosing between a reminder and completion.
                AppUtils.onStreakDayChanged(this, oldDate);

                editor.putString("streak_date", curDate);
                editor.putLong("streak_duration", elapsedSeconds);
                editor.putBoolean("streak_complete_api_call", false);
                editor.putBoolean("streak_complete_first_open_call", false);

                editor.commit();

                AppUtils.saveStreakProgress(this, curDate, elapsedSeconds);

                if (elapsedSeconds < 600) {
                    AppUtils.updateStreakReminder(this, (int) ((600 - elapsedSeconds) / 60));
                    AppUtils.sendStreakFirstOpen(this, currentDate);
                } else {
                    AppUtils.onStreakCompleted(this);
                    AppUtils.sendStreakCompleted(this, currentDate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Zeroing elapsedSeconds keeps the next stop from adding the same session again.
        elapsedSeconds = 0;

        AppUtils.refreshStreak(this);

    }

    /**
     * Unlike saveAnswer, this does not change the question's state. In one-time mode it sends the
     * current answer with the end request, and in practice mode it moves on to the next content or
     * closes.
     */
    public void endQuiz(final long timeTaken, final int position, String message) {
        final Question question = questions.get(position);

        String answer = question.getAnswerString();
        questions.set(position, question);
        updateAttemptedCount();

        if(answer.isEmpty())
            answer = "N";

        // In one-time mode a loading dialog appears, and EndQuizResolver handles the end response
        // with the parameters, time and position.
        if (!isPractise) {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("quizid", quizId)
                    .add("quizGuid", quizGuid)
                    .add("QuestionId", question.getId())
                    .add("selectedValue", answer)
                    .add("token", userManager.getToken())
                    .add("apiKey", "YOUR_API_KEY")
                    .add("timeTaken", timeTaken)
                    .build();

            if (timeTaken > 300000)
                Logger.log(TAG, "End Test Overtime: quizid=" + quizId + ", QuestionId=" + question.getId() + ", timeTaken=" + timeTaken);

            LoadingDialog.show(this, message);
            RestClient.getNewApiInterface().endOneTimeQuiz(commonParams.getMap())
                    .enqueue(new EndQuizResolver(this, TestActivity.this, "Test_OneTime_EndQuiz", commonParams.toString(), commonParams, timeTaken, position));

        } else {
            // On the last content entry the screen finishes, otherwise the up-next sheet opens and
            // dismissing it finishes the screen too. A standalone test has position -1 and an
            // empty list, so -1 == 0 - 1 and it finishes.
            if (contentPosition == (contentPages.size() - 1))
                this.finish();
            else
                bottomBarLayout.performClick();

            // finish only schedules teardown, so the session length set after it is still there
            // when onStop adds it to the streak. Five minutes since testStartTime gives 300.
            elapsedSeconds = (System.currentTimeMillis() - testStartTime) / 1000;
        }
    }

    /**
     * Draws the horizontal number strip over the activity's own list. The current page is
     * highlighted whatever its state. Other cells are styled by state: 99 blue, 9 grey (a darker
     * version in dark mode), 999 and 9999 marked icons, 5 green, 55 red, and anything else,
     * including 99999, a light border.
     */
    private class NumberListAdapter extends RecyclerView.Adapter<NumberListAdapter.NumberViewHolder> {
        private final ArrayList<Question> questions;

        NumberListAdapter(ArrayList<Question> data) {
            this.questions = data;
        }

        @Override
        public void onBindViewHolder(NumberViewHolder holder, int position) {
            Question question = questions.get(position);

            holder.numberText.setText(String.valueOf(position + 1));
            holder.numberText.setTypeface(boldTypeface);

            if (currentPosition == position) {
                holder.numberText.setBackgroundResource(R.drawable.button_rounded_corner_blue_border_1dp);
                holder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.colorPrimary));
                holder.numberText.setTypeface(blackTypeface);
            } else {
                if (question.getState() == 99) {
                    holder.numberText.setBackgroundResource(R.drawable.button_rounded_corner_blue_5dp);
                    holder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.white));
                } else if (question.getState() == 9) {
                    if (!isDarkMode) {
                        holder.numberText.setBackgroundColor(ContextCompat.getColor(TestActivity.this, R.color.grey_very_light));
                        holder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.gray_lighterr));
                    } else{
                        holder.numberText.setBackgroundResource(R.drawable.button_rounded_corner_gray_dark);
                        holder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.white));
                    }
                } else if (question.getState() == 999) {
                    holder.numberText.setBackgroundResource(R.drawable.ic_blue_marked);
                    holder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.white));
                } else if (question.getState() == 9999) {
                    holder.numberText.setBackgroundResource(R.drawable.ic_grey_marked);
                    holder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.gray_lighterr));
                } else if (question.getState() == 5) {
                    holder.numberText.setBackgroundResource(R.drawable.green_border);
                    holder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.green));
                } else if (question.getState() == 55) {
                    holder.numberText.setBackgroundResource(R.drawable.button_rounded_corner_red);
                    holder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.incorrect_red));
                } else {
                    holder.numberText.setBackgroundResource(R.drawable.border_light_grey);
                    holder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.almost_black));
                }
            }
        }

        @Override
        public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_view_qnumber, parent, false);

            return new NumberViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return questions == null ? 0 : questions.size();
        }

        class NumberViewHolder extends RecyclerView.ViewHolder {
            final TextView numberText;
            ConstraintLayout numberLayout;

            NumberViewHolder(View view) {
                super(view);
                numberText = view.findViewById(R.id.tvNumber);
                numberLayout = view.findViewById(R.id.clNumber);

                numberLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lastSubmitTime = System.currentTimeMillis();
                        long timeTaken = lastSubmitTime - questionStartTime;
                        // The target index is the shown number minus one, so label 12 jumps to
                        // page 11. The current page's answer is saved before the move.
                        int position = Integer.parseInt(numberText.getText().toString()) - 1;
                        Logger.log(TAG, "Bottom List Submit Question");
                        saveAnswer(timeTaken, questionPager.getCurrentItem());
                        updateAttemptedCount();
                        if (isPractise)
                            updateCorrectCount();
                        questionPager.setCurrentItem(position);
                    }
                });
            }
        }
    }

    /**
     * Grid form of the number strip, shown in the sliding panel, and onClick attaches it again
     * each time the panel opens. Cells use the same state styles. A tap saves the current answer,
     * jumps to the tapped question and collapses an open panel.
     */
    private class NumberGridAdapter extends BaseAdapter {
        ArrayList<Question> questions;

        NumberGridAdapter(ArrayList<Question> questions) {
            this.questions = questions;
        }

        @Override
        public int getCount() {
            return questions == null ? 0 : questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Recycled cells keep their views, and every bind rewrites text, typeface, background,
            // text colour and listener, so no style carries over from an earlier question.
            if (view == null) {
                view = LayoutInflater.from(TestActivity.this).inflate(R.layout.item_view_qnumber, parent, false);
            }

            final TextView numberText = view.findViewById(R.id.tvNumber);
            final ViewGroup numberLayout = view.findViewById(R.id.clNumber);

            Question question = questions.get(position);

            numberText.setText(String.valueOf(position + 1));
            numberText.setTypeface(boldTypeface);

            if (currentPosition == position) {
                numberText.setBackgroundResource(R.drawable.button_rounded_corner_blue_border_1dp);
                numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.colorPrimary));
                numberText.setTypeface(blackTypeface);
            } else {
                if (question.getState() == 99) {
                    numberText.setBackgroundResource(R.drawable.button_rounded_corner_blue_5dp);
                    numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.white));
                } else if (question.getState() == 9) {
                    if (!isDarkMode) {
                        numberText.setBackgroundColor(ContextCompat.getColor(TestActivity.this, R.color.grey_very_light));
                        numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.gray_lighterr));
                    } else{
                        numberText.setBackgroundResource(R.drawable.button_rounded_corner_gray_dark);
                        numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.white));
                    }
                } else if (question.getState() == 999) {
                    numberText.setBackgroundResource(R.drawable.ic_blue_marked);
                    numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.white));
                } else if (question.getState() == 9999) {
                    numberText.setBackgroundResource(R.drawable.ic_grey_marked);
                    numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.gray_lighterr));
                } else if (question.getState() == 5) {
                    numberText.setBackgroundResource(R.drawable.green_border);
                    numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.green));
                } else if (question.getState() == 55) {
                    numberText.setBackgroundResource(R.drawable.button_rounded_corner_red);
                    numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.incorrect_red));
                } else {
                    numberText.setBackgroundResource(R.drawable.border_light_grey);
                    numberText.setTextColor(ContextCompat.getColor(TestActivity.this, R.color.almost_black));
                }
            }

            numberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    lastSubmitTime = System.currentTimeMillis();
                    long timeTaken = lastSubmitTime - questionStartTime;
                    Logger.log(TAG, "Number Grid Submit Question");
                    saveAnswer(timeTaken, questionPager.getCurrentItem());
                    updateAttemptedCount();
                    if (isPractise)
                        updateCorrectCount();
                    int position = Integer.parseInt(numberText.getText().toString()) - 1;
                    questionPager.setCurrentItem(position);

                    if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            });

            return view;
        }
    }
}
