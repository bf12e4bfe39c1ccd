package com.valmerix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Show listener of the raise-demand dialog. Its Submit button is built without a listener (which
 * would close the dialog on every tap); once shown it gets RaiseDemandSubmitListener, which keeps
 * the dialog open until the demand is valid.
 */
class RaiseDemandDialogListener implements DialogInterface.OnShowListener {
	final CourseActivity activity;
	final Bundle bundle;
	final RadioGroup radioGroup;
	final EditText topicEdit;

	RaiseDemandDialogListener(CourseActivity activity, Bundle bundle, RadioGroup radioGroup, EditText topicEdit) {
		this.activity = activity;
		this.bundle = bundle;
		this.radioGroup = radioGroup;
		this.topicEdit = topicEdit;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new RaiseDemandSubmitListener(this, dialog));
	}
}
