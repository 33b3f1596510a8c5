/*
 * Exercises the callback dialing screen through its own buttons and checks three places. These are
 * the sessions and call log in the backend's JSON state, the local TaskDetail and Upload rows, and
 * the visible counter and hint. Most tests build a task of three pooled numbers with poolTask and
 * open it through the home row's 回拨 word, so openFirstTask skips the guide dialog. Access to
 * server.state() happens under its lock, and sessions() hands back deep copies, so assertions work
 * on snapshots. Time moves only through idleFor and the looper, which lets the countdown between
 * numbers be checked tick by tick.
 */
package com.example.dxmarketaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.example.dxmarketaide.custom.ParamConstant;
import com.example.dxmarketaide.dao.beandao.Area;
import com.example.dxmarketaide.dao.beandao.Task;
import com.example.dxmarketaide.dao.beandao.TaskDetail;
import com.example.dxmarketaide.dao.beandao.Upload;
import com.example.dxmarketaide.dao.utility.AreaDao;
import com.example.dxmarketaide.dao.utility.TaskDao;
import com.example.dxmarketaide.dao.utility.TaskDetailDao;
import com.example.dxmarketaide.dao.utility.UploadDao;
import com.example.dxmarketaide.set.dial.DialCircuitSetActivity;
import com.example.dxmarketaide.task.TaskParticularsDoubleCallActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Dialing a task's numbers through the line's callback (task.TaskParticularsDoubleCallActivity). */
public class CallbackDialTest extends AppTest {
    /**
     * Kept beside screen so the test can pause, stop and later restart the same activity around
     * the settings screen.
     */
    private ActivityController<TaskParticularsDoubleCallActivity> controller;
    private TaskParticularsDoubleCallActivity screen;
    /**
     * These are the opened task's local details in query order; indexes 0 to 2 hold the numbers
     * ending 0001 to 0003, as asserted below.
     */
    private List<TaskDetail> rows;

    /** login, 新建任务 -> 公海 -> the first pool (quota 3), then the new task's 回拨 on the home. */
    private void openCallbackTaskOfThree() {
        MainActivity back = poolTask();
        assertEquals("0/3", text(rows(back, R.id.rv_main_task, 1).getChildAt(0), R.id.tv_main_task_progress));
        controller = openFirstTask(back, true);
        screen = controller.get();
        rows = new TaskDetailDao(screen).queryByTask(screen.getIntent().getIntExtra("id", 0));
        assertEquals(List.of("13511110001", "13511110002", "13511110003"),
                List.of(rows.get(0).getPhone(), rows.get(1).getPhone(), rows.get(2).getPhone()));
    }

    private TextView text(int id) {
        return screen.findViewById(id);
    }

    /**
     * Holds one copy per session in the JsonObject's iteration order, which Gson keeps as
     * insertion order, so index 0 is the first session the screen asked for.
     */
    private List<JsonObject> sessions() {
        List<JsonObject> list = new ArrayList<>();
        synchronized (server.state()) {
            for (Map.Entry<String, ?> e : server.state().getAsJsonObject("sessions").entrySet()) {
                list.add(((JsonObject) e.getValue()).deepCopy());
            }
        }
        return list;
    }

