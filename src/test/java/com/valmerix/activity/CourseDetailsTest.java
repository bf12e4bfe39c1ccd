package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmerix.class7.R;

import org.junit.Test;

public class CourseDetailsTest extends CourseTestBase {

	@Test
	public void showsServerDetailsAndCachesThem() throws Exception {
		signIn("Asha Verma", "asha@example.com");
		open("101");
		assertEquals("Integers: the complete chapter", text(R.id.tvCourseTitle));
		assertEquals(1, server.calls("getAllCourseDetails").size());
		assertTrue(shown(R.id.tvEnrollNow));
	}
}
