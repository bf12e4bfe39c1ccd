/*
 * Declares the server's API for Retrofit: each method builds a form-encoded POST whose fields are
 * the entries of the given map, normally CommonParams.getMap(). Calling a method only creates a
 * Call; nothing is sent until it is enqueued, and a ResponseResolver as callback then gets the
 * parsed body or an APIError. A Call can be sent once, so a retry needs call.clone().
 */
package com.valmerix.retrofit2;

import com.valmerix.datamodels.AskSomeOnePaymentLinkModel;
import com.valmerix.datamodels.AttemptQuiz;
import com.valmerix.datamodels.Category;
import com.valmerix.datamodels.Content;
import com.valmerix.datamodels.Coupon;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.CourseDetailsObject;
import com.valmerix.datamodels.CourseProgress;
import com.valmerix.datamodels.CourseWithCategories;
import com.valmerix.datamodels.QuizResult;
import com.valmerix.datamodels.QuizResultPractiseStats;
import com.valmerix.datamodels.Recommendation;
import com.valmerix.datamodels.ReferralData;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.StreakLeader;
import com.valmerix.datamodels.StreakStats;
import com.valmerix.datamodels.SubCategoryDivided;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.TransactionStatusModel;
import com.valmerix.datamodels.UserData;
import com.valmerix.datamodels.WeeklyStreak;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The server's API: each call is a form POST to the path of its name. */
public interface ApiInterface {

	// JoinNewCourseActivity

	@FormUrlEncoded @POST("signUp") Call<UserData> signUp(@FieldMap Map<String, String> params);

