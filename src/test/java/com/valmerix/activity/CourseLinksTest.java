/*
 * Clicks each link on the course screen and checks that it starts the expected screen with the
 * course's id, name, category or author.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valmerix.class7.R;

import org.junit.Test;

public class CourseLinksTest extends CourseTestBase {

	/**
	 * Asserts that the next started intent targets the given class, and returns it so its extras
	 * can be checked.
	 */
	private Intent startedScreen(Class<?> screen) {
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void linksOpenTheirScreensWithTheCourse() throws Exception {
		open("101");
		click(R.id.llStudyGroup);
		Intent chat = startedScreen(GroupChatActivity.class);
		assertEquals("111", chat.getStringExtra("chat_group_id"));
		assertEquals("Integers", chat.getStringExtra("chat_group_name"));
		click(R.id.cvAnalysis);
		Intent analysis = startedScreen(CourseAnalysisActivity.class);
		assertEquals("101", analysis.getStringExtra("courseId"));
		assertEquals("Integers: the complete chapter", analysis.getStringExtra("courseName"));
		click(R.id.cvDynamicTest);
		startedScreen(DynamicPopularTestActivity.class);
		click(R.id.tvUpload);
		Intent upload = startedScreen(UploadActivity.class);
		assertEquals("101", upload.getStringExtra("courseId"));
		assertEquals("111", upload.getStringExtra("catId"));
		assertEquals("Integers", upload.getStringExtra("catName"));
		click(R.id.tvUserName);
		// Tapping the author name opens the level screen with the author's user id, 201.
		assertEquals("201", startedScreen(LevelActivity.class).getStringExtra("userId"));
	}
}
