/*
 * Handles the answer of endOneTimeQuiz for TestActivity. The resolver keeps every request field so
 * that a failed call can enqueue a new resolver with the same values, chaining retries for as long
 * as the user taps Retry. Success reads the activity's testCount, contentPosition and contentPages
 * to decide between the notification, the score dialog and the next screen.
 */
package com.valmerix.activity;

import android.app.Activity;

import com.valmerix.class7.R;
import com.valmerix.datamodels.QuizResult;
import com.valmerix.dialogs.DialogHelper;
import com.valmerix.progress.LoadingDialog;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;

import java.text.DecimalFormat;

/**
 * Callback of endOneTimeQuiz, the end of a one-time test. The countdown stops, every third test
 * started brings the level-up notification, and the server's score of the saved answers is
 * shown. Its OK closes the test, or opens the up-next sheet when the content list goes on. A
 * failed call offers to send the end again.
 */
class EndQuizResolver extends ResponseResolver<QuizResult> {
    /**
     * Kept apart from activity so it can be handed to the retry's resolver.
     */
    private final Activity context;
    private final TestActivity activity;
    private final String apiName, params;
    private final CommonParams commonParams;
    /**
     * Passed unchanged into each retry's resolver.
     */
    private final long timeTaken;
    private final int position;

    EndQuizResolver(Activity context, TestActivity activity, String apiName, String params, CommonParams commonParams, long timeTaken, int position) {
        super(context, apiName, params);
        this.context = context;
        this.activity = activity;
        this.apiName = apiName;
        this.params = params;
        this.commonParams = commonParams;
        this.timeTaken = timeTaken;
        this.position = position;
    }

    @Override
    public void success(QuizResult result) {
        activity.cancelCountdown();
        // testCount 3 or 6 gives 3 % 3 == 0 and shows the notification. testCount 4 gives 1 and
        // does not.
        if (activity.testCount % 3 == 0)
            activity.showLevelUpNotification();

        // The pattern prints at most two decimals and drops trailing zeros: 12.5 shows as "12.5",
        // 40.0 as "40", 7.333 as "7.33".
        DecimalFormat marks = new DecimalFormat("0.##");
        String message = activity.getString(R.string.test_result, marks.format(result.getScore()), marks.format(result.getTotalMarks()),
                result.getCorrect(), result.getIncorrect(), result.getUnattempted(), result.getRank(), result.getTotalAttempt());
        DialogHelper.getInstance(activity).showDialog(activity.getString(R.string.test_submitted), message, activity.getString(R.string.okay), false, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                // With 5 content pages, contentPosition 4 is the last one and closes the test. Any
                // earlier position taps the bottom bar through the activity's own click handler.
                if (activity.contentPosition == activity.contentPages.size() - 1)
                    activity.finish();
                else
                    activity.onClick(activity.findViewById(R.id.rlBottomBar));
            }
        });
    }

    @Override
    public void failure(APIError error) {
        // No dialog is shown on a screen that is already closing.
        if (activity.isFinishing())
            return;
        DialogHelper.getInstance(activity).showDialog(activity.getString(R.string.error), error.getMessage(), activity.getString(R.string.retry), false, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                LoadingDialog.show(activity, activity.getString(R.string.submitting));
                // The retry reuses the same commonParams map, so the server gets the identical
                // request.
                RestClient.getNewApiInterface().endOneTimeQuiz(commonParams.getMap())
                        .enqueue(new EndQuizResolver(context, activity, apiName, params, commonParams, timeTaken, position));
            }
        });
    }
}
