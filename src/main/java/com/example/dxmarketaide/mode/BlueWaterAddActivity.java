/*
 * Lets the user pick one public pool from a server list and import numbers from it into the task
 * whose id arrives in the launch extras. onTaskSeaNum fetches the pools into seaList and shows
 * them with a single selection tracked by checkIndex. The button runs onTaskSeaImport, which pulls
 * up to the selected pool's quota of entries and joins them into one text. onGetCallNum sends that
 * text to the called-number route, and requestPostTaskParticulars saves each returned number as a
 * TaskDetail row, closes the screen and posts an EventBus event. All three requests send the
 * inherited mapParam, so keys put by one call stay in it for later calls.
 */
package com.example.dxmarketaide.mode;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.dxmarketaide.R;
import com.example.dxmarketaide.bean.TaskSeaImportBean;
import com.example.dxmarketaide.bean.TaskSeaListBean;
import com.example.dxmarketaide.custom.AnyEventType;
import com.example.dxmarketaide.custom.BaseActivity;
import com.example.dxmarketaide.custom.BaseRecedeActivity;
import com.example.dxmarketaide.custom.MyProgressBaseActivity;
import com.example.dxmarketaide.custom.ParamConstant;
import com.example.dxmarketaide.custom.SPUtil;
import com.example.dxmarketaide.custom.ToastUtil;
import com.example.dxmarketaide.custom.ValidatorUtils;
import com.example.dxmarketaide.dao.beandao.TaskDetail;
import com.example.dxmarketaide.dao.operation.DatabaseHelper;
import com.example.dxmarketaide.dao.utility.TaskDetailDao;
import com.example.dxmarketaide.login.LoginPhoneActivity;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for importing from a pool; it also acts as its own click listener for the import button.
 */
public class BlueWaterAddActivity extends BaseRecedeActivity implements View.OnClickListener {

