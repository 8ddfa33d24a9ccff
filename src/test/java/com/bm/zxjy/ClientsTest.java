/*
 * Checks the client-management screens and the message-template screens, which the test's own
 * javadoc says make no backend call. Each test logs in through AppTest to reach the main screen,
 * then follows entries from the manage or My fragment. Rows are read through list, which populates
 * the shared R.id.ListView so child counts and row views exist. Single-choice and multi-choice
 * behaviour is read from the selected state of row views after shadow item clicks.
 */
package com.bm.zxjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.zxjy.ui.activity.MainActivity;
import com.bm.zxjy.ui.activity.manage.ClientCategoryActivity;
import com.bm.zxjy.ui.activity.manage.ClientChooseActivity;
import com.bm.zxjy.ui.activity.manage.ClientFollowDetailsActivity;
import com.bm.zxjy.ui.activity.manage.ClientRankActivity;
import com.bm.zxjy.ui.activity.manage.ClientSendMsgActivity;
import com.bm.zxjy.ui.activity.manage.ClientSourceActivity;
import com.bm.zxjy.ui.activity.manage.ClientStateActivity;
import com.bm.zxjy.ui.activity.manage.ManageClientActivity;
import com.bm.zxjy.ui.activity.manage.ManageClientAddActivity;
import com.bm.zxjy.ui.activity.manage.ManageClientScreenActivity;
import com.bm.zxjy.ui.activity.manage.ManageClientTimeActivity;
import com.bm.zxjy.ui.activity.my.MyMsgEditActivity;
import com.bm.zxjy.ui.activity.my.MyMsgTemplateActivity;
import com.bm.zxjy.ui.fragment.ManageFragment;
import com.bm.zxjy.ui.fragment.MyFragment;

import org.junit.Test;

import java.util.Arrays;

/** J25-J27, J44: the client screens and the message templates (no backend call of their own). */
public class ClientsTest extends AppTest {

    /** J25: both dashboard entries open the list; search bar, filter and time. */
    @Test
    public void clientListSearchFilterAndTime() {
        // Both the ll_client and ll_four entries of the manage fragment must open the same client
        // list; the first screen is started and then left unused.
        MainActivity main = loginToMain();
        fragmentView(main, ManageFragment.class).findViewById(R.id.ll_client).performClick();
        next(main, ManageClientActivity.class);
        fragmentView(main, ManageFragment.class).findViewById(R.id.ll_four).performClick();
        ManageClientActivity clients = next(main, ManageClientActivity.class);
        assertEquals("客户管理", text(clients, R.id.tv_center_text));
        // Child count is the number of rows bound by list's populate call, here the four listed
        // clients.
        assertEquals(4, list(clients).getChildCount());

        View bar = clients.findViewById(R.id.ll_search);
        assertEquals(View.GONE, bar.getVisibility());
        click(clients, R.id.tv_search);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Text with non-blank content labels the button 搜索 and keeps the bar open on click;
        // blank-only text labels it 取消, and clicking then hides the bar.
        setText(clients, R.id.et_search, " 王 ");
        assertEquals("搜索", text(clients, R.id.tv_search_btn));
        click(clients, R.id.tv_search_btn);
        assertEquals("搜索 keeps the bar open", View.VISIBLE, bar.getVisibility());
        setText(clients, R.id.et_search, "  ");
        assertEquals("取消", text(clients, R.id.tv_search_btn));
        click(clients, R.id.tv_search_btn);
        assertEquals(View.GONE, bar.getVisibility());

        // The filter and time entries each open their own screen, identified by its title.
        click(clients, R.id.tv_filter);
        assertEquals("客户筛选", text(next(clients, ManageClientScreenActivity.class), R.id.tv_center_text));
        click(clients, R.id.tv_time);
        assertEquals("按时间查看", text(next(clients, ManageClientTimeActivity.class), R.id.tv_center_text));
    }

    /** J26: add mode from the title icon, details mode from a row; the four lists choose one row each. */
    @Test
    public void addClientAndDetails() {
        ManageClientActivity clients = openClients();
        click(clients, R.id.iv_right_img);
        ManageClientAddActivity add = next(clients, ManageClientAddActivity.class);
        assertEquals("添加客户", text(add, R.id.tv_center_text));
        // In add mode the follow-up link in the title bar is not shown; in details mode the same
        // view carries the 跟进记录 text.
        assertFalse(add.findViewById(R.id.tv_right_text_one).isShown());

        // A row click opens the same activity as the add icon but in details mode.
        shadowOf(list(clients)).performItemClick(1);
        ManageClientAddActivity details = next(clients, ManageClientAddActivity.class);
        assertEquals("客户详情", text(details, R.id.tv_center_text));
        assertEquals("跟进记录", text(details, R.id.tv_right_text_one));
        click(details, R.id.tv_right_text_one);
        assertEquals("跟进记录", text(next(details, ClientFollowDetailsActivity.class), R.id.tv_center_text));

        click(details, R.id.rl_one);
        ClientStateActivity state = next(details, ClientStateActivity.class);
        assertEquals("客户状态", text(state, R.id.tv_center_text));
        assertEquals(10, list(state).getChildCount());
        assertEquals("客户流失", rowName(state, 9).getText().toString());
        // Single choice: after clicking row 2 and then row 5, only row 5 is selected, so each
        // click clears the earlier choice.
        shadowOf(list(state)).performItemClick(2);
        shadowOf(list(state)).performItemClick(5);
        for (int i = 0; i < 10; i++) {
            assertEquals("row " + i, i == 5, rowName(state, i).isSelected());
        }

        click(details, R.id.rl_two);
        // The source, category and rank lists are checked by the name of one row each.
        assertEquals("其他", rowName(next(details, ClientSourceActivity.class), 4).getText().toString());
        click(details, R.id.rl_three);
        assertEquals("现有客户", rowName(next(details, ClientCategoryActivity.class), 1).getText().toString());
        click(details, R.id.rl_four);
        ClientRankActivity rank = next(details, ClientRankActivity.class);
        assertEquals(5, list(rank).getChildCount());
        assertEquals("VIP客户", rowName(rank, 3).getText().toString());
    }

