/*
 * Handles the answer of a category-contents call made by JoinNewCourseActivity. Success passes the
 * content to showContent, and failure passes a retry action to offerRetry. Both are static helpers
 * that write straight into the activity's public lists, adapters and views, so the other category
 * resolvers reuse them. This resolver keeps only the activity and the category's ids and name. The
 * ids and name serve both to label the result and to repeat the same load when the user asks for a
 * retry.
 */
package com.valmerix.activity;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.valmerix.class7.R;
import com.valmerix.datamodels.Category;
import com.valmerix.datamodels.CourseWithCategories;
import com.valmerix.dialogs.ConfirmDialog;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.ResponseResolver;

/**
 * Shows what the chosen categories hold: their child categories and their courses.
 */
class CategoriesCoursesResolver extends ResponseResolver<CourseWithCategories>
{
    /**
     * Screen whose public lists, adapters and views are changed in place; nothing is copied.
     */
    private final JoinNewCourseActivity activity;
    /**
     * categoryIds is passed on as catId, so a child row is marked only when its id equals this
     * whole string.
     */
    private final String categoryName, categoryIds;

    CategoriesCoursesResolver(JoinNewCourseActivity activity, Context context, boolean showLoading, String apiName, String params, String categoryName, String categoryIds)
    {
        super(context, showLoading, apiName, params);
        this.activity = activity;
        this.categoryName = categoryName;
        this.categoryIds = categoryIds;
    }

    @Override
    public void success(CourseWithCategories content)
    {
        showContent(activity, content, categoryIds, categoryName);
    }

    @Override
    public void failure(APIError error)
    {
        // Retry calls loadChildCategories again with the stored ids and name. Cancel does nothing
        // further, so the lists keep what they showed before.
        CategoriesCoursesResolver.offerRetry(activity, error, new Runnable() {
            @Override
            public void run() {
                activity.loadChildCategories(categoryIds, categoryName);
            }
        });
    }

    /**
     * Categories found inside the chosen one become the child list; when there are none, the
     * chosen child (if it is one) is marked. Its courses replace the course list, and an empty
     * category says so.
     */
    static void showContent(JoinNewCourseActivity activity, CourseWithCategories content, String catId, String catName)
    {
        // A non-empty category list replaces the child list. The grid is reset to two columns.
        if(content.getCategories().size() != 0)
        {
            activity.childCategories.clear();
            activity.childCategories.addAll(content.getCategories());
            // Old positions don't point into the new list, so the mark is cleared with -1.
            activity.childCategoryAdapter.setSelectedPosition(-1);
            activity.childCategoriesView.setLayoutManager(new GridLayoutManager(activity, 2));
        }
        else
        {
            // The loop doesn't stop at a match, so with duplicate ids the last matching row is
            // marked. With no match, the earlier mark stays.
            for(int i = 0; i < activity.childCategories.size(); i++)
            {
                Category child = activity.childCategories.get(i);
                if(child.getId().equals(catId))
                    activity.childCategoryAdapter.setSelectedPosition(i);
            }
        }
        // This runs after either branch, so both a new list and a changed mark get drawn.
        activity.childCategoryAdapter.notifyDataSetChanged();
        // Courses are always replaced, even by an empty list, so no course of an earlier choice
        // lingers.
        activity.enrollCourses.clear();
        activity.enrollCourses.addAll(content.getCourses());
        activity.enrollAdapter.notifyDataSetChanged();
        // The empty message needs both lists empty. For example, a category with 3 children and 0
        // courses hides the empty layout.
        if(content.getCategories().size() == 0 && content.getCourses().size() == 0)
        {
            activity.emptyView.setText(activity.getString(R.string.join_no_courses, catName));
            activity.emptyLayout.setVisibility(View.VISIBLE);
        }
        else
            activity.emptyLayout.setVisibility(View.GONE);
        activity.scrollView.setVisibility(View.VISIBLE);
        activity.welcomeText.setText(catName);
    }

    /** Shows the server's error with Retry, which runs the call again, and Cancel. */
    static void offerRetry(JoinNewCourseActivity activity, APIError error, final Runnable retry)
    {
        // Used by all three category resolvers. Each one passes a Runnable that repeats its own
        // load.
        ConfirmDialog.getInstance(activity)
                .show("Error", error.getMessage(), activity.getString(R.string.retry), activity.getString(R.string.cancel), false, new ConfirmDialog.ConfirmDialogListener()
                {
                    @Override
                    public void onNegative() {}

                    @Override
                    public void onPositive() {
                        retry.run();
                    }
                });
    }
}
