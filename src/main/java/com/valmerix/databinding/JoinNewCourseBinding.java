/*
 * Binds the join-new-course layout. inflate builds it, casts its root to RelativeLayout, and looks
 * up by id the course list container, the explore header and the header's separator. getRoot
 * returns the RelativeLayout type, so callers need no cast.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class7.R;

/**
 * View binding of join_new_course.xml, written by hand as the view-binding generator would.
 */
public final class JoinNewCourseBinding implements ViewBinding
{
    private final RelativeLayout rootView;
    public final LinearLayout viewCoursesLayout;
    public final TextView exploreCoursesHeader;
    public final View exploreCoursesSeparator;

    private JoinNewCourseBinding(RelativeLayout rootView)
    {
        this.rootView = rootView;
        // findViewById searches the root's whole subtree, so these views may sit at any depth, and
        // an id absent from the layout leaves its field null.
        this.viewCoursesLayout = rootView.findViewById(R.id.viewCoursesLayout);
        this.exploreCoursesHeader = rootView.findViewById(R.id.exploreCoursesHeader);
        this.exploreCoursesSeparator = rootView.findViewById(R.id.exploreCoursesSeparator);
    }

    @Override
    public RelativeLayout getRoot()
    {
        return rootView;
    }

    public static JoinNewCourseBinding inflate(LayoutInflater inflater)
    {
        // The cast throws ClassCastException if the layout's root element is not a RelativeLayout.
        return new JoinNewCourseBinding((RelativeLayout) inflater.inflate(R.layout.join_new_course, null, false));
    }
}
