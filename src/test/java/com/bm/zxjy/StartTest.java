/*
 * Covers start-up through login to the main screen: the welcome guide and its timed hand-off,
 * login checks and server failures, the four main tabs, the manage dashboard and My summary, what
 * happens to the token and login code on a later start, and the help entries. Tests run against
 * the AppTest server, whose store gives the expected values and can be made unreachable, have its
 * clock advanced or its token lifetime shortened. launchedFromWelcome starts the app again with
 * the saved login and returns the main screen. assertDashboardAndSummary compares both fragments
 * with fixed seed values and with yesterday's total computed from the store's orders.
 */
package com.bm.zxjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.bean.LoginCodeBean;
import com.bm.zxjy.bean.WebBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.ui.activity.LoginActivity;
import com.bm.zxjy.ui.activity.MainActivity;
import com.bm.zxjy.ui.activity.RegisterActivity;
import com.bm.zxjy.ui.activity.TabFindPasswordActivity;
import com.bm.zxjy.ui.activity.WebViewActivity;
import com.bm.zxjy.ui.activity.WelcomeActivity;
import com.bm.zxjy.ui.activity.zxschool.ZxBookActivity;
import com.bm.zxjy.ui.activity.zxschool.ZxProductActivity;
import com.bm.zxjy.utils.Token;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;

import backend.Rows;

/** Issue 3: the start, log in, the four tabs, the dashboard and the My summary. */
public class StartTest extends AppTest {

    @Test
    public void welcomeShowsThreeGuidePagesThenTheLoginScreen() {
        WelcomeActivity welcome = startApp();
        assertEquals(3, ((ViewPager) welcome.findViewById(R.id.vp_welcome)).getAdapter().getCount());
        // After two seconds nothing has started; one more second opens the login, so the hand-off
        // delay falls between two and three seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        next(welcome, LoginActivity.class);
        assertTrue(welcome.isFinishing());
    }

