package com.valmerix.server;

/** STAND-IN for the app's server: the calls of the join-course screen (JoinNewCourseActivity). */
class JoinApi {

	static void register(ApiServer server) {
		// Sign-up: a new email gets an account and a token; a known one is refused with 402.
		server.on("signUp", request -> {
			String email = request.param("Email").trim();
			if (email.isEmpty() || request.param("Password").isEmpty()) {
				throw new ApiServer.ApiException(400, "Please enter your email and a password.");
			}
			if (server.findUser(email) != null) {
				throw new ApiServer.ApiException(402, "An account with this email already exists. Please log in.");
			}
			ApiServer.User user = server.addUser(request.param("FullName").trim(), email, request.param("Password"));
			user.gender = request.param("Gender");
			return server.userJson(user);
		});
	}
}
