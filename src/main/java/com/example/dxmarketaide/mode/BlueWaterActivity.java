/*
 * Shows the "sea" entries from /task/seaList in a single-choice list and, on button tap, imports
 * numbers from the chosen entry through /task/seaImport. checkIndex is the shared selection: the
 * adapter highlights that row and copies its name into the confirm label, and the import reads the
 * same index. Imported phone and name pairs are joined into newline-separated text, filtered by
 * ValidatorUtils into mobileMapParam and the phone parameter, then posted to /task/getCalledNum.
 * That request is labelled with the selected name and the current time. Pull-to-refresh reloads
 * the list, and load-more only closes the footer. A blacklist path removes numbers returned by
 * /task/blackCheck before making the same submission.
 */
package com.example.dxmarketaide.mode;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.dxmarketaide.R;
import com.example.dxmarketaide.bean.TaskBlackCheckBean;
import com.example.dxmarketaide.bean.TaskSeaImportBean;
import com.example.dxmarketaide.bean.TaskSeaListBean;
import com.example.dxmarketaide.custom.BaseRecedeActivity;
import com.example.dxmarketaide.custom.FormatUtil;
import com.example.dxmarketaide.custom.MyProgressBaseActivity;
import com.example.dxmarketaide.custom.ToastUtil;
import com.example.dxmarketaide.custom.ValidatorUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlueWaterActivity extends BaseRecedeActivity implements View.OnClickListener {
    @BindView(R.id.rv_task_list)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SmartRefreshLayout swipeRefreshLayout;
    @BindView(R.id.tv_select_confirm_name)
    TextView tvSelectConfirmName;
    @BindView(R.id.btn_blue_water)
    TextView btnBlueWater;
    /**
     * Starts at 0, so the first row is preselected. A reloaded list too short for it sets it back
     * to 0; onClick still compares it with the list size, which is 0 while no entry is available.
     */
    public int checkIndex = 0;
    public MyAdapter adapter;
    /**
     * After a successful fetch this holds the response's own list, which is also the adapter's
     * data.
     */
    private List<TaskSeaListBean.DataBean.SeaListBean> seaList = new ArrayList<>();
    /**
     * Holds the phone and name entries produced by ValidatorUtils for the dial request. It is
     * cleared before each fill.
     */
    protected Map<String, Object> mobileMapParam = new HashMap<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_blue_water;
    }

    @Override
    protected String getAppBarTitle() {
        return "公海导入";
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
        ButterKnife.bind(this);
        viewViewById(true);
        swipeRefreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        swipeRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // A refresh closes the header at once and then fetches the list again. The old adapter is
        // redrawn first.
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.finishRefresh();
                onTaskSeaNum();
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // There is no paging, so load-more just closes the footer.
                refreshLayout.finishLoadMore();
            }
        });
        onTaskSeaNum();
    }

    private void onTaskSeaNum() {
        requestGet("/task/seaList", mapParam, false, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                TaskSeaListBean taskSeaListBean = JSON.parseObject(result, TaskSeaListBean.class);
                // Clearing empties the list the old adapter shows, which is redrawn empty. If the
                // response code is not 0, the list stays empty and the size guard in onClick
                // blocks any import.
                seaList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (taskSeaListBean.getCode() == 0) {
                    seaList = taskSeaListBean.getData().getSeaList();
                    if (checkIndex >= seaList.size()) {
                        checkIndex = 0;
                    }
                    if (seaList.size() == 0) {
                        ToastUtil.showToast(mContext, "暂无数据");
                    } else {
                        // Each successful fetch builds a new adapter and layout manager over the
                        // fresh list.
                        adapter = new MyAdapter(R.layout.item_task_sea_list, seaList);
                        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        recyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // The tapped position is stored and every row is redrawn, so
                                // convert moves the highlight and updates the confirm label.
                                checkIndex = position;
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    ToastUtil.showToast(mContext, taskSeaListBean.getMsg());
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

    @Override
    protected void onInstantiation() {
        super.onInstantiation();
        btnBlueWater.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_blue_water:
                // nothing to import while no sea entry is available
                if (checkIndex >= seaList.size()) {
                    break;
                }
                // The button is disabled to block repeat taps while the import runs, and is
                // re-enabled in onSuccess or onError.
                btnBlueWater.setEnabled(false);
                onTaskSeaImport();
                break;
        }
    }

    private void onTaskSeaImport() {
        // The selected entry's quota, which is the per-pull limit shown in its row, is sent as the
        // number to import.
        mapParam.put("seaId", seaList.get(checkIndex).getId() + "");
        mapParam.put("num", seaList.get(checkIndex).getQuota() + "");
        requestPostToken("/task/seaImport", mapParam, false, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                TaskSeaImportBean taskSeaImportBean = JSON.parseObject(result, TaskSeaImportBean.class);
                btnBlueWater.setEnabled(true);
                if (taskSeaImportBean.getCode() == 0) {
                    List<TaskSeaImportBean.DataBean> data = taskSeaImportBean.getData();
                    String str = "";
                    if (data.size() == 0) {
                        ToastUtil.showToast(mContext, taskSeaImportBean.getMsg());
                    } else {
                        // Both branches build the same text: each phone followed directly by its
                        // name, one entry per line, with no trailing newline. For example, phones
                        // 111 and 222 with names A and B give "111A\n222B". The API 26 branch
                        // rebuilds the joined string on every pass, but the last pass holds every
                        // entry.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            List<String> stringList = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                if (i < data.size() - 1)
                                    stringList.add(data.get(i).getPhone() + data.get(i).getName() + "\n");
                                else
                                    stringList.add(data.get(i).getPhone() + data.get(i).getName());
                                str = String.join("", stringList);
                            }
                        } else {
                            for (int i = 0; i < data.size(); i++) {
                                if (i < data.size() - 1)
                                    str = str + data.get(i).getPhone() + data.get(i).getName() + "\n";
                                else
                                    str = str + data.get(i).getPhone() + data.get(i).getName();
                            }
                        }
                        onGetCallNum(str);
                    }
                } else {
                    ToastUtil.showToast(mContext, taskSeaImportBean.getMsg());
                }
            }

            @Override
            public void onError() {
                btnBlueWater.setEnabled(true);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void onGetCallNum(String phoneList) {
        // Empty text means nothing was imported, so a toast is shown and no request is sent.
        if (phoneList.equals("")) {
            ToastUtil.showToast(mContext, "请输入导入号码");
            return;
        }
        MobclickAgent.onEvent(mContext, "071307");
        // The map is cleared so only this import's entries go with the dial request.
        mobileMapParam.clear();
        //过滤上传手机号
        mapParam.put("phone", ValidatorUtils.getUploadingNamePhone(phoneList, mobileMapParam));
        // The request label is the selected entry name, four spaces, then
        // FormatUtil.currentTime().
        requestPostDialNumberName("/task/getCalledNum", mapParam, true, tvSelectConfirmName.getText().toString() + "    " + FormatUtil.currentTime(), mobileMapParam);
    }

    /**
     * Posts the comma-separated numbers as mobile to /task/blackCheck. A null or empty blacklist,
     * or a non-zero code, submits the list unchanged. Otherwise only the numbers not on the
     * blacklist are submitted, or a toast is shown when none remain.
     */
    private void onTaskBlackCheck(String phoneList) {
        mapParam.put("mobile", phoneList);
        requestPostToken("/task/blackCheck", mapParam, true, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                TaskBlackCheckBean taskBlackCheckBean = JSON.parseObject(result, TaskBlackCheckBean.class);
                if (taskBlackCheckBean.getCode() == 0) {
                    List<String> data = taskBlackCheckBean.getData();
                    if (data == null) {
                        mapParam.put("phone", phoneList);
                        requestPostDialNumberName("/task/getCalledNum", mapParam, true, tvSelectConfirmName.getText().toString() + "    " + FormatUtil.currentTime(), mobileMapParam);
                    } else if (data.size() == 0) {
                        mapParam.put("phone", phoneList);
                        requestPostDialNumberName("/task/getCalledNum", mapParam, true, tvSelectConfirmName.getText().toString() + "    " + FormatUtil.currentTime(), mobileMapParam);
                    } else {
                        // The phone list is split on commas, so each number can be compared
                        // exactly against the blacklist.
                        String phones = getRepetition(Arrays.asList(phoneList.split(",")), data);
                        //去掉黑名单号码，为空时
                        if (TextUtils.isEmpty(phones))
                            ToastUtil.showToast(mContext, "筛选后暂无可用号码");
                        else {
                            mapParam.put("phone", phones);
                            requestPostDialNumberName("/task/getCalledNum", mapParam, true, tvSelectConfirmName.getText().toString() + "    " + FormatUtil.currentTime(), mobileMapParam);
                        }
                    }
                } else {
                    mapParam.put("phone", phoneList);
                    requestPostDialNumberName("/task/getCalledNum", mapParam, true, tvSelectConfirmName.getText().toString() + "    " + FormatUtil.currentTime(), mobileMapParam);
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

    /**
     * Keeps each phone that does not exactly match a blacklist entry and appends a comma after it,
     * then passes the result through ValidatorUtils.getUploadingPhone. For example,
     * ["111","222","333"] with blacklist ["222"] becomes "111,333," before that call.
     */
    public static String getRepetition(List<String> phoneList, List<String> blackList) {
        String kept = "";
        for (String phone : phoneList) {
            if (!blackList.contains(phone)) {
                kept = kept + phone + ",";
            }
        }
        return ValidatorUtils.getUploadingPhone(kept);
    }

    /**
     * This is a non-static inner class, so it reads the activity's checkIndex and writes its
     * confirm label directly.
     */
    private class MyAdapter extends BaseQuickAdapter<TaskSeaListBean.DataBean.SeaListBean, BaseViewHolder> {

        public MyAdapter(int layoutResId, List<TaskSeaListBean.DataBean.SeaListBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TaskSeaListBean.DataBean.SeaListBean item) {
            LinearLayout llMission = helper.getView(R.id.ll_mission);
            TextView tvTaskName = helper.getView(R.id.tv_task_name);
            TextView tvTaskNum = helper.getView(R.id.tv_task_num);
            TextView tvTaskQuota = helper.getView(R.id.tv_task_quota);
            tvTaskName.setText(item.getName());
            // Each row shows the remaining count and the per-pull quota.
            tvTaskNum.setText("剩余" + item.getSumNum() + "条");
            tvTaskQuota.setText("单次下拉限额" + item.getQuota() + "条");
            // The selected row gets the highlight background and its name goes to the confirm
            // label. Every other row is set to the plain background explicitly, so a recycled view
            // never keeps a stale highlight.
            if (checkIndex == helper.getAdapterPosition()) {
                tvSelectConfirmName.setText(item.getName());
                llMission.setBackgroundResource(R.drawable.button_recharge_select);
            } else {
                llMission.setBackgroundResource(R.drawable.button_recharge_select_not);
            }
        }
    }
}
