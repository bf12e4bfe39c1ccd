package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import com.valmerix.class7.R;
import com.valmerix.databinding.MessageDialogBinding;
import com.valmerix.datamodels.ReferralData;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.AppUtils;
import com.valmerix.util.CustomViewPager;
import com.valmerix.util.Logger;
import com.valmerix.util.UserSession;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;

@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    String courseTitle, themeMode;
    AlertDialog alertDialog;
    private LinearLayout contentLayout, appliedCouponLayout, appliedCouponContainer, categoryCoursesLayout;
    private LinearLayout monthlyLayout2, annualLayout, annualLayout2, biYearlyCard, biYearlyBadgeLayout;
    private TextView annualPriceView, monthlyPrice, payNowView, annualCostView, biYearlyStrikePriceText, biYearlyFinalPriceText;
    private TextView applyWalletView, applyWalletView3, applyReferralView, applyReferralView2, removeCouponView2, couponAppliedText, couponAppliedTextAlt, couponDetailView, couponDetailView2, footerText, biYearlyStrikePriceText2, annualPriceView2, annualCostView2, monthlyPriceStrike, biYearlyPriceStrike, discountHintText, balanceText;
    private String inviteCode, giftCode;
    private Button applyButton;
    private Handler handler;
    // This array is indexed together with reasonHints, so both must keep the same length and
    // order.
    final String[] reasonOptions = {
            "I want something else",
            "I am not able to afford this",
            "I will buy later",
            "Show me the payment options",
            "Other Reasons"
    };

    // The empty hint matches the payment options reason, which asks for no free text.
    final String[] reasonHints = {
            "What else do you need?",
            "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?",
            "",
            "Please specify your reason so that we can help you serve better…"
    };
    private String categoryId;
    private boolean alreadySubscribed, isRedirecting, coursesViewed;
    FirebaseAnalytics analytics;
    UserSession userSession;
    private SharedPreferences prefs;
    double amountC = 0;
    // This is replaced at dialog time by the amount actually shown, which can differ from the
    // caller's disCount.
    private String couponDiscountText = "";
    private Dialog couponDialog;
    private SubscriptionPaymentData paymentData;
    private CustomViewPager viewPager;
    // At most one decimal and no trailing zero, for example 499.0 gives "499" and 499.26 gives
    // "499.3". Grouping separators are not used.
    private DecimalFormat priceFormat = new DecimalFormat("#.#");
    private boolean couponApplied = false;
    private TextView couponCostView;
    private CardView paymentOptionsCard;
    String referralCode = "";

    // Sends the code with the session token and categoryId, then handles one of three outcomes. A
    // gift subscription code shows a membership dialog. An applied coupon reprices every plan,
    // reselects the current plan and shows a summary dialog. Any other response shows an
    // invalid-code dialog.
    private void applyReferralCode(String code, String disCount) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "API_KEY_PLACEHOLDER")
                .add("ReferralCode", code)
                .add("categoryId", categoryId)
                .build();
        Logger.log("ReferralCode>", code);
        RestClient.getNewApiInterface().applyReferral(commonParams.getMap()).f0(new ResponseResolver<ReferralData>(this, true, true, "ApplyReferral", commonParams.toString()) {

            @Override
            public void success(ReferralData applyCodeResponse) {
                // This is set before the response is inspected, so it holds the last code the
                // server answered for, even a rejected one.
                referralCode = code;
                try {
                    if (applyCodeResponse.isGiftSubCodeApplied()) {
                        analytics.a("Sub_offer_applied_popup_view", null);
                        View view5 = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.dialog_custom_alert, null);
                        TextView tvMessage = view5.findViewById(com.payu.phonepe.R.id.message);
                        tvMessage.setText("Gift code applied. You are now a member of Learnova Infinity.");
                        Button btPositive = view5.findViewById(R.id.btnPositive);
                        AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionPaymentActivity.this);
                        // The dialog cannot be cancelled, so the button is the only way out. It
                        // reloads subscription data and user info and broadcasts the purchase
                        // before dismissing.
                        builder.d(false);
                        builder.u(view5);
                        alertDialog = builder.v();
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
                        // A gift code that leaves the yearly price at the minimum payable amount
                        // clears the stored coupon and changes nothing on screen. A null giftCode
                        // throws here and ends in the generic error dialog.
                        if (giftCode.equalsIgnoreCase(code) && paymentData.getOneYearAmount() == applyCodeResponse.getInfinityOfferPrice().getYearlyMinPayAmount()) {
                            prefs.edit().remove("valid_coupon_code").apply();
                            return;
                        }
                        // The stored code is what the rejection branch compares against.
                        prefs.edit().putString("valid_coupon_code", code).apply();
                        inviteCode = code;
                        couponApplied = true;
                        couponDiscountText = disCount;
                        appliedCouponLayout.setVisibility(View.VISIBLE);
                        appliedCouponContainer.setVisibility(View.VISIBLE);
                        applyReferralView.setVisibility(View.GONE);
                        applyReferralView2.setVisibility(View.GONE);
                        couponAppliedText.setText(AppUtils.fromHtml("</b></font>" + code.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
                        couponAppliedTextAlt.setText(AppUtils.fromHtml("</b></font>" + code.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
                        couponDetailView.setText(paymentData.getShowCurrencySymbol() + disCount + " off");
                        couponDetailView2.setText(paymentData.getShowCurrencySymbol() + disCount + " off");
                        couponAppliedText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
                        couponAppliedTextAlt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
                        // The user has wallet money: show the prices left after it is used
                        if (!TextUtils.isEmpty(paymentData.getTotalEmoney()) && !paymentData.getTotalEmoney().equalsIgnoreCase("0") && AppUtils.isNumeric(paymentData.getTotalEmoney())) {
                            // The bi-yearly card appears only when that plan had a nonzero amount
                            // and the server sent a usable price.
                            if (paymentData.getBiYearlySubscriptionAmount() != 0 && !TextUtils.isEmpty(applyCodeResponse.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()) && !applyCodeResponse.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney().equalsIgnoreCase("0") && AppUtils.isNumeric(applyCodeResponse.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney())) {
                                paymentData.setBiYearlySubscriptionAmount(Double.parseDouble(applyCodeResponse.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()));
                                biYearlyCard.setVisibility(View.VISIBLE);
                                biYearlyBadgeLayout.setVisibility(View.VISIBLE);
                                biYearlyFinalPriceText.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), applyCodeResponse.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()));
                                biYearlyPriceStrike.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), applyCodeResponse.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()));
                            } else {
                                biYearlyCard.setVisibility(View.GONE);
                                biYearlyBadgeLayout.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(applyCodeResponse.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()) && !applyCodeResponse.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney().equalsIgnoreCase("0") && AppUtils.isNumeric(applyCodeResponse.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney())) {
                                paymentData.setOneYearAmount(Double.parseDouble(applyCodeResponse.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()));
                                annualPriceView.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), applyCodeResponse.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()));
                                annualPriceView2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), applyCodeResponse.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()));
                            }
                            if (!TextUtils.isEmpty(applyCodeResponse.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()) && !applyCodeResponse.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney().equalsIgnoreCase("0") && AppUtils.isNumeric(applyCodeResponse.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney())) {
                                paymentData.setOneMonthAmount(Double.parseDouble(applyCodeResponse.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()));
                                monthlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), applyCodeResponse.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()));
                                monthlyPriceStrike.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), applyCodeResponse.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()));
                            }
                            applyWalletView.setText(R.string.applied);
                            applyWalletView3.setText(R.string.applied);
                        } else {
                            // No wallet money: show the offer prices and strike out the old ones
                            Logger.log("learnovaMoney is 0", "true");
                            // Both pre-offer amounts are read before paymentData is overwritten
                            // below. The strike-through text needs the old prices, so this must
                            // stay ahead of the setters.
                            double biYearlyCourseCostPriceWithoutAnyOffer = paymentData.getBiYearlySubscriptionAmount();
                            double yearlyCourseCostPriceWithoutAnyOffer = paymentData.getOneYearAmount();
                            Logger.log("biYearlyCourseCostPriceWithoutAnyOffer2", paymentData.getBiYearlySubscriptionAmount() + "");
                            Logger.log("AfterUseMoney2", paymentData.getFinalBiYearlyPriceAfterUseEmoney() + "");
                            Logger.log("yearlyMoney2", applyCodeResponse.getInfinityOfferPrice().getYearlyprice() + "");
                            // The old price is struck through only when it is nonzero and higher
                            // than the offer price. Otherwise the old text stays as it was.
                            if ((yearlyCourseCostPriceWithoutAnyOffer != 0) && (yearlyCourseCostPriceWithoutAnyOffer > applyCodeResponse.getInfinityOfferPrice().getYearlyprice())) {
                                String priceText = paymentData.getShowCurrencySymbol() + priceFormat.format(yearlyCourseCostPriceWithoutAnyOffer);
                                SpannableString spannableString = new SpannableString(priceText);
                                // The span covers the currency symbol as well as the number.
                                spannableString.setSpan(new StrikethroughSpan(), 0, priceText.length(), 0);
                                annualCostView.setText(spannableString);
                                annualCostView2.setText(spannableString);
                            }
                            if ((biYearlyCourseCostPriceWithoutAnyOffer != 0) && (biYearlyCourseCostPriceWithoutAnyOffer > applyCodeResponse.getInfinityOfferPrice().getBiyearlyprice())) {
                                String priceText = paymentData.getShowCurrencySymbol() + priceFormat.format(biYearlyCourseCostPriceWithoutAnyOffer);
                                SpannableString spannableString = new SpannableString(priceText);
                                spannableString.setSpan(new StrikethroughSpan(), 0, priceText.length(), 0);
                                biYearlyStrikePriceText.setText(spannableString);
                                biYearlyStrikePriceText2.setText(spannableString);
                            }
                            // The monthly and yearly offer prices are shown even when they equal
                            // the old prices. Only the strike-through above depends on the
                            // comparison.
                            annualPriceView.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(applyCodeResponse.getInfinityOfferPrice().getYearlyprice())));
                            annualPriceView2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(applyCodeResponse.getInfinityOfferPrice().getYearlyprice())));
                            monthlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(applyCodeResponse.getInfinityOfferPrice().getMonthlyprice())));
                            monthlyPriceStrike.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(applyCodeResponse.getInfinityOfferPrice().getMonthlyprice())));
                            // This still sees the pre-offer bi-yearly amount because the setter is
                            // on the next line. A plan priced 0 keeps its card hidden.
                            if (paymentData.getBiYearlySubscriptionAmount() != 0) {
                                paymentData.setBiYearlySubscriptionAmount(applyCodeResponse.getInfinityOfferPrice().getBiyearlyprice());
                                biYearlyCard.setVisibility(View.VISIBLE);
                                biYearlyBadgeLayout.setVisibility(View.VISIBLE);
                                biYearlyFinalPriceText.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(applyCodeResponse.getInfinityOfferPrice().getBiyearlyprice())));
                                biYearlyPriceStrike.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(applyCodeResponse.getInfinityOfferPrice().getBiyearlyprice())));
                            } else {
                                biYearlyCard.setVisibility(View.GONE);
                                biYearlyBadgeLayout.setVisibility(View.GONE);
                            }
                            // These are written after the strike-through checks that read the old
                            // values.
                            paymentData.setOneYearAmount(applyCodeResponse.getInfinityOfferPrice().getYearlyprice());
                            paymentData.setOneMonthAmount(applyCodeResponse.getInfinityOfferPrice().getMonthlyprice());
                        }
                        // Both twin views of the selected plan are clicked so that each layout
                        // picks up the new amounts written above. Monthly wins over annual, and
                        // annual wins over bi-yearly. An already subscribed user falls to annual.
                        // If nothing is selected, no plan is reselected.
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

                        View view = View.inflate(SubscriptionPaymentActivity.this, R.layout.dialog_coupon_applied, null);
                        TextView tvCouponName = view.findViewById(R.id.tvCouponName);
                        TextView tvCouponDiscount = view.findViewById(R.id.tvCouponDiscount);
                        TextView tvMessage = view.findViewById(R.id.tvMessage);
                        TextView tvSavings = view.findViewById(R.id.tvSavings);
                        TextView tvOkey = view.findViewById(R.id.tvOkay);
                        // Dialog text priority: a server message first, then the combined offers
                        // text, then the code-specific savings.
                        double yearlyCouponDiscount = applyCodeResponse.getInfinityOfferPrice().getYearlyCouponDiscount();
                        String msg = "";
                        if (!TextUtils.isEmpty(applyCodeResponse.getMessage())) {
                            tvSavings.setVisibility(View.GONE);
                            tvCouponName.setVisibility(View.GONE);
                            tvCouponDiscount.setVisibility(View.GONE);
                            msg = applyCodeResponse.getMessage();
                            // An empty couponDiscountText means no discount figure exists, so the
                            // detail and removal views are hidden.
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
                            if (finalYearlyPriceAfterUseEmoney != 0) {
                                double yearlyTotalDiscount = applyCodeResponse.getInfinityOfferPrice().getYearlyTotalDiscount();
                                // Integer.parseInt throws on an empty or decimal wallet value such
                                // as "" or "12.5". The outer catch then shows the generic error
                                // dialog instead of the coupon dialog. Example: a total discount
                                // of 500.7 is cast to 500, and minus a wallet of "200" gives "300"
                                // off.
                                int couponOffAmount = (int) yearlyTotalDiscount - Integer.parseInt(paymentData.getTotalEmoney());
                                couponDiscountText = String.valueOf(couponOffAmount);
                                couponDetailView.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                couponDetailView2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                Logger.log("couponOffAmount", couponDiscountText);
                                tvCouponDiscount.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(yearlyTotalDiscount)));
                                tvSavings.setText(String.format("Total Savings with this coupon\n(includes %s%s Learnova money)", paymentData.getShowCurrencySymbol(), priceFormat.format(finalYearlyPriceAfterUseEmoney)));
                            } else {
                                // No wallet share exists here, so the coupon discount alone
                                // becomes the displayed amount, overriding the disCount shown
                                // earlier.
                                couponDiscountText = priceFormat.format(yearlyCouponDiscount);
                                couponDetailView.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                couponDetailView2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                tvCouponDiscount.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(yearlyCouponDiscount)));
                            }
                        }
                        // This is read after the plan reselection above, so the button shows the
                        // refreshed pay text and balance.
                        tvOkey.setText(payNowView.getText() + " " + balanceText.getText());
                        tvOkey.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                analytics.a("Sub_offer_applied_popup_join_click", null);
                                // couponDialog is assigned below, before the dialog can be shown
                                // or clicked, so the field is set by the time this runs.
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
                        // A new dialog replaces the field on every successful application.
                        couponDialog = new Dialog(SubscriptionPaymentActivity.this);
                        couponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        couponDialog.setContentView(view);
                        couponDialog.setCancelable(true);
                        if (couponDialog.getWindow() != null) {
                            couponDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        }
                        try {
                            // Showing a dialog for an activity that is finishing or destroyed
                            // throws a window token error on Android, so the dialog is shown only
                            // while the activity is alive.
                            if (!isFinishing() && !isDestroyed()) {
                                analytics.a("Sub_offer_applied_popup_view", null);
                                couponDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A rejected code that matches the stored coupon is dropped silently, with
                        // no failure dialog. Only codes that were not stored reach the message
                        // below.
                        if (prefs.getString("valid_coupon_code", "").equalsIgnoreCase(code)) {
                            prefs.edit().remove("valid_coupon_code").apply();
                            return;
                        }
                        analytics.a("Sub_offer_applied_popup_failure", null);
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
                        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog1.show();
                        applyReferralView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        applyReferralView2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } catch (Exception e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionPaymentActivity.this);
                    builder.s(R.string.error);
                    builder.h(R.string.something_went_wrong);
                    builder.o(R.string.okay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog = builder.a();
                    try {
                        if (!isFinishing() && !isDestroyed()) {
                            alertDialog.show();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }

            // Nothing is shown here on an API error. referralCode keeps its previous value because
            // it is set only in success.
            @Override
            public void failure(APIError error) {
            }
        });

    }
}
