package com.bm.zxjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.ui.activity.LoginActivity;
import com.bm.zxjy.ui.activity.MainActivity;
import com.bm.zxjy.ui.activity.WelcomeActivity;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.widget.MyProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the tests: starts the backend replacement on a free port, points the app at it, and drives
 * the app's own screens from its launcher as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String ACCOUNT = "13800138000";
    public static final String PASSWORD = "zxjy1234";

    protected BackendServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("zxjy.server", server.baseUrl());
        // Pictures the app names on its own hosts (ConstantApiUrl.PATH_*) load through the backend too.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Token.getInstance().setToken_str(null);
    }

    @After
    public void stopServer() {
        MyProgressDialog.getIntence(BMApplication.getInstance(), R.string.loading).progressDialogNull();
        server.stop();
        System.clearProperty("zxjy.server");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until the condition holds, letting the HTTP threads answer. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app's pending requests finish and the looper settle. */
    protected void settle() {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Starts, as the system would, the activity that {@code from} last started. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    protected WelcomeActivity startApp() {
        return launch(WelcomeActivity.class, new Intent());
    }

    /** From the app's start: the welcome screen, the login screen, the README account, the main screen. */
    protected MainActivity loginToMain() {
        MainActivity main = next(logIn(), MainActivity.class);
        settle();
        return main;
    }

    /** From the app's start: the welcome screen, the login screen, the README account, until the login answers. */
    protected LoginActivity logIn() {
        WelcomeActivity welcome = startApp();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        LoginActivity login = next(welcome, LoginActivity.class);
        setText(login, R.id.et_username, ACCOUNT);
        setText(login, R.id.et_password, PASSWORD);
        click(login, R.id.bt_login);
        waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
    }

    /** Hands the result child set back to the screen that started it for a result. */
    protected static void returnResult(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** While true, every request fails as if the server could not be reached. */
    protected void serverUnreachable(boolean unreachable) {
        System.setProperty("zxjy.server", unreachable ? "http://127.0.0.1:1" : server.baseUrl());
    }

    private NetworkInfo network;

    /** While true, the device has no network, as the context's connectivity service reports it. */
    protected void networkOff(Context context, boolean off) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (off) {
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(off ? null : network);
    }

    /**
     * Scrolls the view's list to its top (dy > 0) or its end, then drags a finger dy pixels down (or up, when
     * negative) over the view and lets go, as a person pulls.
     */
    protected void drag(AbPullToRefreshView view, float dy) {
        AbsListView list = (AbsListView) view.findViewById(R.id.ListView);
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        waitUntil("list at its edge", () -> !list.canScrollList(dy > 0 ? -1 : 1));
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i, actions[i], x, y + (i == 0 ? 0 : dy * i / 2), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Whether the view still shows its refreshing header or loading footer. */
    protected static boolean refreshing(AbPullToRefreshView view) {
        return view.getChildAt(0).getVisibility() == View.VISIBLE
                || view.getChildAt(view.getChildCount() - 1).getVisibility() == View.VISIBLE;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Looper main() {
        return Looper.getMainLooper();
    }
}
