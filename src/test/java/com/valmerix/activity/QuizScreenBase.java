package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valmerix.AppTestBase;
import com.valmerix.class7.R;
import com.valmerix.server.ApiServer;
import com.valmerix.util.ContentNavigator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** Opens the test screen as the app does and works its views: pages, choices, dialogs. */
abstract class QuizScreenBase extends AppTestBase {

    ActivityController<TestActivity> controller;
    TestActivity activity;

    /** A signed-in user, not subscribed. */
    ApiServer.User user() {
        return signIn("Asha Verma", "asha@example.com");
    }

    /** The Intent ContentNavigator.openTest starts for a test of a course, from another screen. */
    Intent openTestIntent(String quizGuid, String courseId) {
        ContentNavigator.openTest(Robolectric.buildActivity(HomeActivity.class).create().get(), quizGuid, "", courseId);
        return shadowOf((Application) context).getNextStartedActivity();
    }

    /** Starts the screen with the intent and waits until its test has loaded (or failed to). */
    TestActivity open(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(TestActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.progress_wheel).getVisibility() != View.VISIBLE
                || activity.findViewById(R.id.llLimit).getVisibility() == View.VISIBLE);
        return activity;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    int current() {
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /** The pager's page of the question at this position (built while on or next to screen). */
    View page(int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag()))
                return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + position);
    }

    /** Taps the choices with these keys ("A", "B" ...) on the current question. */
    void choose(String... keys) {
        idle();
        for (String key : keys)
            page(current()).findViewWithTag(key).performClick();
    }

    /** Types an answer to the current (number or text) question. */
    void type(String answer) {
        idle();
        ((EditText) page(current()).findViewById(R.id.etAnswer)).setText(answer);
    }

    /** Taps a view of the current page, e.g. R.id.tvMark. */
    void clickOnPage(int id) {
        idle();
        page(current()).findViewById(id).performClick();
        idle();
    }

    Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /** Waits until a dialog with this view shows (e.g. once a server answer arrived). */
    Dialog awaitDialog(int viewId) throws InterruptedException {
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(viewId) != null);
        return dialog();
    }

    /** Waits for the next screen this one starts. */
    Intent awaitStarted() throws InterruptedException {
        waitFor(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
        return shadowOf((Application) context).getNextStartedActivity();
    }

    /** Taps a button of the AlertDialog on screen. */
    void clickDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    /** Waits for the server to have answered this many calls of the method, and the screen to have their answers. */
    void waitForCalls(String method, int count) throws InterruptedException {
        waitForAnswers(method, count);
        assertEquals(count, server.calls(method).size());
    }

    /** Taps an item of the popup menu on screen (e.g. the overflow menu's "Report question"). */
    void clickMenuItem(String title) {
        idle();
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            ListView list = findList(root);
            if (list == null)
                continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()).equals(title)) {
                    list.performItemClick(list, i, i);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }
}
