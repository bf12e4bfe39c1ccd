package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.valmerix.datamodels.AskSomeOnePaymentLinkModel;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.TransactionStatusModel;
import com.valmerix.datamodels.UserData;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.AppUtils;
import com.valmerix.util.CustomTypefaceSpan;
import com.valmerix.util.CustomViewPager;
import com.valmerix.util.DimenUtil;
import com.valmerix.util.Logger;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.UserSession;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Several preferences are written with commit() so each value is on disk before the next step
 * runs.
 */
@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView errorText;
    private ProgressWheel progressWheel;
    private CustomViewPager viewPager;
    private TextView titleText;
    private TextView subtitleText;
    private TextView monthlyPrice;
    private TextView amountText;
    private TextView payNowView;
    private Button apply;
    private boolean couponApplied;
    private SubscriptionPaymentData paymentData;
    private View infinityView;
    private LinearLayout contentLayout;
    private LinearLayout categoryCoursesLayout;
    private ProgressWheel shimmerWheel;
    private TextView callButton;
    private TextView emailButton;
    private ImageView bannerImage;
    private TextView detailText;
    private ArrayList<Course> courses;
    private LinearLayout containerLayout;
    private TextView successTxnIdView;
    private TextView successStatementText;
    private TextView headerText;
    private RelativeLayout errorLayout;
    private boolean isRedirecting;
    private String giftCode;
    private boolean faqExpanded;
    FirebaseAnalytics analytics;
    String referralCode = "";
    UserSession userSession;
    private SharedPreferences prefs;
    String courseTitle;
    String biYearlyEndDate;
    private boolean applyEmoney;
    AlertDialog alertDialog;
    private boolean alreadySubscribed;
    private String catName;
    private String contactUs;
    private String sourceUrl;
    private String loaderType;
    private Handler handler;
    // Index-aligned with reasonHints: the hint at position i belongs to the option at position i.
    final String[] reasonOptions = {"I want something else",
            "I am not able to afford this",
            "I will buy later",
            "Show me the payment options",
            "Other Reasons"};
    // Position 3 is empty because the payment-options choice asks for no text.
    final String[] reasonHints = {
            "What else do you need?",
            "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?",
            "",
            "Please specify your reason so that we can help you serve better…"
    };
    double amountA = 0, amountB = 0, amountD = 0;
    private double finalAmount = 0;
    private String transactionId;
    private String courseId;
    private String categoryId;
    private String currencyCode;
    // -1 means no plan chosen; the purchase event's switch skips it, so no plan variant is logged.
    private int purchaseType = -1;
    private boolean isPaid = false;
    private AppEventsLogger facebookLogger;
    private LinearLayout annualLayout2;
    private boolean coursesViewed;
    private String inviteCode;

    // Asks the server for a direct payment link and opens the reason dialog with it; failures are
    // ignored, so the dialog appears only on success.
    private void requestPaymentLink() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("RefferalCode", referralCode)
                .add("catId", categoryId)
                .add("catName", catName)
                .add("PurchasedType", purchaseType)
                .build();

        Logger.logValue("RefferalCode", "" + referralCode);
        Logger.logValue("catId", categoryId);
        Logger.logValue("catName", catName);
        Logger.logValue("PurchasedType", purchaseType + "");

        RestClient.getNewApiInterface().createDirectPaymentLink(commonParams.getMap()).enqueue(new ResponseResolver<AskSomeOnePaymentLinkModel>(this, true, true, "CreateDirectPaymentLink", commonParams.toString()) {
            @Override
            public void failure(APIError error) {

            }

            @Override
            public void success(AskSomeOnePaymentLinkModel data) {
                showReasonDialog(data.getUrlLink());
            }
        });

    }

    // Loads the subscription details. A non-empty loaderType takes precedence over the plain
    // loader, which only shows when nothing is cached yet.
    private void fetchSubscriptionData() {
        if (!TextUtils.isEmpty(loaderType)) {
            errorLayout.setVisibility(View.VISIBLE);
            bannerImage.getLayoutParams().width = DimenUtil.dpToPx(this, 220);
            bannerImage.getLayoutParams().height = DimenUtil.dpToPx(this, 138);
            bannerImage.setImageResource(com.valmerix.class7.R.mipmap.ic_infinity_newer);
            Typeface helvetica = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
            Typeface helveticaBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf");
            // First line of the loader text is bold and larger, the rest is regular
            SpannableString ss = new SpannableString(loaderType);
            // loaderType must contain a line break. Otherwise indexOf returns -1 and setSpan
            // throws for a negative end.
            ss.setSpan(new CustomTypefaceSpan("", helveticaBold), 0, loaderType.indexOf("\n"), 0);
            ss.setSpan(new CustomTypefaceSpan("", helvetica), loaderType.indexOf("\n"), loaderType.length(), 0);
            ss.setSpan(new RelativeSizeSpan(2f), 0, loaderType.indexOf("\n"), 0);
            errorText.setText(ss);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size follows the user's font scale.
            errorText.setTextSize(2, 18);
            shimmerWheel.setVisibility(View.VISIBLE);
            shimmerWheel.startSpinning();
        } else if (paymentData == null) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(AppUtils.getLoadingMessage(this));
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.startSpinning();
        }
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
                // With earlier data on hand, a failed refresh rebinds that data instead of showing
                // the error and retry button.
                if (paymentData == null) {
                    errorText.setText(error.getMessage());
                    apply.setText(getString(com.payu.phonepe.R.string.retry));
                    apply.setVisibility(View.VISIBLE);

                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);

                    shimmerWheel.stopSpinning();
                    shimmerWheel.setVisibility(View.GONE);
                } else bindSubscriptionData(paymentData);

                // Cleared after any failure so later fetches use the plain loader.
                loaderType = "";
            }

            @Override
            public void success(SubscriptionPaymentData subscriptionPaymentData) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);

                // The server's category id only fills a missing local id (empty or "0"); an id
                // passed in by the caller wins.
                if (subscriptionPaymentData.getCatId() != 0 && (TextUtils.isEmpty(categoryId) || categoryId.equalsIgnoreCase("0"))) {
                    categoryId = String.valueOf(subscriptionPaymentData.getCatId());
                }

                // Same rule for the name; the screen name and Subscription_Screen_View event are
                // logged only when the server supplies the name.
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
                        // Locale.US keeps digits and the AM/PM marker fixed whatever the device
                        // language is.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
                        Date nowDate = new Date(System.currentTimeMillis());
                        // The remaining seconds are stored with the wall-clock time they were
                        // read, so elapsed time can be subtracted later.
                        long long_time = (long) subscriptionPaymentData.getRemainingSeconds();
                        prefs.edit().putLong("infinity_time_long", long_time).commit();
                        prefs.edit().putString("infinity_time_date", sdf.format(nowDate)).commit();
                    } else {
                        // Zero and an empty string mark that no timer is running.
                        prefs.edit().putLong("infinity_time_long", 0L).commit();
                        prefs.edit().putString("infinity_time_date", "").commit();
                    }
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
                        if (!TextUtils.isEmpty(inviteCode)) {
                            redirectTo(inviteCode, "");
                        } else if (!TextUtils.isEmpty(giftCode) && !subscriptionPaymentData.isAlreadySubscribed()) {
                            redirectTo(giftCode, "");
                        }
                    }
                }, 3000);
                else if (!TextUtils.isEmpty(inviteCode)) {
                    redirectTo(inviteCode, "");
                } else if (!TextUtils.isEmpty(giftCode) && !subscriptionPaymentData.isAlreadySubscribed()) {
                    redirectTo(giftCode, "");
                }

                if (subscriptionPaymentData.isAlreadySubscribed()) {
                    String subsEnd = subscriptionPaymentData.getSubscriptionEndDate();
                    // apply() is enough here because nothing later in this callback reads the end
                    // date back.
                    prefs.edit().putString("infinity_end_date", subsEnd).apply();
                }

                // paymentData now holds the latest response, either just assigned or unchanged. No
                // e-money discount is applied while a gift code is present.
                if (applyEmoney || (paymentData != null && !TextUtils.isEmpty(paymentData.getTotalEmoney()))) {
                    if (TextUtils.isEmpty(giftCode)) {
                        // The argument is true only when no loader text is pending.
                        applyEmoneyDiscount(TextUtils.isEmpty(loaderType));
                    }
                }

                // The contact dialog is shown only when contactUs is exactly "1", ignoring case.
                if (!TextUtils.isEmpty(contactUs) && contactUs.equalsIgnoreCase("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionPaymentActivity.this);

                    builder.t("Facing Problems?");
                    builder.i("Get in touch with us and we'll help you");
                    builder.k(com.valmerix.class7.R.string.call_us, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both buttons reuse the on-screen call and email buttons' own click
                            // handling.
                            callButton.performClick();
                        }
                    });
                    builder.o(com.valmerix.class7.R.string.email_us, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            emailButton.performClick();
                        }
                    });
                    builder.d(true);
                    alertDialog = builder.a();
                    try {
                        // The response can arrive after the screen is closing; showing a dialog on
                        // a finished activity throws, so it is skipped then.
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

    // The request uses txnId, but the analytics and the success text use the transactionId field.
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
                Logger.logValue("isSubscriptionGifted", statusModel.getIsGift() + "");
                Logger.logValue("ispaymentcompleted", statusModel.getIspaymentComplete() + "");
                // Gift purchases get only the gift dialog: no purchase events, success screen or
                // user refresh.
                if (statusModel.getIsGift()) {
                    faqExpanded = true;
                    showGiftSuccessDialog(statusModel);
                } else {
                    Bundle params = new Bundle();
                    Bundle fbParams = new Bundle();

                    params.putDouble(FirebaseAnalytics.Param.VALUE, finalAmount);
                    // currencyCode must be non-null and an ISO 4217 code once upper-cased;
                    // Currency.getInstance below throws for unknown codes.
                    params.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode.toUpperCase());
                    params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
                    if (!TextUtils.isEmpty(inviteCode)) {
                        params.putString(FirebaseAnalytics.Param.COUPON, inviteCode);
                    }
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Example Premium");
                    fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "Example Premium");
                    // Plan variant by purchaseType: 1 Monthly, 2 Annual, 3 Biennial.
                    switch (purchaseType) {
                        case 1:
                            params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Monthly");
                            fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Monthly");
                            break;
                        case 2:
                            params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Annual");
                            fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Annual");
                            break;
                        case 3:
                            params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Biennial");
                            fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Biennial");
                            break;
                        default:
                            break;

                    }
                    params.putString("CatName", catName);
                    fbParams.putString("CatName", catName);
                    // A fallback number, replaced by the server's contact number when one is
                    // provided.
                    String contactNumber = "5550100199";

                    if (paymentData != null && !TextUtils.isEmpty(paymentData.getContactNumber()))
                        contactNumber = paymentData.getContactNumber();
                    facebookLogger.logPurchase(BigDecimal.valueOf(finalAmount),
                            Currency.getInstance(currencyCode.toUpperCase()), fbParams);

                    analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);

                    Toast.makeText(SubscriptionPaymentActivity.this, "Transaction Successful", Toast.LENGTH_LONG).show();
                    successTxnIdView.setText(String.format("Transaction Id: %s", transactionId));
                    // finalAmount is a double printed as is, so 499 shows as "499.0" after the
                    // currency symbol.
                    amountText.setText(String.format("Amount: %s%s", paymentData.getShowCurrencySymbol(), finalAmount));
                    successStatementText.setText(AppUtils.toStyledText(getString(com.valmerix.class7.R.string.success_statement, contactNumber)));

                    infinityView.setVisibility(View.VISIBLE);
                    payNowView.setVisibility(View.GONE);

                    refreshUserInfo();
                    broadcastContentPurchased();

                    Bundle bundle = new Bundle();
                    bundle.putString("CatName", catName);
                    analytics.logEvent("Success_Screen_Visit", bundle);
                    // Runs after the purchase events are logged, so a paid user gets no further
                    // reminder.
                    cancelReminderAlarm();
                    UserData userData = userSession.getUserData();
                    // Asks for a phone number only when user data exists and the number is not yet
                    // verified.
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

    // Reloads the user profile after a confirmed non-gift payment and stores it in the session.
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
                if (data != null) {
                    // Forces the subscribed flag on, so the session shows the purchase even if the
                    // returned profile does not yet.
                    if (!data.isSubscribed()) data.setSubscribed(true);
                    userSession.setUserData(data);
                }
            }
        });
    }


}