	/**
	 * Paths have no leading slash, so Retrofit resolves each one against the base URL the client
	 * was built with, under its path rather than at the host root.
	 */
	@FormUrlEncoded @POST("enrollMultipleCourses") Call<StatusMessage> enrollMultipleCourses(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("getMainCategories") Call<ArrayList<Category>> getMainCategories(@FieldMap Map<String, String> params);

	/**
	 * Answers with a list of headings, each holding its sub-categories, rather than one flat list
	 * of categories.
	 */
	@FormUrlEncoded @POST("getDividedSubCategoriesList") Call<ArrayList<SubCategoryDivided>> getDividedSubCategoriesList(@FieldMap Map<String, String> params);

	/**
	 * This, getCategoriesCoursesList and searchCourseWithCategories all answer with
	 * CourseWithCategories, so one handler type can serve all three.
	 */
	@FormUrlEncoded @POST("getSubCategoriesOrCoursesList") Call<CourseWithCategories> getSubCategoriesOrCoursesList(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("getCategoriesCoursesList") Call<CourseWithCategories> getCategoriesCoursesList(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("searchCourseWithCategories") Call<CourseWithCategories> searchCourseWithCategories(@FieldMap Map<String, String> params);

	// CourseActivity

	@FormUrlEncoded @POST("getAllCourseDetails") Call<CourseDetailsObject> getAllCourseDetails(@FieldMap Map<String, String> params);

	/**
	 * Answers with the same CourseDetailsObject as getAllCourseDetails, so the code that shows
	 * details can take the result of either call.
	 */
	@FormUrlEncoded @POST("getCourseDetailsLogout") Call<CourseDetailsObject> getCourseDetailsLogout(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("getCourseProgress") Call<CourseProgress> getCourseProgress(@FieldMap Map<String, String> params);

	/** AppUtils.loginWithGoogle and TokenLoginTask. */
	@FormUrlEncoded @POST("loginWithGoogle") Call<UserData> loginWithGoogle(@FieldMap Map<String, String> params);

	/** AppUtils.loginWithPassword. */
	@FormUrlEncoded @POST("loginWithPassword") Call<UserData> loginWithPassword(@FieldMap Map<String, String> params);

	/** Also called by TestActivity. */
	@FormUrlEncoded @POST("createWebUrl") Call<StatusMessage> createWebUrl(@FieldMap Map<String, String> params);

	/**
	 * Calls answering with a StatusMessage reach ResponseResolver.success on any 2xx HTTP status,
	 * so success can still carry a status field other than 200, which the caller must check.
	 */
	@FormUrlEncoded @POST("saveDemand") Call<StatusMessage> saveDemand(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("updateCourseRating") Call<StatusMessage> updateCourseRating(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("searchContentAutoComplete") Call<ArrayList<Content>> searchContentAutoComplete(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("getRelatedCourses") Call<ArrayList<Course>> getRelatedCourses(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("removeEnrolledCourse") Call<StatusMessage> removeEnrolledCourse(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("enrollCourse") Call<StatusMessage> enrollCourse(@FieldMap Map<String, String> params);

	// TestActivity

	@FormUrlEncoded @POST("reportQuestion") Call<StatusMessage> reportQuestion(@FieldMap Map<String, String> params);

	/**
	 * attemptTest, attemptTopicTest and getDynamicTestQuestions all answer with AttemptQuiz, so
	 * one handler can start a test from any of them.
	 */
	@FormUrlEncoded @POST("attemptTest") Call<AttemptQuiz> attemptTest(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("attemptTopicTest") Call<AttemptQuiz> attemptTopicTest(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("getDynamicTestQuestions") Call<AttemptQuiz> getDynamicTestQuestions(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("saveQuestionsAnswerOneTime") Call<StatusMessage> saveQuestionsAnswerOneTime(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("endOneTimeQuiz") Call<QuizResult> endOneTimeQuiz(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("getQuizResultPracticeStats") Call<QuizResultPractiseStats> getQuizResultPracticeStats(@FieldMap Map<String, String> params);

	// StreakDetailsActivity

	@FormUrlEncoded @POST("saveStreakData") Call<StatusMessage> saveStreakData(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("getRecommendations") Call<Recommendation> getRecommendations(@FieldMap Map<String, String> params);

	/**
	 * Each StreakLeader row carries its counts as text, so ranking or summing them needs parsing
	 * first.
	 */
	@FormUrlEncoded @POST("getStreakLeaderBoard") Call<ArrayList<StreakLeader>> getStreakLeaderBoard(@FieldMap Map<String, String> params);

	/**
	 * One WeeklyStreak per day, with readTime in seconds as text; a day's minutes are that number
	 * divided by 60, e.g. "1800" is 30 minutes.
	 */
	@FormUrlEncoded @POST("getWeeklyStreakData") Call<ArrayList<WeeklyStreak>> getWeeklyStreakData(@FieldMap Map<String, String> params);

	/**
	 * StreakStats totals come as text; totalReadTime is seconds, e.g. "7200" is 2 hours.
	 */
	@FormUrlEncoded @POST("getLearningStats") Call<StreakStats> getLearningStats(@FieldMap Map<String, String> params);

	// SubscriptionPaymentActivity

	@FormUrlEncoded @POST("getUserInfo") Call<UserData> getUserInfo(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("getUserSpecificCouponCode") Call<StatusMessage> getUserSpecificCouponCode(@FieldMap Map<String, String> params);

	/**
	 * These four calls report to the server and answer only with a StatusMessage.
	 */
	@FormUrlEncoded @POST("saveSubscriptionPageEvents") Call<StatusMessage> saveSubscriptionPageEvents(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("submitProblemDuringPayment") Call<StatusMessage> submitProblemDuringPayment(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("paymentCancelledByUser") Call<StatusMessage> paymentCancelledByUser(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("claimForReferral") Call<StatusMessage> claimForReferral(@FieldMap Map<String, String> params);

	/**
	 * Answers with the whole SubscriptionPaymentData that the subscription screen shows and
	 * caches.
	 */
	@FormUrlEncoded @POST("getSubscriptionDetails") Call<SubscriptionPaymentData> getSubscriptionDetails(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("getAvailableCoupons") Call<ArrayList<Coupon>> getAvailableCoupons(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("applyReferral") Call<ReferralData> applyReferral(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("createDirectPaymentLink") Call<AskSomeOnePaymentLinkModel> createDirectPaymentLink(@FieldMap Map<String, String> params);

	/**
	 * Answers with TransactionStatusModel; its getIsGift decides whether the gift fields, the
	 * recipient and the code, apply.
	 */
	@FormUrlEncoded @POST("fetchGiftCouponAfterPaymentSuccess") Call<TransactionStatusModel> fetchGiftCouponAfterPaymentSuccess(@FieldMap Map<String, String> params);

}
