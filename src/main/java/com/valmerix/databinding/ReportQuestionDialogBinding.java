/*
 * Binds the report-a-question dialog: an explanation field plus submit and cancel texts, all found
 * by id under a LinearLayout root when inflate builds the layout. The caller reads the explanation
 * from explanationText and handles the two buttons' clicks.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class7.R;

/** View binding of report_question_dialog.xml. */
public final class ReportQuestionDialogBinding implements ViewBinding {
    /**
     * Typed LinearLayout to match getRoot. inflate casts the layout's root to it, and the cast
     * fails if the root element is of another type.
     */
    private final LinearLayout rootView;
    public final EditText explanationText;
    public final TextView submitButton;
    public final TextView cancelButton;

    private ReportQuestionDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        explanationText = rootView.findViewById(R.id.explanationText);
        submitButton = rootView.findViewById(R.id.submitButton);
        cancelButton = rootView.findViewById(R.id.cancelButton);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ReportQuestionDialogBinding inflate(LayoutInflater inflater) {
        return new ReportQuestionDialogBinding((LinearLayout) inflater.inflate(R.layout.report_question_dialog, null, false));
    }
}
