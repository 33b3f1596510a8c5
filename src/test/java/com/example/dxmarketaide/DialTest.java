package com.example.dxmarketaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.dxmarketaide.custom.SPUtil;
import com.example.dxmarketaide.dao.utility.TaskDetailDao;
import com.example.dxmarketaide.task.TaskParticularsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Dialing a task's numbers one by one from the phone (TaskParticularsActivity), on a phone tall enough to show every row. */
@Config(qualifiers = "w360dp-h800dp")
public class DialTest extends AppTest {
    private static final String FIRST = "13511110001", SECOND = "13511110002", THIRD = "13511110003";
    private ActivityController<TaskParticularsActivity> controller;
    private TaskParticularsActivity screen;
    private CallLogProvider callLogProvider;

    /** The phone's call log: an in-memory table that answers the app's query as the system would. */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("calls", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }

        @Override
        public void shutdown() {
            db.close();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phone() {
        callLogProvider = Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
    }

    @After
    public void closeCallLog() {
        callLogProvider.shutdown();
    }

    @Test
    public void aContinuousRoundLogsTheCallCountsDownAndDialsTheNext() {
        openImportedTask();
        assertEquals("0/3", text(R.id.tv_task_particulars_sum));
        click(R.id.tv_task_menu_start);
        assertDialed(FIRST);
        assertEquals("暂停", text(R.id.tv_task_menu_start));

        telephony().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        click(R.id.iv_personal_return);
        assertEquals("通话中请勿操作", ShadowToast.getTextOfLatestToast());
        hangUp(FIRST, 12);
        StringBuilder shown = new StringBuilder(text(R.id.tv_task_automation_time));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("先标记并结束此进程", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shown.append(text(R.id.tv_task_automation_time));
        }
        assertEquals("54321", shown.toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        waitFor(() -> callLog().size() == 1);
        JsonObject call = callLog().get(0).getAsJsonObject();
        assertEquals(FIRST, call.get("phone").getAsString());
        assertEquals("12", call.get("calledLong").getAsString());
        assertEquals("是", call.get("isConnect").getAsString());
        assertEquals("是", call.get("gray").getAsString());
        assertEquals("1/3", text(R.id.tv_task_particulars_sum));
        assertEquals(0xFF999999, ((TextView) row(0).findViewById(R.id.tv_task_phone)).getCurrentTextColor());
        assertTrue(((TextView) row(0).findViewById(R.id.tv_task_content)).getText().toString().startsWith("00:00:12 / "));
        assertDialed(SECOND);
    }

    @Test
    public void skipLeavesTheNumberDialableAndNextMarksIt() {
        openImportedTask();
        click(R.id.tv_task_menu_start);
        assertDialed(FIRST);
        call(FIRST, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.tv_task_call_skip);
        assertDialed(SECOND);
        call(SECOND, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.tv_task_menu_next);
        assertDialed(THIRD);

        waitFor(() -> callLog().size() == 2);
        assertEquals("否", callLog().get(0).getAsJsonObject().get("gray").getAsString());
        assertEquals("是", callLog().get(1).getAsJsonObject().get("gray").getAsString());
        TaskDetailDao details = new TaskDetailDao(screen);
        assertEquals(1, details.queryIsGraySize(screen.getIntent().getIntExtra("id", 0)).size());
        assertEquals(SECOND, details.queryIsGraySize(screen.getIntent().getIntExtra("id", 0)).get(0).getPhone());
        assertEquals("1/3", text(R.id.tv_task_particulars_sum));
        assertEquals(0xFF333333, ((TextView) row(0).findViewById(R.id.tv_task_phone)).getCurrentTextColor());
        call(THIRD, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertDialed(FIRST);
    }

    @Test
    public void aSensitiveNumberIsGrayedWithoutACall() {
        synchronized (server.state()) {
            serverUser().getAsJsonObject("userConfig").addProperty("chargeSwitch", 1);
            server.state().getAsJsonArray("blacklist").add(FIRST);
        }
        openImportedTask();
        click(R.id.tv_task_menu_start);
        waitForToast("该号码为敏感号码，已为您跳过");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("开始", text(R.id.tv_task_menu_start));
        assertEquals("1/3", text(R.id.tv_task_particulars_sum));
        assertEquals(0, callLog().size());

        click(R.id.tv_task_menu_start);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertDialed(SECOND);
    }

    @Test
    public void settingsChangedOnTheSettingsScreenHoldOnReturn() {
        openImportedTask();
        click(R.id.tv_task_menu_pattern);
        Intent next = nextStarted(screen);
        controller.pause().stop();
        Activity settings = open(next);
        ((EditText) settings.findViewById(R.id.et_blank_time)).setText("8");
        ((Switch) settings.findViewById(R.id.sw_series_call)).setChecked(false);
        settings.findViewById(R.id.tv_app_bar_right).performClick();
        waitFor(settings::isFinishing);
        synchronized (server.state()) {
            assertEquals("8", serverUser().getAsJsonObject("userConfig").get("blankTime").getAsString());
            assertEquals("关", serverUser().getAsJsonObject("userConfig").get("seriesCall").getAsString());
        }
        controller.restart().resume();

        assertEquals(8, screen.blankTime);
        click(R.id.tv_task_menu_start);
        assertDialed(FIRST);
        assertEquals("结束", text(R.id.tv_task_menu_start));
        call(FIRST, 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_task_unlimited).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_task_automation).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, callLog().size());
        click(R.id.tv_task_menu_start);
        assertEquals("开始", text(R.id.tv_task_menu_start));
        waitFor(() -> callLog().size() == 1);
        assertEquals("12", callLog().get(0).getAsJsonObject().get("calledLong").getAsString());
    }

    /** Home -> 新建任务 -> 公海 -> import of 华东公海 (3 numbers), then the new task's row on the home. */
    private void openImportedTask() {
        MainActivity home = login();
        home.findViewById(R.id.tv_main_create).performClick();
        Activity creation = open(nextStarted(home));
        creation.findViewById(R.id.tv_task_blue_water).performClick();
        Activity pool = open(nextStarted(creation));
        RecyclerView seas = pool.findViewById(R.id.rv_task_list);
        waitFor(() -> seas.getAdapter() != null && seas.getAdapter().getItemCount() == 2);
        pool.findViewById(R.id.btn_blue_water).performClick();
        assertEquals(TaskParticularsActivity.class.getName(), nextStarted(pool).getComponent().getClassName());

        MainActivity again = open(MainActivity.class);
        RecyclerView tasks = again.findViewById(R.id.rv_main_task);
        waitFor(() -> tasks.getChildCount() == 1);
        tasks.getChildAt(0).performClick();
        controller = Robolectric.buildActivity(TaskParticularsActivity.class, nextStarted(again)).setup();
        screen = controller.get();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.tv_dialog_task_guide_confirm).performClick();
        assertEquals("1", SPUtil.getData(screen, "GuidanceC", ""));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertDialed(String number) {
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing dialed", dial);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    /** The call is answered, lasts seconds, and is hung up; the phone logs it (next to another number's call). */
    private void call(String number, int seconds) {
        telephony().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        hangUp(number, seconds);
    }

    private void hangUp(String number, int seconds) {
        logCall("10086", 60, System.currentTimeMillis() + 1000);
        logCall(number, seconds, System.currentTimeMillis());
        telephony().setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logCall(String number, int seconds, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, seconds);
        screen.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private org.robolectric.shadows.ShadowTelephonyManager telephony() {
        return shadowOf(screen.getSystemService(TelephonyManager.class));
    }

    private JsonArray callLog() {
        synchronized (server.state()) {
            return server.state().getAsJsonArray("callLog").deepCopy();
        }
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private View row(int position) {
        RecyclerView rows = screen.findViewById(R.id.rv_task_particulars);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }
}
