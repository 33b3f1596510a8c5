/*
 * Base of the dialing screens: their shared state and the actions on a task's numbers (add from the
 * public pool or the company task, optimize, SMS templates).
 */
package com.example.dxmarketaide.custom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.dxmarketaide.bean.LoginBean;
import com.example.dxmarketaide.dao.beandao.Area;
import com.example.dxmarketaide.dao.beandao.Task;
import com.example.dxmarketaide.dao.beandao.TaskDetail;
import com.example.dxmarketaide.dao.utility.AreaDao;
import com.example.dxmarketaide.dao.utility.TaskDao;
import com.example.dxmarketaide.dao.utility.TaskDetailDao;
import com.example.dxmarketaide.dao.utility.UploadDao;
import com.example.dxmarketaide.mode.BlueWaterAddActivity;
import com.example.dxmarketaide.service.PhoneCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds taskId, the local task that onTaskImportAdd adds numbers to and onNumberOptimize reads its
 * not-dialed numbers from, so a subclass must set it before either runs.
 */
public class BaseTaskAddActivity extends MyProgressBaseActivity {

    protected Task task;
    protected int taskId;
    protected List<TaskDetail> dataBeans = new ArrayList<>();
    protected int checkIndex;
    protected String phone;
    protected int id;
    protected TaskDao taskDao;
    protected TaskDetailDao taskDetailDao;
    protected UploadDao uploadDao;
    protected PhoneCallManager phoneCallManager;
    protected BaseQuickAdapter<TaskDetail, BaseViewHolder> myAdapter;

    /**
     * 个人任务添加号码: public-pool import into this task
     */
    public void onMenuTaskAdd(int taskId) {
        // taskId goes into the bundle as a String under "taskId", so the opened screen must read
        // it with getString, not getInt.
        Bundle bundle = new Bundle();
        bundle.putString("taskId", taskId + "");
        enterActivity(bundle, BlueWaterAddActivity.class);
    }

    /**
     * 企业任务添加号码: the company task's next numbers are added to this task
     */
    public void onTaskImportAdd(int taskIdCompany, final TextView btn) {
        // The button is disabled so a second tap cannot start a second import while this one is
        // running; onFinish turns it back on whatever the outcome.
        btn.setEnabled(false);
        Map<String, Object> map = new HashMap<>();
        map.put("taskId", taskIdCompany + "");
        requestPostToken("/task/importAdd", map, true, new MyProgressBaseActivity.RequestCallbackData() {
            // Carries the prepared numbers from onSuccess to onFinish; it stays null on an error
            // code or an empty answer, and then onFinish makes no follow-up request.
            private String phones;

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                JSONObject object = JSONObject.parseObject(result);
                JSONArray data = object.getJSONArray("data");
                // An error code, a missing data array and an empty one are all handled the same
                // way: the server's msg is shown and nothing is added.
                if (object.getIntValue("code") != 0 || data == null || data.size() == 0) {
                    ToastUtil.showToast(mContext, object.getString("msg"));
                    return;
                }
                // one "phone+name" entry per line
                StringBuilder numbers = new StringBuilder();
                // Example: [{phone:"13800000000",name:"Li"},{phone:"13900000000"}] becomes
                // "13800000000Li\n13900000000", because a missing name adds nothing.
                for (int i = 0; i < data.size(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    String name = item.getString("name");
                    if (i > 0) numbers.append("\n");
                    numbers.append(item.getString("phone")).append(name == null ? "" : name);
                }
                // The map is cleared before getUploadingNamePhone is handed it, because the later
                // insert looks up each phone's name in mobileMapParam and must not find names left
                // from an earlier import.
                mobileMapParam.clear();
                phones = ValidatorUtils.getUploadingNamePhone(numbers.toString(), mobileMapParam);
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
                // Runs after success, error or an empty answer alike, so the button cannot stay
                // disabled.
                btn.setEnabled(true);
                // started after this request's progress dialog is closed
                if (phones != null) {
                    // The numbers go to this screen's taskId, not to the company task they came
                    // from; requestPostTaskParticulars inserts whatever getCalledNum returns.
                    Map<String, Object> mapPhone = new HashMap<>();
                    mapPhone.put("phone", phones);
                    requestPostTaskParticulars("/task/getCalledNum", mapPhone, true, taskId);
                }
            }
        });
    }

