/*
 * Drives the account screens end to end against the backend replacement that AppTest starts fresh
 * for each test, so an account registered in one test never carries into another. Each test
 * reaches the login screen through the welcome screen and moves between activities with next and
 * returnResult. It checks both the toasts the screens show and the rows the server stores.
 * clickForToast clears the shadow toast before each click so an older toast cannot end the wait.
 * codeSentTo reads verification codes from the server's outbox, and scan feeds the scanner a frame
 * holding a real QR code.
 */
package com.bm.zxjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.bm.zxjy.brand.BrandsListActivity;
import com.bm.zxjy.country.CountryListActivity;
import com.bm.zxjy.scancode.ErcodeScanActivity;
import com.bm.zxjy.ui.activity.LoginActivity;
import com.bm.zxjy.ui.activity.MainActivity;
import com.bm.zxjy.ui.activity.RegisterActivity;
import com.bm.zxjy.ui.activity.ResetPasswordActivity;
import com.bm.zxjy.ui.activity.TabFindPasswordActivity;
import com.bm.zxjy.ui.activity.my.MyInfoEditActivity;
import com.bm.zxjy.ui.activity.my.UpdataPasswordActivity;
import com.bm.zxjy.ui.activity.my.UpdataTelActivity;
import com.bm.zxjy.widget.CustomWheelView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Rows;

/**
 * Account jobs from the app's start: register (J3), recover the password by SMS (J4) and by e-mail
 * (J5), log out (J6), change the password (J36) and the bound phone (J37), and the server rules
 * they rest on.
 */
public class AccountTest extends AppTest {

    /**
     * A mobile number that the fresh server has no account for; the refused registration test
     * later expects findAccount to still return null for it.
     */
    private static final String NEW_TEL = "13900139000";

    @Test
    public void registerNewAccountThenLogIn() throws Exception {
        LoginActivity login = toLogin();
        RegisterActivity register = register(login);
        // Row 1 of the three brands the server lists; the brand_id of "2" checked at the end ties
        // the stored account to this row.
        pickBrand(register, 1);
        assertEquals("康源生活", text(register, R.id.tv_brand));

        // The address sheet is a dialog with province and city wheels; turning them and pressing
        // tv_complete writes the chosen city into tv_address.
        click(register, R.id.rl_address);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((CustomWheelView) sheet.findViewById(R.id.wv_province)).setCurrentItem(2);
        ((CustomWheelView) sheet.findViewById(R.id.wv_city)).setCurrentItem(1);
        sheet.findViewById(R.id.tv_complete).performClick();
        assertEquals("深圳市", text(register, R.id.tv_address));

        // The country list is started for a result, so tv_tel_code only changes after returnResult
        // hands the child's result back to the register screen.
        click(register, R.id.tv_tel_code);
        CountryListActivity countries = next(register, CountryListActivity.class);
        shadowOf((ListView) countries.findViewById(R.id.country_lvcountry)).performItemClick(1);
        returnResult(register, countries);
        assertEquals("+852（中国香港）", text(register, R.id.tv_tel_code));

        // The referral code is scanned before any phone number is typed, and its toast is read as
        // soon as scan returns.
        scan(register, "ZX8K");
        assertEquals("扫描推荐码成功", lastToast());

        setText(register, R.id.et_tel, NEW_TEL);
        // After a code is sent the button stays disabled; 61 seconds of main looper time runs its
        // countdown out, after which it is enabled and shows its original label again.
        clickForToast(register, R.id.tv_get_code, "验证码发送成功");
        assertFalse(register.findViewById(R.id.tv_get_code).isEnabled());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(register.findViewById(R.id.tv_get_code).isEnabled());
        assertEquals(register.getString(R.string.register_get_code), text(register, R.id.tv_get_code));

        setText(register, R.id.et_name, "李新");
        setText(register, R.id.et_password1, "abc123");
        setText(register, R.id.et_password2, "abc123");
        setText(register, R.id.et_qq, "555666");
        setText(register, R.id.et_email, "lixin@example.com");
        // The code the server recorded for NEW_TEL, so the submit passes the server's code check.
        setText(register, R.id.et_verify, codeSentTo(NEW_TEL));
        clickForToast(register, R.id.bt_submit, "注册成功");
        assertTrue(register.isFinishing());

        // The server side of the registration: the new row holds the typed name and the brand
        // row's id, and the existing account's promo.amout_reg is expected to read "13".
        Rows.Account account = server.store().findAccount(NEW_TEL);
        assertEquals("李新", account.name);
        assertEquals("2", account.brand_id);
        assertEquals("13", server.store().findAccount(ACCOUNT).promo.amout_reg);
        // The login screen opened at the start is reused; logIn returns non-null only if the login
        // started another activity.
        assertNotNull(logIn(login, NEW_TEL, "abc123"));
    }

