package com.valmerix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the app's server: the calls of the test screen (TestActivity), from the tests in
 * tests.json. A one-time test is an attempt per user and quiz: started by attemptTest (which then
 * resumes it with the answers saved and the time left), answered by saveQuestionsAnswerOneTime,
 * scored from the saved answers by endOneTimeQuiz (marks for a right answer, minus the negative
 * marks for a wrong one). Ranks come from the scores of ended attempts and the other students'
 * scores in tests.json. Unsubscribed users start at most 5 new one-time tests and 3 dynamic tests
 * a day; reports of questions are kept, one per user and question.
 */
class TestApi {

	static final int FREE_TESTS_PER_DAY = 5, FREE_DYNAMIC_TESTS_PER_DAY = 3;

	private static class Attempt {
		final long startedAt = System.currentTimeMillis();
		final LocalDate day = LocalDate.now();
		final Map<Integer, String> answers = new HashMap<>();
		JsonObject result;
	}

	private final ApiServer server;
	private final JsonObject data;
	private final Map<Integer, JsonObject> questions = new LinkedHashMap<>();
	private final Map<String, Attempt> attempts = new HashMap<>();
	private final Map<String, List<LocalDate>> dynamicTests = new HashMap<>();
	private final Map<String, String> reports = new LinkedHashMap<>();

