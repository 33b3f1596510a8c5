/*
 * Covers the path from the launcher through login to the home screen against the test server. A
 * seeded user's login saves the token, user id and login JSON through SPUtil and fills
 * ParamConstant.userBean. An empty password is stopped before any request, and a wrong one shows
 * the server's message. Once the token is replaced on the server, the next request clears the
 * saved login and leads through a dialog back to the login screen.
 */
package com.example.dxmarketaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.dxmarketaide.custom.GsonUtils;
import com.example.dxmarketaide.custom.ParamConstant;
import com.example.dxmarketaide.custom.SPUtil;
import com.example.dxmarketaide.login.LoginPhoneActivity;
import com.example.dxmarketaide.mine.ScannerActivity;
import com.example.dxmarketaide.mode.TaskCreationBlendActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher, login, home, and the logout that an expired session forces. */
public class LoginTest extends AppTest {

    @Test
    public void seededUserLogsInFromTheLauncherAndReachesTheHome() {
        MainActivity home = login();
        // The saved token must match the one the server issued, and the saved loginBean JSON must
        // parse back to the seeded user's name.
        assertEquals(serverUser().get("token").getAsString(), SPUtil.getData(home, "token", ""));
        assertEquals("1001", SPUtil.getData(home, "userId", ""));
        assertEquals("李晓明", GsonUtils.gsonToBean((String) SPUtil.getData(home, "loginBean", ""),
                com.example.dxmarketaide.bean.LoginBean.DataBean.class).getUserInfo().getName());
        assertEquals("个人", ParamConstant.userBean.getUserInfo().getType());
        // The create and scan buttons each start their own activity, read from the home's next
        // started intent.
        home.findViewById(R.id.tv_main_create).performClick();
        assertEquals(TaskCreationBlendActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.tv_main_scan).performClick();
        assertEquals(ScannerActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void emptyPasswordSendsNothingAndWrongPasswordShowsTheServersMessage() {
        // Without a saved login, opening MainActivity starts the login screen, which is then
        // opened from that intent.
        Activity login = open(nextStarted(open(MainActivity.class)));
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        // Only the phone is filled, so the app refuses locally and the server token stays empty.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        assertEquals("", serverUser().get("token").getAsString());

        ((EditText) login.findViewById(R.id.et_login_password)).setText("654321");
        login.findViewById(R.id.tv_login).performClick();
        waitForToast("账号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SPUtil.getData(login, "token", ""));
    }

    @Test
    public void anExpiredSessionClearsTheSavedLoginAndEndsOnTheLoginScreen() {
        MainActivity home = login();
        synchronized (server.state()) {
            // Replacing the server-side token invalidates the one the app saved at login.
            serverUser().addProperty("token", "replaced-elsewhere");
        }
        home.findViewById(R.id.tv_main_create).performClick();
        TaskCreationBlendActivity creation = open(nextStarted(home));
        // This button sends the next request, which the server turns down.
        creation.findViewById(R.id.tv_task_import_camera).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录已过期，请重新登录",
                ((TextView) dialog.findViewById(R.id.tv_dialog_center_message)).getText().toString());
        // The saved login is cleared before the user even confirms the dialog.
        assertEquals("", SPUtil.getData(creation, "token", ""));
        assertEquals("", SPUtil.getData(creation, "userId", ""));
        assertEquals("", SPUtil.getData(creation, "loginBean", ""));
        // Confirming starts the login screen and finishes both the creation and home activities.
        dialog.findViewById(R.id.tv_dialog_center_right).performClick();
        Intent next = nextStarted(creation);
        assertEquals(LoginPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(creation.isFinishing());
        assertTrue(home.isFinishing());
        assertNotNull(open(next));
    }
}
