// Stand-in for Acp (com.mylhyl.acp), not served by any registry: the transparent screen that asks the system
// for the waiting request's permissions, reports onGranted or onDenied (the refused ones) and finishes.
// Manifest: <activity android:name="com.mylhyl.acp.AcpActivity"
//                     android:theme="@android:style/Theme.Translucent.NoTitleBar" />
package com.mylhyl.acp;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

public class AcpActivity extends Activity {

    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Acp.pendingOptions == null) {
            finish();
            return;
        }
        requestPermissions(Acp.pendingOptions.getPermissions(), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> denied = Acp.deniedPermissions(this, Acp.pendingOptions.getPermissions());
        AcpListener listener = Acp.pendingListener;
        Acp.pendingOptions = null;
        Acp.pendingListener = null;
        finish();
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