    /**
     * Each submit with a field still empty must give the toast for exactly that field, and the
     * next setText fills only that field. The order of assertions therefore pins the order in
     * which the screen checks its fields. The server's refusals come after all local checks pass.
     */
    @Test
    public void registerChecksItsFieldsInCodeOrderAndTheServerItsRules() throws Exception {
        RegisterActivity register = register(toLogin());
        clickForToast(register, R.id.tv_get_code, "请输入手机号");
        // A text other than the one accepted in the first test, so the scanner reports failure and
        // no referral is taken.
        scan(register, "ZX8K9");
        assertEquals("扫描推荐码失败，请重新扫描", lastToast());

        clickForToast(register, R.id.bt_submit, "请选择品牌");
        pickBrand(register, 0);
        clickForToast(register, R.id.bt_submit, "请输入姓名");
        setText(register, R.id.et_name, "王五");
        clickForToast(register, R.id.bt_submit, "请输入密码");
        setText(register, R.id.et_password1, "abc123");
        clickForToast(register, R.id.bt_submit, "两次密码不一致");
        setText(register, R.id.et_password2, "abc123");
        clickForToast(register, R.id.bt_submit, "请输入QQ");
        setText(register, R.id.et_qq, "555777");
        clickForToast(register, R.id.bt_submit, "请输入邮箱");
        setText(register, R.id.et_email, "wangwu@example.com");
        clickForToast(register, R.id.bt_submit, "请选择所在地");
        click(register, R.id.rl_address);
        // Pressing complete without turning the wheels takes their first entries, which the test
        // expects to give 北京市.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_complete).performClick();
        assertEquals("北京市", text(register, R.id.tv_address));
        clickForToast(register, R.id.bt_submit, "请输入手机号");
        setText(register, R.id.et_tel, NEW_TEL);
        clickForToast(register, R.id.bt_submit, "请输入验证码");
        setText(register, R.id.et_verify, "000000");
        // The agreement starts out accepted: the first click clears it, so the submit is refused
        // for it, and the second click accepts it again.
        click(register, R.id.tv_is_read);
        clickForToast(register, R.id.bt_submit, "点击同意用户协议");
        click(register, R.id.tv_is_read);

        // no code was sent, then another code than the one sent, then a number that has an account
        clickForToast(register, R.id.bt_submit, "验证码错误");
        // Once a code is sent the server holds one for NEW_TEL; the wrong code typed next is
        // picked to differ from it, so 999998 is typed only when the real code is 999999.
        clickForToast(register, R.id.tv_get_code, "验证码发送成功");
        String code = codeSentTo(NEW_TEL);
        setText(register, R.id.et_verify, code.equals("999999") ? "999998" : "999999");
        clickForToast(register, R.id.bt_submit, "验证码错误");
        // Switching to the number that already has an account while keeping NEW_TEL's real code;
        // the expected refusal is the registered-number message.
        setText(register, R.id.et_tel, ACCOUNT);
        setText(register, R.id.et_verify, code);
        clickForToast(register, R.id.bt_submit, "该手机号已注册");
        // After every refusal nothing is stored and the register screen stays open.
        assertNull(server.store().findAccount(NEW_TEL));
        assertFalse(register.isFinishing());
    }

