/*
 * Robolectric tests for the suggestion screens. Suggestions are stored as "Feedback" rows and
 * listed newest first in pages of twenty. AddSuggestActivity returns result code 100, and the list
 * reloads when that result is handed back. An admin changes a status or deletes a row through a
 * sheet opened by tapping it. suggest() stores rows straight through SuggestObj with the current
 * user as owner. The last test reaches SwipeRefreshLayout's private listener by reflection to
 * start a refresh without a gesture.
 */
package com.echo.keepwatch.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.AppHost;
import com.echo.keepwatch.R;
import com.echo.keepwatch.object.SuggestObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: the suggestion list, a new suggestion, paging, and an admin's status change and delete. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    private static FeedBackActivity openFeedback(NavMainActivity main) {
        // Tab 3 holds the menu whose feedback entry opens the list.
        AppHost.tab(main, 3);
        AppHost.click(main, R.id.ll_menu_feed);
        return AppHost.expect(FeedBackActivity.class);
    }

    private static void suggest(String content) {
        SuggestObj suggest = new SuggestObj();
        suggest.setContent(content);
        suggest.setOwner(AVUser.getCurrentUser());
        suggest.save(null);
        AppHost.settle(); // one millisecond apart at least, so "newest first" has an order
    }

    @Test
    public void userSendsASuggestionAndSeesItOnTheList() {
        NavMainActivity main = AppHost.signUp("reader", "secret1");
        FeedBackActivity list = openFeedback(main);
        ListView lv = list.findViewById(R.id.lv_suggest);

        AppHost.click(list, R.id.fab);
        AddSuggestActivity add = AppHost.expect(AddSuggestActivity.class);
        // Blank text is refused with a tip and nothing is stored.
        AppHost.type(add, R.id.et_suggest_content, "   ");
        add.getToolbarImageView(1).performClick();
        AppHost.settle();
        assertTrue(AppHost.shows(add.getWindow().getDecorView(), "请输入您的建议哦"));
        assertTrue(AppHost.results(new AVQuery<>("Feedback")).isEmpty());
        assertFalse(add.isFinishing());

        // The padded text is saved trimmed, as the stored content below shows.
        AppHost.type(add, R.id.et_suggest_content, "  加一个夜间提醒  ");
        add.getToolbarImageView(1).performClick();
        AppHost.settle();
        assertTrue(add.isFinishing());
        // Result code 100 is what the list responds to by reloading.
        assertEquals(100, shadowOf(add).getResultCode());
        List<AVObject> rows = AppHost.results(new AVQuery<>("Feedback"));
        assertEquals(1, rows.size());
        assertEquals("加一个夜间提醒", rows.get(0).getString("content"));
        assertEquals(AVUser.getCurrentUser().getObjectId(), rows.get(0).getAVUser("owner").getObjectId());

        // Robolectric does not hand the child's result back by itself, so it is delivered here
        // with code 100.
        shadowOf(list).receiveResult(new Intent(list, AddSuggestActivity.class), 100, null);
        AppHost.settle();
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getChildAt(0);
        assertTrue(AppHost.shows(row, "加一个夜间提醒"));
        assertTrue(AppHost.shows(row, "reader"));
        // "刚刚" is the age shown for a row created moments ago, next to the owner's name.
        assertTrue(AppHost.shows(row, "刚刚"));
        // A plain user's tap on a row opens no sheet.
        Dialog before = ShadowDialog.getLatestDialog();
        row.findViewById(R.id.fl_suggest).performClick();
        AppHost.settle();
        // The same dialog object before and after the tap means no sheet was opened.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void listComesTwentyAtATimeNewestFirst() {
        NavMainActivity main = AppHost.signUp("reader", "secret1");
        // Twenty-two rows: the first page holds twenty, topped by "建议22", the newest.
        for (int i = 1; i <= 22; i++) suggest("建议" + i);
        FeedBackActivity list = openFeedback(main);
        ListView lv = list.findViewById(R.id.lv_suggest);
        assertEquals(20, lv.getAdapter().getCount());
        assertTrue(AppHost.shows(lv.getChildAt(0), "建议22"));

        // Selecting index 19, the last row of the first page, loads the next page: 20 + 2 gives 22
        // rows.
        lv.setSelection(19);
        AppHost.settle();
        assertEquals(22, lv.getAdapter().getCount());
        // The last of the older page, in order.
        lv.setSelection(21);
        AppHost.settle();
        // The last row is "建议1", the oldest, so the second page keeps newest-first order.
        assertTrue(AppHost.shows(lv.getChildAt(lv.getChildCount() - 1), "建议1"));
    }

    @Test
    public void adminChangesAStatusAndDeletesASuggestion() {
        NavMainActivity main = AppHost.signUp("keeper", "secret1");
        suggest("第一条");
        suggest("第二条");
        // An operator marks the stored user as admin.
        AVQuery<AVObject> users = new AVQuery<>("_User");
        users.whereEqualTo("username", "keeper");
        AVObject stored = AppHost.results(users).get(0);
        stored.put("isAdmin", true);
        stored.saveInBackground();
        AppHost.settle();
        assertTrue(AVUser.getCurrentUser().getBoolean("isAdmin"));

        FeedBackActivity list = openFeedback(main);
        ListView lv = list.findViewById(R.id.lv_suggest);
        assertEquals(2, lv.getAdapter().getCount());
        // Row 0's status icon is hidden while its status is unset.
        assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.iv_suggest_status).getVisibility());

        lv.getChildAt(0).findViewById(R.id.fl_suggest).performClick();
        AppHost.settle();
        // Row 0 is the newest, "第二条". Choosing "开发中" stores status 1 on it and shows its status
        // icon.
        clickSheetRow("开发中");
        List<AVObject> rows = AppHost.results(new AVQuery<>("Feedback").orderByDescending("createdAt"));
        assertEquals(1, rows.get(0).getInt("status"));
        assertEquals("第二条", rows.get(0).getString("content"));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.iv_suggest_status).getVisibility());

        lv.getChildAt(0).findViewById(R.id.fl_suggest).performClick();
        AppHost.settle();
        // Deleting removes the row from both the store and the list, leaving "第一条" alone.
        clickSheetRow("删除");
        rows = AppHost.results(new AVQuery<>("Feedback"));
        assertEquals(1, rows.size());
        assertEquals("第一条", rows.get(0).getString("content"));
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(AppHost.shows(lv.getChildAt(0), "第一条"));
    }

    /**
     * The sheet must be showing before the press and closed after it.
     */
    private static void clickSheetRow(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        AppHost.press(sheet, text);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aRefreshThatFindsNoRowsEmptiesTheShownList() throws Exception {
        NavMainActivity main = AppHost.signUp("reader", "secret1");
        suggest("第一条");
        FeedBackActivity list = openFeedback(main);
        ListView lv = list.findViewById(R.id.lv_suggest);
        assertEquals(1, lv.getCount());
        AVObject.deleteAll(AppHost.results(new AVQuery<>("Feedback")));
        // The end of a pull-down: SwipeRefreshLayout tells its listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.refreshLayout))).onRefresh();
        AppHost.settle();
        // A refresh that finds no rows clears the list instead of keeping the one row already
        // shown.
        assertEquals(0, lv.getCount());
    }
}
