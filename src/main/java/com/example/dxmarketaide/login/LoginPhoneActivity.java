/*
 * Phone and password sign-in screen. A click reads both fields, stops with a toast if either is
 * blank, and posts them to "/login/login" through the base class's requestPostToken using its
 * shared mapParam. The reply is parsed with fastjson into LoginBean. Code 0 stores the token, the
 * user id and the whole user data both in SPUtil and in ParamConstant.userBean, then opens
 * MainActivity and closes this screen. Any other code shows the server's message.
 */
package com.example.dxmarketaide.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.example.dxmarketaide.MainActivity;
import com.example.dxmarketaide.R;
import com.example.dxmarketaide.bean.LoginBean;
import com.example.dxmarketaide.custom.GsonUtils;
import com.example.dxmarketaide.custom.MyProgressBaseActivity;
import com.example.dxmarketaide.custom.ParamConstant;
import com.example.dxmarketaide.custom.SPUtil;
import com.example.dxmarketaide.custom.ToastUtil;

/**
 * Phone and password login. A successful login saves token, userId and the user data, then opens
 * the home screen.
 */
public class LoginPhoneActivity extends MyProgressBaseActivity implements View.OnClickListener {
    private EditText etLoginPhone;
    private EditText etLoginPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        onTheFirstLayout("login");
        etLoginPhone = findViewById(R.id.et_login_phone);
        etLoginPassword = findViewById(R.id.et_login_password);
        // Only the login button uses this listener, so onClick does not check which view was
        // clicked.
        findViewById(R.id.tv_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = etLoginPhone.getText().toString().trim();
        String password = etLoginPassword.getText().toString().trim();
        // Both values are trimmed first, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            ToastUtil.showToast(mContext, "请输入手机号和密码");
            return;
        }
        // mapParam belongs to the base class; put replaces the previous attempt's values for these
        // two keys.
        mapParam.put("phone", phone);
        mapParam.put("password", password);
        requestPostToken("/login/login", mapParam, true, new RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                LoginBean loginBean = JSON.parseObject(result, LoginBean.class);
                // Only code 0 counts as success; every other code goes to the message toast.
                if (loginBean.getCode() == 0) {
                    LoginBean.DataBean data = loginBean.getData();
                    SPUtil.saveData(mContext, "token", data.getToken());
                    // The +"" makes the id a String, so it is saved with putString and must be
                    // read back with a String default.
                    SPUtil.saveData(mContext, "userId", data.getUserInfo().getId() + "");
                    // The whole user data is stored as one JSON string so it can be rebuilt later
                    // without another login.
                    SPUtil.saveData(mContext, "loginBean", GsonUtils.toGsonString(data));
                    SPUtil.saveData(mContext, "guidance", "1");
                    // Set before MainActivity starts, so that screen finds the user already in
                    // memory.
                    ParamConstant.userBean = data;
                    enterActivity(MainActivity.class);
                    // Finishing removes the login screen from the back stack, so Back from the
                    // home screen does not return here.
                    finish();
                } else {
                    // Shows the server's own message for the failed login.
                    ToastUtil.showToast(mContext, loginBean.getMsg());
                }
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
