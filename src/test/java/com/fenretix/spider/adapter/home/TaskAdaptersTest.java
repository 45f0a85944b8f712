/*
 * Exercises TaskAdapter, TaskCancelAdapter and TaskRcvAdapter with one task item, building a row
 * from each as a list screen would and checking all rows the same way. Items come from JSON
 * through Gson, so fields are set as the server sends them; only spread type, state name and the
 * received flag change between cases. Every adapter's receive callback adds the task id to the
 * shared received list, so a test counts how many rows asked the screen to receive the task. A
 * join click either starts an activity, seen on the host Activity's shadow, or calls the callback,
 * depending on login, received flag, state name and spread type. The last test reuses a
 * TaskCancelAdapter row for another item and checks nothing of the first item stays.
 */
package com.fenretix.spider.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenretix.spider.MainLooper;
import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.bean.TaskListBean;
import com.fenretix.spider.login.LoginActivity;
import com.fenretix.spider.task.CommitPictureActivity;
import com.fenretix.spider.task.TaskDetailActivity;
import com.fenretix.spider.task.TaskOriginalWebActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three task list adapters, as a list screen uses them: it hands them the server's task items
 * and registers its receive callback; each row is what the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskAdaptersTest {

    /**
     * A plain Activity as host; activities the rows start are recorded on its shadow.
     */
    private Activity screen;
    /**
     * Task ids passed to the receive callbacks of all adapters during one test, in call order.
     */
    private final List<Integer> received = new ArrayList<>();

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A task item as the task lists' JSON gives it. */
    private static TaskListBean.ItemsBean item(String spreadType, String state, boolean isReceived) {
        // Id 101 is what the extras and the callback are checked against; is_received goes into
        // the JSON unquoted, as a boolean.
        return new Gson().fromJson("{\"id\":101,\"name\":\"春季新品护肤体验\",\"recruit_number\":\"20\",\"has_recruit\":\"3\","
                + "\"commission_range\":\"30.00元\",\"countdown_closed\":\"剩余9天\",\"state_name\":\"" + state + "\","
                + "\"started_at\":\"2026-12-01 10:00\",\"ended_at\":\"2026-12-10 10:00\",\"commission_type\":\"现金\","
                + "\"spread_type\":\"" + spreadType + "\",\"is_received\":" + isReceived + ",\"is_sm_screenshot\":true,"
                + "\"attachment_url_title\":\"标题\",\"attachment_url_etc\":\"说明\",\"attachment_url\":\"http://h5.app.example:200/a\","
                + "\"channels\":[\"微博\",\"小红书\"],\"avatar_list\":[]}", TaskListBean.ItemsBean.class);
    }

    /** The row each adapter makes for the item, with the receive callback registered. */
    private List<View> rows(TaskListBean.ItemsBean item) {
        // The rows come in a fixed order: TaskAdapter, TaskCancelAdapter, then TaskRcvAdapter.
        List<View> rows = new ArrayList<>();
        TaskAdapter list = new TaskAdapter(new ArrayList<>(Arrays.asList(item)), screen);
        list.registerStartReceiveTask(received::add);
        rows.add(list.getView(0, null, new ListView(screen)));
        TaskCancelAdapter mine = new TaskCancelAdapter(new ArrayList<>(Arrays.asList(item)), screen, null);
        mine.registerStartReceiveTask(received::add);
        rows.add(mine.getView(0, null, new ListView(screen)));
        TaskRcvAdapter recycled = new TaskRcvAdapter(new ArrayList<>(Arrays.asList(item)), screen);
        recycled.registerStartReceiveTask(received::add);
        RecyclerView recycler = new RecyclerView(screen);
        recycler.setLayoutManager(new LinearLayoutManager(screen));
        // createViewHolder and bindViewHolder run the adapter's own create and bind steps; a
        // RecyclerView with a layout manager serves as parent.
        RecyclerView.ViewHolder holder = recycled.createViewHolder(recycler, recycled.getItemViewType(0));
        recycled.bindViewHolder(holder, 0);
        rows.add(holder.itemView);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String join(View row) {
        row.findViewById(R.id.btn_join).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The started activity's class name, or null when the click started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void rowShowsItsItem() {
        for (View row : rows(item("独立分享", "进行中", false))) {
            assertEquals("春季新品护肤体验", text(row, R.id.tv_task_name));
            // Start and end times are joined with "-".
            assertEquals("2026-12-01 10:00-2026-12-10 10:00", text(row, R.id.tv_task_start_end_time));
            assertEquals("30.00元", text(row, R.id.tv_task_price));
            assertEquals("进行中", text(row, R.id.tv_task_state));
            assertEquals("剩余9天", text(row, R.id.tv_task_time));
            // The item's channels, 微博 and 小红书, turn on their icons; channels not listed, such as
            // the WeChat one, stay hidden.
            assertEquals(View.VISIBLE, row.findViewById(R.id.iv_weibo).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.iv_xiaohongshu).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.iv_weixin).getVisibility());
            // Joined count is has_recruit over recruit_number, here 3 of 20.
            assertEquals("已参与：3/20", text(row, R.id.tv_already_join_num));
            assertEquals("立即领取", text(row, R.id.btn_join));
            assertTrue(row.findViewById(R.id.btn_join).isEnabled());
        }
    }

    @Test
    public void joinGoesByUserStateAndType() {
        for (View row : rows(item("独立分享", "进行中", false))) {
            // With no user logged in, every row sends the user to login and no callback runs.
            assertEquals(LoginActivity.class.getName(), join(row));
        }
        assertTrue(received.isEmpty());

        TestUsers.login("13900000905");
        for (View row : rows(item("独立分享", "进行中", false))) {
            // Logged in, with an unreceived task in progress, nothing starts and each of the three
            // rows calls its callback with 101.
            assertEquals(null, join(row));
        }
        assertEquals(Arrays.asList(101, 101, 101), received);

        for (View row : rows(item("独立分享", "已领取", true))) {
            // Resetting the toasts makes sure the toast checked came from this row's click.
            ShadowToast.reset();
            assertEquals(null, join(row));
            assertEquals("任务还未开始", ShadowToast.getTextOfLatestToast());
        }
        for (View row : rows(item("独立分享", "执行中", true))) {
            row.findViewById(R.id.btn_join).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A received task in execution of spread type 独立分享 opens the screenshot upload with
            // the task id and is_sm_screenshot.
            assertEquals(CommitPictureActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(101, next.getIntExtra("extra.task.id", 0));
            assertTrue(next.getBooleanExtra("is_sm_screenshot", false));
        }
        for (View row : rows(item("原创", "执行中", true))) {
            // The same state with spread type 原创 opens the original-content page instead.
            assertEquals(TaskOriginalWebActivity.class.getName(), join(row));
        }
        // Still three: clicks on received tasks never call the receive callback.
        assertEquals(3, received.size());
    }

    @Test
    public void shareIconAndRowTap() {
        TestUsers.login("13900000906");
        for (View row : rows(item("独立分享", "执行中", true))) {
            assertEquals(View.VISIBLE, row.findViewById(R.id.ibtn_share).getVisibility());
            // The share button opens a popup with the Weibo share-to-friends option.
            row.findViewById(R.id.ibtn_share).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertTrue(popup.getContentView().findViewById(R.id.tv_weibo_share_friend) != null);
            popup.dismiss();

            // Tapping the card outside the buttons opens the task detail for id 101.
            row.findViewById(R.id.ll_task_item).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(101, next.getIntExtra("extra.task.id", 0));
        }
    }

    @Test
    public void reusedCardShowsOnlyItsOwnTask() throws Exception {
        // The cover image is fetched from ApiServer's admin.example host, so the server must be
        // running.
        ApiServer.start();
        TaskListBean.ItemsBean ended = item("独立分享", "已结束", true);
        ended.front_url = "http://admin.example/files/mission-101.png";
        TaskCancelAdapter mine = new TaskCancelAdapter(new ArrayList<>(Arrays.asList(ended, item("独立分享", "进行中", false))), screen, null);
        ListView list = new ListView(screen);
        View row = mine.getView(0, null, list);
        // Measuring at an exact 1080-pixel width and laying out gives the cover a real size before
        // waiting for its image.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        ImageView cover = (ImageView) row.findViewById(R.id.iv_task);
        MainLooper.await(() -> cover.getDrawable() != null);
        // The ended task's cover carries a color filter once its image is set.
        assertTrue(cover.getColorFilter() != null);
        // A swipe shows the delete strip; then the list scrolls and reuses the card.
        View card = row.findViewById(R.id.ll_task_item);
        // Down at x=200 and up at x=100 is a 100-pixel swipe to the left, which reveals the delete
        // strip.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 10, 0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_delete).getVisibility());

        // Reusing the row for item 1 must clear item 0's image, color filter and open delete
        // strip, since item 1 sets none of them.
        assertSame(row, mine.getView(1, row, list));
        assertNull(cover.getDrawable());
        assertNull(cover.getColorFilter());
        assertEquals(View.GONE, row.findViewById(R.id.ll_delete).getVisibility());
    }
}
