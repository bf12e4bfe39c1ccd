package com.valmerix.datamodels;

import java.util.ArrayList;

/**
 * One heading of a main category's sub-categories, with the sub-categories under it.
 */
public class SubCategoryDivided
{
    private String catTitleHeading;
    private ArrayList<Category> subCategoryList = new ArrayList<>();

    public String getCatTitleHeading() {
        return catTitleHeading;
    }

    public ArrayList<Category> getSubCategoryList() {
        return subCategoryList;
    }
}
