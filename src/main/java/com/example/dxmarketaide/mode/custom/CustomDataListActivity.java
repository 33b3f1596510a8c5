/*
 * Lists the custom number lists fetched from /task/customDataList and turns a tapped list into a
 * dial task. A tap posts the list id to /task/customDataImport. Each returned entry becomes one
 * line of phone plus name. ValidatorUtils then turns those lines into the phone parameter and
 * fills mobileMapParam. requestPostDialNumberName finally sends them to /task/getCalledNum under a
 * task name made from the list name and the current time. The shared mapParam and mobileMapParam
 * carry data from one request to the next.
 */
package com.example.dxmarketaide.mode.custom;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.dxmarketaide.R;
import com.example.dxmarketaide.bean.TaskSeaImportBean;
import com.example.dxmarketaide.custom.BaseRecedeActivity;
import com.example.dxmarketaide.custom.FormatUtil;
import com.example.dxmarketaide.custom.ToastUtil;
import com.example.dxmarketaide.custom.ValidatorUtils;

import java.util.List;

/**
 * The custom number lists kept on the server. Tapping one imports its numbers as a new task, the
 * same way the public pool import does.
 */
public class CustomDataListActivity extends BaseRecedeActivity {
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_custom_data_list;
    }

    @Override
    protected String getAppBarTitle() {
        return "自定义导入";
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
        recyclerView = findViewById(R.id.rv_custom_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        requestGet("/task/customDataList", mapParam, true, new RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                // A nonzero code shows the server's msg and leaves the list without an adapter.
                if (object.getIntValue("code") != 0) {
                    ToastUtil.showToast(mContext, object.getString("msg"));
                    return;
                }
                List<JSONObject> lists = object.getJSONArray("data").toJavaList(JSONObject.class);
                // An empty result only shows a toast; the adapter is still set, so the screen
                // shows an empty list.
                if (lists.size() == 0) {
                    ToastUtil.showToast(mContext, "暂无数据");
                }
                MyAdapter adapter = new MyAdapter(lists);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The tapped row's JSONObject comes from the adapter's own data, so it
                        // carries the id and name that the import needs.
                        onCustomDataImport((JSONObject) adapter.getData().get(position));
                    }
                });
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void onCustomDataImport(final JSONObject list) {
        // mapParam keeps this id, so the later getCalledNum post sends it together with the phone
        // entry.
        mapParam.put("id", list.getString("id"));
        requestPostToken("/task/customDataImport", mapParam, true, new RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                TaskSeaImportBean importBean = JSON.parseObject(result, TaskSeaImportBean.class);
                // An empty or missing data list is treated like an error code: its msg is shown
                // and no task is created.
                if (importBean.getCode() != 0 || importBean.getData() == null || importBean.getData().size() == 0) {
                    ToastUtil.showToast(mContext, importBean.getMsg());
                    return;
                }
                StringBuilder lines = new StringBuilder();
                for (TaskSeaImportBean.DataBean data : importBean.getData()) {
                    // Phone and name are joined with no separator, one entry per line;
                    // ValidatorUtils parses this text.
                    lines.append(data.getPhone()).append(data.getName()).append("\n");
                }
                // Cleared first so numbers from an earlier import do not carry into this task's
                // map.
                mobileMapParam.clear();
                mapParam.put("phone", ValidatorUtils.getUploadingNamePhone(lines.toString(), mobileMapParam));
                // The task name is the list name, four spaces, then FormatUtil.currentTime().
                requestPostDialNumberName("/task/getCalledNum", mapParam, true, list.getString("name") + "    " + FormatUtil.currentTime(), mobileMapParam);
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        MyAdapter(List<JSONObject> data) {
            super(R.layout.item_task_sea_list, data);
        }

        /**
         * Each row shows the list name and its count. For example, sumNum 120 shows as 共120条.
         */
        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            ((TextView) helper.getView(R.id.tv_task_name)).setText(item.getString("name"));
            ((TextView) helper.getView(R.id.tv_task_num)).setText("共" + item.getString("sumNum") + "条");
        }
    }
}
