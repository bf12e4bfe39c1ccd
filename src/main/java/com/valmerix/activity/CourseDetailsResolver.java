package com.valmerix.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valmerix.datamodels.CourseDetailsObject;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.ResponseResolver;

/**
 * Answer of getAllCourseDetails / getCourseDetailsLogout for CourseActivity. Fresh details are
 * saved to the course cache, whose LiveData then shows them; an enrolled user's progress is
 * fetched next. A failed load that showed the placeholder turns it into the error state with
 * "try again". Either way pull-to-refresh stops.
 */
class CourseDetailsResolver extends ResponseResolver<CourseDetailsObject> {
	private final CourseActivity activity;
	private final boolean showProgress;

	CourseDetailsResolver(Activity context, CourseActivity activity, String apiName, String params, boolean showProgress) {
		super(context, apiName, params);
		this.activity = activity;
		this.showProgress = showProgress;
	}

	@Override
	public void success(CourseDetailsObject details) {
		activity.refreshLayout.setRefreshing(false);
		if (details == null || details.getCourseDetails() == null) {
			showError("");
			return;
		}
		activity.saveCourseLocally(details);
		if (details.getCourseDetails().getIsEnrolled() || details.getCourseDetails().isOwner()) {
			activity.loadCourseProgress();
		}
	}

	@Override
	public void failure(APIError error) {
		activity.refreshLayout.setRefreshing(false);
		showError(error == null ? "" : error.getMessage());
	}

	private void showError(String message) {
		if (!showProgress) {
			return;
		}
		activity.progressWheel.stopSpinning();
		activity.progressWheel.setVisibility(View.GONE);
		activity.noInternetLayout.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(message)) {
			activity.placeholderText.setText(message);
		}
	}
}
