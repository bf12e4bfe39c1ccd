package com.valmerix.b;

import com.valmerix.datamodels.Course;

import java.util.ArrayList;

/**
 * Keeps the courses picked for joining while the user moves between the joining screens.
 */
public final class CourseSelectionManager
{
    private static final ArrayList<Course> selectedCourses = new ArrayList<>();
    private static int selectedCount;

    private CourseSelectionManager() {}

    public static void setSelectedCount(int count) {
        selectedCount = count;
    }

    public static void removeCourse(Course course) {
        selectedCourses.remove(course);
    }
}
