/*
 * Edits the callback dialing settings held in the cached user config. onCreate reads cbSeriesCall
 * and cbBlankTime from ParamConstant.userBean. Saving posts both to /login/updateUserConfig. On
 * success it replaces ParamConstant.userBean with the returned user and stores it as JSON under
 * loginBean. This screen shares that user object with DialUpSettingsActivity, which writes the
 * seriesCall and blankTime keys instead.
 */
package com.example.dxmarketaide.set.dial;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.example.dxmarketaide.R;
import com.example.dxmarketaide.bean.LoginBean;
import com.example.dxmarketaide.custom.BaseRecedeActivity;
import com.example.dxmarketaide.custom.GsonUtils;
import com.example.dxmarketaide.custom.ParamConstant;
import com.example.dxmarketaide.custom.SPUtil;
import com.example.dxmarketaide.custom.ToastUtil;

/**
 * Settings of callback dialing: continuous dialing and the blank time, kept in the user config on
 * the server and in the cached user.
 */
public class DialCircuitSetActivity extends BaseRecedeActivity {
    private Switch swSeriesCall;
    private EditText etBlankTime;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dial_circuit_set;
    }

    @Override
    protected String getAppBarTitle() {
        return "回拨模式";
    }

    @Override
    protected String getAppBarRight() {
        return "保存";
    }

    @Override
    protected View.OnClickListener getClickBarRight() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewViewById(true);
        swSeriesCall = findViewById(R.id.sw_series_call);
        etBlankTime = findViewById(R.id.et_blank_time);
        LoginBean.DataBean.UserConfigBean userConfig = ParamConstant.userBean.getUserConfig();
        // The switch is on only when the stored value is exactly 开. Any other value, including
        // null, shows it off.
        swSeriesCall.setChecked("开".equals(userConfig.getCbSeriesCall()));
        etBlankTime.setText(userConfig.getCbBlankTime());
    }

    private void onSave() {
        String blankTime = etBlankTime.getText().toString().trim();
        // Only emptiness is checked. The trimmed text is sent as it is, with no number check here.
        if (TextUtils.isEmpty(blankTime)) {
            ToastUtil.showToast(mContext, "请输入间隔时间");
            return;
        }
        // The switch state goes to the server as 开 or 关, the same words the onCreate check
        // compares against.
        mapParam.put("cbSeriesCall", swSeriesCall.isChecked() ? "开" : "关");
        mapParam.put("cbBlankTime", blankTime);
        requestPostToken("/login/updateUserConfig", mapParam, true, new RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                LoginBean loginBean = JSON.parseObject(result, LoginBean.class);
                // On a nonzero code the message is shown, the cached user stays unchanged and the
                // screen stays open, so the user can retry.
                if (loginBean.getCode() != 0) {
                    ToastUtil.showToast(mContext, loginBean.getMsg());
                    return;
                }
                // The whole cached user is replaced with the server's copy, so other screens
                // reading ParamConstant.userBean see the new config.
                ParamConstant.userBean = loginBean.getData();
                SPUtil.saveData(mContext, "loginBean", GsonUtils.toGsonString(ParamConstant.userBean));
                ToastUtil.showToast(mContext, "保存成功");
                finish();
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