    /** A server that cannot be reached: the login's spinner goes away and the network error shows. */
    @Test
    public void anUnreachableServerEndsTheLoginWithTheNetworkError() {
        WelcomeActivity welcome = startApp();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        LoginActivity login = next(welcome, LoginActivity.class);
        // The server goes down only after the login screen is up, so just the login request fails.
        serverUnreachable(true);
        setText(login, R.id.et_username, ACCOUNT);
        setText(login, R.id.et_password, PASSWORD);
        click(login, R.id.bt_login);
        waitUntil("network error", () -> login.getString(R.string.net_error).equals(lastToast()));
        // The latest dialog is the login's spinner, which must be dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** A refresh's spinner put away with back on a screen left before its answer: the next screen shows its own. */
    @Test
    public void theNextScreenShowsItsOwnSpinnerAfterOneWasLeftLoading() throws Exception {
        MainActivity main = loginToMain();
        click(main, R.id.btn_zxschool);
        click(main, R.id.ll_zx_tab_four);
        ZxBookActivity book = next(main, ZxBookActivity.class);
        settle();
        Dialog spinner;
        // Binds a loopback socket on a free port with a backlog of one and never accepts from it,
        // so the refresh request hangs and its spinner stays up; try-with-resources closes it
        // afterwards.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("zxjy.server", "http://127.0.0.1:" + silent.getLocalPort());
            drag((AbPullToRefreshView) book.findViewById(R.id.pull_refresh_view), 400);
            ShadowLooper.idleMainLooper();
            spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner.isShowing());
            // Back first dismisses the spinner, then a second back leaves the book screen before
            // any answer.
            spinner.onBackPressed();
            book.onBackPressed();
            assertTrue(book.isFinishing());
        }
        serverUnreachable(false);
        settle();
        click(main, R.id.ll_zx_tab_one);
        next(main, ZxProductActivity.class);
        // The product screen must show a spinner of its own instead of finding the one left from
        // the book screen.
        assertNotSame(spinner, ShadowDialog.getLatestDialog());
    }

    @Test
    public void guidePagesKeepPictureAndEndTapWhenTheSystemRecreatesThem() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, new Intent()).setup();
        // recreate rebuilds the activity and its fragments as the system does after a
        // configuration change.
        WelcomeActivity welcome = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        // "android:switcher:<pager id>:2" is the tag FragmentPagerAdapter gives its third page.
        View last = welcome.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_welcome + ":2").getView();
        assertEquals(View.VISIBLE, last.findViewById(R.id.tv_welcome).getVisibility());
        assertNotNull(last.getBackground());
        assertFalse(welcome.isFinishing());
        // Tapping the last page ends the welcome screen.
        last.performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void loginChecksTheFieldsAndTheServerThenOpensMain() {
        WelcomeActivity welcome = startApp();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        LoginActivity login = next(welcome, LoginActivity.class);
        setText(login, R.id.et_username, "");
        setText(login, R.id.et_password, "");
        click(login, R.id.bt_login);
        // Empty fields are refused on the device, so the hint toast appears without a request.
        assertEquals(login.getString(R.string.login_hint), lastToast());

        setText(login, R.id.et_username, ACCOUNT);
        setText(login, R.id.et_password, "wrong");
        click(login, R.id.bt_login);
        // A wrong password gets the server's refusal text as a toast and starts nothing.
        waitUntil("refusal", () -> "密码错误".equals(lastToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());

        // next consumes each started intent, so the forgot-password and register links are checked
        // one after the other.
        click(login, R.id.tv_forget_password);
        next(login, TabFindPasswordActivity.class);
        click(login, R.id.tv_register);
        next(login, RegisterActivity.class);

        setText(login, R.id.et_password, PASSWORD);
        click(login, R.id.bt_login);
        // Only the correct password starts an activity, which must be MainActivity, and the login
        // screen finishes.
        waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("登录成功", lastToast());
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void tabsSwitchAndEachShowsItsOwnTitleBar() {
        MainActivity main = loginToMain();
        int[] tabs = {R.id.btn_zxschool, R.id.btn_plaza, R.id.btn_my, R.id.btn_manage};
        String[] titles = {main.getString(R.string.zxschool_title), main.getString(R.string.plaza_title), "我的", "管理"};
        String[] tags = {"zxschool", "plaza", "my", "manage"};
        int[] labels = {R.string.tab_zxschool, R.string.tab_plaza, R.string.tab_my, R.string.tab_manage};
        // For each tab: its label, its selected state after the click, and that only its own
        // fragment is visible (the assert message names the tag).
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(main.getString(labels[i]), ((TextView) main.findViewById(tabs[i])).getText().toString());
            click(main, tabs[i]);
            settle();
            assertTrue(main.findViewById(tabs[i]).isSelected());
            for (String tag : tags) {
                Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
                assertEquals(tag, tag.equals(tags[i]), fragment.isVisible());
            }
            String texts = texts(main.getSupportFragmentManager().findFragmentByTag(tags[i]).getView());
            // texts joins every TextView's text with '|', so the title must be the first text or a
            // whole '|'-delimited entry, not part of a longer one.
            assertTrue(texts, texts.startsWith(titles[i]) || texts.contains("|" + titles[i] + "|"));
        }
    }

    @Test
    public void dashboardAndSummaryLoadAfterLoginAndAfterARestart() {
        MainActivity main = loginToMain();
        assertDashboardAndSummary(main);
        // Starting again from the welcome screen with the saved login must load the same numbers.
        MainActivity again = launchedFromWelcome();
        assertDashboardAndSummary(again);
    }

    @Test
    public void restartWithAnUncachedTokenAnswersBothTabs() {
        loginToMain();
        // Clears the token from the in-memory holder, so the restart has to load both tabs without
        // it.
        Token.getInstance().setToken_str(null);
        assertDashboardAndSummary(launchedFromWelcome());
    }

    @Test
    public void anExpiredTokenIsDroppedAndTheNextStartLoadsAgain() {
        // The token lives 100 seconds and the clock jumps 200, so the saved token has expired by
        // the next start.
        server.store().setTokenLifetime(100);
        loginToMain();
        server.store().advanceClock(200);
        MainActivity stale = launchedFromWelcome();
        // The first start with the expired token toasts the not-connected string and drops the
        // token; the next start loads normally.
        assertEquals(stale.getString(R.string.network_not_connected), lastToast());
        assertNull(Token.getInstance().getToken_str());
        assertDashboardAndSummary(launchedFromWelcome());
    }

    @Test
    public void aLoginTheServerNoLongerKnowsAsksToLogInAgain() {
        loginToMain();
        LoginCodeBean unknown = new LoginCodeBean();
        // Replaces the saved login code with one the server does not know.
        unknown.code = "gone";
        BMApplication.getInstance().setCode(unknown);
        MainActivity main = launchedFromWelcome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog must open the login screen and clear the saved code.
        dialog.findViewById(R.id.btn_choose_right).performClick();
        next(main, LoginActivity.class);
        assertNull(BMApplication.getInstance().getCode());
    }

    /** The help icons and the plaza's web tiles before the user's details came (the server went down as the main screen opened) ask to try later. */
    @Test
    public void helpBeforeUserDetails() {
        LoginActivity login = logIn();
        // The server goes down after login but before the main screen loads, so the user details
        // never arrive.
        serverUnreachable(true);
        MainActivity main = next(login, MainActivity.class);
        settle();
        View plaza = main.getSupportFragmentManager().findFragmentByTag("plaza").getView();
        for (View entry : new View[] {main.getSupportFragmentManager().findFragmentByTag("zxschool").getView().findViewById(R.id.iv_right),
                main.getSupportFragmentManager().findFragmentByTag("manage").getView().findViewById(R.id.iv_right),
                plaza.findViewById(R.id.iv_right), plaza.findViewById(R.id.ll_plaza_tab_one), plaza.findViewById(R.id.ll_plaza_tab_six)}) {
            entry.performClick();
            assertEquals(main.getString(R.string.no_user), lastToast());
        }
        // After all five entries toasted the no-user text, no activity was started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void eachHelpIconOpensTheHelpPage() {
        MainActivity main = loginToMain();
        // The help address is PATH_HELP followed by the user's domain.
        String url = ConstantApiUrl.PATH_HELP + BMApplication.getInstance().getUserBean().domain;
        // Each of the four fragments' right icons must open WebViewActivity with the help title,
        // that address, and load it.
        for (String tag : new String[] {"manage", "zxschool", "plaza", "my"}) {
            main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.iv_right).performClick();
            WebViewActivity web = next(main, WebViewActivity.class);
            WebBean bean = (WebBean) web.getIntent().getSerializableExtra(IntentKeys.IntentTag.WEB);
            assertEquals(main.getString(R.string.my_help), bean.title_name);
            assertEquals(url, bean.url);
            assertEquals(bean.title_name, text(web, R.id.tv_center_text));
            assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    private MainActivity launchedFromWelcome() {
        WelcomeActivity welcome = startApp();
        // Idles past the welcome delay; with a saved login the hand-off goes to MainActivity
        // instead of the login screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        MainActivity main = next(welcome, MainActivity.class);
        settle();
        return main;
    }

    private void assertDashboardAndSummary(MainActivity main) {
        View manage = main.getSupportFragmentManager().findFragmentByTag("manage").getView();
        // Fixed counts from the server's seed data; only yesterday's amount is computed, since it
        // depends on the store's clock.
        assertEquals("5", ((TextView) manage.findViewById(R.id.tv_order_num)).getText().toString());
        assertEquals("2", ((TextView) manage.findViewById(R.id.tv_confirmed_order_num)).getText().toString());
        assertEquals(yesterdaysAmount(), ((TextView) manage.findViewById(R.id.tv_yesterday_amount)).getText().toString());
        assertEquals("3", ((TextView) manage.findViewById(R.id.tv_client_num)).getText().toString());
        assertEquals("5", ((TextView) manage.findViewById(R.id.tv_goods_num)).getText().toString());
        assertEquals("4", ((TextView) manage.findViewById(R.id.tv_message_num)).getText().toString());
        View my = main.getSupportFragmentManager().findFragmentByTag("my").getView();
        assertEquals("张晓静", ((TextView) my.findViewById(R.id.tv_names)).getText().toString());
        assertEquals("268.50元", ((TextView) my.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("未开通", ((TextView) my.findViewById(R.id.tv_expire_time)).getText().toString());
        assertEquals("13800138000", BMApplication.getInstance().getUserBean().tel);
        assertFalse(BMApplication.getInstance().getUserBean().upic.isEmpty());
    }

    /** The not cancelled orders of yesterday (local time), from the server's store. */
    private String yesterdaysAmount() {
        ZoneId zone = ZoneId.systemDefault();
        // Midnight at the start of the store's current day in the local zone, in epoch seconds;
        // yesterday is the range [today - 86400, today).
        long today = LocalDate.ofInstant(Instant.ofEpochSecond(server.store().now()), zone).atStartOfDay(zone)
                .toEpochSecond();
        BigDecimal sum = BigDecimal.ZERO;
        for (Rows.Order order : server.store().orders()) {
            // Orders with ststus 2 are left out, as are orders outside yesterday's range.
            if (order.ststus != 2 && order.add_time >= today - 86400 && order.add_time < today) {
                sum = sum.add(new BigDecimal(order.amount));
            }
        }
        // setScale(2) pads the sum to two decimals, e.g. 268.5 gives "268.50", and throws
        // ArithmeticException if any amount has more than two.
        return sum.setScale(2).toPlainString();
    }

    /**
     * Collects the texts in depth-first order, each followed by '|'.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Buttons extend TextView, so their labels are collected too.
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
