package com.valmerix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.valmerix.activity.PaymentOptionActivity;
import com.valmerix.datamodels.UserData;
import com.valmerix.progress.LoadingDialog;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.server.ApiServer;
import com.valmerix.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: each test gets a fresh API server stand-in on 127.0.0.1 that RestClient
 * points at, and the library providers a device would create at start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer server;
	protected Context context;

	@Before
	public void startApp() throws Exception {
		server = ApiServer.start();
		System.setProperty(RestClient.BASE_URL_PROPERTY, server.getBaseUrl());
		context = ApplicationProvider.getApplicationContext();
		Robolectric.setupContentProvider(PicassoProvider.class);
		FacebookSdk.setExecutor(r -> { }); // the SDK's own background calls would go off this machine
		Robolectric.setupContentProvider(FacebookInitProvider.class);
	}

	@After
	public void stopApp() {
		LoadingDialog.dismiss();
		PaymentOptionActivity.answerNextPaymentWith(PaymentOptionActivity.RESULT_FAILED); // an answer a test left unused ends with it
		System.clearProperty(RestClient.BASE_URL_PROPERTY);
		server.stop();
	}

	/** Creates an account on the server and signs it in on the device, as sign-up does. */
	protected ApiServer.User signIn(String name, String email) {
		ApiServer.User user = server.addUser(name, email, "secret");
		new UserSession(context).saveUserData(ApiServer.GSON.fromJson(server.userJson(user), UserData.class));
		return user;
	}

	/** Waits until the server has answered the first count calls of the method, and runs the main looper on their answers. */
	protected void waitForAnswers(String method, int count) throws InterruptedException {
		waitFor(() -> server.calls(method).size() >= count && server.calls(method).subList(0, count).stream().allMatch(call -> call.answered));
		Thread.sleep(50); // the client hands the answer on to the main thread
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (e.g. a server answer was shown); fails after 5 s. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
