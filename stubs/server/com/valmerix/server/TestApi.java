package com.valmerix.server;

/** STAND-IN for the app's server: the calls of the test screen (TestActivity). */
class TestApi {

	static void register(ApiServer server) {
	}
}
