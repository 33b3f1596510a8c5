/*
 * Checks SPUtil for a saved token first; when it is empty, the activity starts LoginPhoneActivity
 * and finishes without setting a layout. Otherwise onCreate restores the cached user into
 * ParamConstant.userBean, sets up the task list and wires the two action buttons. onResume
 * rebuilds the list adapter from TaskDao each time the screen returns, so the rows match the
 * stored tasks. Row clicks and the callback view both go through openTask, which passes the task
 * id to the target screen.
 */
package com.example.dxmarketaide;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.dxmarketaide.custom.BaseActivity;
import com.example.dxmarketaide.custom.ParamConstant;
import com.example.dxmarketaide.custom.SPUtil;
import com.example.dxmarketaide.dao.beandao.Task;
import com.example.dxmarketaide.dao.utility.TaskDao;
import com.example.dxmarketaide.login.LoginPhoneActivity;
import com.example.dxmarketaide.mine.ScannerActivity;
import com.example.dxmarketaide.mode.TaskCreationBlendActivity;
import com.example.dxmarketaide.task.TaskParticularsActivity;
import com.example.dxmarketaide.task.TaskParticularsDoubleCallActivity;

import java.util.List;

/**
 * Start screen. Without a saved token it hands over to the login; otherwise it lists the local
 * tasks (a row opens the dialing screen, its 回拨 word the callback screen) and offers task
 * creation and joining a company by QR code.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null when onCreate handed over to login; onResume relies on that.
     */
    private RecyclerView rvMainTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A default of "" makes a missing token count as empty, the same as a logged-out user.
        if (TextUtils.isEmpty((String) SPUtil.getData(mContext, "token", ""))) {
            enterActivity(LoginPhoneActivity.class);
            // finish plus return skip the rest of onCreate, so no layout is set and rvMainTask
            // stays null.
            finish();
            return;
        }
        // Replaces whatever BaseActivity.onCreate restored; the value is null when no loginBean is
        // cached.
        ParamConstant.userBean = getCachedUser();
        setContentView(R.layout.activity_main);
        onTheFirstLayout("activity");
        rvMainTask = findViewById(R.id.rv_main_task);
        rvMainTask.setLayoutManager(new LinearLayoutManager(mContext));
        findViewById(R.id.tv_main_create).setOnClickListener(this);
        findViewById(R.id.tv_main_scan).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is built only when onCreate set the layout; on the login path rvMainTask is
        // null.
        if (rvMainTask == null) {
            return;
        }
        // A new adapter over a fresh query each time, so tasks added or changed while this screen
        // was hidden show up on return.
        TaskAdapter adapter = new TaskAdapter(new TaskDao(mContext).queryAll());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's data, which is the list queryAll returned.
                openTask(TaskParticularsActivity.class, ((Task) adapter.getData().get(position)).getId());
            }
        });
        rvMainTask.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the two ids registered in onCreate reach here; any other id does nothing.
        switch (v.getId()) {
            case R.id.tv_main_create:
                enterActivity(TaskCreationBlendActivity.class);
                break;
            case R.id.tv_main_scan:
                enterActivity(ScannerActivity.class);
                break;
        }
    }

    /**
     * Puts the id under "id" in the extras of the intent that enterActivity starts.
     */
    private void openTask(Class<?> cls, int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        enterActivity(bundle, cls);
    }

    /**
     * Binds each Task to an item_main_task row. convert runs on every bind, and row views are
     * reused for other tasks.
     */
    private class TaskAdapter extends BaseQuickAdapter<Task, BaseViewHolder> {

        TaskAdapter(List<Task> data) {
            super(R.layout.item_main_task, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Task item) {
            TextView tvName = helper.getView(R.id.tv_main_task_name);
            TextView tvProgress = helper.getView(R.id.tv_main_task_progress);
            tvName.setText(item.getTaskName());
            // Shows graySize, then calledNum; for example, 3 and 10 show as "3/10".
            tvProgress.setText(item.getGraySize() + "/" + item.getCalledNum());
            // The listener is set on every bind, so a reused row opens the task it now shows
            // rather than an earlier one. item is final so the anonymous listener can capture it.
            helper.getView(R.id.tv_main_task_callback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTask(TaskParticularsDoubleCallActivity.class, item.getId());
                }
            });
        }
    }
}
