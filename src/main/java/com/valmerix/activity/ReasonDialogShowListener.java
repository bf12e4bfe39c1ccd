package com.valmerix.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.valmerix.class7.R;

/**
 * Wires the Submit button of the back-press reason dialog (activity.alertDialog) once it shows, so
 * that an empty answer keeps the dialog open. An answer is sent as a problem report: stepOneValue
 * 5 (a reason for not joining, after the four kinds of help of the contact dialog), stepTwoValue
 * the chosen reason. The report's answer closes the dialog.
 */
class ReasonDialogShowListener implements DialogInterface.OnShowListener {
    final SubscriptionPaymentActivity activity;
    final EditText reason;
    final int which;

    ReasonDialogShowListener(SubscriptionPaymentActivity activity, EditText reason, int which) {
        this.activity = activity;
        this.reason = reason;
        this.which = which;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        activity.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answer = reason.getText().toString().trim();
                if (TextUtils.isEmpty(answer)) {
                    reason.setError(activity.getString(R.string.sub_answer_required));
                    return;
                }
                activity.submitPaymentProblem(5, which, activity.reasonOptions[which] + ": " + answer, false);
            }
        });
    }
}
