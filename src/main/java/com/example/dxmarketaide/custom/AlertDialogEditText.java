/*
 * Dialog asking for the company verification code; the code goes out as AnyEventType("校验码", code).
 */
package com.example.dxmarketaide.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.example.dxmarketaide.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Builds a fresh dialog on each onScannerDialog call. The code comes back through EventBus rather
 * than a return value, so only a screen registered with EventBus when it is posted receives it.
 */
public class AlertDialogEditText {

    private Context context;

    public AlertDialogEditText(Context context) {
        this.context = context;
    }

    public void onScannerDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_code, null);
        final Dialog dialog = new Dialog(context, R.style.BottomDialog);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 80% of the screen width; for example, 1080 px gives 864 px, and the cast drops
        // any fraction.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.getWindow().setAttributes(lp);
        final EditText etCode = view.findViewById(R.id.et_dialog_code);
        view.findViewById(R.id.tv_dialog_code_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etCode.getText().toString().trim();
                // Blank input, including spaces only since it was trimmed, keeps the dialog open
                // and shows a toast.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(context, "请输入校验码");
                    return;
                }
                // The dismiss runs first, so the dialog is already closing when subscribers handle
                // the event.
                dialog.dismiss();
                EventBus.getDefault().post(new AnyEventType("校验码", code));
            }
        });
        dialog.show();
    }
}
