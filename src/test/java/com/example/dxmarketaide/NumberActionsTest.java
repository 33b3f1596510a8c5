/*
 * Exercises the per-number buttons of the task screen, in both its phone-dialing and call-back
 * forms, against the test server. dialAndHangUp and callBackAndHangUp bring a screen to the state
 * after a finished call on the first number. The tests then collect, text, blacklist, open WeChat,
 * optimize or add company numbers. Results are checked in three places: the next started intents
 * and sent SMS, the top icon of each action button, and the server's JSON state. serverCalls
 * filters the server's uploaded call log by number. The uploads arrive later, so the tests idle
 * and poll for them.
 */
package com.example.dxmarketaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Acting on the current number while dialing: collect, SMS, blacklist, optimize, company add. */
public class NumberActionsTest extends AppTest {

    /** 开始 on the phone-dialing screen: the number is called, answered for 42 s and hung up. */
    private static void dialAndHangUp(Activity screen, String phone) {
        // Start dials at once; the dial intent is consumed and checked against the expected
        // number.
        screen.findViewById(R.id.tv_task_menu_start).performClick();
        assertEquals("tel:" + phone, nextStarted(screen).getData().toString());
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // A 42-second call is logged while off-hook, before the phone returns to idle.
        logCall(phone, 42, System.currentTimeMillis());
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        idleFor(1000);
        // One second after hang-up, the call-operation panel is expected to be visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_call_operation).getVisibility());
    }

    /** The numbers of the newest task, from the app's database. */
    private static List<TaskDetail> details(Context context) {
        // Each test here holds a single task, so the first row of queryAll is that task.
        return new TaskDetailDao(context).queryByTask(new TaskDao(context).queryAll().get(0).getId());
    }

    private static int topIcon(Activity screen, int id) {
        // Index 1 of getCompoundDrawables is the top drawable; its shadow tells which resource it
        // was made from, so icon states can be compared by id.
        return shadowOf(((TextView) screen.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** The calls the server has logged for a number. */
    private List<JsonObject> serverCalls(String phone) {
        List<JsonObject> found = new ArrayList<>();
        // Reads the live call log under the lock, keeping only the entries whose phone matches.
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray("callLog")) {
                if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                    found.add(e.getAsJsonObject());
                }
            }
        }
        return found;
    }

    /** 开始 on the call-back screen: the first number rings, is answered and hung up, leaving its Upload row. */
    private static void callBackAndHangUp(Activity screen) {
        screen.findViewById(R.id.tv_task_menu_start).performClick();
        // Start on the call-back screen sends a request instead of dialing, confirmed by a toast.
        waitForToast("请求已发送");
        // The phone rings, is answered and goes idle, as an incoming callback would.
        setCallState(TelephonyManager.CALL_STATE_RINGING);
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        UploadDao uploads = new UploadDao(screen);
        int id = details(screen).get(0).getId();
        // The Upload row is looked up by the first detail's id and polled until the screen has
        // written it.
        waitFor(() -> uploads.queryByTask(id) != null);
    }

    @Test
    public void collectingTheCalledNumberSavesItOnTheServerOpensWeChatAndMarksTheUpload() {
        collectTheCalledNumberWithAutoWeChat(false);
    }

    @Test
    public void collectingOnTheCallBackScreenAlsoMarksTheUploadForWeChat() {
        collectTheCalledNumberWithAutoWeChat(true);
    }

    private void collectTheCalledNumberWithAutoWeChat(boolean callBack) {
        synchronized (server.state()) {
            // With auto-send to WeChat on and a com.tencent.mm package installed, collecting is
            // expected to open WeChat too.
            serverUser().getAsJsonObject("userConfig").addProperty("autoSendWechatSwitch", "开");
        }
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Activity screen = openFirstTask(poolTask(), callBack).get();
        if (callBack) {
            callBackAndHangUp(screen);
        } else {
            dialAndHangUp(screen, "13511110001");
        }

        // Collect opens CollectPhoneCompileActivity; saving a name and remark finishes it.
        screen.findViewById(R.id.tv_task_call_collect).performClick();
        Activity collect = open(nextStarted(screen));
        assertTrue(collect instanceof CollectPhoneCompileActivity);
        ((EditText) collect.findViewById(R.id.et_collect_name)).setText("张总");
        ((EditText) collect.findViewById(R.id.et_collect_remark)).setText("下周回访");
        collect.findViewById(R.id.tv_app_bar_right).performClick();
        waitFor(collect::isFinishing);

        // After saving, the collect icon turns on and the server holds the number with the remark.
        assertEquals(R.drawable.icon_task_phone_collect_on, topIcon(screen, R.id.tv_task_call_collect));
        JsonObject saved = server.state().getAsJsonArray("collected").get(0).getAsJsonObject();
        assertEquals("13511110001", saved.get("phone").getAsString());
        assertEquals("下周回访", saved.get("remark").getAsString());
        // WeChat's launcher is started with the number copied to the clipboard.
        Intent weChatStarted = nextStarted(screen);
        assertEquals("com.tencent.mm.ui.LauncherUI", weChatStarted.getComponent().getClassName());
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13511110001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Six idle seconds pass before the test polls for the upload, which must flag both the
        // collect and the WeChat step.
        idleFor(6000);
        waitFor(() -> !serverCalls("13511110001").isEmpty());
        JsonObject upload = serverCalls("13511110001").get(0);
        assertEquals("是", upload.get("isCollect").getAsString());
        assertEquals("是", upload.get("isWechat").getAsString());
        // the call-back screen sent the name with its callback request, before the collect
        assertEquals(callBack ? "张先生" : "张总", upload.get("name").getAsString());
    }

