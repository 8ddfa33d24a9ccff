/*
 * Tests the knowledge-school screens, driven through Robolectric against a backend whose article
 * list each test edits while it runs. Each test opens a screen from the main screen with openTile,
 * then moves its list in one of two ways: it calls the screen's pull listeners directly (pullUp,
 * pullDown), or it drags the pull view (drag). The rows are read back from the list adapter with
 * names, and waitForRows polls until exactly the expected count shows. All screens in one test
 * share the main field, so later openTile calls reuse the same logged-in main screen.
 */
package com.bm.zxjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.ui.activity.MainActivity;
import com.bm.zxjy.ui.activity.WebViewActivity;
import com.bm.zxjy.ui.activity.zxschool.TabCareerBibleActivity;
import com.bm.zxjy.ui.activity.zxschool.TabFAQActivity;
import com.bm.zxjy.ui.activity.zxschool.TabLatestNewsActivity;
import com.bm.zxjy.ui.activity.zxschool.TabProductManualActivity;
import com.bm.zxjy.ui.activity.zxschool.ZxBookActivity;
import com.bm.zxjy.ui.activity.zxschool.ZxProductActivity;
import com.bm.zxjy.ui.activity.zxschool.ZxSchoolDetailstActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import backend.Rows;

/** Issue 5: the study categories and their lists (J9), an article (J10) and the web pages (J8). */
public class ZxSchoolTest extends AppTest {

    /**
     * JUnit builds a new instance for each test method, so every test starts with this null; the
     * first openTile (or an explicit loginToMain) fills it.
     */
    private MainActivity main;

    @Test
    public void featuredListPagesTenAtATimeAndRefreshStartsOver() {
        // Both caches are cleared, so the cover check below can only pass if this run loaded the
        // image.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        ZxProductActivity product = openTile(R.id.ll_zx_tab_one, ZxProductActivity.class);
        View root = product.getWindow().getDecorView();
        assertEquals("知享精选", text(product, R.id.tv_center_text));
        List<String> first = waitForRows(root, 10);
        assertEquals("知享精选第1讲：客户沟通技巧", first.get(0));
        assertEquals("知享精选第10讲：客户沟通技巧", first.get(9));
        waitUntil("cover", () -> !MemoryCacheUtils.findCacheKeysForImageUri(
                "http://img.appserver.example/cover/cover_1.jpg", ImageLoader.getInstance().getMemoryCache()).isEmpty());

        // The pull up asks for page 2, which holds just two more rows, giving twelve. The next
        // pull up finds nothing, so the screen toasts its load-finished string and the count stays
        // at 12.
        pullUp(product, root);
        assertEquals("知享精选第12讲：客户沟通技巧", waitForRows(root, 12).get(11));
        pullUp(product, root);
        assertEquals(product.getString(R.string.str_load_finidh), lastToast());
        assertEquals(12, names(root).size());

        // a new article since: pulling down starts again at page 1, newest first
        server.store().articles().add(article("1", "1", "知享精选加餐：开场白"));
        // The pull down resets to page 1. The added article leads, page 1 is ten rows again, and
        // one pull up brings all 13 (12 seeded plus the new one).
        pullDown(product, root);
        List<String> again = waitForRows(root, 10);
        assertEquals("知享精选加餐：开场白", again.get(0));
        pullUp(product, root);
        assertEquals(13, waitForRows(root, 13).size());
    }

