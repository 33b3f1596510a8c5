/*
 * Shows the number passed in the phone extra and, on confirm, posts it as mobile to
 * /task/addBlack. The server's message is shown in every case. Only a zero code posts an
 * AnyEventType carrying 拉黑成功 through the default EventBus and closes the screen, so a failure
 * leaves it open to retry.
 */
package com.example.dxmarketaide.task;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.dxmarketaide.R;
import com.example.dxmarketaide.bean.BaseBean;
import com.example.dxmarketaide.custom.AnyEventType;
import com.example.dxmarketaide.custom.BaseRecedeActivity;
import com.example.dxmarketaide.custom.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Puts the number of the extra "phone" on the blacklist; the dialing screen moves on when it
 * receives 拉黑成功.
 */
public class BlacklistPhoneCompileActivity extends BaseRecedeActivity implements View.OnClickListener {
    private String phone;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_blacklist_phone;
    }

    @Override
    protected String getAppBarTitle() {
        return "加入黑名单";
    }

    @Override
    protected String getAppBarRight() {
        return null;
    }

    @Override
    protected View.OnClickListener getClickBarRight() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewViewById(true);
        phone = getIntent().getStringExtra("phone");
        ((TextView) findViewById(R.id.tv_blacklist_phone)).setText(phone);
        // Only the confirm view is given this listener, so onClick needs no check of which view
        // was tapped.
        findViewById(R.id.tv_blacklist_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The extra is read once in onCreate; a missing extra sends null as mobile.
        mapParam.put("mobile", phone);
        requestPostToken("/task/addBlack", mapParam, true, new RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = JSON.parseObject(result, BaseBean.class);
                // The message is shown before the code check, so failures and successes both show
                // it.
                ToastUtil.showToast(mContext, baseBean.getMsg());
                if (baseBean.getCode() == 0) {
                    // The event is posted before finish, so subscribers receive it while this
                    // screen is still closing.
                    EventBus.getDefault().post(new AnyEventType("拉黑成功", ""));
                    finish();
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
