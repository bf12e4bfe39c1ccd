package com.valmerix.activity;

import android.content.Context;
import android.view.View;

import com.valmerix.class7.R;
import com.valmerix.datamodels.CourseWithCategories;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.ResponseResolver;

/**
 * Shows what a tapped category holds (sub-categories or courses). index is the row tapped in the
 * sub-category list, which gets marked; -1 means the category was picked from search results, and
 * the search overlay closes on it.
 */
class SubCategoriesOrCoursesResolver extends ResponseResolver<CourseWithCategories>
{
    private final JoinNewCourseActivity activity;
    private final int index;
    private final String catId, catName;

    SubCategoriesOrCoursesResolver(JoinNewCourseActivity activity, Context context, boolean showLoading, String apiName, String params, int index, String catId, String catName)
    {
        super(context, showLoading, apiName, params);
        this.activity = activity;
        this.index = index;
        this.catId = catId;
        this.catName = catName;
    }

    @Override
    public void success(CourseWithCategories content)
    {
        if(index >= 0 && index < activity.subCategories.size() && activity.subCategories.get(index).getId().equals(catId))
        {
            activity.subCategoryAdapter.setSelectedPosition(index);
            activity.subCategoryAdapter.notifyDataSetChanged();
        }
        if(index == -1)
            activity.findViewById(R.id.rlSearchLayout).setVisibility(View.GONE);
        CategoriesCoursesResolver.showContent(activity, content, catId, catName);
    }

    @Override
    public void failure(APIError error)
    {
        CategoriesCoursesResolver.offerRetry(activity, error, new Runnable() {
            @Override
            public void run() {
                activity.loadSubCategoriesOrCourses(catId, catName, index);
            }
        });
    }
}
