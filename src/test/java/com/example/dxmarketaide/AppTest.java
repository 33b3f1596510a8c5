package com.example.dxmarketaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.backend.BackendServer;
import com.example.dxmarketaide.custom.ParamConstant;
import com.example.dxmarketaide.custom.SPUtil;
import com.example.dxmarketaide.mode.BlueWaterActivity;
import com.example.dxmarketaide.mode.TaskCreationBlendActivity;
import com.example.dxmarketaide.service.PhoneCallOutState;
import com.example.dxmarketaide.task.TaskParticularsActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * Runs each test against a fresh backend stand-in on 127.0.0.1, with the app pointed at it, the
 * phone's permissions granted, an empty call log and the process-wide marks cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    /** The 新建任务 screen that {@link #openPools()} went through. */
    protected TaskCreationBlendActivity creation;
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
    public void startServer() {
        server = BackendServer.start();
        ParamConstant.baseUrl = server.appUrl();
        ParamConstant.ocrUrl = server.ocrUrl();
        ParamConstant.ossUrl = server.ossUrl();
        ParamConstant.userBean = null;
        TaskCreationBlendActivity.type = "";
        PhoneCallOutState.CALL_OUT = "";
        PhoneCallOutState.CALL_LINE = "";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.SEND_SMS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Before
    public void installCallLog() {
        callLogProvider = Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @After
    public void closeCallLog() {
        callLogProvider.shutdown();
    }

    /** Runs the main looper until the condition holds (answers arrive from OkGo's threads). */
    protected static void waitFor(Supplier<Boolean> condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.get()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    /** Waits for the next activity that the given one starts. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Builds the activity an intent names, as Android would start it, and keeps its lifecycle at hand. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds the activity an intent names, as Android would start it. */
    protected static <T extends Activity> T open(Intent intent) {
        return AppTest.<T>launch(intent).get();
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs the seeded user in from the launcher, by typing and clicking, and returns the home. */
    protected MainActivity login() {
        Activity login = open(nextStarted(open(MainActivity.class)));
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        MainActivity home = open(nextStarted(login));
        assertNotNull(ParamConstant.userBean);
        return home;
    }

    /** The seeded user in the server's state, for reading or changing it. */
    protected JsonObject serverUser() {
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /** Runs the main looper's clock forward by millis. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The phone's call state changes, and the main looper runs what that set off. */
    protected static void setCallState(int state) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setCallState(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone logs a call of number: seconds long, made at date. */
    protected static void logCall(String number, int seconds, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, seconds);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The activity's list, once it shows count rows. */
    protected static RecyclerView rows(Activity activity, int listId, int count) {
        RecyclerView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == count);
        return list;
    }

    /** The list's row at position: scrolled to and laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Logs in and opens 新建任务 -> 公海. */
    protected BlueWaterActivity openPools() {
        MainActivity home = login();
        home.findViewById(R.id.tv_main_create).performClick();
        creation = open(nextStarted(home));
        creation.findViewById(R.id.tv_task_blue_water).performClick();
        return open(nextStarted(creation));
    }

    /** Imports the 华东公海 pool (its quota: 3 numbers) as a new task and returns to the home. */
    protected MainActivity poolTask() {
        BlueWaterActivity pool = openPools();
        rows(pool, R.id.rv_task_list, 2);
        pool.findViewById(R.id.btn_blue_water).performClick();
        assertEquals(TaskParticularsActivity.class.getName(), nextStarted(pool).getComponent().getClassName());
        return open(MainActivity.class);
    }

    /** Opens the home's task, the only one (or its 回拨 word); the phone-dialing screen's guide is closed. */
    protected static <T extends Activity> ActivityController<T> openFirstTask(MainActivity home, boolean callBack) {
        View row = rows(home, R.id.rv_main_task, 1).getChildAt(0);
        (callBack ? row.findViewById(R.id.tv_main_task_callback) : row).performClick();
        ActivityController<T> controller = launch(nextStarted(home));
        if (!callBack) {
            Dialog guide = ShadowDialog.getLatestDialog();
            assertTrue(guide.isShowing());
            guide.findViewById(R.id.tv_dialog_task_guide_confirm).performClick();
            assertEquals("1", SPUtil.getData(controller.get(), "GuidanceC", ""));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }
}
