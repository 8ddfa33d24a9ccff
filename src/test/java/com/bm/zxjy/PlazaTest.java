/*
 * Drives the plaza's client-demand screens against the AppTest server: opening the feed from the
 * main screen's plaza tab, refreshing and paging it, publishing a demand through the release
 * screen, and the release form's validation order. The feed is built through a Robolectric
 * ActivityController kept in feedController. openRelease pauses and stops that same instance, and
 * backToFeed restarts and resumes it, so tests can check what the feed does when it returns to the
 * front. Test data lives in server.store().demands(), which starts with three demands.
 * addOlderDemands appends rows timed before those, so they sort below them.
 */
package com.bm.zxjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.bean.PlazaClientDemandBean;
import com.bm.zxjy.ui.activity.MainActivity;
import com.bm.zxjy.ui.activity.plaza.ClientDemandActivity;
import com.bm.zxjy.ui.activity.plaza.DemandTypeActivity;
import com.bm.zxjy.ui.activity.plaza.ReleaseDemandActivity;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.widget.CustomWheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Plaza: the customer-demand feed (J11) and publishing a demand (J12). */
public class PlazaTest extends AppTest {

    /**
     * Controller of the feed opened by the latest openFeed call; openRelease and backToFeed drive
     * its lifecycle, so both need openFeed to have run first in the same test.
     */
    private ActivityController<ClientDemandActivity> feedController;

    /** J11: the fourth tile opens the feed, newest first; refresh and paging by ten. */
    @Test
    public void feedShowsDemandsRefreshesAndPages() {
        ClientDemandActivity feed = openFeed();
        assertEquals("客户需求", text(feed, R.id.tv_center_text));
        assertEquals(3, rows(feed));
        // The time cell is compared with DateUtil's formatting of the stored add_time, which is in
        // seconds, hence the multiplication by 1000 to get milliseconds.
        PlazaClientDemandBean seeded = server.store().demands().get(0);
        assertEquals("李女士", row(feed, 0, R.id.tv_name));
        assertEquals("想了解适合干性皮肤的护肤方案。", row(feed, 0, R.id.tv_context));
        assertEquals(DateUtil.getTimeThree(seeded.add_time * 1000L), row(feed, 0, R.id.tv_time));
        assertEquals("20001111", row(feed, 0, R.id.tv_qq));
        assertEquals("13900001111", row(feed, 0, R.id.tv_tel));
        // The picture is checked on the bean rather than the ImageView: the server turns the
        // stored file into a full URL under its base address.
        assertEquals(server.baseUrl() + "/files/demand_1.png", item(feed, 0).upic);
        assertEquals("赵女士", row(feed, 2, R.id.tv_name));

        // Ten older demands make thirteen in all: the refresh shows page one (10 rows), the footer
        // load appends the last three (13), and row 12 is "older 9", the oldest, because
        // addOlderDemands subtracts i from each time.
        addOlderDemands(10);
        AbPullToRefreshView pull = feed.findViewById(R.id.pull_refresh_view);
        feed.onHeaderRefresh(pull);
        waitUntil("refresh", () -> rows(feed) == 10);
        feed.onFooterLoad(pull);
        waitUntil("page 2", () -> rows(feed) == 13);
        assertEquals("older 9", row(feed, 12, R.id.tv_name));
        // A third load finds nothing more, so it only toasts that everything is loaded and the row
        // count stays at 13.
        feed.onFooterLoad(pull);
        assertEquals("已加载全部数据", lastToast());
        assertEquals(13, rows(feed));
    }

