/*
 * Drives the app's customer message, business card and case screens under Robolectric against the
 * test server, asserting on rendered rows, toasts and the records in the server's store. Each test
 * logs in, reaches a screen by tapping, and waits with waitUntil wherever the screen answers only
 * after a server round trip. Many tests seed or change the store directly, such as removing a
 * record the screen still shows, and then check how the screen copes. The helpers at the end
 * render list rows through their adapters, find the message screen's tab fragments, and open the
 * photo sheet. The nested MediaScanner provider answers the camera's media scan.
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
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.zxjy.bean.CaseBean;
import com.bm.zxjy.bean.CaseImgBean;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.ui.activity.MainActivity;
import com.bm.zxjy.ui.activity.manage.LeaveMessageReplyActivity;
import com.bm.zxjy.ui.activity.manage.ManageCaseActivity;
import com.bm.zxjy.ui.activity.manage.ManageCaseDetailsActivity;
import com.bm.zxjy.ui.activity.manage.ManageCaseEditActivity;
import com.bm.zxjy.ui.activity.manage.ManageCaseEditIvActivity;
import com.bm.zxjy.ui.activity.manage.NameCardActivity;
import com.bm.zxjy.ui.activity.manage.TabLeaveMsgActivity;
import com.bm.zxjy.ui.fragment.manage.LeaveMsgLeftFragment;
import com.bm.zxjy.ui.fragment.manage.LeaveMsgRightFragment;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.widget.CustomWheelView;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Rows;

/** Issue 8: customer messages (J21-J23), the business card (J24) and cases (J28-J32). */
public class MessagesCasesTest extends AppTest {