    /**
     * 号码优化: after a confirm the server names the not-dialed numbers to drop for the saved area
     */
    public void onMenuTaskOptimize(int size, LoginBean.DataBean user) {
        // size only fills the message text; only the right button is wired here, and
        // onConfirmDialog already makes the left button dismiss the dialog.
        bottomDialogCenter.onConfirmDialog("号码优化", "当前任务共" + size + "个号码，是否对未拨打的号码进行优化？", "取消", "确定")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog is closed before the request starts, so only the
                        // progress dialog is shown while it runs.
                        bottomDialogCenter.bottomDialog.dismiss();
                        onNumberOptimize();
                    }
                });
    }

    private void onNumberOptimize() {
        // The list is final so that the callback later compares the server's answer against the
        // same rows whose phones were sent.
        final List<TaskDetail> noDialList = taskDetailDao.queryIsDialSize(taskId);
        StringBuilder phones = new StringBuilder();
        for (TaskDetail taskDetail : noDialList) {
            // Phones are joined with commas, e.g. "13800000000,13900000000"; with no undialed rows
            // the request still goes out with an empty phone string.
            if (phones.length() > 0) phones.append(",");
            phones.append(taskDetail.getPhone());
        }
        List<Area> areaList = new AreaDao(mContext).queryAll();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phones.toString());
        // Uses the name of the last row AreaDao returns, or an empty area when the table has no
        // rows.
        map.put("area", areaList.isEmpty() ? "" : areaList.get(areaList.size() - 1).getName());
        requestPostToken("/task/numberOptimize", map, true, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                JSONObject object = JSONObject.parseObject(result);
                if (object.getIntValue("code") != 0) {
                    ToastUtil.showToast(mContext, object.getString("msg"));
                    return;
                }
                JSONArray data = object.getJSONArray("data");
                // A code-0 answer with no data array is treated as nothing to drop.
                List<String> dropList = data == null ? new ArrayList<String>() : data.toJavaList(String.class);
                int n = 0;
                // Only rows that are both undialed and named by the server are deleted, one
                // deleteById each, so a phone held by two rows removes both and counts twice in n.
                for (TaskDetail taskDetail : noDialList) {
                    if (dropList.contains(taskDetail.getPhone())) {
                        taskDetailDao.deleteById(taskDetail.getId());
                        n++;
                    }
                }
                ToastUtil.showToast(mContext, "优化完成，已移除" + n + "个号码");
                // Screens listening for the 号码优化 event reload after the deletions, because the
                // rows were removed straight from the table.
                EventBus.getDefault().post(new AnyEventType("号码优化", ""));
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 短信模板: the chosen template is sent to phone
     */
    public void onSmsModelList(final String phone) {
        // A GET with no parameters; requestGet still sends the stored token header.
        requestGet("/task/smsModelList", new HashMap<String, Object>(), true, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                JSONObject object = JSONObject.parseObject(result);
                final JSONArray data = object.getJSONArray("data");
                if (object.getIntValue("code") != 0) {
                    ToastUtil.showToast(mContext, object.getString("msg"));
                    return;
                }
                // A code-0 answer with no templates gets its own toast rather than an empty
                // chooser.
                if (data == null || data.size() == 0) {
                    ToastUtil.showToast(mContext, "暂无短信模板");
                    return;
                }
                // titles is built in the same order as data, so which in the click handler picks
                // the content of the chosen title.
                String[] titles = new String[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    titles[i] = data.getJSONObject(i).getString("title");
                }
                new AlertDialog.Builder(mContext)
                        .setTitle("选择短信模板")
                        .setItems(titles, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The content goes out as a single text message with no sent or
                                // delivery intents, so the toast and the 发送短信成功 event follow this
                                // call straight away.
                                SmsManager.getDefault().sendTextMessage(phone, null, data.getJSONObject(which).getString("content"), null, null);
                                ToastUtil.showToast(mContext, "短信发送成功");
                                EventBus.getDefault().post(new AnyEventType("发送短信成功", phone));
                            }
                        })
                        .show();
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 关闭打开的弹窗
     */
    public void cancelDialog() {
        // Closes the progress dialog first, then the last shared dialog; the null check covers a
        // screen that has never shown one.
        dismissDialog();
        if (bottomDialogCenter.bottomDialog != null && bottomDialogCenter.bottomDialog.isShowing()) {
            bottomDialogCenter.bottomDialog.dismiss();
        }
    }
}
