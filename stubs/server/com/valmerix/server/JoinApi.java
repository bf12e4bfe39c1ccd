/*
 * Registers handlers on the given server for sign-up, catalog browsing, case-insensitive title
 * search and enrolment in several courses at once. Each handler reads the request's parameters,
 * walks the server's catalog arrays and builds its Gson answer through the category and course
 * helpers, which trim entries to the fields sent back. Enrolment checks every listed id before it
 * adds any, so a bad id leaves the user's enrolments unchanged.
 */
package com.valmerix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

		// The browsing calls work signed out too (the screen is the app's first).
		server.on("getMainCategories", request -> categoryList(server.catalog.getAsJsonArray("mainCategories")));

		// A main category's sub-categories, grouped under their headings in catalog order.
		server.on("getDividedSubCategoriesList", request -> {
			String mainId = request.param("MainCategoryId");
			if (find(server.catalog.getAsJsonArray("mainCategories"), mainId) == null) {
				throw new ApiServer.ApiException(404, "This category is no longer available.");
			}
			Map<String, JsonArray> groups = new LinkedHashMap<>();
			for (JsonElement element : server.catalog.getAsJsonArray("subCategories")) {
				JsonObject sub = element.getAsJsonObject();
				if (sub.get("mainCategoryId").getAsString().equals(mainId)) {
					groups.computeIfAbsent(sub.get("heading").getAsString(), heading -> new JsonArray()).add(category(sub));
				}
			}
			JsonArray answer = new JsonArray();
			for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
				JsonObject divided = new JsonObject();
				divided.addProperty("catTitleHeading", group.getKey());
				divided.add("subCategoryList", group.getValue());
				answer.add(divided);
			}
			return answer;
		});

		server.on("getSubCategoriesOrCoursesList", request -> content(server, request, Arrays.asList(request.param("CategoryId"))));

		server.on("getCategoriesCoursesList", request -> content(server, request, Arrays.asList(request.param("CategoryIds").split(","))));

		// Courses and categories (any level) whose title holds the query, ignoring case.
		server.on("searchCourseWithCategories", request -> {
			String query = request.param("query").trim().toLowerCase(Locale.ROOT);
			JsonObject answer = new JsonObject();
			JsonArray courses = new JsonArray(), categories = new JsonArray();
			answer.add("courses", courses);
			answer.add("categories", categories);
			if (query.isEmpty()) {
				return answer;
			}
			for (JsonElement element : server.courses()) {
				if (matches(element, query)) {
					courses.add(course(element.getAsJsonObject(), request.userOrNull()));
				}
			}
			for (String level : new String[]{"subCategories", "childCategories"}) {
				for (JsonElement element : server.catalog.getAsJsonArray(level)) {
					if (matches(element, query)) {
						categories.add(category(element.getAsJsonObject()));
					}
				}
			}
			return answer;
		});

		// Enrols the caller in every listed course; one unknown id refuses the whole call.
		server.on("enrollMultipleCourses", request -> {
			ApiServer.User user = request.user();
			List<String> ids = Arrays.asList(request.param("CourseIdListCommaSeprated").split(","));
			for (String id : ids) {
				if (server.course(id.trim()) == null) {
					throw new ApiServer.ApiException(404, "A course you picked is no longer available.");
				}
			}
			for (String id : ids) {
				user.enrolled.add(id.trim());
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("status", 200);
			answer.addProperty("message", "You have joined " + ids.size() + (ids.size() == 1 ? " course." : " courses."));
			return answer;
		});
	}

	/** What the categories hold: their child categories and their courses. */
	private static JsonObject content(ApiServer server, ApiServer.Request request, List<String> ids) throws ApiServer.ApiException {
		JsonArray categories = new JsonArray(), courses = new JsonArray();
		for (String raw : ids) {
			String id = raw.trim();
			if (find(server.catalog.getAsJsonArray("subCategories"), id) == null && find(server.catalog.getAsJsonArray("childCategories"), id) == null) {
				throw new ApiServer.ApiException(404, "This category is no longer available.");
			}
			for (JsonElement element : server.catalog.getAsJsonArray("childCategories")) {
				if (element.getAsJsonObject().get("parentId").getAsString().equals(id)) {
					categories.add(category(element.getAsJsonObject()));
				}
			}
			for (JsonElement element : server.courses()) {
				if (element.getAsJsonObject().get("catId").getAsString().equals(id)) {
					courses.add(course(element.getAsJsonObject(), request.userOrNull()));
				}
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("categories", categories);
		answer.add("courses", courses);
		return answer;
	}

	private static JsonArray categoryList(JsonArray entries) {
		JsonArray list = new JsonArray();
		for (JsonElement element : entries) {
			list.add(category(element.getAsJsonObject()));
		}
		return list;
	}

	/** A category as the app's Category reads it. */
	private static JsonObject category(JsonObject entry) {
		JsonObject category = new JsonObject();
		category.add("id", entry.get("id"));
		category.add("title", entry.get("title"));
		category.add("orderBy", entry.get("orderBy"));
		return category;
	}

	/** A course for a list: the catalog's entry without its contents, and whether the caller is enrolled. */
	private static JsonObject course(JsonObject entry, ApiServer.User user) {
		JsonObject course = entry.deepCopy();
		course.remove("contents");
		course.addProperty("isEnrolled", user != null && user.enrolled.contains(entry.get("courseId").getAsString()));
		return course;
	}

	private static JsonObject find(JsonArray entries, String id) {
		for (JsonElement element : entries) {
			if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean matches(JsonElement entry, String query) {
		return entry.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT).contains(query);
	}
}
