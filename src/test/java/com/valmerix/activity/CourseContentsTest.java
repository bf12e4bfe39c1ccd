/*
 * Checks that rows on the course screen start the right screens with the right extras. This covers
 * content rows, sub-course rows and related-course rows. A related course is delivered back to the
 * same screen through a new intent.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.valmerix.class7.R;

import org.junit.Test;

public class CourseContentsTest extends CourseTestBase {

	@Test
	public void contentRowsOpenTheirScreens() throws Exception {
		open("101");
		// Row 0 is a document and row 2 a test, so both content kinds are checked against the
		// course served for id 101.
		clickRow(R.id.rvCourseContents, 0);
		Intent document = started();
		assertEquals(ContentPageActivity.class.getName(), document.getComponent().getClassName());
		assertEquals(1001L, document.getLongExtra("conId", 0));
		assertEquals("doc", document.getStringExtra("contentType"));
		assertEquals("Course Screen", document.getStringExtra("click_src"));
		clickRow(R.id.rvCourseContents, 2);
		Intent test = started();
		assertEquals("com.valmerix.activity.TestActivity", test.getComponent().getClassName());
		assertEquals("quiz-101", test.getStringExtra("quizGuid"));
		assertEquals("101", test.getStringExtra("courseId"));
		clickRow(R.id.rvSubCourses, 0);
		Intent subCourse = started();
		assertEquals(CourseActivity.class.getName(), subCourse.getComponent().getClassName());
		assertEquals("102", subCourse.getStringExtra("courseId"));
	}

	@Test
	public void relatedCourseOpensInThisScreen() throws Exception {
		open("101");
		assertFalse(shown(R.id.llRelatedCourses));
		waitFor(() -> !activity.relatedCourseList.isEmpty()); // the card shows them only once they have come
		click(R.id.cvViewMoreOthers);
		waitFor(() -> shown(R.id.llRelatedCourses));
		// The related-courses request is keyed on the course's category id, 111, not on the course
		// id.
		assertEquals("111", server.calls("getRelatedCourses").get(0).param("catId"));
		clickRow(R.id.rvRelatedCourses, 0);
		Intent related = started();
		assertEquals("102", related.getStringExtra("courseId"));
		// the screen is reused (singleTop): the new course replaces the old one, in the cache too
		controller.newIntent(related);
		// The wait covers three effects of the new intent: the new title, a cache entry for 102,
		// and a second related-courses request.
		waitFor(() -> text(R.id.tvCourseTitle).equals("Integers practice set") && cached("102") != null && server.calls("getRelatedCourses").size() == 2);
		assertEquals("Integers: the complete chapter", cached("101").getCourseDetails().getTitle());
		assertEquals("102", server.calls("getRelatedCourses").get(1).param("currentCourseId"));
	}
}
