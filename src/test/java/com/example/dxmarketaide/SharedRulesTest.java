/*
 * Checks the shared rules that the import and dial screens build on: finding mobile numbers in
 * free text, a countdown that can pause, upload rows replaced on a repeat dial, and a custom list
 * turned into a local task. The first three call the helpers directly. The last goes from the home
 * screen through task creation and compares the stored task and details with the server's state.
 */
package com.example.dxmarketaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.example.dxmarketaide.custom.CountDownTimerUtil;
import com.example.dxmarketaide.custom.ValidatorUtils;
import com.example.dxmarketaide.dao.beandao.Task;
import com.example.dxmarketaide.dao.beandao.TaskDetail;
import com.example.dxmarketaide.dao.beandao.Upload;
import com.example.dxmarketaide.dao.utility.TaskDao;
import com.example.dxmarketaide.dao.utility.TaskDetailDao;
import com.example.dxmarketaide.dao.utility.UploadDao;
import com.example.dxmarketaide.mode.TaskCreationBlendActivity;
import com.example.dxmarketaide.mode.custom.CustomDataListActivity;
import com.example.dxmarketaide.task.TaskParticularsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules every import and every dial rests on. */
public class SharedRulesTest extends AppTest {

    @Test
    public void everyMobileOfATextIsKeptInOrderWithoutRepeats() {
        // Two 11-digit mobiles written together are split apart, and the result is joined with
        // commas.
        assertEquals("13800000001,13900000002", ValidatorUtils.getUploadingPhone("1380000000113900000002"));
        // Landlines and short numbers are dropped, and a repeated mobile is kept once, at its
        // first position.
        assertEquals("13800000001,13900000002",
                ValidatorUtils.getUploadingPhone("13800000001,010-88886666,10086,13900000002,13800000001"));
        assertEquals("13800000001,13900000002", ValidatorUtils.getUploadingPhone("13800000001\n13900000002\n"));
        // Text without any mobile gives an empty string.
        assertEquals("", ValidatorUtils.getUploadingPhone("0571-88886666 95588"));
        Map<String, Object> names = new HashMap<>();
        // A name after the number is taken with or without a space, and a bare mobile gets an
        // empty name. The line holding the landline and 王五 is dropped entirely, so names ends up
        // with one entry for each kept mobile.
        assertEquals("13800000001,13900000002,13700000003", ValidatorUtils.getUploadingNamePhone(
                "13800000001张三\n13900000002 李四\n13700000003\n010-88886666王五", names));
        assertEquals("张三", names.get("13800000001"));
        assertEquals("李四", names.get("13900000002"));
        assertEquals("", names.get("13700000003"));
        assertEquals(3, names.size());
    }

    @Test
    public void theCountdownPausesCancelsAndTakesANewLength() {
        List<String> events = new ArrayList<>();
        // A 5000 ms countdown that ticks each 1000 ms; each tick records the whole seconds left.
        CountDownTimerUtil timer = new CountDownTimerUtil(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                events.add("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        };
        timer.start();
        idleFor(2500);
        timer.pause(true);
        idleFor(20000);
        // Ticks come at 0, 1000 and 2000 ms (5, 4, 3); after the pause at 2500 ms, twenty idle
        // seconds add nothing.
        assertEquals(List.of("5", "4", "3"), events);
        timer.pause(false);
        // 2500 ms were left at the pause, so the finish comes between 2400 and 2600 ms after
        // resuming: the pause kept the time left instead of restarting it.
        idleFor(2400);
        assertEquals(-1, events.indexOf("finish"));
        idleFor(200);
        assertEquals("finish", events.get(events.size() - 1));

        events.clear();
        timer.start();
        idleFor(1500);
        // Cancelled at 1500 ms, after ticks 5 and 4, and nothing follows, not even the finish.
        timer.cancel();
        idleFor(10000);
        assertEquals(List.of("5", "4"), events);

        events.clear();
        // The new length applies to the next start: 2000 ms gives ticks 2 and 1, then the finish
        // within 2100 ms.
        timer.setMillisInFuture(2000);
        timer.start();
        idleFor(2100);
        assertEquals(List.of("2", "1", "finish"), events);
    }

    @Test
    public void aSecondDialOfTheSameNumberReplacesItsUploadRow() {
        UploadDao uploadDao = new UploadDao(RuntimeEnvironment.getApplication());
        // Two rows for the same number and the value 7, with different call times; the second
        // insert replaces the first.
        uploadDao.insert(new Upload("张三", "13800000001", "0", "2026-01-01 10:00:00", "否", "否", "否", "否",
                "未标记", "0", 1, 7, 0, "异常", "本机", "是"));
        uploadDao.insert(new Upload("张三", "13800000001", "0", "2026-01-01 10:05:00", "否", "否", "否", "否",
                "未标记", "0", 1, 7, 0, "异常", "本机", "是"));
        Upload upload = uploadDao.queryByTask(7);
        assertEquals("2026-01-01 10:05:00", upload.getLastCallTime());
        // The row's id is 7, the same value queryByTask looked it up by.
        assertEquals(7, upload.getId());
        uploadDao.deleteAll(7);
        assertNull(uploadDao.queryByTask(7));
    }

    @Test
    public void anImportBecomesATaskWithTheCalledCountsAndNames() {
        // Two call-log entries for one phone on the server, so that number should be stored with a
        // count of 2.
        synchronized (server.state()) {
            for (int i = 0; i < 2; i++) {
                JsonObject call = new JsonObject();
                call.addProperty("phone", "18733330002");
                server.state().getAsJsonArray("callLog").add(call);
            }
        }
        MainActivity home = login();
        home.findViewById(R.id.tv_main_create).performClick();
        TaskCreationBlendActivity creation = open(nextStarted(home));
        creation.findViewById(R.id.tv_task_custom).performClick();
        CustomDataListActivity lists = open(nextStarted(creation));
        RecyclerView recyclerView = lists.findViewById(R.id.rv_custom_list);
        // The list is only filled once the request answers, so the click waits for an adapter.
        waitFor(() -> recyclerView.getAdapter() != null);
        // Without a measure and layout pass the list has no child views to click.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1000, 2000);
        recyclerView.getChildAt(0).performClick();
        Intent dial = nextStarted(lists);

        assertEquals(TaskParticularsActivity.class.getName(), dial.getComponent().getClassName());
        Task task = new TaskDao(lists).queryByTask(dial.getIntExtra("id", 0));
        assertEquals("0", task.getSign());
        List<TaskDetail> details = new TaskDetailDao(lists).queryByTask(task.getId());
        // Three details: the second, the number with two logged calls, gets num 2, and the first
        // gets 0.
        assertEquals(3, details.size());
        assertEquals("18733330002", details.get(1).getPhone());
        assertEquals("2", details.get(1).getNum());
        assertEquals("0", details.get(0).getNum());
        // The expected name is read from the server's first custom list, second number, so it
        // follows whatever the server holds.
        assertEquals(server.state().getAsJsonArray("customData").get(0).getAsJsonObject()
                .getAsJsonArray("numbers").get(1).getAsJsonObject().get("name").getAsString(), details.get(1).getName());
    }
}
