package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valmerix.cache.DataCache;
import com.valmerix.class7.R;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.Slider;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.UserData;
import com.valmerix.util.CustomViewPager;
import com.valmerix.util.NonScrollExpandableListView;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.AppUtils;
import com.valmerix.util.Logger;
import com.valmerix.util.UserSession;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    private String categoryId, catName, courseId, contactUs, sourceUrl, inviteCode;
    private String giftCode;
    String referralCode = "";
    private String loaderType;

    private static long pageOpenTime;
    private Handler handler;
    private AppEventsLogger facebookLogger;

    private WebView webView;
    private RecyclerView categoryCoursesRecycler, referralRecycler, reasonsRecycler;
    private View paymentSuccessView, paymentFailureView, renewView;

    private LinearLayout layoutDots;
    private Button okButton, retryButton;
    private RelativeLayout errorLayout, proceedToPayLayout;
    private TextView placeholderText, failureStatementText;
    private ImageView placeholderImage;
    private TextView extendMessageText, unlockMessageView, unlockMessageView2, infinityMessageView, validMessageView, infinityMessageView2, validMessageView2;
    private TextView whatsAppButton, callButton, emailButton, removeCouponView, couponAppliedView;

    private LinearLayout appliedCouponLayout, appliedCouponLayout2, monthlyLayout, monthlyLayout2, annualLayout, annualLayout2, biYearlyLayout, biYearlyLayout2, categoryCoursesLayout, referralProcessLayout, reasonsLayout, whatYouGetLayout, emoneyLayout, subscribedDetailsLayout, walletLayout3, shareLayout2, infinityMessageLayout, offerTimerLayout;
    private TextView monthlyPrice, monthlyPrice2, monthlyShortMessageView, monthlyShortMessageView2, monthlyMessageText, monthlyMessageText2, monthlyOfferText, monthlyOfferText2;
    private TextView annualPriceView, annualPriceView2, annualShortMessageView, annualShortMessageView2, annualMessageView, annualMessageView2, biYearlyPrice, biYearlyPrice2, monthlyCostView, monthlyCostView2, annualCostView, annualCostView2, biYearlyCostView, biYearlyCostView2, biYearlyShortMessageView, biYearlyShortMessageView2, biYearlyMessageText, biYearlyMessageText2, popularText, popularText2;
    private TextView referralMessageView, applyReferralView, applyReferralView2, applyWalletView, applyWalletView3, couponDetailView, alsoIncludedView, askToPayView, giftToSomeoneView, unlockTitleView, timerText, userJoinedText;
    private TextView newMessageView, successStatementText, viewAllView, categoryText, emoneyAmountText, emoneyText;
    private TextView failureTxnIdView, failureAmountView, timeLeftText, renewText, shareButton2, removeCouponView2, contactUsText, couponDetailView2, couponAppliedView2, successTxnIdView, successAmountView;
    private TextView daysLeftText, hoursLeftText, minutesLeftText, secondsLeftText, emoneyText2, payNowText, payNowView;
    private ProgressWheel progressWheel, smallProgressWheel;
    private NestedScrollView scrollView;

    private CustomViewPager viewPager;
    private NonScrollExpandableListView faqList;

    private boolean couponApplied = false;
    private boolean walletApplied = false;
    private boolean isRedirecting;
    FirebaseAnalytics analytics;
    private boolean scrolled25Logged;
    private boolean scrolled50Logged;
    private boolean scrolled100Logged;
    private boolean coursesViewed;
    private long tapDownTime;

    private CardView viewAllCard, viewMoreCard, proceedToPayCard;

    private ArrayList<Course> courses;
    String courseTitle;
    private ArrayList<Slider> sliders;

    private SubscriptionPaymentData paymentData;
    int nightMode;
    UserSession userSession;
    private SharedPreferences prefs;

    private boolean applyEmoney;

    final String[] reasonOptions = {"I want something else", "I am not able to afford this", "I will buy later",
            "Show me the payment options", "Other Reasons"};
    final String[] reasonPrompts = {"What else do you need?", "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?", "",
            "Please specify your reason so that we can help you serve better\u2026"};
    double finalAmount = 0.0;
    double discountAmount = 0.0;
    double walletAmount = 0.0;

    String themeMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageOpenTime = System.currentTimeMillis();
        facebookLogger = AppEventsLogger.newLogger(this);
        analytics = FirebaseAnalytics.getInstance(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        courses = new ArrayList<>();

        handler = new Handler();
        userSession = new UserSession(this);

        if (getIntent().getExtras() == null) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        this.categoryId = getIntent().getExtras().getString("catId", "0");
        this.catName = getIntent().getExtras().getString("catName", "0");
        this.courseId = getIntent().getExtras().getString("courseId", "0");
        this.isRedirecting = getIntent().getExtras().getBoolean("scrollTo", false);
        this.inviteCode = getIntent().getExtras().getString("inviteCode", "");
        String utmUrl = getIntent().getExtras().getString("url", "");
        String utmSource = getIntent().getExtras().getString("source", "");
        String utmMedium = getIntent().getExtras().getString("medium", "");
        String utmCampaign = getIntent().getExtras().getString("campaign", "");
        String utmReferrer = getIntent().getExtras().getString("referrer", "");
        String utmAdText = getIntent().getExtras().getString("ad_text", "");
        String utmId = getIntent().getExtras().getString("id", "");
        this.loaderType = getIntent().getExtras().getString("loader", "");
        this.applyEmoney = getIntent().getExtras().getBoolean("apply_emoney");
        this.contactUs = getIntent().getExtras().getString("contactUs", "0");
        StringBuilder sourceString = new StringBuilder();
        if (!TextUtils.isEmpty(utmUrl))
            sourceString.append(utmUrl).append(";");
        if (!TextUtils.isEmpty(utmSource))
            sourceString.append(utmSource).append(";");
        if (!TextUtils.isEmpty(utmMedium))
            sourceString.append(utmMedium).append(";");
        if (!TextUtils.isEmpty(utmCampaign))
            sourceString.append(utmCampaign).append(";");
        if (!TextUtils.isEmpty(utmReferrer))
            sourceString.append(utmReferrer).append(";");
        if (!TextUtils.isEmpty(utmAdText))
            sourceString.append(utmAdText).append(";");
        if (!TextUtils.isEmpty(utmId))
            sourceString.append(utmId).append(";");
        this.sourceUrl = sourceString.toString();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try{
            setContentView(R.layout.activity_subscription_payment);
        }catch (InflateException e){
            setContentView(R.layout.activity_subscription_payment_no_webview);
        }
        scrollView = findViewById(R.id.mScroll);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                double scrollPosition = scrollY;
                int childheight = v.getChildAt(0).getHeight();

                double percentage = scrollPosition / childheight * 100;

                if(percentage >= 25 && percentage < 50 && !scrolled25Logged) {
                    analytics.logEvent("Subscription_Screen_25_Scroll", null);
                    scrolled25Logged = true;
                } else if (percentage >= 50 && percentage < 100 && !scrolled50Logged) {
                    analytics.logEvent("Subscription_Screen_50_Scroll", null);
                    scrolled50Logged = true;
                } else if (percentage == 100 && !scrolled100Logged) {
                    analytics.logEvent("Subscription_Screen_100_Scroll", null);
                    scrolled100Logged = true;
                }
                Logger.log("tvApplyReferral", "visible");
                Rect scrollBounds = new Rect();
                scrollView.getHitRect(scrollBounds);
                if (applyReferralView.getLocalVisibleRect(scrollBounds)) {
                    proceedToPayLayout.setVisibility(View.VISIBLE);
                    proceedToPayCard.setVisibility(View.VISIBLE);
                }

                if(categoryCoursesLayout.getLocalVisibleRect(scrollBounds)) {
                    if(!coursesViewed) {
                        analytics.logEvent("Sub_courses_for_you", null);
                        coursesViewed = true;
                    }
                }
            }
        });

        viewAllCard = findViewById(R.id.cvViewAll);
        viewMoreCard = findViewById(R.id.cvViewmore1);

        paymentSuccessView = findViewById(R.id.paymentSuccess);
        paymentFailureView = findViewById(R.id.paymentFailure);
        renewView = findViewById(R.id.renew);
        Button continueButton = findViewById(R.id.btnContinue);

        categoryCoursesRecycler = findViewById(R.id.rvCategoryCourses);
        categoryCoursesRecycler.setNestedScrollingEnabled(false);

        reasonsRecycler = findViewById(R.id.rvReasons);
        reasonsRecycler.setNestedScrollingEnabled(false);

        referralRecycler = findViewById(R.id.rvReferral);
        referralRecycler.setNestedScrollingEnabled(false);

        RecyclerView rvReferredUserList = findViewById(R.id.rvReferredUsers);
        rvReferredUserList.setNestedScrollingEnabled(false);

        RecyclerView rvWhatYouGet = findViewById(R.id.rvWhatYouGet);
        rvWhatYouGet.setNestedScrollingEnabled(false);

        faqList = findViewById(R.id.elvFrequentQuestions);

        okButton = findViewById(R.id.btnOk);
        retryButton = findViewById(R.id.btnRetry);
        errorLayout = findViewById(R.id.rlPlaceholder);
        proceedToPayLayout = findViewById(R.id.rlProceedToPay);
        proceedToPayCard = findViewById(R.id.cvProceedToPay);
        placeholderText = findViewById(R.id.tvPlaceholder);
        placeholderImage = findViewById(R.id.ivPlaceholder);
        progressWheel = findViewById(R.id.progress_wheel);
        smallProgressWheel = findViewById(R.id.progress_wheel_small);
        monthlyLayout = findViewById(R.id.llMonthly);
        infinityMessageLayout = findViewById(R.id.llInfinityMessage);
        appliedCouponLayout = findViewById(R.id.llCoupon);
        couponAppliedView = findViewById(R.id.tvCouponApplied);
        couponDetailView = findViewById(R.id.tvCouponDetail);
        removeCouponView = findViewById(R.id.tvRemoveCoupon);
        appliedCouponLayout2 = findViewById(R.id.llCoupon2);
        couponAppliedView2 = findViewById(R.id.tvCouponApplied2);
        couponDetailView2 = findViewById(R.id.tvCouponDetail2);
        removeCouponView2 = findViewById(R.id.tvRemoveCoupon2);
        monthlyLayout2 = findViewById(R.id.llMonthly2);
        annualLayout = findViewById(R.id.llAnnual);
        annualLayout2 = findViewById(R.id.llAnnual2);
        biYearlyLayout = findViewById(R.id.llBiennial);
        biYearlyLayout2 = findViewById(R.id.llBiennial2);
        categoryCoursesLayout = findViewById(R.id.llCategoryCourses);
        referralProcessLayout = findViewById(R.id.llReferralProcess);
        reasonsLayout = findViewById(R.id.llReasons);
        whatYouGetLayout = findViewById(R.id.llWhatYouGet);
        emoneyLayout = findViewById(R.id.llWallet);
        LinearLayout videoLayout = findViewById(R.id.llVideo);
        subscribedDetailsLayout = findViewById(R.id.llSuccessMessage);
        LinearLayout walletLayout2 = findViewById(R.id.llWallet2);
        walletLayout3 = findViewById(R.id.llWallet3);
        shareLayout2 = findViewById(R.id.llShare2);
        layoutDots = findViewById(R.id.layoutDots);
        monthlyPrice = findViewById(R.id.tvMonthlyPrice);
        annualPriceView = findViewById(R.id.tvAnnualPrice);
        biYearlyPrice = findViewById(R.id.tvBiennialPrice);
        monthlyCostView = findViewById(R.id.tvMonthlyCostPrice);
        annualCostView = findViewById(R.id.tvAnnualCostPrice);
        biYearlyCostView = findViewById(R.id.tvBiennialCostPrice);
        monthlyPrice2 = findViewById(R.id.tvMonthlyPrice2);
        annualPriceView2 = findViewById(R.id.tvAnnualPrice2);
        biYearlyPrice2 = findViewById(R.id.tvBiennialPrice2);
        monthlyCostView2 = findViewById(R.id.tvMonthlyCostPrice2);
        annualCostView2 = findViewById(R.id.tvAnnualCostPrice2);
        biYearlyCostView2 = findViewById(R.id.tvBiennialCostPrice2);
        payNowText = findViewById(R.id.tvPayNow);
        payNowView = findViewById(R.id.tvPayNowText);
        TextView proceedToPaymentView = findViewById(R.id.proceedToPayment);
        popularText = findViewById(R.id.tvPopular);
        popularText2 = findViewById(R.id.tvPopular2);
        categoryText = findViewById(R.id.tvCategory);
        successTxnIdView = findViewById(R.id.tvSuccessTxnId);
        successAmountView = findViewById(R.id.tvSuccessAmount);
        failureTxnIdView = findViewById(R.id.tvFailureTxnId);
        failureAmountView = findViewById(R.id.tvFailureAmount);
        unlockMessageView = findViewById(R.id.tvUnlockMessage);
        unlockMessageView2 = findViewById(R.id.tvUnlockMessage2);
        infinityMessageView = findViewById(R.id.tvInfinityMessage);
        validMessageView = findViewById(R.id.tvValidMessage);
        infinityMessageView2 = findViewById(R.id.tvInfinityMessage2);
        validMessageView2 = findViewById(R.id.tvValidMessage2);
        unlockTitleView = findViewById(R.id.tvUnlockTitleTop);
        askToPayView = findViewById(R.id.tvAskToPay);
        giftToSomeoneView = findViewById(R.id.tvGiftToSomeone);
        extendMessageText = findViewById(R.id.tvExtendMessage);
        timerText = findViewById(R.id.tvTimer);
        userJoinedText = findViewById(R.id.tvUserJoined);
        applyReferralView = findViewById(R.id.tvApplyReferral);
        applyReferralView2 = findViewById(R.id.tvApplyReferral2);
        viewAllView = findViewById(R.id.tvViewAll);
        referralMessageView = findViewById(R.id.tvReferralMessage);
        applyWalletView = findViewById(R.id.tvApplyWallet);
        applyWalletView3 = findViewById(R.id.tvApplyWallet3);
        emoneyAmountText = findViewById(R.id.tvWalletAmount);
        callButton = findViewById(R.id.tvCall);
        emailButton = findViewById(R.id.tvMail);
        whatsAppButton = findViewById(R.id.tvWhatsApp);
        TextView callButton2 = findViewById(R.id.tvCall2);
        TextView whatsAppButton2 = findViewById(R.id.tvWhatsApp2);
        alsoIncludedView = findViewById(R.id.tvAlsoIncluded);
        monthlyShortMessageView = findViewById(R.id.tvMonthlyShortMessage);
        annualShortMessageView = findViewById(R.id.tvAnnualShortMessage);
        biYearlyShortMessageView = findViewById(R.id.tvBiennialShortMessage);
        monthlyMessageText = findViewById(R.id.tvMonthlyMessage);
        annualMessageView = findViewById(R.id.tvAnnualMessage);
        biYearlyMessageText = findViewById(R.id.tvBiennialMessage);
        monthlyOfferText = findViewById(R.id.tvMonthlyOffer);
        monthlyShortMessageView2 = findViewById(R.id.tvMonthlyShortMessage2);
        annualShortMessageView2 = findViewById(R.id.tvAnnualShortMessage2);
        biYearlyShortMessageView2 = findViewById(R.id.tvBiennialShortMessage2);
        monthlyMessageText2 = findViewById(R.id.tvMonthlyMessage2);
        annualMessageView2 = findViewById(R.id.tvAnnualMessage2);
        biYearlyMessageText2 = findViewById(R.id.tvBiennialMessage2);
        monthlyOfferText2 = findViewById(R.id.tvMonthlyOffer2);
        newMessageView = findViewById(R.id.tvNewMessage);
        successStatementText = findViewById(R.id.tvSuccessStatement);
        failureStatementText = findViewById(R.id.tvFailureStatement);
        TextView shareButton1 = findViewById(R.id.tvShare1);
        TextView shareButton3 = findViewById(R.id.tvShare3);
        TextView whatsAppButton1 = findViewById(R.id.tvWhatsApp1);
        TextView whatsAppButton3 = findViewById(R.id.tvWhatsApp3);
        emoneyText = findViewById(R.id.tvWalletAmount2);
        timeLeftText = findViewById(R.id.tvTimeLeft);
        renewText = findViewById(R.id.tvRenew);
        shareButton2 = findViewById(R.id.tvShare2);
        TextView referButton = findViewById(R.id.tvRefer);
        TextView claimButton = findViewById(R.id.tvClaim);
        contactUsText = findViewById(R.id.tvContactUs);
        daysLeftText = findViewById(R.id.tvDays);
        hoursLeftText = findViewById(R.id.tvHours);
        minutesLeftText = findViewById(R.id.tvMinutes);
        secondsLeftText = findViewById(R.id.tvSeconds);
        offerTimerLayout = findViewById(R.id.llTimer);
        emoneyText2 = findViewById(R.id.tvWalletAmount3);

        themeMode = AppUtils.getThemeMode(this);
        nightMode = this.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        if(nightMode == Configuration.UI_MODE_NIGHT_NO) {
            analytics.logEvent("Day_mode_subscription_view", null);
        }

        if(themeMode.equalsIgnoreCase("dark_mode_yes") || nightMode == Configuration.UI_MODE_NIGHT_YES) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(20, -10, 20, 10); // (left, top, right, bottom)
            viewMoreCard.setLayoutParams(layoutParams);
        }

        webView = findViewById(R.id.wvVideo);
        if (webView != null) {

            webView.setWebViewClient(new WebViewClient() {
                @Override
                @TargetApi(Build.VERSION_CODES.N)
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return true;
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }
            });

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setScrollbarFadingEnabled(true);
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        tapDownTime = System.currentTimeMillis();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        long tapDuration = System.currentTimeMillis() - tapDownTime;

                        if (tapDuration < ViewConfiguration.getTapTimeout()) {
                            analytics.logEvent("Sub_video_what_is_valmerix_infinity", null);
                            savePageEvent("What is StudyHub Infinity", "Sub_video_what_is_valmerix_infinity");
                        }
                    }

                    return v.onTouchEvent(event);
                }
            });
        }

        viewPager = findViewById(R.id.viewPager);

        sliders = new ArrayList<>();
        sliders.add(new Slider(R.mipmap.toi, "\"Your Personal Teacher is here\"",""));
        sliders.add(new Slider(R.mipmap.gp, "Winner of Google Award for Best App\n(Learning and Education).",""));
        sliders.add(new Slider(R.mipmap.dp, "\"Website for all your Study needs\"",""));
        sliders.add(new Slider(R.mipmap.fbp, "Winner of Prestigious Awards and selected in exclusive programs by Facebook, Amazon, IBM and others",""));
        sliders.add(new Slider(R.mipmap.mn, "Fastest Growing EdTech Platform with 5 Mn Users and 300Mn+ Visits",""));

        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(sliders);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);
        // Initial Dots
        updateDotIndicator(0);
        // OnPageChange Listener
        viewPager.c(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDotIndicator(position);
            }
        });
        // Auto Scroll
        handler.postDelayed(autoScrollTask, 4000);

        okButton.setOnClickListener(this);
        biYearlyLayout.setOnClickListener(this);
        biYearlyLayout2.setOnClickListener(this);
        monthlyLayout.setOnClickListener(this);
        monthlyLayout2.setOnClickListener(this);
        annualLayout.setOnClickListener(this);
        annualLayout2.setOnClickListener(this);
        proceedToPayCard.setOnClickListener(this);
        applyReferralView.setOnClickListener(this);
        applyReferralView2.setOnClickListener(this);
        couponAppliedView.setOnClickListener(this);
        couponAppliedView2.setOnClickListener(this);
        claimButton.setOnClickListener(this);
        referButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        applyWalletView.setOnClickListener(this);
        applyWalletView3.setOnClickListener(this);
        callButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        callButton2.setOnClickListener(this);
        whatsAppButton.setOnClickListener(this);
        whatsAppButton2.setOnClickListener(this);
        shareButton1.setOnClickListener(this);
        shareButton3.setOnClickListener(this);
        whatsAppButton1.setOnClickListener(this);
        whatsAppButton3.setOnClickListener(this);
        viewAllCard.setOnClickListener(this);
        contactUsText.setOnClickListener(this);
        viewMoreCard.setOnClickListener(this);
        askToPayView.setOnClickListener(this);
        giftToSomeoneView.setOnClickListener(this);
        removeCouponView.setOnClickListener(this);
        removeCouponView2.setOnClickListener(this);

        String sub = "<u>" + getString(R.string.remove) + "</u>";
        removeCouponView.setText(AppUtils.fromHtml(sub));
        removeCouponView2.setText(AppUtils.fromHtml(sub));

        // Returning from the payment page via a deep link
        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            List<String> params = uri.getPathSegments();
            Logger.d(SubscriptionPaymentActivity.class.getSimpleName(), "PayPal return: " + uri.toString());
            String status = params.isEmpty() ? "" : params.get(0);
            if (status.equalsIgnoreCase("success") && params.size() > 5) {
                UserData userData = userSession.getUserData();
                if(userData != null && !userData.isMobileVerified()) {
                    Intent intent = new Intent(this, PhoneVerifyActivity.class);
                    intent.putExtra("isSuccess", true);
                    intent.putExtra("header", "Please share your contact details to receive the confirmation message");
                    startActivity(intent);
                }
                String transactionId = params.get(3);
                String amount = params.get(5);
                Toast.makeText(this, "Transaction Successful", Toast.LENGTH_LONG).show();
                successTxnIdView.setText(String.format("Transaction Id: %s", transactionId));
                successAmountView.setText(String.format("Amount: ₹%s", amount));
                successStatementText.setText(AppUtils.fromHtml(getString(R.string.success_statement, "5550100100")));
                paymentSuccessView.setVisibility(View.VISIBLE);
                payNowText.setVisibility(View.GONE);

                // Transaction Successful
                refreshUserInfo();
                broadcastContentPurchased();
                cancelReminderAlarm();
            } else if (status.equalsIgnoreCase("failure") && params.size() > 3) {
                UserData userData = userSession.getUserData();
                if(userData != null && !userData.isMobileVerified()) {
                    Intent intent = new Intent(this, PhoneVerifyActivity.class);
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("header", "Please share your contact details so that we can get back to you");
                    startActivity(intent);
                }
                String transactionId = params.get(1);
                String amount = params.get(3);

                Toast.makeText(this, "Transaction Failed", Toast.LENGTH_LONG).show();
                prefs.edit().putBoolean("failed_status", true).apply();

                // Payment failure
                scheduleFailureReminder();

                failureTxnIdView.setText(String.format("Transaction Id: %s", transactionId));
                failureAmountView.setText(String.format("Amount: ₹%s", amount));
                failureStatementText.setText(AppUtils.fromHtml(getString(R.string.failure_statement, "5550100100")));
                paymentFailureView.setVisibility(View.VISIBLE);

                reportCancelledPayment("Transaction Failed");

                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        paymentFailureView.setVisibility(View.GONE);
                        fetchSubscriptionData();
                    }
                });
            }
        } else {
            DataCache dataCache = new DataCache(this);
            dataCache.setKey("infinity_data");
            dataCache.getLiveData().observe(this, new Observer<SubscriptionPaymentData>() {
                @Override
                public void onChanged(SubscriptionPaymentData paymentDataTemp) {
                    if (paymentDataTemp != null) {
                        paymentData = paymentDataTemp;
                        bindSubscriptionData(paymentData);
                    }
                    fetchSubscriptionData();
                }
            });
        }

        if(userSession.getUserData() == null || TextUtils.isEmpty(userSession.getUserData().getCouponCode())) {
            fetchUserCouponCode();
        }

        cancelPaymentAlarms();

        giftCode = prefs.getString("valid_coupon_code", "");
    }
}
