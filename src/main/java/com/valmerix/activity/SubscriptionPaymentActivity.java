/*
 * Runs a subscription checkout screen that offers monthly, one-year and two-year plans. onCreate
 * reads the intent extras into the category, course, invite and campaign fields, inflates the
 * layout and routes every clickable view to the single onClick. It then either shows a payment
 * result parsed from a returning deep link, or observes cached plan data and fetches fresh data
 * from the server. fetchSubscriptionData binds the response through bindSubscriptionData, then may
 * apply an invite or gift code (applyReferralCode) and the wallet balance (applyEmoneyDiscount);
 * both rewrite plan prices inside the shared paymentData and re-click the selected plan so
 * finalAmount and giftPlanType follow. Paying opens PaymentOptionActivity with request code 100,
 * and onActivityResult either confirms the purchase with the server or shows the failure view and
 * schedules reminders.
 */
package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valmerix.adapter.CouponAdapter;
import com.valmerix.adapter.ProblemOptionAdapter;
import com.valmerix.adapter.ReasonListAdapter;
import com.valmerix.adapter.ReferralAdapter;
import com.valmerix.cache.DataCache;
import com.valmerix.callbacks.ItemClickListener;
import com.valmerix.class7.R;
import com.valmerix.databinding.DialogMonthlyCouponBinding;
import com.valmerix.databinding.GiftDetailsBinding;
import com.valmerix.databinding.GiftSuccessBinding;
import com.valmerix.databinding.MessageDialogBinding;
import com.valmerix.databinding.ReasonDialogBinding;
import com.valmerix.datamodels.AskSomeOnePaymentLinkModel;
import com.valmerix.datamodels.Coupon;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.Reason;
import com.valmerix.datamodels.ReferralData;
import com.valmerix.datamodels.Slider;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.TransactionStatusModel;
import com.valmerix.datamodels.UserData;
import com.valmerix.dialogs.DialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.service.FailureStatusReceiver;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.util.AppUtils;
import com.valmerix.util.ContentNavigator;
import com.valmerix.util.CustomTypefaceSpan;
import com.valmerix.util.CustomViewPager;
import com.valmerix.util.DimenUtil;
import com.valmerix.util.LatoBoldEditText;
import com.valmerix.util.Logger;
import com.valmerix.util.LoginHelper;
import com.valmerix.util.NonScrollExpandableListView;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.UserSession;
import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Subscription checkout screen. It offers three plans (monthly, one year, two years) and handles
 * coupon and referral entry, wallet discount, sharing and the contact dialogs. All taps go through
 * the single onClick switch below. DefaultLocale is suppressed because the titles are built with
 * String.format in the default locale.
 * <p>
 * Suppresses lint warnings for String.format without a locale and for SharedPreferences commit()
 * used where apply() would be suggested.
 * <p>
 * Several preferences are written with commit() so each value is on disk before the next step
 * runs.
 * <p>
 * String.format is called without a Locale in several places, so digits and separators follow the
 * device locale.
 * <p>
 * Screen for buying a subscription. The FAQ and contact dialogs share the single alertDialog2
 * field, so only the most recently created one can be dismissed through it.
 */
