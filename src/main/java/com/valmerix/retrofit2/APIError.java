package com.valmerix.retrofit2;

/**
 * A failed API call: the server's HTTP status and message (statusCode 0 when no answer came),
 * or no connection at all (isNoInternet).
 */
public class APIError {

	private final int statusCode;
	private final String message;
	private final boolean noInternet;

	public APIError(int statusCode, String message, boolean noInternet) {
		this.statusCode = statusCode;
		this.message = message;
		this.noInternet = noInternet;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}

	public boolean isNoInternet() {
		return noInternet;
	}
}
