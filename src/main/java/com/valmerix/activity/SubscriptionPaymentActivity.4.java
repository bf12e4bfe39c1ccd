package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.c_2;
import androidx.core.widget.NestedScrollView;
import com.valmerix.class7.R;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.Slider;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.UserData;
import com.valmerix.dialog.DialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.util.AppUtils;
import com.valmerix.util.UserSession;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    private static long pageOpenTime;
    private LinearLayout contentLayout, monthlyLayout2, annualLayout, annualLayout2, biYearlyCard,biYearlyBadgeLayout;
    private TextView monthlyPrice, annualPriceView, annualPriceView2, applyWalletView, applyWalletView3,
            monthlyPriceStrike, annualPriceStrike,biYearlyPriceStrike,biYearlyFinalPriceText;
    private SubscriptionPaymentData paymentData;
    private WebView webView;
    private String currencyCode;
    private NestedScrollView scrollView;
    private ArrayList<Course> courses;
    private ArrayList<Slider> sliders;
    private boolean isLoading, applyEmoney, coursesExpanded, isContactFormOpen, isPaid;
    UserSession userSession;

    final String[] reasonHints = {"What else do you need?", "What amount are you able to afford?", "Prices might rise soon! Any idea by when will you buy?", "", "Please specify your reason so that we can help you serve better…"};
    c_2 alertDialog, alertDialog2;

    // These hold the per-plan wallet savings: B is two-year, C is yearly, D is monthly. A is the
    // saving of whichever plan is selected.
    double amountA = 0, amountB = 0, amountC = 0, amountD = 0;

    String biYearlyEndDate;
    String selectedPlan;
    private boolean couponApplied = false;
    private boolean backPressShown = false;
    private SharedPreferences prefs;

    private void fetchUserCouponCode() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .build();
        RestClient.getNewApiInterface().getUserSpecificCouponCode(commonParams.getMap()).f0(new ResponseResolver<StatusMessage>(this, "GetUserSpecificCouponCode", commonParams.toString()) {
            @Override
            public void success(StatusMessage statusMessage) {
                // The coupon code is stored only when the response carries a non-empty message and
                // user data exists. A failed request leaves the stored code unchanged.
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

    private void savePageEvent(String actiontxt, String actionType) {
        // Locale.US keeps digits and the AM/PM marker fixed whatever the device language. "hh" is
        // 12-hour, so the "a" marker is needed to tell morning from evening.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        String formattedDate = sdf.format(new Date(pageOpenTime));
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("actionText", actiontxt)
                .add("actionType", actionType)
                .add("catId", prefs.getString("catId", "0"))
                .add("pageOpenDateTime", formattedDate)
                .build();
        RestClient.getNewApiInterface().saveSubscriptionPageEvents(commonParams.getMap()).f0(new ResponseResolver<StatusMessage>(this, "SaveSubscriptioPageEvent", commonParams.toString()) {
            @Override
            public void failure(APIError error) {
            }

            @Override
            public void success(StatusMessage statusMessage) {
            }
        });
    }

    // Sends the two selected options and the free text. The "Issue Submitted" alert is shown only
    // for status 200, and only then is backPressShown set to true. Any failed or non-200 result
    // clears it.
    final void submitPaymentProblem(int selectedoption, int paymentoption, String text, boolean showsupportMsg) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("stepOneValue", selectedoption)
                .add("stepTwoValue", paymentoption)
                .add("textData", text)
                .build();
        RestClient.getNewApiInterface().submitProblemDuringPayment(commonParams.getMap()).f0(new ResponseResolver<StatusMessage>(this, true, true, "FacingProblemDuringPayment", commonParams.toString()) {
            @Override
            public void failure(APIError error) {
                backPressShown = false;
            }

            @Override
            public void success(StatusMessage statusMessage) {
                // Both problem dialogs are dismissed on any successful response, whatever its
                // status.
                if (alertDialog != null)
                    alertDialog.dismiss();
                if (alertDialog2 != null)
                    alertDialog2.dismiss();
                if (statusMessage.getStatus() == 200) {
                    backPressShown = true;
                    // showsupportMsg only picks which confirmation text is shown.
                    String subMsg = showsupportMsg ? "We have received your request and we will be sending you an update on your registered mobile number shortly" : "We will contact you as soon as possible";
                    DialogHelper.with(SubscriptionPaymentActivity.this)
                            .showAlert("Issue Submitted", subMsg, getString(R.string.okay_got_it), false, new DialogHelper.DialogCallback() {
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
        if (this.paymentData == null || TextUtils.isEmpty(this.paymentData.getTotalEmoney())
                || this.paymentData.getTotalEmoney().equalsIgnoreCase("0") ||!AppUtils.isValidNumber(paymentData.getTotalEmoney())) return;
        applyWalletView.setText(R.string.applied);
        applyWalletView3.setText(R.string.applied);
        applyEmoney = true;
        // The labels and applyEmoney are set before this check, so with a coupon applied the
        // wallet still shows as applied but no price changes.
        if(couponApplied) return;
        if (this.paymentData.getBiYearlySubscriptionAmount() != 0 && !TextUtils.isEmpty(this.paymentData.getFinalBiYearlyPriceAfterUseEmoney())
                && !this.paymentData.getFinalBiYearlyPriceAfterUseEmoney().equalsIgnoreCase("0") && AppUtils.isValidNumber(this.paymentData.getFinalBiYearlyPriceAfterUseEmoney())) {
            // This is the saving on the two-year plan, e.g. 1200 - 1000 = 200. It must be taken
            // before the next line replaces the amount with the discounted one.
            amountB = paymentData.getBiYearlySubscriptionAmount() - Double.parseDouble(this.paymentData.getFinalBiYearlyPriceAfterUseEmoney());
            this.paymentData.setBiYearlySubscriptionAmount(Double.parseDouble(this.paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
            // The two-year views are shown only when a discounted two-year price exists, and
            // hidden otherwise.
            biYearlyCard.setVisibility(View.VISIBLE);
            biYearlyBadgeLayout.setVisibility(View.VISIBLE);
            biYearlyFinalPriceText.setText(String.format("%s%s", this.paymentData.getShowCurrencySymbol(), this.paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
            biYearlyPriceStrike.setText(String.format("%s%s", this.paymentData.getShowCurrencySymbol(), this.paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
        } else{
            biYearlyCard.setVisibility(View.GONE);
            biYearlyBadgeLayout.setVisibility(View.GONE);
        }
        // Empty case in One Year: do nothing
        if (!TextUtils.isEmpty(this.paymentData.getFinalYearlyPriceAfterUseEmoney())
                && !this.paymentData.getFinalYearlyPriceAfterUseEmoney().equalsIgnoreCase("0") && AppUtils.isValidNumber(this.paymentData.getFinalYearlyPriceAfterUseEmoney())) {
            // This is the yearly saving, e.g. 600 - 450 = 150. The order with the setter below
            // matters for the same reason as the two-year case.
            amountC = paymentData.getOneYearAmount() - Double.parseDouble(this.paymentData.getFinalYearlyPriceAfterUseEmoney());
            this.paymentData.setOneYearAmount(Double.parseDouble(this.paymentData.getFinalYearlyPriceAfterUseEmoney()));
            annualPriceView.setText(String.format("%s%s", this.paymentData.getShowCurrencySymbol(), this.paymentData.getFinalYearlyPriceAfterUseEmoney()));
            annualPriceView2.setText(String.format("%s%s", this.paymentData.getShowCurrencySymbol(), this.paymentData.getFinalYearlyPriceAfterUseEmoney()));
        }

        if (!TextUtils.isEmpty(this.paymentData.getFinalMonthlyPriceAfterUseEmoney()) &&
                !this.paymentData.getFinalMonthlyPriceAfterUseEmoney().equalsIgnoreCase("0") && AppUtils.isValidNumber(this.paymentData.getFinalMonthlyPriceAfterUseEmoney())) {
            // This is the monthly saving, taken before the monthly amount is replaced.
            amountD = paymentData.getOneMonthAmount() - Double.parseDouble(this.paymentData.getFinalMonthlyPriceAfterUseEmoney());
            this.paymentData.setOneMonthAmount(Double.parseDouble(this.paymentData.getFinalMonthlyPriceAfterUseEmoney()));
            monthlyPrice.setText(String.format("%s%s", this.paymentData.getShowCurrencySymbol(), this.paymentData.getFinalMonthlyPriceAfterUseEmoney()));
            monthlyPriceStrike.setText(String.format("%s%s", this.paymentData.getShowCurrencySymbol(), this.paymentData.getFinalMonthlyPriceAfterUseEmoney()));
        }

        // Both views of the selected plan are clicked again so their handlers rerun with the new
        // prices. Only the first selected plan is handled. amountA keeps that plan's saving, and
        // if no plan is selected it keeps its earlier value.
        if(contentLayout.isSelected() || monthlyLayout2.isSelected()){
            contentLayout.performClick();
            monthlyLayout2.performClick();
            amountA = amountD;
        }else if(annualLayout.isSelected() || annualLayout2.isSelected()){
            annualLayout.performClick();
            annualLayout2.performClick();
            amountA = amountC;
        }else if(biYearlyCard.isSelected() || biYearlyBadgeLayout.isSelected()){
            biYearlyCard.performClick();
            biYearlyBadgeLayout.performClick();
            amountA = amountB;
        }
        if(showDialog){
            // No dialog appears when the selected plan saved nothing, including on a repeated
            // call. The toast appears only when showDialog is false.
            if (amountA <= 0) return;
            showCouponAppliedDialog(amountA);
        } else{
            Toast.makeText(this,"ValmeRix Money applied!",Toast.LENGTH_LONG).show();
        }
    }

    // A PendingIntent matches only when its request code and an equal intent are used. These codes
    // must therefore be the same ones used when the payment reminders were scheduled, or the
    // cancel has no effect.
    private void cancelPaymentAlarms() {
        Intent intent = new Intent(this, MyNotificationPublisher.class);
        int PAYMENT_REMINDER_ID_0 = 373;
        PendingIntent notifyPIntent0 = PendingIntent.getBroadcast(this, PAYMENT_REMINDER_ID_0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int PAYMENT_REMINDER_ID_1 = 374;
        PendingIntent notifyPIntent1 = PendingIntent.getBroadcast(this, PAYMENT_REMINDER_ID_1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int PAYMENT_REMINDER_ID_2 = 375;
        PendingIntent notifyPIntent2 = PendingIntent.getBroadcast(this, PAYMENT_REMINDER_ID_2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int PAYMENT_REMINDER_ID_3 = 376;
        PendingIntent notifyPIntent3 = PendingIntent.getBroadcast(this, PAYMENT_REMINDER_ID_3, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int PAYMENT_REMINDER_ID_4 = 377;
        PendingIntent notifyPIntent4 = PendingIntent.getBroadcast(this, PAYMENT_REMINDER_ID_4, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(notifyPIntent0);
            alarmManager.cancel(notifyPIntent1);
            alarmManager.cancel(notifyPIntent2);
            alarmManager.cancel(notifyPIntent3);
            alarmManager.cancel(notifyPIntent4);
        }
    }

    private void cancelReminderAlarm() {
        // This is a separate reminder with its own request code. It is cancelled independently of
        // the five payment reminders.
        int PAYMENT_REMINDER_ID_5 = 1140;
        Intent intent = new Intent(this, MyNotificationPublisher.class);
        PendingIntent notifyPIntent5 = PendingIntent.getBroadcast(this, PAYMENT_REMINDER_ID_5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(notifyPIntent5);
        }
    }

    private void copyToClipboard(String msg){
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // The concatenation turns a null msg into the text "null" rather than failing.
        ClipData clip = ClipData.newPlainText("message",""+msg);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Copied "+msg,Toast.LENGTH_SHORT).show();
    }

}