    /** A demand without a picture shows the default head, also in a row that showed another's picture. */
    @Test
    public void demandWithoutPictureShowsTheDefaultHead() {
        // One older demand lands at position 3, after the three seeded rows, and has no picture.
        addOlderDemands(1);
        ClientDemandActivity feed = openFeed();
        ListView list = feed.findViewById(R.id.ListView);
        View row = list.getAdapter().getView(0, null, list);
        ImageView head = row.findViewById(R.id.iv_head);
        // Waits until row 0's picture has replaced the default head, so the later check proves
        // that reusing this row view for position 3 reset the head.
        waitUntil("picture", () -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.head_default);
        assertEquals("older 0", ((TextView) list.getAdapter().getView(3, row, list).findViewById(R.id.tv_name)).getText());
        assertEquals(R.drawable.head_default, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    /** An empty feed says so, on opening and on load-more. */
    @Test
    public void emptyFeedShowsNoData() {
        // Clearing the store makes the first page come back empty.
        server.store().demands().clear();
        ClientDemandActivity feed = openFeed();
        waitUntil("no data", () -> feed.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", text(feed, R.id.tv_no_data));
        // A load-more on an empty feed must leave the no-data label showing.
        feed.onFooterLoad(feed.findViewById(R.id.pull_refresh_view));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.tv_no_data).getVisibility());
    }

    /** J12: type, fields and region; the server keeps the demand and it heads the reloaded feed. */
    @Test
    public void publishedDemandHeadsTheFeed() {
        // openRelease stops the feed, so the later return goes through restart, start and resume.
        ReleaseDemandActivity release = openRelease(openFeed());
        assertEquals("发布需求", text(release, R.id.tv_center_text));
        // Position 2 of the six types in the picker.
        String type = chooseType(release, 2);
        assertEquals("护肤、美容知识解答、彩妆指导", type);
        assertEquals(type, text(release, R.id.tv_type));
        fill(release, "陈先生", "13911112222", "5550001", "想找一款适合油性皮肤的洁面产品");
        // chooseRegion returns {province, city}; the address field is expected to show only the
        // city.
        String[] region = chooseRegion(release, 2, 1);
        assertEquals(region[1], text(release, R.id.tv_address));

        click(release, R.id.bt_submit);
        // The release screen finishes itself once the server has accepted the demand.
        waitUntil("publish", release::isFinishing);
        assertEquals("需求发布成功", lastToast());
        List<PlazaClientDemandBean> stored = server.store().demands();
        // The published demand is expected at the end of the store's list.
        PlazaClientDemandBean d = stored.get(stored.size() - 1);
        // All six fields are joined with '|' into one string, so a single assert covers them and a
        // failure shows every differing field at once.
        assertEquals(type, d.type);
        assertEquals("陈先生|13911112222|5550001|想找一款适合油性皮肤的洁面产品|" + region[0] + "|" + region[1],
                d.name + "|" + d.tel + "|" + d.qq + "|" + d.content + "|" + d.province + "|" + d.city);
        assertEquals("1", d.mid);

        // Resuming the same feed instance must reload it, so the new demand heads a list of four.
        ClientDemandActivity feed = backToFeed();
        waitUntil("reload", () -> rows(feed) == 4);
        assertEquals("陈先生", row(feed, 0, R.id.tv_name));
        assertEquals("想找一款适合油性皮肤的洁面产品", row(feed, 0, R.id.tv_context));
        // The new row's picture is the account's avatar file under the server's base URL, since
        // the form sends no picture.
        assertEquals(server.baseUrl() + "/files/avatar_demo.png", item(feed, 0).upic);
    }

    /** Returning to a feed paged to page 2 reloads it from page 1, so the new demand heads it. */
    @Test
    public void feedReloadsFromFirstPageAfterPaging() {
        // Thirteen demands; the footer load below brings the feed to page two.
        addOlderDemands(10);
        ClientDemandActivity feed = openFeed();
        feed.onFooterLoad(feed.findViewById(R.id.pull_refresh_view));
        waitUntil("page 2", () -> rows(feed) == 13);
        ReleaseDemandActivity release = openRelease(feed);
        chooseType(release, 0);
        fill(release, "周女士", "13922223333", "5550002", "咨询产品");
        chooseRegion(release, 0, 0);
        click(release, R.id.bt_submit);
        waitUntil("publish", release::isFinishing);
        backToFeed();
        // Waits for the reload to put the new demand on row 0.
        waitUntil("reload", () -> "周女士".equals(row(feed, 0, R.id.tv_name)));
        // settle lets any request still running finish, so a late page-two answer would show up in
        // the count.
        settle();
        // Fourteen demands exist, but the reload starts again from page one, giving ten rows
        // instead of appending to the thirteen.
        assertEquals(10, rows(feed));
    }

    /** Each missing field gives its toast in the code's order; cancelled choices leave them missing. */
    @Test
    public void validationToastsInOrder() {
        ReleaseDemandActivity release = openRelease(openFeed());
        // Each submit expects its toast right after the click and checks that the screen did not
        // finish.
        submitExpecting(release, "请选择需求类型");
        click(release, R.id.rl_type);
        DemandTypeActivity types = next(release, DemandTypeActivity.class);
        // Finishes the type picker and feeds back RESULT_CANCELED with no data, as a back press
        // would, so the type must stay unset.
        types.finish();
        shadowOf(release).receiveResult(types.getIntent(), Activity.RESULT_CANCELED, null);
        submitExpecting(release, "请选择需求类型");
        chooseType(release, 5);
        submitExpecting(release, "请输入姓名");
        setText(release, R.id.et_name, "陈先生");
        submitExpecting(release, "请输入手机号");
        setText(release, R.id.et_tel, "13911112222");
        submitExpecting(release, "请输入QQ号");
        setText(release, R.id.et_qq, "5550001");
        submitExpecting(release, "请输入需求内容");
        setText(release, R.id.et_content, "内容");
        submitExpecting(release, "请选择所在地");
        click(release, R.id.rl_address);
        // Cancelling the region dialog must leave the address unset.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        submitExpecting(release, "请选择所在地");
        settle();
        // The store still holds only its three seeded demands, so none of the refused submits
        // reached the server.
        assertEquals(3, server.store().demands().size());
    }

    /** Failed load-mores (no network, server down) finish the footer and keep the page. */
    @Test
    public void failedLoadMoreFinishesAndKeepsThePage() {
        // Thirteen demands, so page two holds three rows.
        addOlderDemands(10);
        ClientDemandActivity feed = openFeed();
        AbPullToRefreshView pull = feed.findViewById(R.id.pull_refresh_view);
        // With the network off, the load-more toasts the no-network string at once, without a
        // request.
        networkOff(feed, true);
        pullUp(feed);
        assertEquals(feed.getString(R.string.net_no), lastToast());
        networkOff(feed, false);
        serverUnreachable(true);
        pullUp(feed);
        // The server error arrives asynchronously, so the test polls for the toast; the footer
        // must then be finished, not left spinning.
        waitUntil("server down", () -> feed.getString(R.string.net_error).equals(lastToast()));
        assertFalse(refreshing(pull));
        serverUnreachable(false);
        // The third pull loads page two, which shows that the two failed pulls did not move the
        // page counter.
        pullUp(feed);
        waitUntil("page 2", () -> rows(feed) == 13);
        assertEquals("older 9", row(feed, 12, R.id.tv_name));
    }

    private ClientDemandActivity openFeed() {
        // Logs in, switches to the plaza tab, taps its fourth tile and expects that tile to start
        // the feed activity.
        MainActivity main = loginToMain();
        click(main, R.id.btn_plaza);
        click(main, R.id.ll_plaza_tab_four);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ClientDemandActivity.class.getName(), intent.getComponent().getClassName());
        // Replays the started intent into a controller run through setup() (create, start,
        // resume), so later tests can drive this instance's lifecycle.
        feedController = Robolectric.buildActivity(ClientDemandActivity.class, intent).setup();
        ClientDemandActivity feed = feedController.get();
        // Lets the first page load before the caller reads rows.
        settle();
        return feed;
    }