@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    // Set once in onCreate and sent by savePageEvent as the page-open time of every event. Because
    // the field is static, a second instance of this activity overwrites the value for all
    // instances.
    private static long pageOpenTime;
    FirebaseAnalytics mFirebaseAnalytics;
    String referralCodeText = "";
    int pendingPlanType;
    UserSession userSession;
    private SharedPreferences prefs;
    private NestedScrollView scrollView;
    private WebView webView;
    private NonScrollExpandableListView faqList;
    private ImageView bannerImage;
    private Dialog couponDialog;
    private ArrayList<String> collapsedItems;
    private CountDownTimer countDownTimer;
    private SubscriptionPaymentData paymentData;
    private CourseAdapter courseListAdapter;
    private FaqAdapter faqAdapter;
    private CustomViewPager viewPager;
    private Handler handler;
    // Starts at -1 and is not reassigned anywhere in this class; the plan that is actually chosen
    // is tracked through giftPlanType and the selected state of the plan views.
    private int selectedPlanIndex = -1;
    private AppEventsLogger appEventsLogger;
    // Pattern "#.#" prints at most one decimal digit and drops a zero fraction, so 999.0 becomes
    // "999" and 999.5 stays "999.5". It is used for coupon, wallet and offer prices.
    private DecimalFormat priceFormat = new DecimalFormat("#.#");
    // Time of the last ACTION_DOWN on the web view. The touch listener compares it with the
    // ACTION_UP time to tell a tap from a drag or long press.
    private long tapDownTime;
    // Moves the banner pager forward one page every 4 seconds. Each run posts the next one on
    // handler, so the single post in onCreate keeps it going on the main thread.
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            int currentItem = viewPager.getCurrentItem();
            // Wraps around after the last slide. With the five slides added in onCreate, index 4
            // goes back to 0 and indexes 0 to 3 step forward by one.
            if (currentItem < sliders.size() - 1) {
                viewPager.setCurrentItem(currentItem + 1);
            } else {
                viewPager.setCurrentItem(0);
            }
            handler.postDelayed(autoScrollTask, 4000); // 4 seconds delay
        }
    };
    private ArrayList<Slider> sliders;
    private Button applyButton;
    // Prompt for each back-press reason, matched by index to reasonOptions and read by
    // showReasonDialog(int). Entry 3 is empty because choosing option 3 opens payment directly and
    // never reaches that dialog.
    final String[] reasonHints = {
            "What else do you need?",
            "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?",
            "",
            "Please specify your reason so that we can help you serve better…"
    };
    private String categoryId;
    FirebaseAnalytics analytics;
    // Per-plan wallet savings are written by applyEmoneyDiscount as the plan price minus the
    // post-wallet price. This one is for the one-year plan.
    double yearlyWalletSaving = 0;
    private String couponDiscountText = "";
    private TextView couponCostView;
    private CardView paymentOptionsCard;
    String referralCode = "";
    private TextView errorText;
    private ProgressWheel progressWheel;
    private TextView titleText;
    private TextView subtitleText;
    private TextView monthlyPrice;
    private TextView amountText;
    private TextView payNowView;
    private View infinityView;
    private LinearLayout contentLayout;
    private LinearLayout categoryCoursesLayout;
    private ProgressWheel shimmerWheel;
    private TextView callButton;
    private TextView emailButton;
    private TextView detailText;
    private LinearLayout containerLayout;
    private TextView successTxnIdView;
    private TextView successStatementText;
    private TextView headerText;
    private RelativeLayout errorLayout;
    // Copied from the "scrollTo" extra in onCreate and onNewIntent.
    private boolean isRedirecting;
    // Code saved in preferences by an earlier applyReferralCode. fetchSubscriptionData reapplies
    // it when no invite code is present and the user is not subscribed, and its presence also
    // stops the automatic wallet discount after a fetch.
    private String giftCode;
    private boolean faqExpanded;
    String monthlyEndDate;
    String biYearlyEndDate;
    // Toggled by the wallet apply path; the extra "apply_emoney" sets it at start, and
    // applyEmoneyDiscount sets it true once a usable balance exists.
    private boolean applyEmoney;
    // Mirrors the last bound data's isAlreadySubscribed. It switches bindSubscriptionData to the
    // member layout, lets applyReferralCode fall back to the annual plan, and turns off the
    // back-press survey.
    private boolean alreadySubscribed;
    private String catName;
    private String contactUs;
    private String sourceUrl;
    private String loaderType;
    // Price of the plan selected right now, copied from paymentData by the plan click handlers. It
    // is passed to PaymentOptionActivity, shown on the result views and logged as the purchase
    // value. A value of 0 blocks the pay button.
    private double finalAmount = 0;
    private String transactionId;
    private String courseId;
    private String currencyCode;
    private boolean isPaid = false;
    private AppEventsLogger facebookLogger;
    private LinearLayout annualLayout2;
    private boolean coursesViewed;
    private String inviteCode;
    String selectedPlan;
    // Set true only after submitPaymentProblem gets status 200. While true, onBackPressed skips
    // the every-fifth reason survey.
    private boolean backPressShown = false;
    private LinearLayout emoneyLayout;
    private LinearLayout offerTimerLayout;
    private TextView timerHintText;
    private LinearLayout annualLayout;
    private LinearLayout monthlyLayout2;
    private LinearLayout biYearlyCard;
    private LinearLayout planLayout;
    private LinearLayout biYearlyBadgeLayout;
    private LinearLayout couponLayout;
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
    private TextView biYearlyFinalPriceText;
    private TextView biYearlySavingsText;
    private TextView coursesTitleText;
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
    private TextView adText;
    private TextView expiryNoteText;
    private TextView expiryNoteText2;
    private TextView viewAllView;
    private TextView offerCountdownText;
    private TextView whatsAppButton;
    private TextView discountHintText;
    private Button payNowButton;
    private Button actionButton;
    private TextView alsoIncludedView;
    private CardView viewAllCard;
    private RecyclerView categoryCoursesList;
    private LinearLayout referralProcessLayout;
    private LinearLayout renewReminderLayout;
    private LinearLayout subscribedDetailsLayout;
    private View renewLayoutView;
    String yearlyEndDate;
    private boolean faqTruncated;
    private String nextClassName;
    private TextView popularText;
    // Course grid cap before "View N more" appears. With the three-column grid this is three rows.
    private static final int COURSES_SHOWING_LIMIT = 9;
    // FAQ rows shown on the page before the "view more" card expands the list.
    private static final int FAQ_SHOWING_LIMIT = 6;
    private LinearLayout infinityMessageLayout;
    double walletSaving = 0;
    // Same "#.#" pattern as priceFormat, used by bindSubscriptionData for the base and
    // struck-through prices.
    private DecimalFormat pf = new DecimalFormat("#.#");
    String courseID;
    String couponCode;
    AlertDialog alertDialog2;
    private TextView cancelButton;
    private String paymentLink="";
    // Choices in the back-press survey. Picking index 3 opens payment directly; every other index
    // opens showReasonDialog(int) with the matching prompt from reasonHints.
    final String[] reasonOptions =
            new String[]{
                    "I want something else",
                    "I am not able to afford this",
                    "I will buy later",
                    "Show me the payment options",
                    "Other Reasons"
            };
    // Plan code: -1 before any plan is clicked, 1 monthly, 2 one year, 4 two years. It is sent to
    // the server as PurchasedType and to PaymentOptionActivity as purchaseType, and selects the
    // end date and share wording.
    private int giftPlanType = -1;
    double walletAmount = 0.0;
    double discountAmount = 0.0;
    private double actualAmount;
    private RecyclerView referralList;
    AlertDialog alertDialog;
    String themeMode;
    int faqType;
    final String[] reasons = {"I want something else", "I am not able to afford this", "I will buy later", "Show me the payment options", "Other Reasons"};
    final String[] reasonQuestions = {"What else do you need?", "What amount are you able to afford?", "Prices might rise soon! Any idea by when will you buy?", "", "Please specify your reason so that we can help you serve better…"};
    // True once applyReferralCode accepted a code, false again after "remove". While true,
    // applyEmoneyDiscount stops right after labelling the wallet as applied, because the coupon
    // prices already include the wallet.
    private boolean couponApplied = false;
    private RecyclerView categoryCoursesRecycler, referralRecycler, reasonsRecycler;
    private View paymentSuccessView, paymentFailureView, renewView;
    private LinearLayout layoutDots;
    private Button okButton, retryButton;
    private TextView placeholderText, failureStatementText;
    private ImageView placeholderImage;
    private boolean walletApplied = false;
    // Each scroll-depth event is logged at most once per activity instance; these flags are never
    // reset.
    private boolean scrolled25Logged;
    private boolean scrolled50Logged;
    private boolean scrolled100Logged;
    int nightMode;
    final String[] reasonPrompts = {"What else do you need?", "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?", "",
            "Please specify your reason so that we can help you serve better\u2026"};
  private LinearLayout contentContainer;
  private CustomViewPager sliderViewPager;
  private NonScrollExpandableListView faqListView;
  private boolean isLoading;
  private TextView tvCountDown;
  private TextView footerText;
  private TextView monthlyStrikePriceText;
  private TextView monthlyPriceText;
  private TextView planSubtitleView;
    private LinearLayout dotsContainer, appliedCouponLayout, appliedCouponContainer, appliedCouponLayout2, monthlyLayout, biYearlyLayout, biYearlyLayout2, reasonsLayout, whatYouGetLayout, walletLayout3, shareLayout2;
    private TextView failureMessage, biYearlyDurationLabel, couponDetailView, couponDetailView2, applyReferralView2, removeCouponView2, couponAppliedText, couponAppliedTextAlt, amountText2, balanceText, referralMessageView, applyWalletView3, applyWalletView, applyReferralView, askToPayView, biYearlyMessageText, annualLabel, extendMessageText, unlockMessageView, unlockMessageView2, validMessageView, validMessageView2, removeCouponView, couponAppliedView, monthlyPrice2, monthlyMessageText, biYearlyPrice, biYearlyPrice2, biYearlyCostView, biYearlyCostView2, biYearlyShortMessageView, biYearlyShortMessageView2, popularText2, giftToSomeoneView, unlockTitleView, timerText, userJoinedText, categoryText, failureTxnIdView, failureAmountView, timeLeftText, renewText, shareButton2, contactUsText, couponAppliedView2, successAmountView, payNowText;
    private View failureView;
    private RelativeLayout proceedToPayLayout;
    private RecyclerView reasonsList;
    private CardView viewMoreCard, proceedToPayCard;
    private ArrayList<Course> courses;
    // Two-year and monthly wallet savings, set together with yearlyWalletSaving in
    // applyEmoneyDiscount and copied into walletSaving for whichever plan is selected.
    double biYearlyWalletSaving = 0, monthlyWalletSaving = 0;
    private ProgressWheel smallProgressWheel;

    // Rebuilds every dot on each call rather than recolouring the old ones, so the dot count
    // always follows sliders. position must be a valid slide index.
    private void updateDotIndicator(int position) {
        int count = sliders.size();
        TextView[] dots = new TextView[count];

        // Old dots are removed first so repeated page changes do not stack up extra views.
        dotsContainer.removeAllViews();

        for (int i = 0; i < count; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(AppUtils.fromHtml("&#9675;")); // Hollow circle
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so each dot is 13sp.
            dots[i].setTextSize(2, 13);
            dots[i].setTextColor(ContextCompat.getColor(this, R.color.gray));
            dots[i].setPadding(0, 0, 7, 0);
            dotsContainer.addView(dots[i]);
        }

        // Guards the empty-slider case, where dots has no element 0 to colour.
        if (count > 0) {
            dots[position].setTextColor(ContextCompat.getColor(this, R.color.red));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before anything else so that every later page event shares this open time.
        pageOpenTime = System.currentTimeMillis();
        facebookLogger = AppEventsLogger.newLogger(this);
        analytics = FirebaseAnalytics.getInstance(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        courses = new ArrayList<>();

        handler = new Handler();
        userSession = new UserSession(this);

        // A launch without extras ends here with a toast. This includes a deep-link return that
        // carries no extras, since the data check comes further down.
        if (getIntent().getExtras() == null) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // "0" is the default for "no category/course". fetchSubscriptionData later fills
        // categoryId and catName from the response when they are empty or "0".
        this.categoryId = getIntent().getExtras().getString("catId", "0");
        this.catName = getIntent().getExtras().getString("catName", "0");
        this.courseId = getIntent().getExtras().getString("courseId", "0");
        this.isRedirecting = getIntent().getExtras().getBoolean("scrollTo", false);
        this.inviteCode = getIntent().getExtras().getString("inviteCode", "");
        // Campaign parameters; the non-empty ones are joined below into sourceUrl, which
        // fetchSubscriptionData sends as "url".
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
        // Each non-empty value is followed by ";". For example, url "a" and source "b" with the
        // rest empty give "a;b;"; when all are empty the result is "".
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

        // Full-screen mode is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Some devices fail to inflate a layout that contains a WebView. The fallback layout has
        // no web view, which is why every later webView use checks for null.
        try{
            setContentView(R.layout.activity_subscription_payment);
        }catch (InflateException e){
            setContentView(R.layout.activity_subscription_payment_no_webview);
        }
        scrollView = findViewById(R.id.mScroll);
        // Logs scroll-depth analytics once per level and shows the floating pay bar once the
        // referral prompt comes into view.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Depth is scrollY as a percentage of the content height. For example, scrollY 600
                // on a 2000-pixel child gives 30%, which fires the 25% event.
                double scrollPosition = scrollY;
                int childheight = v.getChildAt(0).getHeight();

                double percentage = scrollPosition / childheight * 100;

                // Only one branch can fire per scroll callback. Since the largest scrollY is the
                // content height minus the viewport, the bottom is usually below 100%: with 2000
                // content and 800 viewport the bottom is 60%. The first callback there logs the
                // 50% event, and a later one logs the bottom event.
                if(percentage >= 25 && percentage < 50 && !scrolled25Logged) {
                    analytics.logEvent("Subscription_Screen_25_Scroll", null);
                    scrolled25Logged = true;
                } else if (percentage >= 50 && percentage < 100 && !scrolled50Logged) {
                    analytics.logEvent("Subscription_Screen_50_Scroll", null);
                    scrolled50Logged = true;
                } else if (scrollY >= childheight - v.getHeight() && !scrolled100Logged) {
                    analytics.logEvent("Subscription_Screen_100_Scroll", null);
                    scrolled100Logged = true;
                }
                Logger.log("tvApplyReferral", "visible");
                Rect scrollBounds = new Rect();
                scrollView.getHitRect(scrollBounds);
                // Once the referral prompt has been on screen, the pay layout and card become
                // visible; nothing in this listener hides them again.
                if (applyReferralView.getLocalVisibleRect(scrollBounds)) {
                    proceedToPayLayout.setVisibility(View.VISIBLE);
                    proceedToPayCard.setVisibility(View.VISIBLE);
                }

                // coursesViewed also makes bindSubscriptionData scroll a subscribed user to the
                // referral section.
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
        // Inner lists do not scroll on their own; they scroll as part of the outer
        // NestedScrollView.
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
        planLayout = findViewById(R.id.llPlans);
        couponLayout = findViewById(R.id.llCouponSection);
        renewReminderLayout = findViewById(R.id.llRenewReminder);
        footerText = findViewById(R.id.tvFooter);
        cancelButton = findViewById(R.id.tvCancel);
        expiryWarningText = findViewById(R.id.tvExpiryWarning);
        expiryNoteText2 = findViewById(R.id.tvExpiryNote2);
        timerHintText = findViewById(R.id.tvTimerHint);
        // The rest of this class knows these views by the names below.
        contentLayout = monthlyLayout;
        biYearlyCard = biYearlyLayout;
        biYearlyBadgeLayout = biYearlyLayout2;
        appliedCouponContainer = appliedCouponLayout2;
        couponAppliedText = couponAppliedView;
        couponAppliedTextAlt = couponAppliedView2;
        paymentOptionsCard = proceedToPayCard;
        infinityView = paymentSuccessView;
        failureView = paymentFailureView;
        renewLayoutView = renewView;
        errorText = placeholderText;
        bannerImage = placeholderImage;
        dotsContainer = layoutDots;
        categoryCoursesList = categoryCoursesRecycler;
        referralList = referralRecycler;
        reasonsList = reasonsRecycler;
        // Several aliases point at the same view: expiryNoteText and amountText2 are the failure
        // transaction-id and amount views, and failureMessage is the failure statement.
        // onActivityResult fills the failure screen through these names.
        expiryNoteText = failureTxnIdView;
        amountText2 = failureAmountView;
        failureMessage = failureStatementText;
        amountText = successAmountView;
        extendMessageView = extendMessageText;
        headerText = userJoinedText;
        biYearlyFinalPriceText = biYearlyPrice;
        biYearlyStrikePriceText = biYearlyCostView;
        biYearlyStrikePriceText2 = biYearlyCostView2;
        biYearlyTypeMessageText2 = biYearlyShortMessageView2;
        biYearlyDurationLabel = biYearlyShortMessageView;
        annualLabel = annualShortMessageView;
        monthlyLabel = monthlyMessageText;
        biYearlyLabel = biYearlyMessageText;
        biYearlySavingsText = popularText2;
        planText = validMessageView;
        detailText = validMessageView2;
        // payNowButton is the failure screen's retry button. bindSubscriptionData points it at
        // onClick, where btnRetry takes the same path as the floating pay card; this replaces the
        // deep-link retry listener set further down once data is bound.
        payNowButton = retryButton;
        shimmerWheel = smallProgressWheel;
        offerCountdownText = timerText;
        adText = timeLeftText;
        coursesTitleText = categoryText;
        titleText = unlockTitleView;
        subtitleText = unlockMessageView;
        // balanceText is the plan-label view next to the price. The plan handlers write "For …
        // plan" into it, and the coupon dialogs copy it onto their buttons.
        balanceText = proceedToPaymentView;
        containerLayout = walletLayout3;

        // Both the saved app theme and the system night flag are checked, so either one enables
        // the dark-mode layout changes.
        themeMode = AppUtils.getThemeMode(this);
        // The mask keeps only the night bits of uiMode, so the value can be compared with
        // UI_MODE_NIGHT_NO and UI_MODE_NIGHT_YES.
        nightMode = this.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        if(nightMode == Configuration.UI_MODE_NIGHT_NO) {
            analytics.logEvent("Day_mode_subscription_view", null);
        }

        if(themeMode.equalsIgnoreCase("dark_mode_yes") || nightMode == Configuration.UI_MODE_NIGHT_YES) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, not dp, so the visible spacing varies with screen density.
            layoutParams.setMargins(20, -10, 20, 10); // (left, top, right, bottom)
            viewMoreCard.setLayoutParams(layoutParams);
        }

        webView = findViewById(R.id.wvVideo);
        // null when the fallback layout without a web view was inflated.
        if (webView != null) {

            // Both shouldOverrideUrlLoading overloads return true, covering old and new API
            // levels, so links tapped inside the video page never load in this web view.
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

            // The embedded video page needs JavaScript; zoom is allowed by gesture while the
            // on-screen zoom buttons stay hidden.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setScrollbarFadingEnabled(true);
            // Counts a touch as a tap when ACTION_UP comes within the system tap timeout of
            // ACTION_DOWN, and logs the video event only for such taps.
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

                    // The event is still handed to the web view itself, so playback controls and
                    // scrolling keep working.
                    return v.onTouchEvent(event);
                }
            });
        }

        viewPager = findViewById(R.id.viewPager);

        sliders = new ArrayList<>();
        // The banner slides are fixed in code. The pager, the dots and autoScrollTask all read
        // this same list.
        sliders.add(new Slider(R.mipmap.toi, "\"Your Personal Teacher is here\"",""));
        sliders.add(new Slider(R.mipmap.gp, "Winner of Google Award for Best App\n(Learning and Education).",""));
        sliders.add(new Slider(R.mipmap.dp, "\"Website for all your Study needs\"",""));
        sliders.add(new Slider(R.mipmap.fbp, "Winner of Prestigious Awards and selected in exclusive programs by Facebook, Amazon, IBM and others",""));
        sliders.add(new Slider(R.mipmap.mn, "Fastest Growing EdTech Platform with 5 Mn Users and 300Mn+ Visits",""));

        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(sliders);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side alive. With five slides, no page is destroyed and
        // re-inflated while the pager cycles.
        viewPager.setOffscreenPageLimit(3);
        // Initial Dots
        updateDotIndicator(0);
        // OnPageChange Listener
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with the page, whether the user swiped or
                // autoScrollTask moved it.
                updateDotIndicator(position);
            }
        });
        // Auto Scroll
        handler.postDelayed(autoScrollTask, 4000);

        // Each view sends taps to this activity's onClick, which tells them apart by view id.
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

        // Both remove links show the same underlined label, built from HTML.
        String sub = "<u>" + getString(R.string.remove) + "</u>";
        removeCouponView.setText(AppUtils.fromHtml(sub));
        removeCouponView2.setText(AppUtils.fromHtml(sub));

        // Returning from the payment page via a deep link
        if (getIntent().getData() != null) {
            // Path segments are read by position. On "success" with more than five segments, index
            // 3 is the transaction id and index 5 the amount; on "failure" with more than three,
            // index 1 and index 3. For example, the segments success/a/b/T1/c/499 give transaction
            // "T1" and amount "499".
            Uri uri = getIntent().getData();
            List<String> params = uri.getPathSegments();
            Logger.log(SubscriptionPaymentActivity.class.getSimpleName(), "PayPal return: " + uri.toString());
            // An empty path gives status "", which matches neither branch, so the screen stays
            // without data or loader.
            String status = params.isEmpty() ? "" : params.get(0);
            if (status.equalsIgnoreCase("success") && params.size() > 5) {
                UserData userData = userSession.getUserData();
                // Users without a verified phone are sent to verify it on top of the result
                // screen.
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
                // This deep-link path formats the statement with a number fixed in code, whereas
                // fetchPaymentSuccess prefers the contact number from the server.
                successStatementText.setText(AppUtils.fromHtml(getString(R.string.success_statement, "5550100100")));
                paymentSuccessView.setVisibility(View.VISIBLE);
                payNowText.setVisibility(View.GONE);

                // Transaction Successful
                refreshUserInfo();
                // After the refresh is started, other screens are told about the purchase through
                // a local broadcast, and the 15-minute reminder set in startPaymentFlow is
                // cancelled.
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
                // On failure the amount is inserted as the raw path segment, after a fixed rupee
                // sign.
                String transactionId = params.get(1);
                String amount = params.get(3);

                Toast.makeText(this, "Transaction Failed", Toast.LENGTH_LONG).show();
                // Stored with apply(); the hour-later reminder scheduled next is delivered to
                // FailureStatusReceiver.
                prefs.edit().putBoolean("failed_status", true).apply();

                // Payment failure
                scheduleFailureReminder();

                failureTxnIdView.setText(String.format("Transaction Id: %s", transactionId));
                failureAmountView.setText(String.format("Amount: ₹%s", amount));
                failureStatementText.setText(AppUtils.fromHtml(getString(R.string.failure_statement, "5550100100")));
                paymentFailureView.setVisibility(View.VISIBLE);

                reportCancelledPayment("Transaction Failed");

                // Retry on this deep-link path hides the failure view and loads the plans from
                // scratch.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        paymentFailureView.setVisibility(View.GONE);
                        fetchSubscriptionData();
                    }
                });
            }
        } else {
            // Without a deep link, cached data under "infinity_data" is shown first so the plans
            // appear while the network request is still running.
            DataCache dataCache = new DataCache(this);
            dataCache.setKey("infinity_data");
            dataCache.getLiveData().observe(this, new Observer<SubscriptionPaymentData>() {
                @Override
                public void onChanged(SubscriptionPaymentData paymentDataTemp) {
                    if (paymentDataTemp != null) {
                        paymentData = paymentDataTemp;
                        bindSubscriptionData(paymentData);
                    }
                    // Runs on every delivery, even a null one, so a server fetch starts whether or
                    // not a cached copy existed.
                    fetchSubscriptionData();
                }
            });
        }

        // Fetches the user's own coupon code only when the session has no user or the user has no
        // code stored.
        if(userSession.getUserData() == null || TextUtils.isEmpty(userSession.getUserData().getCouponCode())) {
            fetchUserCouponCode();
        }

        // Clears any of the five payment-reminder alarms left over from earlier visits.
        cancelPaymentAlarms();

        // Read after the fetch is requested; fetch responses arrive asynchronously, and the
        // success path reads giftCode.
        giftCode = prefs.getString("valid_coupon_code", "");
    }

  // Cancels the running countdown so it stops updating views, and dismisses whichever dialog each
  // field still refers to. Dialogs replaced earlier in a field are not reached here.
  @Override
  public void onDestroy() {
    if (countDownTimer != null)
      countDownTimer.cancel();
    if (couponDialog != null)
      couponDialog.dismiss();
    if (alertDialog != null)
      alertDialog.dismiss();
    if (alertDialog2 != null)
      alertDialog2.dismiss();

    // Clears the full-screen flag set in onCreate before the window is torn down.
    LoginHelper.release();
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onDestroy();
  }

  // Handles a relaunch onto the existing instance, for example from the renew reminder below:
  // re-reads the same extras as onCreate, scrolls back to the top and fetches plans again.
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // scrollView is null if this runs before onCreate finished setting up the layout.
    if (scrollView != null)
      scrollView.smoothScrollTo(0, 0);
    if (intent.getExtras() != null) {
      categoryId = intent.getExtras().getString("catId", "0");
      catName = intent.getExtras().getString("catName", "0");
      courseId = intent.getExtras().getString("courseId", "0");
      isRedirecting = intent.getExtras().getBoolean("scrollTo", false);
      inviteCode = intent.getExtras().getString("inviteCode", "");

      String url = intent.getExtras().getString("url", "");
      String source = intent.getExtras().getString("source", "");
      String medium = intent.getExtras().getString("medium", "");
      String campaign = intent.getExtras().getString("campaign", "");
      String referrer = intent.getExtras().getString("referrer", "");
      String adText = intent.getExtras().getString("ad_text", "");
      String id = intent.getExtras().getString("id", "");

      loaderType = intent.getExtras().getString("loader", "");
      applyEmoney = intent.getExtras().getBoolean("apply_emoney");
      this.contactUs = intent.getExtras().getString("contactUs", "0");
      StringBuilder stringBuilder = new StringBuilder();

      // Joins the non-empty campaign parameters, each followed by ';'
      if (!TextUtils.isEmpty(url))
        stringBuilder.append(url).append(";");
      if (!TextUtils.isEmpty(source))
        stringBuilder.append(source).append(";");
      if (!TextUtils.isEmpty(medium))
        stringBuilder.append(medium).append(";");
      if (!TextUtils.isEmpty(campaign))
        stringBuilder.append(campaign).append(";");
      if (!TextUtils.isEmpty(referrer))
        stringBuilder.append(referrer).append(";");
      if (!TextUtils.isEmpty(adText))
        stringBuilder.append(adText).append(";");
      if (!TextUtils.isEmpty(id))
        stringBuilder.append(id).append(";");
      sourceUrl = stringBuilder.toString();
    }
    // The fetch runs even when the new intent has no extras, using the values already stored in
    // the fields.
    fetchSubscriptionData();
  }

  // Pauses the web view's page, then pauses JavaScript timers. pauseTimers applies to every
  // WebView in the process, which is why onResume resumes them.
  @Override
  protected void onPause() {
    super.onPause();
    if (webView != null) {
      pauseWebView();
      // Paired with resumeTimers in onResume; both are skipped when the fallback layout has no web
      // view.
      webView.pauseTimers();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (webView != null) {
      webView.resumeTimers();
      webView.onResume();
    }
  }

    // Sends a typed, listed, invite or saved code to the server. The response picks one of three
    // paths: a gift-subscription code confirms membership, an accepted coupon rewrites the plan
    // prices, and anything else shows an invalid-code message. disCount is the flat discount text
    // from the coupon list, or "" when the code did not come from that list.
    private void applyReferralCode(String code, String disCount) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "API_KEY_PLACEHOLDER")
                .add("ReferralCode", code)
                .add("categoryId", categoryId)
                .build();
        Logger.log("ReferralCode>", code);
        // Any exception inside success, including a failed number parse, is caught below and
        // turned into a generic error dialog; network failures are ignored.
        RestClient.getNewApiInterface().applyReferral(commonParams.getMap()).enqueue(new ResponseResolver<ReferralData>(this, true, true, "ApplyReferral", commonParams.toString()) {

            @Override
            public void success(ReferralData applyCodeResponse) {
                // Stored before the result is checked, so requestPaymentLink sends this code even
                // when the server rejected it, until "remove" clears it.
                referralCode = code;
                try {
                    // A gift-subscription code makes the user a member. The dialog cannot be
                    // cancelled, so the button is the only way on: it reloads plans, refreshes the
                    // user record and broadcasts the purchase.
                    if (applyCodeResponse.isGiftSubCodeApplied()) {
                        analytics.logEvent("Sub_offer_applied_popup_view", null);
                        View dialogView = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.dialog_custom_alert, null);
                        TextView tvMessage = dialogView.findViewById(R.id.message);
                        tvMessage.setText("Gift code applied. You are now a member of Learnova Infinity.");
                        Button btPositive = dialogView.findViewById(R.id.btnPositive);
                        AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionPaymentActivity.this);
                        builder.setCancelable(false);
                        builder.setView(dialogView);
                        // The dialog is kept in alertDialog so the button below and onDestroy can
                        // dismiss it.
                        alertDialog = builder.show();
                        btPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fetchSubscriptionData();
                                refreshUserInfo();
                                broadcastContentPurchased();
                                alertDialog.dismiss();
                            }
                        });
                    } else if (applyCodeResponse.isCodeApplied()) {
                        // The saved code is dropped quietly, with no price change, when it is
                        // reapplied while the yearly price already equals the server's minimum pay
                        // amount.
                        if (giftCode.equalsIgnoreCase(code) && paymentData.getOneYearAmount() == applyCodeResponse.getInfinityOfferPrice().getYearlyMinPayAmount()) {
                            prefs.edit().remove("valid_coupon_code").apply();
                            return;
                        }
                        // Saved so that the next fetch, in this or a later session, reapplies the
                        // code through giftCode.
                        prefs.edit().putString("valid_coupon_code", code).apply();
                        // inviteCode now holds the accepted code; the plan handlers use it to
                        // redraw the coupon rows and startPaymentFlow passes it on.
                        inviteCode = code;
                        couponApplied = true;
                        couponDiscountText = disCount;
                        appliedCouponLayout.setVisibility(View.VISIBLE);
                        appliedCouponContainer.setVisibility(View.VISIBLE);
                        applyReferralView.setVisibility(View.GONE);
                        applyReferralView2.setVisibility(View.GONE);
                        couponAppliedText.setText(AppUtils.fromHtml("</b></font>" + code.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
                        couponAppliedTextAlt.setText(AppUtils.fromHtml("</b></font>" + code.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
                        // disCount is empty for typed or invite codes, so this shows only the
                        // symbol and " off" until the dialog branches below replace or hide it.
                        couponDetailView.setText(paymentData.getShowCurrencySymbol() + disCount + " off");
                        couponDetailView2.setText(paymentData.getShowCurrencySymbol() + disCount + " off");
                        couponAppliedText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
                        couponAppliedTextAlt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
                        // The user has wallet money: show the prices left after it is used
                        if (!TextUtils.isEmpty(paymentData.getTotalEmoney()) && !paymentData.getTotalEmoney().equalsIgnoreCase("0") && AppUtils.isNumeric(paymentData.getTotalEmoney())) {
                            // With a wallet balance, each plan takes the server's post-wallet
                            // offer price only when that value is non-empty, not "0" and numeric;
                            // otherwise that plan keeps its amount. The two-year card is hidden
                            // when the plan has no amount or no such price.
                            if (paymentData.getBiYearlySubscriptionAmount() != 0 && !TextUtils.isEmpty(applyCodeResponse.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()) && !applyCodeResponse.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney().equalsIgnoreCase("0") && AppUtils.isNumeric(applyCodeResponse.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney())) {
                                paymentData.setBiYearlySubscriptionAmount(Double.parseDouble(applyCodeResponse.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()));
                                biYearlyCard.setVisibility(View.VISIBLE);
                                biYearlyBadgeLayout.setVisibility(View.VISIBLE);
                                biYearlyFinalPriceText.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), applyCodeResponse.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()));
                                biYearlyPrice2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), applyCodeResponse.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()));
                            } else {
                                biYearlyCard.setVisibility(View.GONE);
                                biYearlyBadgeLayout.setVisibility(View.GONE);
                            }
                            // The one-year and monthly prices are shown as the raw server strings,
                            // while the no-wallet branch below formats them with priceFormat.
                            if (!TextUtils.isEmpty(applyCodeResponse.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()) && !applyCodeResponse.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney().equalsIgnoreCase("0") && AppUtils.isNumeric(applyCodeResponse.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney())) {
                                paymentData.setOneYearAmount(Double.parseDouble(applyCodeResponse.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()));
                                annualPriceView.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), applyCodeResponse.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()));
                                annualPriceView2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), applyCodeResponse.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()));
                            }
                            if (!TextUtils.isEmpty(applyCodeResponse.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()) && !applyCodeResponse.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney().equalsIgnoreCase("0") && AppUtils.isNumeric(applyCodeResponse.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney())) {
                                paymentData.setOneMonthAmount(Double.parseDouble(applyCodeResponse.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()));
                                monthlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), applyCodeResponse.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()));
                                monthlyPrice2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), applyCodeResponse.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()));
                            }
                            // Marks the wallet as used, since the offer prices already include it.
                            applyWalletView.setText(R.string.applied);
                            applyWalletView3.setText(R.string.applied);
                        } else {
                            // No wallet money: show the offer prices and strike out the old ones
                            Logger.log("learnovaMoney is 0", "true");
                            // The old amounts are captured before the setters at the end of this
                            // branch overwrite them, because the strike-through checks compare old
                            // against new.
                            double biYearlyCourseCostPriceWithoutAnyOffer = paymentData.getBiYearlySubscriptionAmount();
                            double yearlyCourseCostPriceWithoutAnyOffer = paymentData.getOneYearAmount();
                            Logger.log("biYearlyCourseCostPriceWithoutAnyOffer2", paymentData.getBiYearlySubscriptionAmount() + "");
                            Logger.log("AfterUseMoney2", paymentData.getFinalBiYearlyPriceAfterUseEmoney() + "");
                            Logger.log("yearlyMoney2", applyCodeResponse.getInfinityOfferPrice().getYearlyprice() + "");
                            // The old price is struck out only when it is non-zero and above the
                            // offer. For example, 1999 against an offer of 1499 shows the symbol
                            // plus "1999" crossed out; a higher offer leaves the old text as it
                            // was.
                            if ((yearlyCourseCostPriceWithoutAnyOffer != 0) && (yearlyCourseCostPriceWithoutAnyOffer > applyCodeResponse.getInfinityOfferPrice().getYearlyprice())) {
                                String priceText = paymentData.getShowCurrencySymbol() + priceFormat.format(yearlyCourseCostPriceWithoutAnyOffer);
                                SpannableString spannableString = new SpannableString(priceText);
                                spannableString.setSpan(new StrikethroughSpan(), 0, priceText.length(), 0);
                                annualCostView.setText(spannableString);
                                annualCostView2.setText(spannableString);
                            }
                            // Same strike-through rule for the two-year plan, compared with the
                            // offer's two-year price.
                            if ((biYearlyCourseCostPriceWithoutAnyOffer != 0) && (biYearlyCourseCostPriceWithoutAnyOffer > applyCodeResponse.getInfinityOfferPrice().getBiyearlyprice())) {
                                String priceText = paymentData.getShowCurrencySymbol() + priceFormat.format(biYearlyCourseCostPriceWithoutAnyOffer);
                                SpannableString spannableString = new SpannableString(priceText);
                                spannableString.setSpan(new StrikethroughSpan(), 0, priceText.length(), 0);
                                biYearlyStrikePriceText.setText(spannableString);
                                biYearlyStrikePriceText2.setText(spannableString);
                            }
                            // Prices on screen switch to the offer values; the one-year and
                            // monthly amounts in paymentData are updated further down.
                            annualPriceView.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(applyCodeResponse.getInfinityOfferPrice().getYearlyprice())));
                            annualPriceView2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(applyCodeResponse.getInfinityOfferPrice().getYearlyprice())));
                            monthlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(applyCodeResponse.getInfinityOfferPrice().getMonthlyprice())));
                            monthlyPrice2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(applyCodeResponse.getInfinityOfferPrice().getMonthlyprice())));
                            // The two-year amount is only replaced when one existed, so a category
                            // without a two-year plan keeps its card hidden.
                            if (paymentData.getBiYearlySubscriptionAmount() != 0) {
                                paymentData.setBiYearlySubscriptionAmount(applyCodeResponse.getInfinityOfferPrice().getBiyearlyprice());
                                biYearlyCard.setVisibility(View.VISIBLE);
                                biYearlyBadgeLayout.setVisibility(View.VISIBLE);
                                biYearlyFinalPriceText.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(applyCodeResponse.getInfinityOfferPrice().getBiyearlyprice())));
                                biYearlyPrice2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(applyCodeResponse.getInfinityOfferPrice().getBiyearlyprice())));
                            } else {
                                biYearlyCard.setVisibility(View.GONE);
                                biYearlyBadgeLayout.setVisibility(View.GONE);
                            }
                            // From here on, plan clicks read the offer prices as their
                            // finalAmount.
                            paymentData.setOneYearAmount(applyCodeResponse.getInfinityOfferPrice().getYearlyprice());
                            paymentData.setOneMonthAmount(applyCodeResponse.getInfinityOfferPrice().getMonthlyprice());
                        }
                        // Clicks both views of the selected plan so the handlers recompute
                        // finalAmount and the pay label from the new prices. A subscribed user
                        // falls back to the annual plan; with no selection and no subscription,
                        // nothing is re-clicked.
                        if (contentLayout.isSelected() || monthlyLayout2.isSelected()) {
                            contentLayout.performClick();
                            monthlyLayout2.performClick();
                        } else if (annualLayout.isSelected() || annualLayout2.isSelected() || alreadySubscribed) {
                            annualLayout.performClick();
                            annualLayout2.performClick();
                        } else if (biYearlyCard.isSelected() || biYearlyBadgeLayout.isSelected()) {
                            biYearlyCard.performClick();
                            biYearlyBadgeLayout.performClick();
                        }

                        // Builds the summary dialog. Exactly one of the three branches below
                        // decides which fields it shows and what text the coupon rows carry.
                        View view = View.inflate(SubscriptionPaymentActivity.this, R.layout.dialog_coupon_applied, null);
                        TextView tvCouponName = view.findViewById(R.id.tvCouponName);
                        TextView tvCouponDiscount = view.findViewById(R.id.tvCouponDiscount);
                        TextView tvMessage = view.findViewById(R.id.tvMessage);
                        TextView tvSavings = view.findViewById(R.id.tvSavings);
                        TextView tvOkey = view.findViewById(R.id.tvOkay);
                        // The coupon's own part of the yearly discount. It chooses between the
                        // plain summary and the "multiple offers" summary below.
                        double yearlyCouponDiscount = applyCodeResponse.getInfinityOfferPrice().getYearlyCouponDiscount();
                        String msg = "";
                        // A server message takes priority: only the message shows, and when the
                        // discount text is empty, the coupon detail, footer and second remove link
                        // are hidden.
                        if (!TextUtils.isEmpty(applyCodeResponse.getMessage())) {
                            tvSavings.setVisibility(View.GONE);
                            tvCouponName.setVisibility(View.GONE);
                            tvCouponDiscount.setVisibility(View.GONE);
                            msg = applyCodeResponse.getMessage();
                            if (couponDiscountText.isEmpty()) {
                                couponDetailView.setVisibility(View.GONE);
                                couponDetailView2.setVisibility(View.GONE);
                                footerText.setVisibility(View.GONE);
                                removeCouponView2.setVisibility(View.GONE);
                            }
                        } else if (paymentData.getOneYearAmount() == applyCodeResponse.getInfinityOfferPrice().getYearlyMinPayAmount() || (yearlyCouponDiscount <= 5.0)) {
                            tvSavings.setVisibility(View.GONE);
                            tvCouponName.setText("Multiple Offers applied!");
                            tvCouponDiscount.setVisibility(View.GONE);
                            if (couponDiscountText.isEmpty()) {
                                couponDetailView.setVisibility(View.GONE);
                                couponDetailView2.setVisibility(View.GONE);
                                footerText.setVisibility(View.GONE);
                                removeCouponView2.setVisibility(View.GONE);
                            }
                            msg = "We have auto detected best offers and clubbed them together to give you the maximum discount possible. You have now reached the minimum price possible.";
                        } else {
                            tvCouponName.setText(String.format("Code %s applied!", code.toUpperCase()));
                            // Part of the total discount that does not come from the coupon
                            double finalYearlyPriceAfterUseEmoney = applyCodeResponse.getInfinityOfferPrice().getYearlyTotalDiscount() - yearlyCouponDiscount;
                            if (finalYearlyPriceAfterUseEmoney < 0.0) {
                                finalYearlyPriceAfterUseEmoney = 0.0;
                            }
                            // For example, a total discount of 700 with a coupon discount of 500
                            // leaves 200 from other sources. couponOffAmount is then 700 minus the
                            // wallet total, 500 when that total is "200".
                            if (finalYearlyPriceAfterUseEmoney != 0) {
                                double yearlyTotalDiscount = applyCodeResponse.getInfinityOfferPrice().getYearlyTotalDiscount();
                                // The wallet total is read with parseInt. An empty or non-integer
                                // value such as "200.5" throws here, and the catch below shows the
                                // generic error dialog instead of the summary.
                                int couponOffAmount = (int) yearlyTotalDiscount - Integer.parseInt(paymentData.getTotalEmoney());
                                couponDiscountText = String.valueOf(couponOffAmount);
                                couponDetailView.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                couponDetailView2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                Logger.log("couponOffAmount", couponDiscountText);
                                tvCouponDiscount.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(yearlyTotalDiscount)));
                                tvSavings.setText(String.format("Total Savings with this coupon\n(includes %s%s Learnova money)", paymentData.getShowCurrencySymbol(), priceFormat.format(finalYearlyPriceAfterUseEmoney)));
                            } else {
                                // With no other discount, the coupon amount alone is shown,
                                // formatted with one decimal at most.
                                couponDiscountText = priceFormat.format(yearlyCouponDiscount);
                                couponDetailView.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                couponDetailView2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                tvCouponDiscount.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(yearlyCouponDiscount)));
                            }
                        }
                        // The button reads like the pay bar, the price then the plan label, for
                        // example symbol plus "1499 For 1 year plan".
                        tvOkey.setText(payNowView.getText() + " " + balanceText.getText());
                        tvOkey.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                analytics.logEvent("Sub_offer_applied_popup_join_click", null);
                                // Proceeds as if the floating pay card were tapped, which
                                // reapplies the wallet check and starts payment for the selected
                                // plan.
                                paymentOptionsCard.performClick();
                                couponDialog.dismiss();
                            }
                        });
                        if (!TextUtils.isEmpty(msg)) {
                            tvMessage.setVisibility(View.VISIBLE);
                            tvMessage.setText(AppUtils.fromHtml(msg));
                        } else {
                            tvMessage.setVisibility(View.GONE);
                        }
                        // couponDialog is replaced on every accepted code; the button listener
                        // above and onDestroy dismiss whichever dialog it holds at that time.
                        couponDialog = new Dialog(SubscriptionPaymentActivity.this);
                        couponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        couponDialog.setContentView(view);
                        couponDialog.setCancelable(true);
                        if (couponDialog.getWindow() != null) {
                            couponDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        try {
                            // Showing a dialog for an activity that is finishing or destroyed
                            // throws, so the dialog is shown only while the activity is alive.
                            if (!isFinishing() && !isDestroyed()) {
                                analytics.logEvent("Sub_offer_applied_popup_view", null);
                                couponDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A rejected code that matches the saved one is removed without any
                        // message, so a code that is no longer valid stops being reapplied.
                        if (prefs.getString("valid_coupon_code", "").equalsIgnoreCase(code)) {
                            prefs.edit().remove("valid_coupon_code").apply();
                            return;
                        }
                        analytics.logEvent("Sub_offer_applied_popup_failure", null);
                        // Invalid-code message for codes the user applied in this session.
                        final Dialog dialog1 = new Dialog(SubscriptionPaymentActivity.this);
                        final MessageDialogBinding dialogBinding = MessageDialogBinding.inflate(getLayoutInflater());
                        dialog1.setCancelable(true);
                        dialog1.setContentView(dialogBinding.getRoot());
                        dialogBinding.tvMessage.setText("The referral code you are applying has either expired or is invalid.");
                        dialogBinding.btnOkay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                            }
                        });
                        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog1.show();
                        // Clears any icon from both "apply code" prompts.
                        applyReferralView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        applyReferralView2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } catch (Exception e) {
                    // Fallback for any exception thrown while handling the response.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionPaymentActivity.this);
                    builder.setTitle(R.string.error);
                    builder.setMessage(R.string.something_went_wrong);
                    builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog = builder.create();
                    try {
                        if (!isFinishing() && !isDestroyed()) {
                            alertDialog.show();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }

            // Network failures are ignored here; the ResponseResolver built above receives them
            // first.
            @Override
            public void failure(APIError error) {
            }
        });

    }

    // Asks the server for a payment link for the selected plan and code, so that someone else can
    // pay, and shows the link in the String overload of showReasonDialog.
    private void requestPaymentLink() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("RefferalCode", referralCode)
                .add("catId", categoryId)
                .add("catName", catName)
                .add("PurchasedType", giftPlanType)
                .build();

        Logger.log("RefferalCode", "" + referralCode);
        Logger.log("catId", categoryId);
        Logger.log("catName", catName);
        Logger.log("PurchasedType", giftPlanType + "");

        // giftPlanType is -1 when no plan has been clicked yet; the request is still sent with
        // that value.
        RestClient.getNewApiInterface().createDirectPaymentLink(commonParams.getMap()).enqueue(new ResponseResolver<AskSomeOnePaymentLinkModel>(this, true, true, "CreateDirectPaymentLink", commonParams.toString()) {
            @Override
            public void failure(APIError error) {

            }

            @Override
            public void success(AskSomeOnePaymentLinkModel data) {
                // This is showReasonDialog(String), the link dialog, not the int overload that
                // asks why the user is leaving.
                showReasonDialog(data.getUrlLink());
            }
        });

    }

    // Shows a loader, requests plan data for the current category, course and source, and rebinds
    // only when the data changed. After binding it applies any invite or saved code, the wallet
    // and the contact prompt. The BtnOk retry, the deep-link retry, onNewIntent, the offer timer's
    // end and the gift-code dialog all come back here.
    private void fetchSubscriptionData() {
        // A custom loader text replaces the usual loading message with a larger banner and a bold
        // first line, shown until about 3 seconds after success.
        if (!TextUtils.isEmpty(loaderType)) {
            errorLayout.setVisibility(View.VISIBLE);
            bannerImage.getLayoutParams().width = DimenUtil.dpToPx(this, 220);
            bannerImage.getLayoutParams().height = DimenUtil.dpToPx(this, 138);
            bannerImage.setImageResource(com.valmerix.class7.R.mipmap.ic_infinity_newer);
            Typeface helvetica = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
            Typeface helveticaBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf");
            // First line of the loader text is bold and larger, the rest is regular
            SpannableString ss = new SpannableString(loaderType);
            // loaderType must contain "\n". For "Hold on\nFetching offers", "Hold on" becomes bold
            // at twice the size and the rest regular; with no newline, indexOf gives -1 and
            // setSpan throws.
            ss.setSpan(new CustomTypefaceSpan("", helveticaBold), 0, loaderType.indexOf("\n"), 0);
            ss.setSpan(new CustomTypefaceSpan("", helvetica), loaderType.indexOf("\n"), loaderType.length(), 0);
            ss.setSpan(new RelativeSizeSpan(2f), 0, loaderType.indexOf("\n"), 0);
            errorText.setText(ss);
            // Unit 2 is COMPLEX_UNIT_SP, so the text size is 18sp.
            errorText.setTextSize(2, 18);
            shimmerWheel.setVisibility(View.VISIBLE);
            shimmerWheel.startSpinning();
        } else if (paymentData == null) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(AppUtils.getLoadingMessage(this));
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.startSpinning();
        }
        // Sends catid, catname, course and the campaign string built in onCreate or onNewIntent.
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("catid", categoryId)
                .add("catname", catName)
                .add("course", courseId)
                .add("url", sourceUrl)
                .build();
        RestClient.getNewApiInterface().getSubscriptionDetails(commonParams.getMap()).enqueue(new ResponseResolver<SubscriptionPaymentData>(this, "GetSubscriptionDetails", commonParams.toString()) {
            @Override
            public void failure(APIError error) {
                // With no data yet, the error text and a retry button are shown; okButton leads
                // back here through onClick. With earlier data, that data is simply bound again.
                if (paymentData == null) {
                    errorText.setText(error.getMessage());
                    okButton.setText(getString(com.valmerix.class7.R.string.retry));
                    okButton.setVisibility(View.VISIBLE);

                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);

                    shimmerWheel.stopSpinning();
                    shimmerWheel.setVisibility(View.GONE);
                } else bindSubscriptionData(paymentData);

                // Cleared on failure so the next attempt uses the standard spinner instead of the
                // custom banner.
                loaderType = "";
            }

            @Override
            public void success(SubscriptionPaymentData subscriptionPaymentData) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);

                // Fills in the category only when the intent left it empty or "0", so a category
                // given by the caller is never overwritten.
                if (subscriptionPaymentData.getCatId() != 0 && (TextUtils.isEmpty(categoryId) || categoryId.equalsIgnoreCase("0"))) {
                    categoryId = String.valueOf(subscriptionPaymentData.getCatId());
                }

                // The screen name and the view event are logged only when the category name comes
                // from the response.
                if (!TextUtils.isEmpty(subscriptionPaymentData.getCatName()) && !subscriptionPaymentData.getCatName().equalsIgnoreCase("0") && (TextUtils.isEmpty(catName) || catName.equalsIgnoreCase("0"))) {
                    catName = subscriptionPaymentData.getCatName();
                    AppUtils.setScreenName(SubscriptionPaymentActivity.this, "Subscription: " + catName);
                    Bundle cat_bundle = new Bundle();
                    cat_bundle.putString("CategoryName", catName);
                    analytics.logEvent("Subscription_Screen_View", cat_bundle);
                }

                Gson gson = new Gson();
                // Only rebind and store when the data actually changed
                if (!gson.toJson(paymentData).equals(gson.toJson(subscriptionPaymentData))) {
                    if (subscriptionPaymentData.isShowTimer()) {
                        // Stores the offer's remaining seconds together with the time they were
                        // read, formatted in the US locale, so other code can work out how much
                        // time is left later.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
                        Date nowDate = new Date(System.currentTimeMillis());
                        long long_time = (long) subscriptionPaymentData.getRemainingSeconds();
                        // commit() writes each value to disk before the next step, as the class
                        // comment notes.
                        prefs.edit().putLong("infinity_time_long", long_time).commit();
                        prefs.edit().putString("infinity_time_date", sdf.format(nowDate)).commit();
                    } else {
                        prefs.edit().putLong("infinity_time_long", 0L).commit();
                        prefs.edit().putString("infinity_time_date", "").commit();
                    }
                    // Refreshes the cache that onCreate reads on the next launch.
                    AppUtils.saveString(SubscriptionPaymentActivity.this, "infinity_data", gson.toJson(subscriptionPaymentData));
                    paymentData = subscriptionPaymentData;

                    bindSubscriptionData(subscriptionPaymentData);
                }

                // Keep the loader message on screen for a moment before continuing
                if (!TextUtils.isEmpty(loaderType)) new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shimmerWheel.setVisibility(View.GONE);
                        shimmerWheel.stopSpinning();
                        // The invite code takes priority. The saved gift code is tried only when
                        // there is no invite and the user is not subscribed; the same rule is
                        // repeated without the delay below.
                        if (!TextUtils.isEmpty(inviteCode)) {
                            applyReferralCode(inviteCode, "");
                        } else if (!TextUtils.isEmpty(giftCode) && !subscriptionPaymentData.isAlreadySubscribed()) {
                            applyReferralCode(giftCode, "");
                        }
                    }
                }, 3000);
                else if (!TextUtils.isEmpty(inviteCode)) {
                    applyReferralCode(inviteCode, "");
                } else if (!TextUtils.isEmpty(giftCode) && !subscriptionPaymentData.isAlreadySubscribed()) {
                    applyReferralCode(giftCode, "");
                }

                // Stores the end date for use elsewhere; bindSubscriptionData shows it too.
                if (subscriptionPaymentData.isAlreadySubscribed()) {
                    String subsEnd = subscriptionPaymentData.getSubscriptionEndDate();
                    prefs.edit().putString("infinity_end_date", subsEnd).apply();
                }

                // The wallet is applied automatically when the intent asked for it or the data
                // carries any wallet text, but never while a saved gift code exists. Requests
                // started above return later, so on a first load the wallet is applied before
                // couponApplied can be true.
                if (applyEmoney || (paymentData != null && !TextUtils.isEmpty(paymentData.getTotalEmoney()))) {
                    if (TextUtils.isEmpty(giftCode)) {
                        // The discount dialog is shown only when no custom loader is running;
                        // otherwise a toast confirms the wallet.
                        applyEmoneyDiscount(TextUtils.isEmpty(loaderType));
                    }
                }

                // With contactUs "1", a call-or-email prompt opens after each successful fetch.
                // Its buttons reuse the page's call and email handlers by clicking those views.
                if (!TextUtils.isEmpty(contactUs) && contactUs.equalsIgnoreCase("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionPaymentActivity.this);

                    builder.setTitle("Facing Problems?");
                    builder.setMessage("Get in touch with us and we'll help you");
                    builder.setNegativeButton(com.valmerix.class7.R.string.call_us, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callButton.performClick();
                        }
                    });
                    builder.setPositiveButton(com.valmerix.class7.R.string.email_us, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            emailButton.performClick();
                        }
                    });
                    builder.setCancelable(true);
                    alertDialog = builder.create();
                    try {
                        if (!isFinishing() && !isDestroyed()) {
                            alertDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        });
    }

    // Confirms a completed payment with the server. A gifted plan opens the gift dialog; a plan
    // for the user themselves logs the purchase, shows the success view and refreshes the user
    // record. The error layout is shown while the request runs and hidden in both outcomes.
    private void fetchPaymentSuccess(String txnId) {
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getLoadingMessage(this));
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.startSpinning();
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("transactionId", txnId)
                .build();

        // The server's gift flag decides whether the payment was a gift or a purchase for the
        // user.
        RestClient.getNewApiInterface().fetchGiftCouponAfterPaymentSuccess(commonParams.getMap()).enqueue(new ResponseResolver<TransactionStatusModel>(this, true, true, "FetchGiftCouponAfterPaymentSuccess", commonParams.toString()) {

            @Override
            public void failure(APIError error) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);

                errorLayout.setVisibility(View.GONE);

            }

            @Override
            public void success(TransactionStatusModel statusModel) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);

                errorLayout.setVisibility(View.GONE);
                Logger.log("isSubscriptionGifted", statusModel.getIsGift() + "");
                Logger.log("ispaymentcompleted", statusModel.getIspaymentComplete() + "");
                if (statusModel.getIsGift()) {
                    faqExpanded = true;
                    showGiftSuccessDialog(statusModel);
                } else {
                    // Purchase events carry finalAmount and currencyCode as set when the plan was
                    // last clicked and the data last bound.
                    Bundle params = new Bundle();
                    Bundle fbParams = new Bundle();

                    params.putDouble(FirebaseAnalytics.Param.VALUE, finalAmount);
                    // currencyCode is set only in bindSubscriptionData, so that method must have
                    // run; it defaults to "INR" when the data has no currency type.
                    params.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode.toUpperCase());
                    params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
                    if (!TextUtils.isEmpty(inviteCode)) {
                        params.putString(FirebaseAnalytics.Param.COUPON, inviteCode);
                    }
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Example Premium");
                    fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "Example Premium");
                    // Plan variant by giftPlanType: 1 Monthly, 2 Annual, 4 Biennial.
                    switch (giftPlanType) {
                        case 1:
                            params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Monthly");
                            fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Monthly");
                            break;
                        case 2:
                            params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Annual");
                            fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Annual");
                            break;
                        case 4:
                            params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Biennial");
                            fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Biennial");
                            break;
                        default:
                            break;

                    }
                    params.putString("CatName", catName);
                    fbParams.putString("CatName", catName);
                    // Default number for the success statement, replaced by the server's contact
                    // number when it has one.
                    String contactNumber = "5550100199";

                    if (paymentData != null && !TextUtils.isEmpty(paymentData.getContactNumber()))
                        contactNumber = paymentData.getContactNumber();
                    // Currency.getInstance accepts only ISO 4217 codes and throws
                    // IllegalArgumentException for any other value.
                    facebookLogger.logPurchase(BigDecimal.valueOf(finalAmount),
                            Currency.getInstance(currencyCode.toUpperCase()), fbParams);

                    analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);

                    Toast.makeText(SubscriptionPaymentActivity.this, "Transaction Successful", Toast.LENGTH_LONG).show();
                    successTxnIdView.setText(String.format("Transaction Id: %s", transactionId));
                    // finalAmount is printed as a raw double, for example the currency symbol
                    // followed by "1499.0".
                    amountText.setText(String.format("Amount: %s%s", paymentData.getShowCurrencySymbol(), finalAmount));
                    successStatementText.setText(AppUtils.toStyledText(getString(com.valmerix.class7.R.string.success_statement, contactNumber)));

                    infinityView.setVisibility(View.VISIBLE);
                    payNowView.setVisibility(View.GONE);

                    // Same post-purchase steps as the deep-link success path: refresh the user,
                    // broadcast the purchase and cancel the 15-minute reminder.
                    refreshUserInfo();
                    broadcastContentPurchased();

                    Bundle bundle = new Bundle();
                    bundle.putString("CatName", catName);
                    analytics.logEvent("Success_Screen_Visit", bundle);
                    cancelReminderAlarm();
                    UserData userData = userSession.getUserData();
                    // Phone verification opens on top of the success view for users without a
                    // verified number.
                    if (userData != null && !userData.isMobileVerified()) {
                        Intent intent = new Intent(SubscriptionPaymentActivity.this, PhoneVerifyActivity.class);
                        intent.putExtra("isSuccess", true);
                        intent.putExtra("header", "Please share your contact details to receive the confirmation message");
                        startActivity(intent);
                    }
                }
            }
        });
    }

    // Reloads the user record after a purchase or gift code and saves it. The record is always
    // saved as subscribed, so the session shows membership even if the server has not caught up
    // yet.
    private void refreshUserInfo() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("userid", userSession.getUserId())
                .add("token", userSession.getToken())
                .build();
        RestClient.getNewApiInterface().getUserInfo(commonParams.getMap()).enqueue(new ResponseResolver<UserData>(this, "GetUserInfo", commonParams.toString()) {

            @Override
            public void failure(APIError error) {

            }

            @Override
            public void success(UserData data) {
                // A null response leaves the stored user unchanged; failures are ignored.
                if (data != null) {
                    if (!data.isSubscribed()) data.setSubscribed(true);
                    userSession.saveUserData(data);
                }
            }
        });
    }

    // Fetches the user's personal coupon code, which comes back in the message field, and stores
    // it on the session user.
    private void fetchUserCouponCode() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .build();
        RestClient.getNewApiInterface().getUserSpecificCouponCode(commonParams.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, "GetUserSpecificCouponCode", commonParams.toString()) {
            @Override
            public void success(StatusMessage statusMessage) {
                // An empty message, or a missing user record, leaves the stored code as it was.
                if(!TextUtils.isEmpty(statusMessage.getMessage())) {
                    UserData userData = userSession.getUserData();
                    if (userData != null) {
                        userData.setCouponCode(statusMessage.getMessage());
                        userSession.saveUserData(userData);
                    }
                }
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    // Records a page interaction on the server without waiting for or using the result.
    private void savePageEvent(String actiontxt, String actionType) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        // Every event of one visit carries the same open time, formatted in the US locale with a
        // 12-hour clock.
        String formattedDate = sdf.format(new Date(pageOpenTime));
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("actionText", actiontxt)
                .add("actionType", actionType)
                .add("catId", prefs.getString("catId", "0"))
                .add("pageOpenDateTime", formattedDate)
                .build();
        RestClient.getNewApiInterface().saveSubscriptionPageEvents(commonParams.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, "SaveSubscriptioPageEvent", commonParams.toString()) {
            @Override
            public void failure(APIError error) {
            }

            @Override
            public void success(StatusMessage statusMessage) {
            }
        });
    }

    // Sends a reported problem to the server. selectedoption and paymentoption are the two choice
    // steps (the free-text paths here send 4 and 0), and showsupportMsg picks the confirmation
    // wording.
    final void submitPaymentProblem(int selectedoption, int paymentoption, String text, boolean showsupportMsg) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("stepOneValue", selectedoption)
                .add("stepTwoValue", paymentoption)
                .add("textData", text)
                .build();
        RestClient.getNewApiInterface().submitProblemDuringPayment(commonParams.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, true, true, "FacingProblemDuringPayment", commonParams.toString()) {
            @Override
            public void failure(APIError error) {
                // A failed submission leaves the back-press survey active.
                backPressShown = false;
            }

            @Override
            public void success(StatusMessage statusMessage) {
                // On any response both dialog fields are dismissed, whichever problem or FAQ
                // dialog they hold.
                if (alertDialog != null)
                    alertDialog.dismiss();
                if (alertDialog2 != null)
                    alertDialog2.dismiss();
                // Only status 200 counts as submitted and stops the back-press survey; any other
                // status re-enables it.
                if (statusMessage.getStatus() == 200) {
                    backPressShown = true;
                    String subMsg = showsupportMsg ? "We have received your request and we will be sending you an update on your registered mobile number shortly" : "We will contact you as soon as possible";
                    DialogHelper.getInstance(SubscriptionPaymentActivity.this)
                            .showDialog("Issue Submitted", subMsg, getString(R.string.okay_got_it), false, new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm() {

                                }
                            });
                } else {
                    backPressShown = false;
                }
            }
        });
    }

    // Applies the wallet balance ("ValmeRix Money") to every plan price shown. It returns at once
    // when the balance is empty, "0" or not numeric. Each price whose emoney figure is present,
    // non-"0" and numeric is overwritten in paymentData. A second call therefore finds price and
    // final price equal and computes a saving of 0.
    private void applyEmoneyDiscount(boolean showDialog) {
        // A missing balance, "0" or a non-numeric text means no wallet, and nothing changes.
        if (this.paymentData == null || TextUtils.isEmpty(this.paymentData.getTotalEmoney())
                || this.paymentData.getTotalEmoney().equalsIgnoreCase("0") ||!AppUtils.isNumeric(paymentData.getTotalEmoney())) return;
        applyWalletView.setText(R.string.applied);
        applyWalletView3.setText(R.string.applied);
        // Set even when a coupon returns early on the next line, so later code treats the wallet
        // as used.
        applyEmoney = true;
        // An accepted coupon has already switched every price to its post-wallet value, so going
        // further would discount twice.
        if(couponApplied) return;
        if (this.paymentData.getBiYearlySubscriptionAmount() != 0 && !TextUtils.isEmpty(this.paymentData.getFinalBiYearlyPriceAfterUseEmoney())
                && !this.paymentData.getFinalBiYearlyPriceAfterUseEmoney().equalsIgnoreCase("0") && AppUtils.isNumeric(this.paymentData.getFinalBiYearlyPriceAfterUseEmoney())) {
            // For example, a two-year amount of 2999 with a post-wallet price of 2799 gives a
            // saving of 200, and 2799 becomes the new amount.
            biYearlyWalletSaving = paymentData.getBiYearlySubscriptionAmount() - Double.parseDouble(this.paymentData.getFinalBiYearlyPriceAfterUseEmoney());
            this.paymentData.setBiYearlySubscriptionAmount(Double.parseDouble(this.paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
            biYearlyCard.setVisibility(View.VISIBLE);
            biYearlyBadgeLayout.setVisibility(View.VISIBLE);
            biYearlyFinalPriceText.setText(String.format("%s%s", this.paymentData.getShowCurrencySymbol(), this.paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
            biYearlyPrice2.setText(String.format("%s%s", this.paymentData.getShowCurrencySymbol(), this.paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
        } else{
            biYearlyCard.setVisibility(View.GONE);
            biYearlyBadgeLayout.setVisibility(View.GONE);
        }
        // Empty case in One Year: do nothing
        if (!TextUtils.isEmpty(this.paymentData.getFinalYearlyPriceAfterUseEmoney())
                && !this.paymentData.getFinalYearlyPriceAfterUseEmoney().equalsIgnoreCase("0") && AppUtils.isNumeric(this.paymentData.getFinalYearlyPriceAfterUseEmoney())) {
            // The one-year saving is computed from the amount before it is overwritten on the next
            // line; the same order holds for the monthly plan below.
            yearlyWalletSaving = paymentData.getOneYearAmount() - Double.parseDouble(this.paymentData.getFinalYearlyPriceAfterUseEmoney());
            this.paymentData.setOneYearAmount(Double.parseDouble(this.paymentData.getFinalYearlyPriceAfterUseEmoney()));
            annualPriceView.setText(String.format("%s%s", this.paymentData.getShowCurrencySymbol(), this.paymentData.getFinalYearlyPriceAfterUseEmoney()));
            annualPriceView2.setText(String.format("%s%s", this.paymentData.getShowCurrencySymbol(), this.paymentData.getFinalYearlyPriceAfterUseEmoney()));
        }

        if (!TextUtils.isEmpty(this.paymentData.getFinalMonthlyPriceAfterUseEmoney()) &&
                !this.paymentData.getFinalMonthlyPriceAfterUseEmoney().equalsIgnoreCase("0") && AppUtils.isNumeric(this.paymentData.getFinalMonthlyPriceAfterUseEmoney())) {
            // Monthly saving, worked out the same way as the two-year and one-year savings above.
            monthlyWalletSaving = paymentData.getOneMonthAmount() - Double.parseDouble(this.paymentData.getFinalMonthlyPriceAfterUseEmoney());
            this.paymentData.setOneMonthAmount(Double.parseDouble(this.paymentData.getFinalMonthlyPriceAfterUseEmoney()));
            monthlyPrice.setText(String.format("%s%s", this.paymentData.getShowCurrencySymbol(), this.paymentData.getFinalMonthlyPriceAfterUseEmoney()));
            monthlyPrice2.setText(String.format("%s%s", this.paymentData.getShowCurrencySymbol(), this.paymentData.getFinalMonthlyPriceAfterUseEmoney()));
        }

        // Both views of the selected plan are clicked again so their handlers rerun with the new
        // prices. Only the first selected plan is handled. walletSaving keeps that plan's saving, and
        // if no plan is selected it keeps its earlier value.
        if(contentLayout.isSelected() || monthlyLayout2.isSelected()){
            contentLayout.performClick();
            monthlyLayout2.performClick();
            walletSaving = monthlyWalletSaving;
        }else if(annualLayout.isSelected() || annualLayout2.isSelected()){
            annualLayout.performClick();
            annualLayout2.performClick();
            walletSaving = yearlyWalletSaving;
        }else if(biYearlyCard.isSelected() || biYearlyBadgeLayout.isSelected()){
            biYearlyCard.performClick();
            biYearlyBadgeLayout.performClick();
            walletSaving = biYearlyWalletSaving;
        }
        // The dialog needs a positive saving: a repeat call, where price and final price already
        // match, returns silently. The pay button's call passes false and gets a toast instead.
        if(showDialog){
            if (walletSaving <= 0) return;
            showCouponAppliedDialog(walletSaving);
        } else{
            // Shown on each pay tap while a usable balance exists, because the pay handler calls
            // this method before every payment.
            Toast.makeText(this,"ValmeRix Money applied!",Toast.LENGTH_LONG).show();
        }
    }

    // Cancels five reminder alarms that go to MyNotificationPublisher. A PendingIntent matches an
    // earlier one when the request code and the intent match (extras are ignored), so these cancel
    // alarms that were set with the same codes.
    private void cancelPaymentAlarms() {
        Intent intent = new Intent(this, MyNotificationPublisher.class);
        int PAYMENT_REMINDER_ID_0 = 373;
        // FLAG_UPDATE_CURRENT returns the matching PendingIntent, or creates one if none exists,
        // so cancel always gets a usable object.
        PendingIntent notifyPIntent0 = PendingIntent.getBroadcast(this, PAYMENT_REMINDER_ID_0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int PAYMENT_REMINDER_ID_1 = 374;
        PendingIntent notifyPIntent1 = PendingIntent.getBroadcast(this, PAYMENT_REMINDER_ID_1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int PAYMENT_REMINDER_ID_2 = 375;
        PendingIntent notifyPIntent2 = PendingIntent.getBroadcast(this, PAYMENT_REMINDER_ID_2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int PAYMENT_REMINDER_ID_3 = 376;
        PendingIntent notifyPIntent3 = PendingIntent.getBroadcast(this, PAYMENT_REMINDER_ID_3, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int PAYMENT_REMINDER_ID_4 = 377;
        PendingIntent notifyPIntent4 = PendingIntent.getBroadcast(this, PAYMENT_REMINDER_ID_4, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // If the service is unavailable, nothing is cancelled and no error is raised.
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(notifyPIntent0);
            alarmManager.cancel(notifyPIntent1);
            alarmManager.cancel(notifyPIntent2);
            alarmManager.cancel(notifyPIntent3);
            alarmManager.cancel(notifyPIntent4);
        }
    }

    // Request code 1140 and the MyNotificationPublisher target match the reminder set in
    // startPaymentFlow, so this cancels that 15-minute reminder after a payment succeeds.
    private void cancelReminderAlarm() {
        int PAYMENT_REMINDER_ID_5 = 1140;
        Intent intent = new Intent(this, MyNotificationPublisher.class);
        PendingIntent notifyPIntent5 = PendingIntent.getBroadcast(this, PAYMENT_REMINDER_ID_5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(notifyPIntent5);
        }
    }

    // Copies the text to the system clipboard and confirms it with a toast.
    private void copyToClipboard(String msg){
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("message",""+msg);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Copied "+msg,Toast.LENGTH_SHORT).show();
    }

    // Draws the whole screen from one data object: contact buttons, FAQ and course grid, title,
    // wallet, plan prices, default plan selection and either the offer timer or the member view.
    // It clears the plan selection and then clicks one plan, so finalAmount and giftPlanType
    // always match the new prices. Callers assign paymentData before calling, so paymentData and
    // data are the same object here.
    private void bindSubscriptionData(SubscriptionPaymentData data) {
        alreadySubscribed = data.isAlreadySubscribed();

        // Purchase logging needs an ISO code, so "INR" is used when the server sends none.
        currencyCode = TextUtils.isEmpty(data.getShowCurrencyType()) ? "INR" : data.getShowCurrencyType();

        // Re-registered on each bind, which replaces any listener set earlier on the retry button.
        payNowButton.setOnClickListener(this);

        // The list is cleared and refilled below, so binding again does not duplicate courses.
        courses.clear();

        // Every plan view is cleared before the default plan is clicked below.
        annualLayout.setSelected(false);
        contentLayout.setSelected(false);
        biYearlyCard.setSelected(false);
        annualLayout2.setSelected(false);
        monthlyLayout2.setSelected(false);
        biYearlyBadgeLayout.setSelected(false);

        // Saves the per-invite amount for use elsewhere; showReferralSection also inserts it into
        // its text.
        prefs.edit().putString("invite_amount",data.getInviteAmount()).apply();

        if (!TextUtils.isEmpty(data.getContactNumber()))
            callButton.setVisibility(View.VISIBLE);
        else
            callButton.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(data.getWhatsAppNumber()))
            whatsAppButton.setVisibility(View.VISIBLE);
        else
            whatsAppButton.setVisibility(View.GONE);

        // The FAQ and the course grid are built only when the category has courses; with none, the
        // whole section is hidden and the previous adapters stay as they were.
        if (data.getCatCourseElasticList() == null || data.getCatCourseElasticList().size() == 0) {
            categoryCoursesLayout.setVisibility(View.GONE);
        } else {
            String[] questionArray = getResources().getStringArray(R.array.questions);
            String[] answerArray = getResources().getStringArray(R.array.answers);

            // collapsedItems is a field, because the "view more" FAQ card later reads its size.
            collapsedItems = new ArrayList<>(Arrays.asList(questionArray));
            ArrayList<String> answerList = new ArrayList<>(Arrays.asList(answerArray));
            // Category "0" means all categories, so entry 2, which names a category, is removed
            // from both lists, keeping questions and answers aligned by index.
            if (data.getCatName().equalsIgnoreCase("0")) {
                collapsedItems.remove(2);
                answerList.remove(2);
            } else {
                // Replace the placeholder exam name with the actual category
                for (int i = 0; i < collapsedItems.size(); i++) {
                    String question = collapsedItems.get(i);
                    // replaceAll treats its second argument as a replacement pattern, so a "$" or
                    // "\" in the category name would be read as a group reference.
                    question = question.replaceAll("NEET", data.getCatName());
                    collapsedItems.set(i, question);
                }
                for (int i = 0; i < answerList.size(); i++) {
                    String answer = answerList.get(i);
                    answer = answer.replaceAll("NEET", data.getCatName());
                    answerList.set(i, answer);
                }
            }

            // Adds a last question built from the server's list of included items, written as an
            // HTML bullet list.
            if (data.getWhatYouGet() != null && data.getWhatYouGet().size() != 0) {
                collapsedItems.add(String.format("What all is included for %s under Learnova Premium?", data.getCatName()));

                StringBuilder answer = new StringBuilder();
                answer.append("<ul>");
                for (String option : data.getWhatYouGet()) {
                    // Each "\n\n" becomes two line breaks when getChildView turns newlines into
                    // <br>.
                    answer.append("<li>&nbsp;");
                    answer.append(option);
                    answer.append("\n\n</li>");
                }
                answerList.add(answer.toString());
            }

            // Not dynamic: the adapter shows groupCount rows, set just below, rather than the list
            // size.
            faqAdapter = new FaqAdapter(collapsedItems, answerList, false);
            faqList.setAdapter(faqAdapter);

            // Here faqTruncated records whether the FAQ list was cut to FAQ_SHOWING_LIMIT. For
            // example, 8 questions leave 6 visible.
            if (collapsedItems.size() > FAQ_SHOWING_LIMIT) {
                faqTruncated = true;
                faqAdapter.setGroupCount(FAQ_SHOWING_LIMIT);
            } else {
                faqTruncated = false;
                faqAdapter.setGroupCount(collapsedItems.size());
            }
            faqAdapter.notifyDataSetChanged();

            categoryCoursesLayout.setVisibility(View.VISIBLE);
            coursesTitleText.setText(String.format("%s Courses for you under\nLearnova Premium", data.getCatName()));
            // The tile counts as a course, so 12 server courses give 13 tiles.
            Course pseudoCourse = new Course("And 450+ courses of other categories", "https://lh3.googleusercontent.com/-G5e0hIS4Pr4/W2RQV0yvofI/AAAAAAAAmw8/nwtnxdRq4DMg7p8WSKvhPAI5FMSIgeaqQCL0BGAYYCw/h152/2018-08-03.png", 0, 0, 0);
            // The extra entry goes into this screen's own list, not the one owned by data, so
            // binding the same data object again shows it once. The entry also counts toward the
            // course limit and the "View N more" number.
            courses.addAll(data.getCatCourseElasticList());
            courses.add(pseudoCourse);

            // The listener checks the position against the list and ignores any course without an
            // id, so the extra tile opens nothing.
            courseListAdapter = new CourseAdapter(courses, new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // getAdapterPosition can be -1 while a row is being laid out, which the bounds
                    // check turns into no action.
                    if (position < 0 || position >= courses.size())
                        return;

                    analytics.logEvent("Sub_courses_for_you_click", null);
                    Course course = courses.get(position);
                    if (TextUtils.isEmpty(course.getCourseId()))
                        return;
                    ContentNavigator.openCourse(SubscriptionPaymentActivity.this, course.getCourseId());
                }
            });

            // For example, 13 tiles show 9 and "View 4 more"; 9 or fewer are all shown and the
            // card is hidden.
            int itemCount = COURSES_SHOWING_LIMIT;

            if (courses.size() <= COURSES_SHOWING_LIMIT) {
                itemCount = courses.size();
                viewAllCard.setVisibility(View.GONE);
            } else {
                viewAllView.setText(String.format("View %s more", courses.size() - COURSES_SHOWING_LIMIT));
                viewAllCard.setVisibility(View.VISIBLE);
            }

            courseListAdapter.setItemCount(itemCount);
            // Three columns, so the default limit of 9 fills three rows.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
            categoryCoursesList.setLayoutManager(layoutManager);
            categoryCoursesList.setAdapter(courseListAdapter);
        }

        if (TextUtils.isEmpty(data.getCatName()) || data.getCatName().equalsIgnoreCase("0")) {
            titleText.setText(R.string.unlock_all_message);
            subtitleText.setText(R.string.unlock_all_message);
        } else {
            try {
                String className = data.getCatName();
                // Works out the next class from the second word. "Class 7" gives "Class 8"; "Class
                // 12" would give 13, over 12, so the line is hidden. A non-number second word
                // makes parseInt throw, and the catch hides the line.
                if (className.contains("Class") && className.split(" ").length > 1) {
                    // nextClassName stays set after this bind; the two-year plan handler uses it
                    // for its title.
                    int nextClassNo = Integer.parseInt(className.split(" ")[1]) + 1;
                    if (nextClassNo <= 12) {
                        nextClassName = "Class " + nextClassNo;
                        alsoIncludedView.setText(String.format("*Unlocks all Courses for %s as well", nextClassName));
                        alsoIncludedView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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

        // The wallet rows appear only for a numeric, non-"0" balance. The balance is also saved in
        // preferences.
        if (TextUtils.isEmpty(data.getTotalEmoney()) || data.getTotalEmoney().equalsIgnoreCase("0") || !AppUtils.isNumeric(data.getTotalEmoney())) {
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

        // A zero monthly or yearly price is treated as bad data: the error layout covers the page
        // and no plans, timer or member view are drawn.
        if (data.getOneMonthAmount() == 0 || data.getOneYearAmount() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(R.string.something_went_wrong);
        } else {
            // These are the base prices; coupon and wallet code may overwrite them later.
            annualPriceView.setText(String.format("%s%s", data.getShowCurrencySymbol(), pf.format(data.getOneYearAmount())));
            annualPriceView2.setText(String.format("%s%s", data.getShowCurrencySymbol(), pf.format(data.getOneYearAmount())));
            monthlyPrice.setText(String.format("%s%s", data.getShowCurrencySymbol(), pf.format(data.getOneMonthAmount())));
            monthlyPrice2.setText(String.format("%s%s", data.getShowCurrencySymbol(), pf.format(data.getOneMonthAmount())));

            // A zero two-year amount means the category has no such plan, so both two-year cards
            // are hidden.
            if (data.getBiYearlySubscriptionAmount() != 0) {
                biYearlyCard.setVisibility(View.VISIBLE);
                biYearlyBadgeLayout.setVisibility(View.VISIBLE);
                biYearlyFinalPriceText.setText(String.format("%s%s", data.getShowCurrencySymbol(), pf.format(data.getBiYearlySubscriptionAmount())));
                biYearlyPrice2.setText(String.format("%s%s", data.getShowCurrencySymbol(), pf.format(data.getBiYearlySubscriptionAmount())));
            } else {
                biYearlyCard.setVisibility(View.GONE);
                biYearlyBadgeLayout.setVisibility(View.GONE);
            }
            // A struck-through "was" price appears only when it is non-zero and above the real
            // price. It always uses the fixed rupee sign from the format string, not
            // getShowCurrencySymbol.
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

            // The offer tag is shown only when the server sends one.
            if (!TextUtils.isEmpty(data.getMonthlyOffer())) {
                monthlyOfferText.setText(data.getMonthlyOffer());
                monthlyOfferText.setVisibility(View.VISIBLE);
                monthlyOfferText2.setText(data.getMonthlyOffer());
                monthlyOfferText2.setVisibility(View.VISIBLE);
            } else {
                monthlyOfferText.setVisibility(View.GONE);
                monthlyOfferText2.setVisibility(View.GONE);
            }

            // Short and long plan messages keep the layout's default text unless the server
            // supplies them; the plan handlers later read these labels to build the pay-bar text.
            if (!TextUtils.isEmpty(data.getMonthlySTypeMessage())) {
                monthlyShortMessageView.setText(data.getMonthlySTypeMessage());
                monthlyShortMessageView2.setText(data.getMonthlySTypeMessage());
            }
            if (!TextUtils.isEmpty(data.getYearlySTypeMessage())) {
                annualShortMessageView.setText(data.getYearlySTypeMessage());
                annualShortMessageView2.setText(data.getYearlySTypeMessage());
            }
            if (!TextUtils.isEmpty(data.getBiyearlySTypeMessage())) {
                biYearlyDurationLabel.setText(data.getBiyearlySTypeMessage());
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
                Logger.log("getBiyearlyMessageLine2", data.getBiyearlyMessage());
            }
            // Categories whose name contains "Class" default to the two-year plan and show the
            // popularity line; all others default to one year.
            if (!TextUtils.isEmpty(paymentData.getCatName()) && paymentData.getCatName().contains("Class")) {
                String getBiyearlyMessageLine2 = "";
                if (!TextUtils.isEmpty(data.getBiyearlyMessageLine2())) {
                    getBiyearlyMessageLine2 = data.getBiyearlyMessageLine2();
                }
                // performClick runs the handler even when the two-year card is hidden. With no
                // two-year plan, finalAmount becomes 0 and the pay button then asks the user to
                // pick an option.
                biYearlyCard.performClick();
                popularText.setText(String.format("Popular now among %s students ・  %s", paymentData.getCatName(), getBiyearlyMessageLine2));
                popularText.setVisibility(View.VISIBLE);
                biYearlySavingsText.setText(String.format("Popular now among %s students ・ %s", paymentData.getCatName(), getBiyearlyMessageLine2));
                biYearlySavingsText.setVisibility(View.VISIBLE);
            } else {
                popularText.setVisibility(View.GONE);
                biYearlySavingsText.setVisibility(View.GONE);
                // The annual handler hides the two-year messages again, so its order relative to
                // the lines above does not matter.
                annualLayout.performClick();
            }

            // startPaymentFlow picks one of these three dates by giftPlanType.
            monthlyEndDate = data.getMonthlyEndDate();
            yearlyEndDate = data.getYearlyEndDate();
            biYearlyEndDate = data.getBiYearlyEndDate();

            // Non-members see the plans, the joined count, and the offer timer when one applies.
            if (!alreadySubscribed) {
                subscribedDetailsLayout.setVisibility(View.GONE);
                referralProcessLayout.setVisibility(View.GONE);

                // A zero count hides the line.
                if (data.getJoinedInLastOneHour() != 0) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(String.format(Locale.ENGLISH, "%d users joined in the last hour", data.getJoinedInLastOneHour()));
                } else {
                    headerText.setVisibility(View.GONE);
                }

                // A custom loader stays up about 3 seconds longer, then is cleared, matching the
                // delay in fetchSubscriptionData.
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
                    // 48 × 60 × 60 = 172800 seconds, so the timer appears only within the last 48
                    // hours of the offer.
                    offerTimerLayout.setVisibility(View.VISIBLE);

                    // The old timer is cancelled first so two timers never write to the same text.
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                    // CountDownTimer works in milliseconds, so the remaining seconds are
                    // multiplied by 1000, with a tick each second.
                    countDownTimer = new CountDownTimer((long) data.getRemainingSeconds() * 1000, 1000) {
                        @Override
                        public void onTick(long l) {
                            // The hours are not limited to 24. For example, l = 3723000 ms gives
                            // "01h 02m 03s" after the yearly offer text; 30 hours shows "30h".
                            String time = String.format(Locale.ENGLISH, data.getYearlyOffer()+" ending in %02dh %02dm %02ds", TimeUnit.MILLISECONDS.toHours(l),
                                    TimeUnit.MILLISECONDS.toMinutes(l)
                                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)),
                                    TimeUnit.MILLISECONDS.toSeconds(l)
                                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                            .toMinutes(l)));
                            offerCountdownText.setText(time);
                        }

                        // When the offer runs out, the plans are fetched again, which replaces the
                        // expired prices.
                        @Override
                        public void onFinish() {
                            fetchSubscriptionData();
                        }
                    }.start();
                } else {
                    offerTimerLayout.setVisibility(View.GONE);
                }
            } else {
                // The session user is marked as subscribed and a purchase broadcast goes out so
                // other screens update.
                if (userSession.getUserData() != null && !userSession.getUserData().isSubscribed()) {
                    userSession.getUserData().setSubscribed(true);
                    broadcastContentPurchased();
                }
                referralProcessLayout.setVisibility(View.VISIBLE);
                showReferralSection(data);
                planLayout.setVisibility(View.GONE);
                couponLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);

                // When the user has already seen the courses section, the page scrolls to the
                // referral section once layout has run; the post waits for that layout so the
                // positions below are real.
                if (coursesViewed) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The section's top inside its grandparent plus that grandparent's own
                            // top gives its position within the scroll content.
                            int elementPosition = ((View) referralProcessLayout.getParent().getParent()).getTop() + referralProcessLayout.getTop();
                            scrollView.smoothScrollTo(0, elementPosition);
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

                planText.setText("Valid till " + data.getSubscriptionEndDate());
                detailText.setText("Valid till " + data.getSubscriptionEndDate());
                newMessageView.setText(AppUtils.fromHtml("Learnova wishes you a great result in the upcoming exam. " +
                        "If you face any problems - feel free to mail us on <b>support@learnova.example</b>"));
                subscribedDetailsLayout.setVisibility(View.VISIBLE);
                // The end date must be in "MMM dd, yyyy" form in the default locale; a parse
                // failure hides the renew banner through the catch.
                String endDate = data.getSubscriptionEndDate();
                if (!TextUtils.isEmpty(endDate)) {
                    try {
                        long diffInMillis = new SimpleDateFormat("MMM dd, yyyy").parse(endDate).getTime() - System.currentTimeMillis();
                        // Whole days after integer division: 20 days and 23 hours counts as 20. A
                        // past date gives a negative value, which also passes the check below.
                        int diffInDays = (int) (diffInMillis / (24 * 60 * 60 * 1000L));
                        // In the last 20 days, or after expiry, the renew banner and a day-by-day
                        // countdown replace the member details.
                        if (diffInDays <= 20) {
                            renewLayoutView.setVisibility(View.VISIBLE);
                            renewReminderLayout.setVisibility(View.VISIBLE);
                            expiryWarningText.setVisibility(View.VISIBLE);
                            expiryNoteText2.setVisibility(View.GONE);
                            subscribedDetailsLayout.setVisibility(View.GONE);
                            titleText.setVisibility(View.GONE);
                            subtitleText.setVisibility(View.GONE);

                            // For example, l = 90061000 ms shows 1 day, 1 hour, 1 minute, 1
                            // second. A negative duration ends at once, and onFinish shows all
                            // zeros.
                            countDownTimer = new CountDownTimer(diffInMillis, 1000) {
                                @Override
                                public void onTick(long l) {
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
                                    daysLeftText.setText(getString(R.string.time_left_format, 0, "Days"));
                                    hoursLeftText.setText(getString(R.string.time_left_format, 0, "Hours"));
                                    minutesLeftText.setText(getString(R.string.time_left_format, 0, "Minutes"));
                                    secondsLeftText.setText(getString(R.string.time_left_format_without_colon, 0, "Seconds"));
                                }
                            }.start();

                            // Renew reopens this screen for the same category with the source
                            // "Learn Tab Renew Reminder"; an instance brought back to the front
                            // gets the new extras in onNewIntent.
                            renewLayoutView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppUtils.logSource(SubscriptionPaymentActivity.this, "Learn Tab Renew Reminder");

                                    Bundle bundle = new Bundle();
                                    bundle.putString("catId", categoryId);
                                    bundle.putString("catName", catName);
                                    bundle.putString("courseId", "0");
                                    bundle.putString("source", "Learn Tab Renew Reminder");
                                    bundle.putString("ad_text", adText.getText().toString());

                                    Intent intent = new Intent(SubscriptionPaymentActivity.this, SubscriptionPaymentActivity.class);
                                    intent.putExtras(bundle);
                                    // The reorder flag is used only when that permission is
                                    // granted; otherwise a new instance is started.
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

    // Shows a payment link that someone else can use, with copy, share and close actions; each
    // action closes the dialog afterwards.
    private void showReasonDialog(String paymentLink) {
        final Dialog dialog = new Dialog(this);
        ReasonDialogBinding dialogBinding = ReasonDialogBinding.inflate(getLayoutInflater());
        dialog.setCancelable(true);
        dialog.setContentView(dialogBinding.getRoot());
        dialogBinding.linkText.setText(paymentLink);
        // The link is read back from the view, so both actions use exactly the text that is shown.
        dialogBinding.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(dialogBinding.linkText.getText().toString());
                dialog.dismiss();
            }
        });
        dialogBinding.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePaymentLink(dialogBinding.linkText.getText().toString());
                dialog.dismiss();
            }
        });
        dialogBinding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    // Offers call or chat in a small dialog. It shares the alertDialog2 field with the FAQ and
    // problem dialogs, so an open one is dismissed first.
    final void showContactDialog() {
        if (alertDialog2 != null && alertDialog2.isShowing())
            alertDialog2.dismiss();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_call_whatsapp, null);
        LinearLayout llTitle = dialogView.findViewById(R.id.llTitle);
        // Padding is given in dp and converted to pixels; the bottom stays 0.
        int padding = DimenUtil.dpToPx(15);
        llTitle.setPaddingRelative(padding, padding, padding, 0);
        TextView tvCall2 = dialogView.findViewById(R.id.tvCall2);
        TextView tvWhatsApp2 = dialogView.findViewById(R.id.tvWhatsApp2);
        // Both choices close this dialog and then reuse the page's call or chat handler by
        // clicking those views.
        tvCall2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog2.dismiss();
                callButton.performClick();
            }
        });
        tvWhatsApp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog2.dismiss();
                whatsAppButton.performClick();
            }
        });
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(dialogView);
        alert.setCancelable(true);
        alertDialog2 = alert.create();
        // Cancelling by back or by touching outside runs cancelButton's click handler.
        alertDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelButton.performClick();
            }
        });
        try {
            if (!isFinishing() && !isDestroyed())
                alertDialog2.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens a searchable FAQ dialog with a free-text "ask something else" mode. paymentData must
    // already be bound, since its category name and included items are read here.
    private void showFaqDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_infinity_faq, null);
        NonScrollExpandableListView lvFrequentQuestions = dialogView.findViewById(R.id.elvFrequentQuestions);
        LinearLayout llDifferentQuestion = dialogView.findViewById(R.id.llDifferentQuestion);
        TextView tvSubmitProblem = dialogView.findViewById(R.id.tvSubmitProblem);
        TextView tvAskDifferent = dialogView.findViewById(R.id.tvAskDifferent);
        TextView tvCheckFAQ = dialogView.findViewById(R.id.tvCheckFaq);
        EditText etComment = dialogView.findViewById(R.id.etComment);

        // The question list is rebuilt from resources on each opening, independent of the page's
        // FAQ list.
        String[] questionsArray = getResources().getStringArray(R.array.questions);
        String[] answersArray = getResources().getStringArray(R.array.answers);

        collapsedItems = new ArrayList<>(Arrays.asList(questionsArray));
        ArrayList<String> answers = new ArrayList<>(Arrays.asList(answersArray));

        // Unlike bindSubscriptionData, which adjusts entry 2, this dialog removes or renames entry
        // 3, and only that one entry has the word replaced.
        if (paymentData.getCatName().equalsIgnoreCase("0")) {
            collapsedItems.remove(3);
            answers.remove(3);
        } else {
            String qst = collapsedItems.get(3);
            collapsedItems.set(3, qst.replaceAll("NEET", paymentData.getCatName()));
            String ans = answers.get(3);
            answers.set(3, ans.replaceAll("NEET", paymentData.getCatName()));
        }
        // Adds the same included-items question as the page does, with the product name in its own
        // wording.
        if (paymentData.getWhatYouGet() != null && paymentData.getWhatYouGet().size() != 0) {
            collapsedItems.add(String.format("What all is included for %s under StudyNest Infinity?", paymentData.getCatName()));
            StringBuilder ans = new StringBuilder();
            ans.append("<ul>");
            for (String s : paymentData.getWhatYouGet()) {
                ans.append("<li>&nbsp;").append(s).append("\n\n</li>");
            }
            answers.add(ans.toString());
        }
        // Full copies are kept so that every search starts from the complete list and clearing the
        // search restores it.
        final ArrayList<String> originalQuestions = new ArrayList<>(collapsedItems);
        final ArrayList<String> originalAnswers = new ArrayList<>(answers);
        // Dynamic mode makes the row count follow the list size, so filtering shows the right
        // number of rows without calling setGroupCount.
        faqAdapter = new FaqAdapter(collapsedItems, answers,true);
        lvFrequentQuestions.setAdapter(faqAdapter);
        faqAdapter.setGroupCount(collapsedItems.size());
        faqAdapter.notifyDataSetChanged();
        final EditText etSearch = dialogView.findViewById(R.id.etSearch);
        // Filters questions (and their answers) by the search text; empty text restores the full list
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Surrounding spaces are ignored. A non-empty text keeps only questions that
                // contain it in any letter case, for example "refund" also matches "Refund".
                // Answers are kept at the same positions as their questions.
                String text = editable.toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    collapsedItems.clear();
                    answers.clear();
                    for (int i = 0; i < originalQuestions.size(); i++) {
                        String item = originalQuestions.get(i);
                        if (item.toLowerCase().contains(text.toLowerCase())) {
                            collapsedItems.add(item);
                            String aItem = originalAnswers.get(i);
                            answers.add(aItem);
                        }
                    }
                    faqAdapter.notifyDataSetChanged();
                } else {
                    // An empty box restores both lists in full.
                    collapsedItems.clear();
                    collapsedItems.addAll(originalQuestions);
                    answers.clear();
                    answers.addAll(originalAnswers);
                    faqAdapter.notifyDataSetChanged();
                }
            }
        });
        View.OnClickListener resetView;
        // Switches to free-text mode: hides the list and search, shows the comment box, and resets
        // the search and list so a later return starts unfiltered.
        tvAskDifferent.setOnClickListener(resetView = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvFrequentQuestions.setVisibility(View.GONE);
                etSearch.setVisibility(View.GONE);
                tvAskDifferent.setVisibility(View.GONE);
                llDifferentQuestion.setVisibility(View.VISIBLE);
                etSearch.setText("");

                collapsedItems.clear();
                collapsedItems.addAll(originalQuestions);
                answers.clear();
                answers.addAll(originalAnswers);
                faqAdapter.notifyDataSetChanged();
            }
        });
        tvSubmitProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed; empty text gets a prompt instead of a
                // submission.
                if (!TextUtils.isEmpty(etComment.getText().toString().trim()))
                    submitPaymentProblem(4, 0, etComment.getText().toString().trim(), false);
                else Toast.makeText(SubscriptionPaymentActivity.this, "Please explain your problem", Toast.LENGTH_LONG).show();
            }
        });
        // Returns from free-text mode to the search and list; the typed comment stays in its box.
        tvCheckFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setVisibility(View.VISIBLE);
                lvFrequentQuestions.setVisibility(View.VISIBLE);
                tvAskDifferent.setVisibility(View.VISIBLE);
                llDifferentQuestion.setVisibility(View.GONE);
            }
        });

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(dialogView);
        alert.setCancelable(true);
        // alertDialog2 now holds this FAQ dialog, replacing any dialog it held before.
        alertDialog2 = alert.create();
        alertDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelButton.performClick();
            }
        });
        try {
            if (!isFinishing() && !isDestroyed())
                alertDialog2.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Collects the recipient's name, email and phone, then starts payment for the selected plan as
    // a gift to that person.
    private void showGiftDetailsDialog() {
        final Dialog dialog = new Dialog(this);
        GiftDetailsBinding binding = GiftDetailsBinding.inflate(getLayoutInflater());
        dialog.setCancelable(true);
        dialog.setContentView(binding.getRoot());
        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in order and only for emptiness; the first empty one gets a
                // toast, and the dialog stays open.
                if (binding.nameInput.getText().toString().isEmpty()) {
                    Toast.makeText(SubscriptionPaymentActivity.this, "Please enter name", Toast.LENGTH_SHORT).show();
                } else if (binding.emailInput.getText().toString().isEmpty()) {
                    Toast.makeText(SubscriptionPaymentActivity.this, "Please enter email", Toast.LENGTH_SHORT).show();
                } else if (binding.phoneInput.getText().toString().isEmpty()) {
                    Toast.makeText(SubscriptionPaymentActivity.this, "Please enter contact number", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    // The dialog closes before payment starts, so returning from payment shows the
                    // page.
                    startPaymentFlow(binding.nameInput.getText().toString(), binding.emailInput.getText().toString(), binding.phoneInput.getText().toString());
                }
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    // Shows the result of a gift purchase with the recipient's details, the gift code, redeem
    // steps and share buttons. Done closes this screen with RESULT_OK, while close only dismisses
    // the dialog.
    private void showGiftSuccessDialog(TransactionStatusModel transactionStatus) {
        Logger.log("amount", transactionStatus.getAmount());
        Logger.log("name", transactionStatus.getGiftSubName());
        Logger.log("email", transactionStatus.getGiftSubEmailId());
        Logger.log("phone", transactionStatus.getGiftSubphn());
        Logger.log("coupon", transactionStatus.getGiftSubCoupon());

        final Dialog dialog = new Dialog(this);
        GiftSuccessBinding giftBinding = GiftSuccessBinding.inflate(getLayoutInflater());
        dialog.setCancelable(true);
        dialog.setContentView(giftBinding.getRoot());

        // The recipient's name, email, phone and code come from the transaction status the server
        // returned.
        giftBinding.titleText.setText(String.format("You have successfully gifted StudyNest infinity subscription to %s!", transactionStatus.getGiftSubName()));
        giftBinding.emailText.setText(String.format("Email: %s", transactionStatus.getGiftSubEmailId()));
        giftBinding.phoneText.setText(String.format("Ph: %s", transactionStatus.getGiftSubphn()));
        giftBinding.codeText.setText(String.format("Gifting code: %s ", transactionStatus.getGiftSubCoupon()));
        String shareText = "";
        // 1, 2 and 4 select a one-month, one-year or two-year wording. Any other value, including
        // the initial -1, leaves shareText empty, and both share buttons then send empty text.
        switch (giftPlanType) {
            case 1:
                shareText = String.format("I am gifting you StudyNest Infinity for your better understanding of concepts. You can use this gift code: %s valid for 1 Month and be a part of StudyNest Infinity.  %s", transactionStatus.getGiftSubCoupon(), transactionStatus.getSubscriptionPageLink());
                break;
            case 2:
                shareText = String.format("I am gifting you StudyNest Infinity for your better understanding of concepts. You can use this gift code: %s valid for 1 Year and be a part of StudyNest Infinity.  %s", transactionStatus.getGiftSubCoupon(), transactionStatus.getSubscriptionPageLink());
                break;
            case 4:
                shareText = String.format("I am gifting you StudyNest Infinity for your better understanding of concepts. You can use this gift code: %s valid for 2 Years and be a part of StudyNest Infinity.  %s", transactionStatus.getGiftSubCoupon(), transactionStatus.getSubscriptionPageLink());
                break;
        }
        giftBinding.shareWithText.setText(String.format("Share this code with %s ", transactionStatus.getGiftSubName()));
        giftBinding.stepOneText.setText(String.format("1. Tell %s to Login to StudyNest with their email id  ", transactionStatus.getGiftSubName()));

        // Step two contains the link; the span set below makes only the link part of it clickable.
        String s = String.format("2. Open the link: %s or go to subscription page on the app", transactionStatus.getSubscriptionPageLink());
        SpannableString ss = new SpannableString(s);
        // Opens the link in whichever app handles ACTION_VIEW for it, with the link underlined.
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String url =transactionStatus.getSubscriptionPageLink();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // The span runs from just after the first colon to the last "or", the one after the link,
        // so it covers the link plus the spaces around it. For example, with "2. Open the link: X
        // or go…" it covers " X ".
        ss.setSpan(cs, s.indexOf(":") + 1, s.lastIndexOf("or"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        giftBinding.stepTwoText.setText(ss);
        giftBinding.stepTwoText.setMovementMethod(LinkMovementMethod.getInstance());
        giftBinding.stepTwoText.setHighlightColor(Color.TRANSPARENT);

        // Copied to a final local so the click listeners below can capture it.
        final String txt = shareText;
        giftBinding.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, txt);
                // The generic share uses a chooser and checks first that any app can receive text.
                if (null != sendIntent.resolveActivity(getPackageManager())) {
                    startActivity(Intent.createChooser(sendIntent, "Share using"));
                } else Toast.makeText(SubscriptionPaymentActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }
        });
        giftBinding.whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Targets one messaging app by package name; if it is missing,
                // ActivityNotFoundException gives a toast.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, txt);
                try {
                    startActivity(sendIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(SubscriptionPaymentActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Dismisses, returns RESULT_OK to the caller and closes with no exit animation.
        giftBinding.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        giftBinding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    // Returns the assets from the current resources; fetchSubscriptionData loads its loader fonts
    // through this method.
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }


    // Lets the user report a purchase or payment-option problem. isInfinity picks the header and
    // the list of problems. The chosen index is handed to SubmitProblemClickListener together with
    // the dialog's views.
    private void showProblemDialog(boolean isInfinity) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_contact_us, null);
        LinearLayout bankDetails = dialogView.findViewById(R.id.llBankDetails);
        EditText comment = dialogView.findViewById(R.id.etComment);
        TextView submit = dialogView.findViewById(R.id.tvSubmitProblem);
        TextView header = dialogView.findViewById(R.id.tvHeader);
        TextView subHeader = dialogView.findViewById(R.id.tvSubHeader);
        TextView extraCharges = dialogView.findViewById(R.id.tvExtraCharges);
        TextView callWhatsapp = dialogView.findViewById(R.id.tvCallWhatsApp);
        TextView checkFaq = dialogView.findViewById(R.id.tvCheckFaq);
        ListView listView = dialogView.findViewById(R.id.lvOptions);
        // The same layout as the contact dialog, with its prompt set here.
        subHeader.setText("Please select a problem:");

        String[] problemsArray;
        if (isInfinity) {
            header.setText("Not able to Purchase Infinity");
            problemsArray = getResources().getStringArray(R.array.infinity_problems);
        } else {
            header.setText("Facing problem with Payment Options");
            problemsArray = getResources().getStringArray(R.array.payment_option_problems);
        }

        // A one-element array lets the item listener record the choice where the submit listener
        // can read it; it starts at 0.
        final int[] selectedIndex = new int[1];
        // The adapter draws the selected row, and notifyDataSetChanged redraws it after each pick.
        final ProblemOptionAdapter adapter = new ProblemOptionAdapter(this, new ArrayList<>(Arrays.asList(problemsArray)), true);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedIndex[0] = i;

                adapter.setSelectedPosition(i);
                adapter.notifyDataSetChanged();
                submit.setVisibility(View.VISIBLE);

                // The submit label follows the pick: 1 asks for bank details, 2 for cash on
                // delivery with the extra-charge note, and the others submit a problem. Indexes
                // past 4 keep the previous label.
                if (i == 0) {
                    submit.setText(R.string.submit_problem);
                    extraCharges.setVisibility(View.GONE);
                } else if (i == 1) {
                    submit.setText("Get Bank Details");
                    extraCharges.setVisibility(View.GONE);
                } else if (i == 2) {
                    submit.setText("Get COD Option");
                    extraCharges.setVisibility(View.VISIBLE);
                } else if (i == 3) {
                    submit.setText(R.string.submit_problem);
                    extraCharges.setVisibility(View.GONE);
                } else if (i == 4) {
                    submit.setText(R.string.submit_problem);
                    extraCharges.setVisibility(View.GONE);
                }
            }
        });

        // All of this dialog's views go to SubmitProblemClickListener, which handles the submit
        // action.
        submit.setOnClickListener(new SubmitProblemClickListener(this, selectedIndex, listView, comment, checkFaq, subHeader, header, submit, isInfinity, bankDetails, callWhatsapp, problemsArray));

        // alertDialog2 refers to this dialog by the time it can be clicked, because it is assigned
        // below before show.
        checkFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog2.dismiss();
                showFaqDialog();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);
        // Cancelling this dialog, like the other alertDialog2 dialogs, runs cancelButton's click
        // handler.
        alertDialog2 = builder.create();
        alertDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelButton.performClick();
            }
        });
        try {
            if (!isFinishing() && !isDestroyed()) {
                alertDialog2.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Opens PaymentOptionActivity for the selected plan with amounts, code, category and optional
    // gift recipient, then sets a purchase reminder. Empty name, email and phone mean the plan is
    // for the user.
    private void startPaymentFlow(String name, String email, String phone) {
        Intent intent = new Intent(this, PaymentOptionActivity.class);
        intent.putExtra("catId", categoryId);
        intent.putExtra("catName", catName);
        intent.putExtra("courseId", courseId);
        intent.putExtra("purchaseType", giftPlanType);
        intent.putExtra("inviteCode", inviteCode);
        intent.putExtra("finalAmount", finalAmount);
        intent.putExtra("actualAmount", actualAmount);
        intent.putExtra("GiftEmail", email);
        intent.putExtra("GiftName", name);
        intent.putExtra("GiftPhn", phone);
        Logger.log("purchaseType>", "" + giftPlanType);
        // giftPlanType picks the valid-until value. 1 sends monthlyEndDate and 2 sends yearlyEndDate.
        // Every other value, including the default -1, sends biYearlyEndDate.
        if (giftPlanType == 1) {
            intent.putExtra("subscriptionValidDate", monthlyEndDate);
            Logger.log("EndDate>", "" + monthlyEndDate);
        } else if (giftPlanType == 2) {
            intent.putExtra("subscriptionValidDate", yearlyEndDate);
            Logger.log("EndDate>", "" + yearlyEndDate);
        } else {
            intent.putExtra("subscriptionValidDate", biYearlyEndDate);
            Logger.log("EndDate>", "" + biYearlyEndDate);
        }
        // Request code 100 is the code onActivityResult checks to tell this payment result apart.
        startActivityForResult(intent, 100);

        // Any error while setting the reminder is swallowed, so payment has already started either
        // way.
        try {
            Calendar notificationTime = Calendar.getInstance();
            // The reminder fires 15 minutes from now.
            notificationTime.setTimeInMillis(System.currentTimeMillis() + 15 * 60 * 1000);

            Intent intent2 = new Intent(this, SubscriptionPaymentActivity.class);

            // The notification extras carry the category, the screen to reopen, the text and icon,
            // and id 1140, which MyNotificationPublisher reads.
            Intent notificationIntent = new Intent(this, MyNotificationPublisher.class);
            notificationIntent.putExtra("catId", categoryId);
            notificationIntent.putExtra("catName", catName);
            notificationIntent.putExtra("intent", intent2);
            notificationIntent.putExtra("title", "Smarter Learning = Smarter You \uD83D\uDE0E");
            notificationIntent.putExtra("text", "Don't let the offer go. Tap to complete your purchase now.");
            notificationIntent.putExtra("icon", R.mipmap.notification_large);
            notificationIntent.putExtra(MyNotificationPublisher.NOTIFICATION_ID, 1140);

            // Request code 1140 matches cancelReminderAlarm, so a successful payment cancels this
            // reminder.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1140, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                // Cancelling before setting leaves at most one reminder, the one from the latest
                // payment attempt.
                am.cancel(pendingIntent);
                am.set(AlarmManager.RTC_WAKEUP, notificationTime.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
        }
    }

    // Handles the result of the payment screen: success is confirmed with the server, while
    // failure and cancellation show the failure view, report it and set the failure reminder.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // payData is a local copy of paymentData; its currency symbol is read on the failure
        // paths.
        if (requestCode == 100) {
            SubscriptionPaymentData payData = paymentData;
            // With no extras, transactionId keeps its previous value.
            if (data != null && data.getExtras() != null) {
                transactionId = data.getExtras().getString("txnId", "");
            }
            // The support number shown on failure: the server's number when present, otherwise one
            // fixed in code.
            final String contactNumber = payData != null && !TextUtils.isEmpty(payData.getContactNumber())?payData.getContactNumber():"5550123456";
            // RESULT_OK means payment completed; the server is asked for the transaction details
            // before the success view is shown.
            if(resultCode == RESULT_OK) {
                Logger.log("transactionID>>", transactionId);
                fetchPaymentSuccess(transactionId);
            }else if(resultCode == 3) {// failed

                // A result code of 3 is treated as a failed payment.
                final UserData userData = userSession.getUserData();

                if (userData != null && !userData.isMobileVerified()) {
                    Intent intent1=new Intent(SubscriptionPaymentActivity.this, PhoneVerifyActivity.class);
                    intent1.putExtra("isSuccess",false);
                    intent1.putExtra("header", "Please share your contact details so that we can get back to you");
                    startActivity(intent1);
                }

                Toast.makeText(this, "Transaction Failed", Toast.LENGTH_LONG).show();
                expiryNoteText.setText(String.format("Transaction Id: %s", transactionId));
                amountText2.setText(String.format("Amount: %s%s", payData.getShowCurrencySymbol(), finalAmount));
                failureMessage.setText(AppUtils.fromHtml(getString(R.string.failure_statement, contactNumber)));
                failureView.setVisibility(View.VISIBLE);
                payNowView.setVisibility(View.GONE);
                reportCancelledPayment("Transaction Failed");
                prefs.edit().putBoolean("failed_status", true).apply();
                scheduleFailureReminder();
            }else if(resultCode == 0) {// cancelled
                final UserData userData = userSession.getUserData();

                if (userData != null && !userData.isMobileVerified()) {
                    Intent intent1=new Intent(SubscriptionPaymentActivity.this, PhoneVerifyActivity.class);
                    intent1.putExtra("isSuccess",false);
                    intent1.putExtra("header", "Please share your contact details so that we can get back to you");
                    startActivity(intent1);
                }

                Toast.makeText(this, "Transaction Failed", Toast.LENGTH_LONG).show();
                expiryNoteText.setText(String.format("Transaction Id: %s", transactionId));
                amountText2.setText(String.format("Amount: %s%s", payData.getShowCurrencySymbol(), finalAmount));
                failureMessage.setText(AppUtils.fromHtml(getString(R.string.failure_statement, contactNumber)));
                failureView.setVisibility(View.VISIBLE);
                payNowView.setVisibility(View.GONE);
                reportCancelledPayment("Transaction Cancelled");
                prefs.edit().putBoolean("failed_status", true).apply();
                scheduleFailureReminder();
            }
        }else if(requestCode == 555 && resultCode == RESULT_OK) {
            // A RESULT_OK for request 555 starts payment for the user with no gift details.
            startPaymentFlow("", "", "");
        }
    }

    // Reports the latest transaction id with a failed or cancelled status; the result is ignored.
    private void reportCancelledPayment(String status) {
        CommonParams params = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("OrderId", transactionId)
                .add("Message", status)
                .build();

        RestClient.getNewApiInterface().paymentCancelledByUser(params.getMap())
                .enqueue(new ResponseResolver<StatusMessage>(this, "CancelledPaymentByUser", params.toString()) {
                    @Override
                    public void success(StatusMessage data) {
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    // Sends "content_purchased" within the app only, through LocalBroadcastManager, so other
    // screens can refresh after a purchase.
    private void broadcastContentPurchased() {
        Intent intent = new Intent("content_purchased");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Sets an alarm that reaches FailureStatusReceiver one hour after a failed or cancelled
    // payment.
    private void scheduleFailureReminder() {
        Calendar notificationTime = Calendar.getInstance();
        notificationTime.setTimeInMillis(System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);
        Intent notificationIntent = new Intent(this, FailureStatusReceiver.class);
        // A fixed request code means every failure reuses the same PendingIntent; the cancel then
        // set below keeps one pending alarm, timed from the latest failure.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, -273, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(pendingIntent);
            am.set(AlarmManager.RTC_WAKEUP, notificationTime.getTimeInMillis(), pendingIntent);
        }
    }

    // Fills the member referral section: the invite message with code and amount, and a list of
    // steps built from two resource arrays. referral_icons must have at least as many entries as
    // referral_string.
    private void showReferralSection(SubscriptionPaymentData data) {
        referralMessageView.setText(AppUtils.fromHtml("Share your invite code <b>" + data.getReferralCode() + "</b><br>Earn Rs " + data.getInviteAmount() + " for every friend you invite"));
        String[] textArray = getResources().getStringArray(R.array.referral_string);
        // Each icon's resource id is read before the TypedArray is recycled, because recycle frees
        // it.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.referral_icons);
        int length = typedArray.length();
        int[] resIds = new int[length];
        for (int i = 0; i < length; i++) {
            resIds[i] = typedArray.getResourceId(i, 0);
        }

        ArrayList<Reason> list = new ArrayList<>();
        // Entries 1 and 2 have every literal "20" replaced with the invite amount; for example
        // "Earn 20 per friend" becomes "Earn 50 per friend" for an amount of "50". This is a
        // plain-text replace, not a regex.
        textArray[1] = textArray[1].replace("20", data.getInviteAmount());
        textArray[2] = textArray[2].replace("20", data.getInviteAmount());

        // Icon and text are paired by index.
        for (int i = 0, len = textArray.length; i < len; i++) {
            Reason reason = new Reason(resIds[i], textArray[i]);
            list.add(reason);
        }

        typedArray.recycle();
        referralList.setLayoutManager(new LinearLayoutManager(this));
        referralList.setAdapter(new ReferralAdapter(this, list));
    }

    // Shares a payment link through the system chooser, labelled "Payment Link".
    private void sharePaymentLink(String link) {
        final String msgText = "Payment Link: " + link;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        startActivity(Intent.createChooser(intent, "Payment Link"));
    }

    // Shows the saving from the wallet in the coupon dialog layout, with the message hidden. Its
    // button proceeds to payment for the selected plan.
    private void showCouponAppliedDialog(double discount) {
        View view = View.inflate(this, R.layout.dialog_coupon_applied, null);
        TextView couponName = view.findViewById(R.id.tvCouponName);
        TextView couponDiscount = view.findViewById(R.id.tvCouponDiscount);
        TextView message = view.findViewById(R.id.tvMessage);
        TextView savings = view.findViewById(R.id.tvSavings);
        TextView okayBtn = view.findViewById(R.id.tvOkay);

        message.setVisibility(View.GONE);
        couponName.setText("ValmeRix Money applied!");
        // The saving is formatted with at most one decimal, for example 200.0 as "200".
        couponDiscount.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(discount)));
        savings.setText("Saved by applying ValmeRix Money");
        okayBtn.setText(payNowView.getText() + " " + balanceText.getText());
        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds to payment first, then closes this dialog; couponDialog refers to this
                // dialog because it is assigned below.
                paymentOptionsCard.performClick();
                couponDialog.dismiss();
            }
        });

        // Stored in couponDialog so the button above and onDestroy can dismiss it.
        couponDialog = new Dialog(this);
        couponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        couponDialog.setContentView(view);
        couponDialog.setCancelable(true);
        if (couponDialog.getWindow() != null) {
            couponDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        try {
            if (!isFinishing() && !isDestroyed()) {
                couponDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Asks for details about the back-press reason at index which. The dialog cannot be cancelled,
    // so the user either submits or skips.
    private void showReasonDialog(final int which) {

        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_answer, null);
        final EditText reason = view.findViewById(R.id.etUserInput);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_valmerix_50dp);
        builder.setTitle(R.string.valmerix);
        builder.setCancelable(false);
        builder.setMessage(reasonHints[which]);
        builder.setView(view);
        // A null listener only adds the button. ReasonDialogShowListener, set when the dialog is
        // shown, receives the input box and the index.
        builder.setPositiveButton(R.string.submit, null);
        builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Skip closes the whole screen, not just the dialog.
                finish();
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new ReasonDialogShowListener(this, reason, which));

        try {
            if (!isFinishing() && !isDestroyed()) {
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Back closes an open alertDialog2 first. For non-members it counts exits in preferences, and
    // on every fifth one asks why the user is leaving instead of closing.
    @Override
    public void onBackPressed() {
        // An open contact, FAQ or problem dialog is dismissed and cancelButton's handler runs, the
        // same as cancelling it.
        if (alertDialog2 != null && alertDialog2.isShowing()) {
            alertDialog2.dismiss();
            cancelButton.performClick();
        } else {
            if (!alreadySubscribed) {
                // The count is stored across launches and only grows; members never change it.
                long count = prefs.getLong("infinity_back_pressed", 0);
                // The survey appears when the stored count is a non-zero multiple of 5, so the
                // sixth back press (count 5) shows it, and again every five after that. It is
                // skipped while a success or failure view is shown, or after a problem was
                // submitted. The count goes up either way.
                if (count > 0 && count % 5 == 0 && infinityView.getVisibility() == View.GONE && failureView.getVisibility() == View.GONE && !backPressShown) {
                    // every fifth back press, ask what stops the user from joining
                    prefs.edit().putLong("infinity_back_pressed", count + 1).apply();
                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_title, null);
                    TextView header = view.findViewById(R.id.tvHeader);
                    TextView subHeader = view.findViewById(R.id.tvSubHeader);
                    header.setText("Facing Problems in Joining Infinity?");
                    subHeader.setText("Please select a reason stopping you");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCustomTitle(view);
                    builder.setCancelable(false);
                    // Option texts come from reasonOptions; the adapter draws them in the survey
                    // dialog.
                    final ReasonListAdapter adapter = new ReasonListAdapter(this, new ArrayList<>(Arrays.asList(reasonOptions)), true);
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Indexes are checked against the options. Option 3 opens payment
                            // directly, and the others open the matching detail prompt.
                            if (which > -1 && which < reasonOptions.length) {
                                alertDialog.dismiss();
                                if (which == 3) {
                                    paymentOptionsCard.performClick();
                                } else {
                                    showReasonDialog(which);
                                }
                            }
                        }
                    });
                    alertDialog = builder.create();
                    try {
                        if (!isFinishing() && !isDestroyed()) {
                            alertDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without the survey, back also counts and then leaves as usual.
                    prefs.edit().putLong("infinity_back_pressed", count + 1).apply();
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    // Calls WebView.onPause by reflection; any failure is printed and ignored.
    private void pauseWebView() {
        try {
            // Looks up the public onPause method on the WebView class and calls it on this
            // screen's web view.
            Method method = Class.forName("android.webkit.WebView").getMethod("onPause");
            method.invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Every registered view on the page reaches this one handler, dispatched by view id. The alias
    // fields from onCreate mean one id can arrive under several field names.
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Shows every course including the extra tile, hides the card and logs the click.
            case R.id.cvViewAll:
                courseListAdapter.setItemCount(courses.size());
                courseListAdapter.notifyDataSetChanged();
                viewAllCard.setVisibility(View.GONE);
                analytics.logEvent("Sub_view_more_btn", null);
                savePageEvent(getString(R.string.view_more), "Sub_view_more_btn");
                break;

            // Shows the whole page FAQ and turns off truncation, which also clears the faded sixth
            // row in FaqAdapter.
            case R.id.cvViewmore1:
                viewMoreCard.setVisibility(View.GONE);
                faqTruncated = false;
                faqAdapter.setGroupCount(collapsedItems.size());
                faqAdapter.notifyDataSetChanged();
                break;

            // Four views share this case. With the monthly plan selected, only an informational
            // dialog opens, with no code entry; otherwise the code dialog opens with the available
            // coupons.
            case R.id.tvCouponApplied:
            case R.id.tvApplyReferral:
            case R.id.tvCouponApplied2:
            case R.id.tvApplyReferral2:
                // contentLayout is the first monthly view under its alias name.
                if (contentLayout.isSelected() || monthlyLayout2.isSelected()) {
                    final Dialog dialog = new Dialog(this);
                    final DialogMonthlyCouponBinding binding = DialogMonthlyCouponBinding.inflate(getLayoutInflater());
                    dialog.setCancelable(true);
                    dialog.setContentView(binding.getRoot());
                    binding.btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } else {
                    // The second view of each pair logs a separate "_end" event, so the two
                    // positions on the page can be told apart.
                    if (view.getId() == R.id.tvApplyReferral) {
                        analytics.logEvent("Sub_input_have_a_referral_code", null);
                    } else {
                        analytics.logEvent("Sub_input_have_a_referral_code_end", null);
                    }
                    savePageEvent(applyReferralView.getText().toString(), "Sub_input_have_a_referral_code");
                    View dialogView = View.inflate(this, R.layout.dialog_apply_coupon, null);
                    final LatoBoldEditText couponEdit = dialogView.findViewById(R.id.etCoupon);
                    final TextView orText = dialogView.findViewById(R.id.tvOR);
                    final RecyclerView couponsView = dialogView.findViewById(R.id.rvCoupons);
                    couponsView.setLayoutManager(new LinearLayoutManager(this));

                    // Coupons are requested for the current currency; paymentData must be bound.
                    CommonParams commonParams = new CommonParams.Builder().add("token", userSession.getToken()).add("apiKey", "YOUR_API_KEY").add("currentCurrencyType", paymentData.getShowCurrencyType()).build();
                    RestClient.getNewApiInterface().getAvailableCoupons(commonParams.getMap())
                            .enqueue(new ResponseResolver<ArrayList<Coupon>>(this, "getAvailableCouponsDetails", commonParams.toString()) {
                                @Override
                                public void success(final ArrayList<Coupon> list) {
                                    // An empty list or a failed request hides the "or" divider and
                                    // the list, leaving manual entry.
                                    if (list.size() != 0) {
                                        orText.setVisibility(View.VISIBLE);
                                        couponsView.setVisibility(View.VISIBLE);
                                        couponsView.setAdapter(new CouponAdapter(SubscriptionPaymentActivity.this, list, new ItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                // A picked coupon is applied with its fixed discount
                                                // as text, then the code dialog closes; alertDialog
                                                // holds that dialog because it is assigned below.
                                                if (position > -1 && position < list.size()) {
                                                    String couponCode = list.get(position).getCouponCode();
                                                    String couponDetail = String.valueOf(list.get(position).getFixedDiscountAmount());
                                                    applyReferralCode(couponCode, couponDetail);
                                                    alertDialog.dismiss();
                                                }
                                            }
                                        }));
                                    } else {
                                        orText.setVisibility(View.GONE);
                                        couponsView.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void failure(APIError error) {
                                    orText.setVisibility(View.GONE);
                                    couponsView.setVisibility(View.GONE);
                                }
                            });

                    // A code typed and trimmed is applied with an empty discount text; empty input
                    // does nothing and leaves the dialog open.
                    TextView applyButton = dialogView.findViewById(R.id.tvApplyCoupon);
                    applyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This local shadows the couponApplied field only inside this
                            // listener.
                            String couponApplied = couponEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(couponApplied)) {
                                alertDialog.dismiss();
                                applyReferralCode(couponApplied, "");
                                analytics.logEvent("Sub_input_have_a_referral_code_apply", null);
                            }
                        }
                    });

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    alertDialog = builder.create();
                    try {
                        if (!isFinishing() && !isDestroyed()) {
                            alertDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // All wallet views apply the wallet with the saving dialog.
            case R.id.llWallet:
            case R.id.llWallet3:
            case R.id.tvApplyWallet3:
            case R.id.tvApplyWallet:
                applyEmoneyDiscount(true);
                break;

            // Selects the one-year plan on both views, copies its amounts, writes the pay bar,
            // sets giftPlanType 2 and redraws the coupon rows when a code is active.
            case R.id.llAnnual:
            case R.id.llAnnual2:
                biYearlyMessageText.setVisibility(View.INVISIBLE);
                biYearlySavingsText.setVisibility(View.INVISIBLE);
                if (view.getId() == R.id.llAnnual) {
                    analytics.logEvent("Sub_plan_yearly", null);
                } else {
                    analytics.logEvent("Sub_plan_yearly_end", null);
                }
                analytics.logEvent("Sub_plan_yearly", null);
                savePageEvent(annualShortMessageView.getText().toString(), "Sub_plan_yearly");
                biYearlyCard.setSelected(false);
                contentLayout.setSelected(false);
                annualLayout.setSelected(true);
                biYearlyBadgeLayout.setSelected(false);
                monthlyLayout2.setSelected(false);
                annualLayout2.setSelected(true);
                // A missing paymentData gives 0 and blocks payment, but the price text two lines
                // below reads paymentData directly.
                finalAmount = paymentData != null ? paymentData.getOneYearAmount() : 0;
                actualAmount = paymentData != null ? paymentData.getOneYearShowingAmount() : 0;

                // btnLabel, btnText and annualPrice are declared in this case and assigned again
                // by later cases, because a switch shares one scope. For example, a label "Yearly"
                // gives "For " plus the one_year string plus " plan", and "For 12 Months" gives
                // "For 12 Months plan".
                String btnLabel = annualLabel.getText().toString();
                String btnText = btnLabel.equalsIgnoreCase("yearly") ? "For " + getString(R.string.one_year) + " plan" : "For " + btnLabel.replace("For ", "") + " plan";
                String annualPrice = paymentData.getShowCurrencySymbol() + priceFormat.format(finalAmount);
                payNowView.setText(annualPrice);
                balanceText.setText(btnText);
                // Code 2 selects the yearly end date and share wording elsewhere.
                giftPlanType = 2;
                // A coupon stays visible across plan switches only while both the code and the
                // applied flag are set.
                if (!TextUtils.isEmpty(inviteCode) && couponApplied) {
                    appliedCouponLayout.setVisibility(View.VISIBLE);
                    appliedCouponContainer.setVisibility(View.VISIBLE);
                    applyReferralView.setVisibility(View.GONE);
                    applyReferralView2.setVisibility(View.GONE);
                    couponAppliedText.setText(AppUtils.fromHtml("</b></font>" + inviteCode.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
                    couponAppliedTextAlt.setText(AppUtils.fromHtml("</b></font>" + inviteCode.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
                    couponDetailView.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                    couponDetailView2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                    couponAppliedText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
                    couponAppliedTextAlt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
                }
                // The title and subtitle name only the current category.
                titleText.setText(String.format("Unlimited Tests, Videos and\nNotes for %s", catName));
                subtitleText.setText(String.format("Unlock all that you need for %s", catName));
                double yearAmt = paymentData.getOneYearAmount();
                Logger.log("OneYearAmount", yearAmt + "");
                Logger.log("Emoney", paymentData.getTotalEmoney() + "");
                Logger.log("FinalAmount", paymentData.getFinalYearlyPriceAfterUseEmoney() + "");
                break;

            // Selects the two-year plan the same way, with code 4, and shows its two messages that
            // the other plans hide.
            case R.id.llBiennial:
            case R.id.llBiennial2:
                biYearlyMessageText.setVisibility(View.VISIBLE);
                biYearlySavingsText.setVisibility(View.VISIBLE);
                if (view.getId() == R.id.llBiennial) {
                    analytics.logEvent("Sub_plan_biyearly", null);
                } else {
                    analytics.logEvent("Sub_plan_biyearly_end", null);
                }
                savePageEvent(biYearlyLabel.getText().toString(), "Sub_plan_biyearly");
                contentLayout.setSelected(false);
                annualLayout.setSelected(false);
                biYearlyCard.setSelected(true);
                monthlyLayout2.setSelected(false);
                annualLayout2.setSelected(false);
                biYearlyBadgeLayout.setSelected(true);
                // Uses the two-year amounts, which applyReferralCode and applyEmoneyDiscount may
                // already have replaced with offer prices.
                finalAmount = paymentData != null ? paymentData.getBiYearlySubscriptionAmount() : 0;
                actualAmount = paymentData != null ? paymentData.getBiYearlySubscriptionShowingAmount() : 0;
                // "For " is removed and added back, so "For 2 Years" and "2 Years" both give "For
                // 2 Years plan".
                btnLabel = biYearlyDurationLabel.getText().toString().replace("For ", "");
                annualPrice = paymentData.getShowCurrencySymbol() + priceFormat.format(finalAmount);
                btnText = "For " + btnLabel + " plan";
                payNowView.setText(annualPrice);
                balanceText.setText(btnText);
                giftPlanType = 4;
                if (!TextUtils.isEmpty(inviteCode) && couponApplied) {
                    appliedCouponLayout.setVisibility(View.VISIBLE);
                    appliedCouponContainer.setVisibility(View.VISIBLE);
                    applyReferralView.setVisibility(View.GONE);
                    applyReferralView2.setVisibility(View.GONE);
                    couponAppliedText.setText(AppUtils.fromHtml("</b></font>" + inviteCode.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
                    couponAppliedTextAlt.setText(AppUtils.fromHtml("</b></font>" + inviteCode.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
                    couponDetailView.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                    couponDetailView2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                    couponAppliedText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
                    couponAppliedTextAlt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
                }
                // The title includes the next class when one was worked out in
                // bindSubscriptionData, except for "Class 12".
                if (!TextUtils.isEmpty(nextClassName) && !TextUtils.isEmpty(catName) && catName.contains("Class") && !catName.equalsIgnoreCase("Class 12")) {
                    titleText.setText(String.format("Unlimited Tests, Videos and\nNotes for %s and %s", catName, nextClassName));
                    subtitleText.setText(String.format("Unlock all that you need for %s and %s", catName, nextClassName));

                } else {
                    titleText.setText(String.format("Unlimited Tests, Videos and\nNotes for %s", catName));
                    subtitleText.setText(String.format("Unlock all that you need for %s", catName));

                }
                break;

            // Selects the monthly plan with code 1. An active code is shown as not valid for
            // monthly, rather than removed.
            case R.id.llMonthly:
            case R.id.llMonthly2:
                biYearlyMessageText.setVisibility(View.INVISIBLE);
                biYearlySavingsText.setVisibility(View.INVISIBLE);
                if (view.getId() == R.id.llMonthly) {
                    analytics.logEvent("Sub_plan_monthly", null);
                } else {
                    analytics.logEvent("Sub_plan_monthly_end", null);
                }
                savePageEvent(monthlyLabel.getText().toString(), "Sub_plan_monthly");
                biYearlyCard.setSelected(false);
                annualLayout.setSelected(false);
                contentLayout.setSelected(true);
                biYearlyBadgeLayout.setSelected(false);
                annualLayout2.setSelected(false);
                monthlyLayout2.setSelected(true);
                // finalAmount is the monthly amount from paymentData, which the coupon and wallet
                // paths may have changed.
                finalAmount = paymentData != null ? paymentData.getOneMonthAmount() : 0;
                actualAmount = paymentData != null ? paymentData.getOneMonthShowingAmount() : 0;
                // The label follows the monthly message. Text with "Till" or "till" gets " plan"
                // added, for example "Till exam" becomes "Till exam plan"; "monthly" gives the
                // default; any other text gives null, which leaves the label empty.
                btnText = "For 1 Month plan";
                if (paymentData != null && !TextUtils.isEmpty(paymentData.getMonthlySTypeMessage())) {
                    btnText = paymentData.getMonthlySTypeMessage();
                    if (btnText.contains("Till") || btnText.contains("till")) {
                        btnText = btnText + " plan";
                    } else if (btnText.equalsIgnoreCase("monthly")) {
                        btnText = "For 1 Month plan";
                    } else {
                        btnText = null;
                    }
                }
                annualPrice = paymentData.getShowCurrencySymbol() + priceFormat.format(finalAmount);
                payNowView.setText(annualPrice);
                balanceText.setText(btnText);
                giftPlanType = 1;
                // The code is kept, but its row is replaced by a warning that codes do not apply
                // to the monthly plan.
                if (!TextUtils.isEmpty(inviteCode) && couponApplied) {
                    applyReferralView.setVisibility(View.VISIBLE);
                    applyReferralView2.setVisibility(View.VISIBLE);
                    appliedCouponLayout.setVisibility(View.GONE);
                    appliedCouponContainer.setVisibility(View.GONE);
                    applyReferralView.setText(R.string.referral_code_monthly_warning);
                    applyReferralView2.setText(R.string.referral_code_monthly_warning);
                    applyReferralView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    applyReferralView2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
                titleText.setText(String.format("Unlimited Tests, Videos and\nNotes for %s", catName));
                subtitleText.setText(String.format("Unlock all that you need for %s", catName));
                break;

            // Clears the code everywhere and goes back to the post-wallet prices for one year and
            // two years. Both must be numeric, or parseDouble throws.
            case R.id.tvRemoveCoupon:
            case R.id.tvRemoveCoupon2:
                analytics.logEvent("Sub_coupon_remove", null);
                couponApplied = false;
                inviteCode = "";
                referralCode = "";
                applyReferralView.setVisibility(View.VISIBLE);
                applyReferralView2.setVisibility(View.VISIBLE);
                appliedCouponLayout.setVisibility(View.GONE);
                appliedCouponContainer.setVisibility(View.GONE);
                // Without bound data only the flags and visibility change.
                if (paymentData != null) {
                    annualPriceView.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalYearlyPriceAfterUseEmoney()));
                    annualPriceView2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalYearlyPriceAfterUseEmoney()));
                    biYearlyFinalPriceText.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
                    biYearlyPrice2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
                    // The one-year and two-year amounts are reset to the post-wallet values; the
                    // monthly amount is not reset here.
                    paymentData.setOneYearAmount(Double.parseDouble(paymentData.getFinalYearlyPriceAfterUseEmoney()));
                    paymentData.setBiYearlySubscriptionAmount(Double.parseDouble(paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
                    // The pay bar is rewritten for whichever plan giftPlanType marks; with -1 it
                    // stays as it was.
                    if (giftPlanType == 1) {
                        annualPrice = paymentData.getShowCurrencySymbol() + paymentData.getFinalMonthlyPriceAfterUseEmoney();
                        payNowView.setText(annualPrice);
                        balanceText.setText("For 1 Month plan");
                        finalAmount = paymentData.getOneMonthAmount();
                    }
                    if (giftPlanType == 2) {
                        annualPrice = paymentData.getShowCurrencySymbol() + paymentData.getFinalYearlyPriceAfterUseEmoney();
                        payNowView.setText(annualPrice);
                        balanceText.setText("For 1 year plan");
                        finalAmount = paymentData.getOneYearAmount();
                    }
                    if (giftPlanType == 4) {
                        annualPrice = paymentData.getShowCurrencySymbol() + paymentData.getFinalBiYearlyPriceAfterUseEmoney();
                        payNowView.setText(annualPrice);
                        balanceText.setText("For 2 year plan");
                        finalAmount = paymentData.getBiYearlySubscriptionAmount();
                    }
                }
                break;

            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed; the server number is used when present, otherwise one fixed in code.
            case R.id.tvCall:
            case R.id.tvCall2:
                // resolveActivity avoids a crash on devices without a dialer.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                String mobileNo = paymentData != null && !TextUtils.isEmpty(paymentData.getContactNumber()) ? paymentData.getContactNumber() : "5550100199";
                callIntent.setData(Uri.parse("tel:" + mobileNo));
                if (callIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(callIntent);
                }
                break;

            // Opens a mail app addressed to support; nothing happens if no app can handle mailto.
            case R.id.tvMail:
                savePageEvent(emailButton.getText().toString(), "Sub_contact_us_email");
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:support@learnpro.example"));
                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
                break;

            // Creates a link someone else can pay with, shown by requestPaymentLink's dialog.
            case R.id.tvAskToPay:
                analytics.logEvent("Sub_ask_to_pay", null);
                requestPaymentLink();
                break;

            // Opens a chat with the server's number, or a fixed fallback number, through the web
            // link; a toast appears when nothing can open it.
            case R.id.tvWhatsApp:
            case R.id.tvWhatsApp2:
                savePageEvent(whatsAppButton.getText().toString(), "Sub_contact_us_whatsapp");
                String socialMobileNo = paymentData != null && !TextUtils.isEmpty(paymentData.getWhatsAppNumber()) ? paymentData.getWhatsAppNumber() : "915550100199";
                Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + socialMobileNo);
                Intent sendMsgIntent = new Intent(Intent.ACTION_VIEW, uri);
                if (sendMsgIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(sendMsgIntent);
                } else {
                    Toast.makeText(SubscriptionPaymentActivity.this, "Please install WhatsApp to use this", Toast.LENGTH_LONG).show();
                }
                break;

            // Also reached from the failure screen's retry button through the payNowButton alias.
            case R.id.cvProceedToPay:
            case R.id.btnRetry:
                analytics.logEvent("Sub_bottom_join_for_floating_click", null);
                savePageEvent(payNowView.getText().toString(), "Sub_bottom_join_for_floating_click");
                // The wallet is applied silently before every payment check, so finalAmount
                // reflects it when a plan is selected.
                applyEmoneyDiscount(false);
                // Payment is blocked when no plan is selected (-1) or the selected plan's amount
                // is 0.
                if (finalAmount == 0 || giftPlanType == -1) {
                    Toast.makeText(this, "Please select an option first", Toast.LENGTH_LONG).show();
                } else {
                    startPaymentFlow("", "", "");
                }
                break;

            // Retry from the loading or error layout.
            case R.id.btnOk:
                fetchSubscriptionData();
                break;

            // Closes the success screen and tells the caller the purchase went through.
            case R.id.btnContinue:
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
                break;

            // Shares the member's referral code and invite link through the chooser; paymentData
            // must be bound.
            case R.id.tvShare1:
            case R.id.tvShare3:
                String shareString = "I just joined LearnPro Infinity! You should try it too. You can also use my code " + paymentData.getReferralCode() + " for a sweet discount as well. https://learnpro.example/Subscription?invite=" + paymentData.getReferralCode();
                Intent shareIntent2 = new Intent(Intent.ACTION_SEND);
                shareIntent2.setType("text/plain");
                shareIntent2.putExtra(Intent.EXTRA_TEXT, shareString);
                startActivity(Intent.createChooser(shareIntent2, "Share using"));
                break;

            // Same message as the generic share, sent straight to the messaging app by package
            // name, or a toast when it is missing.
            case R.id.tvWhatsApp1:
            case R.id.tvWhatsApp3:
                String whatsAppMessage = "I just joined LearnPro Infinity! You should try it too. You can also use my code " + paymentData.getReferralCode() + " for a sweet discount as well. https://learnpro.example/Subscription?invite=" + paymentData.getReferralCode();
                Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
                whatsAppIntent.setType("text/plain");
                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, whatsAppMessage);
                whatsAppIntent.setPackage("com.whatsapp");

                if (whatsAppIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(whatsAppIntent);
                } else {
                    Toast.makeText(this, "Please install WhatsApp to use this", Toast.LENGTH_LONG).show();
                }
                break;

            // Fetches the user's code and shares an install link carrying it as the referrer; an
            // empty code gives an error toast.
            case R.id.tvRefer:
                CommonParams commonParams = new CommonParams.Builder().add("token", userSession.getToken())
                        .add("apiKey", "YOUR_API_KEY")
                        .build();
                RestClient.getNewApiInterface().getUserSpecificCouponCode(commonParams.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, true, true, "GetUserSpecificCouponInstallLink",
                        commonParams.toString()) {
                    @Override
                    public void success(StatusMessage statusMessage) {
                        if (!TextUtils.isEmpty(statusMessage.getMessage())) {
                            paymentLink = "Hey, I am using the LearnPro app for learning videos, tests & discussions. I am sure you would love it too! It will be fun together, just try it out: https://play.google.com/store/apps/details?id=com.example.app&referrer=" + statusMessage.getMessage();
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, paymentLink);
                            startActivity(Intent.createChooser(shareIntent, "Share using"));
                        } else {
                            Toast.makeText(SubscriptionPaymentActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });

                break;

            // Asks the server to pay out referral rewards; only status 200 gets the confirmation
            // toast.
            case R.id.tvClaim:
                commonParams = new CommonParams.Builder().add("token", userSession.getToken())
                        .add("apiKey", "YOUR_API_KEY").build();
                RestClient.getNewApiInterface().claimForReferral(commonParams.getMap())
                        .enqueue(new ResponseResolver<StatusMessage>(this, true, true, "ClaimForReferral", commonParams.toString()) {
                            @Override
                            public void success(final StatusMessage statusMessage) {
                                if (statusMessage.getStatus() == 200) {
                                    Toast.makeText(SubscriptionPaymentActivity.this, "We have received your request and will contact you soon", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(SubscriptionPaymentActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void failure(APIError error) {

                            }
                        });
                break;

            // Gift flow: collect the recipient's details first, then pay.
            case R.id.tvGiftToSomeone:
                analytics.logEvent("Sub_gift_infinity", null);
                showGiftDetailsDialog();
                break;

            // "Need help?" dialog with four options. 0 and 1 open the two problem dialogs, 2 opens
            // the FAQ, and 3 switches this dialog to a free-text box. Every pick is logged with
            // its option text.
            case R.id.tvContactUs:
                View contactView = LayoutInflater.from(this).inflate(R.layout.dialog_contact_us, null);
                EditText etComment = contactView.findViewById(R.id.etComment);
                TextView submitButton = contactView.findViewById(R.id.tvSubmitProblem);
                TextView headerText = contactView.findViewById(R.id.tvHeader);
                TextView subHeaderText = contactView.findViewById(R.id.tvSubHeader);
                TextView checkFaqText = contactView.findViewById(R.id.tvCheckFaq);
                ListView optionsList = contactView.findViewById(R.id.lvOptions);
                headerText.setText("Need help?");
                subHeaderText.setText("Please select a problem:");
                // Option texts come from need_help; the logging below reads the same array by
                // position.
                final String[] reasonItems = getResources().getStringArray(R.array.need_help);
                optionsList.setAdapter(new ReasonListAdapter(this, new ArrayList<>(Arrays.asList(reasonItems)), true));
                optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Options 0 to 2 close this dialog first, because the next dialog is a new
                        // one.
                        switch (position) {
                            case 0:
                                alertDialog.dismiss();
                                showProblemDialog(true);
                                break;

                            case 1:
                                alertDialog.dismiss();
                                showProblemDialog(false);
                                break;

                            case 2:
                                alertDialog.dismiss();
                                showFaqDialog();
                                break;

                            // Option 3 keeps this dialog open and turns it into a free-text form.
                            case 3:
                                //Show Problem description edit text box
                                optionsList.setVisibility(View.GONE);
                                etComment.setVisibility(View.VISIBLE);
                                checkFaqText.setVisibility(View.VISIBLE);
                                submitButton.setVisibility(View.VISIBLE);
                                subHeaderText.setVisibility(View.GONE);
                                headerText.setText("How can we help you?");
                                break;
                        }
                        Bundle contactUsBundle = new Bundle();
                        contactUsBundle.putString("Option", reasonItems[position]);
                        analytics.logEvent("Sub_contact_us_popup_click", contactUsBundle);
                    }
                });

                // Same free-text submission as the FAQ dialog, sent with step values 4 and 0.
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(etComment.getText().toString().trim())) {
                            submitPaymentProblem(4, 0, etComment.getText().toString().trim(), false);
                        } else {
                            Toast.makeText(SubscriptionPaymentActivity.this, "Please explain your problem", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                // Moves from this dialog to the FAQ dialog.
                checkFaqText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        showFaqDialog();
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(contactView);
                builder.setCancelable(true);
                alertDialog = builder.create();
                // In free-text mode, back returns to the option list; otherwise it dismisses. Back
                // acts on its key-up only, and the dialog consumes the back key alone, so other
                // keys still reach the text box.
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            if (etComment.getVisibility() == View.VISIBLE) {
                                headerText.setText("Need help?");
                                subHeaderText.setText("Please select a problem:");
                                subHeaderText.setVisibility(View.VISIBLE);
                                optionsList.setVisibility(View.VISIBLE);
                                etComment.setVisibility(View.GONE);
                                submitButton.setVisibility(View.GONE);
                                checkFaqText.setVisibility(View.GONE);
                            } else {
                                alertDialog.dismiss();
                            }
                        }
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
                try {
                    if (!isFinishing() && !isDestroyed()) {
                        analytics.logEvent("Sub_contact_us_popup_view", null);
                        alertDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

  // Grid adapter for the category's courses. It shows the first itemCount entries of a list owned
  // by the activity. setItemCount must not go above the list size, or onBindViewHolder reads past
  // the end.
  private class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {
    private ArrayList<Course> courses;
    private ItemClickListener itemClickListener;
    /**
     * Starts at the full list size; bindSubscriptionData then limits it to COURSES_SHOWING_LIMIT,
     * and the "view all" card raises it again.
     */
    private int itemCount;

    CourseAdapter(ArrayList<Course> courses, ItemClickListener itemClickListener) {
      this.courses = courses;
      this.itemClickListener = itemClickListener;
      // A null list gives a count of 0.
      itemCount = courses == null ? 0 : courses.size();
    }

    /**
     * Holds the title, content-count and image views of one course tile.
     */
    class CourseViewHolder extends RecyclerView.ViewHolder {
      TextView titleView;
      TextView countView;
      ImageView imageView;

      CourseViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tvTitle);
        countView = itemView.findViewById(R.id.tvCourseCount);
        CardView cardView = itemView.findViewById(R.id.mCardView);
        imageView = itemView.findViewById(R.id.ivCourseImage);
      }
    }

    /**
     * The click listener is attached once per holder and reads the current position when clicked,
     * so recycled rows report the right course.
     */
    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_course_vertical, parent, false);
      final CourseViewHolder holder = new CourseViewHolder(view);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position can be -1 during layout changes; the activity's listener ignores
          // positions out of range.
          itemClickListener.onItemClick(v, holder.getAdapterPosition());
        }
      });
      return holder;
    }

    /**
     * Binds title, image and content counts for one tile.
     */
    @Override
    public void onBindViewHolder(final CourseViewHolder holder, int position) {

      Course course = courses.get(position);

      // Glide is not started for an activity that is finishing, which avoids loading into a screen
      // that is going away.
      if (!isFinishing())
        Glide.with(SubscriptionPaymentActivity.this).load(course.getImage()).centerCrop().placeholder(R.mipmap.no_image_icon).into(holder.imageView);

      holder.titleView.setText(course.getTitle());
      // The counts are built by AppUtils and the leading "Includes: " is removed, leaving only the
      // counts.
      holder.countView.setText(AppUtils.getIncludesText(String.valueOf(course.getDocCount()), String.valueOf(course.getQuizCount()), String.valueOf(course.getVidCount())).replace("Includes: ", ""));
    }

    /**
     * Does not notify by itself; callers call notifyDataSetChanged when the list is already
     * attached.
     */
    public void setItemCount(int itemCount) {
      this.itemCount = itemCount;
    }

    /**
     * Returns the cap rather than the list size, so extra courses stay hidden until "view all".
     */
    @Override
    public int getItemCount() {
      return itemCount;
    }

  }

  // Expandable FAQ adapter used by the page, with a fixed count, and by the FAQ dialog, where the
  // count follows the list. It logs each question the first time it is opened and can fade the
  // last visible row when the list is cut short.
  private class FaqAdapter extends BaseExpandableListAdapter {
    private ArrayList<String> questions, answers;
    /**
     * true for the dialog, where the row count follows the list and the rows use the dialog
     * background.
     */
    private boolean isDynamic;
    /**
     * Row count for the page list, set by setGroupCount; ignored in dynamic mode.
     */
    int groupCount;
    // The expanded groups whose opening was logged; a group leaves it when drawn collapsed.
    private HashSet<Integer> loggedGroups = new HashSet<>();

    FaqAdapter(ArrayList<String> questions, ArrayList<String> answers, boolean isDynamic) {
      this.questions = questions;
      this.answers = answers;
      this.isDynamic = isDynamic;
    }

    /**
     * Dynamic mode reads the live list, so search filtering changes the count at once.
     */
    @Override
    public int getGroupCount() {
      if (isDynamic)
        return questions == null ? 0 : questions.size();
      return groupCount;
    }

    /**
     * Each question has one answer, except the sixth row (index 5, the last of six visible) of a
     * cut-short page list under the two theme conditions, which cannot expand.
     */
    @Override
    public int getChildrenCount(int i) {
      return faqTruncated && i == 5 && !isDynamic &&
          (themeMode.equalsIgnoreCase("dark_mode_no") || pendingPlanType == 16) ? 0 : 1;
    }

    @Override
    public String getGroup(int i) {
      return questions.get(i);
    }

    /**
     * The child index is ignored because each question has exactly one answer.
     */
    @Override
    public String getChild(int i, int i1) {
      return answers.get(i);
    }

    /**
     * Takes effect on the next notifyDataSetChanged.
     */
    public void setGroupCount(int groupCount) {
      this.groupCount = groupCount;
    }

    /**
     * Group and child ids are plain positions; hasStableIds returns false, so the list does not
     * rely on them across changes.
     */
    @Override
    public long getGroupId(int i) {
      return i;
    }

    @Override
    public long getChildId(int i, int i1) {
      return i1;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    /**
     * Draws one question row: background by mode, an optional faded disabled state, the arrow, and
     * analytics when a row is first opened.
     */
    @Override
    public View getGroupView(final int i, final boolean isExpanded, View view, ViewGroup viewGroup) {
      // Reuses the recycled row when one is given.
      if (view == null)
        view = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.item_view_faq_group, viewGroup, false);

      FrameLayout parentLayout = view.findViewById(R.id.rlParent);
      FrameLayout cardView = (CardView) view.findViewById(R.id.mCardView);
      if (isDynamic)
        cardView.setBackgroundColor(getResources().getColor(R.color.dialog_white));
      else
        cardView.setBackgroundColor(getResources().getColor(R.color.white));

      // The faded row matches getChildrenCount: the same condition disables it and draws a white
      // gradient over it, hinting that more questions follow.
      if (faqTruncated && i == 5 && !isDynamic &&
          (themeMode.equalsIgnoreCase("dark_mode_no") || pendingPlanType == 16)) {
        parentLayout.setEnabled(false);
        parentLayout.setForeground(ContextCompat.getDrawable(SubscriptionPaymentActivity.this, R.drawable.ic_white_gradient));
      } else {
        parentLayout.setEnabled(true);
        parentLayout.setForeground(null);
      }

      TextView txtView = view.findViewById(R.id.tvFaqQuestion);
      String question = getGroup(i);
      txtView.setText(question);

      ImageView iconView = view.findViewById(R.id.ivArrow);

      // An expanded row shows the up arrow and logs its question once.
      if (isExpanded) {
        iconView.setImageResource(R.drawable.ic_keyboard_arrow_up_20dp_orange);

        String variant = "";

        // The event name depends on the row position, not on the text, so it assumes the default
        // question order; positions above 11 get an empty name.
        switch (i) {
          case 0:
            variant = "Sub_faq_what_is_valmerix_infinity";
            break;
          case 1:
            variant = "Sub_faq_is_there_a_limit";
            break;
          case 2:
            variant = "Sub_faq_what_is_level_of";
            break;
          case 3:
            variant = "Sub_faq_does_valmerix_offer";
            break;
          case 4:
            variant = "Sub_faq_will_all_of_the_courses";
            break;
          case 5:
            variant = "Sub_faq_do_i_need_to_buy";
            break;
          case 6:
            variant = "Sub_faq_should_i_join";
            break;
          case 7:
            variant = "Sub_faq_which_all_payment";
            break;
          case 8:
            variant = "Sub_faq_i_wasnt_able_to";
            break;
          case 9:
            variant = "Sub_faq_can_valmerix_be_used";
            break;
          case 10:
            variant = "Sub_faq_why_are_we_charging";
            break;
          case 11:
            variant = "Sub_faq_what_all_is_included";
            break;
        }


        // Logged once per expansion, not again on each redraw of a group that stays expanded.
        if (loggedGroups.add(i)) {
          Bundle questionBundle = new Bundle();
          questionBundle.putString("Question", variant);
          analytics.logEvent("Sub_faq", questionBundle);
          savePageEvent(question, variant);
        }
      } else {
        // Collapsing allows the next expansion to be logged again.
        loggedGroups.remove(i);
        iconView.setImageResource(R.drawable.ic_arrow_down_orange);
      }

      return view;
    }

    /**
     * Draws the single answer as HTML, with newlines turned into line breaks and the text trimmed.
     */
    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
      if (view == null)
        view = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.item_view_faq_answer, viewGroup, false);

      TextView txtView = view.findViewById(R.id.tvFaqAnswer);
      String htmlText = getChild(i, i1);
      // Plain newlines would be lost in HTML, so each becomes <br> before parsing.
      htmlText = htmlText.replaceAll("\n", "<br>");

      // If HTML parsing or trimming fails, the raw text with <br> tags is shown instead.
      try {
        Spanned spanned = AppUtils.fromHtml(htmlText);
        txtView.setText(AppUtils.trimSpanned(spanned, 0, spanned.length()));
      } catch (Exception ignored) {
        txtView.setText(htmlText);
      }
      // Makes links inside answers tappable.
      txtView.setMovementMethod(LinkMovementMethod.getInstance());
      return view;
    }

    /**
     * Answers are display-only; taps on them do nothing.
     */
    @Override
    public boolean isChildSelectable(int i, int i1) {
      return false;
    }
  }


  // Pager adapter for the banner slides. Each page is inflated fresh and removed when the pager
  // drops it.
  private class BannerPagerAdapter extends PagerAdapter {
    private ArrayList<Slider> slides;

    BannerPagerAdapter(ArrayList<Slider> slides) {
      this.slides = slides;
    }

    @Override
    public int getCount() {
      return slides.size();
    }

    /**
     * instantiateItem returns the page view itself, so a page matches its key by identity.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
      return view == o;
    }

    /**
     * Inflates a page for the slide, sets its text and image, and adds it to the container as the
     * pager requires.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      final View view = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.item_view_about_slider, container, false);

      TextView txtView = view.findViewById(R.id.tvAbout);
      ImageView iconView = view.findViewById(R.id.ivAbout);
      Slider slide = slides.get(position);

      txtView.setText(slide.getMainText());

      // The image is skipped while the activity is finishing, as in the course grid.
      if (!isFinishing())
        Glide.with(SubscriptionPaymentActivity.this).load(slide.getImageResource()).into(iconView);
      container.addView(view);

      return view;
    }

    /**
     * Removes the page view that instantiateItem added.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }
  }
}
