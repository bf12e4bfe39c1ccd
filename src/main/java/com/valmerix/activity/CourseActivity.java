/*
 * Shows one course, picked by the "courseId" extra, and handles what a learner can do with it:
 * enroll or leave, rate it, ask for missing material, share it and reach the subscription upsell.
 * Details come from a CourseDetailsViewModel. A null value makes loadCourseDetails fetch from the
 * server, while a value with details is drawn by showCourseDetails, which calls bindCourseDetails,
 * showCourseContents and showSubCourses, after which refreshIfStale may fetch again quietly.
 * courseDetailsObject is the shared copy that enrollment, rating and progress updates edit and
 * saveCourseLocally writes back as JSON with a fresh timestamp, and later fetches send that
 * timestamp as lastUpdateDateTime. Local broadcasts for purchases and test attempts, registered in
 * onResume, trigger reloads, and onNewIntent switches to another course by resetting the
 * per-course lists and adapters before observing again.
 */
package com.valmerix.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.valmerix.b.CourseContentsAdapter;
import com.valmerix.b.ContentListAdapter;
import com.valmerix.b.RelatedCoursesAdapter;
import com.valmerix.b.SubCoursesAdapter;
import com.valmerix.c.TokenLoginTask;
import com.valmerix.class7.R;
import com.valmerix.callbacks.ItemClickListener;
import com.valmerix.dialogs.ConfirmDialog;
import com.valmerix.dialogs.DialogHelper;
import com.valmerix.progress.LoadingDialog;
import com.valmerix.databinding.CourseLayoutBinding;
import com.valmerix.databinding.RatingDialogBinding;
import com.valmerix.databinding.ShareDialogBinding;
import com.valmerix.i.CourseDetailsViewModel;
import com.valmerix.datamodels.BannerAd;
import com.valmerix.datamodels.Content;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.CourseContentList;
import com.valmerix.datamodels.CourseDetailsObject;
import com.valmerix.datamodels.CourseProgress;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.sqlite.CourseContract;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.AppUtils;
import com.valmerix.util.FilePathUtils;
import com.valmerix.util.ContentNavigator;
import com.valmerix.util.Logger;
import com.valmerix.util.UserSession;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CourseActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = CourseActivity.class.getSimpleName();
	private TextView progressText, courseTitleText, userNameText, forumLabel, enrollNowText, adMainText, adSubText, adSubText2, timerText, startText, timeLeftText, descriptionText;
	TextView ratingText, enrolledUsersText, placeholderText;
	private View renewView, ratingView, overlayView;
	private Uri courseUri;
	private ImageView backButton, courseImage, logoImage, bannerAdImage;
	AlertDialog alertDialog;
	/**
	 * Count of dismissed one-tap sign-in prompts, read from the "one_tap_cancel_count" preference
	 * in onCreate; onActivityResult adds one for each canceled result and commits it back.
	 */
	private int oneTapCancelCount;
	private EditText commentEdit;
	private ImageView shareImage;
	private CardView progressCard, feedbackCard, infinityBannerCard, upgradeCard, demoContentCard, demoLeaveCard;
	CardView leaveCourseCard;
	private LinearLayout infinityBannerLayout, relatedCoursesLayout, commentLayout;
	private RecyclerView subCoursesView, courseContentsView;
	/**
	 * Star value chosen in either rating radio group (1, 3 or 5); it stays 0 until a choice is
	 * made and is read by tvSubmit and by the rating dialog's submit button.
	 */
	private float selectedRating;
	private RelatedCoursesAdapter relatedCoursesAdapter;
	/**
	 * shareUrl caches the link returned by createWebUrl so later shares skip the request, and
	 * onNewIntent clears it for the next course. lastQuery is the last trimmed text sent to
	 * autocomplete, compared ignoring case to skip repeat searches, and reset to empty when the
	 * text stops qualifying.
	 */
	private String shareUrl, lastQuery = "";
	/**
	 * Parallel to suggestionTitles: index i in both lists describes the same result, because
	 * searchContent fills them together and every clear empties both. The suggestion click handler
	 * relies on this to map a tapped title back to its Content.
	 */
	private ArrayList<Content> suggestionContents;
	private ArrayList<CourseContentList> courseContentList;
	private ArrayList<Course> subCourseList;
	private SubCoursesAdapter subCoursesAdapter;
	private CourseContentsAdapter contentsAdapter;
	private SharedPreferences appRaterPrefs, prefs;
	private ArrayList<String> suggestionTitles;
	private ContentListAdapter suggestionsAdapter;
	/**
	 * One timer field serves both the offer countdown from startInfinityCountdown and the renewal
	 * countdown in bindCourseDetails; whichever starts last cancels and replaces the other.
	 */
	private CountDownTimer countDownTimer;
	private String courseId, bannerType;
	private CourseLayoutBinding layoutBinding;
	private ProgressBar courseProgressBar;
	ArrayList<Course> relatedCourseList;
	Gson gson;
	RelativeLayout placeholderLayout;
	Button okButton;
	private Button doneButton1, doneButton6;
	NestedScrollView scrollView;
	/**
	 * ratingFormat prints at most one decimal and drops a trailing zero, so 4.0 shows as 4 and
	 * 4.36 as 4.4.
	 */
	final DecimalFormat ratingFormat = new DecimalFormat("#.#"), countFormat = new DecimalFormat("##,##,###");
	LinearLayout noInternetLayout;
	/**
	 * Set from the server's enrolled flag in showCourseDetails, forced true for owners in
	 * bindCourseDetails, set true after a successful enroll and false after leaving. It gates the
	 * upgrade card, the feedback card and the leave-course card.
	 */
	boolean enrolled;
	UserSession sessionManager;
	SwipeRefreshLayout refreshLayout;
	int pageIndex = 1;
	/**
	 * courseViewCount is the device-wide number of course screen opens, this one included; its
	 * parity decides the upgrade card and which share dialog opens, and a value above 5 allows the
	 * feedback card. remainingSeconds holds the offer countdown's last tick in whole seconds and
	 * is what onPause saves.
	 */
	private long courseViewCount, remainingSeconds;
	FirebaseAnalytics analytics;
	/**
	 * The cached or fetched details now on screen; enroll, rating and progress updates edit it in
	 * place and write it back with saveCourseLocally.
	 */
	CourseDetailsObject courseDetailsObject;
	/**
	 * Starts from the stored user data in onCreate and becomes true when a purchase broadcast
	 * arrives; it hides the upsell cards and the offer timer.
	 */
	private boolean subscribed;
	/**
	 * Set only when the bound course has both a category id and a name, otherwise the previous
	 * values stay. They are passed to the subscription, upload and group chat screens.
	 */
	private String categoryId, categoryName;
	/**
	 * Holds whichever of the rating dialog or the share dialog was built last, so onDestroy can
	 * dismiss it.
	 */
	private Dialog shareDialog;
	private DialogHelper dialogHelper;
	ProgressWheel progressWheel;
	/**
	 * Fired by the "content_purchased" local broadcast, which onActivityResult also sends after a
	 * successful result for request 200. The user counts as subscribed from then on, both upsell
	 * cards are hidden and the details reload behind the placeholder spinner.
	 */
	private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			subscribed = true;
			infinityBannerCard.setVisibility(View.GONE);
			upgradeCard.setVisibility(View.GONE);
			loadCourseDetails(true, "");
		}
	};

	/**
	 * Fired by the "test_attempted" local broadcast. Clearing the cached timestamp makes the next
	 * request send an empty lastUpdateDateTime, and the reload runs without the placeholder
	 * spinner, so the current content stays visible.
	 */
	private BroadcastReceiver testAttemptedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(courseDetailsObject != null){
				courseDetailsObject.setLastUpdateTime("");
			}
			loadCourseDetails(false, "");
		}
	};

	/**
	 * Requests the full course details. With showProgress the content is swapped for the
	 * placeholder and spinner, and the placeholder text is set up front to errorMessage, or to the
	 * default error message when errorMessage is empty. A non-empty token uses getAllCourseDetails
	 * and an empty one uses getCourseDetailsLogout. CourseDetailsResolver handles the response and
	 * also receives showProgress.
	 */
	final void loadCourseDetails(boolean showProgress, String errorMessage){
		if(showProgress){
			placeholderLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
			progressWheel.setVisibility(View.VISIBLE);
			progressWheel.startSpinning();
			noInternetLayout.setVisibility(View.GONE);
			placeholderText.setText(TextUtils.isEmpty(errorMessage) ? AppUtils.getDefaultErrorMessage(this):errorMessage);
		}
		// The cached object's timestamp is sent as lastUpdateDateTime. With no cached object, or
		// after a pull-to-refresh or test broadcast has cleared it, the value is empty.
		String lastUpdateTime = courseDetailsObject == null ? "" : courseDetailsObject.getLastUpdateTime();
		CommonParams params = new CommonParams.Builder()
				.add("apiKey", "YOUR_API_KEY")
				.add("token", sessionManager.getToken())
				.add("courseId", courseId)
				.add("lastUpdateDateTime", lastUpdateTime)
				.build();
		(!TextUtils.isEmpty(sessionManager.getToken()) ? RestClient.getNewApiInterface().getAllCourseDetails(params.getMap()) : RestClient.getNewApiInterface().getCourseDetailsLogout(params.getMap())).enqueue(new CourseDetailsResolver(this, CourseActivity.this, "Course_AllDetails", params.toString(), showProgress));
	}

	/**
	 * Fetches this course's progress percentage. The value is applied only when it is non-empty,
	 * not "0" and numeric: "45" sets the bar to 45, shows "45% done" and stores 45 in the cached
	 * copy, which saveCourseLocally saves again with a new timestamp. A failure leaves the bar
	 * unchanged.
	 */
	final void loadCourseProgress(){
		CommonParams params = new CommonParams.Builder()
				.add("apiKey", "YOUR_API_KEY")
				.add("token", sessionManager.getToken())
				.add("courseId", courseId)
				.build();

		RestClient.getNewApiInterface().getCourseProgress(params.getMap()).enqueue(new ResponseResolver<CourseProgress>(this, "GetCourseProgress", params.toString()) {
			@Override
			public void failure(APIError error) {

			}

			@Override
			public void success(CourseProgress courseProgress) {
				if(!TextUtils.isEmpty(courseProgress.getProgress()) && !courseProgress.getProgress().equalsIgnoreCase("0") && AppUtils.isNumeric(courseProgress.getProgress())) {
					int progress = Integer.parseInt(courseProgress.getProgress());
					courseProgressBar.setProgress(progress);
					progressText.setText(AppUtils.fromHtml(progress + "% done"));
					if(courseDetailsObject != null && courseDetailsObject.getCourseDetails() != null) {
						courseDetailsObject.getCourseDetails().setProgress(progress);
						saveCourseLocally(courseDetailsObject);
					}
				}
			}
		});
	}

	/**
	 * Asks the server for a share link, caches it in shareUrl so later shares skip this request,
	 * then shares a screenshot. intentType picks the target (0 chooser, 1 WhatsApp, 2 Facebook). linkType
	 * differs per entry point: 49, 50 or 16.
	 */
	private void shareCourseLink(int intentType, final int linkType){
		LoadingDialog.show(this, "Sharing this course...");
		// catId and catName come from the default preferences, with "0" when absent, not from the
		// bound course.
		CommonParams params = new CommonParams.Builder()
				.add("token", sessionManager.getToken())
				.add("apiKey", "YOUR_API_KEY")
				.add("Id", courseId)
				.add("type", 13)
				.add("userId", sessionManager.getUserId())
				.add("catId", prefs.getString("catId", "0"))
				.add("catName", prefs.getString("catName", "0"))
				.add("linkType", linkType)
				.build();

		RestClient.getNewApiInterface().createWebUrl(params.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, false, true, "CreateWebUrl", params.toString()) {
			@Override
			public void success(StatusMessage shareObj) {
				LoadingDialog.dismiss();
				// A blank URL leaves shareUrl unset, so the next share asks the server again, and
				// only a toast is shown.
				if(!TextUtils.isEmpty(shareObj.getUrl())){
					shareUrl = shareObj.getUrl();
					shareScreenshot(intentType,shareObj.getUrl());
				}
				else{
					Toast.makeText(CourseActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void failure(APIError error) {
			}
		});
	}

	/**
	 * Sends a request for more material on topic for this course, with demandType supplied by
	 * RaiseDemandSubmitListener. A blocked response shows its message: as a plain dialog when it
	 * has no "href", otherwise as a dialog whose buttons open the message's first link or search
	 * for topic. A response with a forum id shows a confirmation, and any other response shows
	 * nothing.
	 */
	final void submitDemand(final String topic, int demandType){
		CommonParams params = new CommonParams.Builder()
				.add("token", sessionManager.getToken())
				.add("apiKey", "YOUR_API_KEY")
				.add("Topic", topic)
				.add("Description", "")
				.add("DemandType", demandType)
				.add("SuggestedCourseId", courseId)
				.add("SuggestedContentId", "0")
				.build();

		RestClient.getNewApiInterface().saveDemand(params.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, true, true, "Forum_SaveDemand", params.toString()) {
			@Override
			public void success(StatusMessage saveRequirementObj) {
				if(saveRequirementObj.isBlocked()){
					final String blockedMessage = saveRequirementObj.getMessage();
					if(TextUtils.isEmpty(blockedMessage) || !blockedMessage.contains("href")){
						dialogHelper.showDialog(null, saveRequirementObj.getMessage(), getString(R.string.okay), true, new DialogHelper.DialogCallback() {
							@Override
							public void onConfirm() {

							}
						});
					}
					else{
						alertDialog = new AlertDialog.Builder(CourseActivity.this)
								.setTitle(R.string.valmerix)
								.setIcon(R.drawable.ic_valmerix_50dp)
								.setCancelable(true)
								.setMessage(AppUtils.fromHtml(blockedMessage).toString().replaceAll("\n\n", "\n"))
								.setPositiveButton("View Question", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The HTML is parsed again to collect its URLSpans. Only
										// the first link is opened, and the dialog is dismissed
										// only when a link was found.
										CharSequence text = Html.fromHtml(blockedMessage);
										SpannableStringBuilder sb = new SpannableStringBuilder(text);
										URLSpan[] urls = sb.getSpans(0, text.length(), URLSpan.class);
										if (urls.length > 0) {
											AppUtils.openUri(Uri.parse(urls[0].getURL()), CourseActivity.this);
											if(alertDialog != null){
												alertDialog.dismiss();
											}
										}
									}
								})
								.setNegativeButton("Search Answer", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The search uses the topic the user typed, not the server
										// message.
										Intent resultsIntent = new Intent(CourseActivity.this, SearchResultActivity.class);
										resultsIntent.putExtra("query", topic);
										startActivity(resultsIntent);
									}
								})
								.create();
						try{
							// Showing is skipped once the activity is finishing or destroyed,
							// since the response can arrive after the screen is gone; any
							// exception from show is swallowed.
							if(!isFinishing() && !isDestroyed()){
								alertDialog.show();
							}
						}
						catch (Exception e){
						}
					}
				}
				else if(!TextUtils.isEmpty(saveRequirementObj.getForumId())){
					dialogHelper.showDialog("Request Received", "Your request has been shared with the Course Creator and even posted as a question in the community to get a faster response.", "OK", false, new DialogHelper.DialogCallback() {
						@Override
						public void onConfirm() {

						}
					});
				}
			}
			@Override
			public void failure(APIError error) {
			}
		});
	}

	/**
	 * A comment is required for every rating except 5: a rating of 3 with an empty comment only
	 * shows a toast and returns, so nothing is saved or sent. Otherwise the cached copy is marked
	 * rated, which stops bindCourseDetails from showing the feedback card again. The card is then
	 * hidden and the user thanked before the server request is sent, and the response is not used.
	 */
	private void submitRating(final float rating, final String feedback){
		if(TextUtils.isEmpty(feedback) && rating != 5){
			Toast.makeText(this, "Please enter a comment", Toast.LENGTH_SHORT).show();
			return;
		}
		if(courseDetailsObject != null && courseDetailsObject.getCourseDetails() != null){
			courseDetailsObject.getCourseDetails().setRated(rating);
			saveCourseLocally(courseDetailsObject);
		}
		Toast.makeText(this, R.string.feedback_success_message, Toast.LENGTH_LONG).show();
		feedbackCard.setVisibility(View.GONE);
		CommonParams params = new CommonParams.Builder().add("CourseId", courseId)
				.add("Rating", rating)
				.add("feedback", feedback)
				.add("token", sessionManager.getToken())
				.add("apiKey", "YOUR_API_KEY")
				.build();
		Bundle bundle = new Bundle();
		bundle.putString("Screen_Name", "Course Screen");
		analytics.logEvent("Rating_Given", bundle);
		RestClient.getNewApiInterface().updateCourseRating(params.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, "UpdateCourseRating", params.toString()) {
			@Override
			public void failure(APIError error) {
			}

			@Override
			public void success(StatusMessage statusMessage) {

			}
		});
	}

	/**
	 * Builds the screen, wires every listener, then starts observing a CourseDetailsViewModel for
	 * this course. The list fields are created first because the adapters built below are handed
	 * those same lists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		AppUtils.prepareActivity(this);
		layoutBinding = CourseLayoutBinding.inflate(getLayoutInflater());
		setContentView(layoutBinding.getRoot());
		gson = new Gson();
		relatedCourseList = new ArrayList<>();
		courseContentList = new ArrayList<>();
		subCourseList = new ArrayList<>();
		suggestionTitles = new ArrayList<>();
		suggestionContents = new ArrayList<>();
		// The adapter shows suggestionTitles, and a tap opens the Content at the same position in
		// suggestionContents; the range check ignores positions outside the current list.
		suggestionsAdapter = new ContentListAdapter(this, suggestionTitles, new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if(position > -1 && position < suggestionContents.size()) {
					Content content = suggestionContents.get(position);
					AppUtils.logContentClick(CourseActivity.this, "Course Screen raise demand", content.getType());
					Bundle bundle = new Bundle();
					bundle.putLong("conId", content.getConId());
					bundle.putString("contentType", content.getType());
					bundle.putString("click_src", "Course Screen raise demand");
					Intent contentIntent = new Intent(CourseActivity.this, ContentPageActivity.class);
					contentIntent.putExtras(bundle);
					startActivity(contentIntent);
				}
			}
		});
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Every onCreate adds one to the stored view count before it is used. A stored 4 makes
		// this visit 5, which is odd, so no upgrade card appears, and 5 is not above 5, so no
		// feedback card appears either.
		oneTapCancelCount = prefs.getInt("one_tap_cancel_count", 0);
		courseViewCount = prefs.getLong("course_view_count", 0) + 1;
		prefs.edit().putLong("course_view_count", courseViewCount).apply();
		appRaterPrefs = getSharedPreferences("apprater", Context.MODE_PRIVATE);
		sessionManager= new UserSession(this);
		subscribed = sessionManager.getUserData() != null && sessionManager.getUserData().isSubscribed();
		dialogHelper = DialogHelper.getInstance(this);
		analytics = FirebaseAnalytics.getInstance(this);
		analytics.logEvent("Course_Screen_View", null);
		// Logs the day-mode event only when the night-mode bits of uiMode say night mode is off;
		// an undefined night mode logs nothing.
		if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO){
			analytics.logEvent("Day_mode_course_view", null);
		}
		// Without extras, or without a "courseId" key, the course id is "0".
		if(getIntent().getExtras() != null) {
			courseId = getIntent().getExtras().getString("courseId", "0");
		}
		else {
			courseId= "0";
		}
		// courseUri is the content URI with the course id appended as a path segment;
		// saveCourseLocally and deleteLocalCourse use it to find this course's cached row.
		courseUri = Uri.withAppendedPath(CourseContract.Courses.CONTENT_URI, courseId);
		ratingView = findViewById(R.id.rating);
		renewView = findViewById(R.id.renew);
		findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(CourseActivity.this, android.R.color.white));
		RadioGroup ratingGroup = (RadioGroup)findViewById(R.id.rgRating);
		// Feedback card rating: poor (1) and average (3) hide the choices and reveal the comment
		// box, which tvSubmit sends. Excellent (5) submits at once with an empty comment, which is
		// allowed because submitRating asks for a comment only below 5. It also shows the store
		// rating prompt unless "play_store_rated" is already set.
		ratingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rbPoor:
						selectedRating = 1;
						ratingGroup.setVisibility(View.GONE);
						commentLayout.setVisibility(View.VISIBLE);
						break;
					case R.id.rbAverage:
						selectedRating = 3;
						ratingGroup.setVisibility(View.GONE);
						commentLayout.setVisibility(View.VISIBLE);
						break;
					case R.id.rbExcellent:
						selectedRating = 5;
						if(!appRaterPrefs.getBoolean("play_store_rated", false)) {
							ratingView.setVisibility(View.VISIBLE);
							Bundle bundle = new Bundle();
							bundle.putString("Screen_Name", "Course Screen");
							analytics.logEvent("PlayStore_Rating_Shown", bundle);
						}
						submitRating(selectedRating, "");
						break;
				}
			}
		});
		commentEdit = (EditText)findViewById(R.id.etComment);
		courseProgressBar = (ProgressBar)findViewById(R.id.pbCourseProgress);
		ProgressBar pbInfinityProgress = (ProgressBar)findViewById(R.id.pbInfinityProgress);
		subCoursesView = (RecyclerView)findViewById(R.id.rvSubCourses);
		// Nested scrolling is turned off on both lists so they move with the enclosing
		// NestedScrollView instead of scrolling on their own.
		subCoursesView.setNestedScrollingEnabled(false);
		courseContentsView = (RecyclerView)findViewById(R.id.rvCourseContents);
		courseContentsView.setNestedScrollingEnabled(false);
		scrollView = (NestedScrollView)findViewById(R.id.mScroll);
		RecyclerView relatedCoursesRV = (RecyclerView)findViewById(R.id.rvRelatedCourses);
		// Tapping a related course logs the click and opens that course by id through
		// ContentNavigator.
		relatedCoursesAdapter = new RelatedCoursesAdapter(relatedCourseList, new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				analytics.logEvent("CourseScr_related_courses_click", null);
				Course course = relatedCourseList.get(position);
				ContentNavigator.openCourse(CourseActivity.this, course.getCourseId());
			}
		});
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		relatedCoursesRV.setLayoutManager(linearLayoutManager);
		relatedCoursesRV.setAdapter(relatedCoursesAdapter);
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.mSwipeRefreshLayout);
		// Pull-to-refresh clears the cached timestamp and reloads without the placeholder, the
		// same as a test broadcast.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(courseDetailsObject != null) {
					courseDetailsObject.setLastUpdateTime("");
				}
				loadCourseDetails(false, "");
			}
		});
		backButton = (ImageView)findViewById(R.id.ivBackButton);
		backButton.setVisibility(View.VISIBLE);
		courseImage = (ImageView)findViewById(R.id.ivCourseImage);
		shareImage = (ImageView)findViewById(R.id.ivShare);
		shareImage.setVisibility(View.VISIBLE);
		logoImage = (ImageView)findViewById(R.id.ivLogo);
		bannerAdImage = (ImageView)findViewById(R.id.ivBannerAd);
		TextView notNowText = (TextView)findViewById(R.id.tvNotNow);
		TextView okayText = (TextView)findViewById(R.id.tvOkay);
		progressText = (TextView)findViewById(R.id.tvProgress);
		courseTitleText = (TextView)findViewById(R.id.tvCourseTitle);
		userNameText = (TextView)findViewById(R.id.tvUserName);
		TextView videoCountText = (TextView)findViewById(R.id.tvVideoCount);
		TextView documentCountText = (TextView)findViewById(R.id.tvDocumentCount);
		TextView testCountText = (TextView)findViewById(R.id.tvTestCount);
		forumLabel = (TextView)findViewById(R.id.tvRelatedForum);
		ratingText = (TextView)findViewById(R.id.tvRating);
		enrollNowText = (TextView)findViewById(R.id.tvEnrollNow);
		TextView submitText = (TextView)findViewById(R.id.tvSubmit);
		enrolledUsersText = (TextView)findViewById(R.id.tvEnrolledUsers);
		placeholderText = (TextView)findViewById(R.id.tvPlaceholder);
		adMainText = (TextView)findViewById(R.id.tvAdMainText);
		adSubText = (TextView)findViewById(R.id.tvAdSubText);
		adSubText2 = (TextView)findViewById(R.id.tvAdSubText2);
		TextView analysisText = (TextView)findViewById(R.id.tvAnalysis);
		timerText = (TextView)findViewById(R.id.tvTimer);
		startText = (TextView)findViewById(R.id.tvStart);
		timeLeftText = (TextView)findViewById(R.id.tvTimeLeft);
		TextView dynamicTestText = (TextView)findViewById(R.id.tvDynamicTest);
		descriptionText = (TextView)findViewById(R.id.tvDescription);
		okButton = (Button)findViewById(R.id.btnOk);
		doneButton1 = (Button)findViewById(R.id.btnDone1);
		doneButton6 = (Button)findViewById(R.id.btnDone6);
		placeholderLayout = (RelativeLayout) findViewById(R.id.rlPlaceholder);
		commentLayout = (LinearLayout) findViewById(R.id.llComment);
		infinityBannerLayout = (LinearLayout) findViewById(R.id.llInfinityBanner);
		relatedCoursesLayout = (LinearLayout) findViewById(R.id.llRelatedCourses);
		noInternetLayout = (LinearLayout)findViewById(R.id.llNoInternet);
		LinearLayout shareInAppLayout = (LinearLayout)findViewById(R.id.llShareWithValmeRix);
		LinearLayout shareWhatsAppLayout = (LinearLayout)findViewById(R.id.llShareWithWhatsApp);
		LinearLayout shareFacebookLayout = (LinearLayout)findViewById(R.id.llShareWithFacebook);
		progressCard = (CardView)findViewById(R.id.cvProgress);
		feedbackCard = (CardView)findViewById(R.id.cvFeedback);
		infinityBannerCard = (CardView)findViewById(R.id.cvInfinityBanner);
		leaveCourseCard = (CardView)findViewById(R.id.cvLeaveCourse);
		upgradeCard = (CardView)findViewById(R.id.cvUpgrade);
		demoContentCard = (CardView)findViewById(R.id.cvDemoCourseContent);
		demoLeaveCard = (CardView)findViewById(R.id.cvDemoLeaveCourse);
		progressWheel = (ProgressWheel)findViewById(R.id.progress_wheel);
		// All these views go through onClick below, which switches on the view id.
		enrollNowText.setOnClickListener(this);
		okButton.setOnClickListener(this);
		doneButton1.setOnClickListener(this);
		doneButton6.setOnClickListener(this);
		backButton.setOnClickListener(this);
		leaveCourseCard.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		submitText.setOnClickListener(this);
		layoutBinding.raiseDemandCard.setOnClickListener(this);
		notNowText.setOnClickListener(this);
		okayText.setOnClickListener(this);
		layoutBinding.actionsLayout.setOnClickListener(this);
		infinityBannerCard.setOnClickListener(this);
		layoutBinding.quizLayout.setOnClickListener(this);
		layoutBinding.shareCourseCard.setOnClickListener(this);
		layoutBinding.viewMoreLayout.setOnClickListener(this);

		// The view model supplies details for this course id. A null value triggers a server load
		// with the spinner. A value with details is drawn and checked for staleness, and related
		// courses are fetched once, while the related list is still empty. A value without details
		// is ignored.
		CourseDetailsViewModel courseDetailsViewModel = new CourseDetailsViewModel(this, courseId);
		courseDetailsViewModel.getLiveData().observe(this, new Observer<CourseDetailsObject>() {
			@Override
			public void onChanged(CourseDetailsObject courseDetailsObject) {
				if (courseDetailsObject == null) {
					loadCourseDetails(true, "");
				} else if (courseDetailsObject.getCourseDetails() != null) {
					CourseActivity.this.courseDetailsObject = courseDetailsObject;
					showCourseDetails(CourseActivity.this.courseDetailsObject);
					refreshIfStale(CourseActivity.this.courseDetailsObject);
					if (relatedCourseList.size() == 0) {
						Course course = CourseActivity.this.courseDetailsObject.getCourseDetails();
						loadRelatedCourses(course.getTitle(), course.getCatName(), course.getCatId());
					}
				}
			}
		});

		// Each hint goes through AppUtils.showDemoHint with a key that btnDone1 or btnDone6 later
		// marks done in the "show_demo" preferences. The leave-course hint is only considered once
		// "enrolled_courses_size" is at least 15.
		AppUtils.showDemoHint(this, demoContentCard, "demo_course_content");
		if(prefs.getInt("enrolled_courses_size", 0) >= 15) {
			AppUtils.showDemoHint(this, demoLeaveCard, "demo_leave_course");
		}
		// Try again reloads with the placeholder and spinner showing.
		findViewById(R.id.tvTryAgain).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCourseDetails(true, "");
			}
		});
	}

	/**
	 * Draws the content sections, sorted ascending by sortOrder in place. courseContentList is the
	 * adapter's backing list, so it is refilled with clear and addAll rather than replaced. The
	 * first call builds the adapter. Later calls compare the JSON of the new list with the list on
	 * screen and refresh only when they differ, so a reload that returns the same sections does
	 * not redraw. Null or empty input hides the view and keeps the old list.
	 */
	final void showCourseContents(ArrayList<CourseContentList> courseContentLists, final String categoryId, final String categoryName, final String courseName){
		if(courseContentLists == null || courseContentLists.size() == 0){
			courseContentsView.setVisibility(View.GONE);
			return;
		}
		courseContentsView.setVisibility(View.VISIBLE);
		Collections.sort(courseContentLists, new Comparator<CourseContentList>() {
			@Override
			public int compare(CourseContentList first, CourseContentList second) {
				return Integer.compare(first.getSortOrder(), second.getSortOrder());
			}
		});
		String strContentList = gson.toJson(courseContentLists);
		String oldList = gson.toJson(courseContentList);
		if(contentsAdapter == null) {
			courseContentList.clear();
			courseContentList.addAll(courseContentLists);
			contentsAdapter = new CourseContentsAdapter(this, courseContentList, courseId, courseId, categoryId, categoryName, courseName, "Course Screen");
			courseContentsView.setLayoutManager(new LinearLayoutManager(this));
			courseContentsView.setAdapter(contentsAdapter);
		}
		else if(!oldList.equals(strContentList)) {
			courseContentList.clear();
			courseContentList.addAll(courseContentLists);
			contentsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Restores the offer countdown from the preferences. The saved remainder in seconds becomes
	 * milliseconds and is reduced by the time since it was saved: 3600 s saved ten minutes ago
	 * gives 3,600,000 - 600,000 = 3,000,000 ms. If at least that much time has passed the counter
	 * is 0. A missing date keeps the full saved value, and so does a parse error.
	 */
	private void startInfinityCountdown() {
		long counter = prefs.getLong("infinity_time_long", 0)*1000;
		String previousDate = prefs.getString("infinity_time_date", "");
		Date savedDate;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		try {
			if(!previousDate.isEmpty()) {
				savedDate = dateFormat.parse(previousDate);
				long difference = System.currentTimeMillis()-savedDate.getTime();
				counter = difference < counter ? counter-difference : 0;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The timer runs only for non-subscribers with a remainder above 0 and under 172,800,000
		// ms (48 hours); otherwise its text is hidden.
		if(!subscribed && counter>0 && counter<172800000){
			timerText.setVisibility(View.VISIBLE);
			if (countDownTimer!=null) {
				countDownTimer.cancel();
			}
			countDownTimer = new CountDownTimer(counter, 1000) {
				// Each tick records the whole seconds left for onPause and shows total hours, then
				// minutes and seconds within the hour: 3,000,000 ms reads "Offer ends in: 00h 50m
				// 00s".
				public void onTick(long millisUntilFinished) {
					remainingSeconds=millisUntilFinished/1000;
					String hms = String.format(Locale.ENGLISH, "Offer ends in: %02dh %02dm %02ds",
							TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
							TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
							TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
					timerText.setText(hms);
				}

				public void onFinish() {
					timerText.setVisibility(View.GONE);
					remainingSeconds=0;
				}
			}.start();
		}
		else {
			timerText.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies a course to the header, cards and banners. It reads the enrolled, subscribed and
	 * courseViewCount fields, so callers set enrolled first, as showCourseDetails, enrollInCourse
	 * and unenrollCourse do. Each call may replace the click listeners on the upgrade card, user
	 * name, study group and renew views, and may restart the shared countDownTimer.
	 */
	final void bindCourseDetails(final Course course){
		courseTitleText.setText(course.getTitle());
		AppUtils.logMessage(this, "MainCourse: "+course.getTitle());
		// Owners count as enrolled and the field is set to match. A course that is neither owned
		// nor enrolled hides the actions and the progress card and shows the enroll button.
		if(course.isOwner() || enrolled){
			enrolled = true;
			enrollNowText.setVisibility(View.GONE);
			layoutBinding.actionsLayout.setVisibility(View.VISIBLE);
		}
		else{
			layoutBinding.actionsLayout.setVisibility(View.GONE);
			enrollNowText.setVisibility(View.VISIBLE);
			progressCard.setVisibility(View.GONE);
		}
		// The upgrade card needs an enrolled non-subscriber with a token, a course whose
		// isCourseInInfinity is true and an even view count: it shows on the 4th and 6th opens,
		// not the 5th.
		if(enrolled && !subscribed && course.isCourseInInfinity() && (courseViewCount%2 == 0) && !TextUtils.isEmpty(sessionManager.getToken())){
			upgradeCard.setVisibility(View.VISIBLE);
			analytics.logEvent("CourseScr_bottom_floating_act_ad_visible", null);
			upgradeCard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.logAdClick(CourseActivity.this, "Course Bottom Floating Ad");
					Bundle bundle = new Bundle();
					bundle.putString("catId", categoryId);
					bundle.putString("catName", categoryName);
					bundle.putString("courseId", courseId);
					bundle.putString("source", "Course Ad");
					bundle.putString("ad_text", "StudyHub Infinity");
					bundle.putString("id", "cid="+courseId);
					Intent subscriptionIntent = new Intent(CourseActivity.this, SubscriptionPaymentActivity.class);
					subscriptionIntent.putExtras(bundle);
					// FLAG_ACTIVITY_REORDER_TO_FRONT is set only when REORDER_TASKS is granted;
					// otherwise the subscription screen starts with no flags.
					if(ContextCompat.checkSelfPermission(CourseActivity.this, Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED) {
						subscriptionIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					startActivity(subscriptionIntent);
					analytics.logEvent("CourseScr_bottom_floating_act_ad_click", null);
				}
			});
		}
		else{
			upgradeCard.setVisibility(View.GONE);
		}
		// The feedback card appears only for an unrated course (rated value 0) that the user is
		// enrolled in, from the sixth screen open onward.
		if(course.getRated() == 0 && enrolled && courseViewCount > 5){
			feedbackCard.setVisibility(View.VISIBLE);
			Bundle bundle = new Bundle();
			bundle.putString("Screen_Name", "Course Screen");
			analytics.logEvent("Rating_Shown", bundle);
		}
		else{
			feedbackCard.setVisibility(View.GONE);
		}
		// The weekly figure is the enrolled count divided by 10 using integer division: 1,234
		// enrolled shows 123. A count of zero or less leaves the previous text.
		if(course.getEnrolled() > 0) {
			long learners = course.getEnrolled() / 10;
			enrolledUsersText.setText(String.format("%s students learning this week", countFormat.format(learners)));
		}
		if(!TextUtils.isEmpty(course.getImage()) && !isFinishing() && !isDestroyed()){
			// Spaces in the image URL become '+' before loading, and the finishing check avoids
			// starting a Glide load for a dead activity.
			Glide.with(this)
					.load(course.getImage().replace(" ", "+"))
					.placeholder(R.mipmap.no_image_icon)
					.dontAnimate()
					.into(courseImage);
		}
		userNameText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentNavigator.openUserProfile(CourseActivity.this, course.getUserId());
			}
		});

		// AppUtils.getIncludesText gets the counts as strings. Any "Includes: " in its result is
		// removed and "Includes " is put in front instead.
		descriptionText.setText("Includes "+AppUtils.getIncludesText(String.valueOf(course.getDocCount()), String.valueOf(course.getQuizCount()), String.valueOf(course.getVidCount())).replace("Includes: ",""));
		userNameText.setText(AppUtils.fromHtml("By <u>"+ course.getName() + "</u>"));

		// This runs after the enrollment branch, so the quiz count decides the final visibility of
		// actionsLayout.
		if(course.getQuizCount() > 0){
			layoutBinding.quizLayout.setVisibility(View.VISIBLE);
			layoutBinding.actionsLayout.setVisibility(View.VISIBLE);
		}
		else{
			layoutBinding.quizLayout.setVisibility(View.GONE);
			layoutBinding.actionsLayout.setVisibility(View.GONE);
		}
		// Only the second check decides whether the rating row shows, and it needs more than 50
		// raters. An average of 4.36 from 120 users reads "Rated 4.4 Stars (120 users)". With 50
		// or fewer raters the row is hidden whatever the average.
		if(course.getAvgRating() > 0){
			ratingText.setText(String.format("Rated %s Stars ", ratingFormat.format(course.getAvgRating())));
		}
		else{
			layoutBinding.ratingLayout.setVisibility(View.GONE);
		}
		if(course.getUsersRated() > 50){
			layoutBinding.ratingLayout.setVisibility(View.VISIBLE);
			ratingText.append(String.format("(%s users)", course.getUsersRated()));
		}
		else{
			layoutBinding.ratingLayout.setVisibility(View.GONE);
		}
		// The study group row needs both a category id and a name, and the category fields are
		// updated only in the else branch.
		if(TextUtils.isEmpty(course.getCatId()) || TextUtils.isEmpty(course.getCatName())){
			layoutBinding.studyGroupLayout.setVisibility(View.GONE);
		}
		else{
			categoryId = course.getCatId();
			categoryName = course.getCatName();
			forumLabel.setText(categoryName + " Study Group");
			// The texts and logo set right after AppUtils.setupStudyGroupCard overwrite whatever
			// it put on those three views.
			AppUtils.setupStudyGroupCard(this, infinityBannerLayout, adMainText, adSubText, adSubText2, logoImage, bannerAdImage, startText, categoryName);
			adMainText.setText("Unlock all Courses");
			adSubText.setText("All Tests, Videos and Notes");
			logoImage.setImageResource(R.drawable.ic_vip_pass);
			layoutBinding.studyGroupLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("chat_group_id", categoryId);
					bundle.putString("chat_group_name", categoryName);
					Intent intent = new Intent(CourseActivity.this, GroupChatActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					analytics.logEvent("CourseScr_study_group", null);
				}
			});
		}
		// The banner needs a course whose isCourseInInfinity is true and a logged-in user.
		if(!course.isCourseInInfinity() || TextUtils.isEmpty(sessionManager.getToken())) {
			infinityBannerCard.setVisibility(View.GONE);
		}
		else {
			if (subscribed) {
				infinityBannerCard.setVisibility(View.GONE);
				// Subscribers see the renew reminder when the stored end date, in "MMM dd, yyyy"
				// form, is at most 30 whole days away. daysLeft truncates, so 30.9 days counts as
				// 30. A missing date changes nothing here, and a parse failure hides the reminder.
				final String date = prefs.getString("infinity_end_date", "");
				if(!TextUtils.isEmpty(date)) {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
						final long msLeft = sdf.parse(date).getTime() - System.currentTimeMillis();
						final int daysLeft = (int) (msLeft / (1000 * 60 * 60 * 24));
						if (daysLeft <= 30) {
							renewView.setVisibility(View.VISIBLE);
							// This reuses the countDownTimer field; a timer from an earlier bind is
							// cancelled first. Days and hours come from the live remainder: for a
							// remainder of 2 d 4 h 59 m, days = 2 and hours = 52 - 48 = 4. Each
							// value under 10 gets a leading zero.
							if (countDownTimer != null) {
								countDownTimer.cancel();
							}
							countDownTimer = new CountDownTimer(msLeft, 1000) {
								public void onTick(long millisUntilFinished) {
									if (TimeUnit.MILLISECONDS.toDays(millisUntilFinished) < 10) {
										layoutBinding.countdownLayout.daysText.setText(AppUtils.fromHtml("<b>0" + TimeUnit.MILLISECONDS.toDays(millisUntilFinished) + "</b><br><small>Days</small><br>"));
									} else {
										layoutBinding.countdownLayout.daysText.setText(AppUtils.fromHtml("<b>" + TimeUnit.MILLISECONDS.toDays(millisUntilFinished) + "</b><br><small>Days</small><br>"));
									}
									if (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)) < 10) {
										layoutBinding.countdownLayout.hoursText.setText(AppUtils.fromHtml("<b>0" + (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))) + "</b><br><small>Hrs</small><br>"));
									} else {
										layoutBinding.countdownLayout.hoursText.setText(AppUtils.fromHtml("<b>" + (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))) + "</b><br><small>Hrs</small><br>"));
									}
									if (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)) < 10) {
										layoutBinding.countdownLayout.minutesText.setText(AppUtils.fromHtml("<b>0" + (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))) + "</b><br><small>Min</small><br>"));
									} else {
										layoutBinding.countdownLayout.minutesText.setText(AppUtils.fromHtml("<b>" + (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))) + "</b><br><small>Min</small><br>"));
									}
									if (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)) < 10) {
										layoutBinding.countdownLayout.secondsText.setText(AppUtils.fromHtml("<b>0" + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) + "</b><br><small>Sec</small><br>"));
									} else {
										layoutBinding.countdownLayout.secondsText.setText(AppUtils.fromHtml("<b>" + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) + "</b><br><small>Sec</small><br>"));
									}
								}

								public void onFinish() {
									layoutBinding.countdownLayout.daysText.setText(AppUtils.fromHtml("<b>0</b><br><small>Days</small><br>"));
									layoutBinding.countdownLayout.hoursText.setText(AppUtils.fromHtml("<b>0</b><br><small>Hrs</small><br>"));
									layoutBinding.countdownLayout.minutesText.setText(AppUtils.fromHtml("<b>0</b><br><small>Min</small><br>"));
									layoutBinding.countdownLayout.secondsText.setText(AppUtils.fromHtml("<b>0</b><br><small>Sec</small><br>"));
								}
							}.start();
							renewView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									AppUtils.logAdClick(CourseActivity.this, "Course Renew button");
									Bundle bundle = new Bundle();
									bundle.putString("catId", categoryId);
									bundle.putString("catName", categoryName);
									bundle.putString("courseId", courseId);
									bundle.putString("source", "Course Screen Renew Reminder");
									// The renew tap sends the current text of timeLeftText as the
									// ad text.
									bundle.putString("ad_text", timeLeftText.getText().toString());
									bundle.putString("id", "cid=" + courseId);
									Intent subscriptionIntent = new Intent(CourseActivity.this, SubscriptionPaymentActivity.class);
									subscriptionIntent.putExtras(bundle);
									if(ContextCompat.checkSelfPermission(CourseActivity.this, Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED) {
										subscriptionIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									}
									startActivity(subscriptionIntent);
								}
							});
						} else {
							renewView.setVisibility(View.GONE);
						}

					} catch (Exception e) {
						e.printStackTrace();
						renewView.setVisibility(View.GONE);
					}
				}
			} else {
				// Non-subscribers see the banner. The stored "banner_data" JSON, if present,
				// supplies bannerType. bannerType is logged as the ad text when the study group
				// layout is hidden; otherwise the main ad text is logged.
				infinityBannerCard.setVisibility(View.VISIBLE);
				// Check data from local
				final String bannerData = prefs.getString("banner_data", "");
				if (!TextUtils.isEmpty(bannerData)) {
					BannerAd bannerObj = new Gson().fromJson(bannerData, new TypeToken<BannerAd>() {
					}.getType());
					bannerType = bannerObj.getType();
				}
				Bundle bundle = new Bundle();
				if(infinityBannerLayout.getVisibility() == View.VISIBLE){
					bundle.putString("Ad_Text", adMainText.getText().toString());
				}
				else {
					bundle.putString("Ad_Text", bannerType);
				}
				analytics.logEvent("Course_Screen_Infinity_Ad_Visible", bundle);
			}
		}
	}

	/**
	 * Follows the same pattern as showCourseContents for sub-courses: sort by sortOrder, build the
	 * adapter once, then refresh only when the JSON differs. onNewIntent empties subCourseList
	 * before an adapter is rebuilt, and the adapter receives the value of enrolled as it was when
	 * the adapter was created.
	 */
	final void showSubCourses(ArrayList<Course> subCourses){
		if(subCourses == null || subCourses.size() == 0){
			subCoursesView.setVisibility(View.GONE);
			return;
		}
		subCoursesView.setVisibility(View.VISIBLE);
		Collections.sort(subCourses, new Comparator<Course>() {
			@Override
			public int compare(Course first, Course second) {
				return Integer.compare(first.getSortOrder(), second.getSortOrder());
			}
		});
		String strCourses = gson.toJson(subCourses);
		String oldCourses = gson.toJson(subCourseList);
		if(subCoursesAdapter == null) {
			subCourseList.addAll(subCourses);
			subCoursesAdapter = new SubCoursesAdapter(this, subCourseList, enrolled, courseId);
			subCoursesView.setLayoutManager(new LinearLayoutManager(this));
			subCoursesView.setAdapter(subCoursesAdapter);
		}
		else if(!oldCourses.equals(strCourses)) {
			subCourseList.clear();
			subCourseList.addAll(subCourses);
			subCoursesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Swaps the placeholder for the content, even when details are missing. enrolled is taken from
	 * the server flag before bindCourseDetails runs, so each bind starts from the stored state
	 * plus ownership.
	 */
	private void showCourseDetails(CourseDetailsObject courseDetailsObject){
		placeholderLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		progressWheel.setVisibility(View.GONE);
		progressWheel.stopSpinning();
		if(courseDetailsObject.getCourseDetails() == null){
			return;
		}
		enrolled = courseDetailsObject.getCourseDetails().getIsEnrolled();
		Course course = courseDetailsObject.getCourseDetails();
		bindCourseDetails(course);
		showCourseContents(courseDetailsObject.getCourseContentList(), course.getCatId(), course.getCatName(), course.getTitle());
		showSubCourses(courseDetailsObject.getSubCourses());
	}

	// Reloads from the server when the cached details are older than eight hours or unreadable.
	private void refreshIfStale(CourseDetailsObject courseDetailsObject){
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		String lastUpdateTime = courseDetailsObject.getLastUpdateTime();
		// An empty timestamp is replaced by the current time, so an object that never recorded one
		// counts as fresh and triggers no reload.
		String dateText = TextUtils.isEmpty(lastUpdateTime) ? dateFormat.format(new Date(System.currentTimeMillis())) : lastUpdateTime;
		try {
			long time = dateFormat.parse(dateText).getTime();
			// Example: saved at 9:00 AM and checked at 5:30 PM the same day is 8.5 hours old,
			// above 28,800,000 ms, so a quiet reload starts.
			if(System.currentTimeMillis() - time > 28800000L){
				loadCourseDetails(false, "");
			}
		} catch (ParseException e) {
			e.printStackTrace();
			loadCourseDetails(false, "");
		}
	}

	/**
	 * Single click handler for the views wired in onCreate, with one case per view id.
	 */
	@Override
	public void onClick(View view){
		switch (view.getId()){
			// Each demo done button hides its hint and stores, in the "show_demo" preferences, the
			// same key that onCreate passes to AppUtils.showDemoHint.
			case R.id.btnDone1:
				demoContentCard.setVisibility(View.GONE);
				SharedPreferences demoPrefs = getSharedPreferences("show_demo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = demoPrefs.edit();
				editor.putBoolean("demo_course_content", true);
				editor.apply();
				break;
			case R.id.btnDone6:
				demoLeaveCard.setVisibility(View.GONE);
				SharedPreferences demoPrefs2 = getSharedPreferences("show_demo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor2 = demoPrefs2.edit();
				editor2.putBoolean("demo_leave_course", true);
				editor2.apply();
				break;
			case R.id.cvAnalysis:
				analytics.logEvent("CourseScr_view_analysis_click", null);
				Intent intent = new Intent(CourseActivity.this, CourseAnalysisActivity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("courseName", courseTitleText.getText().toString());
				startActivity(intent);
				break;
			case R.id.cvDynamicTest:
				analytics.logEvent("CourseScr_dynamic_test_click", null);
				startActivity(new Intent(this, DynamicPopularTestActivity.class));
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			// Opens the subscription screen with the category, course and ad text. The ad text is
			// the banner's main text when the study group layout is visible, otherwise bannerType.
			case R.id.cvInfinityBanner:
				AppUtils.logAdClick(this, "Course Ad");
				Bundle bundle = new Bundle();
				bundle.putString("catId", categoryId);
				bundle.putString("catName", categoryName);
				bundle.putString("courseId", courseId);
				bundle.putString("source", "Course Ad");
				if(infinityBannerLayout.getVisibility() == View.VISIBLE){
					bundle.putString("ad_text", adMainText.getText().toString());
				}
				else {
					bundle.putString("ad_text",bannerType);
				}
				bundle.putString("id", "cid="+courseId);
				Intent subscriptionIntent = new Intent(this, SubscriptionPaymentActivity.class);
				subscriptionIntent.putExtras(bundle);
				if(ContextCompat.checkSelfPermission(this, Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED) {
					subscriptionIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				startActivity(subscriptionIntent);
				Bundle adClickBundle = new Bundle();
				adClickBundle.putString("Ad_Text", adMainText.getText().toString());
				analytics.logEvent("Course_Screen_Infinity_Ad_Click", adClickBundle);
				break;
			// After the user confirms, the card fades over 500 ms. The leave request and the
			// rating dialog start as the fade begins. When it ends the card is made invisible and
			// its alpha is set back to 1, so it is fully opaque if shown again.
			case R.id.cvLeaveCourse:
				analytics.logEvent("CourseScr_leave", null);
				ConfirmDialog.getInstance(this).show(null, "Are you sure you want to leave the course?", "Yes", "No", false, new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void onPositive() {
						ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(leaveCourseCard, View.ALPHA, 1f, 0f);
						fadeAnim.setDuration(500);
						fadeAnim.setRepeatCount(0);
						fadeAnim.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
								unenrollCourse();
								showRatingDialog();
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								leaveCourseCard.setVisibility(View.INVISIBLE);
								leaveCourseCard.setAlpha(1f);
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}
						});
						fadeAnim.start();
					}

					@Override
					public void onNegative(){
					}
				});
				break;
			// Builds a new raise-demand dialog on each tap. It reuses the activity's suggestion
			// lists and adapter, which is why every exit path clears them.
			case R.id.cvRaiseDemand:
				analytics.logEvent("CourseScr_improve_raise_demand_click", null);
				Bundle bundle2 = new Bundle();
				bundle2.putString("Course_Name", courseTitleText.getText().toString());
				analytics.logEvent("Raise_Demand_Click", bundle2);
				final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_raise_demand, null);
				final RelativeLayout suggestionsLayout = (RelativeLayout)dialogView.findViewById(R.id.rlLayout);
				final ProgressWheel progressWheel = (ProgressWheel)dialogView.findViewById(R.id.progress_wheel);
				final RadioGroup radioGroup = (RadioGroup)dialogView.findViewById(R.id.rgType);
				final EditText editText = (EditText)dialogView.findViewById(R.id.etTopicName);
				editText.setMinLines(3);
				dialogView.findViewById(R.id.etMessage).setVisibility(View.GONE);
				final TextView typeText = (TextView)dialogView.findViewById(R.id.tvType);
				typeText.setText("What else do you need in this Course?");
				final TextView topicText = (TextView)dialogView.findViewById(R.id.tvTopicLabel);
				// Picking a type hides the question and the choices and reveals the topic field
				// with a hint for that type.
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						typeText.setVisibility(View.GONE);
						radioGroup.setVisibility(View.GONE);
						switch (radioGroup.getCheckedRadioButtonId()) {
							case R.id.rbDocument:
								topicText.setText("You need Documents for which topic?");
								editText.setHint("Name a topic where you need more documents");
								break;
							case R.id.rbTest:
								topicText.setText("You need Tests for which topic?");
								editText.setHint("Name a topic where you need more tests");
								break;
							case R.id.rbVideo:
								topicText.setText("You need Videos for which topic?");
								editText.setHint("Name a topic where you need more videos");
								break;
						}
						topicText.setVisibility(View.VISIBLE);
						editText.setVisibility(View.VISIBLE);
					}
				});

				overlayView = dialogView.findViewById(R.id.trans_overlay);
				// Tapping the overlay closes the suggestion list, but only while there are
				// suggestions.
				overlayView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if(suggestionTitles.size() != 0){
							suggestionsLayout.setVisibility(View.GONE);
							suggestionTitles.clear();
							suggestionContents.clear();
							suggestionsAdapter.notifyDataSetChanged();
							overlayView.setVisibility(View.GONE);
						}
					}
				});

				RecyclerView suggestionsRV = (RecyclerView)dialogView.findViewById(R.id.rvSuggestions);
				suggestionsRV.setLayoutManager(new LinearLayoutManager(this));
				suggestionsRV.setAdapter(suggestionsAdapter);
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// A search starts only when the text is longer than 3 characters and ends
						// with a space, and only if its trimmed form differs from lastQuery.
						// Typing "algebra " searches "algebra"; typing more letters after it
						// clears the list and lastQuery until the next space.
						if(s.length() > 0 && s.length() > 3 && s.charAt(s.length()-1) == ' '){
							String query = s.toString().trim();
							if(!lastQuery.equalsIgnoreCase(query)){
								searchContent(query, suggestionsLayout, progressWheel);
							}
						}
						else{
							suggestionsLayout.setVisibility(View.GONE);
							lastQuery = "";
							suggestionContents.clear();
							suggestionTitles.clear();
							suggestionsAdapter.notifyDataSetChanged();
							overlayView.setVisibility(View.GONE);
						}
					}
				});

				// Submit is created with no click listener, and Cancel just dismisses.
				// RaiseDemandDialogListener receives the activity, the analytics bundle, the type
				// group and the topic field for when the dialog is shown.
				alertDialog = new AlertDialog.Builder(this)
						.setView(dialogView)
						.setCancelable(false)
						.setPositiveButton("Submit", null)
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						})
						.create();
				// The listener returns true for every key, so Back never closes this
				// non-cancelable dialog; it only clears the suggestions.
				alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							suggestionsLayout.setVisibility(View.GONE);
							suggestionTitles.clear();
							suggestionContents.clear();
							suggestionsAdapter.notifyDataSetChanged();
							overlayView.setVisibility(View.GONE);
						}
						return true;
					}
				});
				alertDialog.setOnShowListener(new RaiseDemandDialogListener(this, bundle2, radioGroup, editText));
				// Any dismissal clears the shared suggestion state, so the next dialog starts
				// empty.
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						suggestionsLayout.setVisibility(View.GONE);
						suggestionContents.clear();
						suggestionTitles.clear();
						suggestionsAdapter.notifyDataSetChanged();
						overlayView.setVisibility(View.GONE);
					}
				});
				try {
					if (!isFinishing() && !isDestroyed()) {
						alertDialog.show();
						// The dialog's buttons exist only after show, so the styling has to follow
						// it.
						styleDialogButtons();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// View more reveals the leave-course card only for enrolled users, and the related
			// courses only when some were loaded.
			case R.id.cvViewMoreOthers:
				analytics.logEvent("CourseScr_Options_view_more", null);
				layoutBinding.viewMoreLayout.setVisibility(View.GONE);
				if(enrolled)
					leaveCourseCard.setVisibility(View.VISIBLE);
				else
					leaveCourseCard.setVisibility(View.GONE);
				if(relatedCourseList.size() != 0){
					relatedCoursesLayout.setVisibility(View.VISIBLE);
				}
				else {
					relatedCoursesLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.ivBackButton:
				finish();
				break;
			case R.id.ivShare:
				AppUtils.logShareClick(this, "Course Screen Top");
				// The top share icon counts each time it opens the referral dialog in
				// "referral_dialog_count".
				int referralDialogCount = prefs.getInt("referral_dialog_count",0);
				prefs.edit().putInt("referral_dialog_count",++referralDialogCount).apply();
				showReferralDialog();
				break;
			case R.id.tvEnrollNow:
				enrollInCourse();
				break;
			case R.id.tvNotNow:
				ratingView.setVisibility(View.GONE);
				Bundle dismissBundle = new Bundle();
				dismissBundle.putString("Screen_Name", "Course Screen");
				analytics.logEvent("PlayStore_Rating_Dismiss", dismissBundle);
				break;
			// Storing "play_store_rated" stops the Excellent choice from showing the store prompt
			// again; then the store rating opens.
			case R.id.tvOkay:
				ratingView.setVisibility(View.GONE);
				SharedPreferences.Editor editor3 = appRaterPrefs.edit();
				editor3.putBoolean("play_store_rated", true);
				editor3.apply();
				Bundle bundle3 = new Bundle();
				bundle3.putString("Screen_Name", "Course Screen");
				analytics.logEvent("PlayStore_Rating_Given", bundle3);
				AppUtils.rateOnPlayStore(this);
				break;
			case R.id.tvSubmit:
				submitRating(selectedRating, commentEdit.getText().toString().trim());
				break;
			case R.id.tvUpload:
				analytics.logEvent("CourseScr_improve_upload_click", null);
				Bundle uploadBundle = new Bundle();
				uploadBundle.putString("courseId", courseId);
				uploadBundle.putString("catId", categoryId);
				uploadBundle.putString("catName", categoryName);
				Intent uploadIntent = new Intent(CourseActivity.this, UploadActivity.class);
				uploadIntent.putExtras(uploadBundle);
				startActivity(uploadIntent);
				break;
			// Even view counts open the referral dialog and odd ones the share dialog: the 2nd
			// open gives the referral dialog, the 3rd the share dialog.
			case R.id.cvShareCourse:
				analytics.logEvent("CourseScr_share", null);
				if(courseViewCount != 1 && courseViewCount%2 == 0){
					showReferralDialog();
				}
				else{
					showShareDialog();
				}
				break;
		}
	}

	/**
	 * Autocomplete for the demand topic. lastQuery is set before the request, so the same text is
	 * not searched again even if this request fails. Up to 10 results are kept: a response of 25
	 * fills the lists with the first 10, in order. The overlay, which closes the list when tapped,
	 * shows only when there are results.
	 */
	private void searchContent(String search, final RelativeLayout layout, final ProgressWheel wheel){
		lastQuery = search;
		wheel.startSpinning();
		layout.setVisibility(View.VISIBLE);
		wheel.setVisibility(View.VISIBLE);
		CommonParams params = new CommonParams.Builder()
				.add("apiKey", "YOUR_API_KEY")
				.add("token", sessionManager.getToken())
				.add("query", search)
				.build();

		RestClient.getNewApiInterface().searchContentAutoComplete(params.getMap()).enqueue(new ResponseResolver<ArrayList<Content>>(this, "Search_Content_AutoComplete", params.toString()) {
			@Override
			public void failure(APIError error) {
				wheel.stopSpinning();
				wheel.setVisibility(View.GONE);
				suggestionTitles.clear();
				suggestionContents.clear();
				suggestionsAdapter.notifyDataSetChanged();
				overlayView.setVisibility(View.GONE);
			}

			@Override
			public void success(ArrayList<Content> searchContentResponse){
				wheel.stopSpinning();
				wheel.setVisibility(View.GONE);
				if(searchContentResponse.size() != 0){
					suggestionTitles.clear();
					suggestionContents.clear();
					for(int i = 0; i < (searchContentResponse.size() < 10 ? searchContentResponse.size():10); i++){
						Content content = searchContentResponse.get(i);
						suggestionTitles.add(content.getTitle());
						suggestionContents.add(content);
					}
					suggestionsAdapter.notifyDataSetChanged();
					overlayView.setVisibility(View.VISIBLE);
				}
				else{
					suggestionTitles.clear();
					suggestionContents.clear();
					suggestionsAdapter.notifyDataSetChanged();
					overlayView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Fetches courses related to this one by title and category. Entries whose title equals the
	 * displayed course title, ignoring case, are removed, and the size check runs before that
	 * filter. A failure or an empty result hides the related section; otherwise relatedCourseList
	 * is refilled in place because the adapter holds it.
	 */
	final void loadRelatedCourses(String courseName, String categoryName, String categoryId){
		CommonParams params = new CommonParams.Builder()
				.add("apiKey", "YOUR_API_KEY")
				.add("token", sessionManager.getToken())
				.add("currentCourseId", courseId)
				.add("currentCourseTitle", courseName)
				.add("catId", categoryId)
				.add("catName", categoryName)
				.build();
		RestClient.getNewApiInterface().getRelatedCourses(params.getMap()).enqueue(new ResponseResolver<ArrayList<Course>>(this, "RelatedCourses", params.toString()) {
			@Override
			public void failure(APIError error) {
				relatedCoursesLayout.setVisibility(View.GONE);
			}

			@Override
			public void success(ArrayList<Course> courses){
				if(courses.size() != 0){
					for(Iterator<Course> iterator = courses.iterator(); iterator.hasNext();){
						Course course = iterator.next();
						String courseTitle = course.getTitle();
						if(courseTitle.equalsIgnoreCase(courseTitleText.getText().toString())){
							iterator.remove();
						}
					}
					relatedCourseList.clear();
					relatedCourseList.addAll(courses);
					relatedCoursesAdapter.notifyDataSetChanged();
				}
				else{
					relatedCoursesLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Asks the server to remove the enrollment. On success the cached row is deleted rather than
	 * updated, enrolled becomes false and the header is rebound. The "enrolled_courses" broadcast
	 * goes out on every success, whether or not a cached object exists.
	 */
	private void unenrollCourse(){
		CommonParams params = new CommonParams.Builder()
				.add("token", sessionManager.getToken())
				.add("apiKey", "YOUR_API_KEY")
				.add("CourseId", courseId)
				.build();

		RestClient.getNewApiInterface().removeEnrolledCourse(params.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, false, true, "RemovePurchaseCourse", params.toString()) {
			@Override
			public void success(StatusMessage removeLeaveCourse) {
				if(courseDetailsObject != null){
					deleteLocalCourse();
					enrolled = false;
					courseDetailsObject.getCourseDetails().setIsEnrolled(false);
					bindCourseDetails(courseDetailsObject.getCourseDetails());
				}
				LocalBroadcastManager.getInstance(CourseActivity.this).sendBroadcast(new Intent("enrolled_courses"));
			}

			@Override
			public void failure(APIError error) {
			}
		});
	}

	/**
	 * Colors and sets fonts on the buttons of the dialog held in alertDialog; getButton returns
	 * null for a dialog that has not been shown, hence the checks.
	 */
	private void styleDialogButtons(){
		// Set button text styles manually
		Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (negativeButton != null) {
			negativeButton.setTextColor(ContextCompat.getColor(this, R.color.darkest_blue_new));
			negativeButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf"));
		}
		if (positiveButton != null) {
			positiveButton.setTextColor(ContextCompat.getColor(this, R.color.darkest_blue_new));
			positiveButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf"));
		}
	}

	/**
	 * Text-only share used when the screenshot path throws. intentType selects chooser (0), WhatsApp (1) or
	 * Facebook (2); any other value does nothing. Each branch checks that a handler exists before
	 * starting it.
	 */
	private void shareFallback(int intentType, String shareUrl) {
		String courseName = courseTitleText.getText().toString();
		String messageBody = "Check this course I joined on StudyHub - \"" + courseName + "\"\non StudyHub " + shareUrl;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
		PackageManager pm = getPackageManager();
		switch (intentType) {
			case 0:
				if (shareIntent.resolveActivity(pm) != null) {
					startActivity(Intent.createChooser(shareIntent, "Share using"));
				} else {
					Toast.makeText(CourseActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				shareIntent.setPackage("com.whatsapp");
				if (shareIntent.resolveActivity(pm) != null) {
					startActivity(shareIntent);
				} else {
					Toast.makeText(CourseActivity.this, "WhatsApp application not installed.", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				shareIntent.setPackage("com.facebook.katana");
				if (shareIntent.resolveActivity(pm) != null) {
					startActivity(shareIntent);
				} else {
					Toast.makeText(CourseActivity.this, "Facebook application not installed.", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	/**
	 * Removes this course's cached row; errors from the content resolver are logged and ignored.
	 */
	private void deleteLocalCourse() {
		try{
			if(courseUri != null) {
				getContentResolver().delete(courseUri, null, null);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent.getExtras() != null) {
			courseId = intent.getExtras().getString("courseId", "0");
		}
		else {
			courseId = "0";
		}
		// The new course's row, link and lists replace the previous course's.
		courseUri = Uri.withAppendedPath(CourseContract.Courses.CONTENT_URI, courseId);
		shareUrl = null;
		relatedCourseList.clear();
		relatedCoursesAdapter.notifyDataSetChanged();
		subCourseList.clear();
		// Dropping the adapters makes the next showCourseContents and showSubCourses calls build
		// new ones with the new course id. showCourseContents refills courseContentList itself
		// when its adapter is null.
		contentsAdapter = null;
		subCoursesAdapter = null;
		if(scrollView != null) {
			scrollView.smoothScrollTo(0, 0);
		}
		// Observes a fresh view model for the new id. Unlike onCreate, a null value also clears
		// courseDetailsObject, so loadCourseDetails sends an empty timestamp instead of the
		// previous course's.
		new CourseDetailsViewModel(this, courseId).getLiveData().observe(this, new Observer<CourseDetailsObject>() {
			@Override
			public void onChanged(CourseDetailsObject courseDetailsObject) {
				if (courseDetailsObject == null) {
					CourseActivity.this.courseDetailsObject = null;
					loadCourseDetails(true, "");
				} else if (courseDetailsObject.getCourseDetails() != null) {
					CourseActivity.this.courseDetailsObject = courseDetailsObject;
					showCourseDetails(CourseActivity.this.courseDetailsObject);
					refreshIfStale(CourseActivity.this.courseDetailsObject);
					if (relatedCourseList.size() == 0) {
						Course course = CourseActivity.this.courseDetailsObject.getCourseDetails();
						loadRelatedCourses(course.getTitle(), course.getCatName(), course.getCatId());
					}
				}
			}
		});
	}

	/**
	 * Saves the offer countdown while one is running: the remaining seconds and the current
	 * wall-clock time, both written with commit so they reach storage at once.
	 * startInfinityCountdown subtracts the elapsed time on the next resume, and the timer is
	 * cancelled here.
	 */
	@SuppressLint("ApplySharedPref")
	@Override
	public void onPause(){
		super.onPause();
		if(remainingSeconds != 0 && countDownTimer != null) {
			Date currentDate = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
			String dateText = dateFormat.format(currentDate);
			prefs.edit().putLong("infinity_time_long", remainingSeconds).commit();
			prefs.edit().putString("infinity_time_date", dateText).commit();
			countDownTimer.cancel();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, restarting the offer timer from the values onPause saved.
		startInfinityCountdown();
		// Registered once: a receiver left from an earlier resume is removed first.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(testAttemptedReceiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(purchaseReceiver, new IntentFilter("content_purchased"));
		LocalBroadcastManager.getInstance(this).registerReceiver(testAttemptedReceiver, new IntentFilter("test_attempted"));
	}

	/**
	 * Unregisters both receivers, closes any open dialogs and the loading dialog, and stops the
	 * timer before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(CourseActivity.this).unregisterReceiver(purchaseReceiver);
		LocalBroadcastManager.getInstance(CourseActivity.this).unregisterReceiver(testAttemptedReceiver);
		if(dialogHelper != null){
			dialogHelper.dismiss();
		}
		if(alertDialog != null) {
			alertDialog.dismiss();
		}
		if(shareDialog != null) {
			shareDialog.dismiss();
		}
		LoadingDialog.dismiss();
		if(countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Code 1 comes from the share dialog's first button and code 3 from its second; any other code
	 * logs nothing.
	 */
	private void logShareEvent(int code){
		Bundle bundle = new Bundle();
		bundle.putString("Screen_Name", "Course Screen");
		switch (code) {
			case 1:
				analytics.logEvent("Share_with_friend_share", bundle);
				break;
			case 3:
				analytics.logEvent("Share_with_friend_whatsapp", bundle);
				break;
		}
	}

	/**
	 * Enrolls the user. The "enrolled_courses" broadcast goes out on every success callback,
	 * before the status is checked. Status 200 marks the cached copy enrolled, saves it and
	 * rebinds; any other status shows the server's message in an error dialog.
	 */
	public void enrollInCourse(){
		CommonParams params = new CommonParams.Builder()
				.add("apiKey", "YOUR_API_KEY")
				.add("token", sessionManager.getToken())
				.add("CourseId", courseId)
				.build();
		RestClient.getNewApiInterface().enrollCourse(params.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, true, true, "Course_Enroll", params.toString()) {
			@Override
			public void success(StatusMessage statusMessage){
				LocalBroadcastManager.getInstance(CourseActivity.this).sendBroadcast(new Intent("enrolled_courses"));
				final String message = statusMessage.getMessage();
				if(statusMessage.getStatus() == 200){
					enrolled = true;
					if(courseDetailsObject != null && courseDetailsObject.getCourseDetails() != null) {
						courseDetailsObject.getCourseDetails().setIsEnrolled(true);
						saveCourseLocally(courseDetailsObject);
						bindCourseDetails(courseDetailsObject.getCourseDetails());
					}
				}
				else{
					dialogHelper.showDialog("Error!", message, getString(R.string.okay), false, new DialogHelper.DialogCallback() {
						@Override
						public void onConfirm() {

						}
					});
				}
			}

			@Override
			public void failure(APIError error) {
			}
		});
	}

	/**
	 * Caches the details as JSON under this course id. The object gets the new timestamp before it
	 * is serialized, so the JSON, the course_date column and the caller's in-memory copy all carry
	 * the same time, in the format that refreshIfStale parses. A query on courseUri decides
	 * between an insert on the base URI when no row exists and an update of the existing row.
	 */
	final void saveCourseLocally(CourseDetailsObject courseDetailsObject){
		// First get the current time
		Date currentDate = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		String dateText = dateFormat.format(currentDate);
		courseDetailsObject.setLastUpdateTime(dateText);
		String course = new Gson().toJson(courseDetailsObject);

		ContentValues values = new ContentValues();
		values.put("course_id", courseId);
		values.put("course_string", course);
		values.put("course_date", dateText);
		String[] projection = new String[]{"_id", "course_id"};
		Cursor cursor = getContentResolver().query(courseUri, projection, null, null, null);
		int count = 0;
		if(cursor != null){
			count = cursor.getCount();
			cursor.close();
		}
		if(count < 1){
			getContentResolver().insert(CourseContract.Courses.CONTENT_URI, values);
		}
		else{
			getContentResolver().update(courseUri, values, null, null);
		}
	}

	public void shareScreenshot(int intentType, String shareUrl) {
		// Scrolls to the top first so the capture shows the course header.
		scrollView.scrollTo(0, 0);
		try {
			View rootView = getWindow().getDecorView().getRootView();
			// The decor view's drawing cache is copied into a new bitmap before the cache is
			// turned off again.
			rootView.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
			rootView.setDrawingCacheEnabled(false);
			// Written as JPEG at quality 80 under a fixed name in the external cache, replacing
			// the previous screenshot.
			File picFile = new File(getExternalCacheDir(), "screenshot" + ".jpeg");
			FileOutputStream fOutStream = new FileOutputStream(picFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOutStream);
			fOutStream.flush();
			fOutStream.close();

			Uri uri = Uri.fromFile(picFile);
			String path = FilePathUtils.getPath(CourseActivity.this, uri);
			picFile = new File(path);
			// The file is shared through the FileProvider whose authority is the package name plus
			// ".provider", and the read grant lets the receiving app open it.
			Uri fileUri = FileProvider.getUriForFile(CourseActivity.this, getApplicationContext().getPackageName() + ".provider", picFile);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			// intentType 1 and 2 set a fixed target package and 0 leaves the target open; every
			// case is still wrapped in a chooser.
			switch (intentType){
				case 1:
					shareIntent.setPackage("com.whatsapp");
					break;
				case 2:
					shareIntent.setPackage("com.facebook.katana");
					break;
			}
			shareIntent.putExtra(Intent.EXTRA_TEXT,"Check this course I joined on StudyHub - - \"" + courseTitleText.getText().toString() + "\"\non StudyHub " + shareUrl);
			shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			shareIntent.setType("image/jpeg");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(shareIntent,"Share using...."));
		} catch (Throwable e) {
			e.printStackTrace();
			shareFallback(intentType, shareUrl);
		}
	}

	/**
	 * Asks for a rating after leaving the course, using selectedRating and submitRating like the
	 * feedback card. The dialog is stored in shareDialog and cannot be cancelled, so it closes
	 * only through Excellent or Submit.
	 */
	private void showRatingDialog() {
		final RatingDialogBinding b = RatingDialogBinding.inflate(getLayoutInflater());
		shareDialog = new Dialog(this);
		shareDialog.setCancelable(false);
		if(shareDialog.getWindow() != null){
			shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		shareDialog.setContentView(b.getRoot());

		final RadioGroup ratingGroup = b.ratingGroup;
		ratingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rbPoor:
						selectedRating = 1;
						ratingGroup.setVisibility(View.GONE);
						b.commentLayout.setVisibility(View.VISIBLE);
						break;
					case R.id.rbAverage:
						selectedRating = 3;
						ratingGroup.setVisibility(View.GONE);
						b.commentLayout.setVisibility(View.VISIBLE);
						break;
					case R.id.rbExcellent:
						selectedRating = 5;
						if(!appRaterPrefs.getBoolean("play_store_rated", false)) {
							Bundle bundle = new Bundle();
							bundle.putString("Screen_Name", "Course Screen");
							analytics.logEvent("PlayStore_Rating_Shown", bundle);
						}
						submitRating(selectedRating, "");
						shareDialog.dismiss();
						break;
				}
			}
		});
		b.submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRating(selectedRating, b.commentEdit.getText().toString().trim());
				shareDialog.dismiss();
			}
		});
		try {
			if (!isFinishing() && !isDestroyed()) {
				shareDialog.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Referral dialog, stored in alertDialog. Each share button dismisses it, then shares the
	 * cached shareUrl or, if none is cached, requests a link with its own link type. The close
	 * icon only dismisses.
	 */
	private void showReferralDialog() {
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_referral_info, null);
		TextView appShare = (TextView)dialogView.findViewById(R.id.tvValmeRixShare);
		appShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				analytics.logEvent("Share_popup1_share", null);
				if(alertDialog != null){
					alertDialog.dismiss();
				}
				if(TextUtils.isEmpty(shareUrl)){
					shareCourseLink(0, 49);
				}else{
					shareScreenshot(0,shareUrl);
				}
			}
		});

		TextView whatsAppShare = (TextView)dialogView.findViewById(R.id.tvWhatsAppShare);
		whatsAppShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				analytics.logEvent("Share_popup1_whatsapp", null);
				if(alertDialog != null){
					alertDialog.dismiss();
				}
				if(TextUtils.isEmpty(shareUrl)){
					shareCourseLink(1,50);
				}else{
					shareScreenshot(1,shareUrl);
				}
			}
		});

		ImageView hideDialog = (ImageView)dialogView.findViewById(R.id.ivHideReferral);
		hideDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				analytics.logEvent("Share_popup1_cancel", null);
				if(alertDialog != null){
					alertDialog.dismiss();
				}
			}
		});

		alertDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
		try {
			if (!isFinishing() && !isDestroyed()) {
				alertDialog.show();
				analytics.logEvent("Share_popup1_view", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Share dialog whose text rotates through the course_share_text array. The stored index picks
	 * the line, then advances and wraps to 0 after the last, so with three lines it goes 0, 1, 2,
	 * 0. Both buttons request link type 16 when no link is cached.
	 */
	private void showShareDialog(){
		shareDialog = new Dialog(this);
		shareDialog.setCancelable(true);
		ShareDialogBinding b = ShareDialogBinding.inflate(getLayoutInflater());
		RelativeLayout view = b.getRoot();
		shareDialog.setContentView(view);

		String[] courseShareStrings = getResources().getStringArray(R.array.course_share_text);
		int counter = prefs.getInt("course_share_index", 0);
		String shareText = courseShareStrings[counter] + " and Earn \u20b950\nStudyHub Money when a friend joins";
		b.shareText.setText(shareText);
		if(counter == courseShareStrings.length-1){
			prefs.edit().putInt("course_share_index", 0).apply();
		}
		else{
			prefs.edit().putInt("course_share_index", ++counter).apply();
		}

		b.appShareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				AppUtils.logShareClick(CourseActivity.this, "Course Screen Normal Share");
				logShareEvent(1);
				int referralDialogCount = prefs.getInt("referral_dialog_count",0);
				if (TextUtils.isEmpty(shareUrl)) {
					shareCourseLink(0, 16);
				} else {
					shareScreenshot(0, shareUrl);
				}
			}
		});

		b.whatsAppShareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				AppUtils.logShareClick(CourseActivity.this, "Course Screen WhatsApp Share");
				logShareEvent(3);
				int referralDialogCount = prefs.getInt("referral_dialog_count",0);
				if (TextUtils.isEmpty(shareUrl)) {
					shareCourseLink(1, 16);
				} else {
					shareScreenshot(1, shareUrl);
				}
			}
		});

		shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		try {
			if (!isFinishing() && !isDestroyed()) {
				shareDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles results by request code: 810 is read as a Google Sign-In result, 200 as a purchase
	 * result and 3338 as a one-tap credential.
	 */
	@SuppressLint("ApplySharedPref")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case 810:
				GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				if (signInResult != null) {
					if (signInResult.isSuccess()) {
						GoogleSignInAccount account = signInResult.getSignInAccount();
						if (account != null) {
							String pic = "";
							// A missing photo URL is passed on as an empty string.
							if (account.getPhotoUrl() != null) {
								pic = account.getPhotoUrl().toString();
							}
							AppUtils.loginWithGoogle(
									CourseActivity.this,
									account.getEmail(),
									account.getDisplayName(),
									account.getId(),
									account.getIdToken(),
									pic,
									false
							);
						} else {
							Toast.makeText(
									CourseActivity.this,
									getString(R.string.something_went_wrong),
									Toast.LENGTH_SHORT
							).show();
						}
					} else if(signInResult.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED){
						Toast.makeText(CourseActivity.this, R.string.google_login_cancelled, Toast.LENGTH_LONG).show();
						LoadingDialog.dismiss();
					} else {
						Toast.makeText(
								CourseActivity.this,
								getString(R.string.something_went_wrong),
								Toast.LENGTH_SHORT
						).show();
						LoadingDialog.dismiss();
					}
				}
				break;
			case 200:
				// Only RESULT_OK sends the "content_purchased" broadcast that purchaseReceiver
				// listens for.
				if (resultCode == RESULT_OK) {
					Intent purchasedIntent = new Intent("content_purchased");
					LocalBroadcastManager.getInstance(this).sendBroadcast(purchasedIntent);
				}
				break;
			case 3338:
				try {
					SignInCredential credential = Identity.getSignInClient(this).getSignInCredentialFromIntent(data);
					String idToken = credential.getGoogleIdToken();
					String gUser = credential.getId();
					String gPwd = credential.getPassword();
					// An ID token is preferred and exchanged through TokenLoginTask; a saved
					// password is used only when no token came back.
					if (idToken != null) {
						new TokenLoginTask(CourseActivity.this, idToken).execute();
						Logger.log(TAG, "Got ID token.");
					} else if (gPwd != null) {
						AppUtils.loginWithPassword(CourseActivity.this, gUser, gPwd);
						Logger.log(TAG, "Got password.");
					}
				} catch (ApiException e) {
					switch (e.getStatusCode()) {
						case CommonStatusCodes.CANCELED:
							Logger.log(TAG, "One-tap dialog was closed.");
							AppUtils.onOneTapDismissed(CourseActivity.this);
							// Each canceled prompt adds one to the stored cancel count, which is
							// committed at once.
							oneTapCancelCount++;
							prefs.edit().putInt("one_tap_cancel_count", oneTapCancelCount).commit();
							break;
						case CommonStatusCodes.NETWORK_ERROR:
							Logger.log(TAG, "One-tap encountered a network error.");
							Toast.makeText(CourseActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
							break;
						default:
							Logger.log(TAG, "Couldn't get credential from result." + e.getLocalizedMessage());
							Toast.makeText(CourseActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
							break;
					}
				}
				break;
		}
	}
}