    @Test
    public void recoverPasswordBySms() {
        LoginActivity login = toLogin();
        TabFindPasswordActivity find = findPassword(login);
        // Sending a code with an empty number is refused on the screen before any request.
        clickForToast(find, R.id.tv_get_code, "请输入手机号");
        setText(find, R.id.et_tel, ACCOUNT);
        clickForToast(find, R.id.tv_get_code, "验证码发送成功");
        clickForToast(find, R.id.bt_submit, "请输入验证码");
        setText(find, R.id.et_code, codeSentTo(ACCOUNT));
        // An empty password leaves both fields blank, so the first click hits the empty-password
        // check.
        ResetPasswordActivity reset = reset(find, "");
        clickForToast(reset, R.id.bt, "请输入密码");
        setText(reset, R.id.et_password1, "new-pass1");
        clickForToast(reset, R.id.bt, "两次密码不一致");
        setText(reset, R.id.et_password2, "new-pass1");
        clickForToast(reset, R.id.bt, "密码重置成功");
        // A successful reset starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP; that intent is
        // kept to launch the next login screen.
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // the code was used up
        clickForToast(reset(find, "other-pass"), R.id.bt, "验证码错误");

        // Launched from the reset screen's own intent: the old password is now refused and the new
        // one logs in.
        LoginActivity relogin = launch(LoginActivity.class, back);
        assertNull(logIn(relogin, ACCOUNT, PASSWORD));
        assertEquals("密码错误", lastToast());
        assertNotNull(logIn(relogin, ACCOUNT, "new-pass1"));
    }

    @Test
    public void recoverPasswordByEmail() {
        TabFindPasswordActivity find = findPassword(toLogin());
        // The right switch shows the e-mail tab, whose button is bt rather than the SMS tab's
        // bt_submit.
        click(find, R.id.switch_two_right);
        clickForToast(find, R.id.bt, "请输入邮箱账号");
        setText(find, R.id.et_email, "nobody@example.com");
        // An address that has no account is refused by the server, not by the screen.
        clickForToast(find, R.id.bt, "该邮箱未绑定账号");
        setText(find, R.id.et_email, "demo_user@example.com");
        clickForToast(find, R.id.bt, "请至您的邮箱内查看验证邮箱");

        // the mailed code resets the password on the SMS tab
        click(find, R.id.switch_two_left);
        // The code mailed to the address is typed together with the account's phone number, and
        // the password stored on the server for that account changes.
        setText(find, R.id.et_tel, ACCOUNT);
        setText(find, R.id.et_code, codeSentTo("demo_user@example.com"));
        clickForToast(reset(find, "mail-pass1"), R.id.bt, "密码重置成功");
        assertEquals("mail-pass1", server.store().findAccount(ACCOUNT).password);
    }

    @Test
    public void logOutClearsTheLoginAndOpensTheLoginScreen() {
        MyInfoEditActivity info = myInfo(loginToMain());
        BMApplication app = BMApplication.getInstance();
        assertNotNull(app.getUserBean());
        // logOut waits until the profile screen starts another activity and asserts that it is the
        // login screen.
        logOut(info);
        assertTrue(info.isFinishing());
        // Logging out clears both the app's code and its user bean.
        assertNull(app.getCode());
        assertNull(app.getUserBean());

        // With no stored login, a fresh start moves on to the login screen after 3 seconds of
        // looper time rather than to the main screen.
        Activity welcome = startApp();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        next(welcome, LoginActivity.class);
    }

