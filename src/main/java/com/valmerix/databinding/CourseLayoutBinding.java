/*
 * Binds the course screen's views by id. One inflate call builds the layout and looks up its five
 * cards, the rating and study-group rows, and the countdown row. A nested holder wraps the
 * countdown row's four text views. Screens keep the binding and work through its public fields,
 * and getRoot gives the view to show.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.valmerix.class7.R;

/** View binding of R.layout.course_layout (the course screen). */
public final class CourseLayoutBinding implements ViewBinding {
	private final View rootView;
	public final CardView raiseDemandCard, shareCourseCard, viewMoreLayout, actionsLayout, quizLayout;
	public final View ratingLayout, studyGroupLayout;
	public final Countdown countdownLayout;

	private CourseLayoutBinding(View rootView) {
		this.rootView = rootView;
		raiseDemandCard = rootView.findViewById(R.id.cvRaiseDemand);
		shareCourseCard = rootView.findViewById(R.id.cvShareCourse);
		viewMoreLayout = rootView.findViewById(R.id.cvViewMoreOthers);
		actionsLayout = rootView.findViewById(R.id.cvAnalysis);
		quizLayout = rootView.findViewById(R.id.cvDynamicTest);
		ratingLayout = rootView.findViewById(R.id.llRating);
		studyGroupLayout = rootView.findViewById(R.id.llStudyGroup);
		// The countdown's digit views are searched only inside llCountdown, not the whole screen,
		// so their ids need only be unique within that row.
		countdownLayout = new Countdown(rootView.findViewById(R.id.llCountdown));
	}

	public static CourseLayoutBinding inflate(LayoutInflater inflater) {
		// With no parent, the root's layout_ attributes in the XML are not applied; the view takes
		// its size from the container it is later added to.
		return new CourseLayoutBinding(inflater.inflate(R.layout.course_layout, null, false));
	}

	@Override
	public View getRoot() {
		return rootView;
	}

	/** The renewal countdown row: days, hours, minutes and seconds. */
	public static final class Countdown {
		public final TextView daysText, hoursText, minutesText, secondsText;

		/**
		 * Package-private, so only the enclosing binding builds it, from the llCountdown view.
		 */
		Countdown(View root) {
			daysText = root.findViewById(R.id.tvDays);
			hoursText = root.findViewById(R.id.tvHours);
			minutesText = root.findViewById(R.id.tvMinutes);
			secondsText = root.findViewById(R.id.tvSeconds);
		}
	}
}
