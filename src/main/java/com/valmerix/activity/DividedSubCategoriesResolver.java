package com.valmerix.activity;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.valmerix.class7.R;
import com.valmerix.datamodels.SubCategoryDivided;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.ResponseResolver;

import java.util.ArrayList;

/**
 * Shows the sub-categories of the main category that was picked: several headings go into the
 * grouped list (sub-category mode), a single heading fills the sub-category grid.
 */
class DividedSubCategoriesResolver extends ResponseResolver<ArrayList<SubCategoryDivided>>
{
    private final JoinNewCourseActivity activity;
    private final String mainCategoryId;

    DividedSubCategoriesResolver(JoinNewCourseActivity activity, Context context, boolean showLoading, String apiName, String params, String mainCategoryId)
    {
        super(context, showLoading, apiName, params);
        this.activity = activity;
        this.mainCategoryId = mainCategoryId;
    }

    @Override
    public void success(ArrayList<SubCategoryDivided> groups)
    {
        // Courses shown for an earlier choice go before the new sub-categories come in.
        activity.enrollCourses.clear();
        activity.enrollAdapter.notifyDataSetChanged();
        activity.subCategories.clear();
        activity.emptyLayout.setVisibility(View.GONE);
        if(groups.size() > 1)
        {
            activity.inSubCategoryMode = true;
            JoinNewCourseActivity.SubCategoryDividedAdapter groupAdapter = activity.new SubCategoryDividedAdapter(groups);
            // Groups stay open: their clicks are consumed and each one is expanded.
            activity.examList1.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    return true;
                }
            });
            activity.examList1.setAdapter(groupAdapter);
            for(int i = 0; i < groupAdapter.getGroupCount(); i++)
                activity.examList1.expandGroup(i);
            activity.examList1.setVisibility(View.VISIBLE);
        }
        else
        {
            activity.inSubCategoryMode = false;
            activity.examList1.setVisibility(View.GONE);
            if(groups.size() == 1)
                activity.subCategories.addAll(groups.get(0).getSubCategoryList());
            // Main category 2 (Class 1 - Class 12) lays its classes out in three columns, as back
            // press does.
            int spanCount = "2".equals(mainCategoryId) ? 3 : 2;
            activity.subCategoriesView.setLayoutManager(new GridLayoutManager(activity, spanCount));
            activity.subCategoriesView.setItemAnimator(new DefaultItemAnimator());
        }
        activity.subCategoryAdapter.setSelectedPosition(-1);
        activity.subCategoryAdapter.notifyDataSetChanged();
        if(!activity.inSubCategoryMode && activity.subCategories.isEmpty())
        {
            activity.emptyView.setText(R.string.join_nothing_here);
            activity.emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void failure(APIError error)
    {
        CategoriesCoursesResolver.offerRetry(activity, error, new Runnable() {
            @Override
            public void run() {
                activity.loadDividedSubCategories(mainCategoryId);
            }
        });
    }
}
