/*
 * Edits the settings for the phone's own dialing. Continuous dialing and the blank time come from
 * the seriesCall and blankTime keys of ParamConstant.userBean's config and are saved through
 * /login/updateUserConfig. Recording and the recording folder are read from and written to
 * SharedPreferences under record and RecordAddress. All four values are saved in the success
 * callback only, so a failed server update keeps the old local values too.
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
 * Dialing settings of the phone's own dialing: continuous dialing and the blank time go to the
 * user config on the server (and the cached user), recording and its folder stay on the phone.
 */
public class DialUpSettingsActivity extends BaseRecedeActivity {
    private Switch swSeriesCall;
    private EditText etBlankTime;
    private Switch swRecord;
    private EditText etRecordAddress;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dial_up_settings;
    }

    @Override
    protected String getAppBarTitle() {
        return "外显配置";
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
        swRecord = findViewById(R.id.sw_record);
        etRecordAddress = findViewById(R.id.et_record_address);
        LoginBean.DataBean.UserConfigBean userConfig = ParamConstant.userBean.getUserConfig();
        // Uses seriesCall and blankTime, not the cb-prefixed keys of the callback screen, so the
        // two screens keep separate values in the same config.
        swSeriesCall.setChecked("开".equals(userConfig.getSeriesCall()));
        etBlankTime.setText(userConfig.getBlankTime());
        // Recording shows as on only when the stored value is exactly 开; the first run shows it
        // off.
        swRecord.setChecked("开".equals(SPUtil.getData(mContext, "record", "")));
        etRecordAddress.setText((String) SPUtil.getData(mContext, "RecordAddress", ""));
    }

    private void onSave() {
        String blankTime = etBlankTime.getText().toString().trim();
        // An empty blank time stops the save before anything is sent or stored locally.
        if (TextUtils.isEmpty(blankTime)) {
            ToastUtil.showToast(mContext, "请输入间隔时间");
            return;
        }
        mapParam.put("seriesCall", swSeriesCall.isChecked() ? "开" : "关");
        mapParam.put("blankTime", blankTime);
        requestPostToken("/login/updateUserConfig", mapParam, true, new RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                LoginBean loginBean = JSON.parseObject(result, LoginBean.class);
                // On a nonzero code nothing is cached or stored, including the recording switch
                // and folder, and the screen stays open.
                if (loginBean.getCode() != 0) {
                    ToastUtil.showToast(mContext, loginBean.getMsg());
                    return;
                }
                // The returned user replaces the cached one in memory and in the loginBean
                // preference.
                ParamConstant.userBean = loginBean.getData();
                SPUtil.saveData(mContext, "loginBean", GsonUtils.toGsonString(ParamConstant.userBean));
                // The local recording settings are written only after the server accepts the
                // config.
                SPUtil.saveData(mContext, "record", swRecord.isChecked() ? "开" : "关");
                // The folder text is only trimmed. An empty value is stored as it is.
                SPUtil.saveData(mContext, "RecordAddress", etRecordAddress.getText().toString().trim());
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
