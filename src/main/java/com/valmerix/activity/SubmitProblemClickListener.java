package com.valmerix.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmerix.class7.R;

/**
 * Submit of the problem dialog (showProblemDialog), shown once a problem is chosen. Both problem
 * lists share their order: row 1 asks for bank details, row 2 for cash on delivery, the others are
 * problems to describe. The first tap shows what the choice needs: the bank details, or a box to
 * describe the problem (with the FAQ link); COD needs nothing, so it is sent at once. The next tap
 * sends the request: stepOneValue is the kind of problem (1 joining Infinity, 2 payment options),
 * stepTwoValue the chosen row. Bank details and COD come to the user's registered mobile number.
 */
class SubmitProblemClickListener implements View.OnClickListener {
    final SubscriptionPaymentActivity activity;
    final int[] selectedIndex;
    final ListView listView;
    final EditText comment;
    final TextView checkFaq, subHeader, header, submit;
    final boolean isInfinity;
    final LinearLayout bankDetails;
    final TextView callWhatsapp;
    final String[] problemsArray;

    SubmitProblemClickListener(SubscriptionPaymentActivity activity, int[] selectedIndex, ListView listView, EditText comment, TextView checkFaq,
                               TextView subHeader, TextView header, TextView submit, boolean isInfinity, LinearLayout bankDetails,
                               TextView callWhatsapp, String[] problemsArray) {
        this.activity = activity;
        this.selectedIndex = selectedIndex;
        this.listView = listView;
        this.comment = comment;
        this.checkFaq = checkFaq;
        this.subHeader = subHeader;
        this.header = header;
        this.submit = submit;
        this.isInfinity = isInfinity;
        this.bankDetails = bankDetails;
        this.callWhatsapp = callWhatsapp;
        this.problemsArray = problemsArray;
    }

    @Override
    public void onClick(View view) {
        int selected = selectedIndex[0];
        int stepOne = isInfinity ? 1 : 2;
        if (listView.getVisibility() == View.VISIBLE && selected != 2) {
            listView.setVisibility(View.GONE);
            subHeader.setVisibility(View.GONE);
            header.setText(problemsArray[selected]);
            if (selected == 1) {
                bankDetails.setVisibility(View.VISIBLE);
                submit.setText(R.string.sub_send_bank_details);
            } else {
                comment.setVisibility(View.VISIBLE);
                checkFaq.setVisibility(View.VISIBLE);
                submit.setText(R.string.submit);
            }
            callWhatsapp.setVisibility(View.VISIBLE);
            callWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showContactDialog();
                }
            });
            return;
        }
        if (selected == 1 || selected == 2) {
            activity.submitPaymentProblem(stepOne, selected, problemsArray[selected], true);
            return;
        }
        String text = comment.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(activity, "Please explain your problem", Toast.LENGTH_LONG).show();
            return;
        }
        activity.submitPaymentProblem(stepOne, selected, text, false);
    }
}
