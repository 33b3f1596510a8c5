/*
 * Drives TaskParticularsActivity under Robolectric through dialing rounds on a three-number
 * imported task. The tests check the CALL intents it starts, the countdown between calls, the
 * server's call log and the row styling. Each test first calls openImportedTask, which stores the
 * controller and activity in fields that click, row and the assertions read. A call is simulated
 * by moving the phone off-hook, logging entries through hangUp and returning to idle. assertDialed
 * consumes the next started activity, so dials must be asserted in the order they happen. The
 * shared server state object is locked whenever a test reads or edits it.
 */
package com.example.dxmarketaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.example.dxmarketaide.dao.utility.TaskDetailDao;
import com.example.dxmarketaide.task.TaskParticularsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Dialing a task's numbers one by one from the phone (TaskParticularsActivity), on a phone tall enough to show every row. */
@Config(qualifiers = "w360dp-h800dp")
public class DialTest extends AppTest {
    /**
     * The numbers of the imported pool task, in the order the screen dials them.
     */
    private static final String FIRST = "13511110001", SECOND = "13511110002", THIRD = "13511110003";
    /**
     * Kept so the settings test can pause and stop the task screen and later restart the same
     * instance.
     */
    private ActivityController<TaskParticularsActivity> controller;
    private TaskParticularsActivity screen;