    private ReleaseDemandActivity openRelease(ClientDemandActivity feed) {
        // Taps the title bar's right image, then stops the feed as Android does when another
        // screen covers it.
        click(feed, R.id.iv_right_img);
        feedController.pause().stop();
        return next(feed, ReleaseDemandActivity.class);
    }

    private ClientDemandActivity backToFeed() {
        // Brings back the stopped feed through the same lifecycle steps as returning from the
        // release screen, and returns the same instance.
        return feedController.restart().start().resume().get();
    }

    /** Picks the type row at position; returns the label the screen got back. */
    private String chooseType(ReleaseDemandActivity release, int position) {
        click(release, R.id.rl_type);
        DemandTypeActivity types = next(release, DemandTypeActivity.class);
        assertEquals("需求类型", text(types, R.id.tv_center_text));
        ListView list = types.findViewById(R.id.ListView);
        // The type list must hold exactly six entries, so position must be 0 to 5.
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(position, null, list);
        // Clicks the row with the position also used as the item id.
        list.performItemClick(row, position, position);
        // Hands the picker's result back to the release screen's onActivityResult.
        returnResult(release, types);
        // The label is read from the clicked row, so the caller learns the type without
        // hard-coding the list.
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    /** Turns the province and city wheels and confirms; returns {province, city}. */
    private String[] chooseRegion(ReleaseDemandActivity release, int province, int city) {
        click(release, R.id.rl_address);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CustomWheelView wvProvince = dialog.findViewById(R.id.wv_province);
        CustomWheelView wvCity = dialog.findViewById(R.id.wv_city);
        wvProvince.setCurrentItem(province);
        wvCity.setCurrentItem(city);
        // The names are read from the wheels' adapters at their current items, so callers get the
        // real region names without knowing the data.
        String[] chosen = {wvProvince.getAdapter().getItem(wvProvince.getCurrentItem()),
                wvCity.getAdapter().getItem(wvCity.getCurrentItem())};
        // Confirms the dialog, which passes the choice to the release form.
        dialog.findViewById(R.id.tv_complete).performClick();
        return chosen;
    }

    /**
     * Sets the four text fields in the order in which the form checks them.
     */
    private static void fill(Activity release, String name, String tel, String qq, String content) {
        setText(release, R.id.et_name, name);
        setText(release, R.id.et_tel, tel);
        setText(release, R.id.et_qq, qq);
        setText(release, R.id.et_content, content);
    }

    /**
     * The toast is read straight after the click, so these validations must toast synchronously;
     * an unfinished screen shows nothing was sent.
     */
    private void submitExpecting(ReleaseDemandActivity release, String toast) {
        click(release, R.id.bt_submit);
        assertEquals(toast, lastToast());
        assertFalse(release.isFinishing());
    }

    private void pullUp(ClientDemandActivity feed) {
        // Drags the pull view upward by 200, so the load-more starts from the view's own gesture
        // handling instead of a direct onFooterLoad call.
        drag(feed.findViewById(R.id.pull_refresh_view), -200);
    }

    /**
     * Appends n demands with ids from "100" and mid "90"; add_time is now - 100000 - i, so "older
     * 0" is the newest of them and "older 9" of ten the oldest, all older than the seeded rows.
     */
    private void addOlderDemands(int n) {
        for (int i = 0; i < n; i++) {
            PlazaClientDemandBean d = new PlazaClientDemandBean();
            d.id = String.valueOf(100 + i);
            d.mid = "90";
            d.name = "older " + i;
            d.tel = "13900009999";
            d.qq = "1";
            d.content = "c";
            d.add_time = server.store().now() - 100000 - i;
            server.store().demands().add(d);
        }
    }

    /**
     * Returns 0 while the list has no adapter yet, so waitUntil can poll before the first load.
     */
    private static int rows(ClientDemandActivity feed) {
        ListView list = feed.findViewById(R.id.ListView);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static PlazaClientDemandBean item(ClientDemandActivity feed, int position) {
        return (PlazaClientDemandBean) ((ListView) feed.findViewById(R.id.ListView)).getAdapter().getItem(position);
    }

    /**
     * Builds a fresh row with no convertView, so the text reflects the adapter's data at that
     * position, not a recycled view.
     */
    private static String row(ClientDemandActivity feed, int position, int id) {
        ListView list = feed.findViewById(R.id.ListView);
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
