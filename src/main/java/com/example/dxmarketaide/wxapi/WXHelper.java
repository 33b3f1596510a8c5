package com.example.dxmarketaide.wxapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WXHelper {

    /**
     * WeChat counts as installed when the SDK says so, or when its package com.tencent.mm is
     * found on the phone.
     */
    public static boolean isWxAppInstalled(Context context, IWXAPI api) {
        try {
            if (api != null && api.isWXAppInstalled()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
