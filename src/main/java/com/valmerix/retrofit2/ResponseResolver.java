package com.valmerix.retrofit2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmerix.class7.R;
import com.valmerix.dialogs.DialogHelper;
import com.valmerix.progress.LoadingDialog;
import com.valmerix.util.AppUtils;
import com.valmerix.util.Logger;

import java.io.EOFException;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of an API call: {@link #success} gets the parsed body of a 2xx answer, {@link #failure}
 * an {@link APIError} for anything else.
 * <p>
 * The server's error envelope: a non-2xx HTTP status with the JSON body {"message": "..."}; the
 * status and message are the APIError's (the message falls back to a generic one). An IOException
 * other than a cut-off body (no connection, timeout) is an APIError with isNoInternet().
 * <p>
 * showLoader shows the LoadingDialog until the answer arrives; showError shows the failure's
 * message in a dialog before {@link #failure} runs. A failure always dismisses the LoadingDialog.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

	private final Context context;
	private final boolean showError;
	private final String apiName;

	public ResponseResolver(Context context, String apiName, String params) {
		this(context, false, false, apiName, params);
	}

	public ResponseResolver(Context context, boolean showLoader, String apiName, String params) {
		this(context, showLoader, false, apiName, params);
	}

	public ResponseResolver(Context context, boolean showLoader, boolean showError, String apiName, String params) {
		this.context = context;
		this.showError = showError;
		this.apiName = apiName;
		Logger.log("API", apiName + " " + params);
		if (showLoader) {
			LoadingDialog.show(context, AppUtils.getLoadingMessage(context).toString());
		}
	}

	public abstract void success(T t);

	public abstract void failure(APIError error);

	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		if (response.isSuccessful()) {
			LoadingDialog.dismiss();
			success(response.body());
			return;
		}
		String message = null;
		try {
			if (response.errorBody() != null) {
				JsonObject body = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
				if (body.has("message") && !body.get("message").isJsonNull()) {
					message = body.get("message").getAsString();
				}
			}
		} catch (Exception e) {
			Logger.log("API", apiName + " error body unreadable: " + e);
		}
		if (TextUtils.isEmpty(message)) {
			message = context.getString(R.string.something_went_wrong);
		}
		fail(new APIError(response.code(), message, false));
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {
		Logger.log("API", apiName + " failed: " + t);
		boolean noInternet = t instanceof IOException && !(t instanceof EOFException);
		fail(new APIError(0, context.getString(noInternet ? R.string.no_internet : R.string.something_went_wrong), noInternet));
	}

	private void fail(APIError error) {
		LoadingDialog.dismiss();
		if (showError && !(context instanceof Activity && ((Activity) context).isFinishing())) {
			DialogHelper.getInstance(context).showDialog(context.getString(R.string.error), error.getMessage(),
					context.getString(R.string.okay), true, new DialogHelper.DialogCallback() {
						@Override
						public void onConfirm() {
						}
					});
		}
		failure(error);
	}
}