    @Test
    public void changePassword() {
        MyInfoEditActivity info = myInfo(loginToMain());
        click(info, R.id.rl_password);
        UpdataPasswordActivity change = next(info, UpdataPasswordActivity.class);
        clickForToast(change, R.id.bt, "请输入旧密码");
        // A wrong old password is typed first yet refused last: the screen checks the new password
        // and its repeat before the server compares the old one.
        setText(change, R.id.et_old_password, "wrong-pass");
        clickForToast(change, R.id.bt, "请输入新密码");
        setText(change, R.id.et_new_password, "changed-1");
        clickForToast(change, R.id.bt, "请再次输入新密码");
        setText(change, R.id.et_new_tow_password, "changed-2");
        clickForToast(change, R.id.bt, "两次密码输入不一致");
        setText(change, R.id.et_new_tow_password, "changed-1");
        clickForToast(change, R.id.bt, "旧密码错误");
        setText(change, R.id.et_old_password, PASSWORD);
        clickForToast(change, R.id.bt, "密码修改成功");
        assertTrue(change.isFinishing());

        // The login screen that logOut returns refuses the old password and accepts the changed
        // one.
        LoginActivity login = logOut(info);
        assertNull(logIn(login, ACCOUNT, PASSWORD));
        assertNotNull(logIn(login, ACCOUNT, "changed-1"));
    }

    @Test
    public void changeBoundPhone() {
        MainActivity main = loginToMain();
        MyInfoEditActivity info = myInfo(main);
        click(info, R.id.rl_tel);
        UpdataTelActivity change = next(info, UpdataTelActivity.class);
        assertEquals(ACCOUNT, text(change, R.id.tv_old_tel));
        clickForToast(change, R.id.bt, "请输入新手机号");
        setText(change, R.id.et_tel, NEW_TEL);
        // Submitting without a code is refused before any code has been sent.
        clickForToast(change, R.id.bt, "请输入验证码");
        clickForToast(change, R.id.tv_send_code, "验证码发送成功");
        // The code goes to the account's current number, ACCOUNT, not to NEW_TEL.
        String code = codeSentTo(ACCOUNT);
        setText(change, R.id.et_code, code.equals("999999") ? "999998" : "999999");
        clickForToast(change, R.id.bt, "验证码错误");
        setText(change, R.id.et_code, code);
        clickForToast(change, R.id.bt, "手机号修改成功");
        assertTrue(change.isFinishing());

        // The change shows in three places: the app's user bean, the server row found by
        // "demo_user", and a profile screen opened anew.
        assertEquals(NEW_TEL, BMApplication.getInstance().getUserBean().tel);
        assertEquals(NEW_TEL, server.store().findAccount("demo_user").tel);
        assertEquals(NEW_TEL, text(myInfo(main), R.id.tv_tel));
    }

    // ------------------------------------------------------------------ helpers

    private LoginActivity toLogin() {
        // The welcome screen only starts the next activity after 3 seconds of main looper time.
        Activity welcome = startApp();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return next(welcome, LoginActivity.class);
    }

    private RegisterActivity register(LoginActivity login) {
        click(login, R.id.tv_register);
        return next(login, RegisterActivity.class);
    }

