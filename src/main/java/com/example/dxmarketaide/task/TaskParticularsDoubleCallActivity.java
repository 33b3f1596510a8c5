package com.example.dxmarketaide.task;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.dxmarketaide.R;
import com.example.dxmarketaide.bean.BaseBean;
import com.example.dxmarketaide.bean.BindCallBackBean;
import com.example.dxmarketaide.bean.UploadCallBackLogBean;
import com.example.dxmarketaide.custom.AnyEventType;
import com.example.dxmarketaide.custom.BaseTaskAddDoubleCallActivity;
import com.example.dxmarketaide.custom.CountDownTimerUtil;
import com.example.dxmarketaide.custom.DataUtils;
import com.example.dxmarketaide.custom.FormatUtil;
import com.example.dxmarketaide.custom.MyProgressBaseActivity;
import com.example.dxmarketaide.custom.ParamConstant;
import com.example.dxmarketaide.custom.ToastUtil;
import com.example.dxmarketaide.custom.ValidatorUtils;
import com.example.dxmarketaide.dao.beandao.TaskDetail;
import com.example.dxmarketaide.dao.beandao.Upload;
import com.example.dxmarketaide.dao.utility.AreaDao;
import com.example.dxmarketaide.dao.utility.TaskDao;
import com.example.dxmarketaide.dao.utility.TaskDetailDao;
import com.example.dxmarketaide.dao.utility.UploadDao;
import com.example.dxmarketaide.service.PhoneCallManager;
import com.example.dxmarketaide.service.PhoneCallOutState;
import com.example.dxmarketaide.set.PersonalCenterActivity;
import com.example.dxmarketaide.set.dial.DialCircuitSetActivity;
import com.example.dxmarketaide.wxapi.WXHelper;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 任务详情 双呼
 */
public class TaskParticularsDoubleCallActivity extends BaseTaskAddDoubleCallActivity implements View.OnClickListener {
    /**
     * Kept as a field so the call flow can scroll the list to checkIndex with
     * scrollToPositionWithOffset and turn on stack-from-end as the cursor moves down the list.
     */
    private LinearLayoutManager mManager;
    /**
     * Obtained in initPhoneStateListener; onDestroy passes LISTEN_NONE through it to stop the
     * listener.
     */
    private TelephonyManager telephonyManager;
    /**
     * Sets phoneState and the shared PhoneCallOutState.CALL_LINE flag from the system call state;
     * the IDLE state that follows a ring or off-hook is what triggers onQueryCallBackStatus.
     */
    private PhoneStateListener phoneStateListener;

    /**
     * Built once in onTimer; onResume later resets its length through setMillisInFuture, and
     * onStop and onRestart pause and resume it.
     */
    private CountDownTimerUtil downTimer;
    /**
     * Seconds between the end of one call and the automatic dial of the next. onSetInformation
     * maps a configured 0 to 5; onResume maps an empty value to 10 and anything below 3 to 5.
     */
    public long blankTime;//空号监测时间

    /**
     * Read from the user config; only "开" enables the countdown and the automatic next dial, and
     * onResume defaults an empty value to "开".
     */
    private String seriesCall; //是否连拨  开，关
    /**
     * "开始" while a continuous run is active, "暂停" otherwise; the timer's onFinish dials the next
     * row only when this is "开始" and seriesCall is "开".
     */
    private String seriesCallState = "暂停"; //拨号状态
    /**
     * "通话中" blocks back, item taps, next, skip and the start button. It is set when a callback is
     * requested or the phone rings, and cleared on IDLE or on a failed request.
     */
    private String phoneState = "无通话"; //手机是否通话  通话中，无通话
    /**
     * Records how the current call ended. onUploadOperate turns "跳过" into gray "否", so the row
     * stays dialable, and turns the other listed values into gray "是". onCanCallPhone also treats
     * "跳过" specially at the end of the list.
     */
    private String hangUpWay = "自然挂断";  //挂断方式
    /**
     * "本页" while visible and "离开界面" after onStop. If the countdown finishes while the screen is
     * away, onFinish sets "结束计时" so that onRestart can run the deferred onUploadOperate.
     */
    private String timerState = "本页";  //计时状态
    /**
     * "计时中" while the countdown ticks, "结束计时" when it ends, and "无状态" once onUploadOperate runs;
     * the add, refresh, mode, optimize and start actions all require "无状态".
     */
    private String timerStateB = "无状态";  //B用户计时状态
    /**
     * Number of gray rows, shown as the left side of the "gray/total" counter. It is recounted
     * from the database on load and on add or optimize events, and otherwise incremented in place
     * when a row turns gray.
     */
    int graySize = 0;

    @BindView(R.id.iv_personal_return)
    ImageView ivPersonalReturn;
    @BindView(R.id.tv_task_name)
    TextView tvTaskName;
    @BindView(R.id.rv_task_particulars)
    RecyclerView recyclerView;
    @BindView(R.id.tv_task_particulars_sum)
    TextView tvTaskParticularsSum;
    @BindView(R.id.tv_task_menu_add)
    TextView tvTaskMenuAdd;
    @BindView(R.id.tv_task_refresh)
    TextView tvTaskRefresh;
    @BindView(R.id.rl_task_refresh)
    RelativeLayout rlTaskRefresh;
    @BindView(R.id.tv_task_menu_start)
    TextView tvTaskMenuStart;
    @BindView(R.id.tv_task_menu_pattern)
    ImageView tvTaskMenuPattern;
    @BindView(R.id.tv_task_menu_next)
    TextView tvTaskMenuNext;
    @BindView(R.id.tv_task_menu_optimize)
    TextView tvTaskMenuOptimize;
    @BindView(R.id.tv_task_automation_time)
    TextView tvTaskAutomationTime;
    @BindView(R.id.tv_task_automation_details)
    TextView tvTaskAutomationDetails;
    @BindView(R.id.ll_sign)
    LinearLayout llSign;
    @BindView(R.id.tv_task_unlimited)
    TextView tvTaskUnlimited;
    @BindView(R.id.rl_call_operation)
    LinearLayout rlCallOperation;
    @BindView(R.id.rl_task_automation)
    RelativeLayout rlTaskAutomation;
    @BindView(R.id.rl_operation_introduced)
    RelativeLayout rlOperationIntroduced;
    @BindView(R.id.tv_task_call_skip)
    TextView tvTaskCallSkip;
    @BindView(R.id.tv_task_call_collect)
    TextView tvTaskCallCollect;
    @BindView(R.id.tv_task_call_note)
    TextView tvTaskCallNote;
    @BindView(R.id.tv_task_call_wx)
    TextView tvTaskCallWx;
    @BindView(R.id.tv_task_blacklist)
    TextView tvTaskBlacklist;

    /**
     * Session returned by /task/bindCallBack. It is sent again to /task/queryCallBackStatus and
     * stored on the Upload row, so that /task/uploadCallBackLog reports the same call.
     */
    private String sessionId = ""; // 呼叫回拨ID


