package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class7.R;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.Slider;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.util.CustomViewPager;
import com.valmerix.util.NonScrollExpandableListView;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.AppUtils;
import com.valmerix.util.UserSession;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Suppresses lint warnings for String.format without a locale and for SharedPreferences commit()
 * used where apply() would be suggested.
 */
@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    // Static, so every instance of this activity shares one value and it outlives a single
    // activity.
    private static long pageOpenTime;

    FirebaseAnalytics mFirebaseAnalytics;

    private Button payNowButton, applyButton;

    String catName, courseId, courseTitle, categoryId;
    String referralCodeText = "";
    int pendingPlanType;

    UserSession userSession;
    private ProgressWheel progressWheel, shimmerWheel;
    private SharedPreferences prefs;

    private NestedScrollView scrollView;
    private LinearLayout dotsContainer, containerLayout, offerTimerLayout, biYearlyBadgeLayout, biYearlyCard, annualLayout, monthlyLayout2, annualLayout2, planLayout, couponLayout, appliedCouponLayout, infinityMessageLayout, renewReminderLayout, subscribedDetailsLayout, referralProcessLayout, appliedCouponContainer, emoneyLayout, categoryCoursesLayout, paymentOptionsLayout;

    private TextView titleText, subtitleText, errorText, headerText, footerText, failureMessage, successTxnIdView, successStatementText, alsoIncludedView,
            monthlyLabel, monthlyPrice, monthlyPriceStrike, monthlyOfferText, expiryNoteText, monthlyMessageText2, monthlyOfferText2, monthlyCostView2, monthlyCostView, popularText, monthlyShortMessageView, monthlyShortMessageView2, annualMessageView2, annualMessageView,
            biYearlyLabel, biYearlyPriceStrike, biYearlyFinalPriceText, biYearlySavingsText, biYearlyDurationLabel, biYearlyTypeMessageText2, biYearlyMessageText2, biYearlyStrikePriceText2, biYearlyStrikePriceText,
            annualPriceView, annualPriceView2, annualCostView, annualCostView2, annualShortMessageView, annualShortMessageView2,
            couponText, couponDetailView, couponDetailView2, applyReferralView2, removeCouponView2, expiryWarningText, expiryNoteText2, couponAppliedText, couponAppliedTextAlt, timerHintText, infinityMessageView, infinityMessageView2, payNowView, callButton, emailButton, whatsAppButton, viewAllView, emoneyText2, emoneyAmountText, emoneyText,
            planText, amountText, amountText2, detailText, balanceText, discountHintText, offerCountdownText, cancelButton, newMessageView, referralMessageView, hoursLeftText, daysLeftText, minutesLeftText, applyWalletView3, applyWalletView, applyReferralView, askToPayView,
            offerTitleText, validityText, savingsText;
    private WebView webView;
    private View infinityView, failureView, renewLayoutView;
    private RelativeLayout proceedToPayLayout, errorLayout;
    private NonScrollExpandableListView faqList;
    private RecyclerView reasonsList, referralList, categoryCoursesList;
    private ImageView bannerImage;
    private Dialog couponDialog;
    private String nextClassName, inviteCode, referralCode, currencyCode, loaderType, yearlyEndDate, themeMode, contactUs, biYearlyEndDate;
    private String sourceUrl, giftCode;

    private boolean faqExpanded, planSelected, couponApplied, backPressShown, isPaid, alreadySubscribed, isContactFormOpen, isLoading, isRedirecting;
    private ArrayList<String> collapsedItems;
    private CountDownTimer countDownTimer;
    private CardView viewAllCard, viewMoreCard, paymentOptionsCard;

    final String[] reasonOptions = {"I want something else", "I am not able to afford this", "I will buy later", "Show me the payment options", "Other Reasons"};
    // Read by the same index as reasonOptions, so both arrays must keep the same length and order.
    // The payment-options reason has an empty hint.
    final String[] reasonHints = {"What else do you need?", "What amount are you able to afford?", "Prices might rise soon! Any idea by when will you buy?", "", "Please specify your reason so that we can help you serve better…"};
    double planAmount = 0, discountAmount = 0, walletAmount = 0, payableAmount = 0;
    private SubscriptionPaymentData paymentData;
    private CourseAdapter courseListAdapter;
    private FaqAdapter faqAdapter;
    private ArrayList<Course> courses;
    private CustomViewPager viewPager;
    private Handler handler;
    private double actualAmount = 0, finalAmount;
    private String couponDiscountText = "", paymentLink = "";
    // Starts at -1, which is not a valid index into any list.
    private int selectedPlanIndex = -1;

    private AppEventsLogger appEventsLogger;
    // Keeps at most one decimal and drops a trailing zero, so 149.0 shows as "149" and 149.56 as
    // "149.6".
    private DecimalFormat priceFormat = new DecimalFormat("#.#");
    private boolean walletApplied = false, referralApplied = false;
    private AlertDialog alertDialog, alertDialog2;
    private long tapDownTime;
    // Advances the pager one page and wraps from the last page back to 0. It reposts itself, so it
    // runs until removed from the handler. The handler, viewPager and sliders must be set before
    // it is first posted.
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            int currentItem = viewPager.getCurrentItem();
            // When sliders is empty, size() - 1 is -1, so the else branch sets page 0.
            if (currentItem < sliders.size() - 1) {
                viewPager.setCurrentItem(currentItem + 1);
            } else {
                viewPager.setCurrentItem(0);
            }
            handler.postDelayed(autoScrollTask, 4000); // 4 seconds delay
        }
    };
    private ArrayList<Slider> sliders;

    // Rebuilds every dot on each call, so the row always matches the current slider count. The
    // position must be between 0 and count - 1, or indexing the dots array throws.
    private void updateDotIndicator(int position) {
        int count = sliders.size();
        TextView[] dots = new TextView[count];

        // Old dots are cleared first; otherwise each call would append another full row.
        dotsContainer.removeAllViews();

        for (int i = 0; i < count; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(AppUtils.fromHtml("&#9675;")); // Hollow circle
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so dots scale with the user's font size.
            dots[i].setTextSize(2, 13);
            dots[i].setTextColor(ContextCompat.getColor(this, R.color.gray));
            dots[i].setPadding(0, 0, 7, 0);
            dotsContainer.addView(dots[i]);
        }

        // With no sliders there is no dot to highlight, so this step is skipped.
        if (count > 0) {
            dots[position].setTextColor(ContextCompat.getColor(this, R.color.red));
        }
    }
}
