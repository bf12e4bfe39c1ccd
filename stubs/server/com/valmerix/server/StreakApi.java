package com.valmerix.server;

/** STAND-IN for the app's server: the calls of the streak screen (StreakDetailsActivity). */
class StreakApi {

	static void register(ApiServer server) {
	}
}
