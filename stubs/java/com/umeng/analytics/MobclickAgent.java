// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), not served by any registry: counting
// events is the analytics service's business, so the event id is only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "onEvent " + eventId + " from " + context.getClass().getSimpleName());
    }
}
