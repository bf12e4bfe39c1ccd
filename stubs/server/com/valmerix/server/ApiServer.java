package com.valmerix.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A STAND-IN for the app's server, for tests and the start command only: a JDK HttpServer on
 * 127.0.0.1 (an ephemeral port) that answers the app's API calls from state it keeps in memory
 * and the catalog in catalog.json beside it.
 * <p>
 * Each call is a form POST to /&lt;methodName&gt;; a handler registered under that name answers it
 * (JoinApi, CourseApi, TestApi, StreakApi, SubscriptionApi: one file per screen, each with a static
 * register(ApiServer)). An answer is serialised with Gson. Errors: a non-2xx status with the JSON
 * body {"message": "..."} (throw {@link ApiException}), as the app's ResponseResolver reads them.
 */
public class ApiServer {

	/** Answers one API call; the returned object is sent as JSON. */
	public interface Handler {
		Object handle(Request request) throws ApiException;
	}

	/** An error answer: HTTP status and the message the app shows. */
	public static class ApiException extends Exception {
		public final int status;

		public ApiException(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A user account. */
	public static class User {
		public final int id;
		public final String name, email, password, token;
		public String gender = "";
		public boolean subscribed;
		public boolean mobileVerified;
		public String couponCode = "";
		/** ids of the courses this user is enrolled in, in enrolment order */
		public final Set<String> enrolled = new LinkedHashSet<>();

		User(int id, String name, String email, String password, String token) {
			this.id = id;
			this.name = name;
			this.email = email;
			this.password = password;
			this.token = token;
		}
	}

	/** One API call as received. */
	public class Request {
		public final String method;
		public final Map<String, String> params;
		/** Set once the answer has been sent. */
		public volatile boolean answered;

		Request(String method, Map<String, String> params) {
			this.method = method;
			this.params = params;
		}

		/** The field's value, "" when absent. */
		public String param(String key) {
			String value = params.get(key);
			return value == null ? "" : value;
		}

		/** The field as a number; an error answer when it is missing or not a number. */
		public int intParam(String key) throws ApiException {
			try {
				return Integer.parseInt(param(key).trim());
			} catch (NumberFormatException e) {
				throw new ApiException(400, "Invalid " + key);
			}
		}

		/** The user whose "token" this call carries; an error answer (401) when it is empty or unknown. */
		public User user() throws ApiException {
			User user = usersByToken.get(param("token"));
			if (user == null) {
				throw new ApiException(401, "Your session has expired. Please log in again.");
			}
			return user;
		}

		/** The caller if the call carries a known token, else null (for calls that work signed out too). */
		public User userOrNull() {
			return usersByToken.get(param("token"));
		}
	}

	public static final Gson GSON = new Gson();

	private final HttpServer http;
	private final Map<String, Handler> handlers = new HashMap<>();
	private final Map<String, User> usersByEmail = new LinkedHashMap<>();
	private final Map<String, User> usersByToken = new HashMap<>();
	private final List<Request> calls = Collections.synchronizedList(new ArrayList<>());
	/** The catalog: categories at each level and courses with their contents (catalog.json). */
	public final JsonObject catalog;

	private ApiServer() throws IOException {
		catalog = readJson("catalog.json").getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		JoinApi.register(this);
		CourseApi.register(this);
		TestApi.register(this);
		StreakApi.register(this);
		SubscriptionApi.register(this);
	}

	/** Starts a fresh server (empty state, catalog loaded) on 127.0.0.1 and an ephemeral port. */
	public static ApiServer start() throws IOException {
		ApiServer server = new ApiServer();
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** e.g. http://127.0.0.1:41234/ */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Routes POST /name to the handler. */
	public void on(String name, Handler handler) {
		handlers.put(name, handler);
	}

	/** Every call received so far with the given method name, oldest first. */
	public List<Request> calls(String method) {
		List<Request> result = new ArrayList<>();
		synchronized (calls) {
			for (Request call : calls) {
				if (call.method.equals(method)) {
					result.add(call);
				}
			}
		}
		return result;
	}

	// ---- users

	/** Creates an account (as sign-up does) and gives it a token. */
	public synchronized User addUser(String name, String email, String password) {
		User user = new User(usersByEmail.size() + 1, name, email, password, UUID.randomUUID().toString());
		usersByEmail.put(email.toLowerCase(), user);
		usersByToken.put(user.token, user);
		return user;
	}

	/** The account with this email, or null. */
	public synchronized User findUser(String email) {
		return email == null ? null : usersByEmail.get(email.toLowerCase());
	}

	/** The user as the app's UserData reads it. */
	public JsonObject userJson(User user) {
		JsonObject json = new JsonObject();
		json.addProperty("userId", user.id);
		json.addProperty("name", user.name);
		json.addProperty("email", user.email);
		json.addProperty("token", user.token);
		json.addProperty("showCourses", !user.enrolled.isEmpty());
		json.addProperty("subscribed", user.subscribed);
		json.addProperty("mobileVerified", user.mobileVerified);
		json.addProperty("couponCode", user.couponCode);
		return json;
	}

	// ---- catalog

	/** The catalog's courses (each with "courseId", "catId", "contents" ...). */
	public JsonArray courses() {
		return catalog.getAsJsonArray("courses");
	}

	/** The catalog's course with this id (the catalog's own object: copy it before changing an answer), or null. */
	public JsonObject course(String courseId) {
		for (JsonElement element : courses()) {
			if (element.getAsJsonObject().get("courseId").getAsString().equals(courseId)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** A JSON data file of the stand-in (catalog.json or a screen's own file in stubs/server). */
	public static JsonElement readJson(String file) throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream("/" + file)) {
			if (in == null) {
				throw new IOException("stand-in data file missing: " + file);
			}
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	// ---- HTTP

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		Object answer;
		Request request = null;
		try {
			String method = exchange.getRequestURI().getPath().replaceFirst("^/", "");
			request = new Request(method, parseForm(readBody(exchange.getRequestBody())));
			calls.add(request);
			Handler handler = handlers.get(method);
			if (handler == null) {
				throw new ApiException(404, "Unknown API method " + method);
			}
			synchronized (this) {
				answer = handler.handle(request);
			}
		} catch (ApiException e) {
			status = e.status;
			answer = Collections.singletonMap("message", e.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			answer = Collections.singletonMap("message", "Server error: " + e);
		}
		byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		if (request != null) {
			request.answered = true;
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	// ---- SubscriptionApi

	/** The account with this id, or null. */
	public synchronized User findUserById(int id) {
		for (User user : usersByEmail.values()) {
			if (user.id == id) {
				return user;
			}
		}
		return null;
	}
}
