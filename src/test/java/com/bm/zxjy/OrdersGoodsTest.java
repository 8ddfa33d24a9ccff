/*
 * Robolectric tests of the manage screens' order and goods tabs, run against a backend store that
 * each test first seeds with Gson-built rows. Each test logs in, opens a screen from the dashboard
 * and waits with waitUntil until the asynchronous loads fill the lists. It then clicks, pulls or
 * ticks and compares whole strings. The helpers at the bottom read views back as space-joined
 * text, so a single assertEquals covers many cells at once. Server state, clock, toasts, settle
 * and the screen-start helpers are inherited from AppTest and shared by every test.
 */
package com.bm.zxjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.ui.activity.MainActivity;
import com.bm.zxjy.ui.activity.manage.ManageGoodsDetailsActivity;
import com.bm.zxjy.ui.activity.manage.ManageGoodsRecommendActivity;
import com.bm.zxjy.ui.activity.manage.NameCardActivity;
import com.bm.zxjy.ui.activity.manage.OrderDetailsActivity;
import com.bm.zxjy.ui.activity.manage.TabManageGoodsActivity;
import com.bm.zxjy.ui.activity.manage.TabManageOrderActivity;
import com.bm.zxjy.ui.fragment.ManageFragment;
import com.bm.zxjy.ui.fragment.manage.GoodsCenterFragment;
import com.bm.zxjy.ui.fragment.manage.GoodsLeftFragment;
import com.bm.zxjy.ui.fragment.manage.GoodsRightFragment;
import com.bm.zxjy.ui.fragment.manage.OrderCenterOneFragment;
import com.bm.zxjy.ui.fragment.manage.OrderCenterTwoFragment;
import com.bm.zxjy.ui.fragment.manage.OrderLeftFragment;
import com.bm.zxjy.ui.fragment.manage.OrderRightFragment;
import com.bm.zxjy.utils.DateUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import backend.Rows;
import backend.Store;

/** J14-J20: orders by state and time, an order's details, goods by state and what ticked goods can do. */
public class OrdersGoodsTest extends AppTest {