    @Test
    public void eachCategoryListsItsOwnArticles() {
        // checkTabs takes label/row pairs: six strings for a three-tab screen, four for the
        // two-tab FAQ screen.
        checkTabs(openTile(R.id.ll_zx_tab_two, TabProductManualActivity.class), "产品手册",
                "营养保健", "草本养生茶产品手册", "美容护肤", "玫瑰精华面霜产品手册", "家居用品", "空气净化器产品手册");
        checkTabs(openTile(R.id.ll_zx_tab_three, TabCareerBibleActivity.class), "职业圣经",
                "事业规划", "直销事业起步指南", "销售技巧", "销售沟通的十个技巧", "成功案例", "优秀经销商访谈");
        checkTabs(openTile(R.id.ll_zx_tab_five, TabLatestNewsActivity.class), "最新资讯",
                "行业动态", "美业市场年度动态", "品牌新闻", "品牌春季新品发布", "政策法规", "行业政策解读");
        // the second FAQ tab has no article: its no-data text shows, also on a pull up
        TabFAQActivity faq = openTile(R.id.ll_zx_tab_six, TabFAQActivity.class);
        checkTabs(faq, "常见问题", "产品问题", "面霜开封后能保存多久？", "事业问题", null);
        View empty = page(faq, 1).getView();
        // The fragment, not the activity, is passed as the listener here, so the pull up goes to
        // the page that owns the empty list.
        pullUp(page(faq, 1), empty);
        assertTrue(noData(empty));

        ZxBookActivity book = openTile(R.id.ll_zx_tab_four, ZxBookActivity.class);
        assertEquals("培训教材", text(book, R.id.tv_center_text));
        assertEquals(Arrays.asList("培训教材：产品基础知识", "培训教材：销售流程"),
                waitForRows(book.getWindow().getDecorView(), 2));
    }

    /** GAPS 3.4 #17: showing a page again after paging reloaded the current page on top of the list. */
    @Test
    public void tabShownAgainReloadsFromItsFirstPage() {
        // With the one article this tab already shows, eleven more make twelve: ten on page 1 and
        // two after one pull up.
        for (int i = 1; i <= 11; i++) {
            server.store().articles().add(article("5", "1", "行业快讯" + i));
        }
        TabLatestNewsActivity news = openTile(R.id.ll_zx_tab_five, TabLatestNewsActivity.class);
        View left = page(news, 0).getView();
        waitForRows(left, 10);
        pullUp(page(news, 0), left);
        waitForRows(left, 12);

        click(news, R.id.switch_three_two);
        waitForRows(page(news, 1).getView(), 1);
        click(news, R.id.switch_three_one);
        // A set of exactly ten distinct names shows that page 1 replaced the list rather than
        // being stacked on the twelve rows already loaded.
        assertEquals(10, new HashSet<String>(waitForRows(left, 10)).size());
    }

    /** GAPS 3.4 #20: a refresh that finds nothing emptied the list behind the ListView's back. */
    @Test
    public void refreshAfterTheArticlesAreGoneShowsNoData() {
        ZxBookActivity book = openTile(R.id.ll_zx_tab_four, ZxBookActivity.class);
        View root = book.getWindow().getDecorView();
        waitForRows(root, 2);
        // Removing every tid "6" article leaves the book list with nothing, so the pull down gets
        // an empty answer.
        server.store().articles().removeIf(a -> "6".equals(a.tid));
        pullDown(book, root);
        waitUntil("no data", () -> noData(root));
        // settle lets pending UI work run, so the checks below see the adapter and the ListView's
        // drawn children after they agree.
        settle();
        assertEquals(0, names(root).size());
        assertEquals(0, ((ListView) root.findViewById(R.id.ListView)).getChildCount());
        assertEquals("暂无数据", ((TextView) root.findViewById(R.id.tv_no_data)).getText().toString());
    }