    /**
     * Order matters here: the DAOs must exist before onSetInformation reads the task, and
     * onSetInformation sets blankTime before onTimer builds the countdown from it. Registering
     * with EventBus here is paired with unregistering in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_particulars_double_call);
        ButterKnife.bind(this);
        onTheFirstLayout("activity");
        //注册广播 EventBus
        EventBus.getDefault().register(this);

        rlOperationIntroduced.setVisibility(View.VISIBLE);

        phoneCallManager = new PhoneCallManager(TaskParticularsDoubleCallActivity.this);
        taskDao = new TaskDao(mContext);
        taskDetailDao = new TaskDetailDao(mContext);
        uploadDao = new UploadDao(mContext);
        initPhoneStateListener(); //接听状态监听器
        onInstantiation(); //控件点击事件监听
        onSetInformation(); //加入适配器、列表点击
        // The countdown is only created here; onQueryCallBackStatus starts it after a successful
        // callback in continuous mode.
        onTimer(); //计时器
    }

    /**
     * Method description：创建计时器
     */
    public void onTimer() {
        // For example, blankTime 5 gives a 5000 ms countdown ticking once per second.
        long millisInFuture = blankTime * 1000; //倒计时总时间（毫秒为单位）
        long countDownInterval = 1000; //回调间隔（每1秒会回调一次onTick()方法）
        downTimer = new CountDownTimerUtil(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Marks the timer as running on every tick; onStop and onRestart check this value
                // to decide whether to pause or resume it.
                timerStateB = "计时中";
                // Integer division truncates, so 4200 ms left shows as 4.
                long remainSecond = millisUntilFinished / 1000; //将剩余多少毫秒转换成秒
                tvTaskAutomationTime.setText("" + remainSecond);
            }

            @Override
            public void onFinish() {
                timerStateB = "结束计时";
                // While the screen is hidden the follow-up is deferred: onRestart sees "结束计时" and
                // runs onUploadOperate then, without dialing the next row.
                if (timerState.equals("离开界面")) {
                    timerState = "结束计时";
                } else {
                    // The finished call is reported first, while id still names the row just
                    // called; onCanCallPhone below overwrites id and phone with the next row.
                    onUploadOperate(id, checkIndex); //结束计时，执行此操作只收集数据
                    if (seriesCall.equals("开") && seriesCallState.equals("开始")) {
                        //下一个通话
                        TaskDetail taskDetail = taskDetailDao.queryById(id);
                        taskDetail.setGray("是");
                        taskDetail.setIsDial(1);
                        taskDetail.setIsCall("是");
                        taskDetailDao.updateTaskAll(taskDetail);
                        // Replaces the in-memory row with the updated one, so the list and
                        // onCanCallPhone see the gray flag without a full reload.
                        dataBeans.set(checkIndex, taskDetail);
                        myAdapter.setNewData(dataBeans);
                        myAdapter.notifyDataSetChanged();
                        onCanCallPhone();
                    } else {
                        // In single-call mode, or after a run was paused, the countdown end only
                        // returns the controls to the idle "开始" state and restores the inactive
                        // skip and next icons.
                        if (tvTaskMenuStart.getText().toString().equals("结束")) {
                            hangUpWay = "自然挂断";
                            seriesCallState = "暂停";
                            tvTaskMenuStart.setText("开始");
                            tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_start, 0, 0);
                            tvTaskCallSkip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_skip_b, 0, 0);
                            tvTaskMenuNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_next_b, 0, 0);
                        }
                    }
                }
            }
        };
    }

    /**
     * Method description：开启定时器
     */
    public void startTimer() {
        if (downTimer != null) {
            downTimer.start();
        }
    }

    /**
     * Method description：取消定时器
     */
    public void cancelTimer() {
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    /**
     * Method description：暂停定时器
     */
    public void pause(Boolean isPause) {
        // Called with true from onStop and with false from onRestart, both only while timerStateB
        // is "计时中".
        if (downTimer != null) {
            downTimer.pause(isPause);
        }
    }

    /**
     * Closes out the current call. It resets timerStateB and the panels to the idle layout, then
     * looks up the Upload row that onQueryCallBackStatus wrote for this detail id. If no such row
     * exists, nothing is reported.
     */
    private void onUploadOperate(int id, int checkIndex) {
        timerStateB = "无状态";
        rlCallOperation.setVisibility(View.GONE);
        rlTaskAutomation.setVisibility(View.GONE);
        tvTaskUnlimited.setVisibility(View.GONE);
        rlOperationIntroduced.setVisibility(View.VISIBLE);
        Upload upload = uploadDao.queryByTask(id);
        if (upload == null) return;
        // hangUpWay decides whether the row is used up. "挂断键", "下一个" and "自然挂断" set gray "是"; "跳过"
        // sets "否", so the row is dialed again on a later pass.
        switch (hangUpWay) {
            case "挂断键":
            case "下一个":
            case "自然挂断":
                upload.setGray("是");
                break;
            case "跳过":
                upload.setGray("否");
                break;
        }

        // A row without a phone is deleted instead of reported. Otherwise the upload continues
        // asynchronously in onUploadCallBackLog, using the index captured at this point.
        if (upload.getPhone() == null) {
            uploadDao.deleteAll(id);
        } else {
            onUploadCallBackLog(upload, checkIndex);
        }
    }

    /**
     * Method description：初始化控件
     */
    private void onInstantiation() {
        // All clickable controls route to the single onClick switch below.
        tvTaskMenuAdd.setOnClickListener(this);
        tvTaskRefresh.setOnClickListener(this);
        tvTaskMenuStart.setOnClickListener(this);

        ivPersonalReturn.setOnClickListener(this);
        tvTaskMenuPattern.setOnClickListener(this);
        tvTaskMenuNext.setOnClickListener(this);
        tvTaskMenuOptimize.setOnClickListener(this);
        tvTaskCallSkip.setOnClickListener(this);
        tvTaskCallCollect.setOnClickListener(this);
        tvTaskCallNote.setOnClickListener(this);
        tvTaskCallWx.setOnClickListener(this);
        tvTaskBlacklist.setOnClickListener(this);
    }


    /**
     * Method description：获取任务，获取各种信息，其中索引要更新
     */
    private void onSetInformation() {
        // The task id comes from the launching intent's "id" extra; both the task and its detail
        // rows are looked up by it.
        taskId = getIntent().getExtras().getInt("id");
        if (TextUtils.isEmpty("" + taskId)) {
            return;
        } else {
            task = taskDao.queryByTask(taskId);
            dataBeans = taskDetailDao.queryByTask(taskId);

            if (!TextUtils.isEmpty(task.getTaskName())) {
                tvTaskName.setText(task.getTaskName());
            }

            // checkIndex resumes from the task's stored sign, which onDestroy writes back. An
            // index at or past the end of the list is reset to 0 before scrolling.
            checkIndex = Integer.parseInt(task.getSign());
            mManager = new LinearLayoutManager(mContext);
            myAdapter = new MyAdapter(R.layout.item_task_phone, dataBeans);
            recyclerView.setLayoutManager(mManager);
            recyclerView.setAdapter(myAdapter);

            if (checkIndex >= dataBeans.size()) {
                checkIndex = 0;
            }
            mManager.scrollToPositionWithOffset(checkIndex, 0);

            // Gray rows count as done, so the counter reads done/total, for example "3/10". The
            // same numbers are written back to the task as calledNum and graySize.
            graySize = taskDetailDao.queryIsGraySize(taskId).size();
            tvTaskParticularsSum.setText(graySize + "/" + dataBeans.size());
            task.setCalledNum(dataBeans.size() + ""); //呼叫数量
            task.setGraySize(graySize + ""); //灰色条数
            taskDao.updateTaskAll(task);

            // Tapping a row while no call is active does one of two things. When idle ("开始") it
            // only moves the cursor. During a run it closes out the current call as "下一个" and
            // dials the tapped row through onClickCallPhone.
            myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {//列表的单条点击事件
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    String text = tvTaskMenuStart.getText().toString();
                    if (phoneState.equals("无通话")) {
                        if (text.equals("开始")) {  //未在通话
                            checkIndex = position;
                            adapter.notifyDataSetChanged();
                        } else if (text.equals("结束")) {
                            //执行挂断。
                            hangUpWay = "下一个";
                            cancelTimer();
                            onUploadOperate(id, checkIndex); //结束计时，执行此操作只收集数据
                            checkIndex = position;
                            adapter.notifyDataSetChanged();
                            onClickCallPhone();
                        } else if (text.equals("暂停")) {
                            hangUpWay = "下一个";
                            cancelTimer();
                            onUploadOperate(id, checkIndex); //结束计时，执行此操作只收集数据
                            checkIndex = position;
                            adapter.notifyDataSetChanged();
                            onClickCallPhone();
                        }
                    } else {
                        ToastUtil.showToast(mContext, "通话中请勿操作");
                    }
                }
            });
        }

        // Read from the user config, where a value of 0 becomes 5 seconds. onResume runs after
        // onCreate and applies its own defaults over this value.
        blankTime = Long.parseLong(ParamConstant.userBean.getUserConfig().getCbBlankTime());//空号计时时间
        if (blankTime == 0) {
            blankTime = 5;
        }
        seriesCall = ParamConstant.userBean.getUserConfig().getCbSeriesCall(); //是否连拨
    }

    @Override
    public void onClick(View view) {
        // Most actions are refused while phoneState is "通话中" or the countdown is active, because
        // they would change dataBeans or checkIndex while a call has not yet been reported.
        switch (view.getId()) {
            case R.id.iv_personal_return:
                if (phoneState.equals("无通话")) {
                    finish();
                } else {
                    ToastUtil.showToast(mContext, "通话中请勿操作");
                }
                break;
            case R.id.tv_task_menu_add:
                // The button is disabled first to absorb repeated taps. Every branch below either
                // re-enables it or hands it on.
                tvTaskMenuAdd.setEnabled(false);
                if (phoneState.equals("无通话") && timerStateB.equals("无状态")) {
                    // For tasks that have a mission, type "否" cannot be extended. Otherwise new
                    // numbers are imported only once every row has been dialed.
                    if (task.getMission() != null) {
                        if (task.getTaskCompanyType().equals("否")) {
                            ToastUtil.showToast(mContext, "平均任务不可再次添加!");
                            tvTaskMenuAdd.setEnabled(true);
                            return;
                        } else {
                            //查询任务详情有多少是未打的
                            List<TaskDetail> listSize = taskDetailDao.queryIsDialSize(taskId);
                            if (listSize.size() != 0) {
                                tvTaskMenuAdd.setEnabled(true);
                                ToastUtil.showToast(mContext, "请先完成当前任务~");
                                return;
                            } else {
                                // The button itself is passed along, so it is not re-enabled in
                                // this branch.
                                onTaskImportAdd(Integer.parseInt(task.getTaskIdCompany()), tvTaskMenuAdd);
                            }
                        }
                    } else {
                        // Tasks without a mission are extended through onMenuTaskAdd; the list is
                        // reloaded when the "添加任务" event arrives.
                        onMenuTaskAdd(taskId);
                        tvTaskMenuAdd.setEnabled(true);
                    }
                } else {
                    tvTaskMenuAdd.setEnabled(true);
                    ToastUtil.showToast(mContext, "拨号进程中，暂不可用~");
                }
                break;
            case R.id.tv_task_refresh:
                if (phoneState.equals("无通话") && timerStateB.equals("无状态")) {//未在通话
                    showDialog();
                    //刷新列表
                    dataBeans = taskDetailDao.queryByTask(taskId);
                    // Rows are read again from the database; checkIndex is left as it was, so it
                    // keeps pointing at the same position.
                    myAdapter.setNewData(dataBeans);
                    dismissDialog();
                    ToastUtil.showToast(mContext, "号码刷新完成");
                } else {
                    ToastUtil.showToast(mContext, "拨号进程中，暂不可用~");
                }
                break;
            case R.id.tv_task_menu_start: //通话状态时，结束此通话
                if (phoneState.equals("通话中")) {
                    ToastUtil.showToast(mContext, "通话中请勿操作");
                    return;
                }
                String text = tvTaskMenuStart.getText().toString();
                // Starting dials from the cursor through onCanCallPhone. In continuous mode the
                // button then becomes "暂停"; otherwise it becomes "结束", so the next tap closes out
                // the single call.
                if (text.equals("开始")) {
                    if (phoneState.equals("通话中")) {
                        ToastUtil.showToast(mContext, "通话中请勿操作");
                        return;
                    }
                    if (timerStateB.equals("无状态")) {
                        onCanCallPhone();
                        if (seriesCall.equals("开")) {
                            seriesCallState = "开始";
                            tvTaskMenuStart.setText("暂停");
                            tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_suspend, 0, 0);
                        } else {
                            tvTaskMenuStart.setText("结束");
                            tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_finish, 0, 0);
                        }
                    }
                } else if (text.equals("结束")) { //通话挂断
                    // Ending from the button reports the call as a natural hang-up and returns to
                    // idle.
                    hangUpWay = "自然挂断";
                    cancelTimer();
                    onUploadOperate(id, checkIndex); //结束计时，执行此操作只收集数据
                    seriesCallState = "暂停";
                    tvTaskMenuStart.setText("开始");
                    tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_start, 0, 0);
                    tvTaskCallSkip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_skip_b, 0, 0);
                    tvTaskMenuNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_next_b, 0, 0);
                } else if (text.equals("暂停")) {
                    // Pausing stops automatic dialing but keeps the current call open. The
                    // countdown is cancelled, the manual marking panel is shown, and the button
                    // now offers "结束".
                    seriesCallState = "暂停";
                    tvTaskMenuStart.setText("结束");
                    tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_finish, 0, 0);
                    cancelTimer();
                    rlCallOperation.setVisibility(View.VISIBLE);
                    tvTaskUnlimited.setVisibility(View.VISIBLE);
                    rlTaskAutomation.setVisibility(View.GONE);
                    rlOperationIntroduced.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_task_menu_pattern: //更多模式
                if (phoneState.equals("无通话") && timerStateB.equals("无状态")) {//未在通话
                    enterActivity(DialCircuitSetActivity.class);
                } else {
                    ToastUtil.showToast(mContext, "拨号进程中，暂不可用~");
                }
                break;
            case R.id.tv_task_menu_next:
                // Next does nothing while idle. At the last row it only warns, because there is no
                // following row.
                String startText = tvTaskMenuStart.getText().toString();
                if (startText.equals("开始")) {

                } else {
                    if (checkIndex >= dataBeans.size() - 1) {
                        ToastUtil.showToast(mContext, "当前为最后一个手机号");
                    } else {
                        if (phoneState.equals("通话中")) {
                            ToastUtil.showToast(mContext, "通话中请勿操作");
                        } else {
                            if (startText.equals("开始")) {
                                checkIndex = checkIndex + 1;
                                myAdapter.notifyDataSetChanged();
                                mManager.scrollToPositionWithOffset(checkIndex, 0);
                                mManager.setStackFromEnd(true);
                            } else {
                                // The row is grayed in memory first so that the scan in
                                // onCanCallPhone skips it. Then the call is reported and the next
                                // non-gray row is dialed.
                                hangUpWay = "下一个";
                                TaskDetail taskDetail = dataBeans.get(checkIndex);
                                taskDetail.setGray("是");
                                dataBeans.set(checkIndex, taskDetail);
                                onUploadOperate(id, checkIndex); //结束计时，执行此操作只收集数据
                                cancelTimer();
                                onCanCallPhone();
                                // Moving on from a single call that showed "结束" switches into a
                                // continuous run when seriesCall is "开".
                                if (startText.equals("结束")) {
                                    if (seriesCall.equals("开")) {
                                        seriesCallState = "开始";
                                        tvTaskMenuStart.setText("暂停");
                                        tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_suspend, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.tv_task_menu_optimize:
                //号码优化
                if (phoneState.equals("无通话") && timerStateB.equals("无状态")) {//未在通话
                    // Optimizing needs at least one number and a configured area. Without an area,
                    // the user is sent to the personal center to set one.
                    if (dataBeans.size() == 0) {
                        ToastUtil.showToast(mContext, "暂无号码可优化!");
                        return;
                    }
                    AreaDao areaDao = new AreaDao(mContext);
                    if (areaDao.queryAll().size() == 0) {
                        ToastUtil.showToast(mContext, "请先设置当前地区!");
                        enterActivity(PersonalCenterActivity.class);
                        return;
                    }
                    onMenuTaskOptimize(dataBeans.size(), ParamConstant.userBean);
                } else {
                    ToastUtil.showToast(mContext, "拨号进程中，暂不可用~");
                }
                break;
            case R.id.tv_task_call_skip:
                //跳过，上报标识为跳过，点击进入下一个
                if (tvTaskMenuStart.getText().toString().equals("开始")) {

                } else {
                    // Skip closes out the call with gray "否" and moves the cursor forward by one.
                    // In continuous mode it dials on straight away.
                    if (phoneState.equals("无通话")) {//未在通话
                        hangUpWay = "跳过";
                        cancelTimer();
                        onUploadOperate(id, checkIndex); //结束计时，执行此操作只收集数据
                        checkIndex = checkIndex + 1;
                        myAdapter.notifyDataSetChanged();
                        //当选用连拨时，应该继续下一个
                        if (seriesCall.equals("开")) {
                            seriesCallState = "开始";
                            tvTaskMenuStart.setText("暂停");
                            onCanCallPhone();
                            tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_suspend, 0, 0);
                        } else {
                            // When only one uncalled row remains, the cursor wraps to 0, so the
                            // next start scans from the top.
                            if (taskDetailDao.queryNoCalledSize(taskId).size() == 1) {
                                checkIndex = 0;
                            }
                            seriesCallState = "暂停";
                            tvTaskMenuStart.setText("开始");
                            tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_start, 0, 0);
                            tvTaskCallSkip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_skip_b, 0, 0);
                            tvTaskMenuNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_next_b, 0, 0);
                        }
                    } else {
                        ToastUtil.showToast(mContext, "通话中请勿操作");
                    }
                }
                break;
            case R.id.tv_task_call_collect:
                //收藏手机号
                if (dataBeans.get(checkIndex).getIsCollect().equals("否")) {
                    // Collecting happens on another screen, keyed by the detail id; its result
                    // comes back as the "收藏成功" event.
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    enterActivity(bundle, CollectPhoneDoubleCallActivity.class);
                }
                break;
            case R.id.tv_task_call_note:
                //发送短信
                if (!checkSelfPermission(new String[]{Manifest.permission.SEND_SMS})) {
                    // The explanation dialog is shown only while the permission is not granted.
                    // The Acp request runs every time, and both of its outcomes dismiss that
                    // dialog.
                    bottomDialogCenter.onPermissionDialog("获取短信信息权限，用于发送短信给客户");
                }
                Acp.getInstance(mContext).request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.SEND_SMS).build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                if (bottomDialogCenter.bottomDialog != null) {
                                    bottomDialogCenter.bottomDialog.dismiss();
                                }
                                // The SMS template list opens only for a row not yet messaged;
                                // success comes back through the "发送短信成功" event.
                                TaskDetail taskDetail = dataBeans.get(checkIndex);
                                if (taskDetail == null) {
                                    onSmsModelList(phone);
                                } else {
                                    if (taskDetail.getIsMsg().equals("否")) {
                                        onSmsModelList(phone);
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                if (bottomDialogCenter.bottomDialog != null) {
                                    bottomDialogCenter.bottomDialog.dismiss();
                                }
                                ToastUtil.showToast(mContext, "因您拒绝此权限，无法收藏发短信");
                            }
                        });
                break;
            case R.id.tv_task_call_wx:
                //加入微信
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", phone);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);

                // The number is already on the clipboard, so the user can paste it whether or not
                // the app is found.
                IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true); //检测手机是否安装微信
                wxApi.registerApp("YOUR_WX_APP_ID");
                if (WXHelper.isWxAppInstalled(mContext, wxApi)) {
                    //打开微信
                    Intent intent = new Intent();
                    // Launches the app's launcher activity directly as a new task.
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                    //加入微信事件，后期上传
                    Upload upload = uploadDao.queryByTask(id);
                    // The WeChat flag is stored on the pending Upload row, when a call left one,
                    // so it is sent with the call log upload. It is also set on the in-memory row
                    // so the list icon updates.
                    if (upload != null) {
                        upload.setIsWechat("是");
                        uploadDao.updateTaskAll(upload);
                    }

                    dataBeans.get(checkIndex).setIsWechat("是");
                    tvTaskCallWx.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_wx_on, 0, 0);
                } else {
                    ToastUtil.showToast(mContext, "已复制到剪贴板，未检测到您的微信，可手动打开微信进行粘贴搜索");
                }
                break;
            case R.id.tv_task_blacklist: //加入黑名单
                // Blacklisting is edited on another screen; its "拉黑成功" event then moves on the way
                // next does.
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                enterActivity(bundle, BlacklistPhoneCompileActivity.class);
                break;
        }
    }

    /**
     * Chooses the row to dial and starts the request. At the end of the list it stops if every row
     * is gray; otherwise it wraps checkIndex to 0, unless the last row is still callable and the
     * last hang-up was not a skip. It then dials the row at checkIndex if that row is not gray. If
     * it is gray, it moves forward one row and calls itself again until it finds a callable row or
     * runs past the end.
     */
    private void onCanCallPhone() {
        //添加呼叫的时候，如果下一个是灰色，则继续，如果暂停的话，等到人为开始
        if ((checkIndex + 1) >= dataBeans.size()) {
            rlOperationIntroduced.setVisibility(View.VISIBLE);
            int size = taskDetailDao.queryIsGraySize(taskId).size();
            // The gray count is re-queried from the database here, so rows grayed only in memory
            // are not counted.
            if (size >= dataBeans.size()) {
                ToastUtil.showToast(mContext, "当前为最后一个手机号");
                return;
            }
            // Example with 5 rows and checkIndex 4: if row 4 is gray, the cursor wraps to 0 and
            // the scan continues from the top. If row 4 is not gray and the last hang-up was not a
            // skip, row 4 itself is dialed.
            if (dataBeans.get(dataBeans.size() - 1).getGray().equals("否")) {
                if (hangUpWay.equals("跳过")) {
                    // After a skip with a single uncalled row left, the run stops and the cursor
                    // wraps to 0. The start, skip and next icons are reset after a 500 ms delay.
                    if (taskDetailDao.queryNoCalledSize(taskId).size() == 1) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_start, 0, 0);
                                    tvTaskCallSkip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_skip_b, 0, 0);
                                    tvTaskMenuNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_next_b, 0, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                        hangUpWay = "自然挂断";
                        seriesCallState = "暂停";
                        tvTaskMenuStart.setText("开始");
                        checkIndex = 0;
                        return;
                    } else {
                        checkIndex = 0;
                    }
                }
            } else {
                checkIndex = 0;
            }

        }
        // Setting phone and id here ties the later Upload row and call log to this row.
        if (dataBeans.get(checkIndex).getGray().equals("否")) { //未打,故而呼叫
            phone = dataBeans.get(checkIndex).getPhone();
            id = dataBeans.get(checkIndex).getId();
            mManager.scrollToPositionWithOffset(checkIndex, 0);
            // A chargeSwitch of 0 dials directly. Any other value first calls
            // /task/sensitiveBlackCheckFree with that value as its type, and dials only if the
            // check passes.
            int chargeSwitch = ParamConstant.userBean.getUserConfig().getChargeSwitch();
            if (chargeSwitch == 0) {  //双呼不收费
                onBindCallBack(dataBeans.get(checkIndex));
            } else {  //空号检测收费
                onSensitiveBlackCheckFree(dataBeans.get(checkIndex), chargeSwitch + "");
            }

            // Reset for the new call, so that a later natural end is reported as "自然挂断".
            hangUpWay = "自然挂断";
            // Once the cursor is past index 6, the list stacks from the end.
            if (checkIndex > 6) {
                mManager.setStackFromEnd(true);
            }
        } else { //已经打了
            // Gray rows are stepped over recursively: with rows 2 and 3 gray and the cursor at 2,
            // the scan lands on row 4. If it steps past the last row, it steps back and stops with
            // a warning.
            checkIndex = checkIndex + 1;
            myAdapter.notifyDataSetChanged();
            if ((checkIndex + 1) > dataBeans.size()) {
                checkIndex = checkIndex - 1;
                mManager.scrollToPositionWithOffset(checkIndex, 0);
                mManager.setStackFromEnd(true);
                myAdapter.notifyDataSetChanged();
                ToastUtil.showToast(mContext, "当前为最后一个手机号");
            } else {
                onCanCallPhone();
            }
        }
    }

    /**
     * Pre-check used in chargeable mode. On a non-zero code the number is grayed and counted as
     * done without being dialed, and the controls return to idle. On code 0 the callback is
     * requested.
     */
    private void onSensitiveBlackCheckFree(TaskDetail taskDetail, String type) {
        mapParam.put("mobile", taskDetail.getPhone());
        mapParam.put("type", type);
        requestPostToken("/task/sensitiveBlackCheckFree", mapParam, false, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = JSON.parseObject(result, BaseBean.class);
                if (baseBean.getCode() != 0) {
                    ToastUtil.showToast(mContext, baseBean.getMsg());
                    //检测未通过，将当前号码优化,不上传收费
                    TaskDetail taskDetail = taskDetailDao.queryById(dataBeans.get(checkIndex).getId());
                    // Also persists num "1", isDial 1 and isCall "是", the same fields
                    // onUploadCallLog writes for a completed row.
                    taskDetail.setGray("是");
                    taskDetail.setNum("1");
                    taskDetail.setIsDial(1);
                    taskDetail.setIsCall("是");
                    taskDetailDao.updateTaskAll(taskDetail);
                    graySize = graySize + 1;
                    tvTaskParticularsSum.setText(graySize + "/" + dataBeans.size());
                    task.setGraySize(graySize + ""); //灰色条数
                    taskDao.updateTaskAll(task);

                    dataBeans.set(checkIndex, taskDetail);
                    myAdapter.setNewData(dataBeans);
                    myAdapter.notifyDataSetChanged();
                    // Explicitly returns to the no-call state so the controls accept input again.
                    phoneState = "无通话";
                    rlCallOperation.setVisibility(View.GONE);
                    tvTaskUnlimited.setVisibility(View.GONE);
                    rlOperationIntroduced.setVisibility(View.VISIBLE);
                    tvTaskMenuStart.setText("开始");
                    tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_start, 0, 0);
                    tvTaskCallSkip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_skip_b, 0, 0);
                    tvTaskMenuNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_next_b, 0, 0);
                } else {
                    //检测通过，发起呼叫
                    onBindCallBack(dataBeans.get(checkIndex));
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
     * Dials a tapped row. A row that is not gray goes through onCanCallPhone and starts a
     * continuous run when that mode is on. A gray row is not redialed, and the controls return to
     * idle.
     */
    private void onClickCallPhone() {
        //让点击的进入
        if (dataBeans.get(checkIndex).getGray().equals("否")) { //未打,故而呼叫
            onCanCallPhone();
            if (seriesCall.equals("开")) {
                seriesCallState = "开始";
                tvTaskMenuStart.setText("暂停");
                tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_suspend, 0, 0);
            }
        } else {
            hangUpWay = "自然挂断";
            seriesCallState = "暂停";
            tvTaskMenuStart.setText("开始");
            tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_start, 0, 0);
            tvTaskCallSkip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_skip_b, 0, 0);
            tvTaskMenuNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_next_b, 0, 0);
        }
    }


    /**
     * Renders the task rows, and rendering also drives activity state. The row at checkIndex sets
     * the bottom toolbar icons and writes its phone and id into the activity fields. So
     * notifyDataSetChanged after moving checkIndex is what updates phone and id for the collect,
     * SMS, WeChat and blacklist actions.
     */
    public class MyAdapter extends BaseQuickAdapter<TaskDetail, BaseViewHolder> {

        public MyAdapter(int layoutResId, List<TaskDetail> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TaskDetail item) {
            LinearLayout ll = helper.getView(R.id.ll_task_phone_item);
            TextView tvPhone = helper.getView(R.id.tv_task_phone);
            TextView tvName = helper.getView(R.id.tv_task_phone_name);
            TextView tvSign = helper.getView(R.id.tv_task_phone_sign);
            TextView tvContent = helper.getView(R.id.tv_task_content);
            ImageView ivTaskCollect = helper.getView(R.id.iv_task_collect);
            ImageView ivTaskNote = helper.getView(R.id.iv_task_note);
            ImageView ivTaskWx = helper.getView(R.id.iv_task_wx);

            //设置手机号
            if (ParamConstant.userBean != null) {
                // Enterprise users with showMaskPhone "1" see a partly hidden number from
                // DataUtils.hideMobilePhone4; everyone else sees the full number.
                if (ParamConstant.userBean.getUserInfo().getType().equals("企业")) {
                    if (ParamConstant.userBean.getPermission().getShowMaskPhone().equals("1")) {
                        tvPhone.setText(DataUtils.hideMobilePhone4(item.getPhone()));
                    } else {
                        tvPhone.setText(item.getPhone());
                    }
                } else {
                    tvPhone.setText(item.getPhone());
                }
            } else {
                tvPhone.setText(item.getPhone());
            }


            if (!TextUtils.isEmpty(item.getName())) {
                tvName.setText(item.getName());
            } else {
                tvName.setText("");
            }

            //序号
            if ((helper.getLayoutPosition() + 1) < 10) {
                // Serial numbers are 1-based and zero-padded below 10: position 0 shows "01" and
                // position 9 shows "10".
                tvSign.setText("0" + (helper.getLayoutPosition() + 1));
            } else {
                tvSign.setText((helper.getLayoutPosition() + 1) + "");
            }

            //灰色组件
            if (item.getGray().equals("是")) {
                // These colors are replaced further down by the selected or unselected branch.
                tvPhone.setTextColor(mContext.getResources().getColor(R.color.colorFF));
                tvName.setTextColor(mContext.getResources().getColor(R.color.colorFF));
            } else {
                tvPhone.setTextColor(mContext.getResources().getColor(R.color.color333));
                tvName.setTextColor(mContext.getResources().getColor(R.color.color333));
            }
            // Small per-row markers for numbers that were collected, messaged or added on WeChat.
            if (item.getIsCollect().equals("是")) {
                ivTaskCollect.setVisibility(View.VISIBLE);
            } else {
                ivTaskCollect.setVisibility(View.GONE);
            }
            if (item.getIsMsg().equals("是")) {
                ivTaskNote.setVisibility(View.VISIBLE);
            } else {
                ivTaskNote.setVisibility(View.GONE);
            }
            if (item.getIsWechat().equals("是")) {
                ivTaskWx.setVisibility(View.VISIBLE);
            } else {
                ivTaskWx.setVisibility(View.GONE);
            }

            //设置时间与内容显示被叫
            if (ParamConstant.userBean.getUserInfo().getType().equals("企业")) {
                // Enterprise users see the recent inbound call count only when showCalled is 1.
                // When lastCallTime is "0" the row shows that count (or nothing); otherwise it
                // shows the last call's formatted duration and time.
                if (ParamConstant.userBean.getPermission().getShowCalled() == 1) {
                    if (item.getLastCallTime().equals("0")) {
                        tvContent.setText(Html.fromHtml("近期网内被叫次数：" + "<font color=\'#E34D4D\'>" + item.getNum() + "</font>"));
                    } else {
                        tvContent.setText(FormatUtil.formatTime(Integer.parseInt(item.getLastCallLong())) + " / " + item.getLastCallTime());
                    }
                } else {
                    if (item.getLastCallTime().equals("0")) {
                        tvContent.setText("");
                    } else {
                        tvContent.setText(FormatUtil.formatTime(Integer.parseInt(item.getLastCallLong())) + " / " + item.getLastCallTime());
                    }
                }
            } else {
                if (item.getLastCallTime().equals("0")) {
                    tvContent.setText(Html.fromHtml("近期网内被叫次数：" + "<font color=\'#E34D4D\'>" + item.getNum() + "</font>"));
                } else {
                    tvContent.setText(FormatUtil.formatTime(Integer.parseInt(item.getLastCallLong())) + " / " + item.getLastCallTime());
                }
            }

            // The selected row is highlighted, and its flags choose the toolbar's collect, SMS and
            // WeChat icons.
            if (checkIndex == helper.getLayoutPosition()) {
                tvPhone.setTextColor(mContext.getResources().getColor(R.color.colorFF));
                tvName.setTextColor(mContext.getResources().getColor(R.color.colorFF));
                tvContent.setTextColor(mContext.getResources().getColor(R.color.colorFF));
                tvName.requestFocus();

                if (item.getIsCollect().equals("是")) {
                    tvTaskCallCollect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_collect_on, 0, 0);
                } else {
                    tvTaskCallCollect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_collect, 0, 0);
                }
                if (item.getIsMsg().equals("是")) {
                    tvTaskCallNote.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_note_no, 0, 0);
                } else {
                    tvTaskCallNote.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_note, 0, 0);
                }
                if (item.getIsWechat().equals("是")) {
                    tvTaskCallWx.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_wx_on, 0, 0);
                } else {
                    tvTaskCallWx.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_wx, 0, 0);
                }
                tvSign.setBackgroundResource(0);
                ll.setBackgroundResource(R.drawable.item_task_particulars);
                // As a side effect, the activity-level phone and id always follow whichever row
                // was last drawn as selected.
                phone = item.getPhone();
                id = item.getId();
            } else {
                // Unselected rows show gray entries in color999 and other entries in color333.
                if (item.getGray().equals("是")) {
                    tvPhone.setTextColor(mContext.getResources().getColor(R.color.color999));
                    tvName.setTextColor(mContext.getResources().getColor(R.color.color999));
                } else {
                    tvPhone.setTextColor(mContext.getResources().getColor(R.color.color333));
                    tvName.setTextColor(mContext.getResources().getColor(R.color.color333));
                }
                tvSign.setBackgroundResource(R.drawable.button_backdrop_login);
                ll.setBackgroundResource(R.color.colorFF);
                tvContent.setTextColor(mContext.getResources().getColor(R.color.color999));
            }
        }
    }

    /**
     * Stops listening for call state, cancels any countdown, and saves checkIndex into the task's
     * sign so that onSetInformation resumes at the same row next time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        cancelTimer();

        //存储现在的索引
        task.setSign(String.valueOf(checkIndex));
        taskDao.updateTaskAll(task);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Receives results from other screens on the main thread; the text returned by getDataA
     * selects the action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AnyEventType anyEventType) {
        if (anyEventType != null) {
            // A sent SMS is recorded on the pending Upload row for the current id, when a call
            // left one, so it is included in the next call log upload.
            if (anyEventType.getDataA().equals("发送短信成功")) {
                Upload upload = uploadDao.queryByTask(id);
                if (upload != null) {
                    upload.setIsMsg("是");
                    uploadDao.updateTaskAll(upload);
                }
                tvTaskCallNote.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_note_no, 0, 0);
            }
        }
        if (anyEventType != null) { // 添加任务
            // New rows were added: the list is reloaded, the gray/total counter is recounted and
            // saved to the task, and the progress dialog is closed.
            if (anyEventType.getDataA().equals("添加任务")) {
                dataBeans = taskDetailDao.queryByTask(taskId);
                myAdapter.setNewData(dataBeans);
                myAdapter.notifyDataSetChanged();
                //此任务总条数
                graySize = taskDetailDao.queryIsGraySize(taskId).size();
                tvTaskParticularsSum.setText(graySize + "/" + dataBeans.size());
                task.setCalledNum(dataBeans.size() + ""); //呼叫数量
                task.setGraySize(graySize + ""); //灰色条数
                taskDao.updateTaskAll(task);
                cancelDialog();
            }
        }
        if (anyEventType != null) {  //优化
            if (anyEventType.getDataA().equals("号码优化")) {
                // Rows are reloaded from the database, a cursor at or past their end is reset to
                // 0, and the counts are saved to the task.
                dataBeans = taskDetailDao.queryByTask(taskId);
                if (checkIndex >= dataBeans.size()) {
                    checkIndex = 0;
                }
                graySize = taskDetailDao.queryIsGraySize(taskId).size();
                tvTaskParticularsSum.setText(graySize + "/" + dataBeans.size());
                task.setCalledNum(dataBeans.size() + ""); //呼叫数量
                task.setGraySize(graySize + ""); //灰色条数
                taskDao.updateTaskAll(task);
                myAdapter.setNewData(dataBeans);
                myAdapter.notifyDataSetChanged();
            }
        }
        if (anyEventType != null) {
            if (anyEventType.getDataA().equals("收藏成功")) {
                tvTaskCallCollect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_collect_on, 0, 0);
                // After a collect, when autoSendWechatSwitch is "开", the number is copied and
                // WeChat is opened at once, without the install check the toolbar button performs.
                if (ParamConstant.userBean.getUserConfig().getAutoSendWechatSwitch().equals("开")) {
                    //加入微信
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("Label", phone);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);

                    //打开微信
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                    //加入微信事件，后期上传
                    Upload upload = uploadDao.queryByTask(id);
                    if (upload != null) {
                        upload.setIsWechat("是");
                        uploadDao.updateTaskAll(upload);
                    }

                    dataBeans.get(checkIndex).setIsWechat("是");
                    tvTaskCallWx.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_wx_on, 0, 0);
                }
            }
        }
        //拉黑操作，并进入下一个 跟踩灰效果一致
        if (anyEventType != null) {
            // Blacklisting sets blacklist "1" on the pending Upload row, if any, and then moves on
            // the way next does: the row is grayed, the call reported and the next row dialed.
            if (anyEventType.getDataA().equals("拉黑成功")) {
                Upload upload = uploadDao.queryByTask(id);
                if (upload != null) {
                    upload.setBlacklist("1");
                    uploadDao.updateTaskAll(upload);
                }

                if (checkIndex >= dataBeans.size() - 1) {
                    ToastUtil.showToast(mContext, "当前为最后一个手机号");
                } else {
                    String startText = tvTaskMenuStart.getText().toString();
                    hangUpWay = "下一个";
                    TaskDetail taskDetail = dataBeans.get(checkIndex);
                    taskDetail.setGray("是");
                    dataBeans.set(checkIndex, taskDetail);
                    onUploadOperate(id, checkIndex); //结束计时，执行此操作只收集数据
                    cancelTimer();


                    onCanCallPhone();
                    if (startText.equals("结束")) {
                        if (seriesCall.equals("开")) {
                            seriesCallState = "开始";
                            tvTaskMenuStart.setText("暂停");
                            tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_suspend, 0, 0);
                        }
                    }
                }
            }
        }
    }


    /**
     * Leaving the screen sets timerState so that a countdown ending in the background defers its
     * work. A running countdown is also paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        timerState = "离开界面";
        if (timerStateB.equals("计时中")) {
            pause(true);
        }
    }

    /**
     * Returning resumes a paused countdown and runs any close-out that onFinish deferred, then
     * marks the page as visible again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // 切换到前台（启动）
        if (timerStateB.equals("计时中")) {
            pause(false);
        }
        if (timerState.equals("结束计时")) {
            onUploadOperate(id, checkIndex); //结束计时，执行此操作只收集数据
        }
        timerState = "本页";
    }

    /**
     * Reloads the dial settings on every resume, so changes made on the mode screen take effect.
     * Without a user or a config it falls back to 10 seconds and continuous dialing. For example,
     * a configured "2" becomes 5 seconds, while "8" stays 8 seconds and sets the countdown to 8000
     * ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ParamConstant.userBean == null) {
            blankTime = 10;
            seriesCall = "开";
            downTimer.setMillisInFuture(blankTime * 1000);
            return;
        }
        if (ParamConstant.userBean.getUserConfig() == null) {
            blankTime = 10;
            seriesCall = "开";
            downTimer.setMillisInFuture(blankTime * 1000);
            return;
        }
        //空号监测时间
        if (TextUtils.isEmpty(ParamConstant.userBean.getUserConfig().getCbBlankTime())) {
            blankTime = 10;
        } else {
            blankTime = Long.parseLong(ParamConstant.userBean.getUserConfig().getCbBlankTime());
            if (blankTime < 3) {
                blankTime = 5;
            }
        }

        long millisInFuture = blankTime * 1000; //倒计时总时间（毫秒为单位）
        downTimer.setMillisInFuture(millisInFuture);

        if (TextUtils.isEmpty(ParamConstant.userBean.getUserConfig().getCbSeriesCall())) { //是否连拨
            seriesCall = "开";
        } else {
            seriesCall = ParamConstant.userBean.getUserConfig().getCbSeriesCall();
        }
    }

    /**
     * During a call the back key is consumed; when idle it closes the screen, the same way the
     * return icon does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (phoneState.equals("无通话")) {
                finish();
            } else {
                ToastUtil.showToast(mContext, "通话中请勿操作");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Tracks call state. RINGING or OFFHOOK marks PhoneCallOutState.CALL_LINE as "external", and
     * only an IDLE that follows such a mark queries the callback status. An IDLE with no call
     * before it leaves the screen as it is.
     */
    private void initPhoneStateListener() {//通话
        //获取电话服务
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Log.i(TAG, "状态改变: " + state);
                switch (state) {
                    // phoneState becomes "无通话" before the mark is checked, so every IDLE unlocks
                    // the controls.
                    case TelephonyManager.CALL_STATE_IDLE://空闲状态
                        phoneState = "无通话";
                        //不是external 呼出的话，画面不动
                        if (!PhoneCallOutState.CALL_LINE.equals("external")) {
                            return;
                        }
                        // The mark is cleared before querying, so a later IDLE without a new call
                        // does not query again.
                        PhoneCallOutState.CALL_LINE = "";
                        onQueryCallBackStatus();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING://响铃状态
                        PhoneCallOutState.CALL_LINE = "external";
                        // A ringing phone counts as in-call, which locks the controls until IDLE.
                        phoneState = "通话中";
                        rlCallOperation.setVisibility(View.VISIBLE);
                        llSign.setVisibility(View.GONE);
                        tvTaskUnlimited.setText("手机通话中...");
                        tvTaskUnlimited.setVisibility(View.VISIBLE);
                        rlTaskAutomation.setVisibility(View.GONE);
                        rlOperationIntroduced.setVisibility(View.GONE);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK://摘机状态
                        PhoneCallOutState.CALL_LINE = "external";
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Requests the server callback for one row. phoneState is set to in-call before the request,
     * so the controls stay locked while it is pending. On success the sessionId is kept for the
     * status query; on failure the controls return to idle.
     */
    private void onBindCallBack(TaskDetail taskDetail) {
        phoneState = "通话中";
        mapParam.put("B", taskDetail.getPhone());
        mapParam.put("name", taskDetail.getName());
        requestPostToken("/task/bindCallBack", mapParam, false, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                BindCallBackBean bindCallBackBean = JSON.parseObject(result, BindCallBackBean.class);
                ToastUtil.showToast(mContext, bindCallBackBean.getMsg());
                rlTaskAutomation.setVisibility(View.GONE);
                if (bindCallBackBean.getCode() == 0) {
                    rlCallOperation.setVisibility(View.VISIBLE);
                    llSign.setVisibility(View.INVISIBLE);
                    tvTaskUnlimited.setText("请求已发送，请注意接听来电");
                    tvTaskUnlimited.setVisibility(View.VISIBLE);
                    rlOperationIntroduced.setVisibility(View.GONE);
                    sessionId = bindCallBackBean.getData().getSessionId();
                } else {
                    // Only a failure message containing "呼叫失败" uses up the row (grayed, counted
                    // and saved); other errors leave it dialable.
                    if (bindCallBackBean.getMsg().contains("呼叫失败")) {
                        //呼叫失败，将当前号码优化,不上传收费
                        TaskDetail taskDetail = taskDetailDao.queryById(dataBeans.get(checkIndex).getId());
                        taskDetail.setGray("是");
                        taskDetail.setNum("1");
                        taskDetail.setIsDial(1);
                        taskDetail.setIsCall("是");
                        taskDetailDao.updateTaskAll(taskDetail);
                        graySize = graySize + 1;
                        tvTaskParticularsSum.setText(graySize + "/" + dataBeans.size());
                        task.setGraySize(graySize + ""); //灰色条数
                        taskDao.updateTaskAll(task);

                        dataBeans.set(checkIndex, taskDetail);
                        myAdapter.setNewData(dataBeans);
                        myAdapter.notifyDataSetChanged();
                    }
                    phoneState = "无通话";
                    rlCallOperation.setVisibility(View.GONE);
                    tvTaskUnlimited.setVisibility(View.GONE);
                    rlOperationIntroduced.setVisibility(View.VISIBLE);
                    tvTaskMenuStart.setText("开始");
                    tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_start, 0, 0);
                    tvTaskCallSkip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_skip_b, 0, 0);
                    tvTaskMenuNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_next_b, 0, 0);
                }
            }

            @Override
            public void onError() {
                phoneState = "无通话";
                rlCallOperation.setVisibility(View.GONE);
                tvTaskUnlimited.setVisibility(View.GONE);
                rlOperationIntroduced.setVisibility(View.VISIBLE);
                tvTaskMenuStart.setText("开始");
                tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_start, 0, 0);
                tvTaskCallSkip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_skip_b, 0, 0);
                tvTaskMenuNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_next_b, 0, 0);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Runs after the callback call ends. On code 0 with data, it records a pending Upload row for
     * the current row with this sessionId, enables the skip and next icons, and then either starts
     * the countdown (continuous mode) or asks the user to mark or end the call. Otherwise the
     * controls return to idle and the server message is shown.
     */
    private void onQueryCallBackStatus() {
        mapParam.put("sessionId", sessionId);
        requestPostToken("/task/queryCallBackStatus", mapParam, false, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                BindCallBackBean bindCallBackBean = JSON.parseObject(result, BindCallBackBean.class);
                if (bindCallBackBean.getCode() == 0 && bindCallBackBean.getData() != null) {
                    //插入数据库Upload
                    Upload upload = new Upload(ValidatorUtils.removeEmoji(dataBeans.get(checkIndex).getName()),
                            phone, "0", FormatUtil.currentTime(),
                            "否", "否",
                            "否", "否",
                            "否", "0", taskId, id,
                            dataBeans.get(checkIndex).getTaskIdCompany(), "异常", "线路", "是");
                    // Blacklist starts at "0"; the "拉黑成功" event changes it to "1" before the
                    // upload.
                    upload.setBlacklist("0");
                    upload.setSessionId(sessionId);
                    uploadDao.insert(upload);
                    tvTaskCallSkip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_skip, 0, 0);
                    tvTaskMenuNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_next, 0, 0);
                    //开启计时器
                    if (seriesCall.equals("开")) {
                        // The countdown text shows blankTime at once; onTick then counts down and
                        // onFinish closes out the call.
                        startTimer();
                        rlCallOperation.setVisibility(View.VISIBLE);
                        tvTaskUnlimited.setVisibility(View.GONE);
                        llSign.setVisibility(View.VISIBLE);
                        rlTaskAutomation.setVisibility(View.VISIBLE);
                        rlOperationIntroduced.setVisibility(View.GONE);
                        tvTaskAutomationTime.setText(blankTime + "");
                    } else {
                        rlCallOperation.setVisibility(View.VISIBLE);
                        tvTaskUnlimited.setText("请标记或点击右下方结束键");
                        llSign.setVisibility(View.VISIBLE);
                        tvTaskUnlimited.setVisibility(View.VISIBLE);
                        rlTaskAutomation.setVisibility(View.GONE);
                        rlOperationIntroduced.setVisibility(View.GONE);
                    }
                } else {
                    rlCallOperation.setVisibility(View.GONE);
                    rlTaskAutomation.setVisibility(View.GONE);
                    tvTaskUnlimited.setVisibility(View.GONE);
                    rlOperationIntroduced.setVisibility(View.VISIBLE);
                    tvTaskMenuStart.setText("开始");
                    tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_start, 0, 0);
                    tvTaskCallSkip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_skip_b, 0, 0);
                    tvTaskMenuNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_next_b, 0, 0);
                    ToastUtil.showToast(mContext, bindCallBackBean.getMsg());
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
     * Sends the call's sessionId together with the collect, SMS and WeChat flags from the Upload
     * row. The call length and time in the response are copied onto the row before onUploadCallLog
     * applies it to the task data.
     */
    private void onUploadCallBackLog(Upload upload, int checkIndex) {
        if (upload == null) {
            return;
        }
        //上传
        mapParam.put("sessionId", upload.getSessionId());
        mapParam.put("isCollect", upload.getIsCollect());
        mapParam.put("isMsg", upload.getIsMsg());
        mapParam.put("isWechat", upload.getIsWechat());
        requestPostToken("/task/uploadCallBackLog", mapParam, false, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                UploadCallBackLogBean callBackLogBean = JSON.parseObject(result, UploadCallBackLogBean.class);

                //存入表Upload,更新detail表
                if (callBackLogBean.getData().getCallLong() != 0) {
                    // A non-zero call length marks the number as actually called; the length
                    // itself is stored as text.
                    upload.setIsCalled("是");
                }
                upload.setCalledLong(callBackLogBean.getData().getCallLong() + "");
                upload.setLastCallTime(callBackLogBean.getData().getTime());
                // The response code is passed on, so the local Upload row is deleted only when the
                // server accepted the log.
                onUploadCallLog(upload, checkIndex, callBackLogBean.getCode());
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
     * Applies a reported call to the local data. The TaskDetail row gets the last call time,
     * length and flags, the gray counter and the task are updated, and the list entry at
     * checkIndex is replaced. If the detail row no longer exists, the Upload row is dropped
     * instead.
     */
    public void onUploadCallLog(Upload upload, int checkIndex, int code) {
        if (upload == null) {
            return;
        }
        TaskDetail taskDetail = taskDetailDao.queryById(upload.getTaskDetailId());
        if (taskDetail == null) {
            uploadDao.deleteAll(upload.getId());
            return;
        }
        //更新最近被叫次数与近期被叫时间
        taskDetail.setLastCallTime(upload.getLastCallTime());
        taskDetail.setLastCallLong(upload.getCalledLong()); // 近期那个时长
        taskDetail.setIsCalled(upload.getIsCalled());  //显示已呼时长
        if (upload.getIsWechat() != null) {
            taskDetail.setIsWechat(upload.getIsWechat());
        }
        // An Upload that is still "未标记" counts as gray.
        if (upload.getGray().equals("未标记")) {
            upload.setGray("是");
        }
        taskDetail.setIsMsg(upload.getIsMsg());
        taskDetail.setGray(upload.getGray());
        taskDetail.setIsCollect(upload.getIsCollect());
        taskDetail.setNum("1");
        taskDetail.setIsDial(1);
        taskDetail.setIsCall(upload.getIsCall());
        taskDetailDao.updateTaskAll(taskDetail);

        //更新表总灰色数量与任务进度
        if (upload.getGray().equals("是")) {
            // Only gray rows advance the counter. A skip (gray "否") leaves "3/10" unchanged, while
            // a natural end turns it into "4/10".
            graySize = graySize + 1;
        }
        tvTaskParticularsSum.setText(graySize + "/" + dataBeans.size());
        task.setCalledNum(dataBeans.size() + ""); //呼叫数量
        task.setGraySize(graySize + ""); //灰色条数
        taskDao.updateTaskAll(task);

        //更新列表
        dataBeans.set(checkIndex, taskDetail);

        // On a non-zero code the Upload row is kept in the table.
        if (code == 0) {
            //回传成功之后，再删除Upload
            uploadDao.deleteAll(upload.getId());
        }
        myAdapter.setNewData(dataBeans);
        myAdapter.notifyDataSetChanged();
    }
}
