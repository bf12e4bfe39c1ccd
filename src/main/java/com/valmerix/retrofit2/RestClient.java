package com.valmerix.retrofit2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the app's API client. The server's address is a setting: the system property
 * {@link #BASE_URL_PROPERTY} (e.g. -Dvalmerix.api.url=http://127.0.0.1:8642/), by default
 * {@link #DEFAULT_BASE_URL}, on this machine. Callbacks run on the main thread, as on a device.
 */
public class RestClient {

	public static final String BASE_URL_PROPERTY = "valmerix.api.url";
	public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8642/";
	private static final int DEFAULT_TIMEOUT_SECONDS = 30;

	public static String getBaseUrl() {
		return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
	}

	public static ApiInterface getNewApiInterface() {
		return getNewApiInterface(DEFAULT_TIMEOUT_SECONDS);
	}

	/** @param timeoutSeconds connect/read/write timeout of this client's calls */
	public static ApiInterface getNewApiInterface(int timeoutSeconds) {
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
				.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
				.writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
				.build();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		return new Retrofit.Builder()
				.baseUrl(getBaseUrl())
				.client(client)
				.addConverterFactory(GsonConverterFactory.create())
				.callbackExecutor(new Executor() {
					@Override
					public void execute(Runnable command) {
						mainHandler.post(command);
					}
				})
				.build()
				.create(ApiInterface.class);
	}
}
