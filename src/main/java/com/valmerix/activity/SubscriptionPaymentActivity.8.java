package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.valmerix.adapter.CouponAdapter;
import com.valmerix.adapter.ReasonListAdapter;
import com.valmerix.callbacks.ItemClickListener;
import com.valmerix.class7.R;
import com.valmerix.databinding.DialogMonthlyCouponBinding;
import com.valmerix.datamodels.Coupon;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.AppUtils;
import com.valmerix.util.LatoBoldEditText;
import com.valmerix.util.Logger;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.UserSession;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Subscription checkout screen. It offers three plans (monthly, one year, two years) and handles
 * coupon and referral entry, wallet discount, sharing and the contact dialogs. All taps go through
 * the single onClick switch below. DefaultLocale is suppressed because the titles are built with
 * String.format in the default locale.
 */
@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    // Holds only the most recently built AlertDialog, which is either the coupon entry dialog or
    // the contact dialog. Every callback that dismisses "the" dialog goes through this field, so
    // it acts on whichever dialog was created last.
    AlertDialog alertDialog;
    private Handler handler;
    private ProgressWheel progressWheel;
    String themeMode;
    private ArrayList<Course> courses;
    private LinearLayout containerLayout;
    private double actualAmount;
    String biYearlyEndDate;
    private boolean isPaid;
    private CardView viewAllCard, viewMoreCard;
    private boolean coursesViewed;
    private LinearLayout categoryCoursesLayout;
    private CourseAdapter courseListAdapter;
    private WebView webView;
    private FaqAdapter faqAdapter;
    private TextView balanceText, titleText, subtitleText, perMonthPriceText, popularText, biYearlyDurationLabel, biYearlySavingsText, biYearlyFinalPriceText, biYearlyPriceStrike, biYearlyMessageText, biYearlyLabel,
            annualPriceView, annualPriceView2, annualShortMessageView, annualLabel, discountHintText, monthlyLabel, payNowView, couponAppliedText, couponDetailView, applyReferralView, couponAppliedTextAlt,
            couponDetailView2, applyReferralView2;
    private LinearLayout monthlyLayout2, biYearlyCard, contentLayout, annualLayout, annualLayout2, biYearlyBadgeLayout, appliedCouponLayout, appliedCouponContainer;
    FirebaseAnalytics analytics;
    UserSession userSession;
    private String catName;
    private String nextClassName;
    private String inviteCode;
    private TextView footerText, whatsAppButton, emailButton;
    private boolean isContactFormOpen, coursesExpanded, faqExpanded, applyEmoney, isLoading, isRedirecting;
    private ArrayList<String> collapsedItems;
    private SubscriptionPaymentData paymentData;
    int faqType;
    // Parallel to reasonQuestions: the same index gives the reason and its follow-up question.
    // Both arrays must stay the same length.
    final String[] reasons = {"I want something else", "I am not able to afford this", "I will buy later", "Show me the payment options", "Other Reasons"};
    // An empty entry means that reason has no follow-up question.
    final String[] reasonQuestions = {"What else do you need?", "What amount are you able to afford?", "Prices might rise soon! Any idea by when will you buy?", "", "Please specify your reason so that we can help you serve better…"};
    double monthlyAmount = 0, yearlyAmount = 0, biYearlyAmount = 0, walletAmount = 0;
    private double finalAmount = 0.00;
    // Shown as the currency symbol, then this text, then " off".
    private String couponDiscountText = "";
    // Selected plan: 1 = monthly, 2 = one year, 4 = two years
    private int giftPlanType = -1;
    // Keeps at most one decimal place and drops a trailing zero, with no grouping: 499.0 shows as
    // "499" and 499.5 as "499.5".
    private DecimalFormat priceFormat = new DecimalFormat("#.#");
    // The applied-coupon row is shown only when this is true and inviteCode is non-empty. Clearing
    // either one hides the coupon on the next plan change.
    private boolean couponApplied = false;
    String referralCode = "";
    private String paymentLink = "";
    String courseTitle;


    @Override
    public void onClick(View view) {
        // Switching on R.id values needs them to be compile-time constants, which holds in an
        // application module.
        switch (view.getId()) {
            case R.id.cvViewAll:
                // Raising the adapter's item count to the full list size reveals every course. The
                // card is hidden afterwards, so this expands only once.
                courseListAdapter.setItemCount(courses.size());
                courseListAdapter.notifyDataSetChanged();
                viewAllCard.setVisibility(View.GONE);
                analytics.logEvent("Sub_view_more_btn", null);
                savePageEvent(getString(R.string.view_more), "Sub_view_more_btn");
                break;

            case R.id.cvViewmore1:
                viewMoreCard.setVisibility(View.GONE);
                coursesExpanded = false;
                // Limits the FAQ list to the collapsed set of groups.
                faqAdapter.setGroupCount(collapsedItems.size());
                faqAdapter.notifyDataSetChanged();
                break;

            case R.id.tvCouponApplied:
            case R.id.tvApplyReferral:
            case R.id.tvCouponApplied2:
            case R.id.tvApplyReferral2:
                // While the monthly plan is selected, either coupon link opens an informational
                // dialog with only a close button instead of the coupon entry dialog. The monthly
                // case below also replaces an applied coupon with a warning text.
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
                    // A transparent window background lets the dialog layout's own shape show
                    // instead of the default window frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } else {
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

                    // Needs paymentData to be loaded, because the currency type is read from it
                    // with no null check.
                    CommonParams commonParams = new CommonParams.Builder().add("token", userSession.getToken()).add("apiKey", "YOUR_API_KEY").add("currentCurrencyType", paymentData.getShowCurrencyType()).build();
                    RestClient.getNewApiInterface().getAvailableCoupons(commonParams.getMap())
                            .enqueue(new ResponseResolver<ArrayList<Coupon>>(this, "getAvailableCouponsDetails", commonParams.toString()) {
                                @Override
                                public void success(final ArrayList<Coupon> list) {
                                    if (list.size() != 0) {
                                        orText.setVisibility(View.VISIBLE);
                                        couponsView.setVisibility(View.VISIBLE);
                                        couponsView.setAdapter(new CouponAdapter(SubscriptionPaymentActivity.this, list, new ItemClickListener() {
                                            @Override
                                            public void onItemClicked(View view, int position) {
                                                // Guards against a click position outside the list
                                                // returned by this request.
                                                if (position > -1 && position < list.size()) {
                                                    String couponCode = list.get(position).getCouponCode();
                                                    // A coupon picked from the list passes its fixed
                                                    // discount as the detail. A typed code passes an
                                                    // empty detail instead.
                                                    String couponDetail = String.valueOf(list.get(position).getFixedDiscountAmount());
                                                    applyCoupon(couponCode, couponDetail);
                                                    // Dismisses through the shared field, which was
                                                    // assigned this dialog synchronously before any
                                                    // response could arrive.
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

                    TextView applyButton = dialogView.findViewById(R.id.tvApplyCoupon);
                    applyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String couponApplied = couponEdit.getText().toString().trim();
                            // A blank or whitespace-only entry is ignored and the dialog stays
                            // open.
                            if (!TextUtils.isEmpty(couponApplied)) {
                                alertDialog.dismiss();
                                applyCoupon(couponApplied, "");
                                analytics.logEvent("Sub_input_have_a_referral_code_apply", null);
                            }
                        }
                    });

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    alertDialog = builder.create();
                    try {
                        // Showing a dialog for an activity that is finishing or destroyed throws a
                        // window token error. The try/catch absorbs any other failure from show().
                        if (!isFinishing() && !isDestroyed()) {
                            alertDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.llWallet:
            case R.id.llWallet3:
            case R.id.tvApplyWallet3:
            case R.id.tvApplyWallet:
                applyEmoneyDiscount(true);
                break;

            // Both yearly cards share this handler and differ only in the analytics event name.
            case R.id.llAnnual:
            case R.id.llAnnual2:
                // INVISIBLE rather than GONE keeps the space of the two-year texts, so the cards
                // do not shift when the plan changes.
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
                // finalAmount is the price shown on the pay button and checked before payment.
                // actualAmount holds the server's "showing" amount.
                finalAmount = paymentData != null ? paymentData.getOneYearAmount() : 0;
                actualAmount = paymentData != null ? paymentData.getOneYearShowingAmount() : 0;

                String btnLabel = annualLabel.getText().toString();
                // A label of "yearly" in any case becomes "For <one_year string> plan". Any other
                // label has a leading "For " stripped before it is re-added, so "For 12 Months"
                // becomes "For 12 Months plan" rather than "For For 12 Months plan".
                String btnText = btnLabel.equalsIgnoreCase("yearly") ? "For " + getString(R.string.one_year) + " plan" : "For " + btnLabel.replace("For ", "") + " plan";
                String annualPrice = paymentData.getShowCurrencySymbol() + priceFormat.format(finalAmount);
                payNowView.setText(annualPrice);
                balanceText.setText(btnText);
                giftPlanType = 2;
                // Restores the applied-coupon row, which selecting the monthly plan hides. Without
                // this, switching from monthly back to yearly would not show the coupon again.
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
                titleText.setText(String.format("Unlimited Tests, Videos and\nNotes for %s", catName));
                subtitleText.setText(String.format("Unlock all that you need for %s", catName));
                // Both values must be numeric strings here. Double.parseDouble throws on null or
                // non-numeric text, and this runs on every yearly tap.
                double FinalyearlyAmount = Double.parseDouble(paymentData.getFinalYearlyPriceAfterUseEmoney());
                double oldAmount = Double.parseDouble(paymentData.getTotalEmoney());
                double yearAmt = paymentData.getOneYearAmount();
                Logger.log("OneYearAmount", yearAmt + "");
                Logger.log("Emoney", paymentData.getTotalEmoney() + "");
                Logger.log("FinalAmount", paymentData.getFinalYearlyPriceAfterUseEmoney() + "");
                break;

            case R.id.llBiennial:
            case R.id.llBiennial2:
                // Only the two-year plan shows its message and savings texts. The other plans set
                // them INVISIBLE.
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
                finalAmount = paymentData != null ? paymentData.getBiYearlySubscriptionAmount() : 0;
                actualAmount = paymentData != null ? paymentData.getBiYearlySubscriptionShowingAmount() : 0;
                // The "For " prefix is stripped so the prefix added below is not doubled.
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
                // The two-class title is used only when both names are present, catName contains
                // "Class" (case-sensitive) and it is not "Class 12". For example, "Class 7" with
                // nextClassName "Class 8" gives "Notes for Class 7 and Class 8".
                if (!TextUtils.isEmpty(nextClassName) && !TextUtils.isEmpty(catName) && catName.contains("Class") && !catName.equalsIgnoreCase("Class 12")) {
                    titleText.setText(String.format("Unlimited Tests, Videos and\nNotes for %s and %s", catName, nextClassName));
                    subtitleText.setText(String.format("Unlock all that you need for %s and %s", catName, nextClassName));

                } else {
                    titleText.setText(String.format("Unlimited Tests, Videos and\nNotes for %s", catName));
                    subtitleText.setText(String.format("Unlock all that you need for %s", catName));

                }
                break;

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
                finalAmount = paymentData != null ? paymentData.getOneMonthAmount() : 0;
                actualAmount = paymentData != null ? paymentData.getOneMonthShowingAmount() : 0;
                // The default text is kept when there is no server message. A message containing
                // "Till" or "till" gets " plan" appended, so "Till exam" becomes "Till exam plan".
                // A message of "monthly" falls back to the default, and any other message sets
                // null, which leaves the label empty.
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
                // With a coupon applied, the monthly plan hides the applied-coupon row and puts
                // the monthly warning text and no icon in the referral links. couponApplied and
                // inviteCode are left set, so choosing a yearly plan again restores the coupon
                // row.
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

            case R.id.tvRemoveCoupon:
            case R.id.tvRemoveCoupon2:
                analytics.logEvent("Sub_coupon_remove", null);
                // Clears every piece of coupon state. After this, plan taps no longer redraw the
                // applied-coupon row.
                couponApplied = false;
                inviteCode = "";
                referralCode = "";
                applyReferralView.setVisibility(View.VISIBLE);
                applyReferralView2.setVisibility(View.VISIBLE);
                appliedCouponLayout.setVisibility(View.GONE);
                appliedCouponContainer.setVisibility(View.GONE);
                if (paymentData != null) {
                    // These strings are shown as the server sends them, without priceFormat.
                    annualPriceView.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalYearlyPriceAfterUseEmoney()));
                    annualPriceView2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalYearlyPriceAfterUseEmoney()));
                    biYearlyFinalPriceText.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
                    biYearlyPriceStrike.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
                    // Overwrites the stored yearly and two-year amounts with the prices after the
                    // wallet discount. Later plan taps read finalAmount from these amounts, so
                    // they pick up the price without the coupon. Both strings must parse as
                    // numbers.
                    paymentData.setOneYearAmount(Double.parseDouble(paymentData.getFinalYearlyPriceAfterUseEmoney()));
                    paymentData.setBiYearlySubscriptionAmount(Double.parseDouble(paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
                    if (giftPlanType == 1) {
                        annualPrice = paymentData.getShowCurrencySymbol() + paymentData.getFinalMonthlyPriceAfterUseEmoney();
                        payNowView.setText(annualPrice);
                        balanceText.setText("For 1 year plan");
                    }
                    if (giftPlanType == 2) {
                        annualPrice = paymentData.getShowCurrencySymbol() + paymentData.getFinalYearlyPriceAfterUseEmoney();
                        payNowView.setText(annualPrice);
                        balanceText.setText("For 1 year plan");
                    }
                    if (giftPlanType == 4) {
                        annualPrice = paymentData.getShowCurrencySymbol() + paymentData.getFinalBiYearlyPriceAfterUseEmoney();
                        payNowView.setText(annualPrice);
                        balanceText.setText("For 2 year plan");
                    }
                }
                break;

            case R.id.tvCall:
            case R.id.tvCall2:
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // Falls back to a fixed number when the server supplies none.
                String mobileNo = paymentData != null && !TextUtils.isEmpty(paymentData.getContactNumber()) ? paymentData.getContactNumber() : "5550100199";
                callIntent.setData(Uri.parse("tel:" + mobileNo));
                // Starting an intent that no installed app can handle throws
                // ActivityNotFoundException, so each external intent here is started only when
                // resolveActivity finds a handler.
                if (callIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(callIntent);
                }
                break;

            case R.id.tvMail:
                savePageEvent(emailButton.getText().toString(), "Sub_contact_us_email");
                // ACTION_SENDTO with a mailto URI limits the choice to email apps.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:support@learnpro.example"));
                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
                break;

            case R.id.tvAskToPay:
                analytics.logEvent("Sub_ask_to_pay", null);
                requestPaymentLink();
                break;

            case R.id.tvWhatsApp:
            case R.id.tvWhatsApp2:
                savePageEvent(whatsAppButton.getText().toString(), "Sub_contact_us_whatsapp");
                String socialMobileNo = paymentData != null && !TextUtils.isEmpty(paymentData.getWhatsAppNumber()) ? paymentData.getWhatsAppNumber() : "915550100199";
                // This is a web link, so a browser can open it even without the WhatsApp app. The
                // toast appears only when no app at all can handle it.
                Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + socialMobileNo);
                Intent sendMsgIntent = new Intent(Intent.ACTION_VIEW, uri);
                if (sendMsgIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(sendMsgIntent);
                } else {
                    Toast.makeText(SubscriptionPaymentActivity.this, "Please install WhatsApp to use this", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.cvProceedToPay:
            case R.id.btnRetry:
                analytics.logEvent("Sub_bottom_join_for_floating_click", null);
                savePageEvent(payNowView.getText().toString(), "Sub_bottom_join_for_floating_click");
                // The zero-amount check below reads finalAmount after this call has run.
                applyEmoneyDiscount(false);
                // Payment is blocked only when a plan is selected and its amount is 0. With no
                // plan selected (-1), the payment flow still starts.
                if (finalAmount == 0 && giftPlanType != -1) {
                    Toast.makeText(this, "Please select an option first", Toast.LENGTH_LONG).show();
                } else {
                    startPaymentFlow("", "", "");
                }
                break;

            case R.id.btnOk:
                fetchSubscriptionData();
                break;

            case R.id.btnContinue:
                // Reports success to the caller. overridePendingTransition(0, 0) called after
                // finish() turns off the exit animation.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
                break;

            case R.id.tvShare1:
            case R.id.tvShare3:
                String shareString = "I just joined LearnPro Infinity! You should try it too. You can also use my code " + paymentData.getReferralCode() + " for a sweet discount as well. https://learnpro.example/Subscription?invite=" + paymentData.getReferralCode();
                Intent shareIntent2 = new Intent(Intent.ACTION_SEND);
                shareIntent2.setType("text/plain");
                shareIntent2.putExtra(Intent.EXTRA_TEXT, shareString);
                startActivity(Intent.createChooser(shareIntent2, "Share using"));
                break;

            case R.id.tvWhatsApp1:
            case R.id.tvWhatsApp3:
                String whatsAppMessage = "I just joined LearnPro Infinity! You should try it too. You can also use my code " + paymentData.getReferralCode() + " for a sweet discount as well. https://learnpro.example/Subscription?invite=" + paymentData.getReferralCode();
                Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
                whatsAppIntent.setType("text/plain");
                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, whatsAppMessage);
                // setPackage restricts the share to the WhatsApp app instead of showing a chooser.
                // The toast covers devices that do not have it installed.
                whatsAppIntent.setPackage("com.whatsapp");

                if (whatsAppIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(whatsAppIntent);
                } else {
                    Toast.makeText(this, "Please install WhatsApp to use this", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.tvRefer:
                CommonParams commonParams = new CommonParams.Builder().add("token", userSession.getToken())
                        .add("apiKey", "YOUR_API_KEY")
                        .build();
                RestClient.getNewApiInterface().getUserSpecificCouponCode(commonParams.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, true, true, "GetUserSpecificCouponInstallLink",
                        commonParams.toString()) {
                    @Override
                    public void success(StatusMessage statusMessage) {
                        // An empty message counts as an error and shares nothing.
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

            case R.id.tvClaim:
                commonParams = new CommonParams.Builder().add("token", userSession.getToken())
                        .add("apiKey", "YOUR_API_KEY").build();
                RestClient.getNewApiInterface().claimForReferral(commonParams.getMap())
                        .enqueue(new ResponseResolver<StatusMessage>(this, true, true, "ClaimForReferral", commonParams.toString()) {
                            @Override
                            public void success(final StatusMessage SubscriptionMsgData) {
                                // Success is decided by the status field in the response body.
                                if (SubscriptionMsgData.getStatus() == 200) {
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

            case R.id.tvGiftToSomeone:
                analytics.logEvent("Sub_gift_infinity", null);
                showGiftDetailsDialog();
                break;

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
                // Click positions index into this array. Positions 0 to 3 have handlers, and any
                // further entries only log the analytics event.
                final String[] reasonItems = getResources().getStringArray(R.array.need_help);
                optionsList.setAdapter(new ReasonListAdapter(this, new ArrayList<>(Arrays.asList(reasonItems)), true));
                ListView finalOptionsList = optionsList;
                optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        switch (position) {
                            case 0:
                                // Dismisses through the shared field, which points to this contact
                                // dialog because it is assigned before the dialog is shown.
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

                            // Option 3 switches the same dialog into free-text mode instead of
                            // closing it. The back key handler below reverses this.
                            case 3:
                                //Show Problem description edit text box
                                finalOptionsList.setVisibility(View.GONE);
                                etComment.setVisibility(View.VISIBLE);
                                checkFaqText.setVisibility(View.VISIBLE);
                                submitButton.setVisibility(View.VISIBLE);
                                subHeaderText.setVisibility(View.GONE);
                                headerText.setText("How can we help you?");
                                break;
                        }
                        // Runs for every position, including the ones that closed the dialog
                        // above.
                        Bundle contactUsBundle = new Bundle();
                        contactUsBundle.putString("Option", reasonItems[position]);
                        analytics.logEvent("Sub_contact_us_popup_click", contactUsBundle);
                    }
                });

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whitespace-only text is rejected, and the trimmed text is what gets
                        // submitted.
                        if (!TextUtils.isEmpty(etComment.getText().toString().trim())) {
                            submitPaymentProblem(4, 0, etComment.getText().toString().trim(), false);
                        } else {
                            Toast.makeText(SubscriptionPaymentActivity.this, "Please explain your problem", Toast.LENGTH_LONG).show();
                        }

                    }
                });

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
                // In free-text mode, back returns to the option list; otherwise it dismisses. The
                // handler returns true for every key, so the dialog consumes all key events while
                // it is shown.
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (etComment.getVisibility() == View.VISIBLE) {
                                headerText.setText("Need help?");
                                subHeaderText.setText("Please select a problem:");
                                subHeaderText.setVisibility(View.VISIBLE);
                                finalOptionsList.setVisibility(View.VISIBLE);
                                etComment.setVisibility(View.GONE);
                                submitButton.setVisibility(View.GONE);
                                checkFaqText.setVisibility(View.GONE);
                            } else {
                                alertDialog.dismiss();
                            }
                        }
                        return true;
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
}
