package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class7.R;
import com.valmerix.d.ItemClickListener;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.util.CustomViewPager;
import com.valmerix.util.NonScrollExpandableListView;
import com.valmerix.util.AppUtils;
import com.valmerix.util.ContentNavigator;
import com.valmerix.util.Logger;
import com.valmerix.util.UserSession;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * String.format is called without a Locale in several places, so digits and separators follow the
 * device locale.
 */
@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    private CustomViewPager viewPager;
    private LinearLayout containerLayout;
    private LinearLayout emoneyLayout;
    private LinearLayout offerTimerLayout;
    private TextView timerHintText;
    private LinearLayout annualLayout;
    private LinearLayout annualLayout2;
    private LinearLayout monthlyLayout2;
    private LinearLayout biYearlyCard;
    private LinearLayout planLayout;
    private LinearLayout biYearlyBadgeLayout;
    private LinearLayout couponLayout;
    private RelativeLayout errorLayout;
    private LinearLayout contentLayout;
    private TextView annualCostView;
    private TextView monthlyCostView;
    private TextView annualPriceView2;
    private TextView annualMessageView;
    private TextView annualMessageView2;
    private TextView annualShortMessageView;
    private TextView annualShortMessageView2;
    private TextView monthlyOfferText2;
    private TextView annualPriceView;
    private TextView annualCostView2;
    private TextView monthlyCostView2;
    private TextView monthlyPriceStrike;
    private TextView monthlyPrice;
    private TextView monthlyMessageText2;
    private TextView monthlyOfferText;
    private TextView monthlyShortMessageView;
    private TextView monthlyShortMessageView2;
    private TextView monthlyLabel;
    private TextView emoneyText2;
    private TextView biYearlyLabel;
    private TextView biYearlyMessageText2;
    private TextView biYearlyStrikePriceText;
    private TextView biYearlyStrikePriceText2;
    private TextView biYearlyTypeMessageText2;
    private TextView biYearlyPriceStrike;
    private TextView biYearlyFinalPriceText;
    private TextView biYearlyDurationLabel2;
    private TextView biYearlySavingsText;
    private TextView headerText;
    private TextView coursesTitleText;
    private TextView titleText;
    private TextView subtitleText;
    private TextView daysLeftText;
    private TextView hoursLeftText;
    private TextView minutesLeftText;
    private TextView secondsLeftText;
    private TextView emoneyAmountText;
    private TextView emoneyText;
    private TextView extendMessageView;
    private TextView infinityMessageView;
    private TextView infinityMessageView2;
    private TextView newMessageView;
    private TextView expiryWarningText;
    private TextView planText;
    private TextView detailText;
    private TextView adText;
    private TextView expiryNoteText;
    private TextView expiryNoteText2;
    private TextView errorText;
    private TextView viewAllView;
    private TextView offerCountdownText;
    private TextView whatsAppButton;
    private TextView callButton;
    private TextView discountHintText;
    private Button payNowButton;
    private Button actionButton;
    private TextView alsoIncludedView;
    private CardView viewAllCard;
    private WebView webView;
    private RecyclerView categoryCoursesList;
    private LinearLayout referralProcessLayout;
    private LinearLayout categoryCoursesLayout;
    private CountDownTimer countDownTimer;
    private NonScrollExpandableListView faqList;
    private NestedScrollView scrollView;
    private LinearLayout renewReminderLayout;
    private LinearLayout subscribedDetailsLayout;
    private View renewLayoutView;
    private ArrayList<Course> courses;
    private CourseAdapter courseListAdapter;
    private FaqAdapter faqAdapter;
    private SubscriptionPaymentData paymentData;
    private AppEventsLogger facebookLogger;
    private Handler handler;
    private boolean isRedirecting;
    private boolean alreadySubscribed;
    private String currencyCode;
    String courseTitle;
    String yearlyEndDate;
    String biYearlyEndDate;
    private ArrayList<String> collapsedItems;
    private boolean faqExpanded;
    private boolean coursesViewed;
    private boolean coursesExpanded;
    private SharedPreferences prefs;
    private String loaderType;
    private String catName;
    private String categoryId;
    private String nextClassName;
    FirebaseAnalytics analytics;
    UserSession userSession;
    private TextView popularText;
    // Nine items fill three full rows of the 3-column course grid.
    private static final int COURSES_SHOWING_LIMIT = 9;
    private static final int FAQ_SHOWING_LIMIT = 6;
    // reasonOptions and reasonHints are parallel arrays matched by index. An empty hint means that
    // option has no follow-up prompt.
    final String[] reasonOptions = new String[]{"I want something else", "I am not able to afford this", "I will buy later", "Show me the payment options", "Other Reasons"};
    final String[] reasonHints = new String[]{"What else do you need?", "What amount are you able to afford?", "Prices might rise soon! Any idea by when will you buy?", "", "Please specify your reason so that we can help you serve better…"};
    private LinearLayout infinityMessageLayout;
    double amountA = 0;
    double amountC = 0;

    // This format keeps at most one decimal, rounding half-even, with no grouping. For example,
    // 1499.0 gives "1499" and 1499.25 gives "1499.2". The decimal separator follows the default
    // locale.
    private DecimalFormat pf = new DecimalFormat("#.#");

    // Fills every section of the screen from one server response. It can run again on the same
    // views, such as after the offer timer's refetch, so it resets shared state before redrawing.
    private void bindSubscriptionData(SubscriptionPaymentData data) {
        alreadySubscribed = data.isAlreadySubscribed();

        // Falls back to "INR" when the response gives no currency type.
        currencyCode = TextUtils.isEmpty(data.getShowCurrencyType()) ? "INR" : data.getShowCurrencyType();

        payNowButton.setOnClickListener(this);

        // The list is cleared so a rebind does not add courses on top of earlier ones.
        courses.clear();

        // Clear every plan card's selected state before the default card is clicked further down,
        // because rebinding, such as the refetch when the timer ends, reuses these views.
        annualLayout.setSelected(false);
        contentLayout.setSelected(false);
        biYearlyCard.setSelected(false);
        annualLayout2.setSelected(false);
        monthlyLayout2.setSelected(false);
        biYearlyBadgeLayout.setSelected(false);

        prefs.edit().putString("invite_amount",data.getInviteAmount()).apply();

        // The call and WhatsApp buttons appear only when a number is supplied.
        if (!TextUtils.isEmpty(data.getContactNumber()))
            callButton.setVisibility(View.VISIBLE);
        else
            callButton.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(data.getWhatsAppNumber()))
            whatsAppButton.setVisibility(View.VISIBLE);
        else
            whatsAppButton.setVisibility(View.GONE);

        // The FAQ is built only inside the else branch, so a null or empty course list also leaves
        // the FAQ unbound.
        if (data.getCatCourseElasticList() == null || data.getCatCourseElasticList().size() == 0) {
            categoryCoursesLayout.setVisibility(View.GONE);
        } else {
            String[] questionArray = getResources().getStringArray(R.array.questions);
            String[] answerArray = getResources().getStringArray(R.array.answers);

            collapsedItems = new ArrayList<>(Arrays.asList(questionArray));
            ArrayList<String> answerList = new ArrayList<>(Arrays.asList(answerArray));
            // This assumes getCatName() is non-null whenever the course list is non-empty. Index 2
            // is dropped from both lists so questions and answers stay paired by position, which
            // requires at least three entries in each array.
            if (data.getCatName().equalsIgnoreCase("0")) {
                collapsedItems.remove(2);
                answerList.remove(2);
            } else {
                // Replace the placeholder exam name with the actual category
                for (int i = 0; i < collapsedItems.size(); i++) {
                    String question = collapsedItems.get(i);
                    // replaceAll treats its second argument as a replacement pattern, so a '$' or
                    // '\' in the category name is interpreted rather than copied.
                    question = question.replaceAll("NEET", data.getCatName());
                    collapsedItems.set(i, question);
                }
                for (int i = 0; i < answerList.size(); i++) {
                    String answer = answerList.get(i);
                    answer = answer.replaceAll("NEET", data.getCatName());
                    answerList.set(i, answer);
                }
            }

            if (data.getWhatYouGet() != null && data.getWhatYouGet().size() != 0) {
                // The question and its answer are appended together so the two lists keep the same
                // indexes. The answer is an HTML bullet list.
                collapsedItems.add(String.format("What all is included for %s under Learnova Premium?", data.getCatName()));

                StringBuilder answer = new StringBuilder();
                answer.append("<ul>");
                for (String option : data.getWhatYouGet()) {
                    answer.append("<li>&nbsp;");
                    answer.append(option);
                    answer.append("\n\n</li>");
                }
                answerList.add(answer.toString());
            }

            faqAdapter = new FaqAdapter(collapsedItems, answerList, false);
            faqList.setAdapter(faqAdapter);

            // Here coursesExpanded records whether the FAQ list was cut to FAQ_SHOWING_LIMIT. For
            // example, 8 questions leave 6 visible.
            if (collapsedItems.size() > FAQ_SHOWING_LIMIT) {
                coursesExpanded = true;
                faqAdapter.setGroupCount(FAQ_SHOWING_LIMIT);
            } else {
                coursesExpanded = false;
                faqAdapter.setGroupCount(collapsedItems.size());
            }
            faqAdapter.notifyDataSetChanged();

            categoryCoursesLayout.setVisibility(View.VISIBLE);
            coursesTitleText.setText(String.format("%s Courses for you under\nLearnova Premium", data.getCatName()));
            Course pseudoCourse = new Course("And 450+ courses of other categories", "https://lh3.googleusercontent.com/-G5e0hIS4Pr4/W2RQV0yvofI/AAAAAAAAmw8/nwtnxdRq4DMg7p8WSKvhPAI5FMSIgeaqQCL0BGAYYCw/h152/2018-08-03.png", 0, 0, 0);
            // This appends to the list owned by data, not to a copy, so binding the same data
            // object twice adds the extra entry twice. The entry also counts toward the course
            // limit and the "View N more" number.
            data.getCatCourseElasticList().add(pseudoCourse);
            courses.addAll(data.getCatCourseElasticList());

            courseListAdapter = new CourseAdapter(courses, new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (position < 0 || position >= courses.size())
                        return;

                    // The click is logged before the id check, so items with an empty course id
                    // are counted but open nothing.
                    analytics.a("Sub_courses_for_you_click", null);
                    Course course = courses.get(position);
                    if (TextUtils.isEmpty(course.getCourseId()))
                        return;
                    ContentNavigator.openCourse(SubscriptionPaymentActivity.this, course.getCourseId());
                }
            });

            int itemCount = COURSES_SHOWING_LIMIT;

            // The count includes the appended extra entry. For example, 11 courses plus that entry
            // give 12, which shows 9 and "View 3 more".
            if (courses.size() <= COURSES_SHOWING_LIMIT) {
                itemCount = courses.size();
                viewAllCard.setVisibility(View.GONE);
            } else {
                viewAllView.setText(String.format("View %s more", courses.size() - COURSES_SHOWING_LIMIT));
                viewAllCard.setVisibility(View.VISIBLE);
            }

            courseListAdapter.setItemCount(itemCount);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
            categoryCoursesList.setLayoutManager(layoutManager);
            categoryCoursesList.setAdapter(courseListAdapter);
        }

        // An empty category name or "0" shows the generic message in both the title and the
        // subtitle.
        if (TextUtils.isEmpty(data.getCatName()) || data.getCatName().equalsIgnoreCase("0")) {
            titleText.setText(R.string.unlock_all_message);
            subtitleText.setText(R.string.unlock_all_message);
        } else {
            try {
                String className = data.getCatName();
                // For example, "Class 7" splits to "7", giving "Class 8". "Class 12" gives 13 and
                // the line is hidden. A non-numeric second word throws, is caught below and hides
                // the view. The success path never sets VISIBLE, so the view keeps its layout
                // visibility.
                if (className.contains("Class") && className.split(" ").length > 1) {
                    int nextClassNo = Integer.parseInt(className.split(" ")[1]) + 1;
                    if (nextClassNo <= 12) {
                        nextClassName = "Class " + nextClassNo;
                        alsoIncludedView.setText(String.format("*Unlocks all Courses for %s as well", nextClassName));
                        alsoIncludedView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // nextClassName is a field read at click time, so a later bind
                                // changes the page this opens.
                                AppUtils.openUri(new Uri.Builder()
                                        .scheme("https")
                                        .authority("learnova.example")
                                        .appendPath("search")
                                        .appendPath(nextClassName)
                                        .fragment("course")
                                        .build(), SubscriptionPaymentActivity.this);
                            }
                        });
                    } else
                        alsoIncludedView.setVisibility(View.GONE);
                } else
                    alsoIncludedView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                alsoIncludedView.setVisibility(View.GONE);
            }
        }

        // E-money is shown only when the value is non-empty, not "0", and numeric. Only then is it
        // saved to preferences.
        if (TextUtils.isEmpty(data.getTotalEmoney()) || data.getTotalEmoney().equalsIgnoreCase("0") || !AppUtils.isNumber(data.getTotalEmoney())) {
            emoneyLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.GONE);
        } else {
            prefs.edit().putString("total_emoney", data.getTotalEmoney()).apply();
            emoneyLayout.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.VISIBLE);
            emoneyAmountText.setText(String.format("%s%s", data.getShowCurrencySymbol(), data.getTotalEmoney()));
            emoneyText.setText(String.format("%s%s", data.getShowCurrencySymbol(), data.getTotalEmoney()));
            emoneyText2.setText(String.format("%s%s", data.getShowCurrencySymbol(), data.getTotalEmoney()));
            emoneyAmountText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
            emoneyText2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
        }

        // A zero monthly or yearly price shows the error and skips everything below, including the
        // subscribed-user view.
        if (data.getOneMonthAmount() == 0 || data.getOneYearAmount() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(R.string.something_went_wrong);
        } else {
            annualPriceView.setText(String.format("%s%s", data.getShowCurrencySymbol(), pf.format(data.getOneYearAmount())));
            annualPriceView2.setText(String.format("%s%s", data.getShowCurrencySymbol(), pf.format(data.getOneYearAmount())));
            monthlyPrice.setText(String.format("%s%s", data.getShowCurrencySymbol(), pf.format(data.getOneMonthAmount())));
            monthlyPriceStrike.setText(String.format("%s%s", data.getShowCurrencySymbol(), pf.format(data.getOneMonthAmount())));

            if (data.getBiYearlySubscriptionAmount() != 0) {
                biYearlyCard.setVisibility(View.VISIBLE);
                biYearlyBadgeLayout.setVisibility(View.VISIBLE);
                biYearlyFinalPriceText.setText(String.format("%s%s", data.getShowCurrencySymbol(), pf.format(data.getBiYearlySubscriptionAmount())));
                biYearlyPriceStrike.setText(String.format("%s%s", data.getShowCurrencySymbol(), pf.format(data.getBiYearlySubscriptionAmount())));
            } else {
                biYearlyCard.setVisibility(View.GONE);
                biYearlyBadgeLayout.setVisibility(View.GONE);
            }
            // The struck-through price is shown only when it is strictly above the charged amount.
            // It always uses the rupee sign, while the charged prices use getShowCurrencySymbol().
            if (data.getBiYearlySubscriptionShowingAmount() != 0 && data.getBiYearlySubscriptionShowingAmount() > data.getBiYearlySubscriptionAmount()) {
                String amount = String.format("\u20B9%s", pf.format(data.getBiYearlySubscriptionShowingAmount()));
                SpannableString spanString = new SpannableString(amount);
                spanString.setSpan(new StrikethroughSpan(), 0, amount.length(), 0);
                biYearlyStrikePriceText.setText(spanString);
                biYearlyStrikePriceText2.setText(spanString);
            }
            if (data.getOneMonthShowingAmount() != 0 && data.getOneMonthShowingAmount() > data.getOneMonthAmount()) {
                String amount = String.format("\u20B9%s", pf.format(data.getOneMonthShowingAmount()));
                SpannableString spanString = new SpannableString(amount);
                spanString.setSpan(new StrikethroughSpan(), 0, amount.length(), 0);
                monthlyCostView.setText(spanString);
                monthlyCostView2.setText(spanString);
            }
            if (data.getOneYearShowingAmount() != 0 && data.getOneYearShowingAmount() > data.getOneYearAmount()) {
                String amount = String.format("\u20B9%s", pf.format(data.getOneYearShowingAmount()));
                SpannableString spanString = new SpannableString(amount);
                spanString.setSpan(new StrikethroughSpan(), 0, amount.length(), 0);
                annualCostView.setText(spanString);
                annualCostView2.setText(spanString);
            }

            if (!TextUtils.isEmpty(data.getMonthlyOffer())) {
                monthlyOfferText.setText(data.getMonthlyOffer());
                monthlyOfferText.setVisibility(View.VISIBLE);
                monthlyOfferText2.setText(data.getMonthlyOffer());
                monthlyOfferText2.setVisibility(View.VISIBLE);
            } else {
                monthlyOfferText.setVisibility(View.GONE);
                monthlyOfferText2.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.getMonthlySTypeMessage())) {
                monthlyShortMessageView.setText(data.getMonthlySTypeMessage());
                monthlyShortMessageView2.setText(data.getMonthlySTypeMessage());
            }
            if (!TextUtils.isEmpty(data.getYearlySTypeMessage())) {
                annualShortMessageView.setText(data.getYearlySTypeMessage());
                annualShortMessageView2.setText(data.getYearlySTypeMessage());
            }
            if (!TextUtils.isEmpty(data.getBiyearlySTypeMessage())) {
                biYearlyDurationLabel2.setText(data.getBiyearlySTypeMessage());
                biYearlyTypeMessageText2.setText(data.getBiyearlySTypeMessage());
            }

            if (!TextUtils.isEmpty(data.getMonthlyMessage())) {
                monthlyLabel.setText(data.getMonthlyMessage());
                monthlyMessageText2.setText(data.getMonthlyMessage());
            }
            if (!TextUtils.isEmpty(data.getYearlyMessage())) {
                annualMessageView.setText(data.getYearlyMessage());
                annualMessageView2.setText(data.getYearlyMessage());
            }
            if (!TextUtils.isEmpty(data.getBiyearlyMessage())) {
                biYearlyLabel.setText(String.format("%s", data.getBiyearlyMessage()));

                biYearlyMessageText2.setText(String.format("%s", data.getBiyearlyMessage()));
                Logger.debug("getBiyearlyMessageLine2", data.getBiyearlyMessage());
            }
            // This branch reads the paymentData field, not the data argument, so it depends on
            // what that field holds when binding runs.
            if (!TextUtils.isEmpty(paymentData.getCatName()) && paymentData.getCatName().contains("Class")) {
                String getBiyearlyMessageLine2 = "";
                if (!TextUtils.isEmpty(data.getBiyearlyMessageLine2())) {
                    getBiyearlyMessageLine2 = data.getBiyearlyMessageLine2();
                }
                // performClick runs the card's click listener as if the user tapped it. It runs
                // after the selection reset at the top of this method, so the default plan is
                // chosen from a cleared state. Class categories default to the bi-yearly card;
                // everything else defaults to the annual card.
                biYearlyCard.performClick();
                popularText.setText(String.format("Popular now among %s students ・  %s", paymentData.getCatName(), getBiyearlyMessageLine2));
                popularText.setVisibility(View.VISIBLE);
                biYearlySavingsText.setText(String.format("Popular now among %s students ・ %s", paymentData.getCatName(), getBiyearlyMessageLine2));
                biYearlySavingsText.setVisibility(View.VISIBLE);
            } else {
                popularText.setVisibility(View.GONE);
                biYearlySavingsText.setVisibility(View.GONE);
                annualLayout.performClick();
            }

            courseTitle = data.getMonthlyEndDate();
            yearlyEndDate = data.getYearlyEndDate();
            biYearlyEndDate = data.getBiYearlyEndDate();

            if (!alreadySubscribed) {
                subscribedDetailsLayout.setVisibility(View.GONE);
                referralProcessLayout.setVisibility(View.GONE);

                if (data.getJoinedInLastOneHour() != 0) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(String.format(Locale.ENGLISH, "%d users joined in the last hour", data.getJoinedInLastOneHour()));
                } else {
                    headerText.setVisibility(View.GONE);
                }

                // When a loader type is set, the error overlay stays for 3 seconds before hiding.
                // Clearing loaderType makes later binds hide it at once. new Handler() binds to
                // the calling thread's looper, so this must run on the main thread.
                if (!TextUtils.isEmpty(loaderType)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            errorLayout.setVisibility(View.GONE);
                            loaderType = "";
                        }
                    }, 3000);
                } else
                    errorLayout.setVisibility(View.GONE);

                // The offer timer is only shown during its last 48 hours
                if (data.isShowTimer() && data.getRemainingSeconds() <= (48 * 60 * 60)) {
                    offerTimerLayout.setVisibility(View.VISIBLE);

                    // Cancelling first stops a timer from an earlier bind from ticking on the same
                    // text view alongside the new one.
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                    // The cast keeps the multiplication in long. A zero or negative remaining time
                    // also passes the check above; the timer then finishes at once and onFinish
                    // triggers a refetch.
                    countDownTimer = new CountDownTimer((long) data.getRemainingSeconds() * 1000, 1000) {
                        @Override
                        public void onTick(long l) {
                            // getYearlyOffer() is concatenated into the format string, so any '%'
                            // in it is read as a format specifier. For example, l = 3,725,000 ms
                            // gives "01h 02m 05s". Hours are not capped at 24.
                            String time = String.format(Locale.ENGLISH, data.getYearlyOffer()+" ending in %02dh %02dm %02ds", TimeUnit.MILLISECONDS.toHours(l),
                                    TimeUnit.MILLISECONDS.toMinutes(l)
                                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)),
                                    TimeUnit.MILLISECONDS.toSeconds(l)
                                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                            .toMinutes(l)));
                            offerCountdownText.setText(time);
                        }

                        @Override
                        public void onFinish() {
                            // Refetching when the offer ends rebinds the screen with the server's
                            // new offer state.
                            fetchSubscriptionData();
                        }
                    }.start();
                } else {
                    offerTimerLayout.setVisibility(View.GONE);
                }
            } else {
                // The local user is flagged and the broadcast is sent only once. Later binds see
                // isSubscribed() as true and skip this.
                if (userSession.getUser() != null && !userSession.getUser().isSubscribed()) {
                    userSession.getUser().setSubscribed(true);
                    broadcastContentPurchased();
                }
                referralProcessLayout.setVisibility(View.VISIBLE);
                showReferralSection(data);
                planLayout.setVisibility(View.GONE);
                couponLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);

                if (coursesViewed) {
                    // Posting waits for layout so getTop() returns real positions. The offset adds
                    // the grandparent's top to the layout's own top, which assumes the referral
                    // layout sits two levels below the scroll content.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            int elementPosition = ((View) referralProcessLayout.getParent().getParent()).getTop() + referralProcessLayout.getTop();
                            scrollView.N(0, elementPosition);
                        }
                    });
                }

                headerText.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
                timerHintText.setVisibility(View.GONE);
                extendMessageView.setVisibility(View.VISIBLE);
                infinityMessageView.setText(AppUtils.fromHtml("You are now an<font color='#C19E3A'><br>Learnova Premium<br></font>member."));
                infinityMessageView2.setText(AppUtils.fromHtml("You are now an<font color='#C19E3A'><br>Learnova Premium<br></font>member."));
                infinityMessageLayout.setVisibility(View.VISIBLE);

                // A null end date would show as "Valid till null".
                planText.setText("Valid till " + data.getSubscriptionEndDate());
                detailText.setText("Valid till " + data.getSubscriptionEndDate());
                newMessageView.setText(AppUtils.fromHtml("Learnova wishes you a great result in the upcoming exam. " +
                        "If you face any problems - feel free to mail us on <b>support@learnova.example</b>"));
                subscribedDetailsLayout.setVisibility(View.VISIBLE);
                String endDate = data.getSubscriptionEndDate();
                if (!TextUtils.isEmpty(endDate)) {
                    try {
                        // Month abbreviations are parsed with the default locale. The date is
                        // taken as local midnight, and a parse failure is caught below, hiding the
                        // renew banner.
                        long diffInMillis = new SimpleDateFormat("MMM dd, yyyy").parse(endDate).getTime() - System.currentTimeMillis();
                        // Integer division truncates. For example, 36 hours gives 1 day. An
                        // already expired end date gives zero or a negative number, which also
                        // passes the 20-day check; the timer then finishes at once and shows
                        // zeros.
                        int diffInDays = (int) (diffInMillis / (24 * 60 * 60 * 1000L));
                        if (diffInDays <= 20) {
                            renewLayoutView.setVisibility(View.VISIBLE);
                            renewReminderLayout.setVisibility(View.VISIBLE);
                            expiryWarningText.setVisibility(View.VISIBLE);
                            expiryNoteText2.setVisibility(View.GONE);
                            subscribedDetailsLayout.setVisibility(View.GONE);
                            titleText.setVisibility(View.GONE);
                            subtitleText.setVisibility(View.GONE);

                            countDownTimer = new CountDownTimer(diffInMillis, 1000) {
                                @Override
                                public void onTick(long l) {
                                    // For example, l = 93,784,000 ms shows 1 day, 2 hours, 3
                                    // minutes and 4 seconds.
                                    daysLeftText.setText(getString(R.string.time_left_format,
                                            TimeUnit.MILLISECONDS.toDays(l), "Days"));
                                    hoursLeftText.setText(getString(R.string.time_left_format,
                                            TimeUnit.MILLISECONDS.toHours(l) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(l)), "Hours"));
                                    minutesLeftText.setText(getString(R.string.time_left_format,
                                            TimeUnit.MILLISECONDS.toMinutes(l) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)), "Minutes"));
                                    secondsLeftText.setText(getString(R.string.time_left_format_without_colon,
                                            TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l)), "Seconds"));
                                }

                                @Override
                                public void onFinish() {
                                    // The last onTick can fire with up to a second left, so every
                                    // field is set to zero explicitly.
                                    daysLeftText.setText(getString(R.string.time_left_format, 0, "Days"));
                                    hoursLeftText.setText(getString(R.string.time_left_format, 0, "Hours"));
                                    minutesLeftText.setText(getString(R.string.time_left_format, 0, "Minutes"));
                                    secondsLeftText.setText(getString(R.string.time_left_format_without_colon, 0, "Seconds"));
                                }
                            }.start();

                            renewLayoutView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppUtils.logSource(SubscriptionPaymentActivity.this, "Learn Tab Renew Reminder");

                                    Bundle bundle = new Bundle();
                                    // categoryId, catName and adText are read when the banner is
                                    // clicked, not when it is bound.
                                    bundle.putString("catId", categoryId);
                                    bundle.putString("catName", catName);
                                    bundle.putString("courseId", "0");
                                    bundle.putString("source", "Learn Tab Renew Reminder");
                                    bundle.putString("ad_text", adText.getText().toString());

                                    Intent intent = new Intent(SubscriptionPaymentActivity.this, SubscriptionPaymentActivity.class);
                                    intent.putExtras(bundle);
                                    // Reorder-to-front brings an existing instance of this
                                    // activity in the task forward instead of starting a new one.
                                    // It is applied only when the permission check passes.
                                    if (ContextCompat.checkSelfPermission(SubscriptionPaymentActivity.this, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED) {
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    }
                                    startActivity(intent);
                                }
                            });
                        } else {
                            renewLayoutView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        renewLayoutView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

}
