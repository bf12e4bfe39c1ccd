package com.valmerix.server;

import java.util.HashMap;
import java.util.Map;

/** STAND-IN for the app's server: the calls of the course screen (CourseActivity). */
class CourseApi {

	static void register(ApiServer server) {
		// A share link for a course or test (also TestActivity's): the link names what is shared
		// ("Id" of kind "type"), who shares it and from where ("linkType").
		server.on("createWebUrl", request -> {
			ApiServer.User user = request.user();
			Map<String, Object> answer = new HashMap<>();
			answer.put("status", 200);
			answer.put("url", server.getBaseUrl() + "share/" + request.intParam("type") + "/" + request.param("Id")
					+ "?ref=" + user.id + "&src=" + request.intParam("linkType"));
			return answer;
		});
	}
}
