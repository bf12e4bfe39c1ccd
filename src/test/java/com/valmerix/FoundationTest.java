package com.valmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmerix.activity.HomeActivity;
import com.valmerix.class7.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.progress.LoadingDialog;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A named screen opens; API calls reach the server stand-in and come back on the main thread; reminders post. */
public class FoundationTest extends AppTestBase {

	@Test
	public void screenOpensAndApiAnswersOrRefuses() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup content = home.findViewById(android.R.id.content);
		assertEquals("Home", ((TextView) content.getChildAt(0)).getText().toString());
		signIn("Asha Verma", "asha@example.com");
		final Object[] result = new Object[2];
		for (final String token : new String[]{new UserSession(home).getToken(), "unknown"}) {
			CommonParams params = new CommonParams.Builder().add("apiKey", "YOUR_API_KEY").add("token", token).build();
			RestClient.getNewApiInterface().getUserInfo(params.getMap()).enqueue(new ResponseResolver<UserData>(home, "GetUserInfo", params.toString()) {
				@Override
				public void success(UserData userData) {
					result[0] = userData;
				}

				@Override
				public void failure(APIError error) {
					result[1] = error;
				}
			});
			waitFor(() -> result[token.equals("unknown") ? 1 : 0] != null);
		}
		assertEquals("Asha Verma", ((UserData) result[0]).getName());
		assertEquals(401, ((APIError) result[1]).getStatusCode());
		assertTrue(((APIError) result[1]).getMessage().contains("session"));
	}

	@Test
	public void reminderPostsNotificationThatOpensItsScreenWithTheExtras() {
		Intent open = new Intent(context, HomeActivity.class);
		Intent alarm = new Intent(context, MyNotificationPublisher.class)
				.putExtra("intent", open).putExtra("title", "Don't miss out").putExtra("text", "Pick a category")
				.putExtra("catId", "12");
		new MyNotificationPublisher().onReceive(context, alarm);
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		Notification posted = shadowOf(manager).getNotification(MyNotificationPublisher.DEFAULT_ID);
		assertEquals("Don't miss out", shadowOf(posted).getContentTitle().toString());
		Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("12", opened.getStringExtra("catId"));
	}

	@Test
	public void unreachableServerIsNoInternetAndShownWhenAsked() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		server.stop();
		final APIError[] result = new APIError[1];
		RestClient.getNewApiInterface().getUserInfo(new CommonParams.Builder().add("token", "").build().getMap())
				.enqueue(new ResponseResolver<UserData>(home, true, true, "GetUserInfo", "") {
					@Override
					public void success(UserData userData) {
					}

					@Override
					public void failure(APIError error) {
						result[0] = error;
					}
				});
		assertTrue(LoadingDialog.isShowing());
		waitFor(() -> result[0] != null);
		assertTrue(result[0].isNoInternet());
		assertTrue(!LoadingDialog.isShowing());
		assertEquals(home.getString(R.string.no_internet),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}
}