    @Test
    public void aContinuousRoundLogsTheCallCountsDownAndDialsTheNext() {
        openImportedTask();
        // Nothing has been called yet, so the count starts at zero of three.
        assertEquals("0/3", text(screen, R.id.tv_task_particulars_sum));
        click(R.id.tv_task_menu_start);
        assertDialed(FIRST);
        // With series calling on (its default here), the start button turns into 暂停 once the first
        // number is dialed.
        assertEquals("暂停", text(screen, R.id.tv_task_menu_start));

        // While the phone is off-hook, the return button is refused with a toast and the screen is
        // not left.
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        click(R.id.iv_personal_return);
        assertEquals("通话中请勿操作", ShadowToast.getTextOfLatestToast());
        hangUp(FIRST, 12);
        // The first reading is taken right after hang-up, before any time passes.
        StringBuilder shown = new StringBuilder(text(screen, R.id.tv_task_automation_time));
        // Back is also refused during the countdown: the activity stays open and asks the user to
        // mark and end the process first.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("先标记并结束此进程", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Four one-second steps are expected to read 4, 3, 2 and 1, giving "54321" with the first
        // reading. No dial may start before the countdown runs out.
        for (int i = 0; i < 4; i++) {
            idleFor(1000);
            shown.append(text(screen, R.id.tv_task_automation_time));
        }
        assertEquals("54321", shown.toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The fifth second ends the countdown, and only after it are the upload and the next dial
        // expected.
        idleFor(1000);

        // The upload reaches the server asynchronously, so the test polls for it.
        waitFor(() -> callLog().size() == 1);
        JsonObject call = callLog().get(0).getAsJsonObject();
        assertEquals(FIRST, call.get("phone").getAsString());
        // calledLong is the 12 s logged for FIRST, not the 60 s of the 10086 entry that hangUp
        // writes beside it.
        assertEquals("12", call.get("calledLong").getAsString());
        assertEquals("是", call.get("isConnect").getAsString());
        assertEquals("是", call.get("gray").getAsString());
        assertEquals("1/3", text(screen, R.id.tv_task_particulars_sum));
        // A grayed number is drawn in 0xFF999999, and its row text begins with the duration, here
        // 12 s as 00:00:12.
        assertEquals(0xFF999999, ((TextView) row(0).findViewById(R.id.tv_task_phone)).getCurrentTextColor());
        assertTrue(text(row(0), R.id.tv_task_content).startsWith("00:00:12 / "));
        assertDialed(SECOND);
    }

    @Test
    public void skipLeavesTheNumberDialableAndNextMarksIt() {
        openImportedTask();
        click(R.id.tv_task_menu_start);
        assertDialed(FIRST);
        call(FIRST, 20);
        idleFor(1000);
        // The next button, pressed during the countdown, dials the second number at once.
        click(R.id.tv_task_menu_next);
        assertDialed(SECOND);
        call(SECOND, 30);
        idleFor(1000);
        // a skip onto the undialed last row dials that row
        click(R.id.tv_task_call_skip);
        assertDialed(THIRD);

        // The first upload (via next) carries gray 是 and the second (via skip) gray 否. Only FIRST
        // is therefore grayed in the local database.
        waitFor(() -> callLog().size() == 2);
        assertEquals("是", callLog().get(0).getAsJsonObject().get("gray").getAsString());
        assertEquals("否", callLog().get(1).getAsJsonObject().get("gray").getAsString());
        TaskDetailDao details = new TaskDetailDao(screen);
        // The task id comes from the screen's "id" intent extra.
        assertEquals(1, details.queryIsGraySize(screen.getIntent().getIntExtra("id", 0)).size());
        assertEquals(FIRST, details.queryIsGraySize(screen.getIntent().getIntExtra("id", 0)).get(0).getPhone());
        assertEquals("1/3", text(screen, R.id.tv_task_particulars_sum));
        // The skipped second row keeps the 0xFF333333 colour and the count stays at 1/3.
        assertEquals(0xFF333333, ((TextView) row(1).findViewById(R.id.tv_task_phone)).getCurrentTextColor());
        call(THIRD, 5);
        // After the third call, the five-second countdown is expected to go back to the skipped
        // second number.
        idleFor(5000);
        assertDialed(SECOND);
    }

    @Test
    public void aSensitiveNumberIsGrayedWithoutACall() {
        // With chargeSwitch set to 1 and FIRST on the server blacklist, starting a round must skip
        // that number.
        synchronized (server.state()) {
            serverUser().getAsJsonObject("userConfig").addProperty("chargeSwitch", 1);
            server.state().getAsJsonArray("blacklist").add(FIRST);
        }
        openImportedTask();
        click(R.id.tv_task_menu_start);
        waitForToast("该号码为敏感号码，已为您跳过");
        // The sensitive number is grayed (1/3) without any dial or upload, and the button returns
        // to 开始.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("开始", text(screen, R.id.tv_task_menu_start));
        assertEquals("1/3", text(screen, R.id.tv_task_particulars_sum));
        assertEquals(0, callLog().size());

        click(R.id.tv_task_menu_start);
        // This time the dial intent appears asynchronously, so the test peeks until one exists
        // before consuming it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertDialed(SECOND);
    }

    @Test
    public void settingsChangedOnTheSettingsScreenHoldOnReturn() {
        openImportedTask();
        click(R.id.tv_task_menu_pattern);
        Intent next = nextStarted(screen);
        // Pausing and stopping the task screen while settings is in front lets restart().resume()
        // later replay what the screen goes through on return.
        controller.pause().stop();
        Activity settings = open(next);
        ((EditText) settings.findViewById(R.id.et_blank_time)).setText("");
        settings.findViewById(R.id.tv_app_bar_right).performClick();
        // An empty interval is refused with a toast and the settings screen stays open.
        waitForToast("请输入间隔时间");
        ((EditText) settings.findViewById(R.id.et_blank_time)).setText("8");
        ((Switch) settings.findViewById(R.id.sw_series_call)).setChecked(false);
        settings.findViewById(R.id.tv_app_bar_right).performClick();
        // A valid save finishes the settings screen and stores "8" and "关" in the server's
        // userConfig.
        waitFor(settings::isFinishing);
        synchronized (server.state()) {
            assertEquals("8", serverUser().getAsJsonObject("userConfig").get("blankTime").getAsString());
            assertEquals("关", serverUser().getAsJsonObject("userConfig").get("seriesCall").getAsString());
        }
        controller.restart().resume();

        // On return, the screen holds the 8-second interval saved on the settings screen.
        assertEquals(8, screen.blankTime);
        click(R.id.tv_task_menu_start);
        assertDialed(FIRST);
        // With series calling off, the start button turns into 结束 rather than 暂停.
        assertEquals("结束", text(screen, R.id.tv_task_menu_start));
        call(FIRST, 12);
        // Ten seconds, more than the 8-second interval, pass. No countdown panel shows,
        // tv_task_unlimited is visible, and nothing is dialed or uploaded.
        idleFor(10000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_task_unlimited).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_task_automation).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, callLog().size());
        // Only ending the round with 结束 uploads the 12-second call.
        click(R.id.tv_task_menu_start);
        assertEquals("开始", text(screen, R.id.tv_task_menu_start));
        waitFor(() -> callLog().size() == 1);
        assertEquals("12", callLog().get(0).getAsJsonObject().get("calledLong").getAsString());
    }

    @Test
    public void aUserConfigWithoutABlankTimeCountsDownTenSeconds() {
        synchronized (server.state()) {
            serverUser().getAsJsonObject("userConfig").remove("blankTime");
        }
        openImportedTask();
        // Without blankTime in userConfig, the screen falls back to a 10-second interval, which is
        // the countdown's first reading after the call.
        assertEquals(10, screen.blankTime);
        click(R.id.tv_task_menu_start);
        assertDialed(FIRST);
        call(FIRST, 12);
        assertEquals("10", text(screen, R.id.tv_task_automation_time));
    }

    /** Home -> 新建任务 -> 公海 -> import of 华东公海 (3 numbers), then the new task's row on the home. */
    private void openImportedTask() {
        // Passing false opens the phone-dialing screen rather than the call-back one.
        controller = openFirstTask(poolTask(), false);
        screen = controller.get();
    }

    private void assertDialed(String number) {
        // getNextStartedActivity removes the intent it returns, so each dial can be asserted only
        // once.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing dialed", dial);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    /** The call is answered, lasts seconds, and is hung up; the phone logs it (next to another number's call). */
    private void call(String number, int seconds) {
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        hangUp(number, seconds);
    }

    private void hangUp(String number, int seconds) {
        // A 60-second call to 10086, dated one second later, is logged beside the number's own
        // call. The durations asserted elsewhere show that the screen reads the dialed number's
        // entry, not the newest one.
        logCall("10086", 60, System.currentTimeMillis() + 1000);
        logCall(number, seconds, System.currentTimeMillis());
        setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    private JsonArray callLog() {
        synchronized (server.state()) {
            // Returns a deep copy taken under the lock, so assertions read a snapshot while the
            // server may still append.
            return server.state().getAsJsonArray("callLog").deepCopy();
        }
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Running the main looper lets work posted by the click finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // Idling briefly lets pending list updates run before the row view is read.
        idleFor(100);
        return row(screen.findViewById(R.id.rv_task_particulars), position);
    }
}
