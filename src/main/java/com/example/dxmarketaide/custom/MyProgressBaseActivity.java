/*
 * Progress dialog and the server requests every screen makes: token header, JSON body for posts,
 * the 501 logout dialog, the HTML-page and network-error toasts, and the two requests that put
 * getCalledNum answers into the local task tables.
 */
package com.example.dxmarketaide.custom;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.dxmarketaide.dao.beandao.Task;
import com.example.dxmarketaide.dao.beandao.TaskDetail;
import com.example.dxmarketaide.dao.operation.DatabaseHelper;
import com.example.dxmarketaide.dao.utility.TaskDao;
import com.example.dxmarketaide.dao.utility.TaskDetailDao;
import com.example.dxmarketaide.login.LoginPhoneActivity;
import com.example.dxmarketaide.task.TaskParticularsActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Every request is wrapped by newCallback, which calls the caller's RequestCallbackData methods
 * after its own checks and dialog handling.
 */
public class MyProgressBaseActivity extends BaseActivity {

    /**
     * onSuccess only receives bodies that are non-empty, are not an HTML page and do not carry
     * code 501; onFinish is called after the progress dialog has been dismissed.
     */
    public interface RequestCallbackData {
        void onStart();

        void onSuccess(String result);

        void onError();

        void onFinish();
    }

    /**
     * Lookup from phone to name that requestPostTaskParticulars reads when its answer arrives, so
     * it must still hold the names of the numbers being added at that moment.
     */
    protected Map<String, Object> mobileMapParam = new HashMap<>();
    /**
     * Created on first use and then reused for every request on this screen.
     */
    private ProgressDialog progressDialog;

