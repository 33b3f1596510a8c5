/*
 * The shared dialogs of a screen. bottomDialog is the one shown last, so callers can dismiss it
 * from the listener they set on the returned button.
 */
package com.example.dxmarketaide.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.dxmarketaide.R;

public class BottomDialogCenter {

    public Dialog bottomDialog;
    private Context context;

    public BottomDialogCenter(Context context) {
        this.context = context;
    }

    /**
     * 单按钮提示框; returns the button, whose click the caller sets
     */
    public TextView onHintDialog(String title, CharSequence msg, String btn) {
        View view = onShowDialog(R.layout.dialog_center, Gravity.CENTER);
        bottomDialog.setCancelable(false);
        ((TextView) view.findViewById(R.id.tv_dialog_center_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_dialog_center_message)).setText(msg);
        view.findViewById(R.id.tv_dialog_center_left).setVisibility(View.GONE);
        TextView tvRight = view.findViewById(R.id.tv_dialog_center_right);
        tvRight.setText(btn);
        return tvRight;
    }

    /**
     * 确认框: left dismisses; returns the right button, whose click the caller sets
     */
    public TextView onConfirmDialog(String title, CharSequence msg, String left, String right) {
        View view = onShowDialog(R.layout.dialog_center, Gravity.CENTER);
        ((TextView) view.findViewById(R.id.tv_dialog_center_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_dialog_center_message)).setText(msg);
        TextView tvLeft = view.findViewById(R.id.tv_dialog_center_left);
        tvLeft.setText(left);
        final Dialog dialog = bottomDialog;
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tvRight = view.findViewById(R.id.tv_dialog_center_right);
        tvRight.setText(right);
        return tvRight;
    }

    /**
     * 权限说明, shown at the top while the system asks
     */
    public void onPermissionDialog(String msg) {
        View view = onShowDialog(R.layout.dialog_permission, Gravity.TOP);
        ((TextView) view.findViewById(R.id.tv_dialog_permission_message)).setText(msg);
    }

    /**
     * 任务引导, shown until its button is pressed once
     */
    public void showTaskCustomDialog() {
        if (!TextUtils.isEmpty((String) SPUtil.getData(context, "GuidanceC", ""))) return;
        View view = onShowDialog(R.layout.dialog_task_guide, Gravity.CENTER);
        final Dialog dialog = bottomDialog;
        view.findViewById(R.id.tv_dialog_task_guide_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtil.saveData(context, "GuidanceC", "1");
                dialog.dismiss();
            }
        });
    }

    /**
     * centred dialogs take 80% of the screen width, the top one all of it
     */
    private View onShowDialog(int layoutResId, int gravity) {
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        bottomDialog = new Dialog(context, R.style.BottomDialog);
        bottomDialog.setContentView(view);
        Window window = bottomDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = gravity == Gravity.TOP ? WindowManager.LayoutParams.MATCH_PARENT
                : (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(gravity);
        bottomDialog.show();
        return view;
    }
}
