/*
 * Covers how the course screen gets its details. A first visit without sign-in loads them from the
 * server and caches them. A cached copy younger than eight hours is shown without a request, and
 * an older one is refreshed. Pull-to-refresh reloads through the signed-in call, a failed load
 * offers a retry, and an enrolled user sees progress.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.valmerix.class7.R;
import com.valmerix.server.ApiServer;

import org.junit.Test;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CourseDetailsTest extends CourseTestBase {

	private static final String TITLE = "Integers: the complete chapter";

	@Test
	public void serverDetailsAreShownCachedAndReadBack() throws Exception {
		open("101");
		assertEquals(TITLE, text(R.id.tvCourseTitle));
		assertEquals("By Asha Verma", text(R.id.tvUserName));
		assertTrue(shown(R.id.tvEnrollNow));
		assertEquals(1, server.calls("getCourseDetailsLogout").size());
		assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvCourseContents)).getAdapter().getItemCount());
		assertEquals(TITLE, cached("101").getCourseDetails().getTitle());
		// the next visit shows the fresh cached copy and asks the server nothing
		controller.pause().stop().destroy();
		open("101");
		assertEquals(TITLE, text(R.id.tvCourseTitle));
		assertEquals(1, server.calls("getCourseDetailsLogout").size());
		assertEquals(0, server.calls("getAllCourseDetails").size());
	}

	@Test
	public void cacheOlderThanEightHoursIsRefreshed() throws Exception {
		// Seven hours old is inside the eight-hour limit and nine hours is past it, so the same
		// stored copy is first kept and then replaced.
		store("101", "Cached title", System.currentTimeMillis() - 7 * 3600_000L);
		open("101");
		assertEquals("Cached title", text(R.id.tvCourseTitle));
		assertEquals(0, server.calls("getCourseDetailsLogout").size());
		controller.pause().stop().destroy();
		store("101", "Cached title", System.currentTimeMillis() - 9 * 3600_000L);
		open("101");
		waitFor(() -> text(R.id.tvCourseTitle).equals(TITLE));
		assertEquals(1, server.calls("getCourseDetailsLogout").size());
	}

	@Test
	public void pullToRefreshReloadsWithTokenAndStops() throws Exception {
		signIn("Asha Verma", "asha@example.com");
		open("101");
		SwipeRefreshLayout refresh = activity.findViewById(R.id.mSwipeRefreshLayout);
		// The listener is read from the private field by reflection so the refresh runs as a pull
		// gesture would trigger it.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		refresh.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		waitFor(() -> !refresh.isRefreshing());
		assertEquals(2, server.calls("getAllCourseDetails").size());
		// The second call is the refresh, and it sends an empty lastUpdateDateTime.
		assertEquals("", server.calls("getAllCourseDetails").get(1).param("lastUpdateDateTime"));
	}

	@Test
	public void failedLoadShowsErrorAndTryAgainLoads() throws Exception {
		start("999");
		waitFor(() -> shown(R.id.tvTryAgain));
		assertEquals("This course is not available.", text(R.id.tvPlaceholder));
		assertFalse(shown(R.id.mScroll));
		// Adding a course with id 999 after the failure makes the retry succeed, showing the
		// copied course's title.
		JsonObject course = server.course("102").deepCopy();
		course.addProperty("courseId", "999");
		server.courses().add(course);
		click(R.id.tvTryAgain);
		waitFor(() -> shown(R.id.mScroll));
		assertEquals("Integers practice set", text(R.id.tvCourseTitle));
	}

	@Test
	public void enrolledUserSeesProgress() throws Exception {
		ApiServer.User user = signIn("Asha Verma", "asha@example.com");
		user.enrolled.add("101");
		// The quiz is finished by posting straight to the server, so one of the course's three
		// contents is done before the screen opens: 1 of 3 gives 33%.
		HttpURLConnection finished = (HttpURLConnection) new URL(server.getBaseUrl() + "endOneTimeQuiz").openConnection();
		finished.setDoOutput(true);
		try (OutputStream out = finished.getOutputStream()) {
			out.write(("quizGuid=quiz-101&token=" + user.token).getBytes(StandardCharsets.UTF_8));
		}
		finished.getResponseCode();
		open("101");
		waitFor(() -> text(R.id.tvProgress).equals("33% done"));
		assertEquals(33, ((ProgressBar) activity.findViewById(R.id.pbCourseProgress)).getProgress());
		assertFalse(shown(R.id.tvEnrollNow));
	}
}