    /** J27: a row's message link, the multi-select client chooser, and the template row. */
    @Test
    public void sendMessageChooseClientsAndTemplate() {
        ManageClientActivity clients = openClients();
        // The message link inside row 2 starts the send screen, not a click on the row itself.
        list(clients).getChildAt(2).findViewById(R.id.tv_msg).performClick();
        ClientSendMsgActivity send = next(clients, ClientSendMsgActivity.class);
        assertEquals("发送短信", text(send, R.id.tv_center_text));

        click(send, R.id.tv_choose_client);
        ClientChooseActivity choose = next(send, ClientChooseActivity.class);
        assertEquals("确定", text(choose, R.id.tv_right_text_one));
        assertEquals(4, list(choose).getChildCount());
        // Clicks toggle: row 0 is picked twice and ends unselected, while rows 1 and 3 are picked
        // once, giving [false, true, false, true].
        shadowOf(list(choose)).performItemClick(0);
        shadowOf(list(choose)).performItemClick(3);
        shadowOf(list(choose)).performItemClick(1);
        shadowOf(list(choose)).performItemClick(0);
        boolean[] chosen = new boolean[4];
        for (int i = 0; i < 4; i++) {
            chosen[i] = list(choose).getChildAt(i).findViewById(R.id.ll_bg).isSelected();
        }
        assertEquals("[false, true, false, true]", Arrays.toString(chosen));
        // The confirm text neither starts an activity nor finishes the chooser.
        click(choose, R.id.tv_right_text_one);
        assertNull("confirm does nothing", shadowOf(choose).getNextStartedActivity());
        assertFalse(choose.isFinishing());

        click(send, R.id.rl_msg_template);
        // The template row opens the same fifteen-row list that the My tab reaches.
        assertEquals(15, list(next(send, MyMsgTemplateActivity.class)).getChildCount());
    }

    /** J44: MyFragment's message entry lists the holidays; a row opens the editor with its name. */
    @Test
    public void messageTemplates() {
        MainActivity main = loginToMain();
        click(main, R.id.btn_my);
        // The My tab is selected first so MyFragment's message entry is the one clicked.
        fragmentView(main, MyFragment.class).findViewById(R.id.rl_my_msg).performClick();
        MyMsgTemplateActivity templates = next(main, MyMsgTemplateActivity.class);
        assertEquals("短信模版", text(templates, R.id.tv_center_text));
        ListView rows = list(templates);
        assertEquals(15, rows.getChildCount());
        assertEquals("元旦", rowName(templates, 0).getText().toString());
        assertEquals("圣诞节", rowName(templates, 14).getText().toString());

        // Row 3 of the template list is expected to open the editor with 春节 as its theme.
        shadowOf(rows).performItemClick(3);
        MyMsgEditActivity edit = next(templates, MyMsgEditActivity.class);
        assertEquals("编辑短信模版", text(edit, R.id.tv_center_text));
        assertEquals("春节", text(edit, R.id.tv_msg_theme));
    }

    private ManageClientActivity openClients() {
        MainActivity main = loginToMain();
        fragmentView(main, ManageFragment.class).findViewById(R.id.ll_client).performClick();
        return next(main, ManageClientActivity.class);
    }

    /**
     * Returns the view of the first fragment of the given class; throws when none is attached.
     */
    private static View fragmentView(MainActivity main, Class<? extends Fragment> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The screen's list, laid out so its rows are bound. */
    private static ListView list(Activity activity) {
        // Every screen here uses R.id.ListView; populateItems lays the rows out so getChildCount
        // and getChildAt see them.
        ListView list = (ListView) activity.findViewById(R.id.ListView);
        shadowOf(list).populateItems();
        return list;
    }

    private static TextView rowName(Activity activity, int position) {
        // Calls list again, so the rows are populated afresh before the name is read.
        return (TextView) list(activity).getChildAt(position).findViewById(R.id.tv_name);
    }
}