    /** J14: every order entry opens four tabs loaded under one spinner; state filters, both sorts, rows with goods. */
    @Test
    public void ordersByStateAndTime() {
        MainActivity main = loginToMain();
        String name = TabManageOrderActivity.class.getName();
        // Both dashboard entries must start the order screen; comparing the concatenation shows a
        // wrong class from either click in one failure message.
        assertEquals(name + name, opened(main, R.id.ll_two) + opened(main, R.id.ll_order));
        // The dialog count is taken before the click, so the later +1 proves that the four tab
        // loads shared exactly one progress dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        manage(main).findViewById(R.id.ll_one).performClick();
        TabManageOrderActivity orders = next(main, TabManageOrderActivity.class);
        Fragment all = waitOrders(orders, "5 2 2 1");
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // The shared dialog must already be dismissed once all four lists are filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("订单管理 全部 待确认 已确认 已取消", texts(orders, R.id.tv_center_text, R.id.switch_four_one_text,
                R.id.switch_four_two_text, R.id.switch_four_three_text, R.id.switch_four_four_text));
        // Each tab's rows are reduced to three-digit ids by ids(), so the split of seeded orders
        // 101–105 across tabs reads as one string.
        assertEquals("101 102 103 104 105|101 102|103 104|105", ids(all) + "|" + ids(tab(orders, OrderCenterOneFragment.class))
                + "|" + ids(tab(orders, OrderCenterTwoFragment.class)) + "|" + ids(tab(orders, OrderRightFragment.class)));
        assertEquals("[待确认, 待确认, 已确认, 已确认, 已取消]", column(all, R.id.tv_status).toString());
        View row = row(all, 0);
        // The expected time is formatted from the store's own add_time, so it follows the store
        // clock instead of a fixed text.
        assertEquals(time("101") + " ￥356.00 陈美玲", texts(row, R.id.tv_time, R.id.tv_amount, R.id.tv_name));
        assertEquals("[1 玫瑰精华面霜 ￥298.00 goods_1.png, 1 净颜洁面乳 ￥58.00 goods_2.png]", goods(row));

        all.getView().findViewById(R.id.tv_asc).performClick();
        // The sort reloads asynchronously, so the test waits for the first id to change before it
        // reads the rows again.
        waitUntil("oldest first", () -> ids(all).startsWith("105"));
        assertEquals("105 104 103 102 101", ids(all));
        // Row 0 is fetched again here because the list was rebuilt; the earlier row view belongs
        // to the old order.
        assertEquals("[2 净颜洁面乳 ￥58.00 goods_2.png]", goods(row(all, 0)));
        all.getView().findViewById(R.id.tv_desc).performClick();
        waitUntil("newest first", () -> ids(all).startsWith("101"));
    }

    /** Each order tab: a pull with the server down finishes, loading more then brings page two; a sort finding none clears the rows. */
    @Test
    public void orderPullsWhileTheServerIsDown() {
        // Adds 28 orders with ids 211–238, and i % 3 picks the status: 0, 5, 2 for remainders 0,
        // 1, 2. A larger i means an older add_time, so 211 is the newest of them.
        for (int i = 11; i < 39; i++) {
            addOrder("2" + i, new int[] {0, 5, 2}[i % 3], 400000 + i);
        }
        TabManageOrderActivity orders = openOrders();
        waitOrders(orders, "10 10 10 10");
        String down = orders.getString(R.string.net_error);
        // Expected rows after the second page, indexed like ORDER_TABS. The all tab holds 5 seeded
        // plus 28 added orders, so two pages of ten give 20.
        int[] more = {20, 11, 11, 11};
        for (int t = 0; t < 4; t++) {
            Fragment tab = tab(orders, ORDER_TABS.get(t));
            // With the server down, a header pull and then a footer pull must each end in the
            // net_error toast and stop refreshing.
            serverUnreachable(true);
            drag(tab, 150, down);
            drag(tab, -150, down);
            serverUnreachable(false);
            // A null toast skips the failure wait; the footer pull now reaches the server and
            // brings page two.
            drag(tab, -150, null);
            // Copied into a local so the lambda sees a fixed value for this tab.
            int rows = more[t];
            waitUntil("page two", () -> column(tab, R.id.tv_order_sn).size() == rows);
        }
        // Page two of the all tab is the seeded 101–105 followed by 211–225, newest first: 5 + 15
        // completes 20 rows.
        assertTrue(ids(tab(orders, OrderLeftFragment.class))
                .endsWith("105 211 212 213 214 215 216 217 218 219 220 221 222 223 224 225"));
        // With the store emptied, an ascending sort reloads to nothing, and the list must drop its
        // old rows instead of keeping them.
        server.store().orders().clear();
        for (Class<? extends Fragment> c : ORDER_TABS) {
            View tab = tab(orders, c).getView();
            tab.findViewById(R.id.tv_asc).performClick();
            waitUntil("none", () -> tab.findViewById(R.id.tv_no_data).isShown());
            // Lets pending layout finish before the ListView's children are counted.
            settle();
            assertEquals(0, ((ListView) tab.findViewById(R.id.ListView)).getChildCount());
        }
    }

    /** Goods tabs opened with the server down: pulls and select all twice do not crash, pulls finish, loading more keeps the page. */
    @Test
    public void goodsPullsWhileTheServerIsDown() {
        // Adds goods 10–29; %2$s reuses i % 2 for both is_sale and is_rec. Odd ids are therefore
        // on sale and recommended, and even ids are neither.
        for (int i = 10; i < 30; i++) {
            server.store().goods().add(new Gson().fromJson(String.format("{id:'%d',mid:'1',cname:'护肤',name:'商品%1$d',"
                    + "price:'10.00',is_sale:'%s',is_rec:'%2$s',pics:['goods_1.png']}", i, i % 2), Rows.Goods.class));
        }
        MainActivity main = loginToMain();
        // Going unreachable before the screen opens makes every first load fail, so the later
        // pulls and select-all clicks act on empty lists.
        serverUnreachable(true);
        manage(main).findViewById(R.id.ll_goods).performClick();
        TabManageGoodsActivity goods = next(main, TabManageGoodsActivity.class);
        settle();
        String down = goods.getString(R.string.net_error);
        // Seeded counts plus the ten added per side: recommended 2+10, on sale 3+10, off sale
        // 2+10. Pages hold ten rows, so page one shows 10 and page two the rest.
        int[] all = {12, 13, 12};
        for (int t = 0; t < 3; t++) {
            Fragment tab = tab(goods, GOODS_TABS.get(t));
            drag(tab, 150, down);
            // Two presses toggle select all on and then off again with no rows loaded.
            press(tab, R.id.tv_check);
            press(tab, R.id.tv_check);
            serverUnreachable(false);
            drag(tab, 150, null);
            waitUntil("page one", () -> column(tab, R.id.tv_name).size() == 10);
            serverUnreachable(true);
            drag(tab, -150, down);
            serverUnreachable(false);
            drag(tab, -150, null);
            int rows = all[t];
            waitUntil("page two", () -> column(tab, R.id.tv_name).size() == rows);
            // The server goes down again so the next tab starts from the same failed state as the
            // first.
            serverUnreachable(true);
        }
    }

    /**
     * The order of the tabs here matches the index of the per-tab arrays used in the loops.
     */
    private static final List<Class<? extends Fragment>> ORDER_TABS = Arrays.asList(OrderLeftFragment.class,
            OrderCenterOneFragment.class, OrderCenterTwoFragment.class, OrderRightFragment.class);
    private static final List<Class<? extends Fragment>> GOODS_TABS = Arrays.asList(GoodsLeftFragment.class,
            GoodsCenterFragment.class, GoodsRightFragment.class);

    /** Scrolls the tab's list to its top (dy > 0) or end and pulls dy; with a toast, waits for that failure to end the pull. */
    private void drag(Fragment f, float dy, String toast) {
        // A positive dy pulls the header and a negative one the footer, through the inherited
        // overload.
        drag(pull(f), dy);
        // The pull must start refreshing at once, before any response arrives.
        assertTrue(refreshing(pull(f)));
        if (toast != null) {
            // Both the failure toast and the end of refreshing are required, so a toast left over
            // from an earlier pull does not pass alone.
            waitUntil(toast, () -> toast.equals(lastToast()) && !refreshing(pull(f)));
        }
    }

    /** J14: ten orders a page; loading more appends the rest, then says all is loaded; a refresh starts at page one. */
    @Test
    public void ordersPageAndRefresh() {
        // Twelve orders with ids 210–221 in state 5; in this test state 5 shows in the third tab,
        // which goes from 10 rows to 14 (2 seeded + 12).
        for (int i = 10; i < 22; i++) {
            addOrder("2" + i, 5, 400000 + i);
        }
        TabManageOrderActivity orders = openOrders();
        OrderLeftFragment all = (OrderLeftFragment) waitOrders(orders, "10 2 10 1");
        // Calls the footer callback directly instead of dragging the view.
        all.onFooterLoad(pull(all));
        waitUntil("page two", () -> column(all, R.id.tv_order_sn).size() == 17);
        // The all tab has 5 seeded + 12 added = 17 rows: page two adds 105 and then 210–221.
        assertTrue(ids(all).endsWith("105 210 211 212 213 214 215 216 217 218 219 220 221"));
        all.onFooterLoad(pull(all));
        // Once every row is loaded, another footer load reports that all data is loaded, and the
        // toast is already there without waiting.
        assertEquals("已加载全部数据", lastToast());
        OrderCenterTwoFragment confirmed = (OrderCenterTwoFragment) tab(orders, OrderCenterTwoFragment.class);
        confirmed.onFooterLoad(pull(confirmed));
        waitUntil("confirmed page two", () -> column(confirmed, R.id.tv_order_sn).size() == 14);

        // Order 300 is only 60 seconds old, so it becomes the newest. A header refresh must start
        // again from page one with 10 rows, dropping page two.
        addOrder("300", 0, 60);
        all.onHeaderRefresh(pull(all));
        waitUntil("refreshed", () -> ids(all).startsWith("300"));
        assertEquals(10, column(all, R.id.tv_order_sn).size());
    }

    /** An order in a state with no label shows no status, also in a row that showed another order's. */
    @Test
    public void orderInAnotherStateShowsNoStatus() {
        // State 1 has no label in this screen; the order adds a sixth row to the all tab only.
        addOrder("300", 1, 60);
        Fragment all = waitOrders(openOrders(), "6 2 2 1");
        ListView list = list(all);
        // Builds a fresh row for position 1, a pending order, so its status text is filled in.
        View recycled = list.getAdapter().getView(1, null, list);
        assertEquals("待确认", text(recycled, R.id.tv_status));
        // Reusing that same view for order 300 must clear the old status; the joined text then
        // ends in a space for the empty field.
        list.getAdapter().getView(0, recycled, list);
        assertEquals("ZX300 ", texts(recycled, R.id.tv_order_sn, R.id.tv_status));
    }

    /** J15: a row opens its order's details, single pictures included; the buttons follow the order's state. */
    @Test
    public void orderDetailsFollowTheState() {
        TabManageOrderActivity orders = openOrders();
        // details() opens the first row of the chosen tab and waits for its order number to load.
        OrderDetailsActivity details = details(orders, OrderLeftFragment.class);
        assertEquals("订单详情 ZX202405200101 356.00元 陈美玲 广州市天河区体育西路100号 13711110001 " + time("101"),
                texts(details, R.id.tv_center_text, R.id.tv_order_num, R.id.tv_amount, R.id.tv_reason, R.id.tv_address,
                        R.id.tv_tel, R.id.tv_add_time));
        assertEquals("[1 玫瑰精华面霜 ￥298.00 goods_1.png, 1 净颜洁面乳 ￥58.00 goods_2.png]",
                goods(details.findViewById(android.R.id.content)));
        // The first order of the all tab is pending, so its detail buttons confirm or cancel.
        assertEquals("确认订单 取消订单", texts(details, R.id.bt_one, R.id.bt_two));
        assertEquals("交易完成 取消订单", texts(details(orders, OrderCenterTwoFragment.class), R.id.bt_one, R.id.bt_two));
        // For the cancelled tab's first order both buttons have empty text, which joins to a
        // single space.
        assertEquals(" ", texts(details(orders, OrderRightFragment.class), R.id.bt_one, R.id.bt_two));
    }

    /** J16, J20: three tabs with their counts; rows with name, price, category, picture and tags; tick rows or all. */
    @Test
    public void goodsTabsCountsAndTicks() {
        MainActivity main = loginToMain();
        assertEquals(TabManageGoodsActivity.class.getName(), opened(main, R.id.ll_goods));
        // A second dashboard entry also opens the goods screen, and this instance is the one the
        // test uses.
        manage(main).findViewById(R.id.ll_five).performClick();
        TabManageGoodsActivity goods = waitGoods(next(main, TabManageGoodsActivity.class));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("产品管理", text(goods, R.id.tv_center_text));
        Fragment rec = tab(goods, GoodsLeftFragment.class);
        Fragment onSale = tab(goods, GoodsCenterFragment.class);
        Fragment offSale = tab(goods, GoodsRightFragment.class);
        assertEquals("[玫瑰精华面霜, 净颜洁面乳]|[草本养生茶, 负离子空气净化器]",
                column(rec, R.id.tv_name) + "|" + column(offSale, R.id.tv_name));
        assertEquals("保湿爽肤水 ￥88.00 护肤 goods_3.png 在售", texts(row(onSale, 2), R.id.tv_name, R.id.tv_price,
                R.id.tv_format) + " " + picture(row(onSale, 2)) + " " + tags(row(onSale, 2)));
        assertEquals("￥298.00 在售 推荐|保健 已下架", text(row(rec, 0), R.id.tv_price) + " " + tags(row(rec, 0)) + "|"
                + text(row(offSale, 0), R.id.tv_format) + " " + tags(row(offSale, 0)));

        // Each click on a row's check box toggles that row only, so ticking row 0 again clears it
        // and row 2 stays.
        tick(onSale, 0);
        tick(onSale, 2);
        assertEquals("[true, false, true]", ticks(onSale));
        tick(onSale, 0);
        assertEquals("[false, false, true]", ticks(onSale));
        // The bar's tv_check is the select-all control; its selected state follows the select-all
        // action.
        View all = bar(onSale).findViewById(R.id.tv_check);
        all.performClick();
        assertEquals("[true, true, true] true", ticks(onSale) + " " + all.isSelected());
        all.performClick();
        assertEquals("[false, false, false]", ticks(onSale));

        shadowOf(list(offSale)).performItemClick(1);
        assertEquals("商品详情", text(next(goods, ManageGoodsDetailsActivity.class), R.id.tv_center_text));
    }

    /** J17: ticked goods go off sale from the on-sale and recommended tabs; lists and counts follow; nothing ticked is refused. */
    @Test
    public void takeGoodsOffSale() {
        TabManageGoodsActivity goods = openGoods();
        Fragment rec = tab(goods, GoodsLeftFragment.class);
        Fragment onSale = tab(goods, GoodsCenterFragment.class);
        // With nothing ticked, taking goods off sale is refused with a toast and no request.
        press(onSale, R.id.bt_two);
        assertEquals("请选择下架商品", lastToast());

        tick(onSale, 2);
        press(onSale, R.id.bt_two);
        // Goods 3, row 2 of the on-sale tab, leaves the tab, so the header count drops from 3 to 2
        // and its store row gets is_sale "0".
        waitUntil("off sale", () -> head(goods, 1).equals("在售商品(2)"));
        assertEquals("商品下架成功 [玫瑰精华面霜, 净颜洁面乳] [false, false] 0",
                lastToast() + " " + column(onSale, R.id.tv_name) + " " + ticks(onSale) + " " + goodsRow("3").is_sale);

        // Select all on the recommended tab, then off sale, empties that tab and its header shows
        // 0.
        press(rec, R.id.tv_check);
        press(rec, R.id.bt_two);
        waitUntil("recommended emptied", () -> head(goods, 0).equals("推荐商品(0)"));
        assertTrue(rec.getView().findViewById(R.id.tv_no_data).isShown());
        assertEquals("0 0", goodsRow("1").is_sale + " " + goodsRow("2").is_sale);

        GoodsRightFragment offSale = (GoodsRightFragment) tab(goods, GoodsRightFragment.class);
        offSale.onHeaderRefresh(pull(offSale));
        // The off-sale tab now holds 2 seeded goods plus goods 3, 1 and 2, five in all once it is
        // refreshed.
        waitUntil("off-sale refreshed", () -> head(goods, 2).equals("已下架(5)"));
        assertEquals(5, column(offSale, R.id.tv_name).size());
    }

    /** J18, J19: the off-sale tab recommends ticked goods and puts them back on sale; nothing ticked is refused. */
    @Test
    public void recommendAndPutOnSale() {
        TabManageGoodsActivity goods = openGoods();
        Fragment offSale = tab(goods, GoodsRightFragment.class);
        // On the off-sale tab bt_one recommends and bt_two puts on sale; each is refused with its
        // own toast when nothing is ticked.
        press(offSale, R.id.bt_one);
        assertEquals("请选择推荐商品", lastToast());
        press(offSale, R.id.bt_two);
        assertEquals("请选择上架商品", lastToast());
        tick(offSale, 1);
        press(offSale, R.id.bt_one);
        waitUntil("recommended", () -> "商品推荐成功".equals(lastToast()));
        // Recommending goods 5 sets is_rec but leaves it off sale.
        assertEquals("1 0", goodsRow("5").is_rec + " " + goodsRow("5").is_sale);
        // The tab reloads after the recommendation, which clears the ticks on both rows.
        waitUntil("off-sale refreshed", () -> ticks(offSale).equals("[false, false]"));
        tick(offSale, 1);
        press(offSale, R.id.bt_two);
        // Putting goods 5 on sale leaves one row in the off-sale tab.
        waitUntil("on sale", () -> head(goods, 2).equals("已下架(1)"));
        assertEquals("商品上架成功 [草本养生茶] 1", lastToast() + " " + column(offSale, R.id.tv_name) + " " + goodsRow("5").is_sale);
        GoodsLeftFragment rec = (GoodsLeftFragment) tab(goods, GoodsLeftFragment.class);
        rec.onHeaderRefresh(pull(rec));
        // After a refresh the recommended tab holds the earlier two plus goods 5, which is listed
        // third.
        waitUntil("recommended refreshed", () -> head(goods, 0).equals("推荐商品(3)"));
        assertEquals("负离子空气净化器", column(rec, R.id.tv_name).get(2));

        Fragment onSale = tab(goods, GoodsCenterFragment.class);
        press(onSale, R.id.bt_one);
        assertEquals("请选择推荐商品", lastToast());
        tick(onSale, 2);
        // From the on-sale tab, recommending ticked goods opens a chooser screen instead of
        // calling the server directly.
        press(onSale, R.id.bt_one);
        ManageGoodsRecommendActivity choose = next(goods, ManageGoodsRecommendActivity.class);
        click(choose, R.id.iv_two);
        click(choose, R.id.iv_three);
        // Clicking iv_three after iv_two moves the selection, so only the last choice stays
        // selected.
        assertEquals("商品推荐 false true", text(choose, R.id.tv_center_text) + " "
                + choose.findViewById(R.id.iv_two).isSelected() + " " + choose.findViewById(R.id.iv_three).isSelected());
        tick(rec, 0);
        press(rec, R.id.bt_one);
        // The recommended tab's bt_one opens the same chooser; only opening it must leave goods
        // 3's is_rec at "0" in the store.
        next(goods, ManageGoodsRecommendActivity.class);
        settle();
        assertEquals("0", goodsRow("3").is_rec);
    }

    /** A first load the server refuses (its token expired) toasts; select all and a pull then do not crash; reopening loads. */
    @Test
    public void goodsPullAfterRefusedLoad() {
        MainActivity main = loginToMain();
        // Moving the store clock past the token lifetime makes the server refuse the next
        // requests.
        server.store().advanceClock(Store.DEFAULT_TOKEN_LIFETIME + 60);
        manage(main).findViewById(R.id.ll_goods).performClick();
        TabManageGoodsActivity goods = next(main, TabManageGoodsActivity.class);
        // The refused load is reported with the network_not_connected string, not net_error.
        String expired = goods.getString(R.string.network_not_connected);
        waitUntil("refused", () -> expired.equals(lastToast()));
        settle();
        GoodsCenterFragment onSale = (GoodsCenterFragment) tab(goods, GoodsCenterFragment.class);
        press(onSale, R.id.tv_check);
        press(onSale, R.id.tv_check);
        onSale.onHeaderRefresh(pull(onSale));
        settle();
        // After the refused load and a refresh, the on-sale header shows a count of zero.
        assertEquals("在售商品(0)", head(goods, 1));
        goods.finish();
        manage(main).findViewById(R.id.ll_goods).performClick();
        // Reopening the screen must load the seeded counts again.
        waitGoods(next(main, TabManageGoodsActivity.class));
    }

    /** J24: a card download that fails says so and scans nothing, also after an earlier download succeeded. */
    @Test
    public void failedCardDownloadSaysSo() {
        MainActivity main = loginToMain();
        manage(main).findViewById(R.id.ll_card).performClick();
        NameCardActivity card = next(main, NameCardActivity.class);
        settle();
        // All four card fields are filled in before the preview is generated.
        setText(card, R.id.et_name, "张晓静");
        setText(card, R.id.et_tel, "13800138000");
        setText(card, R.id.et_qq, "10086001");
        setText(card, R.id.et_address, "广州市天河区");
        card.findViewById(R.id.bt_preview).performClick();
        waitUntil("card", () -> "名片生成成功".equals(lastToast()));
        card.findViewById(R.id.bt_load).performClick();
        waitUntil("download", () -> "名片下载完成，请在相册中查看".equals(lastToast()));
        // Stopping the server makes the second download fail.
        server.stop();
        card.findViewById(R.id.bt_load).performClick();
        waitUntil("failed", () -> "名片下载失败，请稍后再试...".equals(lastToast()));
        // Only the first, successful download sent a broadcast; the failed one added none.
        assertEquals(1, shadowOf(card.getApplication()).getBroadcastIntents().size());
    }

    // ------------------------------------------------------------------ helpers

    private TabManageOrderActivity openOrders() {
        MainActivity main = loginToMain();
        manage(main).findViewById(R.id.ll_order).performClick();
        return next(main, TabManageOrderActivity.class);
    }

    private TabManageGoodsActivity openGoods() {
        MainActivity main = loginToMain();
        manage(main).findViewById(R.id.ll_goods).performClick();
        return waitGoods(next(main, TabManageGoodsActivity.class));
    }

    /** Waits for the four order tabs to show these numbers of rows ("5 2 2 1"); returns the "all" tab. */
    private Fragment waitOrders(Activity orders, String counts) {
        // rows() gives -1 until a tab has its view and adapter, so the joined counts cannot match
        // before every tab has loaded.
        waitUntil("order lists", () -> counts.equals(Stream.of(OrderLeftFragment.class, OrderCenterOneFragment.class,
                OrderCenterTwoFragment.class, OrderRightFragment.class).map(c -> "" + rows(tab(orders, c))).collect(joining(" "))));
        return tab(orders, OrderLeftFragment.class);
    }

    /** Waits for the three goods tabs to show the seeded counts. */
    private TabManageGoodsActivity waitGoods(TabManageGoodsActivity goods) {
        // The three headers hold the seeded counts 2, 3 and 2 once every goods tab has loaded.
        waitUntil("goods lists", () -> (head(goods, 0) + head(goods, 1) + head(goods, 2)).equals("推荐商品(2)在售商品(3)已下架(2)"));
        settle();
        return goods;
    }

    private OrderDetailsActivity details(TabManageOrderActivity orders, Class<? extends Fragment> tab) {
        shadowOf(list(tab(orders, tab))).performItemClick(0);
        OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
        // An empty order number means the detail request has not returned yet.
        waitUntil("details", () -> !text(details, R.id.tv_order_num).isEmpty());
        return details;
    }

    private void addOrder(String id, int status, long secondsAgo) {
        // add_time is in seconds and set secondsAgo before the store clock; every added order has
        // one goods line. Status goes in under the ststus key.
        server.store().orders().add(new Gson().fromJson(String.format("{id:'%s',mid:'1',order_sn:'ZX%1$s',name:'顾客',"
                + "amount:'58.00',ststus:%d,add_time:%d,items:[{item_num:'1',name:'净颜洁面乳',base_price:'58.00',"
                + "pics:['goods_2.png']}]}", id, status, server.store().now() - secondsAgo), Rows.Order.class));
    }

    private String time(String orderId) {
        // get() throws if no order has this id, which fails the test.
        Rows.Order order = server.store().orders().stream().filter(o -> o.id.equals(orderId)).findFirst().get();
        // add_time is in seconds, and the formatter takes milliseconds.
        return DateUtil.getTimeThree(order.add_time * 1000L);
    }

    private Rows.Goods goodsRow(String id) {
        return server.store().goods().stream().filter(g -> g.id.equals(id)).findFirst().get();
    }

    /** Clicks a dashboard entry; the class of the screen it starts. */
    private static String opened(MainActivity main, int id) {
        manage(main).findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call reports only the
        // screen this click started.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static View manage(MainActivity main) {
        return tab(main, ManageFragment.class).getView();
    }

    private static Fragment tab(Activity activity, Class<? extends Fragment> cls) {
        // Returns the first fragment of the class; if none is attached the test fails with its
        // name.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static ListView list(Fragment f) {
        ListView list = (ListView) f.getView().findViewById(R.id.ListView);
        // Robolectric does not lay out lists by itself; populating the items makes getChildCount
        // and getChildAt reflect the adapter rows.
        shadowOf(list).populateItems();
        return list;
    }

    private static AbPullToRefreshView pull(Fragment f) {
        return (AbPullToRefreshView) f.getView().findViewById(R.id.pull_refresh_view);
    }

    private static int rows(Fragment f) {
        // -1 stands for a tab whose view or adapter is not there yet, which keeps it apart from an
        // empty list.
        return f.getView() == null || list(f).getAdapter() == null ? -1 : list(f).getChildCount();
    }

    private static View row(Fragment f, int position) {
        return list(f).getChildAt(position);
    }

    /** What each shown row of a tab's list gives. */
    private static List<String> column(Fragment f, Function<View, String> cell) {
        ListView list = list(f);
        return IntStream.range(0, list.getChildCount()).mapToObj(i -> cell.apply(list.getChildAt(i))).collect(toList());
    }

    private static List<String> column(Fragment f, int id) {
        return column(f, v -> text(v, id));
    }

    /** The shown order numbers, each by its last three digits (the order id). */
    private static String ids(Fragment f) {
        // The regex keeps the last three characters, so ZX202405200101 becomes 101.
        return String.join(" ", column(f, v -> text(v, R.id.tv_order_sn).replaceAll(".*(...)$", "$1")));
    }

    /** The goods rows under an order: count, name, price and picture. */
    private static String goods(View order) {
        ViewGroup rows = (ViewGroup) order.findViewById(R.id.ll_goods_list);
        return IntStream.range(0, rows.getChildCount()).mapToObj(rows::getChildAt).map(g -> texts(g, R.id.tv_num,
                R.id.tv_title, R.id.tv_price) + " " + picture(g)).collect(toList()).toString();
    }

    /** The goods picture a row's ImageView iv was asked to load, by its name under PATH_GOODS_IV. */
    private static String picture(View row) {
        String key = ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.iv));
        // The loader's key is cut at its last underscore, and the goods path prefix is removed.
        // For example, PATH_GOODS_IV + "goods_1.png_100x100" gives goods_1.png; the underscore
        // inside the file name stays because only the last one counts.
        return key.substring(0, key.lastIndexOf('_')).replace(ConstantApiUrl.PATH_GOODS_IV, "");
    }

    private static String tags(View row) {
        // Only the tags that are visible are kept, always in this fixed order: on sale, off sale,
        // recommended.
        return IntStream.of(R.id.tv_onsale, R.id.tv_outsale, R.id.tv_rec_type).filter(id -> row.findViewById(id)
                .getVisibility() == View.VISIBLE).mapToObj(id -> text(row, id)).collect(joining(" "));
    }

    /** The bottom bar: select all (its tv_check shares the id of the rows' check boxes) and the two buttons. */
    private static ViewGroup bar(Fragment f) {
        return (ViewGroup) f.getView().findViewById(R.id.bt_one).getParent();
    }

    private static void press(Fragment f, int id) {
        // Searching only inside the bar makes tv_check the select-all control, not the check box
        // of a row.
        bar(f).findViewById(id).performClick();
    }

    /** A goods tab's header: its name and count. */
    private static String head(Activity goods, int tab) {
        // Tab 0 is recommended, 1 on sale and 2 off sale.
        return text(goods, new int[] {R.id.switch_three_one_text, R.id.switch_three_two_text, R.id.switch_three_three_text}[tab]);
    }

    private static void tick(Fragment f, int position) {
        // Clicks that row's own check box, which toggles it.
        row(f, position).findViewById(R.id.tv_check).performClick();
    }

    private static String ticks(Fragment f) {
        return column(f, v -> "" + ((CheckBox) v.findViewById(R.id.tv_check)).isChecked()).toString();
    }

    private static String texts(Activity activity, int... ids) {
        // Looks ids up across the whole window, so titles in the header are found as well.
        return texts(activity.getWindow().getDecorView(), ids);
    }

    private static String texts(View parent, int... ids) {
        return IntStream.of(ids).mapToObj(id -> text(parent, id)).collect(joining(" "));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
