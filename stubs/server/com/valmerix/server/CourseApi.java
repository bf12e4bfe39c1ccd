package com.valmerix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** STAND-IN for the app's server: the calls of the course screen (CourseActivity). */
class CourseApi {

	/** A stored "raise a demand" request. */
	static class Demand {
		final int userId;
		final String courseId, topic, forumId;
		final int type;

		Demand(int userId, String courseId, String topic, int type, String forumId) {
			this.userId = userId;
			this.courseId = courseId;
			this.topic = topic;
			this.type = type;
			this.forumId = forumId;
		}
	}

	static void register(ApiServer server) {
		JsonObject data;
		try {
			data = ApiServer.readJson("course.json").getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		JsonObject subCourses = data.getAsJsonObject("subCourses");
		// course id -> (user id -> rating); a user's new rating replaces the old one
		Map<String, Map<Integer, Float>> ratings = new HashMap<>();
		List<Demand> demands = new ArrayList<>();

		// Details: the catalog's course as this user sees it (enrolled, own rating), the live
		// average rating and learner count, its contents and sub-courses.
		ApiServer.Handler details = request -> {
			ApiServer.User user = request.method.equals("getAllCourseDetails") ? request.user() : null;
			JsonObject course = catalogCourse(server, request.param("courseId"));
			JsonObject answer = new JsonObject();
			answer.add("courseDetails", courseJson(ratings, course, user));
			answer.add("courseContentList", course.getAsJsonArray("contents").deepCopy());
			JsonArray subs = new JsonArray();
			if (subCourses.has(request.param("courseId"))) {
				for (JsonElement id : subCourses.getAsJsonArray(request.param("courseId"))) {
					subs.add(courseJson(ratings, catalogCourse(server, id.getAsString()), user));
				}
			}
			answer.add("subCourses", subs);
			answer.addProperty("lastUpdateTime", "");
			return answer;
		};
		server.on("getAllCourseDetails", details);
		server.on("getCourseDetailsLogout", details);

		// Progress: the share of the course's tests this user has finished (endOneTimeQuiz received).
		server.on("getCourseProgress", request -> {
			ApiServer.User user = request.user();
			JsonArray contents = catalogCourse(server, request.param("courseId")).getAsJsonArray("contents");
			int done = 0;
			for (JsonElement content : contents) {
				JsonElement guid = content.getAsJsonObject().get("quizGuid");
				for (ApiServer.Request end : server.calls("endOneTimeQuiz")) {
					if (guid != null && guid.getAsString().equals(end.param("quizGuid")) && user.token.equals(end.param("token"))) {
						done++;
						break;
					}
				}
			}
			return Map.of("progress", String.valueOf(contents.size() == 0 ? 0 : done * 100 / contents.size()));
		});

		server.on("enrollCourse", request -> {
			ApiServer.User user = request.user();
			JsonObject course = catalogCourse(server, request.param("CourseId"));
			user.enrolled.add(request.param("CourseId"));
			return status(200, "You have joined " + course.get("title").getAsString() + ".");
		});

		server.on("removeEnrolledCourse", request -> {
			ApiServer.User user = request.user();
			if (!user.enrolled.remove(request.param("CourseId"))) {
				throw new ApiServer.ApiException(400, "You are not enrolled in this course.");
			}
			return status(200, "You have left the course.");
		});

		server.on("updateCourseRating", request -> {
			ApiServer.User user = request.user();
			catalogCourse(server, request.param("CourseId"));
			float rating;
			try {
				rating = Float.parseFloat(request.param("Rating"));
			} catch (NumberFormatException e) {
				rating = 0;
			}
			if (rating < 1 || rating > 5) {
				throw new ApiServer.ApiException(400, "Please pick a rating.");
			}
			ratings.computeIfAbsent(request.param("CourseId"), k -> new HashMap<>()).put(user.id, rating);
			return status(200, "Thank you for rating this course.");
		});

		// Contents of any course whose title holds the query, ignoring case.
		server.on("searchContentAutoComplete", request -> {
			String query = request.param("query").trim().toLowerCase(Locale.ROOT);
			JsonArray found = new JsonArray();
			for (JsonElement course : server.courses()) {
				for (JsonElement element : course.getAsJsonObject().getAsJsonArray("contents")) {
					JsonObject content = element.getAsJsonObject();
					if (!query.isEmpty() && content.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query)) {
						JsonObject item = new JsonObject();
						item.add("conId", content.get("conId"));
						item.add("type", content.get("type"));
						item.add("title", content.get("title"));
						found.add(item);
					}
				}
			}
			return found;
		});

		// A demand is posted as a community question (forumId). The same topic again for the same
		// course is blocked: the asker's own repeat plainly, anyone else's with a link to the question.
		server.on("saveDemand", request -> {
			ApiServer.User user = request.user();
			String topic = request.param("Topic").trim();
			int type = request.intParam("DemandType");
			if (topic.isEmpty() || type < 1 || type > 3) {
				throw new ApiServer.ApiException(400, "Please pick a type and enter a related topic.");
			}
			for (Demand demand : demands) {
				if (demand.courseId.equals(request.param("SuggestedCourseId")) && demand.topic.equalsIgnoreCase(topic)) {
					Map<String, Object> answer = status(200, demand.userId == user.id
							? "You have already asked for this topic. The course creator will add it soon."
							: "This was already asked in the community: <a href=\"" + server.getBaseUrl() + "forum/" + demand.forumId + "\">see the question</a> and its answers.");
					answer.put("blocked", true);
					return answer;
				}
			}
			Demand demand = new Demand(user.id, request.param("SuggestedCourseId"), topic, type, "F" + (demands.size() + 1));
			demands.add(demand);
			Map<String, Object> answer = status(200, "Request received");
			answer.put("forumId", demand.forumId);
			return answer;
		});

		// Courses of the same category, the current one left out.
		server.on("getRelatedCourses", request -> {
			JsonArray related = new JsonArray();
			for (JsonElement element : server.courses()) {
				JsonObject course = element.getAsJsonObject();
				if (course.get("catId").getAsString().equals(request.param("catId"))
						&& !course.get("courseId").getAsString().equals(request.param("currentCourseId"))) {
					related.add(courseJson(ratings, course, request.userOrNull()));
				}
			}
			return related;
		});

		// Google sign-in: the account of the email given, or else of the ID token's "email" claim
		// (the token is not verified: a stand-in); a new email gets an account, as sign-up does.
		server.on("loginWithGoogle", request -> {
			String email = request.param("Email").trim();
			String name = request.param("FullName").trim();
			if (email.isEmpty()) {
				JsonObject claims = tokenClaims(request.param("IdToken"));
				email = claims.has("email") ? claims.get("email").getAsString() : "";
				name = claims.has("name") ? claims.get("name").getAsString() : email;
			}
			if (email.isEmpty()) {
				throw new ApiServer.ApiException(401, "Google sign-in failed. Please try again.");
			}
			ApiServer.User user = server.findUser(email);
			return server.userJson(user != null ? user : server.addUser(name, email, ""));
		});

		server.on("loginWithPassword", request -> {
			ApiServer.User user = server.findUser(request.param("Email").trim());
			if (user == null || user.password.isEmpty() || !user.password.equals(request.param("Password"))) {
				throw new ApiServer.ApiException(401, "Wrong email or password.");
			}
			return server.userJson(user);
		});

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

	private static JsonObject catalogCourse(ApiServer server, String courseId) throws ApiServer.ApiException {
		JsonObject course = server.course(courseId);
		if (course == null) {
			throw new ApiServer.ApiException(404, "This course is not available.");
		}
		return course;
	}

	/** The course as the app's Course reads it, with the ratings and enrolments made on this server. */
	private static JsonObject courseJson(Map<String, Map<Integer, Float>> ratings, JsonObject catalogCourse, ApiServer.User user) {
		JsonObject course = catalogCourse.deepCopy();
		course.remove("contents");
		String courseId = course.get("courseId").getAsString();
		Map<Integer, Float> given = ratings.getOrDefault(courseId, Map.of());
		int count = course.get("usersRated").getAsInt();
		double sum = course.get("avgRating").getAsDouble() * count;
		for (float rating : given.values()) {
			sum += rating;
		}
		count += given.size();
		course.addProperty("avgRating", count == 0 ? 0 : sum / count);
		course.addProperty("usersRated", count);
		course.addProperty("isEnrolled", user != null && user.enrolled.contains(courseId));
		course.addProperty("rated", user != null && given.containsKey(user.id) ? given.get(user.id) : 0);
		return course;
	}

	private static Map<String, Object> status(int status, String message) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("status", status);
		answer.put("message", message);
		return answer;
	}

	/** The claims of a JWT (its middle part); an empty object when it cannot be read. */
	private static JsonObject tokenClaims(String idToken) {
		try {
			String[] parts = idToken.split("\\.");
			return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}
}