    @BindView(R.id.swipe_refresh_layout)
    SmartRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_task_list)
    RecyclerView recyclerView;
    @BindView(R.id.btn_blue_water)
    TextView btnBlueWater;
    @BindView(R.id.tv_select_confirm_name)
    TextView tvSelectConfirmName;

    public MyAdapter adapter;
    /**
     * Position in seaList of the selected pool; the adapter paints that row as chosen and the
     * import reads the pool at this index.
     */
    public int checkIndex = 0;
    /**
     * Kept as text from the extras and parsed to an int only when saved rows are tied to the task.
     */
    private String taskId;
    /**
     * Replaced, not refilled, by each successful list response, so the adapter built afterwards
     * holds that new list.
     */
    private List<TaskSeaListBean.DataBean.SeaListBean> seaList = new ArrayList<>();
    /**
     * Cleared and passed to ValidatorUtils.getUploadingNamePhone before each called-number
     * request; the success handler then looks up each returned number in it to get that row's
     * name.
     */
    protected Map<String, Object> mobileMapParam = new HashMap<>();

    @Override
    protected String getAppBarTitle() {
        return "公海导入";
    }

    @Override
    protected String getAppBarRight() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_blue_water;
    }

    @Override
    protected View.OnClickListener getClickBarRight() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        viewViewById(true);
        Bundle extras = getIntent().getExtras();
        // Without extras the method returns here, so no refresh listeners are attached and no list
        // is requested.
        if (extras == null) return;
        taskId = extras.getString("taskId");

        swipeRefreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        swipeRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // Pull-to-refresh stops its animation at once and then refetches; the list redraws when
        // the response arrives.
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.finishRefresh();
                onTaskSeaNum();
            }
        });
        // The list is fetched whole, so load-more only closes the footer.
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore();
            }
        });
        onTaskSeaNum();
    }

    /**
     * Fetches the pool list without a progress dialog and rebuilds the list view from the
     * response.
     */
    private void onTaskSeaNum() {
        requestGet("/task/seaList", mapParam, false, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(String response) {
                TaskSeaListBean taskSeaListBean = JSON.parseObject(response, TaskSeaListBean.class);
                // Emptying the list the current adapter holds clears the rows on screen, so an
                // error code or empty result leaves no stale pools.
                seaList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (taskSeaListBean.getCode() != 0) {
                    ToastUtil.showToast(mContext, taskSeaListBean.getMsg());
                    return;
                }
                seaList = taskSeaListBean.getData().getSeaList();
                // Keeps the selection in range: a selection at 3 with a new list of 2 pools falls
                // back to 0; an empty list also resets it to 0.
                if (checkIndex >= seaList.size()) {
                    checkIndex = 0;
                }
                if (seaList.size() == 0) {
                    ToastUtil.showToast(mContext, "暂无数据");
                    return;
                }
                // A new adapter is made on every successful fetch because seaList now points to a
                // different list than the old adapter holds.
                adapter = new MyAdapter(R.layout.item_task_sea_list, seaList);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Re-binding every row lets convert move the highlight and the
                        // selected-name label to the tapped row.
                        checkIndex = position;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onInstantiation() {
        super.onInstantiation();
        btnBlueWater.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_blue_water:
                // With no pools there is nothing to import; otherwise the button stays disabled
                // until the import response returns, which blocks a second request.
                if (seaList.isEmpty()) break;
                btnBlueWater.setEnabled(false);
                onTaskSeaImport();
                break;
        }
    }

    private void onTaskSeaImport() {
        // Pool id and count come from the selected row; the count sent is that pool's quota, the
        // per-pull limit shown in the list.
        mapParam.put("seaId", "" + seaList.get(checkIndex).getId());
        mapParam.put("num", "" + seaList.get(checkIndex).getQuota());
        requestPostToken("/task/seaImport", mapParam, false, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError() {
                // Re-enables the button only here on failure, since onFinish does nothing.
                btnBlueWater.setEnabled(true);
            }

            @Override
            public void onSuccess(String response) {
                TaskSeaImportBean taskSeaImportBean = JSON.parseObject(response, TaskSeaImportBean.class);
                btnBlueWater.setEnabled(true);
                if (taskSeaImportBean.getCode() != 0) {
                    ToastUtil.showToast(mContext, taskSeaImportBean.getMsg());
                    return;
                }
                // A success code with no entries still shows the server message and stops before
                // the called-number step.
                List<TaskSeaImportBean.DataBean> listData = taskSeaImportBean.getData();
                if (listData.size() == 0) {
                    ToastUtil.showToast(mContext, taskSeaImportBean.getMsg());
                    return;
                }

                // One "phone+name" entry per line
                String number = "";
                // Both branches build the same text, because String.join is only used from API 26.
                // For two entries (phone A, name X) and (phone B, name Y) the result is "AX\nBY",
                // with no newline after the last entry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    List<String> numberList = new ArrayList<>();
                    for (int i = 0; i < listData.size(); i++) {
                        if (i < listData.size() - 1) {
                            numberList.add(listData.get(i).getPhone() + listData.get(i).getName() + "\n");
                        } else {
                            numberList.add(listData.get(i).getPhone() + listData.get(i).getName());
                        }
                    }
                    number = String.join("", numberList);
                } else {
                    for (int i = 0; i < listData.size(); i++) {
                        if (i < listData.size() - 1) {
                            number = number + listData.get(i).getPhone() + listData.get(i).getName() + "\n";
                        } else {
                            number = number + listData.get(i).getPhone() + listData.get(i).getName();
                        }
                    }
                }
                onGetCallNum(number);
            }
        });
    }

    /**
     * Turns the joined phone and name text into request data and asks the server about the
     * numbers, showing a dialog while it runs.
     */
    private void onGetCallNum(String numberPhone) {
        if (numberPhone.equals("")) {
            ToastUtil.showToast(mContext, "请输入导入号码");
            return;
        }
        // Records an analytics event for the import before the request.
        MobclickAgent.onEvent(mContext, "071307");
        mobileMapParam.clear();
        // Clearing mobileMapParam first means only this batch's entries can be found when names
        // are looked up in the response.
        mapParam.put("phone", ValidatorUtils.getUploadingNamePhone(numberPhone, mobileMapParam));
        // mapParam still carries seaId and num from the import step along with the new phone
        // value.
        requestPostTaskParticulars("/task/getCalledNum", mapParam, true, Integer.parseInt(taskId));
    }

    /**
     * Posts the parameters as a JSON body with the stored token header, then saves the returned
     * numbers for taskId. A blank route or null map sends nothing.
     */
    @Override
    protected void requestPostTaskParticulars(String route, final Map<String, Object> mapParams, final boolean isShowDialog, final int taskId) {
        if (TextUtils.isEmpty(route)) return;
        if (mapParams == null) return;
        PostRequest<String> request = OkGo.post(ParamConstant.baseUrl + route);
        request.headers("token", (String) SPUtil.getData(mContext, "token", ""));
        request.upJson(gson.toJson(mapParams));
        request.execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (isShowDialog) {
                    showDialog();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (isShowDialog) {
                    dismissDialog();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showToast(mContext, "网络连接异常，请检查网络是否开启!");
                if (isShowDialog) {
                    dismissDialog();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (isShowDialog) {
                    dismissDialog();
                }
                // An empty body ends handling with no message.
                if (TextUtils.isEmpty(response.body())) return;
                String s = response.body();
                // A body containing an HTML doctype is shown as a toast as it is, not parsed as
                // JSON.
                if (s.contains("DOCTYPE html")) {
                    ToastUtil.showToast(mContext, s);
                    return;
                }
                JSONObject object = JSONObject.parseObject(s);
                JSONArray jsonArray = object.getJSONArray("data");
                // Code 501 clears the stored token, user id and login data, then shows the server
                // message; confirming it opens the login screen, closes the activities and
                // finishes this one.
                int code = object.getInteger("code");
                if (code == 501) {
                    SPUtil.saveData(mContext, "token", "");
                    SPUtil.saveData(mContext, "userId", "");
                    SPUtil.saveData(mContext, "loginBean", "");
                    bottomDialogCenter.onHintDialog("温馨提示", Html.fromHtml(object.getString("msg")), "我知道了")
                            .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomDialogCenter.bottomDialog.dismiss();
                            enterActivity(LoginPhoneActivity.class);
                            BaseActivity.exit();
                            finish();
                        }
                    });
                    return;
                }
                // Any other non-zero code shows the server message and saves nothing.
                if (code != 0) {
                    ToastUtil.showToast(mContext, object.getString("msg"));
                    return;
                }

                // Insert all returned numbers in a single transaction
                SQLiteDatabase writableDatabase = DatabaseHelper.getInstance(mContext).getWritableDatabase();
                // Turning auto-commit off on this connection before the loop and committing after
                // it groups the inserts; auto-commit is turned back on afterwards so later writes
                // on the connection are not left pending.
                AndroidDatabaseConnection adc = new AndroidDatabaseConnection(writableDatabase, true);
                Dao<TaskDetail, Integer> taskDetailDao = null;
                try {
                    taskDetailDao = DatabaseHelper.getInstance(mContext).getDao(TaskDetail.class);
                    taskDetailDao.setAutoCommit(adc, false);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                TaskDetailDao dao = new TaskDetailDao(mContext);
                // Each element of data is an object whose keys are numbers and whose values are
                // ints. For {"K": 2} one row is saved for K with "2" as its count field and the
                // name stored under K in mobileMapParam. A key missing from that map gets the text
                // "null" as its name, from String.valueOf.
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject taskObject = jsonArray.getJSONObject(i);
                    for (String key : taskObject.keySet()) {
                        int value = taskObject.getIntValue(key);
                        String name = String.valueOf(mobileMapParam.get(key));
                        // Each new row starts with the same fixed flag and zero values and is
                        // linked to taskId.
                        TaskDetail taskDetail = new TaskDetail(key, "否", "否", "否", "否", "0", "0", value + "", "否", taskId, 0, 0, "否");
                        taskDetail.setName(name);
                        dao.insert(taskDetail);
                    }
                }
                try {
                    taskDetailDao.commit(adc);
                    taskDetailDao.setAutoCommit(adc, true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // After saving, the dialog is closed, the screen finishes and an "添加任务" event is
                // posted on the default EventBus for any subscriber.
                dismissDialog();
                finish();
                EventBus.getDefault().post(new AnyEventType("添加任务", ""));
            }
        });
    }

    /**
     * Binds each pool's name, remaining count and per-pull quota, and marks the row at checkIndex
     * as selected. Binding the selected row also copies its name into the activity's selected-name
     * label, so the label changes only when that row is bound.
     */
    private class MyAdapter extends BaseQuickAdapter<TaskSeaListBean.DataBean.SeaListBean, BaseViewHolder> {

        public MyAdapter(int layoutResId, @Nullable List<TaskSeaListBean.DataBean.SeaListBean> data) {
            super(layoutResId, data);
        }

        protected void convert(BaseViewHolder helper, TaskSeaListBean.DataBean.SeaListBean item) {
            LinearLayout llMission = helper.getView(R.id.ll_mission);
            TextView tvTaskName = helper.getView(R.id.tv_task_name);
            TextView tvTaskNum = helper.getView(R.id.tv_task_num);
            TextView tvTaskQuota = helper.getView(R.id.tv_task_quota);
            tvTaskName.setText(item.getName());
            tvTaskNum.setText("剩余" + item.getSumNum() + "条");
            tvTaskQuota.setText("单次下拉限额" + item.getQuota() + "条");
            if (checkIndex == helper.getAdapterPosition()) {
                tvSelectConfirmName.setText(item.getName());
                llMission.setBackgroundResource(R.drawable.button_recharge_select);
            } else {
                llMission.setBackgroundResource(R.drawable.button_recharge_select_not);
            }
        }
    }
}
