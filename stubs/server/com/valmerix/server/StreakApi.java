package com.valmerix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * STAND-IN for the app's server: the calls of the streak screen (StreakDetailsActivity).
 * saveStreakData stores one streak day per user and date; the week, the stats and the leaderboard
 * are worked out from the stored days, the recommendations from the catalog.
 */
class StreakApi {

	/** A goal day: this many seconds of reading. */
	private static final long DAILY_GOAL_SECONDS = 600;
	/** Recommendations of each kind. */
	private static final int RECOMMENDED = 5;

	/** One stored day: the seconds read and the streak and learning days the app counted. */
	private static class Day {
		final long readTime;
		final int streakCount, totalDays;

		Day(long readTime, int streakCount, int totalDays) {
			this.readTime = readTime;
			this.streakCount = streakCount;
			this.totalDays = totalDays;
		}
	}

	static void register(ApiServer server) {
		// user -> date -> day; a date sent again replaces that day
		Map<ApiServer.User, TreeMap<LocalDate, Day>> days = new HashMap<>();

		server.on("saveStreakData", request -> {
			ApiServer.User user = request.user();
			LocalDate date;
			long readTime;
			try {
				date = LocalDate.parse(request.param("date"));
				readTime = Long.parseLong(request.param("readtime"));
			} catch (DateTimeParseException | NumberFormatException e) {
				throw new ApiServer.ApiException(400, "Invalid streak day");
			}
			Day day = new Day(readTime, request.intParam("streakcount"), request.intParam("totaldays"));
			days.computeIfAbsent(user, u -> new TreeMap<>()).put(date, day);
			Map<String, Object> answer = new HashMap<>();
			answer.put("status", 200);
			answer.put("message", "Streak saved");
			return answer;
		});

		// This week, Monday to today: the seconds read each day ("0" for a day not stored).
		server.on("getWeeklyStreakData", request -> {
			TreeMap<LocalDate, Day> stored = days.getOrDefault(request.user(), new TreeMap<>());
			LocalDate today = LocalDate.now();
			List<Map<String, String>> week = new ArrayList<>();
			for (LocalDate date = today.with(DayOfWeek.MONDAY); !date.isAfter(today); date = date.plusDays(1)) {
				Day day = stored.get(date);
				Map<String, String> entry = new HashMap<>();
				entry.put("date", date.toString());
				entry.put("readTime", String.valueOf(day == null ? 0 : day.readTime));
				week.add(entry);
			}
			return week;
		});

		server.on("getLearningStats", request -> {
			ApiServer.User user = request.user();
			TreeMap<LocalDate, Day> stored = days.getOrDefault(user, new TreeMap<>());
			int longest = 0, learningDays = 0;
			for (Day day : stored.values()) {
				longest = Math.max(longest, day.streakCount);
				if (day.readTime >= DAILY_GOAL_SECONDS) {
					learningDays++;
				}
			}
			// tests taken: the different tests this user has started
			Set<String> tests = new HashSet<>();
			for (ApiServer.Request call : server.calls("attemptTest")) {
				if (call.param("token").equals(user.token)) {
					tests.add(call.param("quizguid"));
				}
			}
			Map<String, String> stats = new HashMap<>();
			stats.put("totalReadTime", String.valueOf(seconds(stored)));
			stats.put("longestStreakCount", String.valueOf(longest));
			stats.put("totalLearningDays", String.valueOf(learningDays));
			stats.put("docCount", "0"); // no call of this app tells the server of a document read
			stats.put("testCount", String.valueOf(tests.size()));
			stats.put("streakCount", String.valueOf(currentStreak(stored)));
			return stats;
		});

		// Everyone with stored days, longest current streak first, then most minutes.
		server.on("getStreakLeaderBoard", request -> {
			request.user();
			List<ApiServer.User> users = new ArrayList<>(days.keySet());
			users.sort(Comparator.comparingInt((ApiServer.User u) -> currentStreak(days.get(u))).reversed()
					.thenComparing(Comparator.comparingLong((ApiServer.User u) -> seconds(days.get(u))).reversed()));
			List<Map<String, String>> rows = new ArrayList<>();
			for (ApiServer.User user : users) {
				Map<String, String> row = new HashMap<>();
				row.put("userId", String.valueOf(user.id));
				row.put("userName", user.name);
				row.put("userImage", server.getBaseUrl() + "userImage/" + user.id);
				row.put("streakCount", String.valueOf(currentStreak(days.get(user))));
				row.put("streakReadAllMinutes", String.valueOf(seconds(days.get(user)) / 60));
				rows.add(row);
			}
			return rows;
		});

		// Documents and tests of the user's courses (of the whole catalog before any enrolment).
		server.on("getRecommendations", request -> {
			ApiServer.User user = request.user();
			List<Map<String, Object>> documents = new ArrayList<>(), tests = new ArrayList<>();
			for (JsonElement element : server.courses()) {
				JsonObject course = element.getAsJsonObject();
				String courseId = course.get("courseId").getAsString();
				if (!user.enrolled.isEmpty() && !user.enrolled.contains(courseId)) {
					continue;
				}
				for (JsonElement item : course.getAsJsonArray("contents")) {
					JsonObject content = item.getAsJsonObject();
					String type = content.get("type").getAsString();
					Map<String, Object> row = new HashMap<>();
					row.put("title", content.get("title").getAsString());
					if (type.equals("test") && tests.size() < RECOMMENDED) {
						row.put("id", content.get("quizGuid").getAsString());
						row.put("courseId", courseId);
						tests.add(row);
					} else if (!type.equals("test") && documents.size() < RECOMMENDED) {
						row.put("conId", content.get("conId").getAsLong());
						row.put("type", type);
						documents.add(row);
					}
				}
			}
			Map<String, Object> answer = new HashMap<>();
			answer.put("content", documents);
			answer.put("test", tests);
			return answer;
		});
	}

	/** All the seconds read on the stored days. */
	private static long seconds(TreeMap<LocalDate, Day> stored) {
		long seconds = 0;
		for (Day day : stored.values()) {
			seconds += day.readTime;
		}
		return seconds;
	}

	/** The streak of the last stored day, if that day is today or yesterday; else the streak has ended. */
	private static int currentStreak(TreeMap<LocalDate, Day> stored) {
		if (stored.isEmpty() || stored.lastKey().isBefore(LocalDate.now().minusDays(1))) {
			return 0;
		}
		return stored.lastEntry().getValue().streakCount;
	}
}