    /** Opens the brand list, waits for the server's brands and taps row position. */
    private void pickBrand(RegisterActivity register, int position) {
        // Brands load over HTTP, so the wait holds until the adapter has all three rows; position
        // must be below 3.
        click(register, R.id.rl_brand);
        BrandsListActivity brands = next(register, BrandsListActivity.class);
        ListView list = brands.findViewById(R.id.country_lvcountry);
        waitUntil("brands", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(position);
        returnResult(register, brands);
    }

    /** Opens the scanner from the title bar and shows its camera a QR code of text. */
    private void scan(RegisterActivity register, String text) throws Exception {
        // Registers camera 0 as back-facing in ShadowCamera so the scanner has a camera it can
        // open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        click(register, R.id.iv_right_img);
        ErcodeScanActivity scanner = next(register, ErcodeScanActivity.class);
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not call its callbacks on its own; calling surfaceCreated on each
        // lets the scanner open the camera and start its preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The frame is sized to the preview size of the camera the scanner last opened.
        Camera.Size size = Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // Sized as a YUV 4:2:0 frame: width times height luminance bytes followed by half as many
        // chroma bytes. Only the luminance part is written, and the chroma bytes stay zero; a 640
        // by 480 preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Centres the 200 by 200 code: for a 640 by 480 preview the offsets are 220 and
                // 140, so pixel (220, 140) reads code cell (0, 0).
                int cx = x - (size.width - 200) / 2;
                int cy = y - (size.height - 200) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < 200 && cy < 200 && code.get(cx, cy);
                // Dark modules become luminance 0, and every other pixel, including those outside
                // the code, becomes 255.
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        scanner.onPreviewFrame(frame, null); // as the camera's preview callback
        // The decode may finish after this call returns, so the looper is run until the scanner
        // finishes itself with its result.
        waitUntil("scan", scanner::isFinishing);
        returnResult(register, scanner);
    }

    private TabFindPasswordActivity findPassword(LoginActivity login) {
        click(login, R.id.tv_forget_password);
        return next(login, TabFindPasswordActivity.class);
    }

    /** Goes on from the SMS tab to the reset screen, with password typed twice unless it is "". */
    private ResetPasswordActivity reset(TabFindPasswordActivity find, String password) {
        // The SMS tab's submit opens the reset screen at once; codes are checked only when the
        // reset screen submits.
        click(find, R.id.bt_submit);
        ResetPasswordActivity reset = next(find, ResetPasswordActivity.class);
        if (!password.isEmpty()) {
            setText(reset, R.id.et_password1, password);
            setText(reset, R.id.et_password2, password);
        }
        return reset;
    }

    /** From the main screen: the My tab, then the profile screen. */
    private MyInfoEditActivity myInfo(MainActivity main) {
        // The My tab is selected first so its fragment's ll_my_info row is the one clicked.
        click(main, R.id.btn_my);
        click(main, R.id.ll_my_info);
        return next(main, MyInfoEditActivity.class);
    }

    private LoginActivity logOut(MyInfoEditActivity info) {
        click(info, R.id.bt_logout);
        // Logging out may not start the login screen at once, so the looper runs until an activity
        // has been started.
        waitUntil("login screen", () -> shadowOf(info).peekNextStartedActivity() != null);
        return next(info, LoginActivity.class);
    }

    /** Logs in on the login screen; the main screen, or null with the refusal left as the toast. */
    private MainActivity logIn(LoginActivity login, String account, String password) {
        setText(login, R.id.et_username, account);
        setText(login, R.id.et_password, password);
        // Cleared so that an older toast cannot end the wait; both a refusal and a success leave a
        // toast here.
        ShadowToast.reset();
        click(login, R.id.bt_login);
        waitUntil("login answer", () -> lastToast() != null);
        // null when the login started no activity, with the refusal left as the latest toast for
        // the caller to read.
        return shadowOf(login).peekNextStartedActivity() == null ? null : next(login, MainActivity.class);
    }

    /** Clicks, waits for the screen's toast and checks it. */
    private void clickForToast(Activity activity, int id, String expected) {
        // Without this reset, a toast from an earlier step would satisfy the wait and fail the
        // comparison.
        ShadowToast.reset();
        click(activity, id);
        waitUntil("toast " + expected, () -> lastToast() != null);
        assertEquals(expected, lastToast());
    }

    /** The code in the last message the server's outbox holds for a mobile or address. */
    private String codeSentTo(String to) {
        // Searches from the newest message back, so after several sends the latest code wins.
        List<String> outbox = server.outbox();
        for (int i = outbox.size() - 1; i >= 0; i--) {
            // Pattern.quote makes the dots in an e-mail address match literally; a message
            // containing " to 13800138000:" and later 验证码是123456 gives "123456".
            Matcher m = Pattern.compile(" to " + Pattern.quote(to) + ":.*验证码是(\\d{6})").matcher(outbox.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        // Failing here shows the whole outbox, which tells whether a send was missing or its text
        // differed.
        throw new AssertionError("no code sent to " + to + " in " + outbox);
    }
}
