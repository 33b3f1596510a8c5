/*
 * Runs the public-pool (公海) screens end to end against the test server. Picking a pool and
 * pressing import (导入) either turns its numbers into a new task and opens that task's dialing
 * screen, or appends them to a personal task that already exists. Each test edits the server's
 * JSON state inside a block synchronized on that state object, then pulls the list again or
 * presses import to see how the app reacts. Checks read both the screens and the local tables
 * through TaskDao and TaskDetailDao, so each case covers what is shown and what is stored.
 */
package com.example.dxmarketaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.example.dxmarketaide.custom.ParamConstant;
import com.example.dxmarketaide.dao.beandao.Task;
import com.example.dxmarketaide.dao.beandao.TaskDetail;
import com.example.dxmarketaide.dao.utility.TaskDao;
import com.example.dxmarketaide.dao.utility.TaskDetailDao;
import com.example.dxmarketaide.mode.BlueWaterActivity;
import com.example.dxmarketaide.mode.BlueWaterAddActivity;
import com.example.dxmarketaide.task.TaskParticularsActivity;
import com.google.gson.JsonArray;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Numbers from the public pool: as a new task (新建任务 -> 公海) and into a personal task (添加). */
public class PoolImportTest extends AppTest {
    /**
     * Builds "phone name" strings in the order queryByTask gives them; a detail stored without a
     * name comes out as "null" by string concatenation, as the second test expects for its
     * hand-made rows.
     */
    private static List<String> numbers(Context context, int taskId) {
        List<String> numbers = new ArrayList<>();
        for (TaskDetail detail : new TaskDetailDao(context).queryByTask(taskId)) {
            numbers.add(detail.getPhone() + " " + detail.getName());
        }
        return numbers;
    }

    /** Pulls the pool list down and waits until it shows count rows. */
    private static RecyclerView refreshed(Activity pools, int count) {
        ((SmartRefreshLayout) pools.findViewById(R.id.swipe_refresh_layout)).autoRefresh();
        // The pull only starts the reload, so two idle seconds give the server's answer time to
        // reach the list before the rows are counted.
        idleFor(2000);
        return rows(pools, R.id.rv_task_list, count);
    }

    /** 导入 while the server can't be reached: the network toast, and the button works again. */
    private static void importFailsOnTheNetwork(Activity pools) {
        // The real base URL is kept so it can be put back; the callers press import again
        // afterwards and expect it to reach the server.
        String appUrl = ParamConstant.baseUrl;
        // Nothing answers at this address, so the import request fails when it tries to connect.
        ParamConstant.baseUrl = "http://127.0.0.1:1/app";
        pools.findViewById(R.id.btn_blue_water).performClick();
        waitForToast("网络连接异常，请检查网络是否开启!");
        // The button has to be enabled again after the failure, or the caller's next press would
        // do nothing.
        assertTrue(pools.findViewById(R.id.btn_blue_water).isEnabled());
        ParamConstant.baseUrl = appUrl;
    }

