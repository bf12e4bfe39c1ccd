package com.valmerix.datamodels;

import java.util.ArrayList;

/**
 * Courses and categories answered together: search results, or what a category holds.
 */
public class CourseWithCategories
{
    private ArrayList<Course> courses = new ArrayList<>();
    private ArrayList<Category> categories = new ArrayList<>();

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }
}
