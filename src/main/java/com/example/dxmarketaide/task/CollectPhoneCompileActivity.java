/*
 * Lets the user save a task's number as a contact: onCreate loads the TaskDetail for the "id"
 * extra, shows its phone and prefills the name, and the app bar's right button runs onCollect.
 * onCollect posts phone, name and remark to /task/collect. Only a response with code 0 leads it to
 * update the local rows, show a toast, post an EventBus event and close the screen. A nonzero code
 * just shows the server's message.
 */
package com.example.dxmarketaide.task;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.dxmarketaide.R;
import com.example.dxmarketaide.bean.BaseBean;
import com.example.dxmarketaide.custom.AnyEventType;
import com.example.dxmarketaide.custom.BaseRecedeActivity;
import com.example.dxmarketaide.custom.ToastUtil;
import com.example.dxmarketaide.dao.beandao.TaskDetail;
import com.example.dxmarketaide.dao.beandao.Upload;
import com.example.dxmarketaide.dao.utility.TaskDetailDao;
import com.example.dxmarketaide.dao.utility.UploadDao;

import org.greenrobot.eventbus.EventBus;

/**
 * Collects the number of the task detail given as the int extra "id": name and remark go to the
 * server, and the pending Upload and the TaskDetail are marked 收藏.
 */
public class CollectPhoneCompileActivity extends BaseRecedeActivity {
    private TaskDetail taskDetail;
    private EditText etCollectName;
    private EditText etCollectRemark;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_collect_phone;
    }

    @Override
    protected String getAppBarTitle() {
        return "收藏号码";
    }

    @Override
    protected String getAppBarRight() {
        return "保存";
    }

    /**
     * The right app-bar button, labelled by getAppBarRight, is the save action.
     */
    @Override
    protected View.OnClickListener getClickBarRight() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCollect();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewViewById(true);
        // With no "id" extra the lookup uses 0, and the lines below read taskDetail at once, so
        // the extra must name a stored detail.
        taskDetail = new TaskDetailDao(mContext).queryById(getIntent().getIntExtra("id", 0));
        etCollectName = findViewById(R.id.et_collect_name);
        etCollectRemark = findViewById(R.id.et_collect_remark);
        ((TextView) findViewById(R.id.tv_collect_phone)).setText(taskDetail.getPhone());
        etCollectName.setText(taskDetail.getName());
    }

    private void onCollect() {
        // The name is trimmed, and it is final because the success callback reuses it for both
        // local rows.
        final String name = etCollectName.getText().toString().trim();
        // The inherited mapParam is filled in place, so a second save overwrites the same three
        // keys.
        mapParam.put("phone", taskDetail.getPhone());
        mapParam.put("name", name);
        mapParam.put("remark", etCollectRemark.getText().toString().trim());
        requestPostToken("/task/collect", mapParam, true, new RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = JSON.parseObject(result, BaseBean.class);
                // Any code other than 0 shows the server's message and returns, leaving both local
                // rows and the screen as they were.
                if (baseBean.getCode() != 0) {
                    ToastUtil.showToast(mContext, baseBean.getMsg());
                    return;
                }
                UploadDao uploadDao = new UploadDao(mContext);
                Upload upload = uploadDao.queryByTask(taskDetail.getId());
                // An Upload exists only for some details, so it is updated only when found; the
                // TaskDetail below is updated either way.
                if (upload != null) {
                    upload.setIsCollect("是");
                    upload.setName(name);
                    uploadDao.updateTaskAll(upload);
                }
                taskDetail.setIsCollect("是");
                taskDetail.setName(name);
                new TaskDetailDao(mContext).updateTaskAll(taskDetail);
                ToastUtil.showToast(mContext, "收藏成功");
                EventBus.getDefault().post(new AnyEventType("收藏成功", ""));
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
