// Stand-in for Acp (com.mylhyl.acp), not served by any registry: runtime permission requests. When every
// permission is already held the listener hears onGranted at once; otherwise AcpActivity (transparent,
// declared in the manifest) asks the system and reports back. One request waits at a time.
package com.mylhyl.acp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class Acp {

    static AcpOptions pendingOptions;
    static AcpListener pendingListener;

    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    public void request(AcpOptions options, AcpListener listener) {
        if (deniedPermissions(context, options.getPermissions()).isEmpty()) {
            listener.onGranted();
            return;
        }
        pendingOptions = options;
        pendingListener = listener;
        Intent intent = new Intent(context, AcpActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static List<String> deniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
