/*
 * Handles the answer of saveQuestionsAnswerOneTime for one question. The public constructor starts
 * a first attempt with isRetry false. On failure, that attempt enqueues a second call through
 * getNewApiInterface(15) whose resolver has isRetry true, so a question is sent at most twice. The
 * second failure, or a refused answer, ends in notSaved's toast.
 */
package com.valmerix.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.valmerix.class7.R;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;

/**
 * Callback of saveQuestionsAnswerOneTime, sent as the user leaves a question of a one-time test.
 * A call that fails is sent once more with the same fields; when that fails too, or the server
 * refuses the answer, the user is told that this question's answer was not saved.
 */
class SaveAnswerResolver extends ResponseResolver<StatusMessage> {
    private final Activity context;
    private final TestActivity activity;
    private final String apiName, params;
    private final CommonParams commonParams;
    private final long timeTaken;
    private final int position;
    /**
     * False for the first call and true for its single resend. This caps the attempts at two.
     */
    private final boolean isRetry;

    SaveAnswerResolver(Activity context, TestActivity activity, String apiName, String params, CommonParams commonParams, long timeTaken, int position) {
        this(context, activity, apiName, params, commonParams, timeTaken, position, false);
    }

    private SaveAnswerResolver(Activity context, TestActivity activity, String apiName, String params, CommonParams commonParams, long timeTaken, int position, boolean isRetry) {
        super(context, apiName, params);
        this.context = context;
        this.activity = activity;
        this.apiName = apiName;
        this.params = params;
        this.commonParams = commonParams;
        this.timeTaken = timeTaken;
        this.position = position;
        this.isRetry = isRetry;
    }

    @Override
    public void success(StatusMessage statusMessage) {
        // A null body or status 200 counts as saved. Any other status, for example 400, shows the
        // server's message in the toast.
        if (statusMessage != null && statusMessage.getStatus() != 200)
            notSaved(statusMessage.getMessage());
    }

    @Override
    public void failure(APIError error) {
        // Once the screen is closing, neither the resend nor the toast happens.
        if (activity.isFinishing())
            return;
        if (!isRetry) {
            RestClient.getNewApiInterface(15).saveQuestionsAnswerOneTime(commonParams.getMap())
                    .enqueue(new SaveAnswerResolver(context, activity, apiName, params, commonParams, timeTaken, position, true));
        } else {
            notSaved(error.getMessage());
        }
    }

    private void notSaved(String reason) {
        // position is zero-based, so the +1 makes position 0 read as question 1.
        String message = activity.getString(R.string.test_answer_not_saved, position + 1);
        // The server's reason follows after a space only when it has text.
        Toast.makeText(activity, TextUtils.isEmpty(reason) ? message : message + " " + reason, Toast.LENGTH_LONG).show();
    }
}