    @Test
    public void aTemplateSmsGoesToTheCalledNumberOnTheCallBackScreenAndTheUploadSaysSo() {
        Activity screen = openFirstTask(poolTask(), true).get();
        callBackAndHangUp(screen);

        screen.findViewById(R.id.tv_task_call_note).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);  // the templates, not the progress
        // Template 1 is sent as an SMS to the called number, and the SMS icon changes to its "no"
        // state.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13511110001", sms.getDestinationAddress());
        assertEquals("您好，刚才给您来电未接通，如有需要请回电，祝您生活愉快！", sms.getText());
        assertEquals(R.drawable.icon_task_phone_note_no, topIcon(screen, R.id.tv_task_call_note));

        // The later upload for the number must carry isMsg 是.
        idleFor(6000);
        waitFor(() -> !serverCalls("13511110001").isEmpty());
        assertEquals("是", serverCalls("13511110001").get(0).get("isMsg").getAsString());
    }

    /** Before any call: WeChat, a template SMS and 拉黑 on the first number, then the screen. */
    private Activity actBeforeAnyCall(boolean callBack) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // This install also carries a signature, unlike the one in the collect test.
        weChat.signatures = new Signature[]{new Signature("30820001")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Activity screen = openFirstTask(poolTask(), callBack).get();
        // Before any call, WeChat can be opened on the current number and its icon turns on.
        screen.findViewById(R.id.tv_task_call_wx).performClick();
        assertEquals("com.tencent.mm.ui.LauncherUI", nextStarted(screen).getComponent().getClassName());
        assertEquals(R.drawable.icon_task_phone_wx_on, topIcon(screen, R.id.tv_task_call_wx));

        screen.findViewById(R.id.tv_task_call_note).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        // Template 0 goes to the first number even though it has not been called.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("13511110001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(R.drawable.icon_task_phone_note_no, topIcon(screen, R.id.tv_task_call_note));

        // Confirming the blacklist screen adds the first number to the server blacklist.
        screen.findViewById(R.id.tv_task_blacklist).performClick();
        Activity black = open(nextStarted(screen));
        black.findViewById(R.id.tv_blacklist_confirm).performClick();
        waitFor(black::isFinishing);
        assertTrue(server.state().getAsJsonArray("blacklist").toString().contains("13511110001"));
        // The screen is returned so each caller can check how the next number is reached.
        return screen;
    }

    @Test
    public void beforeAnyCallThePhoneScreenActsOnTheNumberAndBlacklistingDialsTheNext() {
        Activity screen = actBeforeAnyCall(false);
        // On the phone screen, blacklisting moves on by dialing the second number.
        assertEquals("tel:13511110002", nextStarted(screen).getData().toString());
    }

    @Test
    public void beforeAnyCallTheCallBackScreenActsOnTheNumberAndBlacklistingCallsTheNext() {
        actBeforeAnyCall(true);
        // On the call-back screen, the next number is requested from the server instead, so the
        // test polls the server's sessions for a "B" entry holding the second number.
        waitFor(() -> {
            synchronized (server.state()) {
                return server.state().getAsJsonObject("sessions").toString().contains("\"B\":\"13511110002\"");
            }
        });
    }

    @Test
    public void blacklistingTheCalledNumberUploadsItAsBlackAndDialsTheNextOne() {
        Activity screen = openFirstTask(poolTask(), false).get();
        dialAndHangUp(screen, "13511110001");

        // Blacklisting after the call opens BlacklistPhoneCompileActivity, and confirming finishes
        // it.
        screen.findViewById(R.id.tv_task_blacklist).performClick();
        Activity black = open(nextStarted(screen));
        assertTrue(black instanceof BlacklistPhoneCompileActivity);
        black.findViewById(R.id.tv_blacklist_confirm).performClick();
        waitFor(black::isFinishing);

        assertTrue(server.state().getAsJsonArray("blacklist").toString().contains("13511110001"));
        // The second number is dialed next.
        assertEquals("tel:13511110002", nextStarted(screen).getData().toString());
        waitFor(() -> !serverCalls("13511110001").isEmpty());
        // The first number's upload carries isBlack as "1", not the 是 used by the other flags, and
        // the count reads 1/3.
        assertEquals("1", serverCalls("13511110001").get(0).get("isBlack").getAsString());
        assertEquals("1/3", text(screen, R.id.tv_task_particulars_sum));
    }

    @Test
    public void optimizingAsksForTheAreaFirstThenDropsTheBlacklistedNumber() {
        // The second number is blacklisted on the server before the screen opens, so optimizing
        // has something to drop.
        MainActivity home = poolTask();
        synchronized (server.state()) {
            server.state().getAsJsonArray("blacklist").add("13511110002");
        }
        // the screen was left at the third number last time
        Task task = new TaskDao(home).queryAll().get(0);
        // Storing sign "2" before opening makes the screen resume at the third number.
        task.setSign("2");
        new TaskDao(home).updateTaskAll(task);
        Activity screen = openFirstTask(home, false).get();
        screen.findViewById(R.id.tv_task_menu_optimize).performClick();
        // Without a set area, optimize shows a toast and opens PersonalCenterActivity instead.
        assertEquals("请先设置当前地区!", ShadowToast.getTextOfLatestToast());
        Activity center = open(nextStarted(screen));
        assertTrue(center instanceof PersonalCenterActivity);
        ((EditText) center.findViewById(R.id.et_area)).setText("杭州");
        center.findViewById(R.id.tv_app_bar_right).performClick();
        // Saving the area finishes the personal center within the click, with no polling needed.
        assertTrue(center.isFinishing());

        screen.findViewById(R.id.tv_task_menu_optimize).performClick();
        // The second optimize press asks for confirmation, which the dialog's right button gives.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_center_right).performClick();
        RecyclerView list = screen.findViewById(R.id.rv_task_particulars);
        // Once the list shrinks to two rows, the blacklisted number is gone from the database, the
        // count reads 0/2 and the task's calledNum is "2".
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("0/2", text(screen, R.id.tv_task_particulars_sum));
        for (TaskDetail detail : details(screen)) {
            assertFalse(detail.getPhone().equals("13511110002"));
        }
        assertEquals("2", new TaskDao(screen).queryAll().get(0).getCalledNum());
        // two numbers are left, so dialing starts again at the first
        screen.findViewById(R.id.tv_task_menu_start).performClick();
        assertEquals("tel:13511110001", nextStarted(screen).getData().toString());
    }

    @Test
    public void aFinishedCompanyTaskTakesItsNextNumbersAndAnUnfinishedOneIsRefused() {
        synchronized (server.state()) {
            // The user becomes a company user before login, so the home offers company tasks.
            serverUser().getAsJsonObject("userInfo").addProperty("type", "企业");
        }
        MainActivity home = login();
        // A local company task with server task id 501 is seeded with two numbers, both inserted
        // with the same flag values.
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
        // Opening a fresh home lists the inserted task; true opens it on the call-back screen.
        Activity screen = openFirstTask(open(MainActivity.class), true).get();
        TextView add = screen.findViewById(R.id.tv_task_menu_add);
        add.performClick();
        RecyclerView list = screen.findViewById(R.id.rv_task_particulars);
        // Add fetches three more numbers from the server: the list grows from 2 to 5 and the count
        // reads 2/5. The new rows carry the server's phone and name and company id 501.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("2/5", text(screen, R.id.tv_task_particulars_sum));
        List<TaskDetail> details = details(screen);
        assertEquals("13612340001", details.get(2).getPhone());
        assertEquals("周女士", details.get(2).getName());
        assertEquals(501, details.get(4).getTaskIdCompany());
        // The add button stays enabled after a successful add.
        assertTrue(add.isEnabled());

        // A second add is refused with a toast, because the new numbers are not yet done. The
        // server's first company task still holds 4 numbers.
        add.performClick();
        assertEquals("请先完成当前任务~", ShadowToast.getTextOfLatestToast());
        assertEquals(4, server.state().getAsJsonArray("companies").get(0).getAsJsonObject()
                .getAsJsonArray("tasks").get(0).getAsJsonObject().getAsJsonArray("numbers").size());
    }
}