    /**
     * Issue 18: with the server down, a pull down and a pull up each finish their indicator, as does a
     * pull up with no network; back up, the next pull up asks for page 2 again (each list holds 12 rows).
     */
    @Test
    public void failedPullsFinishAndLoadMoreAsksForTheSamePageAgain() {
        List<Rows.Article> articles = server.store().articles();
        // Each pair is tid:classid of one list. Each is topped up to twelve articles, so page 1
        // shows ten rows and one more page shows twelve. The featured list is not topped up
        // because it already holds twelve rows.
        for (String pair : "2:1 2:2 2:3 3:1 3:3 3:4 5:1 5:2 5:3 4:1 4:2 6:1".split(" ")) {
            String[] ids = pair.split(":");
            // The count is recomputed on every pass because article() adds to this same list;
            // article's id is also derived from the list size.
            while (articles.stream().filter(a -> a.tid.equals(ids[0]) && a.classid.equals(ids[1])).count() < 12) {
                articles.add(article(ids[0], ids[1], "加餐" + articles.size()));
            }
        }
        int[] tiles = {R.id.ll_zx_tab_two, R.id.ll_zx_tab_three, R.id.ll_zx_tab_five, R.id.ll_zx_tab_six};
        List<Class<? extends Activity>> screens = Arrays.asList(TabProductManualActivity.class,
                TabCareerBibleActivity.class, TabLatestNewsActivity.class, TabFAQActivity.class);
        for (int t = 0; t < tiles.length; t++) {
            Activity tabs = openTile(tiles[t], screens.get(t));
            // The index of each head matches the pager page index passed to page(tabs, i) below.
            int[] heads = tabs instanceof TabFAQActivity ? new int[] {R.id.switch_two_left, R.id.switch_two_right}
                    : new int[] {R.id.switch_three_one, R.id.switch_three_two, R.id.switch_three_three};
            for (int i = 0; i < heads.length; i++) {
                click(tabs, heads[i]);
                failedPullsThenLoadMore(page(tabs, i).getView());
            }
        }
        // The two single-list screens use their decor view as the root that holds the pull view
        // and ListView.
        failedPullsThenLoadMore(openTile(R.id.ll_zx_tab_four, ZxBookActivity.class).getWindow().getDecorView());
        failedPullsThenLoadMore(openTile(R.id.ll_zx_tab_one, ZxProductActivity.class).getWindow().getDecorView());
    }

    @Test
    public void rowOpensTheArticleWithItsText() {
        TabCareerBibleActivity bible = openTile(R.id.ll_zx_tab_three, TabCareerBibleActivity.class);
        click(bible, R.id.switch_three_two);
        ListView list = (ListView) page(bible, 1).getView().findViewById(R.id.ListView);
        waitForRows(list, 1);
        // Clicking row 0 opens the article; both intent extras checked below are taken from that
        // row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ZxSchoolDetailstActivity details = next(bible, ZxSchoolDetailstActivity.class);
        assertEquals("3", details.getIntent().getStringExtra(IntentKeys.IntentTag.CID));
        assertEquals("3", details.getIntent().getStringExtra(IntentKeys.IntentTag.CLASSID));
        WebView content = (WebView) details.findViewById(R.id.wv_brand_content);
        // The WebView gets its data only after the article request returns, so the test waits for
        // the first loadDataWithBaseURL.
        waitUntil("article", () -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        assertEquals("销售沟通的十个技巧", text(details, R.id.tv_name));
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data
                .startsWith("<h3>销售沟通的十个技巧</h3><p>与顾客沟通、促成成交的方法。</p>"));

        // other entities of the escaped text come back as written
        server.store().articles().stream().filter(a -> "17".equals(a.id)).findFirst().get().content =
                "&lt;p class=&quot;tip&quot;&gt;R&amp;amp;D&lt;/p&gt;";
        // Same row, edited content: entities are decoded once, so "&amp;amp;" becomes "&amp;"
        // while &lt;, &gt; and &quot; turn into markup.
        list.performItemClick(list.getChildAt(0), 0, 0);
        WebView again = (WebView) next(bible, ZxSchoolDetailstActivity.class).findViewById(R.id.wv_brand_content);
        waitUntil("article", () -> shadowOf(again).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p class=\"tip\">R&amp;D</p>", shadowOf(again).getLastLoadDataWithBaseURL().data);

        // an article withdrawn while its row is still shown
        server.store().articles().removeIf(a -> "17".equals(a.id));
        // The row is still on screen, but the server now refuses the article; the details screen
        // shows the refusal toast and leaves the name empty.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ZxSchoolDetailstActivity gone = next(bible, ZxSchoolDetailstActivity.class);
        waitUntil("refusal", () -> "文章不存在".equals(lastToast()));
        assertEquals("", text(gone, R.id.tv_name));
    }

