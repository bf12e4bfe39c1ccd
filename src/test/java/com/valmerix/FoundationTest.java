package com.valmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.valmerix.activity.HomeActivity;
import com.valmerix.datamodels.UserData;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A named screen opens, and API calls reach the server stand-in and come back on the main thread. */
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
}
