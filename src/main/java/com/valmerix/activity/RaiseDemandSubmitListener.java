/*
 * Handles the Submit button of the course screen's raise-demand dialog: it logs the tap, requires
 * a type and a topic, maps the type to a demand code and passes the trimmed topic to
 * CourseActivity.submitDemand before closing the dialog.
 */
package com.valmerix.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.valmerix.class7.R;
import com.valmerix.util.FieldValidator;

class RaiseDemandSubmitListener implements View.OnClickListener {
    final RaiseDemandDialogListener showListener;
    final DialogInterface alertDialog;

    RaiseDemandSubmitListener(RaiseDemandDialogListener showListener, DialogInterface alertDialog) {
        this.showListener = showListener;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        showListener.activity.analytics.logEvent("Raise_Demand_Submit", showListener.bundle);
        if (showListener.radioGroup.getCheckedRadioButtonId() == View.NO_ID) {
            Toast.makeText(showListener.activity, "Please select a type", Toast.LENGTH_SHORT).show();
        }
        FieldValidator dataValidator = new FieldValidator(showListener.activity);
        // The topic check runs first, and a missing type then also fails, so the dialog stays open
        // until both are set.
        boolean valid = dataValidator.validateRequired(showListener.topicEdit, "Please enter a related topic");
        if (valid) {
            if (showListener.radioGroup.getCheckedRadioButtonId() == View.NO_ID) {
                valid = false;
            }
        }

        if (valid) {
            // Document maps to 1, video to 2 and test to 3; demandType stays 0 only if some other
            // id is checked.
            int demandType = 0;
            switch (showListener.radioGroup.getCheckedRadioButtonId()) {
                case R.id.rbDocument:
                    demandType = 1;
                    break;
                case R.id.rbTest:
                    demandType = 3;
                    break;
                case R.id.rbVideo:
                    demandType = 2;
                    break;
            }
            showListener.activity.analytics.logEvent("CourseScr_improve_raise_demand_click", null);
            showListener.activity.submitDemand(showListener.topicEdit.getText().toString().trim(), demandType);
            alertDialog.dismiss();
        }
    }
}
