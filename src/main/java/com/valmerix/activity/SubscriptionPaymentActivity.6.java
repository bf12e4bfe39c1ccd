package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.valmerix.class7.R;
import com.valmerix.databinding.GiftDetailsBinding;
import com.valmerix.databinding.GiftSuccessBinding;
import com.valmerix.databinding.ReasonDialogBinding;
import com.valmerix.datamodels.Slider;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.TransactionStatusModel;
import com.valmerix.util.DimenUtil;
import com.valmerix.util.NonScrollExpandableListView;
import com.valmerix.util.Logger;
import com.valmerix.util.UserSession;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Screen for buying a subscription. The FAQ and contact dialogs share the single alertDialog2
 * field, so only the most recently created one can be dismissed through it.
 */
@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    String courseID;
    String couponCode;
    private SubscriptionPaymentData paymentData;
    private TextView headerText;
    private TextView planText;
    private TextView discountHintText;
    AlertDialog alertDialog2;
    private TextView cancelButton;
    private LinearLayout biYearlyCard;
    String courseTitle;
    private NonScrollExpandableListView faqList;
    private FaqAdapter faqAdapter;
    private ArrayList<String> collapsedItems;
    private RelativeLayout errorLayout;
    private WebView webView;
    private Handler handler;
    private ArrayList<Slider> sliders;
    UserSession userSession;
    private boolean coursesExpanded, faqExpanded, isContactFormOpen;

    private TextView callButton, whatsAppButton;

    private int giftPlanType = -1;

    String referralCode="";
    private String paymentLink="";

    // Parallel to reasonHints by index. Keep both arrays the same length and order when editing
    // either one.
    final String[] reasonOptions =
            new String[]{
                    "I want something else",
                    "I am not able to afford this",
                    "I will buy later",
                    "Show me the payment options",
                    "Other Reasons"
            };
    final String[] reasonHints =
            new String[]{
                    "What else do you need?",
                    "What amount are you able to afford?",
                    "Prices might rise soon! Any idea by when will you buy?",
                    "",
                    "Please specify your reason so that we can help you serve better…"
            };

    double amountA = 0, amountB = 0, amountC = 0, amountD = 0;

    // Shows the payment link with copy and share actions. Each action closes the dialog after it
    // runs.
    private void showReasonDialog(String paymentLink) {
        final Dialog dialog = new Dialog(this);
        ReasonDialogBinding dialogBinding = ReasonDialogBinding.inflate(getLayoutInflater());
        dialog.setCancelable(true);
        dialog.setContentView(dialogBinding.getRoot());
        dialogBinding.linkText.setText(paymentLink);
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
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    // Dismiss any dialog still held in alertDialog2 before the field is overwritten, or it would
    // stay on screen with no reference to close it.
    final void showContactDialog() {
        if (alertDialog2 != null && alertDialog2.isShowing())
            alertDialog2.dismiss();
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_call_whatsapp, null);
        LinearLayout llTitle = v.findViewById(R.id.llTitle);
        int m15 = DimenUtil.dpToPx(15);
        llTitle.setPaddingRelative(m15, m15, m15, 0);
        TextView tvCall2 = v.findViewById(R.id.tvCall2);
        TextView tvWhatsApp2 = v.findViewById(R.id.tvWhatsApp2);
        tvCall2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close this dialog first, then reuse the handler already attached to the
                // activity's call button.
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
        alert.setView(v);
        alert.setCancelable(true);
        alertDialog2 = alert.create();
        // This fires only on back press or an outside tap, which then behaves like pressing
        // cancelButton. dismiss() from the buttons does not trigger it.
        alertDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelButton.performClick();
            }
        });
        // Showing a dialog on a finishing or destroyed activity raises
        // WindowManager.BadTokenException. Any other exception from show() is logged and ignored.
        try {
            if (!isFinishing() && !isDestroyed())
                alertDialog2.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFaqDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_infinity_faq, null);
        NonScrollExpandableListView lvFrequentQuestions = dialogView.findViewById(R.id.elvFrequentQuestions);
        LinearLayout llDifferentQuestion = dialogView.findViewById(R.id.llDifferentQuestion);
        TextView tvSubmitProblem = dialogView.findViewById(R.id.tvSubmitProblem);
        TextView tvAskDifferent = dialogView.findViewById(R.id.tvAskDifferent);
        TextView tvCheckFAQ = dialogView.findViewById(R.id.tvCheckFaq);
        EditText etComment = dialogView.findViewById(R.id.etComment);

        // The questions and answers arrays are paired by index, so they must have the same length
        // and at least four entries.
        String[] questionsArray = getResources().getStringArray(R.array.questions);
        String[] answersArray = getResources().getStringArray(R.array.answers);

        collapsedItems = new ArrayList<>(Arrays.asList(questionsArray));
        ArrayList<String> answers = new ArrayList<>(Arrays.asList(answersArray));

        // Entry 3 is removed, or rewritten for the category, in both lists at once so questions
        // and answers stay aligned.
        if (paymentData.getCatName().equalsIgnoreCase("0")) {
            collapsedItems.remove(3);
            answers.remove(3);
        } else {
            String qst = collapsedItems.get(3);
            collapsedItems.set(3, qst.replaceAll("NEET", paymentData.getCatName()));
            String ans = answers.get(3);
            answers.set(3, ans.replaceAll("NEET", paymentData.getCatName()));
        }
        // The extra entry is added only for a non-null, non-empty list. Each item goes into the
        // HTML answer as is.
        if (paymentData.getWhatYouGet() != null && paymentData.getWhatYouGet().size() != 0) {
            collapsedItems.add(String.format("What all is included for %s under StudyNest Infinity?", paymentData.getCatName()));
            StringBuilder ans = new StringBuilder();
            ans.append("<ul>");
            for (String s : paymentData.getWhatYouGet()) {
                ans.append("<li>&nbsp;").append(s).append("\n\n</li>");
            }
            answers.add(ans.toString());
        }
        // These snapshots are taken after the category edits, so clearing the search restores the
        // customised list, not the raw resources.
        final ArrayList<String> originalQuestions = new ArrayList<>(collapsedItems);
        final ArrayList<String> originalAnswers = new ArrayList<>(answers);
        faqAdapter = new FaqAdapter(collapsedItems, answers,true);
        lvFrequentQuestions.setAdapter(faqAdapter);
        // The group count is set once, from the full list.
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
                // Input is trimmed, so whitespace-only text restores the full list. Matching is a
                // case-insensitive substring test on questions only.
                String text = editable.toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // The lists are changed in place rather than replaced because these are the
                    // objects passed to FaqAdapter.
                    collapsedItems.clear();
                    answers.clear();
                    // The answer is taken at the same index as its matching question, which
                    // depends on both snapshots being the same length.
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
                    collapsedItems.clear();
                    collapsedItems.addAll(originalQuestions);
                    answers.clear();
                    answers.addAll(originalAnswers);
                    faqAdapter.notifyDataSetChanged();
                }
            }
        });
        View.OnClickListener resetView;
        // Switching to the free-text form clears the search box and restores every question.
        // Clearing the box also fires afterTextChanged, which does the same restore.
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
                // A blank or whitespace-only comment is rejected. Otherwise the trimmed text is
                // submitted.
                if (!TextUtils.isEmpty(etComment.getText().toString().trim()))
                    submitPaymentProblem(4, 0, etComment.getText().toString().trim(), false);
                else Toast.makeText(SubscriptionPaymentActivity.this, "Please explain your problem", Toast.LENGTH_LONG).show();
            }
        });
        tvCheckFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setVisibility(View.VISIBLE);
                lvFrequentQuestions.setVisibility(View.VISIBLE);
                tvAskDifferent.setVisibility(View.VISIBLE);
                llDifferentQuestion.setVisibility(View.GONE);
            }
        });

        // Unlike showContactDialog, any dialog already in alertDialog2 is not dismissed before the
        // field is overwritten here.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(dialogView);
        alert.setCancelable(true);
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

    private void showGiftDetailsDialog() {
        final Dialog dialog = new Dialog(this);
        GiftDetailsBinding binding = GiftDetailsBinding.inflate(getLayoutInflater());
        dialog.setCancelable(true);
        dialog.setContentView(binding.getRoot());
        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empty fields are rejected. Whitespace-only values pass and are sent
                // untrimmed.
                if (binding.nameInput.getText().toString().isEmpty()) {
                    Toast.makeText(SubscriptionPaymentActivity.this, "Please enter name", Toast.LENGTH_SHORT).show();
                } else if (binding.emailInput.getText().toString().isEmpty()) {
                    Toast.makeText(SubscriptionPaymentActivity.this, "Please enter email", Toast.LENGTH_SHORT).show();
                } else if (binding.phoneInput.getText().toString().isEmpty()) {
                    Toast.makeText(SubscriptionPaymentActivity.this, "Please enter contact number", Toast.LENGTH_SHORT).show();
                } else {
                    // The form closes before the payment flow starts.
                    dialog.dismiss();
                    startPaymentFlow(binding.nameInput.getText().toString(), binding.emailInput.getText().toString(), binding.phoneInput.getText().toString());
                }
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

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

        giftBinding.titleText.setText(String.format("You have successfully gifted StudyNest infinity subscription to %s!", transactionStatus.getGiftSubName()));
        giftBinding.emailText.setText(String.format("Email: %s", transactionStatus.getGiftSubEmailId()));
        giftBinding.phoneText.setText(String.format("Ph: %s", transactionStatus.getGiftSubphn()));
        giftBinding.codeText.setText(String.format("Gifting code: %s ", transactionStatus.getGiftSubCoupon()));
        String shareText = "";
        // 1, 2 and 3 select a one-month, one-year or two-year wording. Any other value, including
        // the initial -1, leaves shareText empty, and both share buttons then send empty text.
        switch (giftPlanType) {
            case 1:
                shareText = String.format("I am gifting you StudyNest Infinity for your better understanding of concepts. You can use this gift code: %s valid for 1 Month and be a part of StudyNest Infinity.  %s", transactionStatus.getGiftSubCoupon(), transactionStatus.getSubscriptionPageLink());
                break;
            case 2:
                shareText = String.format("I am gifting you StudyNest Infinity for your better understanding of concepts. You can use this gift code: %s valid for 1 Year and be a part of StudyNest Infinity.  %s", transactionStatus.getGiftSubCoupon(), transactionStatus.getSubscriptionPageLink());
                break;
            case 3:
                shareText = String.format("I am gifting you StudyNest Infinity for your better understanding of concepts. You can use this gift code: %s valid for 2 Years and be a part of StudyNest Infinity.  %s", transactionStatus.getGiftSubCoupon(), transactionStatus.getSubscriptionPageLink());
                break;
        }
        giftBinding.shareWithText.setText(String.format("Share this code with %s ", transactionStatus.getGiftSubName()));
        giftBinding.stepOneText.setText(String.format("1. Tell %s to Login to StudyNest with their email id  ", transactionStatus.getGiftSubName()));

        // The clickable link is located by searching this fixed wording, so rewording the sentence
        // can move or break the span.
        String s = String.format("2. Open the link: %s or go to subscription page on the app", transactionStatus.getSubscriptionPageLink());
        SpannableString ss = new SpannableString(s);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String url =transactionStatus.getSubscriptionPageLink();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // The span runs from just after the first colon to the first "or", so it covers the link
        // plus the spaces around it. For example, with "2. Open the link: X or go…" it covers " X
        // ". An "or" inside the link would end the span there.
        ss.setSpan(cs, s.indexOf(":") + 1, s.indexOf("or"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        giftBinding.stepTwoText.setText(ss);
        giftBinding.stepTwoText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tap on the link from painting a coloured background.
        giftBinding.stepTwoText.setHighlightColor(Color.TRANSPARENT);

        // shareText is reassigned in the switch, so it is not effectively final. The listeners
        // below need this final copy.
        final String txt = shareText;
        giftBinding.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, txt);
                // The chooser opens only when some app can handle plain-text sharing. Otherwise a
                // toast is shown.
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
                // Targeting the WhatsApp package directly throws ActivityNotFoundException when it
                // is not installed, which is handled below.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, txt);
                try {
                    startActivity(sendIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(SubscriptionPaymentActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Done reports RESULT_OK to the caller and closes the screen without a transition
        // animation. Close only hides the dialog and leaves the activity open.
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
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }
}
