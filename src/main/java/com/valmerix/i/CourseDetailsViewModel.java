package com.valmerix.i;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.valmerix.datamodels.CourseDetailsObject;
import com.valmerix.sqlite.CourseContract;

/**
 * The cached details of one course from the course provider. While observed, the LiveData emits
 * the stored row (null when there is none, or when it cannot be read) and emits again each time
 * the row changes.
 */
public class CourseDetailsViewModel extends ViewModel {
	private final CourseLiveData liveData;

	public CourseDetailsViewModel(Context context, String courseId) {
		liveData = new CourseLiveData(context.getApplicationContext(), courseId);
	}

	public LiveData<CourseDetailsObject> getLiveData() {
		return liveData;
	}

	private static class CourseLiveData extends LiveData<CourseDetailsObject> {
		private final Context context;
		private final Uri courseUri;
		private String lastJson;
		private boolean loaded;
		// Insert notifies the table Uri and update/delete the row Uri, so the whole table is watched:
		// a change of this row is emitted, another course's is not.
		private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				load(courseUri.equals(uri));
			}
		};

		CourseLiveData(Context context, String courseId) {
			this.context = context;
			this.courseUri = Uri.withAppendedPath(CourseContract.Courses.CONTENT_URI, courseId);
		}

		@Override
		protected void onActive() {
			context.getContentResolver().registerContentObserver(CourseContract.Courses.CONTENT_URI, true, observer);
			load(false);
		}

		@Override
		protected void onInactive() {
			context.getContentResolver().unregisterContentObserver(observer);
		}

		/** Emits the first reading, a changed row, and (changed) the row however it reads. */
		private void load(boolean changed) {
			String json = null;
			try (Cursor cursor = context.getContentResolver().query(courseUri, new String[]{"course_string"}, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					json = cursor.getString(0);
				}
			} catch (RuntimeException e) {
				json = null;
			}
			if (!changed && loaded && (json == null ? lastJson == null : json.equals(lastJson))) {
				return;
			}
			loaded = true;
			lastJson = json;
			CourseDetailsObject details = null;
			try {
				details = json == null ? null : new Gson().fromJson(json, CourseDetailsObject.class);
			} catch (RuntimeException e) {
				details = null;
			}
			setValue(details);
		}
	}
}
