package com.valmerix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * STAND-IN for the app's server: the calls of the subscription screen (SubscriptionPaymentActivity).
 * Plans, coupons, the offer and the support numbers come from plans.json; prices, codes and links
 * are computed from it, the request and what this server holds. Every user is unsubscribed, has no
 * wallet money and has paid nothing, unless a test's own call ({@link #subscribe}, {@link #setWallet},
 * {@link #recordPayment}) says otherwise. Plan types: 1 monthly, 2 one year, 4 two years.
 */
public class SubscriptionApi {

	/** What one server holds for these calls. */
	static class State {
		final JsonObject plans;
		final long offerEnds;
		final Map<Integer, Integer> wallet = new HashMap<>();
		final Map<Integer, Long> subscriptionEnds = new HashMap<>();
		final Map<String, Payment> payments = new HashMap<>();
		final Map<String, Payment> giftCodes = new HashMap<>();
		final Map<Integer, Integer> referredBy = new HashMap<>();
		final List<Long> purchases = new ArrayList<>();
		final List<String> paymentLinks = new ArrayList<>();

		State(JsonObject plans) {
			this.plans = plans;
			offerEnds = System.currentTimeMillis() + plans.getAsJsonObject("offer").get("hours").getAsLong() * 3600_000L;
		}
	}

	/** A payment the gateway reported as made. */
	static class Payment {
		final ApiServer.User payer;
		final int planType;
		final String giftName, giftEmail, giftPhone;
		String giftCode;
		boolean giftCodeUsed;

		Payment(ApiServer.User payer, int planType, String giftName, String giftEmail, String giftPhone) {
			this.payer = payer;
			this.planType = planType;
			this.giftName = giftName;
			this.giftEmail = giftEmail;
			this.giftPhone = giftPhone;
		}

		boolean isGift() {
			return giftName != null && !giftName.isEmpty();
		}
	}

	private static final Map<ApiServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

	// ---- for tests

	/** Makes the user a member for the given number of days from now. */
	public static void subscribe(ApiServer server, ApiServer.User user, int days) {
		user.subscribed = true;
		STATES.get(server).subscriptionEnds.put(user.id, System.currentTimeMillis() + days * 86_400_000L);
	}

	/** The user's wallet money, in whole rupees. */
	public static void setWallet(ApiServer server, ApiServer.User user, int rupees) {
		STATES.get(server).wallet.put(user.id, rupees);
	}

	/** The payment gateway reports this transaction as paid: by the payer, for the plan; gift* empty unless a gift. */
	public static void recordPayment(ApiServer server, String txnId, ApiServer.User payer, int planType, String giftName, String giftEmail, String giftPhone) {
		STATES.get(server).payments.put(txnId, new Payment(payer, planType, giftName, giftEmail, giftPhone));
	}

	// ---- the calls

	static void register(ApiServer server) {
		State state;
		try {
			state = new State(ApiServer.readJson("plans.json").getAsJsonObject());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		STATES.put(server, state);
		JsonObject plans = state.plans;

		// The caller's profile. Users are not subscribed unless a test's own call sets it.
		server.on("getUserInfo", request -> server.userJson(request.user()));

		// Plans and prices for the caller (a guest without a token gets list prices and no wallet).
		server.on("getSubscriptionDetails", request -> {
			ApiServer.User user = request.userOrNull();
			int wallet = user == null ? 0 : state.wallet.getOrDefault(user.id, 0);
			JsonObject answer = new JsonObject();
			String catId = !isZero(request.param("catid")) ? request.param("catid") : courseCategory(server, request.param("course"));
			String catName = categoryName(server, catId);
			answer.addProperty("catId", isZero(catId) ? 0 : Integer.parseInt(catId));
			answer.addProperty("catName", catName != null ? catName : request.param("catname"));
			answer.addProperty("showCurrencySymbol", plans.get("currencySymbol").getAsString());
			answer.addProperty("showCurrencyType", plans.get("currencyType").getAsString());
			answer.addProperty("contactNumber", plans.get("contactNumber").getAsString());
			answer.addProperty("whatsAppNumber", plans.get("whatsAppNumber").getAsString());
			answer.addProperty("totalEmoney", String.valueOf(wallet));
			double monthly = price(plans, "monthly"), yearly = price(plans, "yearly"), biYearly = price(plans, "biYearly");
			answer.addProperty("oneMonthAmount", monthly);
			answer.addProperty("oneYearAmount", yearly);
			answer.addProperty("biYearlySubscriptionAmount", biYearly);
			answer.addProperty("oneMonthShowingAmount", listPrice(plans, "monthly"));
			answer.addProperty("oneYearShowingAmount", listPrice(plans, "yearly"));
			answer.addProperty("biYearlySubscriptionShowingAmount", listPrice(plans, "biYearly"));
			answer.addProperty("finalMonthlyPriceAfterUseEmoney", money(afterWallet(monthly, wallet)));
			answer.addProperty("finalYearlyPriceAfterUseEmoney", money(afterWallet(yearly, wallet)));
			answer.addProperty("finalBiYearlyPriceAfterUseEmoney", money(afterWallet(biYearly, wallet)));
			answer.addProperty("monthlyMessage", "1 Month");
			answer.addProperty("yearlyMessage", "1 Year");
			answer.addProperty("biyearlyMessage", "2 Years");
			answer.addProperty("monthlySTypeMessage", "monthly");
			answer.addProperty("yearlySTypeMessage", "yearly");
			answer.addProperty("biyearlySTypeMessage", "For 2 Years");
			long saving = Math.round(100 * (1 - biYearly / (2 * yearly)));
			answer.addProperty("biyearlyMessageLine2", "save " + saving + "% over two single years");
			answer.addProperty("monthlyOffer", "");
			long remaining = Math.max(0, (state.offerEnds - System.currentTimeMillis()) / 1000);
			answer.addProperty("showTimer", remaining > 0);
			answer.addProperty("remainingSeconds", remaining);
			answer.addProperty("yearlyOffer", plans.getAsJsonObject("offer").get("text").getAsString());
			answer.addProperty("monthlyEndDate", date(daysFromNow(plans, "monthly")));
			answer.addProperty("yearlyEndDate", date(daysFromNow(plans, "yearly")));
			answer.addProperty("biYearlyEndDate", date(daysFromNow(plans, "biYearly")));
			answer.addProperty("inviteAmount", plans.get("referralReward").getAsString());
			answer.addProperty("referralCode", user == null ? "" : ownCode(user));
			long hourAgo = System.currentTimeMillis() - 3600_000L;
			answer.addProperty("joinedInLastOneHour", state.purchases.stream().filter(t -> t > hourAgo).count());
			answer.add("whatYouGet", plans.getAsJsonArray("whatYouGet"));
			answer.add("catCourseElasticList", coursesOf(server, catId));
			boolean subscribed = user != null && user.subscribed;
			answer.addProperty("alreadySubscribed", subscribed);
			if (subscribed) {
				answer.addProperty("subscriptionEndDate", date(state.subscriptionEnds.getOrDefault(user.id, daysFromNow(plans, "yearly"))));
			}
			return answer;
		});

		// The coupons on offer (the listed ones of plans.json).
		server.on("getAvailableCoupons", request -> {
			request.user();
			JsonArray answer = new JsonArray();
			for (JsonElement element : plans.getAsJsonArray("coupons")) {
				JsonObject coupon = element.getAsJsonObject();
				if (coupon.get("listed").getAsBoolean()) {
					JsonObject item = new JsonObject();
					item.add("couponCode", coupon.get("couponCode"));
					item.add("fixedDiscountAmount", coupon.get("fixedDiscountAmount"));
					answer.add(item);
				}
			}
			return answer;
		});

		// A code: a gift subscription code makes the caller a member; a coupon or another user's
		// referral code takes its amount off the one and two year plans (not below the lowest
		// yearly price); anything else is refused.
		server.on("applyReferral", request -> {
			ApiServer.User user = request.user();
			String code = request.param("ReferralCode").trim();
			Map<String, Object> answer = new LinkedHashMap<>();
			Payment gift = state.giftCodes.get(code.toUpperCase(Locale.ROOT));
			if (gift != null && !gift.giftCodeUsed) {
				gift.giftCodeUsed = true;
				subscribe(server, user, plans.getAsJsonObject("plans").getAsJsonObject(planKey(gift.planType)).get("days").getAsInt());
				answer.put("giftSubCodeApplied", true);
				return answer;
			}
			double discount = -1;
			for (JsonElement element : plans.getAsJsonArray("coupons")) {
				if (element.getAsJsonObject().get("couponCode").getAsString().equalsIgnoreCase(code)) {
					discount = element.getAsJsonObject().get("fixedDiscountAmount").getAsDouble();
				}
			}
			ApiServer.User referrer = codeOwner(server, code);
			if (discount < 0 && referrer != null && referrer != user) {
				discount = plans.get("referralReward").getAsDouble();
				state.referredBy.put(user.id, referrer.id);
			}
			if (discount < 0) {
				answer.put("codeApplied", false);
				return answer;
			}
			int wallet = state.wallet.getOrDefault(user.id, 0);
			double minimum = plans.get("minimumYearlyPrice").getAsDouble();
			double yearly = Math.max(price(plans, "yearly") - discount, minimum);
			double biYearly = Math.max(price(plans, "biYearly") - discount, minimum);
			double monthly = price(plans, "monthly");
			Map<String, Object> offer = new LinkedHashMap<>();
			offer.put("yearlyprice", yearly);
			offer.put("biyearlyprice", biYearly);
			offer.put("monthlyprice", monthly);
			offer.put("finalYearlyPriceAfterUseEmoney", money(afterWallet(yearly, wallet)));
			offer.put("finalBiYearlyPriceAfterUseEmoney", money(afterWallet(biYearly, wallet)));
			offer.put("finalMonthlyPriceAfterUseEmoney", money(afterWallet(monthly, wallet)));
			offer.put("yearlyMinPayAmount", minimum);
			offer.put("yearlyCouponDiscount", price(plans, "yearly") - yearly);
			offer.put("yearlyTotalDiscount", price(plans, "yearly") - afterWallet(yearly, wallet));
			answer.put("codeApplied", true);
			answer.put("infinityOfferPrice", offer);
			return answer;
		});

		// A link someone else can open to pay for the caller's chosen plan (with the caller's code).
		server.on("createDirectPaymentLink", request -> {
			ApiServer.User user = request.user();
			int plan = request.intParam("PurchasedType");
			if (plan != 1 && plan != 2 && plan != 4) {
				throw new ApiServer.ApiException(400, "Please choose a plan first");
			}
			String link = server.getBaseUrl() + "pay/" + (state.paymentLinks.size() + 1) + "?user=" + user.id + "&plan=" + plan
					+ "&cat=" + request.param("catId") + (request.param("RefferalCode").isEmpty() ? "" : "&code=" + request.param("RefferalCode"));
			state.paymentLinks.add(link);
			return Collections.singletonMap("urlLink", link);
		});

		// The outcome of a payment the gateway reported as made: a gift gets its gift code; an own
		// purchase makes the payer a member. A transaction the gateway did not report is refused.
		server.on("fetchGiftCouponAfterPaymentSuccess", request -> {
			request.user();
			Payment payment = state.payments.get(request.param("transactionId"));
			if (payment == null) {
				throw new ApiServer.ApiException(404, "We could not find this payment. If money was taken, please contact us.");
			}
			Map<String, Object> answer = new LinkedHashMap<>();
			answer.put("isGift", payment.isGift());
			answer.put("ispaymentComplete", true);
			answer.put("amount", money(price(plans, planKey(payment.planType))));
			if (payment.isGift()) {
				if (payment.giftCode == null) {
					payment.giftCode = "GIFT" + (1000 + state.giftCodes.size() + 1);
					state.giftCodes.put(payment.giftCode, payment);
				}
				answer.put("giftSubName", payment.giftName);
				answer.put("giftSubEmailId", payment.giftEmail);
				answer.put("giftSubphn", payment.giftPhone);
				answer.put("giftSubCoupon", payment.giftCode);
				answer.put("subscriptionPageLink", server.getBaseUrl() + "Subscription?gift=" + payment.giftCode);
			} else if (!payment.payer.subscribed) {
				subscribe(server, payment.payer, plans.getAsJsonObject("plans").getAsJsonObject(planKey(payment.planType)).get("days").getAsInt());
				state.purchases.add(System.currentTimeMillis());
			}
			return answer;
		});

		server.on("saveSubscriptionPageEvents", request -> status(200, "Saved"));

		// A problem the user met while paying: kinds stepOneValue / stepTwoValue and a text.
		server.on("submitProblemDuringPayment", request -> {
			request.user();
			request.intParam("stepOneValue");
			request.intParam("stepTwoValue");
			return request.param("textData").trim().isEmpty() ? status(400, "Please describe the problem") : status(200, "Received");
		});

		server.on("paymentCancelledByUser", request -> {
			request.user();
			return status(200, "Recorded");
		});

		// The caller's own invite code (also kept as the user's coupon code).
		server.on("getUserSpecificCouponCode", request -> {
			ApiServer.User user = request.user();
			user.couponCode = ownCode(user);
			return status(200, user.couponCode);
		});

		// A reward claim: accepted once a friend joined with the caller's code and became a member.
		server.on("claimForReferral", request -> {
			ApiServer.User user = request.user();
			for (Map.Entry<Integer, Integer> entry : state.referredBy.entrySet()) {
				ApiServer.User friend = userById(server, entry.getKey());
				if (entry.getValue() == user.id && friend != null && friend.subscribed) {
					return status(200, "Claim received");
				}
			}
			return status(400, "No friend has joined with your code yet");
		});
	}

	// ---- helpers

	private static Map<String, Object> status(int status, String message) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("status", status);
		answer.put("message", message);
		return answer;
	}

	private static boolean isZero(String id) {
		return id == null || id.isEmpty() || id.equals("0");
	}

	private static String planKey(int planType) {
		return planType == 1 ? "monthly" : planType == 2 ? "yearly" : "biYearly";
	}

	private static double price(JsonObject plans, String plan) {
		return plans.getAsJsonObject("plans").getAsJsonObject(plan).get("price").getAsDouble();
	}

	private static double listPrice(JsonObject plans, String plan) {
		return plans.getAsJsonObject("plans").getAsJsonObject(plan).get("listPrice").getAsDouble();
	}

	/** The price left after the wallet pays what it can. */
	private static double afterWallet(double price, int wallet) {
		return price - Math.min(wallet, price);
	}

	/** "1299" for whole amounts, "1299.5" otherwise. */
	private static String money(double amount) {
		return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
	}

	private static long daysFromNow(JsonObject plans, String plan) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, plans.getAsJsonObject("plans").getAsJsonObject(plan).get("days").getAsInt());
		return calendar.getTimeInMillis();
	}

	private static String date(long millis) {
		return new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(new Date(millis));
	}

	private static String ownCode(ApiServer.User user) {
		return "VAL" + (100 + user.id);
	}

	private static ApiServer.User codeOwner(ApiServer server, String code) {
		for (int id = 1; userById(server, id) != null; id++) {
			if (ownCode(userById(server, id)).equalsIgnoreCase(code)) {
				return userById(server, id);
			}
		}
		return null;
	}

	private static ApiServer.User userById(ApiServer server, int id) {
		return server.findUserById(id);
	}

	/** The category of the catalog's course, "0" when unknown. */
	private static String courseCategory(ApiServer server, String courseId) {
		JsonObject course = server.course(courseId);
		return course == null ? "0" : course.get("catId").getAsString();
	}

	/** The catalog category with this id (main, sub or child), or null. */
	private static JsonObject category(ApiServer server, String id) {
		for (String list : new String[]{"mainCategories", "subCategories", "childCategories"}) {
			for (JsonElement element : server.catalog.getAsJsonArray(list)) {
				if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
					return element.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static String categoryName(ApiServer server, String id) {
		JsonObject category = category(server, id);
		return category == null ? null : category.get("title").getAsString();
	}

	/** The courses in the category or in categories below it, without their contents. */
	private static JsonArray coursesOf(ApiServer server, String catId) {
		JsonArray answer = new JsonArray();
		for (JsonElement element : server.courses()) {
			JsonObject course = element.getAsJsonObject();
			String id = course.get("catId").getAsString();
			while (id != null && !id.equals(catId)) {
				JsonObject category = category(server, id);
				id = category == null ? null : category.has("parentId") ? category.get("parentId").getAsString()
						: category.has("mainCategoryId") ? category.get("mainCategoryId").getAsString() : null;
			}
			if (id != null) {
				JsonObject copy = course.deepCopy();
				copy.remove("contents");
				answer.add(copy);
			}
		}
		return answer;
	}
}
