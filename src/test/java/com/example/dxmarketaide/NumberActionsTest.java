package com.example.dxmarketaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.dxmarketaide.dao.beandao.Task;
import com.example.dxmarketaide.dao.beandao.TaskDetail;
import com.example.dxmarketaide.dao.utility.TaskDao;
import com.example.dxmarketaide.dao.utility.TaskDetailDao;
import com.example.dxmarketaide.dao.utility.UploadDao;
import com.example.dxmarketaide.set.PersonalCenterActivity;
import com.example.dxmarketaide.task.BlacklistPhoneCompileActivity;
import com.example.dxmarketaide.task.CollectPhoneCompileActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Acting on the current number while dialing: collect, SMS, blacklist, optimize, company add. */
public class NumberActionsTest extends AppTest {

    /** The phone's call log: number, duration, date; what CallLog.Calls answers for "call_log". */
    public static class CallLogProvider extends ContentProvider {
        static final List<Object[]> calls = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls.DURATION, CallLog.Calls.DATE});
            for (int i = calls.size() - 1; i >= 0; i--) {
                Object[] call = calls.get(i);
                if (call[0].equals(args[0]) && (Long) call[2] >= Long.parseLong(args[1])) {
                    cursor.addRow(new Object[]{call[1], call[2]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
    public void callLog() {
        CallLogProvider.calls.clear();
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
    }

    /** Imports the 华东公海 pool (its quota: 3 numbers) as a new task and returns to the home. */
    private MainActivity poolTask() {
        MainActivity home = login();
        home.findViewById(R.id.tv_main_create).performClick();
        Activity creation = open(nextStarted(home));
        creation.findViewById(R.id.tv_task_blue_water).performClick();
        Activity pool = open(nextStarted(creation));
        waitFor(() -> ((RecyclerView) pool.findViewById(R.id.rv_task_list)).getAdapter() != null);
        pool.findViewById(R.id.btn_blue_water).performClick();
        nextStarted(pool);
        return open(MainActivity.class);
    }

    /** Opens the home's first task (or its 回拨 word); the phone-dialing screen's guide is closed. */
    private <T extends Activity> T openFirstTask(MainActivity home, boolean callBack) {
        View row = row(home.findViewById(R.id.rv_main_task), 0);
        (callBack ? row.findViewById(R.id.tv_main_task_callback) : row).performClick();
        T screen = open(nextStarted(home));
        if (!callBack) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_task_guide_confirm).performClick();
        }
        return screen;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void callState(int state) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** 开始 on the phone-dialing screen: the number is called, answered for 42 s and hung up. */
    private static void dialAndHangUp(Activity screen, String phone) {
        screen.findViewById(R.id.tv_task_menu_start).performClick();
        assertEquals("tel:" + phone, nextStarted(screen).getData().toString());
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        CallLogProvider.calls.add(new Object[]{phone, "42", System.currentTimeMillis()});
        callState(TelephonyManager.CALL_STATE_IDLE);
        idleFor(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_call_operation).getVisibility());
    }

    /** The numbers of the newest task, from the app's database. */
    private static List<TaskDetail> details(Context context) {
        return new TaskDetailDao(context).queryByTask(new TaskDao(context).queryAll().get(0).getId());
    }

    private static int topIcon(Activity screen, int id) {
        return shadowOf(((TextView) screen.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** The calls the server has logged for a number. */
    private List<JsonObject> serverCalls(String phone) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray("callLog")) {
                if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                    found.add(e.getAsJsonObject());
                }
            }
        }
        return found;
    }

    @Test
    public void collectingTheCalledNumberSavesItOnTheServerOpensWeChatAndMarksTheUpload() {
        synchronized (server.state()) {
            serverUser().getAsJsonObject("userConfig").addProperty("autoSendWechatSwitch", "开");
        }
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Activity screen = openFirstTask(poolTask(), false);
        dialAndHangUp(screen, "13511110001");

        screen.findViewById(R.id.tv_task_call_collect).performClick();
        Activity collect = open(nextStarted(screen));
        assertTrue(collect instanceof CollectPhoneCompileActivity);
        ((EditText) collect.findViewById(R.id.et_collect_name)).setText("张总");
        ((EditText) collect.findViewById(R.id.et_collect_remark)).setText("下周回访");
        collect.findViewById(R.id.tv_app_bar_right).performClick();
        waitFor(collect::isFinishing);

        assertEquals(R.drawable.icon_task_phone_collect_on, topIcon(screen, R.id.tv_task_call_collect));
        JsonObject saved = server.state().getAsJsonArray("collected").get(0).getAsJsonObject();
        assertEquals("13511110001", saved.get("phone").getAsString());
        assertEquals("下周回访", saved.get("remark").getAsString());
        Intent weChatStarted = nextStarted(screen);
        assertEquals("com.tencent.mm.ui.LauncherUI", weChatStarted.getComponent().getClassName());
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13511110001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        idleFor(6);
        waitFor(() -> !serverCalls("13511110001").isEmpty());
        JsonObject upload = serverCalls("13511110001").get(0);
        assertEquals("是", upload.get("isCollect").getAsString());
        assertEquals("是", upload.get("isWechat").getAsString());
        assertEquals("张总", upload.get("name").getAsString());
    }

    @Test
    public void aTemplateSmsGoesToTheCalledNumberOnTheCallBackScreenAndTheUploadSaysSo() {
        Activity screen = openFirstTask(poolTask(), true);
        screen.findViewById(R.id.tv_task_menu_start).performClick();
        waitForToast("请求已发送");
        callState(TelephonyManager.CALL_STATE_RINGING);
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        callState(TelephonyManager.CALL_STATE_IDLE);
        UploadDao uploads = new UploadDao(screen);
        int id = details(screen).get(0).getId();
        waitFor(() -> uploads.queryByTask(id) != null);

        screen.findViewById(R.id.tv_task_call_note).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);  // the templates, not the progress
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13511110001", sms.getDestinationAddress());
        assertEquals("您好，刚才给您来电未接通，如有需要请回电，祝您生活愉快！", sms.getText());
        assertEquals(R.drawable.icon_task_phone_note_no, topIcon(screen, R.id.tv_task_call_note));

        idleFor(6);
        waitFor(() -> !serverCalls("13511110001").isEmpty());
        assertEquals("是", serverCalls("13511110001").get(0).get("isMsg").getAsString());
    }

    @Test
    public void blacklistingTheCalledNumberUploadsItAsBlackAndDialsTheNextOne() {
        Activity screen = openFirstTask(poolTask(), false);
        dialAndHangUp(screen, "13511110001");

        screen.findViewById(R.id.tv_task_blacklist).performClick();
        Activity black = open(nextStarted(screen));
        assertTrue(black instanceof BlacklistPhoneCompileActivity);
        black.findViewById(R.id.tv_blacklist_confirm).performClick();
        waitFor(black::isFinishing);

        assertTrue(server.state().getAsJsonArray("blacklist").toString().contains("13511110001"));
        assertEquals("tel:13511110002", nextStarted(screen).getData().toString());
        waitFor(() -> !serverCalls("13511110001").isEmpty());
        assertEquals("1", serverCalls("13511110001").get(0).get("isBlack").getAsString());
        assertEquals("1/3", ((TextView) screen.findViewById(R.id.tv_task_particulars_sum)).getText().toString());
    }

    @Test
    public void optimizingAsksForTheAreaFirstThenDropsTheBlacklistedNumber() {
        MainActivity home = poolTask();
        synchronized (server.state()) {
            server.state().getAsJsonArray("blacklist").add("13511110002");
        }
        Activity screen = openFirstTask(home, false);
        screen.findViewById(R.id.tv_task_menu_optimize).performClick();
        assertEquals("请先设置当前地区!", ShadowToast.getTextOfLatestToast());
        Activity center = open(nextStarted(screen));
        assertTrue(center instanceof PersonalCenterActivity);
        ((EditText) center.findViewById(R.id.et_area)).setText("杭州");
        center.findViewById(R.id.tv_app_bar_right).performClick();
        assertTrue(center.isFinishing());

        screen.findViewById(R.id.tv_task_menu_optimize).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_center_right).performClick();
        RecyclerView list = screen.findViewById(R.id.rv_task_particulars);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("0/2", ((TextView) screen.findViewById(R.id.tv_task_particulars_sum)).getText().toString());
        for (TaskDetail detail : details(screen)) {
            assertFalse(detail.getPhone().equals("13511110002"));
        }
        assertEquals("2", new TaskDao(screen).queryAll().get(0).getCalledNum());
    }

    @Test
    public void aFinishedCompanyTaskTakesItsNextNumbersAndAnUnfinishedOneIsRefused() {
        synchronized (server.state()) {
            serverUser().getAsJsonObject("userInfo").addProperty("type", "企业");
        }
        MainActivity home = login();
        Task task = new Task();
        task.setTaskName("Acme 老客户回访");
        task.setSign("0");
        task.setMission("1");
        task.setTaskCompanyType("是");
        task.setTaskIdCompany("501");
        new TaskDao(home).insert(task);
        for (String phone : new String[]{"13612340098", "13612340099"}) {
            new TaskDetailDao(home).insert(new TaskDetail(phone, "否", "否", "否", "是", "2024-05-01 10:00:00",
                    "30", "1", "是", task.getId(), 1, 501, "是"));
        }
        Activity screen = openFirstTask(open(MainActivity.class), true);
        TextView add = screen.findViewById(R.id.tv_task_menu_add);
        add.performClick();
        RecyclerView list = screen.findViewById(R.id.rv_task_particulars);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("2/5", ((TextView) screen.findViewById(R.id.tv_task_particulars_sum)).getText().toString());
        List<TaskDetail> details = details(screen);
        assertEquals("13612340001", details.get(2).getPhone());
        assertEquals("周女士", details.get(2).getName());
        assertEquals(501, details.get(4).getTaskIdCompany());
        assertTrue(add.isEnabled());

        add.performClick();
        assertEquals("请先完成当前任务~", ShadowToast.getTextOfLatestToast());
        assertEquals(4, server.state().getAsJsonArray("companies").get(0).getAsJsonObject()
                .getAsJsonArray("tasks").get(0).getAsJsonObject().getAsJsonArray("numbers").size());
    }
}
