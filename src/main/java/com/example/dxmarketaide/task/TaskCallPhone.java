package com.example.dxmarketaide.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.example.dxmarketaide.custom.BottomDialogCenter;
import com.example.dxmarketaide.service.PhoneCallOutState;

/**
 * Places a task call. CALL_OUT is set to "task" first, so the dialing screen's listener tracks
 * the call that follows; when the call cannot be placed a dialog says so.
 */
public class TaskCallPhone {
    private Context mContext;
    private BottomDialogCenter bottomDialogCenter;

    public TaskCallPhone(Context context, BottomDialogCenter bottomDialogCenter) {
        this.mContext = context;
        this.bottomDialogCenter = bottomDialogCenter;
    }

    public void callPhone(String phone) {
        PhoneCallOutState.CALL_OUT = "task";
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            PhoneCallOutState.CALL_OUT = "";
            bottomDialogCenter.onHintDialog("温馨提示", "拨号失败，请检查拨打电话权限或SIM卡", "我知道了")
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomDialogCenter.bottomDialog.dismiss();
                        }
                    });
        }
    }
}