    @Test
    public void webEntriesOpenTheirPagesWithTitles() {
        main = loginToMain();
        String help = ConstantApiUrl.PATH_HELP + "demo_user";
        String portal = "http://www.app-portal.example/";
        // Each entry gives: the tag of a main-screen tab fragment, the view to click, the expected
        // WebView title, and the expected loaded URL.
        Object[][] entries = {
            {"zxschool", R.id.iv_right, "帮助中心", help},
            {"manage", R.id.iv_right, "帮助中心", help},
            {"plaza", R.id.iv_right, "帮助中心", help},
            {"plaza", R.id.ll_plaza_tab_one, "商人圈", ConstantApiUrl.PATH_SR + "demo_user"},
            {"plaza", R.id.ll_plaza_tab_two, "微商城", ConstantApiUrl.PATH_MALL + "demo_user"},
            {"plaza", R.id.ll_plaza_tab_three, "店铺展示", ConstantApiUrl.PATH_DM + "demo_user"},
            {"plaza", R.id.ll_plaza_tab_five, "活动专区", portal},
            {"plaza", R.id.ll_plaza_tab_six, "交流社区", ConstantApiUrl.PATH_SNS + "demo_user"},
            {"my", R.id.iv_right, "帮助中心", help},
            {"my", R.id.rl_my_help, "帮助中心", help},
            {"my", R.id.rl_my_photo, "我的相册", help},
            {"my", R.id.ll_my_ww, "我的微网", portal},
            {"my", R.id.ll_my_wd, "我的微店", portal},
            {"my", R.id.ll_my_bk, "我的博客", portal},
            {"my", R.id.rl_my_promote_rule, "推广规则", portal},
            {"my", R.id.rl_my_wb, "我的微博", portal},
        };
        for (Object[] entry : entries) {
            // main here comes straight from loginToMain, without the school-tab click, and each
            // tab fragment is found by its tag.
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag((String) entry[0]);
            tab.getView().findViewById((Integer) entry[1]).performClick();
            WebViewActivity web = next(main, WebViewActivity.class);
            assertEquals(entry[2], text(web, R.id.tv_center_text));
            assertEquals(entry[3], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    // ---------------------------------------------------------------------------------------

    private <T extends Activity> T openTile(int tile, Class<T> screen) {
        // Logging in and pressing the school button happen only on the first call; later calls
        // click the tile on the same main screen.
        if (main == null) {
            main = loginToMain();
            click(main, R.id.btn_zxschool);
        }
        click(main, tile);
        return next(main, screen);
    }

    /** Title and tab labels; each tab, clicked in turn, lists its one article (null: none). */
    private void checkTabs(Activity tabs, String title, String... labelAndRow) {
        assertEquals(title, text(tabs, R.id.tv_center_text));
        // A length of four means two label/row pairs, so the two-head switch is used; any other
        // length uses the three heads.
        int[] heads = labelAndRow.length == 4 ? new int[] {R.id.switch_two_left, R.id.switch_two_right}
                : new int[] {R.id.switch_three_one, R.id.switch_three_two, R.id.switch_three_three};
        for (int i = 0; i < heads.length; i++) {
            click(tabs, heads[i]);
            View head = tabs.findViewById(heads[i]);
            // The head's first child must be the TextView that carries its label.
            assertEquals(labelAndRow[2 * i], ((TextView) ((ViewGroup) head).getChildAt(0)).getText().toString());
            View root = page(tabs, i).getView();
            // A null row means the tab has no articles, so the test waits for its no-data text
            // instead of a row.
            if (labelAndRow[2 * i + 1] == null) {
                waitUntil("no data", () -> noData(root));
            } else {
                assertEquals(Arrays.asList(labelAndRow[2 * i + 1]), waitForRows(root, 1));
            }
        }
    }

    /** Ten rows shown; three failed pulls; the next pull up shows all twelve. */
    private void failedPullsThenLoadMore(View root) {
        // A positive drag distance pulls down (refresh) and a negative one pulls up (load more),
        // as the failedPull calls below use them.
        AbPullToRefreshView pull = (AbPullToRefreshView) root.findViewById(R.id.pull_refresh_view);
        waitForRows(root, 10);
        // settle lets page 1 finish loading before the server is made unreachable, so only the
        // pulls below fail.
        settle();
        serverUnreachable(true);
        // With the server down, both directions must toast net_error. With the network off, a pull
        // up must toast net_no.
        failedPull(pull, 200, R.string.net_error);
        failedPull(pull, -200, R.string.net_error);
        serverUnreachable(false);
        networkOff(root.getContext(), true);
        failedPull(pull, -200, R.string.net_no);
        networkOff(root.getContext(), false);
        // Twelve rows after this drag show that the failed pull ups did not move the page counter
        // past page 2.
        drag(pull, -200);
        waitForRows(root, 12);
    }

    private void failedPull(AbPullToRefreshView pull, float dy, int message) {
        // The toast count is taken first, so an identical toast from an earlier pull cannot
        // satisfy the wait.
        int toasts = ShadowToast.shownToastCount();
        drag(pull, dy);
        String text = pull.getContext().getString(message);
        waitUntil(text, () -> ShadowToast.shownToastCount() > toasts && text.equals(lastToast()));
        // The indicator must have finished even though the request failed.
        assertFalse(refreshing(pull));
    }

    private static Fragment page(Activity tabs, int index) {
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
        // The tests rely on getItem returning the fragment the pager shows, so its getView() is
        // the live page.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private List<String> waitForRows(View root, int count) {
        // The wait is for exactly count rows, not at least, and the names are read again once it
        // holds.
        waitUntil(count + " rows", () -> names(root).size() == count);
        return names(root);
    }

    /** The names the list's rows show. */
    private static List<String> names(View root) {
        // Accepts either the ListView itself or any view containing one with id ListView.
        ListView list = root instanceof ListView ? (ListView) root : (ListView) root.findViewById(R.id.ListView);
        List<String> names = new ArrayList<String>();
        // A null adapter gives an empty list. Each row is built through getView with no recycled
        // view, so rows off screen are counted too.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static boolean noData(View root) {
        // Only the visibility of the no-data text is checked, not its wording.
        return root.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE;
    }

    /**
     * Calls the screen's footer listener directly instead of dragging. screen must implement
     * OnFooterLoadListener, or the cast throws ClassCastException.
     */
    private static void pullUp(Object screen, View root) {
        ((AbPullToRefreshView.OnFooterLoadListener) screen)
                .onFooterLoad((AbPullToRefreshView) root.findViewById(R.id.pull_refresh_view));
    }

    /**
     * Same as pullUp, but for the header listener, which restarts the list.
     */
    private static void pullDown(Object screen, View root) {
        ((AbPullToRefreshView.OnHeaderRefreshListener) screen)
                .onHeaderRefresh((AbPullToRefreshView) root.findViewById(R.id.pull_refresh_view));
    }

    private Rows.Article article(String tid, String classid, String name) {
        Rows.Article a = new Rows.Article();
        // Ids start at 100 plus the current list size, so each id is new as long as articles are
        // only added.
        a.id = String.valueOf(100 + server.store().articles().size());
        a.tid = tid;
        a.classid = classid;
        a.name = name;
        a.description = name;
        a.cover = "cover_1.jpg";
        // The content is stored entity-escaped, in the same form as the escaped text the article
        // test checks.
        a.content = "&lt;p&gt;" + name + "&lt;/p&gt;";
        // The article is dated 60 seconds before the store's current time.
        a.add_time = server.store().now() - 60;
        return a;
    }
}
