package com.valmerix.c;

import android.content.Context;
import android.os.AsyncTask;

import com.valmerix.sqlite.CourseContract;

/**
 * Run once courses have been joined: the course details cached on the device were saved before
 * the enrolment, so they are dropped and each course's page loads afresh from the server.
 */
public class PostEnrollmentTask extends AsyncTask<Void, Void, Integer>
{
    private final Context context;

    public PostEnrollmentTask(Context context) {
        // The joining screen finishes a second later; the application context outlives it.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return context.getContentResolver().delete(CourseContract.Courses.CONTENT_URI, null, null);
    }
}