	private TestApi(ApiServer server) {
		this.server = server;
		try {
			data = ApiServer.readJson("tests.json").getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (JsonElement question : data.getAsJsonArray("questions")) {
			questions.put(question.getAsJsonObject().get("id").getAsInt(), question.getAsJsonObject());
		}
	}

	static void register(ApiServer server) {
		TestApi api = new TestApi(server);
		server.on("attemptTest", api::attemptTest);
		server.on("saveQuestionsAnswerOneTime", request -> api.saveAnswer(request, false));
		server.on("endOneTimeQuiz", request -> api.saveAnswer(request, true));
		server.on("getQuizResultPracticeStats", api::practiceStats);
		server.on("attemptTopicTest", api::topicTest);
		server.on("getDynamicTestQuestions", api::dynamicTest);
		server.on("reportQuestion", api::reportQuestion);
	}

	private Object attemptTest(ApiServer.Request request) throws ApiServer.ApiException {
		ApiServer.User user = request.user();
		JsonObject quiz = find("quizzes", "quizGuid", request.param("quizguid"));
		String key = user.id + "/" + request.param("quizguid");
		Attempt attempt = attempts.get(key);
		JsonObject answer = new JsonObject();
		if (attempt == null) {
			if (!user.subscribed && startedToday(user) >= FREE_TESTS_PER_DAY) {
				answer.addProperty("attemptLimit", 5);
				answer.addProperty("attemptMessage", "You have started " + FREE_TESTS_PER_DAY + " tests today, the most the free plan allows.");
				return answer;
			}
			attempt = new Attempt();
			attempts.put(key, attempt);
		}
		long remainingMs = quiz.get("duration").getAsLong() * 1000 - (System.currentTimeMillis() - attempt.startedAt);
		if (remainingMs <= 0 && attempt.result == null)
			end(user, quiz, attempt);
		answer.addProperty("id", quiz.get("id").getAsInt());
		answer.addProperty("title", quiz.get("title").getAsString());
		answer.addProperty("remainingSeconds", attempt.result == null ? remainingMs / 1000.0 : 0);
		answer.addProperty("isUseCalculator", quiz.get("isUseCalculator").getAsString());
		answer.add("questions", questionsOf(quiz, attempt.answers));
		return answer;
	}

	/** Saves the answer to one question of an open attempt; at the end, scores the attempt. */
	private Object saveAnswer(ApiServer.Request request, boolean end) throws ApiServer.ApiException {
		ApiServer.User user = request.user();
		JsonObject quiz = find("quizzes", "quizGuid", request.param("quizGuid"));
		Attempt attempt = attempts.get(user.id + "/" + request.param("quizGuid"));
		if (attempt == null)
			throw new ApiServer.ApiException(400, "This test has not been started.");
		if (attempt.result == null) {
			int questionId = request.intParam("QuestionId");
			if (!quiz.getAsJsonArray("questionIds").contains(new JsonPrimitive(questionId)))
				throw new ApiServer.ApiException(400, "This question is not in this test.");
			String value = request.param("selectedValue");
			if (value.isEmpty() || value.equalsIgnoreCase("N"))
				attempt.answers.remove(questionId);
			else
				attempt.answers.put(questionId, value);
		} else if (!end) {
			return status(409, "This test has already ended.");
		}
		if (!end)
			return status(200, "Answer saved");
		if (attempt.result == null)
			end(user, quiz, attempt);
		return attempt.result;
	}

	private void end(ApiServer.User user, JsonObject quiz, Attempt attempt) {
		double score = 0, total = 0;
		int correct = 0, incorrect = 0;
		for (JsonElement id : quiz.getAsJsonArray("questionIds")) {
			JsonObject question = questions.get(id.getAsInt());
			total += question.get("marks").getAsDouble();
			String given = attempt.answers.get(id.getAsInt());
			if (given == null)
				continue;
			if (given.trim().equalsIgnoreCase(question.get("answer").getAsString())) {
				correct++;
				score += question.get("marks").getAsDouble();
			} else {
				incorrect++;
				score -= question.get("negative").getAsDouble();
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("score", score);
		result.addProperty("totalMarks", total);
		result.addProperty("correct", correct);
		result.addProperty("incorrect", incorrect);
		result.addProperty("unattempted", quiz.getAsJsonArray("questionIds").size() - correct - incorrect);
		attempt.result = result;
		List<Double> scores = otherScores(quiz.get("quizGuid").getAsString(), user);
		result.addProperty("rank", rank(scores, score));
		result.addProperty("totalAttempt", scores.size() + 1);
	}

	/** Where a practise score stands among the one-time scores of the others. */
	private Object practiceStats(ApiServer.Request request) throws ApiServer.ApiException {
		ApiServer.User user = request.user();
		JsonObject quiz = find("quizzes", "id", request.param("QuizId"));
		double score;
		try {
			score = Double.parseDouble(request.param("CurrentScore"));
		} catch (NumberFormatException e) {
			throw new ApiServer.ApiException(400, "Invalid CurrentScore");
		}
		List<Double> scores = otherScores(quiz.get("quizGuid").getAsString(), user);
		int below = 0;
		for (double other : scores)
			if (other < score)
				below++;
		Map<String, Object> answer = new HashMap<>();
		answer.put("rank", rank(scores, score));
		answer.put("totalAttempt", scores.size() + 1);
		answer.put("percentile", String.format(Locale.ENGLISH, "%.1f", below * 100.0 / (scores.size() + 1)));
		return answer;
	}

	private Object topicTest(ApiServer.Request request) throws ApiServer.ApiException {
		request.user();
		JsonObject topic = find("topics", "topicId", request.param("topicId"));
		JsonObject answer = new JsonObject();
		answer.addProperty("title", topic.get("title").getAsString());
		answer.add("ques", questionsOf(topic, new HashMap<>()));
		return answer;
	}

	/** Up to "count" questions of the course at level "quesLevel" (0: any level). */
	private Object dynamicTest(ApiServer.Request request) throws ApiServer.ApiException {
		ApiServer.User user = request.user();
		String courseId = request.param("couId");
		if (server.course(courseId) == null)
			throw new ApiServer.ApiException(404, "This course is not available.");
		List<LocalDate> taken = dynamicTests.computeIfAbsent(String.valueOf(user.id), k -> new ArrayList<>());
		taken.removeIf(day -> !day.equals(LocalDate.now()));
		if (!user.subscribed && taken.size() >= FREE_DYNAMIC_TESTS_PER_DAY)
			throw new ApiServer.ApiException(403, "You have taken today's " + FREE_DYNAMIC_TESTS_PER_DAY + " free dynamic tests. Join Infinity to take as many as you like.");
		int count = request.intParam("count"), level = request.intParam("quesLevel");
		JsonArray picked = new JsonArray();
		for (JsonObject question : questions.values()) {
			if (picked.size() < count && question.get("courseId").getAsString().equals(courseId)
					&& (level == 0 || question.get("level").getAsInt() == level))
				picked.add(forApp(question, null));
		}
		if (picked.size() > 0)
			taken.add(LocalDate.now());
		JsonObject answer = new JsonObject();
		answer.addProperty("title", "Dynamic test");
		answer.add("ques", picked);
		return answer;
	}

	private Object reportQuestion(ApiServer.Request request) throws ApiServer.ApiException {
		ApiServer.User user = request.user();
		JsonObject question = questions.get(request.intParam("QuestionId"));
		if (question == null)
			return status(404, "This question no longer exists.");
		String key = user.id + "/" + question.get("id").getAsInt();
		if (reports.containsKey(key)) {
			Map<String, Object> answer = status(409, "You reported this question on: \"" + reports.get(key) + "\". The teacher will check it.");
			answer.put("headerText", "Already reported");
			return answer;
		}
		reports.put(key, request.param("ErrorMessage"));
		return status(200, "Thank you for reporting.");
	}

	// ---- helpers

	private JsonObject find(String list, String field, String value) throws ApiServer.ApiException {
		for (JsonElement element : data.getAsJsonArray(list)) {
			if (element.getAsJsonObject().get(field).getAsString().equals(value))
				return element.getAsJsonObject();
		}
		throw new ApiServer.ApiException(404, "This test is not available.");
	}

	private JsonArray questionsOf(JsonObject test, Map<Integer, String> answers) {
		JsonArray list = new JsonArray();
		for (JsonElement id : test.getAsJsonArray("questionIds"))
			list.add(forApp(questions.get(id.getAsInt()), answers.get(id.getAsInt())));
		return list;
	}

	/** The question as the app reads it, with the user's saved answer ("" when none). */
	private static JsonObject forApp(JsonObject question, String userAnswer) {
		JsonObject copy = question.deepCopy();
		copy.remove("courseId");
		copy.remove("level");
		copy.addProperty("userAnswer", userAnswer == null ? "" : userAnswer);
		return copy;
	}

	private int startedToday(ApiServer.User user) {
		int count = 0;
		for (Map.Entry<String, Attempt> entry : attempts.entrySet()) {
			if (entry.getKey().startsWith(user.id + "/") && entry.getValue().day.equals(LocalDate.now()))
				count++;
		}
		return count;
	}

	/** The one-time scores of the quiz: the other students' in tests.json and other users' ended attempts. */
	private List<Double> otherScores(String quizGuid, ApiServer.User user) {
		List<Double> scores = new ArrayList<>();
		JsonArray seeded = data.getAsJsonObject("otherScores").getAsJsonArray(quizGuid);
		if (seeded != null)
			for (JsonElement score : seeded)
				scores.add(score.getAsDouble());
		for (Map.Entry<String, Attempt> entry : attempts.entrySet()) {
			if (entry.getKey().endsWith("/" + quizGuid) && !entry.getKey().startsWith(user.id + "/") && entry.getValue().result != null)
				scores.add(entry.getValue().result.get("score").getAsDouble());
		}
		return scores;
	}

	private static int rank(List<Double> others, double score) {
		int rank = 1;
		for (double other : others)
			if (other > score)
				rank++;
		return rank;
	}

	private static Map<String, Object> status(int status, String message) {
		Map<String, Object> answer = new HashMap<>();
		answer.put("status", status);
		answer.put("message", message);
		return answer;
	}
}
