package com.valmerix.server;

/** STAND-IN for the app's server: the calls of the subscription screen (SubscriptionPaymentActivity). */
class SubscriptionApi {

	static void register(ApiServer server) {
		// The caller's profile. Users are not subscribed unless a test's own call sets it.
		server.on("getUserInfo", request -> server.userJson(request.user()));
	}
}