	/**
	 * Rows come newest first: row 0 is message "4", which has no reply and so shows ll_reply,
	 * while row 3 already has a reply and shows it in ll_view_reply instead. tv_two shows the 2
	 * replied rows, tv_three the 2 unreplied rows, and tv_one all 4.
	 */
	@Test
	public void messagesListWithFilters() {
		View tab = myMessages();
		AbsListView list = list(tab, R.id.ListView);
		View newest = row(list, 0);
		assertEquals("孙悦", text(newest, R.id.tv_name));
		// add_time is in seconds, and multiplying by the long 1000L turns it into milliseconds in
		// long arithmetic before the app's formatter sees it.
		assertEquals(DateUtil.getTimeTwo(message("4").add_time * 1000L), text(newest, R.id.tv_time));
		assertEquals("请问有优惠活动吗？", text(newest, R.id.tv_content));
		assertEquals("13711110004", text(newest, R.id.tv_tel));
		assertEquals("未知", text(newest, R.id.tv_qq));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.ll_reply).getVisibility());
		View replied = row(list, 3);
		assertEquals("30001111", text(replied, R.id.tv_qq));
		assertEquals(View.GONE, replied.findViewById(R.id.ll_reply).getVisibility());
		assertEquals("适合的，建议先在耳后试用。", replyText(replied));
		// The first child of ll_view_reply is the reply entry, and its tv_name shows the account's
		// own name.
		assertEquals("张晓静", text(((ViewGroup) replied.findViewById(R.id.ll_view_reply)).getChildAt(0), R.id.tv_name));

		click(tab, R.id.tv_two);
		// Both filters give 2 rows, so the count alone could match the previous list; the first
		// row's name shows that the new filter's data has arrived.
		waitUntil("replied", () -> list.getCount() == 2 && "周小雨".equals(text(row(list, 0), R.id.tv_name)));
		click(tab, R.id.tv_three);
		waitUntil("unreplied", () -> list.getCount() == 2 && "孙悦".equals(text(row(list, 0), R.id.tv_name)));
		assertEquals("刘建国", text(row(list, 1), R.id.tv_name));
		click(tab, R.id.tv_one);
		waitUntil("all", () -> list.getCount() == 4);
	}

	/** A pull on my messages while the server is down finishes; loading more then brings the second page. */
	@Test
	public void messagesPullWhileTheServerIsDown() {
		// Adds messages with ids 10 to 17 for account "1", dated about 999000 seconds before now.
		// With the account's four messages that makes 12, so the first page holds 10 and the
		// second page 2. %1$d reuses i for the name, and the plain %d after it still takes the
		// second argument.
		for (int i = 10; i < 18; i++) {
			server.store().messages().add(new Gson().fromJson(String.format("{id:'%d',mid:'1',channel:'user',name:'顾客%1$d',"
					+ "contact:'137',content:'有货吗？',add_time:%d,reply:''}", i, server.store().now() - 999000 + i), Rows.Message.class));
		}
		TabLeaveMsgActivity msgs = openMessages();
		click(msgs, R.id.switch_two_right);
		Fragment mine = fragment(msgs.findViewById(R.id.pager), LeaveMsgRightFragment.class);
		AbsListView list = list(mine.getView(), R.id.ListView);
		waitUntil("page one", () -> list.getCount() == 10);
		AbPullToRefreshView pull = (AbPullToRefreshView) mine.getView().findViewById(R.id.pull_refresh_view);
		// The first drag (dy 150) pulls down to refresh, and the second (dy -150) pulls up to load
		// more. Each must start the spinner, stop it once the request fails, and toast net_error.
		serverUnreachable(true);
		for (float dy : new float[] {150, -150}) {
			drag(pull, dy);
			assertTrue(refreshing(pull));
			waitUntil("down", () -> !refreshing(pull));
			assertEquals(msgs.getString(R.string.net_error), lastToast());
		}
		serverUnreachable(false);
		// After the two failed requests, a working load-more still has to bring exactly the 2 rows
		// of page two.
		drag(pull, -150);
		waitUntil("page two", () -> list.getCount() == 12);
	}

	/**
	 * The unreplied filter lists 孙悦 (message "4") first and 刘建国 (message "3") second, so row 1 is
	 * message "3".
	 */
	@Test
	public void replyChecksTextAndMovesMessageToReplied() {
		View tab = myMessages();
		AbsListView list = list(tab, R.id.ListView);
		click(tab, R.id.tv_three);
		waitUntil("unreplied", () -> list.getCount() == 2 && "孙悦".equals(text(row(list, 0), R.id.tv_name)));
		click(row(list, 1), R.id.ll_reply);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_send).getVisibility());
		click(tab, R.id.bt_send);
		// The empty text is refused on the screen, before any request, so the toast can be checked
		// at once.
		assertEquals("请输入回复内容", lastToast());
		reply(tab, "下周一到货");
		// Under the unreplied filter, the replied message leaves the list, so the count drops from
		// 2 to 1.
		waitUntil("reply", () -> "留言回复成功".equals(lastToast()) && list.getCount() == 1);
		assertEquals(View.GONE, tab.findViewById(R.id.rl_send).getVisibility());
		assertEquals("", text(tab, R.id.et_reply));
		// The server stores the reply text and stamps a positive reply_time.
		assertEquals("下周一到货", message("3").reply);
		assertTrue(message("3").reply_time > 0);

		// A message removed meanwhile: the server refuses the reply; a refresh then shows no rows.
		server.store().messages().remove(message("4"));
		// Row 0 still shows message "4", which is no longer in the store.
		click(row(list, 0), R.id.ll_reply);
		reply(tab, "您好");
		waitUntil("refused", () -> "留言不存在".equals(lastToast()));
		((LeaveMsgRightFragment) fragment(tab, LeaveMsgRightFragment.class)).onHeaderRefresh(null);
		waitUntil("empty", () -> tab.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		// Lets pending work finish before checking that the list is empty.
		settle();
		assertEquals(0, list.getCount());
		click(tab, R.id.tv_two);
		// The replied filter now shows the two seeded replies plus the new one, with the new reply
		// first.
		waitUntil("replied", () -> list.getCount() == 3);
		assertEquals("下周一到货", replyText(row(list, 0)));
	}

	@Test
	public void brandTabAndThreadShowTheirPlaceholderRows() {
		TabLeaveMsgActivity msgs = openMessages();
		AbsListView list = list(fragment(msgs.findViewById(R.id.pager), LeaveMsgLeftFragment.class).getView(), R.id.ListView);
		// The left tab lists 6 rows, and tapping the first opens a reply thread of 3 rows.
		assertEquals(6, list.getCount());
		list.performItemClick(row(list, 0), 0, 0);
		LeaveMessageReplyActivity thread = next(msgs, LeaveMessageReplyActivity.class);
		assertEquals("留言回复", text(thread, R.id.tv_center_text));
		assertEquals(3, list(thread, R.id.ListView).getCount());
	}

	@Test
	public void businessCardChecksFieldsPreviewsChosenTemplateAndDownloads() throws Exception {
		MainActivity main = loginToMain();
		click(main, R.id.ll_card);
		NameCardActivity card = next(main, NameCardActivity.class);
		settle();
		// Decodes the QR image the card screen shows.
		assertEquals("ZX8K", qrText(bitmap(card.findViewById(R.id.iv_code))));
		click(card, R.id.bt_load);
		// Downloading before any preview is refused on the screen.
		assertEquals("请先进行名片生成预览，再进行下载", lastToast());

		click(card, R.id.rl_type);
		Dialog wheel = ShadowDialog.getLatestDialog();
		CustomWheelView templates = (CustomWheelView) wheel.findViewById(R.id.wv_province);
		// The template wheel holds 3 entries; index 1 is shown as "模版2".
		assertEquals(3, templates.getAdapter().getItemsCount());
		templates.setCurrentItem(1);
		wheel.findViewById(R.id.tv_complete).performClick();
		assertEquals("模版2", text(card, R.id.tv_type));

		int[] fields = {R.id.et_name, R.id.et_tel, R.id.et_qq, R.id.et_address};
		String[] toasts = {"请输入姓名", "请输入手机号", "请输入QQ", "请输入详细地址"};
		String[] values = {"张晓静", "13800138000", "10086001", "广州市天河区"};
		// Each preview names the first empty field in the order name, phone, QQ, address, and that
		// field is filled before the next try.
		for (int i = 0; i < fields.length; i++) {
			click(card, R.id.bt_preview);
			assertEquals(toasts[i], lastToast());
			setText(card, fields[i], values[i]);
		}
		click(card, R.id.bt_preview);
		waitUntil("card", () -> "名片生成成功".equals(lastToast()));

		// Clears the log so that the first "img" entry belongs to this download.
		ShadowLog.clear();
		click(card, R.id.bt_load);
		assertEquals("正在下载，请稍后...", lastToast());
		waitUntil("download", () -> "名片下载完成，请在相册中查看".equals(lastToast()));
		// The logged message carries the uploaded image's URL before "====". Its last path segment
		// is the file name under which the store keeps the PNG.
		String url = ShadowLog.getLogsForTag("img").get(0).msg.split("====")[0];
		byte[] png = server.store().file(url.substring(url.lastIndexOf('/') + 1));
		// Masking with 0xffffff drops alpha, so only the RGB of the pixel at (5, 5) is compared
		// with template 2's colour.
		assertEquals(0xf4efe6, ImageIO.read(new ByteArrayInputStream(png)).getRGB(5, 5) & 0xffffff); // template 2
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		// The first broadcast asks the media scanner to index the one saved picture, by its file
		// Uri.
		List<Intent> broadcasts = shadowOf(card.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
		assertEquals(Uri.fromFile(saved[0]), broadcasts.get(0).getData());
	}

	/**
	 * The store starts with 2 cases. After addTenNewCases there are 12, newest first, so a refresh
	 * gives page one with 10 rows, a load-more brings the other 2, and a further load-more only
	 * toasts "已加载全部数据".
	 */
	@Test
	public void casesListRefreshesAndPages() {
		ManageCaseActivity cases = openCases();
		AbsListView list = list(cases, R.id.ListView);
		assertEquals("干性皮肤调理案例", text(row(list, 0), R.id.tv_title));
		assertEquals("皮肤干燥、起皮，换季时更明显。", text(row(list, 0), R.id.tv_context));
		addTenNewCases();
		cases.onHeaderRefresh(null);
		waitUntil("page 1", () -> list.getCount() == 10 && "新案例0".equals(text(row(list, 0), R.id.tv_title)));
		cases.onFooterLoad(null);
		waitUntil("page 2", () -> list.getCount() == 12);
		cases.onFooterLoad(null);
		// This toast is checked with no wait, so it is raised on the screen without a round trip.
		assertEquals("已加载全部数据", lastToast());

		// Back from a case's details the list starts again from its first page.
		list.performItemClick(row(list, 11), 11, 11);
		next(cases, ManageCaseDetailsActivity.class);
		returnTo(cases);
		waitUntil("first page", () -> list.getCount() == 10 && "新案例0".equals(text(row(list, 0), R.id.tv_title)));
	}

	@Test
	public void caseRowOpensItsDetails() {
		ManageCaseActivity cases = openCases();
		list(cases, R.id.ListView).performItemClick(row(list(cases, R.id.ListView), 0), 0, 0);
		ManageCaseDetailsActivity details = next(cases, ManageCaseDetailsActivity.class);
		// The details screen prefixes the name, sex and age with "：".
		assertEquals("：陈女士", text(details, R.id.tv_name));
		assertEquals("：女", text(details, R.id.tv_sex));
		assertEquals("：32", text(details, R.id.tv_age));
		assertEquals("皮肤干燥、起皮，换季时更明显。", text(details, R.id.tv_personal_details));
		assertEquals("皮肤不再紧绷，很满意。", text(details, R.id.tv_testimonials));
		ViewGroup pictures = (ViewGroup) details.findViewById(R.id.ll_iv);
		// ll_iv gets one child per picture of the case; the second child shows the description
		// "调理后".
		assertEquals(2, pictures.getChildCount());
		assertEquals("调理后", text(pictures.getChildAt(1), R.id.tv_wather));
	}

	@Test
	public void longPressDeletesCaseOnlyAfterConfirming() {
		ManageCaseActivity cases = openCases();
		AbsListView list = list(cases, R.id.ListView);
		// btn_choose_left dismisses the confirmation without deleting, so the store still holds 2
		// cases after settling.
		longPress(list, 1, R.id.btn_choose_left);
		settle();
		assertEquals(2, server.store().cases().size());
		// btn_choose_right confirms; case "2" is deleted and case "1" is left as the only row.
		longPress(list, 1, R.id.btn_choose_right);
		waitUntil("deleted", () -> "删除成功".equals(lastToast()) && list.getCount() == 1);
		assertNull(storedCase("2"));
		assertEquals("干性皮肤调理案例", text(row(list, 0), R.id.tv_title));

		// A case removed meanwhile: the server refuses.
		server.store().cases().remove(storedCase("1"));
		longPress(list, 0, R.id.btn_choose_right);
		waitUntil("refused", () -> "案例不存在".equals(lastToast()));
	}

	/**
	 * Tapping save names the first empty field in the order of fields. Each value is typed with
	 * spaces around it and stored trimmed, so " 值0 " is saved as "值0". The new case is appended to
	 * the store as index 2 and, once back on the list, shows first.
	 */
	@Test
	public void addCaseChecksEachFieldInOrderThenShowsInList() {
		ManageCaseActivity cases = openCases();
		click(cases, R.id.iv_right_img);
		ManageCaseEditActivity edit = next(cases, ManageCaseEditActivity.class);
		int[] fields = {R.id.et_title, R.id.et_name, R.id.et_age, R.id.et_sex, R.id.et_statement, R.id.et_method,
				R.id.et_analyse, R.id.et_conclude, R.id.et_feel};
		String[] toasts = {"请输入标题", "请输入姓名", "请输入年龄", "请输入性别", "请输入客户情况", "请输入调理方式",
				"请输入调理分析", "请输入案例总结", "请输入客户感言"};
		for (int i = 0; i < fields.length; i++) {
			click(edit, R.id.bt);
			assertEquals(toasts[i], lastToast());
			setText(edit, fields[i], " 值" + i + " ");
		}
		click(edit, R.id.bt);
		waitUntil("saved", () -> "案例编辑成功".equals(lastToast()) && edit.isFinishing());
		CaseBean added = server.store().cases().get(2);
		assertEquals("值0", added.title);
		assertEquals("值8", added.feel);
		assertEquals(0, added.list_pics.length);
		returnTo(cases);
		AbsListView list = list(cases, R.id.ListView);
		waitUntil("listed", () -> list.getCount() == 3 && "值0".equals(text(row(list, 0), R.id.tv_title)));
	}

	@Test
	public void editCaseKeepsItsPictures() {
		ManageCaseActivity cases = openCases();
		ManageCaseEditActivity edit = editFirstCase(cases);
		assertEquals("陈女士", text(edit, R.id.et_name));
		// The grid shows the case's 2 pictures plus one more cell, for 3.
		assertEquals(3, list(edit, R.id.GridView).getCount());
		setText(edit, R.id.et_title, "干性皮肤三个月调理");
		click(edit, R.id.bt);
		waitUntil("saved", () -> "案例编辑成功".equals(lastToast()));
		CaseBean c = storedCase("1");
		assertEquals("干性皮肤三个月调理", c.title);
		// Saving after only a title change keeps both the URL and the description of each picture,
		// and adds no case.
		assertEquals("case_1b.png", c.list_pics[1].picurl);
		assertEquals("调理后", c.list_pics[1].picdes);
		assertEquals(2, server.store().cases().size());
		returnTo(cases);
		waitUntil("listed", () -> "干性皮肤三个月调理".equals(text(row(list(cases, R.id.ListView), 0), R.id.tv_title)));
	}

	@Test
	public void galleryPhotoIsCroppedWatermarkedUploadedAndJoinsCaseUpToSix() {
		// Gives case "1" five pictures by repeating its two, so that one upload brings it to the
		// limit of six.
		CaseBean first = storedCase("1");
		CaseImgBean[] pics = first.list_pics;
		first.list_pics = new CaseImgBean[] {pics[0], pics[1], pics[0], pics[1], pics[0]};
		ManageCaseEditActivity edit = editFirstCase(openCases());
		AbsListView grid = list(edit, R.id.GridView);
		String before = lastToast();
		// Row 1 is a picture: tapping it starts nothing and raises no toast. Row 0 opens the photo
		// screen.
		grid.performItemClick(row(grid, 1), 1, 1);
		assertNull(shadowOf(edit).peekNextStartedActivity());
		assertEquals(before, lastToast());
		grid.performItemClick(row(grid, 0), 0, 0);
		ManageCaseEditIvActivity photo = next(edit, ManageCaseEditIvActivity.class);

		click(photo, R.id.bt_preview);
		// Preview is checked on the screen, while upload without a picture is refused after a
		// round trip and the screen stays open.
		assertEquals("请选择照片", lastToast());
		click(photo, R.id.bt_upload);
		waitUntil("refused", () -> "请选择图片".equals(lastToast()));
		assertFalse(photo.isFinishing());
		click(photoSheet(photo), R.id.btn_select_photo);
		Intent pick = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The gallery answers with a content Uri, and the screen must then start a crop on that
		// same Uri.
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(photo).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// The crop returns its 400x300 bitmap in the "data" extra, and the screen shows that
		// bitmap.
		shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		View shown = photo.findViewById(R.id.iv);
		assertEquals(cropped, bitmap(shown));

		click(photo, R.id.bt_preview);
		assertEquals("请输入水印文字", lastToast());
		setText(photo, R.id.et_water, "知享美业");
		click(photo, R.id.bt_preview);
		// A preview with watermark text shows a new bitmap, compared by reference. bt_reset goes
		// back to the cropped one, and the watermark is applied again before upload.
		assertTrue(cropped != bitmap(shown));
		click(photo, R.id.bt_reset);
		assertEquals(cropped, bitmap(shown));
		click(photo, R.id.bt_preview);
		setText(photo, R.id.et_iv_describe, "调理第二周");
		click(photo, R.id.bt_upload);
		waitUntil("uploaded", photo::isFinishing);
		Intent result = shadowOf(photo).getResultIntent();
		// The result carries a CaseImgBean with the typed description and a URL under the server's
		// /files/ path. The stored file is looked up by the URL's last segment.
		CaseImgBean uploaded = (CaseImgBean) result.getSerializableExtra(IntentKeys.IntentTag.URL);
		assertEquals("调理第二周", uploaded.picdes);
		assertTrue(uploaded.picurl.startsWith(server.baseUrl() + "/files/"));
		assertNotNull(server.store().file(uploaded.picurl.substring(uploaded.picurl.lastIndexOf('/') + 1)));

		// Hands the photo screen's result back to the edit screen as the system would. The grid
		// then has 6 pictures plus one more cell, 7 in all, and row 0 no longer opens anything.
		shadowOf(edit).receiveResult(photo.getIntent(), shadowOf(photo).getResultCode(), result);
		assertEquals(7, grid.getCount());
		grid.performItemClick(row(grid, 0), 0, 0);
		assertEquals("最多选择六张照片", lastToast());
		assertNull(shadowOf(edit).peekNextStartedActivity());
		click(edit, R.id.bt);
		waitUntil("saved", () -> "案例编辑成功".equals(lastToast()));
		// The new picture is saved as the sixth, index 5.
		CaseImgBean last = storedCase("1").list_pics[5];
		assertEquals(uploaded.picurl, last.picurl);
		assertEquals("调理第二周", last.picdes);
	}

	/** Failed load-mores (no network, server down) finish the footer and keep the page. */
	@Test
	public void casesFailedLoadMoreFinishesAndKeepsThePage() {
		ManageCaseActivity cases = openCases();
		addTenNewCases();
		AbPullToRefreshView pull = (AbPullToRefreshView) cases.findViewById(R.id.pull_refresh_view);
		AbsListView list = list(cases, R.id.ListView);
		// A pull down of 200 loads page one of the 12 cases.
		drag(pull, 200);
		waitUntil("page 1", () -> list.getCount() == 10);
		networkOff(cases, true);
		// With the network off, load-more is refused on the screen with net_no, with no wait.
		drag(pull, -200);
		assertEquals(cases.getString(R.string.net_no), lastToast());
		networkOff(cases, false);
		serverUnreachable(true);
		drag(pull, -200);
		// With the server unreachable the failure comes back later; the footer must stop
		// refreshing as well.
		waitUntil("server down", () -> cases.getString(R.string.net_error).equals(lastToast()));
		assertFalse(refreshing(pull));
		serverUnreachable(false);
		drag(pull, -200);
		// The page counter was not advanced by the two failures, so this load-more still brings
		// rows 11 and 12.
		waitUntil("page 2", () -> list.getCount() == 12);
	}

	/** Recreated while the camera is open, the photo screen still crops the photo; upload sends the newest crop. */
	@Test
	public void casePhotoSurvivesRecreationAndUploadsTheNewestCrop() throws Exception {
		ManageCaseEditActivity edit = editFirstCase(openCases());
		AbsListView grid = list(edit, R.id.GridView);
		grid.performItemClick(row(grid, 0), 0, 0);
		// Mounts external storage so that the camera option is allowed, and registers MediaScanner
		// under the media authority so the camera's output can be scanned.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// Builds the photo screen from the intent the edit screen started, through a controller so
		// that it can be recreated.
		ActivityController<ManageCaseEditIvActivity> controller = Robolectric.buildActivity(
				ManageCaseEditIvActivity.class, shadowOf(edit).getNextStartedActivity()).setup();
		click(photoSheet(controller.get()), R.id.btn_take_photo);
		Intent capture = shadowOf(controller.get()).getNextStartedActivity();
		// Recreates the screen while the camera is out. The result is then delivered to the new
		// instance with null data, as a camera writing to a file gives it.
		controller.recreate();
		ManageCaseEditIvActivity photo = controller.get();
		shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(photo).getNextStartedActivity();
		// The crop is started on the file the camera wrote, whose name begins with "zxjy", so the
		// file survived recreation.
		assertTrue(crop.getData().getLastPathSegment().startsWith("zxjy"));
		shadowOf(photo).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		settle();
		// After recreation and the crop, the photo sheet fragment is no longer present.
		assertNull(photo.getSupportFragmentManager().findFragmentByTag("AbDialogUtil"));

		setText(photo, R.id.et_water, "知享美业");
		click(photo, R.id.bt_preview);
		// Picks a second photo, cropped to 200x150 after a watermark preview of the first one. The
		// stored upload is 200 wide, so it is the newest crop and not the 400-wide one.
		click(photoSheet(photo), R.id.btn_select_photo);
		Intent pick = shadowOf(photo).getNextStartedActivity();
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		crop = shadowOf(photo).getNextStartedActivity();
		shadowOf(photo).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888)));
		click(photo, R.id.bt_upload);
		waitUntil("uploaded", photo::isFinishing);
		String url = ((CaseImgBean) shadowOf(photo).getResultIntent().getSerializableExtra(IntentKeys.IntentTag.URL)).picurl;
		byte[] png = server.store().file(url.substring(url.lastIndexOf('/') + 1));
		assertEquals(200, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
	}

	// ------------------------------------------------------------------ helpers

	private TabLeaveMsgActivity openMessages() {
		// Logs in, opens the message screen and lets its first loads finish.
		MainActivity main = loginToMain();
		click(main, R.id.ll_message);
		TabLeaveMsgActivity msgs = next(main, TabLeaveMsgActivity.class);
		settle();
		return msgs;
	}

	/** The own-messages tab, showing all four of the account's customer messages. */
	private View myMessages() {
		// Switches to the right-hand tab and waits for its four messages.
		TabLeaveMsgActivity msgs = openMessages();
		click(msgs, R.id.switch_two_right);
		View tab = fragment(msgs.findViewById(R.id.pager), LeaveMsgRightFragment.class).getView();
		waitUntil("messages", () -> list(tab, R.id.ListView).getCount() == 4);
		return tab;
	}

	/** The tab of the message screen that view belongs to. */
	private static Fragment fragment(View view, Class<? extends Fragment> cls) {
		// view must belong to a TabLeaveMsgActivity, because its context is cast to one. The first
		// fragment of the given class wins, and an AssertionError is thrown if there is none.
		for (Fragment f : ((TabLeaveMsgActivity) view.getContext()).getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/**
	 * Fills the reply box and taps send. It does not open the reply bar, which a tap on a row's
	 * ll_reply does.
	 */
	private static void reply(View tab, String text) {
		((TextView) tab.findViewById(R.id.et_reply)).setText(text);
		click(tab, R.id.bt_send);
	}

	private static String replyText(View row) {
		// Reads the reply text from the first entry of a row's reply thread.
		return text(((ViewGroup) row.findViewById(R.id.ll_view_reply)).getChildAt(0), R.id.tv_reply);
	}

	private ManageCaseActivity openCases() {
		MainActivity main = loginToMain();
		click(main, R.id.ll_case);
		ManageCaseActivity cases = next(main, ManageCaseActivity.class);
		// Waits for the 2 seeded cases to be listed.
		waitUntil("cases", () -> list(cases, R.id.ListView).getCount() == 2);
		return cases;
	}

	/** The first row's edit icon. */
	private ManageCaseEditActivity editFirstCase(ManageCaseActivity cases) {
		// Taps iv_edit on a freshly drawn first row, which still reaches the activity through the
		// adapter's listener.
		click(row(list(cases, R.id.ListView), 0), R.id.iv_edit);
		return next(cases, ManageCaseEditActivity.class);
	}

	/** The bottom sheet that bt_photo opens. */
	private static View photoSheet(ManageCaseEditIvActivity photo) {
		// Taps bt_photo and returns the view of the dialog fragment tagged "AbDialogUtil". If no
		// such fragment is shown, the lookup yields null and this throws.
		click(photo, R.id.bt_photo);
		return photo.getSupportFragmentManager().findFragmentByTag("AbDialogUtil").getView();
	}

	private static void longPress(AbsListView list, int position, int button) {
		// Calls the list's long-click listener directly with the row the adapter draws, then taps
		// the given button on the newest dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private static AbsListView list(Activity activity, int id) {
		return (AbsListView) activity.findViewById(id);
	}

	private static AbsListView list(View root, int id) {
		return (AbsListView) root.findViewById(id);
	}

	/** A row as the list's adapter draws it. */
	private static View row(AbsListView list, int position) {
		// Passes a null convertView, so each call builds a new row from the adapter's current data
		// rather than returning the on-screen view.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	private static Bitmap bitmap(View image) {
		// Works only when the ImageView holds a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	/** The system bringing a screen to the front again once the one above it finished. */
	private static void returnTo(Activity activity) {
		// Runs restart, start and resume in this order, as the system does when a screen above
		// finishes. A screen whose list reloads on resume therefore reloads here.
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnRestart(activity);
		instrumentation.callActivityOnStart(activity);
		instrumentation.callActivityOnResume(activity);
	}

	private Rows.Message message(String id) {
		// get() throws if no message has the id, while storedCase below returns null, which the
		// deletion test relies on.
		return server.store().messages().stream().filter(m -> m.id.equals(id)).findFirst().get();
	}

	private CaseBean storedCase(String caseid) {
		return server.store().cases().stream().filter(c -> c.caseid.equals(caseid)).findFirst().orElse(null);
	}

	private static String qrText(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// Copies the ARGB pixels row by row (stride w) into luminance input for the QR reader.
		// decode throws if no code is found.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
				.getText();
	}

	/** The system's media provider: its scan gives the camera a content Uri for the app's file:// output. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Any method name gets the same answer: a Bundle whose EXTRA_STREAM is one fixed content
		 * Uri. The other members do nothing and return null or 0.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Ten cases newer than the seeded ones: "新案例0" is the newest. */
	private void addTenNewCases() {
		// Ids run from "100" to "109" for account "1", with add_time from now down to now - 9, so
		// "新案例0" is the newest. None of them has pictures.
		for (int i = 0; i < 10; i++) {
			CaseBean c = new CaseBean();
			c.caseid = "10" + i;
			c.mid = "1";
			c.title = "新案例" + i;
			c.add_time = server.store().now() - i;
			c.list_pics = new CaseImgBean[0];
			server.store().cases().add(c);
		}
	}

}
