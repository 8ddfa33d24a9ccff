/*
 * Walks the app once and prints what each screen shows: the welcome screen, the login screen with
 * the fixed account, each of the four main tabs, and then a second start. That second start reuses
 * the stored login and lands straight on the main screen. Screen text comes from a depth-first
 * walk of the window's views that keeps the visible, non-empty texts.
 */
package com.bm.zxjy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.zxjy.ui.activity.LoginActivity;
import com.bm.zxjy.ui.activity.MainActivity;
import com.bm.zxjy.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): the backend replacement, then the app from its launcher activity in
 * Robolectric, its host here, with the main looper run as the app would run it; prints each screen that
 * opens. Not a test (its name matches no test pattern in pom.xml); run it with -Dtest=AppHost.
 */
public class AppHost extends AppTest {

    @Test
    public void run() {
        // The base URL and account are printed first so the same backend and login can be used by
        // hand.
        System.out.println("backend replacement at " + server.baseUrl() + "; account " + ACCOUNT + " / " + PASSWORD);
        WelcomeActivity welcome = startApp();
        print(welcome);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        LoginActivity login = next(welcome, LoginActivity.class);
        print(login);
        setText(login, R.id.et_username, ACCOUNT);
        setText(login, R.id.et_password, PASSWORD);
        click(login, R.id.bt_login);
        waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        System.out.println("toast: " + lastToast());
        MainActivity main = next(login, MainActivity.class);
        // Lets the main screen's requests answer before its tabs are clicked and printed.
        settle();
        for (int tab : new int[] {R.id.btn_zxschool, R.id.btn_plaza, R.id.btn_my, R.id.btn_manage}) {
            click(main, tab);
            settle();
            print(main);
        }
        System.out.println("restart with the stored login:");
        WelcomeActivity again = startApp();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Because the first login is remembered, this start goes from the welcome screen to the
        // main screen without a login screen.
        MainActivity restarted = next(again, MainActivity.class);
        settle();
        print(restarted);
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // An invisible view is skipped along with all of its children, so hidden tabs add no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
