/*
 * Tests joining a company by QR code. scanned() logs in, opens the scanner from the home screen,
 * answers its scan request with the QR text and checks that the company is shown; join() presses
 * 加入 and confirms a code typed into the dialog. The server decides whether the code is right, and
 * the tests then check the toast, the stored session values, the screens that close and the user's
 * record on the server.
 */
package com.example.dxmarketaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.dxmarketaide.custom.SPUtil;
import com.example.dxmarketaide.login.LoginPhoneActivity;
import com.example.dxmarketaide.mine.MyCustomCaptureActivity;
import com.example.dxmarketaide.mine.ScannerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Joining a company by its QR code: home's 扫码加入, the scan's answer, 加入 and the code dialog. */
public class ScannerTest extends AppTest {
    /**
     * The scanner reads this JSON; its name field is what tv_scan_name must show.
     */
    private static final String QR = "{\"companyId\":12,\"teamId\":3,\"name\":\"Acme\"}";

    /**
     * Kept so the success test can check that the home screen finishes too.
     */
    private MainActivity home;

    /** From the home's 扫码加入, answers the scanner with the company's QR text. */
    private ScannerActivity scanned() {
        home = login();
        home.findViewById(R.id.tv_main_scan).performClick();
        ScannerActivity scanner = open(nextStarted(home));
        shadowOf(scanner).getNextStartedActivity(); // the scan start, listed among the plain starts too
        ShadowActivity.IntentForResult scan = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(49374, scan.requestCode);
        assertEquals(MyCustomCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The capture screen's answer carries the scanned text under SCAN_RESULT.
        shadowOf(scanner).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", QR));
        assertEquals("Acme", text(scanner, R.id.tv_scan_name));
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.ll_scan).getVisibility());
        return scanner;
    }

    /** 加入, then the code typed into the dialog and 确定. */
    private static void join(ScannerActivity scanner, String code) {
        scanner.findViewById(R.id.tv_scan_add).performClick();
        // The code dialog is the latest one shown after 加入.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_code)).setText(code);
        dialog.findViewById(R.id.tv_dialog_code_confirm).performClick();
    }

    @Test
    public void theRightCodeJoinsTheCompanyAndEndsOnTheLoginScreen() {
        ScannerActivity scanner = scanned();
        join(scanner, "8888");
        waitForToast("加入成功，请重新登录");
        // A default of "x" means the empty string read back is a stored value and not the
        // fallback: token, userId and loginBean are each set to empty.
        assertEquals("", SPUtil.getData(scanner, "token", "x"));
        assertEquals("", SPUtil.getData(scanner, "userId", "x"));
        assertEquals("", SPUtil.getData(scanner, "loginBean", "x"));
        assertEquals(LoginPhoneActivity.class.getName(), nextStarted(scanner).getComponent().getClassName());
        assertTrue(scanner.isFinishing());
        // Both the scanner and the home screen close, which leaves only the login screen.
        assertTrue(home.isFinishing());
        synchronized (server.state()) {
            // The server changed the user from personal (个人) to company (企业) and took companyId 12
            // from the QR text.
            assertEquals("企业", serverUser().getAsJsonObject("userInfo").get("type").getAsString());
            assertEquals(12, serverUser().getAsJsonObject("userInfo").get("companyId").getAsInt());
        }
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndTheScreenStays() {
        ScannerActivity scanner = scanned();
        join(scanner, "1234");
        waitForToast("校验码错误");
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
        // The token is unchanged, so a wrong code keeps the session.
        assertEquals(token(), SPUtil.getData(scanner, "token", ""));
        synchronized (server.state()) {
            assertEquals("个人", serverUser().getAsJsonObject("userInfo").get("type").getAsString());
        }
    }

    private String token() {
        synchronized (server.state()) {
            return serverUser().get("token").getAsString();
        }
    }
}
