/*
 * Drives the screens under the My tab, from profile editing, avatar upload and certification to
 * VIP prices, earnings, withdrawal, promotion rows, story and about, and checks both what each
 * screen shows and what the test server's store holds. launch is overridden to keep the main
 * screen's controller. open uses it to pause and stop the main screen while a child screen runs,
 * and back restarts it so that My reloads the profile. Tests also change the store directly,
 * granting VIP with paidUntil or setting a review result, to reach states the app cannot reach
 * itself.
 */
package com.bm.zxjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bm.zxjy.ui.activity.LoginActivity;
import com.bm.zxjy.ui.activity.MainActivity;
import com.bm.zxjy.ui.activity.my.BankListActivity;
import com.bm.zxjy.ui.activity.my.MyAboutActivity;
import com.bm.zxjy.ui.activity.my.MyCertificationActivity;
import com.bm.zxjy.ui.activity.my.MyInfoEditActivity;
import com.bm.zxjy.ui.activity.my.MyIntroduceActivity;
import com.bm.zxjy.ui.activity.my.MyPromotionActivity;
import com.bm.zxjy.ui.activity.my.PromotionRecordActivity;
import com.bm.zxjy.ui.activity.my.TabVoucherCenterActivity;
import com.bm.zxjy.ui.activity.my.WithdrawActivity;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.widget.CustomWheelView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Rows;

/** My: profile (J34), avatar (J35), certification (J38), VIP prices (J39), earnings (J40), withdrawal (J41), promotion (J42), story (J43), about (J45). */
public class MyTest extends AppTest {

    /**
     * Set on the first toMy call and reused by every later helper in the same test.
     */
    private MainActivity main;
    /**
     * Set by launch when MainActivity starts; open and back use it.
     */
    private ActivityController<MainActivity> mainController;

