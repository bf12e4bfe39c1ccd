/*
 * Binds the practise result dialog. It covers the title, message and summary texts; the counts of
 * correct, incorrect and unattempted questions; accuracy and time taken; rank and percentile, each
 * inside its own row; and the finish and continue buttons. inflate builds the layout under a
 * LinearLayout root and looks every view up once by id. The caller fills the texts and handles the
 * two buttons through the public fields.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class7.R;

/** View binding of test_result_dialog.xml, the practise result. */
public final class TestResultDialogBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    public final TextView messageText;
    public final TextView summaryText;
    public final TextView correctCountText;
    public final TextView incorrectCountText;
    public final TextView unattemptedCountText;
    public final TextView accuracyText;
    public final TextView timeTakenText;
    /**
     * The rank and percentile values each sit inside a LinearLayout row that is bound apart from
     * its text, so the row's visibility can be set without touching the value.
     */
    public final LinearLayout rankLayout;
    public final TextView rankText;
    public final LinearLayout percentileLayout;
    public final TextView percentileText;
    public final TextView finishButton;
    public final TextView continueButton;

    private TestResultDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        titleText = rootView.findViewById(R.id.titleText);
        messageText = rootView.findViewById(R.id.messageText);
        summaryText = rootView.findViewById(R.id.summaryText);
        correctCountText = rootView.findViewById(R.id.correctCountText);
        incorrectCountText = rootView.findViewById(R.id.incorrectCountText);
        unattemptedCountText = rootView.findViewById(R.id.unattemptedCountText);
        accuracyText = rootView.findViewById(R.id.accuracyText);
        timeTakenText = rootView.findViewById(R.id.timeTakenText);
        rankLayout = rootView.findViewById(R.id.rankLayout);
        rankText = rootView.findViewById(R.id.rankText);
        percentileLayout = rootView.findViewById(R.id.percentileLayout);
        percentileText = rootView.findViewById(R.id.percentileText);
        finishButton = rootView.findViewById(R.id.finishButton);
        continueButton = rootView.findViewById(R.id.continueButton);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static TestResultDialogBinding inflate(LayoutInflater inflater) {
        // As in the other bindings, no parent is passed. The cast needs test_result_dialog's root
        // element to be a LinearLayout, or it throws ClassCastException.
        return new TestResultDialogBinding((LinearLayout) inflater.inflate(R.layout.test_result_dialog, null, false));
    }
}