    @Test
    public void oneCallbackRoundReportsTheCallAndRequestsTheNextNumber() {
        openCallbackTaskOfThree();
        TextView hint = text(R.id.tv_task_unlimited);
        TextView counter = text(R.id.tv_task_particulars_sum);
        assertEquals("0/3", counter.getText().toString());

        // 模式: the circuit settings are changed there and hold when the screen comes back
        screen.findViewById(R.id.tv_task_menu_pattern).performClick();
        controller.pause().stop();
        DialCircuitSetActivity settings = open(nextStarted(screen));
        assertTrue(((Switch) settings.findViewById(R.id.sw_series_call)).isChecked());
        ((EditText) settings.findViewById(R.id.et_blank_time)).setText("");
        settings.findViewById(R.id.tv_app_bar_right).performClick();
        waitForToast("请输入间隔时间");
        ((EditText) settings.findViewById(R.id.et_blank_time)).setText("8");
        settings.findViewById(R.id.tv_app_bar_right).performClick();
        waitFor(settings::isFinishing);
        // The value 8 is read back from the seeded user's userConfig.cbBlankTime, which shows the
        // save reached the server.
        assertEquals("8", serverUser().getAsJsonObject("userConfig").get("cbBlankTime").getAsString());
        controller.restart().start().resume();

        text(R.id.tv_task_menu_start).performClick();
        waitFor(() -> hint.getVisibility() == View.VISIBLE && hint.getText().toString().equals("请求已发送，请注意接听来电"));
        assertEquals(1, sessions().size());
        assertEquals("13511110001", sessions().get(0).get("B").getAsString());
        assertEquals("暂停", text(R.id.tv_task_menu_start).getText().toString());

        // the line rings the phone; the talk lasts about 65 s
        String sessionId;
        synchronized (server.state()) {
            sessionId = server.state().getAsJsonObject("sessions").keySet().iterator().next();
            JsonObject session = server.state().getAsJsonObject("sessions").getAsJsonObject(sessionId);
            // bindMillis is pulled back 65,000 ms, so queryMillis minus bindMillis later yields at
            // least 65 s of talk.
            session.addProperty("bindMillis", session.get("bindMillis").getAsLong() - 65_000);
        }
        // RINGING then IDLE plays one incoming callback and its hang-up; the hint changes on the
        // first, and the pending Upload appears after the second.
        setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("手机通话中...", hint.getText().toString());
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        UploadDao uploadDao = new UploadDao(screen);
        waitFor(() -> uploadDao.queryByTask(rows.get(0).getId()) != null);
        Upload pending = uploadDao.queryByTask(rows.get(0).getId());
        assertEquals("线路", pending.getCallWay());
        assertEquals("13511110001", pending.getPhone());
        assertEquals(sessionId, pending.getSessionId());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_task_automation).getVisibility());
        // The countdown starts at the cbBlankTime saved above.
        assertEquals("8", text(R.id.tv_task_automation_time).getText().toString());

        // 3100 ms of looper time lets three one-second ticks pass, so 8 - 3 = 5, and no new
        // session exists yet.
        idleFor(3100);
        assertEquals("5", text(R.id.tv_task_automation_time).getText().toString());
        assertEquals(1, sessions().size());
        // Another 5000 ms brings the total to 8.1 s, past the 8-second wait, so the screen reports
        // the call, moves to 1/3 and opens a second session.
        idleFor(5000);
        waitFor(() -> counter.getText().toString().equals("1/3") && sessions().size() == 2);

        JsonObject first = sessions().get(0);
        // The call length is in whole seconds by integer division; for example, 65,400 ms gives
        // 65.
        long callLong = (first.get("queryMillis").getAsLong() - first.get("bindMillis").getAsLong()) / 1000;
        assertTrue(callLong >= 65);
        TaskDetail done = new TaskDetailDao(screen).queryById(rows.get(0).getId());
        assertEquals("是", done.getGray());
        assertEquals(callLong + "", done.getLastCallLong());
        assertEquals(first.get("bindTime").getAsString(), done.getLastCallTime());
        // The pending Upload is gone once the call has been reported.
        assertNull(uploadDao.queryByTask(rows.get(0).getId()));
        JsonObject logged;
        synchronized (server.state()) {
            logged = server.state().getAsJsonArray("callLog").get(0).getAsJsonObject().deepCopy();
        }
        assertEquals("13511110001", logged.get("phone").getAsString());
        assertEquals("线路", logged.get("callWay").getAsString());

        View row = row(screen.findViewById(R.id.rv_task_particulars), 0);
        // Hours stay 00 because the format fills only minutes and seconds; for example, callLong
        // 65 gives 00:01:05 followed by the bind time.
        assertEquals(String.format("00:%02d:%02d / %s", callLong / 60, callLong % 60, first.get("bindTime").getAsString()),
                text(row, R.id.tv_task_content));
        // A dialed row's phone is drawn in color999.
        assertEquals(screen.getColor(R.color.color999), ((TextView) row.findViewById(R.id.tv_task_phone)).getCurrentTextColor());
        assertEquals("13511110002", sessions().get(1).get("B").getAsString());
        waitFor(() -> hint.getVisibility() == View.VISIBLE && hint.getText().toString().equals("请求已发送，请注意接听来电"));
    }

    @Test
    public void aBlacklistedNumberFailsIsGrayedAndTheScreenReturnsToStart() {
        openCallbackTaskOfThree();
        // the server can't be reached: the screen returns to 开始 and takes the next tap
        ParamConstant.baseUrl = "http://127.0.0.1:1/app";
        text(R.id.tv_task_menu_start).performClick();
        waitForToast("网络连接异常，请检查网络是否开启!");
        assertEquals("开始", text(R.id.tv_task_menu_start).getText().toString());
        ParamConstant.baseUrl = server.appUrl();
        synchronized (server.state()) {
            // The number is blacklisted in the server's state only after the working URL is
            // restored.
            server.state().getAsJsonArray("blacklist").add("13511110001");
        }
        text(R.id.tv_task_menu_start).performClick();
        waitForToast("呼叫失败，该号码已被列入黑名单");
        assertEquals("开始", text(R.id.tv_task_menu_start).getText().toString());
        // The refused number still counts: the counter moves to 1/3, its row turns gray, the hint
        // hides and no session is made.
        assertEquals("1/3", text(R.id.tv_task_particulars_sum).getText().toString());
        assertEquals("是", new TaskDetailDao(screen).queryById(rows.get(0).getId()).getGray());
        assertEquals(View.GONE, text(R.id.tv_task_unlimited).getVisibility());
        assertTrue(sessions().isEmpty());

        // The next tap moves on to the second number.
        text(R.id.tv_task_menu_start).performClick();
        waitFor(() -> sessions().size() == 1);
        assertEquals("13511110002", sessions().get(0).get("B").getAsString());
    }

    @Test
    public void optimizingBelowTheStoredPlaceStartsAgainAtTheFirstNumber() {
        MainActivity home = poolTask();
        synchronized (server.state()) {
            server.state().getAsJsonArray("blacklist").add("13511110003");
        }
        // an area is set, and the screen was left at the third number last time
        Area area = new Area();
        area.setName("杭州");
        new AreaDao(home).insert(area);
        Task task = new TaskDao(home).queryAll().get(0);
        task.setSign("2");
        new TaskDao(home).updateTaskAll(task);
        controller = openFirstTask(home, true);
        screen = controller.get();
        text(R.id.tv_task_menu_optimize).performClick();
        // The confirm dialog's right button starts the optimize.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_center_right).performClick();
        // Optimizing drops the blacklisted third number and leaves two rows, so the stored place 2
        // is past the end and the first tap dials 13511110001.
        waitFor(() -> text(R.id.tv_task_particulars_sum).getText().toString().equals("0/2"));

        text(R.id.tv_task_menu_start).performClick();
        waitFor(() -> sessions().size() == 1);
        assertEquals("13511110001", sessions().get(0).get("B").getAsString());
    }
}