    /** Keeps the main screen's controller, to stop and restart it as the system would. */
    @Override
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // Other screens start through the base class as before.
        if (cls != MainActivity.class) {
            return super.launch(cls, intent);
        }
        // setup() runs the main screen through create, start and resume before the instance is
        // handed back.
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return cls.cast(mainController.get());
    }

    /** J34: edit mode and "取消", the checks in order, the region wheels, the save; My and the screen then show the saved values. */
    @Test
    public void profileEditChecksRegionSaveAndReload() {
        // An empty city makes the save ask for a region after the other checks.
        server.store().findAccount(ACCOUNT).city = "";
        MyInfoEditActivity edit = open(R.id.ll_my_info, MyInfoEditActivity.class);
        assertFalse(edit.findViewById(R.id.et_name).isEnabled());
        // tv_right_text_one switches to edit mode, which turns bt_logout into the save button and
        // the right-hand text into "取消". Tapping "取消" drops the typed name and shows "张晓静" again.
        click(edit, R.id.tv_right_text_one);
        assertEquals("保存个人信息 取消", text(edit, R.id.bt_logout) + " " + text(edit, R.id.tv_right_text_one));
        setText(edit, R.id.et_name, "李明");
        click(edit, R.id.tv_right_text_one);
        assertEquals("张晓静 退出登录", text(edit, R.id.et_name) + " " + text(edit, R.id.bt_logout));

        click(edit, R.id.tv_right_text_one);
        // The checks run in the order name, QQ, email and region. An email of a single space is
        // refused too.
        setText(edit, R.id.et_name, "");
        clickFor(edit, R.id.bt_logout, "请输入姓名");
        setText(edit, R.id.et_name, "李明");
        setText(edit, R.id.et_qq, "");
        clickFor(edit, R.id.bt_logout, "请输入QQ");
        setText(edit, R.id.et_qq, "55667788");
        setText(edit, R.id.et_email, " ");
        clickFor(edit, R.id.bt_logout, "请输入邮箱");
        setText(edit, R.id.et_email, "liming@example.com");
        clickFor(edit, R.id.bt_logout, "请选择所在地");
        chooseRegion(edit, "浙江省", "宁波市");
        assertEquals("宁波市", text(edit, R.id.tv_address));
        setText(edit, R.id.et_wx, "liming_wx");
        click(edit, R.id.bt_logout);
        waitToast("信息修改成功");
        // After a successful save the screen returns to view mode, with its fields disabled again.
        assertEquals("退出登录 编辑", text(edit, R.id.bt_logout) + " " + text(edit, R.id.tv_right_text_one));
        assertFalse(edit.findViewById(R.id.et_name).isEnabled());
        Rows.Account a = server.store().findAccount(ACCOUNT);
        // Every edited field is stored, and the phone number is left as it was.
        assertEquals("李明 55667788 liming_wx liming@example.com 浙江省 宁波市 13800138000",
                String.join(" ", a.name, a.qq, a.weixin, a.email, a.province, a.city, a.tel));

        // back restarts the main screen, so My shows the new name, and a reopened profile screen
        // loads the saved values.
        back(edit);
        assertEquals("李明", myText(R.id.tv_names));
        MyInfoEditActivity again = open(R.id.ll_my_info, MyInfoEditActivity.class);
        assertEquals("李明 liming_wx 宁波市",
                text(again, R.id.et_name) + " " + text(again, R.id.et_wx) + " " + text(again, R.id.tv_address));
    }

    /** A stored user without a city is asked for one on save; after the save, "取消" and a restart show the saved values. */
    @Test
    public void profileWithoutCityAsksForItAndKeepsTheSavedValues() {
        // A null city is asked for just as an empty one is.
        server.store().findAccount(ACCOUNT).city = null;
        MyInfoEditActivity edit = open(R.id.ll_my_info, MyInfoEditActivity.class);
        click(edit, R.id.tv_right_text_one);
        setText(edit, R.id.et_name, "李明");
        clickFor(edit, R.id.bt_logout, "请选择所在地");
        chooseRegion(edit, "浙江省", "宁波市");
        click(edit, R.id.bt_logout);
        waitToast("信息修改成功");
        // Entering and cancelling edit mode after the save shows the saved values, not those from
        // before it.
        click(edit, R.id.tv_right_text_one);
        click(edit, R.id.tv_right_text_one);
        assertEquals("李明 宁波市", text(edit, R.id.et_name) + " " + text(edit, R.id.tv_address));
        MyInfoEditActivity again = open(R.id.ll_my_info, MyInfoEditActivity.class);
        assertEquals("李明 宁波市", text(again, R.id.et_name) + " " + text(again, R.id.tv_address));
    }

    /** J35: gallery, crop, upload and the new picture; after an upload in either mode, save (with its checks) and log-out do their own work. */
    @Test
    public void avatarUploadLeavesSaveAndLogoutTheirWork() {
        MyInfoEditActivity edit = open(R.id.ll_my_info, MyInfoEditActivity.class);
        click(edit, R.id.tv_right_text_one);
        photo(edit, R.id.rl_avatar, R.id.btn_select_photo);
        waitToast("头像上传成功");
        // The store keeps a relative "/files/…" path, while the app's user bean holds that path
        // prefixed with the server's base URL.
        String upic = server.store().findAccount(ACCOUNT).upic;
        assertTrue(server.store().file(upic.replace("/files/", "")).length > 0);
        String url = server.baseUrl() + upic;
        assertEquals(url, BMApplication.getInstance().getUserBean().upic);
        // Waits until the image loader has cached the new picture.
        waitUntil("new picture", () -> shown(url));

        setText(edit, R.id.et_name, "");
        clickFor(edit, R.id.bt_logout, "请输入姓名");
        setText(edit, R.id.et_name, "王芳");
        click(edit, R.id.bt_logout);
        waitToast("信息修改成功");
        // Saving the profile afterwards keeps the uploaded avatar path.
        assertEquals("王芳 " + upic, server.store().findAccount(ACCOUNT).name + " " + server.store().findAccount(ACCOUNT).upic);

        // The second upload happens in view mode, where bt_logout means log out again. The wait on
        // upic confirms that the upload reached the store before log-out is tapped.
        photo(edit, R.id.rl_avatar, R.id.btn_select_photo);
        waitUntil("second upload", () -> !upic.equals(server.store().findAccount(ACCOUNT).upic));
        settle();
        click(edit, R.id.bt_logout);
        waitUntil("logout", () -> shadowOf(edit).peekNextStartedActivity() != null);
        next(edit, LoginActivity.class);
        assertTrue(edit.isFinishing());
        // Log-out clears the app's code and opens the login screen while finishing this one.
        assertNull(BMApplication.getInstance().getCode());
    }

    /** J38 without VIP: the certification button shows IsVipDialog; "取消" only closes it, "开通会员" opens the VIP centre as My's own VIP button does. */
    @Test
    public void certificationWithoutVipStopsAtTheVipDialog() {
        toMy();
        // Without VIP, My shows "开通会员" and "未开通" and hides the VIP badge.
        assertEquals("开通会员 未开通", myText(R.id.bt_voucher) + " " + myText(R.id.tv_expire_time));
        assertEquals(View.GONE, myView(R.id.tv_vip).getVisibility());
        myView(R.id.bt_certification).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("实名认证需要先开通会员", dialogText());
        // "取消" (left) only closes the dialog and starts nothing; "开通会员" (right) opens the VIP
        // centre. Neither changes is_vip.
        dialog.findViewById(R.id.btn_choose_left).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());
        myView(R.id.bt_certification).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_right).performClick();
        next(main, TabVoucherCenterActivity.class);
        assertEquals(0, server.store().findAccount(ACCOUNT).is_vip);
    }

    /** J38 with VIP set by the test: name, head photo (no camera without storage), ID card front and back, in order; the review dialog; reopened, pending. */
    @Test
    public void vipCertificationSubmitsAndShowsPending() {
        // lock is in seconds: 365 × 86400 = 31,536,000 seconds ahead of now, and the 365L keeps
        // the product long. The expiry line shows it converted to milliseconds.
        long lock = server.store().now() + 365L * 86400;
        paidUntil(lock);
        MyCertificationActivity cert = open(R.id.bt_certification, MyCertificationActivity.class);
        assertEquals("立即续费 " + DateUtil.getTime(lock * 1000L), myText(R.id.bt_voucher) + " " + myText(R.id.tv_expire_time));
        assertEquals(View.VISIBLE, myView(R.id.tv_vip).getVisibility());
        // The ID card type is selected by default.
        assertTrue(cert.findViewById(R.id.tv_card).isSelected());
        clickFor(cert, R.id.bt, "请输入姓名");
        setText(cert, R.id.et_name, "张晓静");
        clickFor(cert, R.id.bt, "请选择免冠照片");
        // No storage is mounted, so the camera is refused with a toast and photo returns before
        // answering any request.
        photo(cert, R.id.iv_head, R.id.btn_take_photo);
        assertEquals(cert.getString(R.string.no_external_storage), lastToast());
        uploaded(cert, R.id.iv_head, R.id.btn_select_photo);
        clickFor(cert, R.id.bt, "请选择身份证正面照片");
        uploaded(cert, R.id.iv_zm, R.id.btn_select_photo);
        clickFor(cert, R.id.bt, "请选择身份证反面照片");
        uploaded(cert, R.id.iv_fm, R.id.btn_select_photo);
        click(cert, R.id.bt);
        waitUntil("review dialog", () -> "审核过程一般会在1-2个工作日完成，请注意查看".equals(dialogText()));
        // The submit marks the account as pending review (is_auth 1).
        assertEquals(1, server.store().findAccount(ACCOUNT).is_auth);

        back(cert);
        MyCertificationActivity reopened = open(R.id.bt_certification, MyCertificationActivity.class);
        // Reopened, the screen shows the pending state with the button disabled, the stored name
        // and type, and loads pictures whose keys start with PATH_AUTH.
        waitUntil("state", () -> "未审核".equals(text(reopened, R.id.bt)));
        assertFalse(reopened.findViewById(R.id.bt).isEnabled());
        assertEquals("张晓静", text(reopened, R.id.et_name));
        assertTrue(reopened.findViewById(R.id.tv_card).isSelected());
        waitUntil("pictures under PATH_AUTH", () -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(key -> key.startsWith(ConstantApiUrl.PATH_AUTH)));
    }

    /** A licence certification, rejected by review, sent again as it stands (pending again), then approved. */
    @Test
    public void rejectedLicenceCertificationCanBeSentAgain() {
        paidUntil(server.store().now() + 86400);
        MyCertificationActivity cert = open(R.id.bt_certification, MyCertificationActivity.class);
        setText(cert, R.id.et_name, "张晓静");
        uploaded(cert, R.id.iv_head, R.id.btn_select_photo);
        click(cert, R.id.tv_zx);
        // The licence type hides the back photo and asks only for a licence photo, which goes in
        // iv_zm.
        assertEquals(View.GONE, cert.findViewById(R.id.iv_fm).getVisibility());
        clickFor(cert, R.id.bt, "请选择直销证照片");
        uploaded(cert, R.id.iv_zm, R.id.btn_select_photo);
        click(cert, R.id.bt);
        waitUntil("submitted", () -> server.store().findAccount(ACCOUNT).is_auth == 1);
        back(cert);

        // Status 2 with a reason stands for a rejection. The reopened screen keeps the licence
        // type and lets the stored submission be sent again as it is.
        server.store().reviewAuth(ACCOUNT, 2, "照片不清晰");
        MyCertificationActivity rejected = open(R.id.bt_certification, MyCertificationActivity.class);
        waitUntil("rejected", () -> "未通过，请重新上传".equals(text(rejected, R.id.bt)));
        assertTrue(rejected.findViewById(R.id.tv_zx).isSelected());
        click(rejected, R.id.bt);
        waitUntil("sent again", () -> "审核过程一般会在1-2个工作日完成，请注意查看".equals(dialogText()));
        back(rejected);
        MyCertificationActivity pending = open(R.id.bt_certification, MyCertificationActivity.class);
        waitUntil("pending", () -> "未审核".equals(text(pending, R.id.bt)));
        back(pending);

        // Status 1 approves, and the head photo can then no longer be changed.
        server.store().reviewAuth(ACCOUNT, 1, "");
        MyCertificationActivity approved = open(R.id.bt_certification, MyCertificationActivity.class);
        waitUntil("approved", () -> "已通过".equals(text(approved, R.id.bt)));
        assertFalse(approved.findViewById(R.id.iv_head).isEnabled());
    }

    /** The ID card and licence photos of a certification are not the user's avatar. */
    @Test
    public void certificationPhotosLeaveTheAvatar() {
        paidUntil(server.store().now() + 86400);
        toMy();
        // Records the avatar URL before the certification uploads; none of them may replace it.
        String upic = BMApplication.getInstance().getUserBean().upic;
        MyCertificationActivity cert = open(R.id.bt_certification, MyCertificationActivity.class);
        uploaded(cert, R.id.iv_zm, R.id.btn_select_photo);
        uploaded(cert, R.id.iv_fm, R.id.btn_select_photo);
        click(cert, R.id.tv_zx);
        uploaded(cert, R.id.iv_zm, R.id.btn_select_photo);
        assertEquals(upic, BMApplication.getInstance().getUserBean().upic);
    }

    /** J39: the prices of /pay/get_vip_price; a price and a payment method chosen; nothing is paid and nothing grants VIP. */
    @Test
    public void vipPricesCanBeChosenWithoutPayment() {
        TabVoucherCenterActivity centre = open(R.id.bt_voucher, TabVoucherCenterActivity.class);
        AdapterView<?> grid = centre.findViewById(R.id.GridView);
        // The adapter is set only after the prices arrive, so the wait checks it for null.
        waitUntil("prices", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals("198元/年 368元/两年", row(grid, 0, R.id.tv_name) + " " + row(grid, 1, R.id.tv_name));
        // A click with a null view is enough for the grid's item listener. The chosen cell takes
        // the selected colour, and the others keep the normal one.
        grid.performItemClick(null, 1, 1);
        assertEquals(centre.getResources().getColor(R.color.tab_color_selected), background(grid, 1));
        assertEquals(centre.getResources().getColor(R.color.tab_color_normal), background(grid, 0));
        View wx = grid.getRootView().findViewById(R.id.tv_wx);
        wx.performClick();
        assertTrue(wx.isSelected());
        assertFalse(grid.getRootView().findViewById(R.id.tv_zfb).isSelected());
        settle();
        // Choosing a price and a payment method alone neither grants VIP nor sets an expiry.
        assertEquals("0 0", server.store().findAccount(ACCOUNT).is_vip + " " + server.store().findAccount(ACCOUNT).lock_time);
    }

    /** J40: the figures of /promotion/get_count, "立即推广" opens My promotion. */
    @Test
    public void earningsShowTheFigures() {
        PromotionRecordActivity rec = earnings();
        // Income, balance, today's earnings and the three counts, as the promotion figures give
        // them.
        assertEquals("1268.50元 268.50 15.00元 36 12 3", String.join(" ", text(rec, R.id.tv_income), text(rec, R.id.tv_surplus), text(rec, R.id.tv_today),
                text(rec, R.id.tv_promo), text(rec, R.id.tv_reg), text(rec, R.id.tv_vip)));
        click(rec, R.id.bt_promotion);
        next(rec, MyPromotionActivity.class);
    }

    /** J41: bank from the list, the checks in order, the server's refusals, the recorded withdrawal; reopened, the new balance. */
    @Test
    public void withdrawChecksRecordsAndLowersTheBalance() {
        PromotionRecordActivity rec = earnings();
        click(rec, R.id.bt_withdraw);
        WithdrawActivity w = next(rec, WithdrawActivity.class);
        assertEquals("268.50", text(w, R.id.tv_surplus));
        // The checks run in the order card number, bank, name, ID number and amount. The bank
        // comes back from BankListActivity as a result.
        clickFor(w, R.id.bt_submit, "请输入银行卡号");
        setText(w, R.id.et_sn, "6225880012345678");
        clickFor(w, R.id.bt_submit, "请选择银行");
        click(w, R.id.rl_choose_bank);
        BankListActivity banks = next(w, BankListActivity.class);
        AdapterView<?> list = banks.findViewById(R.id.ListView);
        waitUntil("banks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("招商银行", row(list, 3, R.id.tv_name));
        list.performItemClick(null, 3, 3);
        returnResult(w, banks);
        assertEquals("招商银行", text(w, R.id.tv_bank));
        clickFor(w, R.id.bt_submit, "请输入姓名");
        setText(w, R.id.et_name, "张晓静");
        clickFor(w, R.id.bt_submit, "请输入身份证号");
        setText(w, R.id.et_my_card, "440101199001011234");
        clickFor(w, R.id.bt_submit, "请输入提现金额");
        // 268.51 is one fen over the 268.50 balance and 0 is not a valid amount. The server
        // refuses both, so no withdrawal is recorded.
        setText(w, R.id.et_money, "268.51");
        click(w, R.id.bt_submit);
        waitToast("可提现余额不足");
        setText(w, R.id.et_money, "0");
        click(w, R.id.bt_submit);
        waitToast("请输入正确的提现金额");
        assertTrue(server.store().withdrawals().isEmpty());

        setText(w, R.id.et_money, "100");
        click(w, R.id.bt_submit);
        waitUntil("dialog", () -> "提现提交成功，将在2-3天内审核完毕后，打款至本银行账户".equals(dialogText()));
        Rows.Withdrawal made = server.store().withdrawals().get(0);
        // The record holds the bank's code rather than its name, the account's phone number, and
        // the amount with two decimals.
        assertEquals("CMB 6225880012345678 张晓静 440101199001011234 13800138000 100.00",
                String.join(" ", made.bank, made.sn, made.name, made.id, made.tel, made.money));

        // Closes both screens, the withdrawal first, then restarts the main screen: 268.50 − 100 =
        // 168.50 now shows on My and in the earnings.
        back(w, rec);
        assertEquals("168.50元", myText(R.id.tv_money));
        assertEquals("168.50", text(earnings(), R.id.tv_surplus));
    }

    /** J42: the rows of My promotion with the two section headers. */
    @Test
    public void myPromotionShowsTopicsAndLinks() {
        MyPromotionActivity promo = open(R.id.rl_my_promote, MyPromotionActivity.class);
        assertEquals("我的推广", text(promo, R.id.tv_center_text));
        AdapterView<?> list = promo.findViewById(R.id.ListView);
        String headers = "";
        // Builds one entry per row: the header title and "|" when rl_title is visible, "-|"
        // otherwise. The 4 rows have headers at rows 0 and 3.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = rowView(list, i);
            headers += row.findViewById(R.id.rl_title).getVisibility() == View.VISIBLE ? row(list, i, R.id.tv_title) + "|" : "-|";
        }
        assertEquals("推广专题  赚佣金|-|-|推广链接  赚佣金|", headers);
    }

    /** J43: an empty story is refused on the screen; a story is stored. */
    @Test
    public void storyNeedsContentAndIsStored() {
        MyIntroduceActivity story = open(R.id.rl_my_introduce, MyIntroduceActivity.class);
        // Blank content is refused on the screen, so the toast is checked at once.
        setText(story, R.id.et_content, "  ");
        clickFor(story, R.id.bt_submit, "内容不能为空！");
        setText(story, R.id.et_content, "从事美业十年，热爱分享护肤知识。");
        click(story, R.id.bt_submit);
        waitToast("提交成功");
        assertEquals("从事美业十年，热爱分享护肤知识。", server.store().findAccount(ACCOUNT).story);
    }

    /** J45: the brand name, and the picture and text of /user/get_about. */
    @Test
    public void aboutShowsBrandPictureAndText() {
        MyAboutActivity about = open(R.id.rl_my_about, MyAboutActivity.class);
        assertEquals("知享美业", text(about, R.id.tv_brand_name));
        WebView web = about.findViewById(R.id.wv_brand_content);
        waitUntil("text", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The shadow WebView keeps the data last passed to loadDataWithBaseURL. The HTML is
        // checked at both ends, with its "&amp;" entity kept as written.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>知享美业创立于2010年"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("<p>我们相信专业 &amp; 真诚。</p>"));
        waitUntil("picture", () -> shown(server.baseUrl() + "/files/brand_1_about.png"));
    }

    // ------------------------------------------------------------------ helpers

    /** The account paid for VIP until lockTime: set here, as nothing in the app or the backend buys it. */
    private void paidUntil(long lockTime) {
        // Holds the store's monitor while writing both fields, so that code which also locks the
        // store sees them change together.
        synchronized (server.store()) {
            Rows.Account a = server.store().findAccount(ACCOUNT);
            a.is_vip = 1;
            a.lock_time = lockTime;
        }
    }

    private void toMy() {
        // Only the first call logs in and switches to the My tab.
        if (main == null) {
            main = loginToMain();
            click(main, R.id.btn_my);
        }
    }

    private View myView(int id) {
        // The My fragment is found by its tag "my", and the view is looked up in its layout.
        return main.getSupportFragmentManager().findFragmentByTag("my").getView().findViewById(id);
    }

    private String myText(int id) {
        return ((TextView) myView(id)).getText().toString();
    }

    /** Taps a row of My and starts the screen it opens; the main screen stops meanwhile. */
    private <T extends Activity> T open(int id, Class<T> cls) {
        toMy();
        myView(id).performClick();
        // Pausing and stopping the main screen before the child starts mirrors the system covering
        // it, so that back's restart can trigger My's reload.
        mainController.pause().stop();
        T screen = next(main, cls);
        settle();
        return screen;
    }

    private PromotionRecordActivity earnings() {
        PromotionRecordActivity rec = open(R.id.rl_my_promote_rewards, PromotionRecordActivity.class);
        // The figures arrive after a request, so the screen counts as ready once the balance is
        // filled in.
        waitUntil("figures", () -> !text(rec, R.id.tv_surplus).isEmpty());
        return rec;
    }

    /** Leaves the screens by their back arrows; the main screen restarts and My reloads the profile. */
    private void back(Activity... screens) {
        // Taps each screen's back arrow in the order given, then brings the main screen back
        // through restart, start and resume.
        for (Activity screen : screens) {
            click(screen, R.id.iv_left_img);
        }
        mainController.restart().start().resume();
        settle();
    }

    /**
     * Checks the toast with no wait, so it suits only checks the screen makes before any request.
     */
    private static void clickFor(Activity activity, int id, String toast) {
        click(activity, id);
        assertEquals(toast, lastToast());
    }

    private void waitToast(String toast) {
        waitUntil(toast, () -> toast.equals(lastToast()));
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or it has no common_dialog_content view.
        View content = dialog == null ? null : dialog.findViewById(R.id.common_dialog_content);
        return content == null ? null : ((TextView) content).getText().toString();
    }

    /** True once the image loader has fetched and decoded url. */
    private static boolean shown(String url) {
        // Asks the loader's memory cache for keys made from this URL, which exist only once the
        // image has been decoded.
        return !MemoryCacheUtils.findCacheKeysForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
    }

    /** Opens the photo sheet from target and taps source; answers as the gallery or camera, then as the crop with a 200x200 bitmap. */
    private void photo(Activity screen, int target, int source) {
        click(screen, target);
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        // A refused source, such as the camera without storage, starts nothing, and there is then
        // nothing to answer.
        if (request == null) {
            return;
        }
        // The gallery answers with a content Uri, while the camera answers with no data.
        Intent answer = source == R.id.btn_select_photo ? new Intent().setData(Uri.parse("content://media/external/images/media/7")) : null;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, answer);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        // The crop must be asked for a 200-pixel-wide output, and it is answered with a 200x200
        // bitmap.
        assertEquals("com.android.camera.action.CROP 200", crop.getAction() + " " + crop.getIntExtra("outputX", 0));
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
    }

    /** A certification photo taken and uploaded. */
    private void uploaded(MyCertificationActivity cert, int target, int source) {
        // Counts toasts first, so that the "照片上传成功" left by an earlier upload cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        photo(cert, target, source);
        waitUntil("photo upload", () -> ShadowToast.shownToastCount() > toasts && "照片上传成功".equals(lastToast()));
    }

    /** Turns the province wheel (the city wheel follows it) and the city wheel to the names given, and confirms. */
    private static void chooseRegion(MyInfoEditActivity edit, String province, String city) {
        click(edit, R.id.rl_address);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CustomWheelView wvProvince = dialog.findViewById(R.id.wv_province);
        CustomWheelView wvCity = dialog.findViewById(R.id.wv_city);
        // The province is set first because it refills the city wheel; only then can the city be
        // found on it.
        wvProvince.setCurrentItem(indexOf(wvProvince, province));
        wvCity.setCurrentItem(indexOf(wvCity, city));
        dialog.findViewById(R.id.tv_complete).performClick();
    }

    private static int indexOf(CustomWheelView wheel, String item) {
        for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
            if (item.equals(wheel.getAdapter().getItem(i))) {
                return i;
            }
        }
        // Fails the test when the name is not among the wheel's items.
        throw new AssertionError(item + " not on the wheel");
    }

    private static View rowView(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a new row from its current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String row(AdapterView<?> list, int position, int id) {
        return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
    }

    private static int background(AdapterView<?> grid, int position) {
        // The cell's rl_bg background must be a ColorDrawable; its colour tells whether the cell
        // is selected.
        return ((ColorDrawable) rowView(grid, position).findViewById(R.id.rl_bg).getBackground()).getColor();
    }
}
