/*
 * Runs a course-discovery screen: the user drills from main categories to sub- and child
 * categories, searches courses, picks up to a cap and enrolls in the picks with one request.
 * onCreate reads launch extras and preferences, wires views and the inner adapters, may sign up a
 * new account and schedules a reminder alarm. Inner adapters fetch each next level through
 * RestClient and share the activity's lists and adapters. Picks are held in two parallel lists,
 * ids for the request and courses for the chip strip. Enrollment shows timed loading messages,
 * retries once, cancels the reminder and starts HomeActivity in a cleared task; back presses
 * unwind one level at a time.
 */
package com.valmerix.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.b.CourseListAdapter;
import com.valmerix.b.CourseSelectionManager;
import com.valmerix.c.PostEnrollmentTask;
import com.valmerix.class7.R;
import com.valmerix.callbacks.ItemClickListener;
import com.valmerix.datamodels.Category;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.CourseWithCategories;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.SubCategoryDivided;
import com.valmerix.datamodels.UserData;
import com.valmerix.dialogs.ConfirmDialog;
import com.valmerix.dialogs.DialogHelper;
import com.valmerix.progress.LoadingDialog;
import com.valmerix.databinding.JoinNewCourseBinding;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.util.AppUtils;
import com.valmerix.util.ContentNavigator;
import com.valmerix.util.DimenUtil;
import com.valmerix.util.Logger;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.UserSession;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class JoinNewCourseActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Overwritten in onCreate from the default_selection extra, and set to false when that extra
     * is absent. When true, onCreate loads no categories and raises the pick cap to 10, and a back
     * press that passes the drill-down checks in onBackPressed leaves the screen.
     */
    boolean defaultSelection = true;
    /**
     * Courses shown in the category course list through enrollAdapter. It is cleared whenever the
     * user backs out of a sub-category level or a single exam group refills the sub-category grid.
     * Chip removal also scans it to unflag the matching course.
     */
    ArrayList<Course> enrollCourses;
    private boolean showAllCourses, isLeave;
    SubCategoryAdapter subCategoryAdapter;
    private SearchCategoryAdapter searchCategoryAdapter;
    private EnrolledCourseAdapter enrolledCourseAdapter;
    private String email,password, gender,firstName, lastName;
    /**
     * Ids of the picked courses, joined with commas for the enrollment request. Kept in step with
     * selectedCourses, which holds the same picks as Course objects for the chip strip. Its size
     * is what the search-result click checks against maxCourses.
     */
    private ArrayList<String> enrolledCourseIds;
    private ArrayList<Category> mainCategoryList, searchCategories;
    private ArrayList<Course> selectedCourses, searchCourses;
    private MainCategoryAdapter mainCategoryAdapter;
    private CourseListAdapter searchCoursesAdapter;
    CourseListAdapter enrollAdapter;
    LinearLayout emptyLayout;
    private boolean categoryNotification;
    /**
     * Shared backing lists for subCategoryAdapter and childCategoryAdapter. Code elsewhere clears
     * and refills them in place rather than replacing them, so both adapters stay bound to the
     * same objects.
     */
    ArrayList<Category> subCategories, childCategories;
    ExpandableListView examList1;
    TextView emptyView;
    ChildCategoryAdapter childCategoryAdapter;
    /**
     * Loading-message steps for enrollCourses. setupAccount posts creatingProfile 1500 ms later,
     * and that step posts addingCourses another 1500 ms later. longWait runs on timeoutHandler.
     * Both outcomes of the enrollment request remove all four, so no stale message appears after
     * the response.
     */
    private Runnable setupAccountRunnable, creatingProfileRunnable, addingCoursesRunnable, longWaitRunnable;
    private EditText searchEdit;
    View separatorView;
    private TextView searchPrompt, joinButtonText, noResultsView, enrollHeader, tryAgainView, placeholderText;
    TextView welcomeText;
    RecyclerView subCategoriesView, childCategoriesView;
    private LinearLayout entranceExamsTile, classesTile, othersTile, noInternetLayout;
    private RelativeLayout searchLayout;
    private RelativeLayout placeholderLayout;
    private ExpandableListView examList2;
    NestedScrollView scrollView;
    private NestedScrollView pageScrollView;
    private RecyclerView mainCategoriesView, enrolledCoursesView, searchCoursesView;
    /**
     * Checked by onBackPressed and by sub-category taps. When set, backing out restores the exam
     * list, and a tap copies the tapped adapter's categories into the shared list.
     */
    boolean inSubCategoryMode;
    private ImageView searchIcon;
    private ProgressWheel progressWheel;
    /**
     * Cap on picks taken from search results. onCreate sets it to 10 in default-selection mode and
     * to 8 otherwise.
     */
    private int maxCourses = 8;
    FirebaseAnalytics analytics;
    private View transOverlay;
    private String mainCategoryName;
    /**
     * Both handlers are created in onCreate with no looper argument, so they post to the UI thread
     * that runs onCreate.
     */
    Handler mainHandler;
    private Handler timeoutHandler;
    private boolean showCategoryCourses;
    /**
     * Holds 1 before the first enrollment attempt. The first failure raises it to 2 and retries
     * automatically. A failure while it is 2 asks the user, and the user's retry resets it to 1.
     */
    private int retryCount  = 1;
    /**
     * The last query sent to searchCourses. Callers compare against it ignoring case, so a
     * repeated query is not sent again. It is reset to empty whenever the search box is cleared or
     * its text stops qualifying for a search.
     */
    private String catName, lastQuery = "";
    /**
     * Header text restored when backing out to the top level. It is set only in the leave flow;
     * while it stays empty, "Explore" is shown instead.
     */
    private String welcomeMessage = "";
    private JoinNewCourseBinding binding;
    /**
     * Deep link read from the clicked_link preference in onCreate. It is opened after HomeActivity
     * starts, and the stored copy is then removed.
     */
    private String clickedLink;
    private SharedPreferences prefs;
    UserSession userSession;

    /**
     * Requests the courses for the given category ids. The category name and ids are handed to
     * CategoriesCoursesResolver together with the request description, and that resolver handles
     * the response. Sub- and child-category taps call this in show-all-courses mode.
     */
    final void loadChildCategories(String categoryIds, String categoryName)
    {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("CategoryIds",categoryIds)
                .build();
        Logger.log(JoinNewCourseActivity.class.getSimpleName(), "ApiParams: CategoryIds="+categoryIds);
        RestClient.getNewApiInterface().getCategoriesCoursesList(commonParams.getMap())
                .enqueue(new CategoriesCoursesResolver(this, this, true, "GetCategoriesCoursesList", commonParams.toString(), categoryName, categoryIds));
    }

    /**
     * Fetches the sub-category groups of main category 4, the same id the Entrance Exams tile
     * passes to loadDividedSubCategories. The layout depends on how many groups come back. A
     * failure offers a retry that calls this method again; cancel leaves the screen as it is.
     */
    private void loadExamSubCategories()
    {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("MainCategoryId","4")
                .build();
        RestClient.getNewApiInterface().getDividedSubCategoriesList(commonParams.getMap())
                .enqueue(new ResponseResolver<ArrayList<SubCategoryDivided>>(this, true, "GetSubCategoriesListDivided", commonParams.toString())
                {
                    @Override
                    public void failure(APIError error)
                    {
                        ConfirmDialog.getInstance(JoinNewCourseActivity.this)
                                .show("Error", error.getMessage(), getString(R.string.retry), getString(R.string.cancel), false, new ConfirmDialog.ConfirmDialogListener()
                                {
                                    @Override
                                    public void onNegative() {}

                                    @Override
                                    public void onPositive()
                                    {
                                        loadExamSubCategories();
                                    }
                                });
                    }

                    @Override
                    public void success(ArrayList<SubCategoryDivided> categories)
                    {
                        // An empty response changes nothing on screen.
                        if(categories.size()==0)
                            return;
                        // With several groups, each becomes a header in examList2 with its
                        // sub-categories in a nested grid, and every group is expanded up front.
                        if(categories.size() > 1)
                        {
                            SubCategoryDividedAdapter categoryAdapter = new SubCategoryDividedAdapter(categories);
                            examList2.setVisibility(View.VISIBLE);
                            examList2.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                                    // Returning true consumes group clicks, so the groups expanded
                                    // below cannot be collapsed by a tap.
                                    return true;
                                }
                            });
                            examList2.setAdapter(categoryAdapter);
                            for(int i=0; i < categoryAdapter.getGroupCount(); i++){
                                examList2.expandGroup(i);
                            }
                        }
                        else
                        {
                            // With a single group, the expandable list is hidden and that group's
                            // sub-categories go straight into the shared two-column sub-category
                            // grid. An empty group leaves everything unchanged.
                            examList2.setVisibility(View.GONE);
                            ArrayList<Category> subCategoryList = categories.get(0).getSubCategoryList();
                            if(subCategoryList.size()==0)
                                return;
                            // The list's contents are replaced rather than the list itself, so
                            // subCategoryAdapter keeps observing the same object.
                            subCategories.clear();
                            subCategories.addAll(subCategoryList);

                            // Any course list left from an earlier choice is cleared, and the
                            // empty-state view is hidden with it.
                            enrollCourses.clear();
                            emptyLayout.setVisibility(View.GONE);
                            enrollAdapter.notifyDataSetChanged();

                            GridLayoutManager gridLayoutManager = new GridLayoutManager(JoinNewCourseActivity.this, 2);
                            subCategoriesView.setLayoutManager(gridLayoutManager);
                            subCategoriesView.setItemAnimator(new DefaultItemAnimator());
                            // A selected position of -1 makes SubCategoryAdapter draw full-width
                            // grid tiles instead of compact strip chips.
                            subCategoryAdapter.setSelectedPosition(-1);
                            subCategoryAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Shows the loading placeholder and spinner, then fetches the main categories and appends
     * them, sorted, to mainCategoryList. The Others tile later hands that list to a new
     * MainCategoryAdapter. Both failure paths give the user a way to call this method again.
     */
    private void loadMainCategories() {
        placeholderLayout.setVisibility(View.VISIBLE);
        placeholderText.setText(AppUtils.getLoadingMessage(this));
        progressWheel.startSpinning();
        progressWheel.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .build();
        RestClient.getNewApiInterface().getMainCategories(commonParams.getMap())
                .enqueue(new ResponseResolver<ArrayList<Category>>(this, "GetMainCategoriesList", commonParams.toString()) {
                    @Override
                    public void failure(APIError error)
                    {
                        // The spinner stops on every failure, but the placeholder stays visible to
                        // hold either the no-internet layout or the error text.
                        progressWheel.stopSpinning();
                        progressWheel.setVisibility(View.GONE);
                        placeholderLayout.setVisibility(View.VISIBLE);
                        // With no connection, the inline try-again view is shown instead of a
                        // dialog. Its click listener is set again on each failure, replacing the
                        // previous one.
                        if(error.isNoInternet()){
                            noInternetLayout.setVisibility(View.VISIBLE);
                            tryAgainView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view) {
                                    loadMainCategories();
                                }
                            });
                        }
                        else
                        {
                            // Any other error is written into the placeholder and also shown in a
                            // dialog whose retry button reloads.
                            placeholderText.setText(error.getMessage());
                            noInternetLayout.setVisibility(View.GONE);
                            ConfirmDialog.getInstance(JoinNewCourseActivity.this)
                                    .show("Error", error.getMessage(), getString(R.string.retry), getString(R.string.cancel), false, new ConfirmDialog.ConfirmDialogListener() {
                                        @Override
                                        public void onNegative() {}

                                        @Override
                                        public void onPositive()
                                        {
                                            loadMainCategories();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void success(ArrayList<Category> categories)
                    {
                        progressWheel.stopSpinning();
                        progressWheel.setVisibility(View.GONE);
                        placeholderLayout.setVisibility(View.GONE);
                        if(categories.size()==0)
                            return;
                        // Sorts ascending by orderBy before the slice below, so which entries are
                        // skipped depends on that order.
                        Collections.sort(categories, new Comparator<Category>()
                        {
                            @Override
                            public int compare(Category cat1, Category cat2)
                            {
                                return Integer.compare(cat1.getOrderBy(), cat2.getOrderBy());
                            }
                        });
                        // The first two entries after sorting are dropped. For example, categories
                        // with orderBy 1, 2, 3 and 4 leave only those with 3 and 4 to be appended.
                        // The list is appended to, not cleared first.
                        mainCategoryList.addAll(categories.subList(2, categories.size()));
                        analytics.logEvent("ChooseCatScr1_view",null);
                    }
                });
    }

    /**
     * Registers a new account from the name, email, password and gender received in the launch
     * extras. Depending on the server's isShowCourses flag, it then either sends the user to
     * HomeActivity or leaves them on this screen to pick courses.
     */
    private void signUp()
    {
        String referrer = prefs.getString("install_referrer", "");
        // Builds an attribution string from the install referrer and the deep link, adding each
        // part only when present. For example, referrer r and link u give "Referrer: r URL: u"; a
        // link alone gives " URL: u" with a leading space, and with neither the string stays
        // empty.
        StringBuilder registrationUrl = new StringBuilder();
        if(!TextUtils.isEmpty(referrer))
        {
            registrationUrl.append("Referrer: ");
            registrationUrl.append(referrer);
        }
        if(!TextUtils.isEmpty(clickedLink))
        {
            registrationUrl.append(" URL: ");
            registrationUrl.append(clickedLink);
        }
        // AppVersion is sent as 304 and PhoneNumber as an empty string. FullName joins the first
        // and last names with one space.
        CommonParams params = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("FullName",firstName+" "+lastName)
                .add("Email",email)
                .add("Password",password)
                .add("Gender",gender)
                .add("PhoneNumber","")
                .add("AppVersion",304)
                .add("registrationUrl", registrationUrl.toString())
                .add("AndroidAdvertiserId",prefs.getString("AndroidAdvertiserId", ""))
                .build();
        RestClient.getNewApiInterface().signUp(params.getMap())
                .enqueue(new ResponseResolver<UserData>(this, "Signup", params.toString())
                {
                    @Override
                    public void failure(APIError error)
                    {
                        // Status 402 shows a dialog whose positive button opens LoginActivity with
                        // the email prefilled. Either button finishes this screen.
                        if (error.getStatusCode() == 402)
                        {
                            ConfirmDialog.getInstance(JoinNewCourseActivity.this)
                                    .show(getString(R.string.error),
                                            error.getMessage(),
                                            getString(R.string.okay),
                                            getString(R.string.cancel),
                                            false,
                                            new ConfirmDialog.ConfirmDialogListener()
                                            {
                                                @Override
                                                public void onPositive()
                                                {
                                                    Intent loginIntent = new Intent(JoinNewCourseActivity.this, LoginActivity.class);
                                                    loginIntent.putExtra("email", email);
                                                    startActivity(loginIntent);
                                                    finish();
                                                }

                                                @Override
                                                public void onNegative()
                                                {
                                                    finish();
                                                }
                                            });
                        }
                        else
                        {
                            // Any other failure shows a one-button dialog that finishes this
                            // screen on confirm.
                            DialogHelper.getInstance(JoinNewCourseActivity.this)
                                    .showDialog(getString(R.string.error), error.getMessage(), getString(R.string.okay), false, new DialogHelper.DialogCallback()
                                    {
                                        @Override
                                        public void onConfirm()
                                        {
                                            finish();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void success(UserData userInfo)
                    {
                        // The accounts_created counter and the new_account flag are written before
                        // the response is checked. They therefore change even when the returned
                        // user is rejected below.
                        int accountCreated = prefs.getInt("accounts_created", 0);
                        prefs.edit().putInt("accounts_created", accountCreated+1).apply();
                        prefs.edit().putBoolean("new_account", true).apply();

                        // A missing body or a user id of zero or less counts as a failed sign-up:
                        // a warning is shown, then the screen finishes.
                        if (userInfo == null || userInfo.getUserId() <= 0)
                        {
                            DialogHelper.getInstance(JoinNewCourseActivity.this)
                                    .showDialog(getString(R.string.warning), getString(R.string.error_credentials), getString(R.string.okay), false, new DialogHelper.DialogCallback()
                                    {
                                        @Override
                                        public void onConfirm()
                                        {
                                            finish();
                                        }
                                    });
                        }
                        else
                        {
                            analytics.logEvent("SignUp_signup_successful",null);
                            AppUtils.onAccountCreated(JoinNewCourseActivity.this);
                            // The user data is saved and the account-created hook runs before
                            // branching on isShowCourses, so both happen on either path.
                            new UserSession(JoinNewCourseActivity.this).saveUserData(userInfo);
                            // When isShowCourses is false, the activity stays open and the user
                            // goes on choosing categories here.
                            if(userInfo.isShowCourses())
                            {
                                if(LoadingDialog.isShowing()){
                                    LoadingDialog.dismiss();
                                }
                                // The shared selection count is reset before leaving, as onDestroy
                                // and the enrollment success path also do.
                                CourseSelectionManager.setSelectedCount(0);
                                finish();
                                Intent joinIntent = new Intent(JoinNewCourseActivity.this, HomeActivity.class);
                                // NEW_TASK together with CLEAR_TASK starts HomeActivity as the
                                // only activity of a fresh task, removing this screen and
                                // everything beneath it.
                                joinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(joinIntent);
                                if(!TextUtils.isEmpty(clickedLink))
                                {
                                    // The deep link is opened after HomeActivity is started. The
                                    // stored copy is then removed, so a later onCreate reads it as
                                    // empty.
                                    AppUtils.openDeepLink(Uri.parse(clickedLink), JoinNewCourseActivity.this);
                                    prefs.edit().remove("clicked_link").apply();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends a combined course-and-category search and fills searchCourses and searchCategories
     * from the response. lastQuery is set before the request, so the callers skip an identical
     * query even when this request fails.
     */
    private void searchCourses(String query)
    {
        lastQuery = query;
        CommonParams params = new CommonParams.Builder()
                .add("apiKey","YOUR_API_KEY")
                .add("query",query)
                .add("token",userSession.getToken())
                .build();
        RestClient.getNewApiInterface().searchCourseWithCategories(params.getMap())
                .enqueue(new ResponseResolver<CourseWithCategories>(this, "Search_Course_With_Categories", params.toString())
                {
                    @Override
                    public void failure(APIError error)
                    {
                        // On failure, both result lists are emptied, the overlay is hidden and the
                        // search prompt is shown again so the user can resend.
                        searchPrompt.setVisibility(View.VISIBLE);
                        searchCourses.clear();
                        searchCategories.clear();
                        transOverlay.setVisibility(View.GONE);
                        searchCategoryAdapter.notifyDataSetChanged();
                        searchCoursesAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void success(CourseWithCategories courseWithCategories)
                    {
                        searchPrompt.setVisibility(View.GONE);
                        boolean hasResult = false;
                        if (courseWithCategories.getCourses().size() != 0)
                        {
                            ArrayList<Course> courses = courseWithCategories.getCourses();
                            // Courses whose id is already in enrolledCourseIds are removed through
                            // the iterator, which avoids a ConcurrentModificationException during
                            // the loop. For example, results A, B and C with B already picked show
                            // only A and C.
                            Iterator<Course> iterCourse = courses.iterator();
                            while (iterCourse.hasNext())
                            {
                                Course course = iterCourse.next();
                                if(enrolledCourseIds.contains(course.getCourseId()))
                                    iterCourse.remove();
                            }
                            searchCourses.clear();
                            searchCourses.addAll(courses);
                            searchCoursesAdapter.notifyDataSetChanged();
                            hasResult = true;
                        }
                        else
                        {
                            searchCourses.clear();
                            searchCoursesAdapter.notifyDataSetChanged();
                        }

                        // Categories are filled independently of courses. hasResult becomes true
                        // when either list is non-empty.
                        if (courseWithCategories.getCategories().size() != 0)
                        {
                            searchCategories.clear();
                            searchCategories.addAll(courseWithCategories.getCategories());
                            searchCategoryAdapter.notifyDataSetChanged();
                            hasResult = true;
                        }
                        else
                        {
                            searchCategories.clear();
                            searchCategoryAdapter.notifyDataSetChanged();
                        }

                        // The translucent overlay appears only when there are results. The
                        // no-results text appears only when both lists came back empty.
                        if(hasResult)
                        {
                            transOverlay.setVisibility(View.VISIBLE);
                            noResultsView.setVisibility(View.GONE);
                        }
                        else
                        {
                            transOverlay.setVisibility(View.GONE);
                            noResultsView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Fetches the grouped sub-categories of one main category. DividedSubCategoriesResolver
     * handles the response and also receives the id. Callers are the Entrance Exams tile (id 4),
     * the class tile (id 2) and main-category taps.
     */
    final void loadDividedSubCategories(String mainCategoryId)
    {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("MainCategoryId",mainCategoryId)
                .build();
        RestClient.getNewApiInterface().getDividedSubCategoriesList(commonParams.getMap())
                .enqueue(new DividedSubCategoriesResolver(this, this, true, "GetSubCategoriesListDivided", commonParams.toString(), mainCategoryId));
    }

    /**
     * Fetches either the sub-categories or the courses under catId. The tapped item's index goes
     * to SubCategoriesOrCoursesResolver along with the id and name; a tap from the search category
     * strip passes -1.
     */
    final void loadSubCategoriesOrCourses(String catId, String catName,int index)
    {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("CategoryId",catId)
                .build();
        RestClient.getNewApiInterface().getSubCategoriesOrCoursesList(commonParams.getMap())
                .enqueue(new SubCategoriesOrCoursesResolver(this, this, true, "Enroll_GetSubCategoriesOrCoursesList", commonParams.toString(), index, catId, catName));
    }

    /**
     * Enrolls the user in every picked course with one request. loadingMessage shows at once,
     * followed by staged messages: "Setting up account" at 1.5 s, "Creating Your Profile" at 3 s,
     * "Adding your Courses" at 4.5 s, and the long-wait text at 10 s, each unless a response
     * cancels them first.
     */
    private void enrollCourses(String loadingMessage)
    {
        LoadingDialog.show(JoinNewCourseActivity.this, loadingMessage);
        final CommonParams commonParams = new CommonParams.Builder()
                .add("token",userSession.getToken())
                .add("apiKey","YOUR_API_KEY")
                .add("CourseIdListCommaSeprated",TextUtils.join(",",enrolledCourseIds))
                .build();
        mainHandler.postDelayed(setupAccountRunnable, 1500);
        timeoutHandler.postDelayed(longWaitRunnable, 10000);
        RestClient.getNewApiInterface().enrollMultipleCourses(commonParams.getMap())
                .enqueue(new ResponseResolver<StatusMessage>(this, "EnrollMultipleCourses", commonParams.toString())
                {
                    @Override
                    public void failure(final APIError error)
                    {
                        // Every pending loading step is cancelled before deciding whether to
                        // retry, because a retry posts all of them again.
                        mainHandler.removeCallbacks(setupAccountRunnable);
                        mainHandler.removeCallbacks(creatingProfileRunnable);
                        mainHandler.removeCallbacks(addingCoursesRunnable);
                        timeoutHandler.removeCallbacks(longWaitRunnable);
                        // The first failure (retryCount 1) retries once automatically with a
                        // slower-progress message. A second failure (retryCount 2) dismisses the
                        // loading dialog and asks the user, whose retry starts a fresh cycle at 1.
                        // Cancel leaves the screen open with nothing pending.
                        if(retryCount < 2)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    retryCount++;
                                    enrollCourses("This is taking a bit longer, please wait...");
                                }
                            });
                        }
                        else if(retryCount == 2){
                            LoadingDialog.dismiss();
                            ConfirmDialog.getInstance(JoinNewCourseActivity.this)
                                    .show("Error", error.getMessage(), getString(R.string.retry), getString(R.string.cancel), false, new ConfirmDialog.ConfirmDialogListener()
                                    {
                                        @Override
                                        public void onNegative() {}

                                        @Override
                                        public void onPositive()
                                        {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    retryCount = 1;
                                                    enrollCourses("Setting up your courses...");
                                                }
                                            });
                                        }
                                    });
                        }
                    }

                    @Override
                    public void success(StatusMessage statusMessage)
                    {
                        // Cancels the reminder alarm scheduled in onCreate. This PendingIntent
                        // uses the same request code, 687, and the same receiver class, and
                        // PendingIntent matching ignores extras, so it matches the scheduled one.
                        Intent intent = new Intent(JoinNewCourseActivity.this, MyNotificationPublisher.class);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(JoinNewCourseActivity.this, 687, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        if (alarmManager != null) {
                            alarmManager.cancel(pendingIntent);
                        }

                        new PostEnrollmentTask(JoinNewCourseActivity.this).execute();

                        // The progress steps are removed here too, so none of them fires over the
                        // final transition.
                        mainHandler.removeCallbacks(setupAccountRunnable);
                        mainHandler.removeCallbacks(creatingProfileRunnable);
                        mainHandler.removeCallbacks(addingCoursesRunnable);
                        timeoutHandler.removeCallbacks(longWaitRunnable);
                        // After a 1000 ms pause, the dialog is dismissed, the selection count is
                        // reset, and HomeActivity starts in a cleared task. Any stored deep link
                        // is then opened and removed, the same way signUp does it.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(LoadingDialog.isShowing()) {
                                    LoadingDialog.dismiss();
                                }
                                CourseSelectionManager.setSelectedCount(0);
                                finish();
                                Intent joinIntent = new Intent(JoinNewCourseActivity.this, HomeActivity.class);
                                joinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(joinIntent);
                                if(!TextUtils.isEmpty(clickedLink))
                                {
                                    AppUtils.openDeepLink(Uri.parse(clickedLink), JoinNewCourseActivity.this);
                                    prefs.edit().remove("clicked_link").apply();
                                }
                            }
                        }, 1000);
                    }
                });
    }

    /**
     * Opens JoinNewCourseActivity2 with the category id and name, plus the current main category
     * name, as extras. mainCategoryName stays null until a tile, a main category or an exam-mode
     * tile sets it.
     */
    final void openSubCategoryScreen(String catId, String catName)
    {
        Bundle bundle = new Bundle();
        bundle.putString("catId", catId);
        bundle.putString("catName", catName);
        bundle.putString("mainCatName", mainCategoryName);
        Intent intent = new Intent(this, JoinNewCourseActivity2.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Unwinds the drill-down one level per press, testing in order: open search, shown child
     * categories, a sub-category list at its first item, a main-category list at its first item,
     * default-selection mode, a visible category panel, and finally missing sign-up data. Only the
     * first match acts.
     */
    @Override
    public void onBackPressed()
    {
        // GridLayoutManager extends LinearLayoutManager, so these casts hold whichever of the two
        // a view currently uses.
        LinearLayoutManager mainLayoutManager = (LinearLayoutManager) mainCategoriesView.getLayoutManager();
        LinearLayoutManager subLayoutManager = (LinearLayoutManager) subCategoriesView.getLayoutManager();

        // An open search panel is closed first; its query and results are left in place.
        if(searchLayout.getVisibility()==View.VISIBLE){
            searchLayout.setVisibility(View.GONE);
        }
        else if(childCategories.size()!=0)
        {
            // With child categories shown, they are cleared and the level above is restored. That
            // level is the exam list in sub-category mode, the sub-category grid when
            // sub-categories remain, and otherwise the full top-level reset.
            childCategories.clear();
            childCategoryAdapter.notifyDataSetChanged();
            if(inSubCategoryMode)
            {
                subCategories.clear();
                subCategoryAdapter.notifyDataSetChanged();
                examList1.setVisibility(View.VISIBLE);
            }
            else if(subCategories.size()!=0) {
                subCategoryAdapter.setSelectedPosition(-1);
                subCategoryAdapter.notifyDataSetChanged();
                // "Class 1 - Class 12" lays its class tiles out three per row; every other main
                // category uses two.
                int spanCount = "Class 1 - Class 12".equalsIgnoreCase(mainCategoryName) ? 3 : 2;
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
                subCategoriesView.setLayoutManager(gridLayoutManager);
                subCategoriesView.setItemAnimator(new DefaultItemAnimator());
                welcomeText.setText(R.string.select_a_sub_category);
            }
            else
            {
                // Top-level reset: hides the category panel and lists, clears sub-categories and
                // courses, scrolls the page to the top, shows the separator, and restores
                // welcomeMessage or, when it is empty, "Explore".
                scrollView.setVisibility(View.GONE);
                examList1.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                inSubCategoryMode = false;
                pageScrollView.scrollTo(0,0);
                separatorView.setVisibility(View.VISIBLE);
                mainCategoriesView.setVisibility(View.GONE);
                subCategories.clear();
                subCategoryAdapter.notifyDataSetChanged();
                enrollCourses.clear();
                enrollAdapter.notifyDataSetChanged();
                if(!TextUtils.isEmpty(welcomeMessage))
                    welcomeText.setText(welcomeMessage);
                else
                    welcomeText.setText("Explore");
            }
        }
        else if(subLayoutManager!=null && subLayoutManager.findFirstVisibleItemPosition()==0 && subCategories.size()!=0)
        {
            // A sub-category list showing its first item drops the course list and returns to
            // choosing a sub-category. For Entrance Exams, the separator is hidden as well.
            enrollCourses.clear();
            if("Entrance Exams".equalsIgnoreCase(mainCategoryName))
                separatorView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            enrollAdapter.notifyDataSetChanged();
            if(inSubCategoryMode){
                subCategories.clear();
                subCategoryAdapter.notifyDataSetChanged();
                examList1.setVisibility(View.VISIBLE);
            }
            else {
                subCategoryAdapter.setSelectedPosition(-1);
                subCategoryAdapter.notifyDataSetChanged();
                int spanCount = "Class 1 - Class 12".equalsIgnoreCase(mainCategoryName) ? 3 : 2;
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
                subCategoriesView.setLayoutManager(gridLayoutManager);
                subCategoriesView.setItemAnimator(new DefaultItemAnimator());
            }
            welcomeText.setText(R.string.select_a_sub_category);
        }
        else if(mainLayoutManager!=null && mainLayoutManager.findFirstVisibleItemPosition()==0){
            // A main-category list showing its first item clears the sub-categories and the main
            // selection and turns the strip back into a two-column grid.
            separatorView.setVisibility(View.VISIBLE);
            subCategories.clear();
            subCategoryAdapter.notifyDataSetChanged();
            mainCategoryAdapter.setSelectedPosition(-1);
            mainCategoryAdapter.notifyDataSetChanged();
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            mainCategoriesView.setLayoutManager(gridLayoutManager);
            mainCategoriesView.setItemAnimator(new DefaultItemAnimator());
            welcomeText.setText("Explore");
        }
        else if(defaultSelection){
            // In default-selection mode, a press that reaches this point leaves the screen.
            super.onBackPressed();
        }
        else if(scrollView.getVisibility()==View.VISIBLE)
        {
            // Same top-level reset as the one used when child categories exist but no
            // sub-categories remain.
            scrollView.setVisibility(View.GONE);
            examList1.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            inSubCategoryMode = false;
            pageScrollView.scrollTo(0,0);
            separatorView.setVisibility(View.VISIBLE);
            mainCategoriesView.setVisibility(View.GONE);
            subCategories.clear();
            subCategoryAdapter.notifyDataSetChanged();
            enrollCourses.clear();
            enrollAdapter.notifyDataSetChanged();
            if(!TextUtils.isEmpty(welcomeMessage))
                welcomeText.setText(welcomeMessage);
            else
                welcomeText.setText("Explore");
        }
        else if(TextUtils.isEmpty(firstName)||TextUtils.isEmpty(lastName)||TextUtils.isEmpty(email)||TextUtils.isEmpty(password)||TextUtils.isEmpty(gender)){
            // Leaves only when some sign-up field is empty. With all five present, which is also
            // when onCreate started signUp, a press reaching this point does nothing.
            super.onBackPressed();
        }
    }

    /**
     * Handles clicks from the views registered in onCreate, switching on the view id.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnViewCourses:
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("tab_index", 0);
                // FLAG_ACTIVITY_REORDER_TO_FRONT is set only when REORDER_TASKS is granted;
                // otherwise HomeActivity starts without extra flags. This screen finishes in both
                // cases.
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.REORDER_TASKS)== PackageManager.PERMISSION_GRANTED)
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                break;
            case R.id.ivSearch:
                Bundle arg = new Bundle();
                arg.putString("Screen_Name","Join New Courses");
                analytics.logEvent("Search_Icon_Click",arg);
                // Each tap sets up the search panel: the results list, the hint, and the editor,
                // text, back and search-button listeners. The panel is then shown with the
                // keyboard. An exception during setup is printed, and the panel is not shown.
                try{
                    transOverlay = findViewById(R.id.trans_overlay);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    searchCoursesView.setLayoutManager(layoutManager);
                    searchCoursesView.setAdapter(searchCoursesAdapter);
                    final ImageView searchBackButton = findViewById(R.id.ivBackButton);
                    final ImageView searchButton = findViewById(R.id.ivSearch2);
                    searchEdit.setHint("What do you want to learn?");
                    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
                    {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // The keyboard search action sends a new, non-empty query and hides
                            // the keyboard. An empty or repeated query keeps the keyboard up
                            // instead. Returning false leaves the action unconsumed.
                            if(actionId == EditorInfo.IME_ACTION_SEARCH)
                            {
                                String query = searchEdit.getText().toString().trim();
                                if(!query.isEmpty() && !lastQuery.equalsIgnoreCase(query)) {
                                    searchCourses(query);
                                    AppUtils.hideKeyboard(JoinNewCourseActivity.this, searchEdit);
                                }
                                else{
                                    AppUtils.showKeyboard(JoinNewCourseActivity.this, searchEdit);
                                }
                            }
                            return false;
                        }
                    });

                    searchEdit.addTextChangedListener(new TextWatcher()
                    {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                        {
                            // Any edit hides the no-results text and shows the search prompt while
                            // the box has text.
                            noResultsView.setVisibility(View.GONE);
                            if(charSequence.length()>0)
                                searchPrompt.setVisibility(View.VISIBLE);
                            else
                                searchPrompt.setVisibility(View.GONE);
                        }

                        @Override
                        public void afterTextChanged(Editable editable)
                        {
                            String query = editable.toString().trim();
                            // Searches automatically once a word longer than three characters is followed by a space
                            if (query.length() > 0 && query.length() > 3 && editable.toString().endsWith(" "))
                            {
                                if(!lastQuery.equalsIgnoreCase(query))
                                    searchCourses(query);
                            }
                            else
                            {
                                // Any other text, including letters typed after the space, resets
                                // lastQuery and clears the results, so the next qualifying text
                                // searches again. For example, "java " searches, then "java s"
                                // clears.
                                lastQuery = "";
                                searchCourses.clear();
                                searchCategories.clear();
                                searchCoursesAdapter.notifyDataSetChanged();
                                transOverlay.setVisibility(View.GONE);
                            }
                        }
                    });

                    searchBackButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            // Closing search clears the query, text and both result lists.
                            // setText("") also runs the watcher's clearing branch.
                            lastQuery = "";
                            searchEdit.setText("");
                            searchCourses.clear();
                            searchCategories.clear();
                            searchLayout.setVisibility(View.GONE);
                            searchCoursesAdapter.notifyDataSetChanged();
                        }
                    });

                    searchButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            String query = searchEdit.getText().toString().trim();
                            // The search button skips only a repeated query; unlike the keyboard
                            // action, it does not check for empty text.
                            if(!lastQuery.equalsIgnoreCase(query)) {
                                searchCourses(query);
                                AppUtils.hideKeyboard(JoinNewCourseActivity.this, searchEdit);
                            }
                        }
                    });
                    searchLayout.setVisibility(View.VISIBLE);
                    AppUtils.showKeyboard(this, searchEdit);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.llContainer1:
                // Entrance Exams tile: records the main category name, hides the separator, clears
                // child categories and loads the groups of main category 4 into the category
                // panel.
                mainCategoryName = "Entrance Exams";
                separatorView.setVisibility(View.GONE);
                mainCategoriesView.setVisibility(View.GONE);
                childCategories.clear();
                childCategoryAdapter.notifyDataSetChanged();
                scrollView.setVisibility(View.VISIBLE);
                loadDividedSubCategories("4");
                welcomeText.setText("Select your Exam");
                searchIcon.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putString("Cat_Name",mainCategoryName);
                analytics.logEvent("Main_Category_Click", bundle);
                break;
            case R.id.llContainer2:
                // Class tile: the same flow with main category 2. The name set here also gives the
                // class grid three columns during back navigation.
                mainCategoryName = "Class 1 - Class 12";
                separatorView.setVisibility(View.VISIBLE);
                mainCategoriesView.setVisibility(View.GONE);
                childCategories.clear();
                childCategoryAdapter.notifyDataSetChanged();
                scrollView.setVisibility(View.VISIBLE);
                loadDividedSubCategories("2");
                welcomeText.setText("Choose Your Class");
                searchIcon.setVisibility(View.VISIBLE);
                bundle = new Bundle();
                bundle.putString("Cat_Name",mainCategoryName);
                analytics.logEvent("Main_Category_Click", bundle);
                break;
            case R.id.llContainer3:
                // Others tile: shows the main-category grid with a fresh adapter over
                // mainCategoryList and no selection, after clearing any sub-categories.
                scrollView.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
                subCategories.clear();
                subCategoryAdapter.notifyDataSetChanged();
                mainCategoriesView.setVisibility(View.VISIBLE);
                mainCategoryAdapter = new MainCategoryAdapter(mainCategoryList, -1);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                mainCategoriesView.setLayoutManager(gridLayoutManager);
                mainCategoriesView.setAdapter(mainCategoryAdapter);
                searchIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.tvProceed:
                analytics.logEvent("Join_Multiple_Course_Click",null);
                // With no saved token, enrollment waits 2000 ms. enrollCourses reads the token
                // only when it runs, so a token saved during the wait is the one sent.
                if (TextUtils.isEmpty(userSession.getToken())) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enrollCourses("Setting up your courses...");
                        }
                    }, 2000);
                }
                else{
                    enrollCourses("Setting up your courses...");
                }
                break;

            case R.id.tvSearchPrompt:
                // Tapping the prompt behaves like the keyboard search action.
                String query = searchEdit.getText().toString().trim();
                if(!query.isEmpty() && !lastQuery.equalsIgnoreCase(query)) {
                    searchCourses(query);
                    AppUtils.hideKeyboard(this, searchEdit);
                }
                else{
                    AppUtils.showKeyboard(this, searchEdit);
                }
                break;

            case R.id.tvJoinLeave:
                startActivity(new Intent(this,LeaveCategoryActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding's root becomes the content view, so the findViewById calls below resolve
        // views in this same layout.
        binding = JoinNewCourseBinding.inflate(getLayoutInflater());
        AppUtils.prepareActivity(this);
        setContentView(binding.getRoot());

        analytics = FirebaseAnalytics.getInstance(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        clickedLink = prefs.getString("clicked_link", "");
        mainHandler = new Handler();
        timeoutHandler = new Handler();

        // Staged loading messages: each step replaces the dialog text and schedules the next one
        // 1500 ms later. addingCoursesRunnable ends the chain, and longWaitRunnable is scheduled
        // separately by enrollCourses.
        setupAccountRunnable = new Runnable() {
            @Override
            public void run() {
                LoadingDialog.show(JoinNewCourseActivity.this, "Setting up account");
                mainHandler.postDelayed(creatingProfileRunnable, 1500);
            }
        };
        creatingProfileRunnable = new Runnable() {
            @Override
            public void run() {
                LoadingDialog.show(JoinNewCourseActivity.this, "Creating Your Profile");
                mainHandler.postDelayed(addingCoursesRunnable, 1500);
            }
        };
        addingCoursesRunnable = new Runnable() {
            @Override
            public void run() {
                LoadingDialog.show(JoinNewCourseActivity.this, "Adding your Courses");
            }
        };
        longWaitRunnable = new Runnable() {
            @Override
            public void run() {
                LoadingDialog.show(JoinNewCourseActivity.this, "Sorry, this is taking longer than usual. We'll keep trying to fetch your data.");
            }
        };
        userSession = new UserSession(this);
        // Sign-up fields and mode flags come from the extras. category_notification defaults to
        // true and every other flag to false. The view-courses button is shown only with
        // show_all_courses.
        if (getIntent().getExtras() != null)
        {
            Bundle bundle = getIntent().getExtras();
            firstName = bundle.getString("first_name","");
            lastName = bundle.getString("last_name","");
            email = bundle.getString("email_address","");
            password = bundle.getString("password","");
            gender = bundle.getString("gender","");
            showAllCourses = bundle.getBoolean("show_all_courses",false);
            isLeave = bundle.getBoolean("is_leave",false);
            categoryNotification = bundle.getBoolean("category_notification",true);
            showCategoryCourses = bundle.getBoolean("show_category_courses",false);
            if(!showAllCourses)
                binding.viewCoursesLayout.setVisibility(View.GONE);
            else
                binding.viewCoursesLayout.setVisibility(View.VISIBLE);
        }

        // default_selection overrides the field's initial true; a launch without that extra turns
        // it off.
        if (getIntent().hasExtra("default_selection"))
            defaultSelection = getIntent().getExtras().getBoolean("default_selection",false);
        else
            defaultSelection = false;

        enrollCourses = new ArrayList<>();
        enrolledCourseIds = new ArrayList<>();
        selectedCourses = new ArrayList<>();
        subCategories = new ArrayList<>();
        childCategories = new ArrayList<>();
        searchCourses = new ArrayList<>();
        mainCategoryList = new ArrayList<>();
        searchCategories = new ArrayList<>();

        // Tapping a search result moves it into the picks while fewer than maxCourses are picked;
        // taps at the cap are ignored. The join label counts the picks, so a third pick shows
        // "Join 3 courses". Out-of-range positions, including -1, are ignored.
        searchCoursesAdapter = new CourseListAdapter(false, searchCourses, new ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int pos)
            {
                if(pos>=0 && pos<searchCourses.size())
                {
                    Course course = searchCourses.get(pos);
                    if(enrolledCourseIds.size()<maxCourses)
                    {
                        enrolledCourseIds.add(course.getCourseId());
                        selectedCourses.add(course);
                        joinButtonText.setVisibility(View.VISIBLE);
                        if(enrolledCourseIds.size()==1)
                            joinButtonText.setText("Join 1 course");
                        else
                            joinButtonText.setText("Join "+enrolledCourseIds.size()+" courses");
                        // The course is removed from the results so it cannot be picked twice from
                        // them, and the chip strip scrolls to the newest pick.
                        searchCourses.remove(pos);
                        searchCoursesAdapter.notifyDataSetChanged();
                        enrolledCourseAdapter.notifyDataSetChanged();
                        enrolledCoursesView.scrollToPosition(selectedCourses.size()-1);
                    }
                }
            }
        });
        scrollView = findViewById(R.id.mScroll);
        pageScrollView = findViewById(R.id.mScroll2);
        searchIcon = findViewById(R.id.ivSearch);
        welcomeText = findViewById(R.id.tvWelcomeBack);
        searchPrompt = findViewById(R.id.tvSearchPrompt);
        emptyView = findViewById(R.id.tvEmptyView);
        tryAgainView = findViewById(R.id.tvTryAgain);
        mainCategoriesView = findViewById(R.id.rvMainCategories);
        subCategoriesView = findViewById(R.id.rvSubCategories);
        enrolledCoursesView = findViewById(R.id.rvEnrolledCourses);
        childCategoriesView = findViewById(R.id.rvChildCategories);
        searchCoursesView = findViewById(R.id.rvSearchCourses);
        examList1 = findViewById(R.id.elvEntranceExams1);
        examList2 = findViewById(R.id.elvEntranceExams2);
        RecyclerView searchCategoriesView = findViewById(R.id.rvSearchCategories);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(this);
        searchLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        searchCategoriesView.setLayoutManager(searchLayoutManager);
        searchCategoryAdapter = new SearchCategoryAdapter(searchCategories);
        searchCategoriesView.setAdapter(searchCategoryAdapter);
        RecyclerView categoryCoursesView = findViewById(R.id.rvCategoryCourses);
        // The activity-level sub-category adapter starts with no selection and outside exam mode.
        // The nested per-group adapters built in SubCategoryDividedAdapter turn exam mode on.
        subCategoryAdapter = new SubCategoryAdapter(subCategories, -1, false);
        subCategoriesView.setAdapter(subCategoryAdapter);
        childCategoryAdapter = new ChildCategoryAdapter(childCategories, -1);
        childCategoriesView.setAdapter(childCategoryAdapter);

        categoryCoursesView.setNestedScrollingEnabled(false);
        categoryCoursesView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this);
        selectedLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        enrolledCoursesView.setLayoutManager(selectedLayoutManager);
        // The chip strip is horizontal and bound to selectedCourses, so it shows picks in the
        // order they were made.
        enrolledCourseAdapter = new EnrolledCourseAdapter(selectedCourses);
        enrolledCoursesView.setAdapter(enrolledCourseAdapter);

        noInternetLayout = findViewById(R.id.llNoInternet);
        entranceExamsTile = findViewById(R.id.llContainer1);
        classesTile = findViewById(R.id.llContainer2);
        othersTile = findViewById(R.id.llContainer3);
        emptyLayout = findViewById(R.id.llEmptyView);
        TextView exploreCoursesText = findViewById(R.id.tvExploreAllCourses);
        TextView othersTileText = findViewById(R.id.tvCategoryName3);
        othersTileText.setText(AppUtils.fromHtml("<b>Others</b><br><small><small>Graduation, Coding, Languages, Startups etc</small></small>"));
        progressWheel = findViewById(R.id.progress_wheel);
        placeholderLayout = findViewById(R.id.rlPlaceholder);
        searchLayout = findViewById(R.id.rlSearchLayout);
        placeholderText = findViewById(R.id.tvPlaceholder);
        joinButtonText = findViewById(R.id.tvProceed);
        noResultsView = findViewById(R.id.tvNoResults);
        enrollHeader = findViewById(R.id.tvEnrollHeader);
        searchEdit = findViewById(R.id.etSearch);
        separatorView = findViewById(R.id.separator);
        Button viewAllCoursesButton = findViewById(R.id.btnViewCourses);
        CardView exploreAllCourses = findViewById(R.id.cvExploreAllCourses);
        TextView changeExamClass = findViewById(R.id.tvJoinLeave);


        // Each of these views routes to onClick, which switches on the view id.
        entranceExamsTile.setOnClickListener(this);
        classesTile.setOnClickListener(this);
        othersTile.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        joinButtonText.setOnClickListener(this);
        searchPrompt.setOnClickListener(this);
        viewAllCoursesButton.setOnClickListener(this);
        changeExamClass.setOnClickListener(this);

        // catName defaults to "0", which is not empty, so with no stored category the exam wording
        // is chosen. The class wording needs "Class" or "class" in the stored name, and the
        // combined wording needs an empty stored name.
        catName = prefs.getString("catName", "0");
        if(!TextUtils.isEmpty(catName)){
            if(catName.contains("Class") || catName.contains("class"))
                changeExamClass.setText(R.string.change_your_class);
            else
                changeExamClass.setText(R.string.change_your_exam);
        }
        else
            changeExamClass.setText(R.string.change_your_exam_class);

        // Default-selection mode allows 10 picks and loads no categories. Otherwise, main
        // categories and exam groups are fetched at once and the cap is 8. In both modes, tapping
        // a row in the category course list opens that course; out-of-range positions are ignored.
        if(defaultSelection)
        {
            scrollView.setVisibility(View.VISIBLE);
            maxCourses = 10;
            enrollAdapter = new CourseListAdapter(false, enrollCourses, new ItemClickListener()
            {
                @Override
                public void onItemClick(View v, int position)
                {
                    if(position>-1 && position<enrollCourses.size())
                    {
                        Course exploreCourse = enrollCourses.get(position);
                        ContentNavigator.openCourse(JoinNewCourseActivity.this, exploreCourse.getCourseId());
                    }
                }
            });
            welcomeText.setText(welcomeMessage);
        }
        else
        {
            loadMainCategories();
            loadExamSubCategories();
            searchIcon.setVisibility(View.VISIBLE);
            // The leave flow stores its prompt as welcomeMessage, so back navigation restores it,
            // but the header stays hidden for now.
            if(isLeave)
            {
                welcomeMessage = "Select the categories you want to join";
                welcomeText.setText("Select the categories you want to join");
                welcomeText.setVisibility(View.GONE);
            }
            else
            {
                // Without a first name from the extras, the stored user name is used.
                if(TextUtils.isEmpty(firstName))
                    firstName = AppUtils.getUserName(this);
                welcomeText.setText("Explore");
                welcomeText.setVisibility(View.VISIBLE);
            }
            maxCourses = 8;
            enrollAdapter = new CourseListAdapter(false, enrollCourses, new ItemClickListener()
            {
                @Override
                public void onItemClick(View v, int position)
                {
                    if(position>-1 && position<enrollCourses.size())
                    {
                        Course exploreCourse = enrollCourses.get(position);
                        ContentNavigator.openCourse(JoinNewCourseActivity.this, exploreCourse.getCourseId());
                    }
                }
            });
        }
        // Both branches above create enrollAdapter, so the category course list gets an adapter
        // either way.
        categoryCoursesView.setAdapter(enrollAdapter);
        // Sign-up runs only when all five fields arrived non-empty.
        if(!TextUtils.isEmpty(firstName)&&!TextUtils.isEmpty(lastName)&&!TextUtils.isEmpty(email)&&!TextUtils.isEmpty(password)&&!TextUtils.isEmpty(gender))
        {
            signUp();
        }

        // Reminder notification in 30 minutes in case no category gets chosen
        if(!showAllCourses && categoryNotification)
        {
            // The alarm carries an intent that reopens this screen, plus the launch extras minus
            // the five sign-up fields, so the password and other personal details are not put into
            // the pending broadcast.
            Intent intent = new Intent(this, JoinNewCourseActivity.class);
            Intent notificationIntent = new Intent(JoinNewCourseActivity.this, MyNotificationPublisher.class);
            if(getIntent().getExtras()!=null) {
                Bundle bundle = getIntent().getExtras();
                bundle.remove("first_name");
                bundle.remove("last_name");
                bundle.remove("password");
                bundle.remove("email_address");
                bundle.remove("gender");
                notificationIntent.putExtras(bundle);
            }
            notificationIntent.putExtra("intent", intent);
            notificationIntent.putExtra("title", "Don't miss out on learning");
            notificationIntent.putExtra("text", "Please select a category and discover the new way of learning");
            // Request code 687 is shared with the cancel in enrollCourses. Cancelling before
            // setExact drops any earlier alarm, so one reminder is pending. The delay is
            // 1000*60*30 = 1,800,000 ms past the current time.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(JoinNewCourseActivity.this, 687, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, 1000*60*30 + System.currentTimeMillis(), pendingIntent);
            }
        }
        final String catId = prefs.getString("catId", "0");
        // The explore card needs showCategoryCourses plus a stored category id and name that are
        // neither empty nor the "0" default. Otherwise, the card, its header and its separator are
        // hidden.
        if(showCategoryCourses && !TextUtils.isEmpty(catId) && !catId.equalsIgnoreCase("0") &&
                !TextUtils.isEmpty(catName) && !catName.equalsIgnoreCase("0"))
        {
            exploreAllCourses.setVisibility(View.VISIBLE);
            exploreCoursesText.setText("View courses of " + catName);
            exploreAllCourses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("catId",catId);
                    bundle.putString("catName",catName);
                    startActivity(new Intent(JoinNewCourseActivity.this,CategoryCourseActivity.class).putExtras(bundle));
                }
            });
        }
        else
        {
            exploreAllCourses.setVisibility(View.GONE);
            binding.exploreCoursesHeader.setVisibility(View.GONE);
            binding.exploreCoursesSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses any loading dialog still showing and resets the shared selection count, so a later
     * screen starts from zero.
     */
    @Override
    public void onDestroy() {
        LoadingDialog.dismiss();
        CourseSelectionManager.setSelectedCount(0);
        super.onDestroy();
    }

    /**
     * Shows each divided sub-category group as a header with exactly one child row. That row holds
     * a two-column RecyclerView of the group's whole sub-category list, which is why getChild
     * returns a list rather than a single category.
     */
    class SubCategoryDividedAdapter extends BaseExpandableListAdapter
    {
        private final ArrayList<SubCategoryDivided> groups;
        SubCategoryDividedAdapter(ArrayList<SubCategoryDivided> groups) {
            this.groups = groups;
        }

        public ArrayList<Category> getChild(int groupPosition, int childPosition) {
            return this.groups.get(groupPosition).getSubCategoryList();
        }

        public SubCategoryDivided getGroup(int groupPosition) {
            return this.groups.get(groupPosition);
        }

        /**
         * Group and child ids are plain positions and are declared unstable.
         */
        public long getGroupId(int groupPosition) {
            return (long) groupPosition;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * A new exam-mode SubCategoryAdapter is created on every bind, including when the row view
         * is reused.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLAstChild, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(JoinNewCourseActivity.this).inflate(R.layout.item_recyclerview_list, viewGroup, false);
            }
            RecyclerView childRecycler = view.findViewById(R.id.rvSubCategories);
            ArrayList<Category> categories = getChild(groupPosition, childPosition);
            SubCategoryAdapter adapter = new SubCategoryAdapter(categories, -1, true);
            childRecycler.setLayoutManager(new GridLayoutManager(JoinNewCourseActivity.this, 2));
            childRecycler.setAdapter(adapter);
            childRecycler.setItemAnimator(new DefaultItemAnimator());
            return view;
        }

        public int getChildrenCount(int groupPosition) {
            // Always one child per group: the nested grid.
            return 1;
        }

        public int getGroupCount() {
            if (this.groups == null) {
                return 0;
            }
            return this.groups.size();
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(JoinNewCourseActivity.this).inflate(R.layout.item_view_test_group, viewGroup, false);
            }
            TextView txtTitle = view.findViewById(R.id.tvChapterName);
            // The header is centred at 18sp on every bind, so recycled header views get the same
            // look.
            txtTitle.setText(getGroup(groupPosition).getCatTitleHeading());
            txtTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            return view;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return (long) childPosition;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable; taps are handled by the click listeners of the nested
            // grid's tiles.
            return false;
        }
    }

    /**
     * Horizontal strip of categories returned by search. Tapping one loads its sub-categories or
     * courses with index -1.
     */
    private class SearchCategoryAdapter extends RecyclerView.Adapter<SearchCategoryAdapter.SearchCategoryHolder>
    {
        private final ArrayList<Category> categories;

        SearchCategoryAdapter(ArrayList<Category> categories) {
            this.categories = categories;
        }

        @Override
        public void onBindViewHolder(SearchCategoryHolder holder, int position)
        {
            final Category category = categories.get(position);
            holder.titleView.setText(category.getTitle());
            holder.containerView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    loadSubCategoriesOrCourses(category.getId(),category.getTitle(), -1);
                }
            });
        }

        @Override
        public SearchCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(JoinNewCourseActivity.this).inflate(R.layout.item_view_search_category, parent, false);
            return new SearchCategoryHolder(view);
        }

        @Override
        public int getItemCount() {
            if(categories==null)
                return 0;
            return categories.size();
        }

        class SearchCategoryHolder extends RecyclerView.ViewHolder
        {
            TextView titleView;
            LinearLayout containerView;

            SearchCategoryHolder(View view)
            {
                super(view);
                titleView = view.findViewById(R.id.tvCourseCategory);
                containerView = view.findViewById(R.id.llCourseCategory);
            }
        }
    }

    /**
     * Chip strip of picked courses, bound to selectedCourses; tapping a chip removes that pick.
     */
    private class EnrolledCourseAdapter extends RecyclerView.Adapter<EnrolledCourseAdapter.EnrolledCourseHolder>
    {
        private ArrayList<Course> courses;

        EnrolledCourseAdapter(ArrayList<Course> courses) {
            this.courses = courses;
        }

        @Override
        public void onBindViewHolder(EnrolledCourseHolder holder, int position)
        {
            final Course course = courses.get(position);
            String title = course.getTitle();
            // Titles longer than 15 characters keep their first 13 characters plus an ellipsis;
            // for example, "Organic Chemistry Basics" shows "Organic Chemi…".
            if(!TextUtils.isEmpty(title) && title.length()>15){
                title = title.substring(0,13) + AppUtils.fromHtml("&#8230;");
            }
            holder.titleView.setText(title);
            holder.titleView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Removes the pick from both parallel lists, the id by value and the course
                    // object itself, then syncs the shared selection count.
                    enrolledCourseIds.remove(course.getCourseId());
                    selectedCourses.remove(course);
                    CourseSelectionManager.setSelectedCount(selectedCourses.size());
                    enrolledCourseAdapter.notifyDataSetChanged();
                    enrolledCoursesView.scrollToPosition(selectedCourses.size()-1);
                    if(enrolledCourseIds.size()==1)
                        joinButtonText.setText("Join 1 course");
                    else
                        joinButtonText.setText("Join "+enrolledCourseIds.size()+" courses");
                    // Courses in the category list with the same title, compared ignoring case,
                    // are unflagged and removed from CourseSelectionManager too.
                    for(Course exploreCourse : enrollCourses)
                    {
                        if(exploreCourse.getTitle().equalsIgnoreCase(course.getTitle()))
                        {
                            exploreCourse.setFlag(false);
                            CourseSelectionManager.removeCourse(exploreCourse);
                            enrollAdapter.notifyDataSetChanged();
                        }
                    }
                    // Once no pick remains, the header and join button are hidden, which also
                    // hides the "Join 0 courses" label set above.
                    if(selectedCourses.size()==0) {
                        enrollHeader.setVisibility(View.GONE);
                        joinButtonText.setVisibility(View.GONE);
                    }
                    else {
                        enrollHeader.setVisibility(View.VISIBLE);
                        joinButtonText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public EnrolledCourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_enroll_course, parent, false);
            return new EnrolledCourseHolder(view);
        }

        @Override
        public int getItemCount() {
            if(courses==null)
                return 0;
            return courses.size();
        }

        class EnrolledCourseHolder extends RecyclerView.ViewHolder
        {
            final TextView titleView;

            EnrolledCourseHolder(View view)
            {
                super(view);
                titleView = view.findViewById(R.id.tvCategoryName);
            }
        }
    }

    /**
     * Lists childCategories, the level below a sub-category. Item layout follows the view's layout
     * manager. Taps go to loadChildCategories in show-all-courses mode and to
     * loadSubCategoriesOrCourses otherwise.
     */
    class ChildCategoryAdapter extends RecyclerView.Adapter<ChildCategoryAdapter.ChildCategoryHolder>
    {
        private ArrayList<Category> categories;
        private int selectedPosition;

        ChildCategoryAdapter(ArrayList<Category> categories, int selectedPosition)
        {
            this.categories = categories;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public void onBindViewHolder(ChildCategoryHolder holder, final int position)
        {
            final Category category = categories.get(position);
            holder.titleView.setText(category.getTitle());
            RecyclerView.LayoutManager lm = childCategoriesView.getLayoutManager();
            // GridLayoutManager is tested first because it is also a LinearLayoutManager. Grid
            // items fill their cell with a minimum width of dpToPx(220) and two lines; linear
            // items wrap their text on one line.
            if(lm instanceof GridLayoutManager){
                LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.containerView.setLayoutParams(params);
                holder.titleView.setMinWidth(DimenUtil.dpToPx(JoinNewCourseActivity.this,220));
                holder.titleView.setMinLines(2);
            }
            else if(lm instanceof LinearLayoutManager){
                LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.containerView.setLayoutParams(params);
                holder.titleView.setMinWidth(0);
                holder.titleView.setMinLines(1);
            }
            holder.titleView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Cat_Name",category.getTitle());
                    analytics.logEvent("Child_Category_Click",bundle);
                    if(showAllCourses)
                        loadChildCategories(category.getId(),category.getTitle());
                    else
                        loadSubCategoriesOrCourses(category.getId(),category.getTitle(),position);
                }
            });
            // Selection is set on every bind so recycled rows don't keep another row's state.
            if(position==selectedPosition)
                holder.titleView.setSelected(true);
            else
                holder.titleView.setSelected(false);
        }

        @Override
        public ChildCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_sub_category, parent, false);
            return new ChildCategoryHolder(view);
        }

        void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getItemCount() {
            if(categories==null)
                return 0;
            return categories.size();
        }

        class ChildCategoryHolder extends RecyclerView.ViewHolder
        {
            final TextView titleView;
            LinearLayout containerView;

            ChildCategoryHolder(View view){
                super(view);
                titleView = view.findViewById(R.id.tvSubCategoryName);
                containerView = view.findViewById(R.id.llSubCategoryName);
            }
        }
    }

    /**
     * Renders sub-category tiles either as full-width grid tiles, while selectedPosition is -1, or
     * as compact chips once one is selected. It serves both the shared subCategories list and, in
     * exam mode, each group's nested grid.
     */
    class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryHolder>
    {
        private ArrayList<Category> categories;
        private int selectedPosition;
        private boolean isExamMode;

        SubCategoryAdapter(ArrayList<Category> categories, int selectedPosition, boolean isExamMode)
        {
            this.categories = categories;
            this.selectedPosition = selectedPosition;
            this.isExamMode = isExamMode;
        }

        @Override
        public void onBindViewHolder(final SubCategoryHolder holder, final int position)
        {
            final Category category = categories.get(position);
            String title = category.getTitle();
            // Titles containing "Class" are drawn as a large ordinal. "Class 1" to "Class 3" get
            // st, nd and rd; any other title keeps the text after its first five characters with
            // th, so "Class 10" gives " 10" followed by th.
            if(title.contains("Class")) {
                String classNumber;
                switch (title) {
                    case "Class 1":
                        holder.titleView.setText(AppUtils.fromHtml("<b><big>1</big></b><sup><small><small>st</small></small></sup>"));
                        break;
                    case "Class 2":
                        holder.titleView.setText(AppUtils.fromHtml("<b><big>2</big></b><sup><small><small>nd</small></small></sup>"));
                        break;
                    case "Class 3":
                        holder.titleView.setText(AppUtils.fromHtml("<b><big>3</big></b><sup><small><small>rd</small></small></sup>"));
                        break;
                    default:
                        classNumber = title.substring(5);
                        holder.titleView.setText(AppUtils.fromHtml("<b><big>" + classNumber + "</big></b><sup><small><small>th</small></small></sup>"));
                        break;
                }
            }
            else
                holder.titleView.setText(title);

            // The layout follows this adapter's own selectedPosition; a nested exam grid is
            // created with -1, and only the activity-level adapter's selection is changed by taps.
            if(selectedPosition==-1){
                LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.containerView.setLayoutParams(params);
                holder.titleView.setMinLines(2);
                holder.titleView.setMinWidth(DimenUtil.dpToPx(JoinNewCourseActivity.this,220));
            }
            else {
                LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.containerView.setLayoutParams(params);
                holder.titleView.setMinWidth(DimenUtil.dpToPx(75));
                holder.titleView.setMinLines(1);
            }
            holder.titleView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Exam-mode tiles set the main category to Entrance Exams, which back
                    // navigation checks when hiding the separator.
                    if(isExamMode)
                        mainCategoryName = "Entrance Exams";
                    separatorView.setVisibility(View.VISIBLE);
                    // Compares against the activity-level adapter's selection rather than this
                    // adapter's, and clears child categories when a different position is tapped.
                    if(position != subCategoryAdapter.getSelectedPosition()){
                        childCategories.clear();
                        childCategoryAdapter.notifyDataSetChanged();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("Cat_Name",category.getTitle());
                    analytics.logEvent("Sub_Category_Click",bundle);
                    // Show-all-courses mode turns the sub-category list into a horizontal strip
                    // scrolled to the tapped tile, marks that tile selected and loads its courses.
                    // Otherwise, the tap loads the next level through loadSubCategoriesOrCourses.
                    if(showAllCourses)
                    {
                        if(scrollView.getVisibility()==View.GONE)
                            scrollView.setVisibility(View.VISIBLE);
                        // In sub-category mode, this adapter's categories are copied into the
                        // shared sub-category list and the exam list is hidden, so the strip takes
                        // its place.
                        if(inSubCategoryMode) {
                            subCategories.addAll(categories);
                            subCategoryAdapter.notifyDataSetChanged();
                            examList1.setVisibility(View.GONE);
                        }
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(JoinNewCourseActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        subCategoriesView.setLayoutManager(linearLayoutManager);
                        subCategoriesView.scrollToPosition(position);
                        loadChildCategories(category.getId(), category.getTitle());
                        subCategoryAdapter.setSelectedPosition(position);
                        subCategoryAdapter.notifyDataSetChanged();
                    }
                    else{
                        loadSubCategoriesOrCourses(category.getId(),category.getTitle(),position);
                    }
                }
            });
            if(position==selectedPosition)
                holder.titleView.setSelected(true);
            else
                holder.titleView.setSelected(false);
        }

        @Override
        public SubCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_sub_category, parent, false);
            return new SubCategoryHolder(view);
        }

        int getSelectedPosition() {
            return selectedPosition;
        }

        void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getItemCount() {
            if(categories==null)
                return 0;
            return categories.size();
        }

        class SubCategoryHolder extends RecyclerView.ViewHolder
        {
            final TextView titleView;
            LinearLayout containerView;

            SubCategoryHolder(View view){
                super(view);
                titleView = view.findViewById(R.id.tvSubCategoryName);
                containerView = view.findViewById(R.id.llSubCategoryName);
            }
        }
    }

    /**
     * Main-category tiles come in two shapes, chosen by the view's layout manager: a two-column
     * grid with large icons and subtitles, or a horizontal strip with small leading icons. Tapping
     * a real category switches to the strip, selects it and loads its groups. An item whose id is
     * -1 returns to the grid with a fresh copy of mainCategoryList.
     */
    private class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.MainCategoryHolder>
    {
        private int selectedPosition;
        ArrayList<Category> categories;

        MainCategoryAdapter(ArrayList<Category> categories, int selectedPosition)
        {
            this.categories = categories;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public void onBindViewHolder(MainCategoryHolder holder, final int position)
        {
            final Category category = categories.get(position);
            RecyclerView.LayoutManager lm = mainCategoriesView.getLayoutManager();
            // Any layout manager other than a grid, including none, takes the strip branch below.
            if (lm instanceof GridLayoutManager) {
                LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.titleContainer.setLayoutParams(params);
                // Items with an empty title hide their title views.
                if (!TextUtils.isEmpty(category.getTitle()))
                {
                    holder.titleContainer.setVisibility(View.VISIBLE);
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(category.getTitle());
                    // Grid tiles pick icon, subtitle and text size by title, compared ignoring
                    // case. The exam, class and other-categories kinds use the separate icon view
                    // with a subtitle; the rest use a top drawable and no subtitle.
                    if (category.getTitle().equalsIgnoreCase("Entrance Exams")) {
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.iconView.setImageResource(R.drawable.ic_entrance_48dp);
                        holder.subtitleView.setText("JEE, CAT, GATE, NEET, UPSC & more");
                        holder.subtitleView.setVisibility(View.VISIBLE);
                    } else if (category.getTitle().equalsIgnoreCase("Class 5 - Class 12") ||
                            category.getTitle().equalsIgnoreCase("Class 1 - Class 12")) {
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.iconView.setImageResource(R.drawable.ic_school_48dp);
                        holder.subtitleView.setText("All Subjects and Branches");
                        holder.subtitleView.setVisibility(View.VISIBLE);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Other Categories")) {
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.iconView.setImageResource(R.drawable.ic_school_48dp);
                        holder.subtitleView.setText("Everything else that's not here");
                        holder.subtitleView.setVisibility(View.VISIBLE);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Graduation")) {
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_graduation_48dp, 0, 0);
                        holder.subtitleView.setVisibility(View.GONE);
                        holder.iconView.setVisibility(View.GONE);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Finance and Business")) {
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_finance_48dp, 0, 0);
                        holder.subtitleView.setVisibility(View.GONE);
                        holder.iconView.setVisibility(View.GONE);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Foreign Languages")) {
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_foreign_languages_48dp, 0, 0);
                        holder.subtitleView.setVisibility(View.GONE);
                        holder.iconView.setVisibility(View.GONE);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Programming")) {
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_programming_48dp, 0, 0);
                        holder.subtitleView.setVisibility(View.GONE);
                        holder.iconView.setVisibility(View.GONE);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Skill Development")) {
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_skill_development_48dp, 0, 0);
                        holder.subtitleView.setVisibility(View.GONE);
                        holder.iconView.setVisibility(View.GONE);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Learn Other Topics")) {
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_miscellaneous_48dp, 0, 0);
                        holder.subtitleView.setVisibility(View.GONE);
                        holder.iconView.setVisibility(View.GONE);
                    }
                    holder.titleView.setCompoundDrawablePadding(DimenUtil.dpToPx(JoinNewCourseActivity.this, 10));

                    holder.itemContainer.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            // An id of -1 marks an entry that restores the full grid. Restoring
                            // copies mainCategoryList, so later changes to that list do not show
                            // here until the next restore.
                            if(!category.getId().equalsIgnoreCase("-1")) {
                                // A real category becomes mainCategoryName, the list collapses to
                                // a strip scrolled to it, child categories are cleared, its groups
                                // are loaded and it is marked selected.
                                mainCategoryName = categories.get(position).getTitle();
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(JoinNewCourseActivity.this);
                                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                mainCategoriesView.setLayoutManager(linearLayoutManager);
                                mainCategoriesView.scrollToPosition(position);
                                childCategories.clear();
                                childCategoryAdapter.notifyDataSetChanged();
                                loadDividedSubCategories(category.getId());
                                mainCategoryAdapter.setSelectedPosition(position);
                                mainCategoryAdapter.notifyDataSetChanged();
                                welcomeText.setText(R.string.select_a_sub_category);
                                Bundle bundle = new Bundle();
                                bundle.putString("Cat_Name", mainCategoryName);
                                analytics.logEvent("Main_Category_Click",bundle);
                            }
                            else {
                                GridLayoutManager gridLayoutManager = new GridLayoutManager(JoinNewCourseActivity.this, 2);
                                mainCategoriesView.setLayoutManager(gridLayoutManager);
                                categories = new ArrayList<>(mainCategoryList);
                                notifyDataSetChanged();
                            }
                        }
                    });
                    // Selection is set on every bind so a recycled tile does not keep another
                    // tile's highlight.
                    if(position==selectedPosition)
                        holder.itemContainer.setSelected(true);
                    else
                        holder.itemContainer.setSelected(false);
                }
                else{
                    holder.titleContainer.setVisibility(View.GONE);
                    holder.titleView.setVisibility(View.GONE);
                }
            }
            else{
                // Strip items reset the text size, subtitle and icon views first, so recycled grid
                // tiles lose their grid look.
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                holder.subtitleView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.titleContainer.setLayoutParams(params);
                if (!TextUtils.isEmpty(category.getTitle()))
                {
                    holder.titleContainer.setVisibility(View.VISIBLE);
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(category.getTitle());
                    if (category.getTitle().equalsIgnoreCase("Entrance Exams")) {
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_entrance_24dp, 0, 0, 0);
                    } else if (category.getTitle().equalsIgnoreCase("Class 5 - Class 12") ||
                            category.getTitle().equalsIgnoreCase("Class 1 - Class 12")) {
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_school_24dp, 0, 0, 0);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Other Categories")) {
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_school_24dp, 0, 0, 0);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Graduation")) {
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_graduation_24dp, 0, 0, 0);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Finance and Business")) {
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_finance_24dp, 0, 0, 0);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Foreign Languages")) {
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_foreign_languages_24dp, 0, 0, 0);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Programming")) {
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_programming_24dp, 0, 0, 0);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Skill Development")) {
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_skill_development_24dp, 0, 0, 0);
                    }
                    else if (category.getTitle().equalsIgnoreCase("Learn Other Topics")) {
                        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_miscellaneous_24dp, 0, 0, 0);
                    }
                    holder.titleView.setCompoundDrawablePadding(DimenUtil.dpToPx(JoinNewCourseActivity.this, 20));

                    holder.itemContainer.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            // Strip taps clear any child categories before the same id -1 check as
                            // grid taps; unlike grid taps, they log no analytics event.
                            if(childCategories.size()!=0){
                                childCategories.clear();
                                childCategoryAdapter.notifyDataSetChanged();
                            }
                            if(!category.getId().equalsIgnoreCase("-1")) {
                                mainCategoryName = categories.get(position).getTitle();
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(JoinNewCourseActivity.this);
                                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                mainCategoriesView.setLayoutManager(linearLayoutManager);
                                mainCategoriesView.scrollToPosition(position);
                                loadDividedSubCategories(category.getId());
                                mainCategoryAdapter.setSelectedPosition(position);
                                mainCategoryAdapter.notifyDataSetChanged();
                                welcomeText.setText(R.string.select_a_sub_category);
                            }
                            else{
                                GridLayoutManager gridLayoutManager = new GridLayoutManager(JoinNewCourseActivity.this, 2);
                                mainCategoriesView.setLayoutManager(gridLayoutManager);
                                categories = new ArrayList<>(mainCategoryList);
                                notifyDataSetChanged();
                            }
                        }
                    });
                    if(position==selectedPosition)
                        holder.itemContainer.setSelected(true);
                    else
                        holder.itemContainer.setSelected(false);
                }
                else{
                    holder.titleContainer.setVisibility(View.GONE);
                    holder.titleView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public MainCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_main_category, parent, false);
            return new MainCategoryHolder(view);
        }

        void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getItemCount() {
            if(categories==null)
                return 0;
            return categories.size();
        }

        class MainCategoryHolder extends RecyclerView.ViewHolder
        {
            TextView titleView, subtitleView;
            ImageView iconView;
            LinearLayout titleContainer, itemContainer;

            MainCategoryHolder(View view){
                super(view);
                subtitleView = view.findViewById(R.id.tvCategorySubText);
                titleView = view.findViewById(R.id.tvCategoryName);
                titleContainer = view.findViewById(R.id.llCategoryName);
                iconView = view.findViewById(R.id.ivIconImage);
                itemContainer = view.findViewById(R.id.llContainer);
            }
        }
    }
}