    protected void showDialog() {
        // A finishing activity cannot show a new window, so no dialog is shown then.
        if (isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Overlapping requests show the same dialog only once.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissDialog() {
        // a request may finish after the screen is gone
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    protected void requestGet(String route, Map<String, Object> map, boolean isShowDialog, RequestCallbackData cb) {
        GetRequest<String> request = OkGo.get(ParamConstant.baseUrl + route);
        // Both request kinds send the stored login token as a "token" header.
        request.headers("token", (String) SPUtil.getData(mContext, "token", ""));
        // For GET, each map entry becomes a query parameter, its value converted with
        // String.valueOf.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            request.params(entry.getKey(), String.valueOf(entry.getValue()));
        }
        request.execute(newCallback(isShowDialog, cb));
    }

    protected void requestPostToken(String route, Map<String, Object> map, boolean isShowDialog, RequestCallbackData cb) {
        PostRequest<String> request = OkGo.post(ParamConstant.baseUrl + route);
        request.headers("token", (String) SPUtil.getData(mContext, "token", ""));
        // For POST, the whole map is sent as one JSON body, so values keep their JSON types;
        // callers pass ids as strings, e.g. "12".
        request.upJson(gson.toJson(map));
        request.execute(newCallback(isShowDialog, cb));
    }

    private StringCallback newCallback(final boolean isShowDialog, final RequestCallbackData cb) {
        return new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                cb.onStart();
                if (isShowDialog) {
                    showDialog();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String s = response.body();
                // An empty body skips the caller's onSuccess entirely.
                if (TextUtils.isEmpty(s)) return;
                // An HTML page, such as a server error page, is shown raw in a toast instead of
                // being parsed as JSON.
                if (s.contains("DOCTYPE html")) {
                    ToastUtil.showToast(mContext, s);
                    return;
                }
                JSONObject object = JSONObject.parseObject(s);
                // Code 501 is handled here and never reaches the caller's onSuccess.
                if (object.getIntValue("code") == 501) {
                    onLoginExpired(object.getString("msg"));
                    return;
                }
                cb.onSuccess(s);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The network toast comes from here, so a caller's onError only does its own
                // cleanup.
                ToastUtil.showToast(mContext, "网络连接异常，请检查网络是否开启!");
                cb.onError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog is dismissed before cb.onFinish, which lets a caller start a
                // follow-up request from onFinish with its own dialog.
                if (isShowDialog) {
                    dismissDialog();
                }
                cb.onFinish();
            }
        };
    }

    /**
     * 登录过期: clear the session, then the dialog's button goes back to the login screen
     */
    private void onLoginExpired(String msg) {
        // The token, user id and saved login are cleared before the dialog appears, so the session
        // is gone even if the dialog is never pressed.
        SPUtil.saveData(mContext, "token", "");
        SPUtil.saveData(mContext, "userId", "");
        SPUtil.saveData(mContext, "loginBean", "");
        // msg is rendered as HTML; onHintDialog makes the dialog non-cancelable, so its single
        // button is the only way out.
        bottomDialogCenter.onHintDialog("温馨提示", Html.fromHtml(msg), "我知道了")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialogCenter.bottomDialog.dismiss();
                        // The login screen is started before exit() and finish() close this
                        // screen.
                        enterActivity(LoginPhoneActivity.class);
                        BaseActivity.exit();
                        finish();
                    }
                });
    }

    /**
     * 往任务中添加号码: the answer [{phone: count}] becomes TaskDetails of taskId, named from
     * mobileMapParam; the dialing screen reloads on the 添加任务 event.
     */
    protected void requestPostTaskParticulars(String route, Map<String, Object> mapParams, boolean isShowDialog, final int taskId) {
        requestPostToken(route, mapParams, isShowDialog, new RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                JSONObject object = JSONObject.parseObject(result);
                // Only a code-0 answer inserts anything; any other code shows the server's msg.
                if (object.getIntValue("code") != 0) {
                    ToastUtil.showToast(mContext, object.getString("msg"));
                    return;
                }
                // The company id comes from the stored Task; a missing task or an empty value
                // gives 0.
                Task task = new TaskDao(mContext).queryByTask(taskId);
                String taskIdCompany = task == null ? null : task.getTaskIdCompany();
                onInsertTaskDetail(object.getJSONArray("data"), taskId,
                        TextUtils.isEmpty(taskIdCompany) ? 0 : Integer.parseInt(taskIdCompany), mobileMapParam);
                // The 添加任务 event is posted after the transaction has ended, so a screen reloading
                // on it reads the new rows.
                EventBus.getDefault().post(new AnyEventType("添加任务", ""));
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
     * 新建个人任务: a Task named name with one TaskDetail per returned phone, then its dialing screen
     */
    protected void requestPostDialNumberName(String route, Map<String, Object> map, boolean isShowDialog, final String name, final Map<String, Object> mobileMap) {
        requestPostToken(route, map, isShowDialog, new RequestCallbackData() {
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
                // The answer's data array must be present here; calledNum is set to its entry
                // count, e.g. three entries give "3".
                JSONArray jsonArray = object.getJSONArray("data");
                Task task = new Task();
                task.setTaskName(name);
                task.setSign("0");
                task.setGraySize("0");
                task.setCalledNum(jsonArray.size() + "");
                task.setTaskIdCompany("0");
                // getId is read only after this insert, for both the details and the dialing
                // screen's "id" extra.
                new TaskDao(mContext).insert(task);
                onInsertTaskDetail(jsonArray, task.getId(), 0, mobileMap);

                Bundle bundle = new Bundle();
                bundle.putInt("id", task.getId());
                enterActivity(bundle, TaskParticularsActivity.class);
                // The creating screen is closed, so going back from the new task does not return
                // to it.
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

    /**
     * One TaskDetail per {phone: count} entry, all in one transaction
     */
    private void onInsertTaskDetail(JSONArray jsonArray, int taskId, int taskIdCompany, Map<String, Object> names) {
        TaskDetailDao dao = new TaskDetailDao(mContext);
        // The inserts run inside one transaction on the helper's writable database and are
        // committed together at the end.
        SQLiteDatabase database = DatabaseHelper.getInstance(mContext).getWritableDatabase();
        database.beginTransaction();
        try {
            // Each array entry may hold several phone keys, e.g.
            // [{"13800000000":2},{"13900000000":0,"13700000000":1}] gives three rows.
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject taskObject = jsonArray.getJSONObject(i);
                for (String key : taskObject.keySet()) {
                    // The phone's count is turned into text for the detail, e.g. 2 becomes "2".
                    TaskDetail taskDetail = new TaskDetail(key, "否", "否", "否", "否", "0", "0", taskObject.getIntValue(key) + "", "否", taskId, 0, taskIdCompany, "否");
                    // The name is looked up by phone in the map the caller passes.
                    taskDetail.setName(String.valueOf(names.get(key)));
                    dao.insert(taskDetail);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            // If an insert throws before setTransactionSuccessful, endTransaction in the finally
            // block rolls back the rows this loop had already inserted.
            database.endTransaction();
        }
    }
}