    @Test
    public void thePickedPoolBecomesANewTaskOnItsDialingScreen() {
        // The server starts with two pools, and the first is preselected, so its name is in the
        // confirm bar before any click.
        BlueWaterActivity pools = openPools();
        RecyclerView list = rows(pools, R.id.rv_task_list, 2);
        // Each row shows the pool's remaining count and its per-pull limit.
        assertEquals("剩余8条", text(list.getChildAt(0), R.id.tv_task_num));
        assertEquals("单次下拉限额3条", text(list.getChildAt(0), R.id.tv_task_quota));
        assertEquals("剩余5条", text(list.getChildAt(1), R.id.tv_task_num));
        assertEquals("华东公海", text(pools, R.id.tv_select_confirm_name));
        list.getChildAt(1).performClick();
        // Lets the posted UI updates from the click run before the name bar and backgrounds are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("华南公海", text(pools, R.id.tv_select_confirm_name));
        assertEquals(R.drawable.button_recharge_select, shadowOf(list.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.button_recharge_select_not, shadowOf(list.getChildAt(0).getBackground()).getCreatedFromResId());

        // One press stores the task, starts its dialing screen and finishes the pool screen.
        pools.findViewById(R.id.btn_blue_water).performClick();
        Intent dialing = nextStarted(pools);
        assertEquals(TaskParticularsActivity.class.getName(), dialing.getComponent().getClassName());
        assertTrue(pools.isFinishing());
        List<Task> tasks = new TaskDao(pools).queryAll();
        assertEquals(1, tasks.size());
        Task task = tasks.get(0);
        // The name is the pool name, four spaces and a time of the form yyyy-MM-dd HH:mm:ss.
        assertTrue(task.getTaskName(), task.getTaskName().matches("华南公海 {4}\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(task.getId(), dialing.getIntExtra("id", 0));
        assertEquals(Arrays.asList("15822220001 黄先生", "15822220002 林女士"), numbers(pools, task.getId()));
        Activity dial = open(dialing);
        assertEquals(task.getTaskName(), text(dial, R.id.tv_task_name));
        // 0/2: neither of the two imported numbers has been dialed.
        assertEquals("0/2", text(dial, R.id.tv_task_particulars_sum));
        assertEquals(2, rows(dial, R.id.rv_task_particulars, 2).getAdapter().getItemCount());

        // the pool gave its numbers away: 5 - 2 left
        creation.findViewById(R.id.tv_task_blue_water).performClick();
        BlueWaterActivity again = open(nextStarted(creation));
        assertEquals("剩余3条", text(rows(again, R.id.rv_task_list, 2).getChildAt(1), R.id.tv_task_num));
    }

    @Test
    public void addingFromThePoolGrowsAPersonalTasksRowsAndCounter() {
        // a personal task on the phone: two numbers, the first one done
        Context app = RuntimeEnvironment.getApplication();
        // The task is made by hand in the local tables, as if created earlier on the phone. Its id
        // is read only after insert, so the id the insert assigns is what links the two details.
        Task task = new Task();
        task.setTaskName("老客户");
        task.setSign("0");
        // calledNum holds the task's number count: 2 now, and 5 once three pool numbers are added.
        task.setCalledNum("2");
        task.setGraySize("1");
        task.setTaskIdCompany("0");
        new TaskDao(app).insert(task);
        new TaskDetailDao(app).insert(new TaskDetail("13700000001", "否", "否", "否", "是", "0", "0", "0", "是", task.getId(), 1, 0, "是"));
        new TaskDetailDao(app).insert(new TaskDetail("13700000002", "否", "否", "否", "否", "0", "0", "0", "否", task.getId(), 0, 0, "否"));

        MainActivity home = login();
        rows(home, R.id.rv_main_task, 1).getChildAt(0).performClick();
        TaskParticularsActivity dial = open(nextStarted(home));
        assertEquals("1/2", text(dial, R.id.tv_task_particulars_sum));
        dial.findViewById(R.id.tv_task_menu_add).performClick();
        Intent adding = nextStarted(dial);
        // The add screen gets the task id as a string extra named taskId, unlike the int "id"
        // extra the dialing screen gets.
        assertEquals(String.valueOf(task.getId()), adding.getStringExtra("taskId"));
        BlueWaterAddActivity add = open(adding);
        // The second pool is selected before the server drops it.
        rows(add, R.id.rv_task_list, 2).getChildAt(1).performClick();
        // the second pool is gone when the list is pulled again: the choice falls back to the first
        synchronized (server.state()) {
            server.state().getAsJsonArray("seas").remove(1);
        }
        refreshed(add, 1);
        assertEquals("华东公海", text(add, R.id.tv_select_confirm_name));
        // One failed attempt first; the final count of 2 + 3 = 5 shows that the failure added no
        // rows and did not block the retry.
        importFailsOnTheNetwork(add);
        add.findViewById(R.id.btn_blue_water).performClick();
        // The add screen closes once the numbers are stored; the dialing screen under it is
        // checked without being reopened.
        waitFor(add::isFinishing);

        // 1/5: the one done number stays, and the total grows from 2 to 5.
        assertEquals("1/5", text(dial, R.id.tv_task_particulars_sum));
        assertEquals(5, ((RecyclerView) dial.findViewById(R.id.rv_task_particulars)).getAdapter().getItemCount());
        // Added numbers come after the existing ones; the hand-made rows carry no name.
        assertEquals(Arrays.asList("13700000001 null", "13700000002 null", "13511110001 张先生",
                "13511110002 王女士", "13511110003 刘先生"), numbers(app, task.getId()));
        assertEquals("5", new TaskDao(app).queryByTask(task.getId()).getCalledNum());
    }

    @Test
    public void anEmptiedPoolShowsTheServersMessageAndMakesNoTask() {
        BlueWaterActivity pools = openPools();
        rows(pools, R.id.rv_task_list, 2);
        // A failed press comes first, so the empty-pool answer that follows also shows a failure
        // leaves the button usable.
        importFailsOnTheNetwork(pools);
        synchronized (server.state()) {
            // With the selected pool's numbers emptied on the server, the import gets the server's
            // message back instead of numbers.
            server.state().getAsJsonArray("seas").get(0).getAsJsonObject().add("numbers", new JsonArray());
        }
        pools.findViewById(R.id.btn_blue_water).performClick();
        waitForToast("公海暂无号码");
        assertNull(shadowOf(pools).getNextStartedActivity());
        assertFalse(pools.isFinishing());
        assertTrue(pools.findViewById(R.id.btn_blue_water).isEnabled());
        // No task is stored when the pool gave nothing.
        assertTrue(new TaskDao(pools).queryAll().isEmpty());

        // no pool left at all: the pulled list shows no row
        synchronized (server.state()) {
            // An empty seas array removes every pool, so the next reload has no rows.
            server.state().add("seas", new JsonArray());
        }
        refreshed(pools, 0);
        waitForToast("暂无数据");
    }

    @Test
    public void aUserWithoutThePoolRightIsToldSoAndNoPoolOpens() {
        synchronized (server.state()) {
            // seaImport "0" switches the pool right off for this user; it is set before login so
            // the session starts with it.
            serverUser().getAsJsonObject("permission").addProperty("seaImport", "0");
        }
        MainActivity home = login();
        home.findViewById(R.id.tv_main_create).performClick();
        creation = open(nextStarted(home));
        creation.findViewById(R.id.tv_task_blue_water).performClick();
        // The toast is read at once without waiting, so the right is checked at the click itself
        // and no screen is started.
        assertEquals("管理员暂未开启此权限!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(creation).getNextStartedActivity());
    }
}
