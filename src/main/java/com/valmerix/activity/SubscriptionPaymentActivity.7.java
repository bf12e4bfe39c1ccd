package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.adapter.ProblemOptionAdapter;
import com.valmerix.adapter.ReasonListAdapter;
import com.valmerix.adapter.ReferralAdapter;
import com.valmerix.class7.R;
import com.valmerix.datamodels.Reason;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.UserData;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.service.FailureStatusReceiver;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.util.AppUtils;
import com.valmerix.util.Logger;
import com.valmerix.util.UserSession;
import com.facebook.appevents.AppEventsLogger;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    // Only paymentLink starts as an empty string. The other strings in this declaration start as
    // null.
    private String transactionId, catName, categoryId, inviteCode, courseId, currencyCode, paymentLink = "";
    private String couponCode;
    private boolean faqExpanded, backPressShown;
    private boolean alreadySubscribed;

    // "#.#" keeps at most one decimal and drops a trailing zero. 12.0 prints as "12", and 12.25
    // prints as "12.2" under the default half-even rounding.
    private DecimalFormat priceFormat = new DecimalFormat("#.#");
    String yearlyEndDate, biYearlyEndDate, courseTitle, referralCode = "";

    // -1 means no plan has been chosen yet. startPaymentFlow treats it like the bi-yearly plan.
    private int giftPlanType = -1;
    int selectedPlanIndex;

    UserSession userSession;
    private SubscriptionPaymentData paymentData;

    double walletAmount = 0.0;
    double discountAmount = 0.0;
    private double finalAmount = 0.0;
    private double actualAmount;

    private LinearLayout biYearlyCard;

    private SharedPreferences prefs;
    private TextView amountText2, balanceText, expiryNoteText, totalText, detailText;
    private CardView paymentOptionsCard;
    private View infinityView, failureView;
    private TextView couponText, discountHintText, payNowView;
    private TextView emoneyText, referralMessageView, cancelButton, failureMessage;
    private RecyclerView referralList;



    private Button applyButton, payNowButton;
    AlertDialog alertDialog2, alertDialog;
    private AppEventsLogger facebookLogger;


    private Dialog couponDialog;
    private Handler handler;

    private WebView webView;


    @Override
    public AssetManager getAssets() {
        // Asset lookups go through the current Resources object rather than the base context.
        return getResources().getAssets();
    }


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
        subHeader.setText("Please select a problem:");

        String[] problemsArray;
        if (isInfinity) {
            header.setText("Not able to Purchase Infinity");
            problemsArray = getResources().getStringArray(R.array.infinity_problems);
        } else {
            header.setText("Facing problem with Payment Options");
            problemsArray = getResources().getStringArray(R.array.payment_option_problems);
        }

        // This is a one-element array so the anonymous listener can write the selection. It reads
        // 0 until the user taps a row.
        final int[] selectedIndex = new int[1];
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

                // Button labels are tied to row positions. The order of infinity_problems and
                // payment_option_problems must match. A row past index 4 keeps whatever label was
                // set before.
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

        submit.setOnClickListener(new SubmitProblemClickListener(this, selectedIndex, listView, comment, checkFaq, subHeader, header, submit, isInfinity, bankDetails, callWhatsapp, problemsArray));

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
        alertDialog2 = builder.create();
        // Cancelling the problem dialog behaves like pressing the cancel button. onBackPressed
        // does the same while this dialog is showing.
        alertDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelButton.performClick();
            }
        });
        try {
            // Dialogs are shown only while the activity window is alive. Any remaining exception
            // from show() is caught and printed.
            if (!isFinishing() && !isDestroyed()) {
                alertDialog2.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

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
        // giftPlanType picks the valid-until value. 1 sends courseTitle and 2 sends yearlyEndDate.
        // Every other value, including the default -1, sends biYearlyEndDate.
        if (giftPlanType == 1) {
            intent.putExtra("subscriptionValidDate", courseTitle);
            Logger.log("EndDate>", "" + courseTitle);
        } else if (giftPlanType == 2) {
            intent.putExtra("subscriptionValidDate", yearlyEndDate);
            Logger.log("EndDate>", "" + yearlyEndDate);
        } else {
            intent.putExtra("subscriptionValidDate", biYearlyEndDate);
            Logger.log("EndDate>", "" + biYearlyEndDate);
        }
        // Request code 100 must match the check in onActivityResult, which handles success,
        // failure and cancellation.
        startActivityForResult(intent, 100);

        try {
            Calendar notificationTime = Calendar.getInstance();
            notificationTime.setTimeInMillis(System.currentTimeMillis() + 15 * 60 * 1000);

            Intent intent2 = new Intent(this, SubscriptionPaymentActivity.class);

            Intent notificationIntent = new Intent(this, MyNotificationPublisher.class);
            notificationIntent.putExtra("catId", categoryId);
            notificationIntent.putExtra("catName", catName);
            // The nested intent opens this screen without extras. Category id and name go on the
            // outer intent only.
            notificationIntent.putExtra("intent", intent2);
            notificationIntent.putExtra("title", "Smarter Learning = Smarter You \uD83D\uDE0E");
            notificationIntent.putExtra("text", "Don't let the offer go. Tap to complete your purchase now.");
            notificationIntent.putExtra("icon", R.mipmap.notification_large);
            notificationIntent.putExtra(MyNotificationPublisher.NOTIFICATION_ID, 1140);

            // Request code 1140 with FLAG_UPDATE_CURRENT means every start of the payment flow
            // reuses the same alarm slot. Cancelling first keeps only one purchase reminder
            // pending, and it fires 15 minutes (900,000 ms) after the latest attempt.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1140, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(pendingIntent);
                am.set(AlarmManager.RTC_WAKEUP, notificationTime.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            SubscriptionPaymentData payData = paymentData;
            if (data != null && data.getExtras() != null) {
                // transactionId is replaced only when the result carries extras. Otherwise the
                // previous value, possibly null, is shown and reported.
                transactionId = data.getExtras().getString("txnId", "");
            }
            // This falls back to a fixed number when payment data or its contact number is missing
            // or empty.
            final String contactNumber = payData != null && !TextUtils.isEmpty(payData.getContactNumber())?payData.getContactNumber():"5550123456";
            if(resultCode == RESULT_OK) {
                Logger.log("transactionID>>", transactionId);
                fetchPaymentSuccess(transactionId);
            }else if(resultCode == 3) {// failed

                // A user without a verified mobile number is sent to enter contact details on top
                // of the failure view.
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
                // The failed_status flag is saved here. The one-hour reminder is then scheduled
                // with the same behaviour for failure and cancellation.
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
            startPaymentFlow("", "", "");
        }
    }

    private void reportCancelledPayment(String status) {
        // The server's reply is ignored. Success and failure callbacks both do nothing, so the UI
        // never waits on this call.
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

    private void broadcastContentPurchased() {
        // This broadcast is local, so only receivers registered in this app process get it.
        Intent intent = new Intent("content_purchased");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void scheduleFailureReminder() {
        Calendar notificationTime = Calendar.getInstance();
        notificationTime.setTimeInMillis(System.currentTimeMillis() + 60 * 60 * 1000);
        Intent notificationIntent = new Intent(this, FailureStatusReceiver.class);
        // This uses its own request code, -273, so the failure reminder and the 1140 purchase
        // reminder never replace each other. It fires one hour (3,600,000 ms) after the latest
        // failure or cancellation.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, -273, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(pendingIntent);
            am.set(AlarmManager.RTC_WAKEUP, notificationTime.getTimeInMillis(), pendingIntent);
        }
    }

    private void showReferralSection(SubscriptionPaymentData data) {
        referralMessageView.setText(AppUtils.fromHtml("Share your invite code <b>" + data.getReferralCode() + "</b><br>Earn Rs " + data.getInviteAmount() + " for every friend you invite"));
        String[] textArray = getResources().getStringArray(R.array.referral_string);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.referral_icons);
        int length = typedArray.length();
        int[] resIds = new int[length];
        for (int i = 0; i < length; i++) {
            resIds[i] = typedArray.getResourceId(i, 0);
        }

        ArrayList<Reason> list = new ArrayList<>();
        // Every "20" in the second and third referral strings is replaced by the invite amount.
        // For example, "Earn Rs 20" with amount "50" becomes "Earn Rs 50". This needs at least
        // three strings.
        textArray[1] = textArray[1].replace("20", data.getInviteAmount());
        textArray[2] = textArray[2].replace("20", data.getInviteAmount());

        // Icons are looked up by the same index as the text, so referral_icons must be at least as
        // long as referral_string.
        for (int i = 0, len = textArray.length; i < len; i++) {
            Reason reason = new Reason(resIds[i], textArray[i]);
            list.add(reason);
        }

        // The TypedArray is recycled only after all resource ids are copied into resIds.
        typedArray.recycle();
        referralList.setLayoutManager(new LinearLayoutManager(this));
        referralList.setAdapter(new ReferralAdapter(this, list));
    }

    private void sharePaymentLink(String link) {
        final String msgText = "Payment Link: " + link;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        startActivity(Intent.createChooser(intent, "Payment Link"));
    }

    private void showCouponAppliedDialog(double discount) {
        View view = View.inflate(this, R.layout.dialog_coupon_applied, null);
        TextView couponName = view.findViewById(R.id.tvCouponName);
        TextView couponDiscount = view.findViewById(R.id.tvCouponDiscount);
        TextView message = view.findViewById(R.id.tvMessage);
        TextView savings = view.findViewById(R.id.tvSavings);
        TextView okayBtn = view.findViewById(R.id.tvOkay);

        message.setVisibility(View.GONE);
        couponName.setText("ValmeRix Money applied!");
        couponDiscount.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(discount)));
        savings.setText("Saved by applying ValmeRix Money");
        // The OK label joins the current pay-now text and balance text, so it matches the main pay
        // button.
        okayBtn.setText(payNowView.getText() + " " + balanceText.getText());
        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK opens the payment options first, then closes this dialog.
                paymentOptionsCard.performClick();
                couponDialog.dismiss();
            }
        });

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

    // reasonOptions and reasonHints are indexed together, so both arrays must keep the same length
    // and order.
    final String[] reasonOptions = {"I want something else", "I am not able to afford this", "I will buy later", "Show me the payment options", "Other Reasons"};
    final String[] reasonHints = {"What else do you need?", "What amount are you able to afford?", "Prices might rise soon! Any idea by when will you buy?", "", "Please specify your reason so that we can help you serve better…"};

    private void showReasonDialog(final int which) {

        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_answer, null);
        final EditText reason = view.findViewById(R.id.etUserInput);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_valmerix_50dp);
        builder.setTitle(R.string.valmerix);
        builder.setCancelable(false);
        builder.setMessage(reasonHints[which]);
        builder.setView(view);
        // The positive button gets no listener here. The show listener receives the input field
        // and the chosen index instead.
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

    @Override
    public void onBackPressed() {
        if (alertDialog2 != null && alertDialog2.isShowing()) {
            alertDialog2.dismiss();
            cancelButton.performClick();
        } else {
            if (!alreadySubscribed) {
                long count = prefs.getLong("infinity_back_pressed", 0);
                // The stored count is read before it is incremented, so the dialog appears when
                // the saved value is 5, 10, 15 and so on, which is the sixth, eleventh and later
                // presses. It never appears while the infinity or failure view is visible, or once
                // backPressShown is set.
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
                    final ReasonListAdapter adapter = new ReasonListAdapter(this, new ArrayList<>(Arrays.asList(reasonOptions)), true);
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 3, "Show me the payment options", goes straight to the payment
                            // options. Its hint is empty. The other indices open a free-text
                            // dialog using the hint at the same index.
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
                    // Both branches increment the counter, so the next press after the dialog is
                    // an ordinary back press.
                    prefs.edit().putLong("infinity_back_pressed", count + 1).apply();
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    private void pauseWebView() {
        try {
            // WebView.onPause is invoked by reflection. Any lookup or invocation failure is
            // printed and does not stop the caller.
            Method method = Class.forName("android.webkit.WebView").getMethod("onPause");
            method.invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
