/*
 * Runs a call task: it loads a task's numbers from local DAOs and dials them one by one. Each call
 * is followed through a PhoneStateListener, its outcome is saved in an Upload row, copied back to
 * the TaskDetail list and posted to the server. The start button's text ("开始", "暂停", "结束") serves
 * as the dialing state, next to the shared flags phoneState, timerStateB, seriesCallState and
 * hangUpWay, which clicks, call-state callbacks and the countdown all read and write. After a
 * tracked call ends, a blankTime-second countdown runs; when it finishes the result is saved and,
 * with continuous dialing on, the next unmarked number is dialed. EventBus events from other
 * screens update the current row and the counters.
 */
package com.example.dxmarketaide.task;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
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
import com.example.dxmarketaide.bean.AgentRuleBean;
import com.example.dxmarketaide.bean.BaseBean;
import com.example.dxmarketaide.bean.ContentResolverBean;
import com.example.dxmarketaide.custom.AnyEventType;
import com.example.dxmarketaide.custom.BaseTaskAddActivity;
import com.example.dxmarketaide.custom.CallDurationUtilityClass;
import com.example.dxmarketaide.custom.CountDownTimerUtil;
import com.example.dxmarketaide.custom.DataUtils;
import com.example.dxmarketaide.custom.FormatUtil;
import com.example.dxmarketaide.custom.MyProgressBaseActivity;
import com.example.dxmarketaide.custom.ParamConstant;
import com.example.dxmarketaide.custom.SPUtil;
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
import com.example.dxmarketaide.set.dial.DialUpSettingsActivity;
import com.example.dxmarketaide.wxapi.WXHelper;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * task, taskId, dataBeans, checkIndex, phone, id, the DAOs, mapParam, bottomDialogCenter and the
 * request helpers are inherited rather than declared here. Every clickable view is routed to the
 * single onClick below, registered in onInstantiation.
 */
public class TaskParticularsActivity extends BaseTaskAddActivity implements View.OnClickListener {
    @BindView(R.id.iv_personal_return)
    ImageView ivPersonalReturn;
    @BindView(R.id.tv_task_refresh)
    TextView tvTaskRefresh;
    @BindView(R.id.tv_task_name)
    TextView tvTaskName;
    @BindView(R.id.tv_task_menu_add)
    TextView tvTaskMenuAdd;
    @BindView(R.id.tv_task_menu_start)
    TextView tvTaskMenuStart;
    @BindView(R.id.tv_task_menu_pattern)
    ImageView tvTaskMenuPattern;
    @BindView(R.id.tv_task_menu_next)
    TextView tvTaskMenuNext;
    @BindView(R.id.tv_task_menu_optimize)
    TextView tvTaskMenuOptimize;
    @BindView(R.id.rl_call_operation)
    LinearLayout rlCallOperation;
    @BindView(R.id.rv_task_particulars)
    RecyclerView recyclerView;

    @BindView(R.id.tv_task_particulars_sum)
    TextView tvTaskParticularsSum;
    @BindView(R.id.rl_task_automation)
    RelativeLayout rlTaskAutomation;
    @BindView(R.id.tv_task_automation_time)
    TextView tvTaskAutomationTime;
    @BindView(R.id.rl_operation_introduced)
    RelativeLayout rlOperationIntroduced;
    @BindView(R.id.rl_task_refresh)
    RelativeLayout rlTaskRefresh;
    @BindView(R.id.tv_task_call_skip)
    TextView tvTaskCallSkip;
    @BindView(R.id.tv_task_call_collect)
    TextView tvTaskCallCollect;
    @BindView(R.id.tv_task_call_note)
    TextView tvTaskCallNote;
    @BindView(R.id.tv_task_call_wx)
    TextView tvTaskCallWx;
    @BindView(R.id.ll_call_operation_underway)
    LinearLayout llCallOperationUnderway;
    /**
     * Public and static, so these three outbound-number pools outlive the activity and other
     * classes can read them. onResume clears and refills them from the user's IP call
     * configuration each time it loads settings.
     */
    public static ArrayList<String> arrayListFixed = new ArrayList<>(); //固定外显
    public static ArrayList<String> arrayListCardA = new ArrayList<>(); //A套餐池
    public static ArrayList<String> arrayListCardB = new ArrayList<>(); //B套餐池
    /**
     * Recording switch, read from SPUtil key "record" in onResume. Only "开" makes the hang-up path
     * ask for storage access and look for a recording file under recordAddress.
     */
    private String record = "关";
    /**
     * Folder searched for call recordings. onResume replaces it only when the stored
     * "RecordAddress" is non-empty, so an empty stored value keeps the previous folder.
     */
    private String recordAddress = "";
    private LinearLayoutManager mManager;
    /**
     * "开始" while continuous dialing is running, "暂停" otherwise. The countdown's finish chains to
     * the next number only when this is "开始" and seriesCall is "开".
     */
    private String seriesCallState = "暂停";
    /**
     * IDLE sets "无通话" for any call, but OFFHOOK sets "通话中" only for a tracked task call. Most
     * buttons, row taps and the back key refuse to act while it reads "通话中".
     */
    private String phoneState = "无通话";
    /**
     * Records how the current number was left: "自然挂断", "挂断键", "下一个" or "跳过". onUploadOperate marks
     * the Upload row gray "是" for the first three and "否" for "跳过", so a skipped number stays
     * dialable. onCanCallPhone also reads "跳过" when it wraps at the end of the list.
     */
    private String hangUpWay = "自然挂断";
    /**
     * "本页" while visible, "离开界面" after onStop, and "结束计时" when the countdown finished while away.
     * In that last case onRestart performs the deferred onUploadOperate and sets it back to "本页".
     */
    private String timerState = "本页";
    /**
     * "无状态" when no countdown is pending, "计时中" while ticking, "结束计时" after it fires. Apart from
     * its initial value only onUploadOperate sets "无状态", and that value is what unblocks back
     * navigation, refresh, add, optimize and the pattern screen.
     */
    private String timerStateB = "无状态";

    @BindView(R.id.tv_task_unlimited)
    TextView tvTaskUnlimited;
    @BindView(R.id.tv_task_automation_details)
    TextView tvTaskAutomationDetails;
    @BindView(R.id.tv_task_blacklist)
    TextView tvTaskBlacklist;

    private TelephonyManager telephonyManager=null;
    private PhoneStateListener phoneStateListener;
    /**
     * Countdown length in seconds after a hang-up. onSetInformation turns 0 into 5; onResume uses
     * 10 when none is configured and raises anything below 3 to 5, then passes it to downTimer in
     * milliseconds.
     */
    public  long blankTime;
    /**
     * Continuous-dialing switch from the user config. "开" makes the countdown chain to the next
     * number and makes the start button show "暂停" instead of "结束".
     */
    private String seriesCall;
    private CountDownTimerUtil downTimer;
    private TaskCallPhone taskCallPhone = null;
    /**
     * Count of rows marked "是", shown as graySize/total in tvTaskParticularsSum and saved on the
     * task. It is recounted from the DAO on load and on the add and optimize events, and
     * incremented in place when a call gets marked; for example 3 marked of 20 shows "3/20".
     */
    int graySize = 0;//进度
    /**
     * Set once onResume has loaded the config, so later resumes skip the reload. It is cleared
     * before opening DialUpSettingsActivity, so settings changed there are read on return.
     */
    private boolean settingsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_particulars);
        ButterKnife.bind(this);
        onTheFirstLayout("activity");
        // Paired with the unregister in onDestroy. onEventMainThread receives the results of the
        // collect, SMS, blacklist, add and optimize flows.
        EventBus.getDefault().register(this);//订阅注册
        rlOperationIntroduced.setVisibility(View.VISIBLE);
        // The DAOs and TaskCallPhone must exist before onSetInformation queries the task and
        // before any dial can be started.
        phoneCallManager = new PhoneCallManager(this);
        taskDao = new TaskDao(mContext);
        taskDetailDao = new TaskDetailDao(mContext);
        uploadDao = new UploadDao(mContext);
        taskCallPhone = new TaskCallPhone(mContext, bottomDialogCenter);
        initPhoneStateListener();
        onInstantiation();
        onSetInformation();
        // Must follow onSetInformation because the countdown is built from the blankTime set
        // there. onResume later only changes its length through setMillisInFuture, which needs
        // downTimer to exist already.
        onTimer();//倒计时

    }

    @Override
    public void onClick(View v) {
        // Most buttons check phoneState and timerStateB first, so nothing that changes the list or
        // leaves the screen runs during a tracked call or while a post-call countdown is pending.
        switch (v.getId()) {
            case R.id.tv_task_menu_add://添加任务
                // Disabled at once so a second tap cannot start another add while this one is
                // checked. Every branch that ends here enables it again, and the import branch
                // receives the view itself.
                tvTaskMenuAdd.setEnabled(false);
                if (phoneState.equals("无通话") && timerStateB.equals("无状态")) {
                    // A task without a mission goes to onMenuTaskAdd. A task with one may import
                    // more numbers only when getTaskCompanyType is not "否" and queryIsDialSize
                    // returns no rows for it.
                    if (task.getMission() == null) {
                        onMenuTaskAdd(taskId);
                        tvTaskMenuAdd.setEnabled(true);
                    } else {
                        if (task.getTaskCompanyType().equals("否")) {
                            ToastUtil.showToast(mContext, "平均任务不可再次添加!");
                            tvTaskMenuAdd.setEnabled(true);
                        } else {
                            if (taskDetailDao.queryIsDialSize(taskId).size() != 0) {
                                tvTaskMenuAdd.setEnabled(true);
                                ToastUtil.showToast(mContext, "请先完成当前任务~");
                                return;
                            }
                            onTaskImportAdd(Integer.parseInt(task.getTaskIdCompany()), tvTaskMenuAdd);
                        }
                    }

                } else {
                    tvTaskMenuAdd.setEnabled(true);
                    ToastUtil.showToast(mContext, "拨号进程中，暂不可用~");
                }

                break;
            case R.id.tv_task_blacklist://黑名单
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                enterActivity(bundle, BlacklistPhoneCompileActivity.class);
                break;
            case R.id.tv_task_refresh://号码刷新
                if (phoneState.equals("无通话") && timerStateB.equals("无状态")) {
                    showDialog();
                    // Reloads the list straight from TaskDetailDao, replacing the in-memory rows;
                    // graySize and the sum label are not recomputed here.
                    dataBeans = taskDetailDao.queryByTask(taskId);
                    myAdapter.setNewData(dataBeans);
                    dismissDialog();
                    ToastUtil.showToast(mContext, "号码刷新完成");
                } else {
                    ToastUtil.showToast(mContext, "拨号进程中，暂不可用~");
                }
                break;
            case R.id.tv_task_menu_start://开始
                if (phoneState.equals("通话中")) {
                    ToastUtil.showToast(mContext, "通话中请勿操作");
                } else {
                    // The label is the dialing state. From "开始" (only with no countdown pending)
                    // it dials and becomes "暂停" in continuous mode or "结束" otherwise. "结束" saves
                    // the current result and returns to idle; "暂停" stops the chaining.
                    String taskStart = tvTaskMenuStart.getText().toString();
                    if (taskStart.equals("开始")) {
                        if (timerStateB.equals("无状态")) {
                            onCanCallPhone(); //第一次点击开始的时候 按键切换
                            if (seriesCall.equals("开")) {
                                seriesCallState = "开始";
                                tvTaskMenuStart.setText("暂停");
                                tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_suspend, 0, 0);
                            } else {
                                tvTaskMenuStart.setText("结束");
                                tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_finish, 0, 0);
                            }
                        }
                    } else if (taskStart.equals("结束")) {
                        // Saves the current number as naturally ended, which marks it gray, before
                        // the button returns to "开始".
                        hangUpWay = "自然挂断";
                        cancelTimer();
                        onUploadOperate(id);
                        seriesCallState = "暂停";
                        tvTaskMenuStart.setText("开始");
                        tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_start, 0, 0);
                        tvTaskCallSkip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_skip_b, 0, 0);
                        tvTaskMenuNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_next_b, 0, 0);
                        rlOperationIntroduced.setVisibility(View.VISIBLE);
                        rlCallOperation.setVisibility(View.GONE);
                    } else if (taskStart.equals("暂停")) {
                        // Only the countdown is cancelled and nothing is saved. timerStateB keeps
                        // its value, so back stays blocked until "结束", next, skip or a row tap
                        // runs onUploadOperate.
                        seriesCallState = "暂停";
                        tvTaskMenuStart.setText("结束");
                        tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_finish, 0, 0);
                        cancelTimer();
                    }
                }
                break;
            case R.id.iv_personal_return:
                if (phoneState.equals("无通话") && timerStateB.equals("无状态")) {
                    finish();
                } else {
                    // Tells the user which condition blocks leaving: an active call is reported
                    // first, then a pending countdown that has to be closed by marking the number.
                    if (!phoneState.equals("无通话")) {
                        ToastUtil.showToast(mContext, "通话中请勿操作");
                    } else if (!timerStateB.equals("无状态")) {
                        ToastUtil.showToast(mContext, "先标记并结束此进程");
                    }
                }

                break;
            case R.id.tv_task_menu_pattern://外显配置
                if (phoneState.equals("无通话") && timerStateB.equals("无状态")) {
                    // Clearing the flag makes the next onResume reload blankTime, seriesCall, the
                    // number pools and the recording settings after the settings screen closes.
                    settingsLoaded = false;
                    enterActivity(DialUpSettingsActivity.class);
                } else {
                    ToastUtil.showToast(mContext, "拨号进程中，暂不可用~");
                }
                break;
            case R.id.tv_task_menu_optimize://号码优化
                if (phoneState.equals("无通话") && timerStateB.equals("无状态")) {
                    if (dataBeans.size() == 0) {
                        ToastUtil.showToast(mContext, "暂无号码可优化!");
                        return;
                    } else {
                        // Optimizing needs at least one saved area in AreaDao. Without one the
                        // user is sent to PersonalCenterActivity; the optimized list comes back
                        // through the "号码优化" event.
                        if (new AreaDao(mContext).queryAll().size() == 0) {
                            ToastUtil.showToast(mContext, "请先设置当前地区!");
                            enterActivity(PersonalCenterActivity.class);
                            return;
                        }
                        onMenuTaskOptimize(dataBeans.size(), ParamConstant.userBean);
                    }

                } else {
                    ToastUtil.showToast(mContext, "拨号进程中，暂不可用~");
                }
                break;
            case R.id.tv_task_menu_next://下一个
                if (phoneState.equals("通话中")) {
                    ToastUtil.showToast(mContext, "通话中请勿操作");
                } else {
                    // Next does nothing while the label reads "开始" and stops at the last row.
                    // Otherwise it saves the current number as "下一个", cancels the countdown and
                    // dials onward through onCanCallPhone, switching "结束" to "暂停" in continuous
                    // mode.
                    String taskStart = tvTaskMenuStart.getText().toString();
                    if (taskStart.equals("开始")) {
                    } else {
                        if (checkIndex >= dataBeans.size() - 1) {
                            ToastUtil.showToast(mContext, "当前为最后一个手机号");
                        } else {
                            if (taskStart.equals("开始")) {
                                checkIndex++;
                                myAdapter.notifyDataSetChanged();
                                if (checkIndex < 5) {
                                } else {
                                    mManager.scrollToPositionWithOffset(checkIndex, 0);
                                    mManager.setStackFromEnd(true);
                                }
                            } else {
                                hangUpWay = "下一个";
                                // The in-memory row is marked first. If onUploadOperate finds no
                                // Upload row for id and returns early, this mark alone makes
                                // onCanCallPhone treat the row as done and move past it.
                                TaskDetail td = dataBeans.get(checkIndex);
                                td.setGray("是");
                                dataBeans.set(checkIndex, td);
                                onUploadOperate(id);
                                cancelTimer();
                                onCanCallPhone();// 拨号 计时结束拨打下一个 点挂断拨打下一个
                                if (taskStart.equals("结束") && seriesCall.equals("开")) {
                                    seriesCallState = "开始";
                                    tvTaskMenuStart.setText("暂停");
                                    tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_suspend, 0, 0);
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.tv_task_call_skip://跳过
                taskDetailDao.queryNoCalledSize(taskId);
                if (phoneState.equals("通话中")) {
                    ToastUtil.showToast(mContext, "通话中请勿操作");
                } else {
                    String taskStart = tvTaskMenuStart.getText().toString();
                    // Skip acts only after dialing has begun and outside a call. It saves the
                    // number as "跳过" (Upload gray "否", so the number stays dialable), advances
                    // checkIndex, then either dials on in continuous mode or returns to idle.
                    if (!taskStart.equals("开始")) {
                        if (phoneState.equals("无通话")) {
                            hangUpWay = "跳过";
                            cancelTimer();
                            onUploadOperate(id);
                            checkIndex++;
                            myAdapter.notifyDataSetChanged();
                            if (seriesCall.equals("开")) {
                                seriesCallState = "开始";
                                tvTaskMenuStart.setText("暂停");
                                taskDetailDao.queryNoCalledSize(taskId);
                                onCanCallPhone();
                                tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_suspend, 0, 0);
                            } else {
                                // When exactly one uncalled row remains, the index wraps to 0 so
                                // the next start searches from the top.
                                if (taskDetailDao.queryNoCalledSize(taskId).size()==1){
                                    checkIndex = 0;
                                }
                                seriesCallState = "暂停";
                                tvTaskMenuStart.setText("开始");
                                tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_start, 0, 0);
                                rlOperationIntroduced.setVisibility(View.VISIBLE);
                                rlCallOperation.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case R.id.tv_task_call_collect://收藏
                // Opens the collect editor only for a row not yet collected. Success comes back as
                // the "收藏成功" event, which switches the icon and may open WeChat.
                TaskDetail taskdetail = dataBeans.get(checkIndex);
                if (taskdetail.getIsCollect().equals("否")) {
                    Bundle bundleC = new Bundle();
                    bundleC.putInt("id", id);
                    enterActivity(bundleC, CollectPhoneCompileActivity.class);
                }
                break;
            case R.id.tv_task_call_note://短信

                // The explanation dialog appears only when the permission is missing, and both Acp
                // callbacks dismiss it.
                if (!checkSelfPermission(new String[]{Manifest.permission.SEND_SMS})) {
                    bottomDialogCenter.onPermissionDialog("获取短信信息权限，用于发送短信给客户");
                }
                Acp.getInstance(mContext).request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.SEND_SMS)
                                .build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                if (bottomDialogCenter.bottomDialog != null) {
                                    bottomDialogCenter.bottomDialog.dismiss();
                                }
                                   TaskDetail taskDetail = dataBeans.get(checkIndex);

                                // The template list opens unless the current row already has IsMsg
                                // "是". A send result arrives as the "发送短信成功" event, which marks
                                // the Upload row.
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
            case R.id.tv_task_call_wx://wx
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", phone);
// 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                final IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER", true);
                msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
                if (WXHelper.isWxAppInstalled(mContext, msgApi)) {
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                    // Both the Upload row, which is what gets posted (there is none before the
                    // number's call), and the in-memory row, which drives the list icons, are
                    // marked as contacted by WeChat.
                    Upload upload = uploadDao.queryByTask(id);
                    if (upload != null) {
                        upload.setIsWechat("是");
                        uploadDao.updateTaskAll(upload);
                    }

                    TaskDetail taskdetails = dataBeans.get(checkIndex);
                    taskdetails.setIsWechat("是");
                    tvTaskCallWx.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_wx_on, 0, 0);
                } else {
                    ToastUtil.showToast(mContext, "已复制到剪贴板，未检测到您的微信，可手动打开微信进行粘贴搜索");
                }
                break;
        }
    }

    /**
     * 权限判断
     */
    private void onCanCallPhone() {
        if (!checkSelfPermission(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE})) {
            bottomDialogCenter.onPermissionDialog("获取拨打电话权限，用于软件拨打电话" + "\n\n" + "获取通话状态和移动网络信息权限，用于监听通话状态进行上传统计数据");
        }
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        if (bottomDialogCenter.bottomDialog != null) {
                            bottomDialogCenter.bottomDialog.dismiss();
                        }

                        // Picks the row before dialing. At the last row, if the DAO counts every
                        // row gray the task is finished. Otherwise the search wraps to 0, unless
                        // the last row is unmarked and this was no skip from the last row itself,
                        // in which case that row is dialed. Example: 5 rows, checkIndex 4, row 4
                        // unmarked, hangUpWay "自然挂断" (or a skip from row 3): the index stays 4 and
                        // row 4 is dialed; had row 4 been gray it would wrap to 0.
                        if (checkIndex + 1 >= dataBeans.size()) {//初始 退出本界面 恢复数据  拨打完成之后 点击开始重置
                            if (taskDetailDao.queryIsGraySize(taskId).size() >= dataBeans.size()) {
                                ToastUtil.showToast(mContext, "当前为最后一个手机号");
                                // Callers such as the start button set their label after
                                // onCanCallPhone returns. The reset to "开始" is posted 300 ms later
                                // so that it lands after them.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            tvTaskMenuStart.setText("开始");
                                            tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_start, 0, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 300);

                                return;
                            } else {
                                if (dataBeans.get(dataBeans.size() - 1).getGray().equals("否")) {
                                    if (hangUpWay.equals("跳过") && checkIndex >= dataBeans.size()) {
                                        // After a skip from the last row with exactly one
                                        // uncalled row left, dialing stops instead of wrapping.
                                        // The flags, label and index reset now; only the icons
                                        // wait 500 ms.
                                        int n = taskDetailDao.queryNoCalledSize(taskId).size();
                                        if (n == 1){
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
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
                                        }else {
                                            checkIndex = 0;
                                        }
                                    }
                                } else {
                                    checkIndex = 0;
                                }
                            }
                        } else {
                            if (checkIndex + 1 == dataBeans.size()) {
                                if (dataBeans.get(checkIndex).getGray().equals("是")) {
                                    checkIndex = 0;
                                }
                            }
                        }


                        // An unmarked row is dialed. phone and id are set here because the adapter
                        // may not have rebound the row yet. With charge switch 0 the number is
                        // called directly; any other value goes through onSensitiveBlackCheckFree,
                        // which dials only on code 0.
                        if (dataBeans.get(checkIndex).getGray().equals("否")) {
                            phone = dataBeans.get(checkIndex).getPhone();
                            id = dataBeans.get(checkIndex).getId();
                            mManager.scrollToPositionWithOffset(checkIndex, 0);

                            int chargeSwitch = ParamConstant.userBean.getUserConfig().getChargeSwitch();
                            if (chargeSwitch == 0) {//关
                                taskCallPhone.callPhone(dataBeans.get(checkIndex).getPhone());
                            } else {//  0 关 1 开
                                onSensitiveBlackCheckFree(dataBeans.get(checkIndex).getPhone(), chargeSwitch + "");
                            }
                            hangUpWay = "自然挂断";
                            if (checkIndex > 6) {
                                mManager.setStackFromEnd(true);
                            }

                        } else {
                            // A gray row is passed over by advancing and re-entering
                            // onCanCallPhone, which repeats the permission request. Running past
                            // the end steps back to the last row, scrolls there and stops with a
                            // toast.
                            checkIndex++;
                            myAdapter.notifyDataSetChanged();
                            if (checkIndex + 1 > dataBeans.size()) {
                                checkIndex--;
                                mManager.scrollToPositionWithOffset(checkIndex, 0);
                                mManager.setStackFromEnd(true);
                                myAdapter.notifyDataSetChanged();
                                ToastUtil.showToast(mContext, "当前为最后一个手机号");
                            } else {
                                onCanCallPhone();
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        if (bottomDialogCenter.bottomDialog != null) {
                            bottomDialogCenter.bottomDialog.dismiss();
                        }
                        ToastUtil.showToast(mContext, "因您拒绝此权限，无法进行拨打电话");
                    }
                });
    }

    /**
     * Asks the server whether the number may be dialed, sending it with the charge switch as
     * "type", and always toasts the server message. Any code other than 0 marks the row at the
     * current checkIndex as dialed and gray in the DAO, counters and list without calling. It then
     * returns the screen to idle, so continuous dialing stops at a refused number.
     */
    private void onSensitiveBlackCheckFree(String phone, String type) {
        mapParam.put("mobile", phone);
        mapParam.put("type", type);
        requestPostToken("/task/sensitiveBlackCheckFree", mapParam, false, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
                ToastUtil.showToast(mContext, baseBean.getMsg());
                if (baseBean.getCode() == 0) {
                    taskCallPhone.callPhone(phone);

                } else {
                    TaskDetail td = taskDetailDao.queryById(dataBeans.get(checkIndex).getId());
                    td.setGray("是");
                    td.setNum("1");//拨打次数
                    td.setIsDial(1);
                    td.setIsCall("是");
                    taskDetailDao.updateTaskAll(td);

                    graySize = graySize + 1;
                    tvTaskParticularsSum.setText(graySize + "/" + dataBeans.size());
                    task.setGraySize(graySize + "");
                    taskDao.updateTaskAll(task);
                    dataBeans.set(checkIndex, td);
                    myAdapter.setNewData(dataBeans);
                    myAdapter.notifyDataSetChanged();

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

            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * 点击拨号列表拨打电话
     **/
    private void onClickCallPhone() {
        // Reached from a row tap while dialing is active. An unmarked tapped row is dialed through
        // onCanCallPhone and, in continuous mode, the label switches to "暂停". Tapping a gray row
        // returns to idle instead of searching onward.
        if (!checkSelfPermission(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE})) {
            bottomDialogCenter.onPermissionDialog("获取拨打电话权限，用于软件拨打电话" + "\n\n" + "获取通话状态和移动网络信息权限，用于监听通话状态进行上传统计数据");
        }
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        if (bottomDialogCenter.bottomDialog != null) {
                            bottomDialogCenter.bottomDialog.dismiss();
                        }
                        TaskDetail taskDetails = dataBeans.get(checkIndex);
                        if (taskDetails.getGray().equals("否")) {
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
                        }

                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        if (bottomDialogCenter.bottomDialog != null) {
                            bottomDialogCenter.bottomDialog.dismiss();
                        }
                        ToastUtil.showToast(mContext, "因您拒绝此权限，无法进行拨打电话");
                    }
                });

    }


    /**
     * 计时器
     */
    public void onTimer() {
        // Built once with the blankTime known in onCreate, counting down in 1 s steps; onResume
        // resizes it. Each tick sets timerStateB to "计时中" and shows whole seconds left, for
        // example 4300 ms left shows "4".
        downTimer = new CountDownTimerUtil(blankTime * 1000, 1000) {
            @Override
            public void onTick(long l) {
                timerStateB = "计时中";
                tvTaskAutomationTime.setText(l / 1000 + "");
            }

            @Override
            public void onFinish() {
                timerStateB = "结束计时";
                // While the screen is away the save is deferred: timerState becomes "结束计时" and
                // onRestart runs onUploadOperate. Otherwise the result is saved now. Outside
                // running continuous mode a "结束" label drops back to "开始".
                if (timerState.equals("离开界面")) {
                    timerState = "结束计时";
                } else {

                    onUploadOperate(id);
                    TaskDetail taskDetail;
                    if (seriesCall.equals("开") && seriesCallState.equals("开始")) {
                        // Reads the row again after onUploadOperate has written it and forces it
                        // dialed and gray, so the following onCanCallPhone moves past it even when
                        // no Upload row existed.
                        taskDetail = taskDetailDao.queryById(id);
                        taskDetail.setGray("是");
                        taskDetail.setIsDial(1);
                        taskDetail.setIsCall("是");
                        taskDetailDao.updateTaskAll(taskDetail);
                        dataBeans.set(checkIndex, taskDetail);
                        myAdapter.setNewData(dataBeans);
                        myAdapter.notifyDataSetChanged();
                        onCanCallPhone();

                    } else {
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
     * 计时器开始
     */
    public void startTimer() {
        if (downTimer != null) {
            downTimer.start();
        }
    }

    /**
     * 计时器结束
     */
    public void cancelTimer() {
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    /**
     * 倒计时的暂停
     *
     * @param isPause
     */
    public void pause(Boolean isPause) {
        // Called with true from onStop and false from onRestart, both only while timerStateB is
        // "计时中".
        if (downTimer != null) {
            downTimer.pause(isPause);
        }
    }

    /**
     * 上传操作
     *
     * @param id
     */
    private void onUploadOperate(int id) {
        // Closes the current number: it clears timerStateB, hides the post-call panels and looks
        // up the Upload row for id. No row means no tracked call, so nothing is saved. The gray
        // mark follows hangUpWay, and an unlisted value leaves the mark unchanged. A row without a
        // phone is deleted; otherwise it is written, copied into the list and posted.
        timerStateB = "无状态";
        rlCallOperation.setVisibility(View.GONE);

        rlTaskAutomation.setVisibility(View.GONE);
        tvTaskUnlimited.setVisibility(View.GONE);
        rlOperationIntroduced.setVisibility(View.VISIBLE);
        Upload upload = uploadDao.queryByTask(id);
        if (upload == null) {
            return;
        }
        switch (hangUpWay) {
            case "自然挂断":
            case "挂断键":
            case "下一个":
                upload.setGray("是");
                break;
            case "跳过":
                upload.setGray("否");
                break;
        }

        if (upload.getPhone() == null) {
            uploadDao.deleteAll(id);
            return;
        }
        uploadDao.updateTaskAll(upload);
        onUploadCallLog(upload);
        onUploadCallServer(upload);
    }

    /**
     * 操作完成后个人数据修改回显
     */

    public void onUploadCallLog(Upload upload) {
        // Copies the Upload outcome into its TaskDetail, found by getTaskDetailId, and forces the
        // number dialed with count "1". A row still "未标记" becomes "是" first. Each "是" adds one to
        // graySize: with 3 of 20 marked, a "下一个" result shows "4/20" and a "跳过" keeps "3/20". The
        // refreshed row replaces dataBeans at checkIndex, so checkIndex must still point at this
        // number.
        if (upload == null) {
            return;
        }
        TaskDetail taskDetail = taskDetailDao.queryById(upload.getTaskDetailId());
        if (taskDetail == null) {
            return;
        }
        taskDetail.setLastCallTime(upload.getLastCallTime());
        taskDetail.setLastCallLong(upload.getCalledLong());
        taskDetail.setIsCalled(upload.getIsCalled());
        if (upload.getIsWechat() != null) {
            taskDetail.setIsWechat(upload.getIsWechat());
        }
        if (upload.getGray().equals("未标记")) {
            upload.setGray("是");
        }
        taskDetail.setName(upload.getName());
        taskDetail.setIsMsg(upload.getIsMsg());
        taskDetail.setGray(upload.getGray());
        taskDetail.setIsCollect(upload.getIsCollect());
        taskDetail.setNum("1");//拨打次数
        taskDetail.setIsDial(1);
        taskDetail.setIsCall(upload.getIsCall());

        taskDetailDao.updateTaskAll(taskDetail);

        if (upload.getGray().equals("是")) {
            graySize = graySize + 1;
        }
        tvTaskParticularsSum.setText(graySize + "/" + dataBeans.size());
        task.setCalledNum(dataBeans.size() + "");
        task.setGraySize(graySize + "");
        taskDao.updateTaskAll(task);

        dataBeans.set(checkIndex, taskDetail);
        myAdapter.setNewData(dataBeans);
        myAdapter.notifyDataSetChanged();

    }

    private void onUploadCallServer(Upload upload) {
        // Rows still typed "异常" are never posted. Only onCallRecords sets "正常", and only when the
        // call log had an entry, so a call without a log entry or without call-log access stays
        // local.
        if (upload.getType().equals("异常")) {
            return;
        }
        // A row flagged connected whose last call time is "0" is sent as not connected, and "未标记"
        // is sent as "是", matching what onUploadCallLog stored.
        if (upload.getIsCalled().equals("是") && upload.getLastCallTime().equals("0")) {
            upload.setIsCalled("否");
        }
        if (upload.getGray().equals("未标记")) {
            upload.setGray("是");
        }
        mapParam.put("name", ValidatorUtils.removeEmoji(upload.getName() + ""));
        mapParam.put("phone", upload.getPhone() + "");
        mapParam.put("calledLong", upload.getCalledLong());
        mapParam.put("isConnect", upload.getIsCalled());
        mapParam.put("isCollect", upload.getIsCollect());
        mapParam.put("isMsg", upload.getIsMsg());
        mapParam.put("isWechat", upload.getIsWechat());

        mapParam.put("gray", upload.getGray());
        mapParam.put("callDateTime", upload.getLastCallTime());
        mapParam.put("taskID", upload.getTaskIdCompany() + "");
        mapParam.put("rec", upload.getAudio());
        mapParam.put("id", upload.getId() + "");
        mapParam.put("session_id", upload.getSessionId() + "");
        mapParam.put("hangupTime", upload.getEndTime() + "");
        mapParam.put("isBlack", upload.getBlacklist());

        requestPostToken("/task/uploadCallLog", mapParam, false, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                AgentRuleBean agentRuleBean = JSON.parseObject(response, AgentRuleBean.class);
                // The daily count under SPUtil "day_card" grows by one on every successful
                // response, whatever its code. Only code 0 passes the integer in data to
                // uploadDao.deleteAll; non-numeric data would make parseInt throw.
                int dayCalls = (Integer) SPUtil.getData(mContext, "day_card", 0);
                SPUtil.saveData(mContext, "day_card", dayCalls + 1);
                if (agentRuleBean.getCode() == 0) {
                    uploadDao.deleteAll(Integer.parseInt(agentRuleBean.getData()));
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

    private void onInstantiation() {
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

    private void onSetInformation() {
        // The task id comes from the "id" int extra. checkIndex is restored from the task's sign,
        // which onDestroy saves on exit.
        taskId = getIntent().getExtras().getInt("id");
        if (TextUtils.isEmpty(taskId + "")) {
            return;
        }
        task = taskDao.queryByTask(taskId);
        dataBeans = taskDetailDao.queryByTask(taskId);//拨打列表
        // The task guide dialog shows when a "guidance" value is stored and no "GuidanceC" value
        // is.
        if (!TextUtils.isEmpty((String) SPUtil.getData(mContext, "guidance", "")) && TextUtils.isEmpty((String) SPUtil.getData(mContext, "GuidanceC", ""))) {
            bottomDialogCenter.showTaskCustomDialog();
        }
        if (TextUtils.isEmpty(task.getSign())) {
            checkIndex = 0;
        } else {
            checkIndex = Integer.parseInt(task.getSign());
        }
        if (!TextUtils.isEmpty(task.getTaskName())) {
            tvTaskName.setText(task.getTaskName());
        }

        /**
         * 拨打列表
         */
        mManager = new LinearLayoutManager(mContext);

        myAdapter = new MyAdapter(R.layout.item_task_phone, dataBeans);
        recyclerView.setLayoutManager(mManager);
        recyclerView.setAdapter(myAdapter);

        // A restored index that no longer fits the list is reset, for example sign "12" with 10
        // rows gives 0.
        if (checkIndex >= dataBeans.size()) {
            checkIndex = 0;
        }
        mManager.scrollToPositionWithOffset(checkIndex, 0);

        // Recounts marked rows from the DAO and saves the total and marked counts on the task, so
        // the stored counters match the list each time the screen opens.
        graySize = taskDetailDao.queryIsGraySize(taskId).size();
        tvTaskParticularsSum.setText(graySize + "/" + dataBeans.size());
        task.setCalledNum(dataBeans.size() + "");
        task.setGraySize(graySize + "");
        taskDao.updateTaskAll(task);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row taps act only outside a call. With "开始" they just move the selection. With
                // "结束" or "暂停" the current number is saved as "下一个", the countdown is cancelled
                // and the tapped row is dialed through onClickCallPhone.
                String taskStart = tvTaskMenuStart.getText().toString();
                if (phoneState.equals("无通话")) {
                    if (taskStart.equals("开始")) {
                        checkIndex = position;
                        adapter.notifyDataSetChanged();

                    } else if (taskStart.equals("结束")) {
                        hangUpWay = "下一个";
                        cancelTimer();
                        onUploadOperate(id);//重置数据
                        checkIndex = position;
                        adapter.notifyDataSetChanged();

                        onClickCallPhone();// 拨号 计时结束拨打下一个 点挂断拨打下一个
                    } else if (taskStart.equals("暂停")) {//重置界面 拨打下个号码 点击暂停 可以点击号码
                        hangUpWay = "下一个";
                        cancelTimer();
                        onUploadOperate(id);//重置数据
                        checkIndex = position;
                        adapter.notifyDataSetChanged();

                        onClickCallPhone();
                    }
                } else {
                    ToastUtil.showToast(mContext, "通话中请勿操作");
                }
            }
        });
        // The configured countdown is parsed as seconds and 0 or none falls back to 5; onResume
        // applies its own limits later.
        if (ParamConstant.userBean.getUserConfig().getBlankTime() != null) {
            blankTime = Long.parseLong(ParamConstant.userBean.getUserConfig().getBlankTime());//倒计时的时间
        }
        if (blankTime == 0) {
            blankTime = 5;
        }
        seriesCall = ParamConstant.userBean.getUserConfig().getSeriesCall();//是否开启连拨

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        cancelTimer();
        task.setSign(checkIndex + "");
        taskDao.updateTaskAll(task);
        EventBus.getDefault().unregister(this);//订阅解绑
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AnyEventType anyEventType) {
        if (anyEventType != null) {
            if (anyEventType.getDataA().equals("发送短信成功")) {
                Upload upload = uploadDao.queryByTask(id);
                if (upload != null) {
                    upload.setIsMsg("是");
                    uploadDao.updateTaskAll(upload);
                }
                //更换图标
                tvTaskCallNote.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_note_no, 0, 0);
            }
            if (anyEventType.getDataA().equals("添加任务")) {
                dataBeans = taskDetailDao.queryByTask(taskId);
                myAdapter.setNewData(dataBeans);
                myAdapter.notifyDataSetChanged();
                graySize = taskDetailDao.queryIsGraySize(taskId).size();
                tvTaskParticularsSum.setText(graySize + "/" + dataBeans.size());
                task.setCalledNum(dataBeans.size() + "");
                task.setGraySize(graySize + "");
                taskDao.updateTaskAll(task);
                cancelDialog();
            }

            if (anyEventType.getDataA().equals("号码优化")) {
                dataBeans = taskDetailDao.queryByTask(taskId);
                if (checkIndex >= dataBeans.size()) {
                    checkIndex = 0;
                }
                graySize = taskDetailDao.queryIsGraySize(taskId).size();
                tvTaskParticularsSum.setText(graySize + "/" + dataBeans.size());
                task.setCalledNum(dataBeans.size() + "");
                task.setGraySize(graySize + "");
                taskDao.updateTaskAll(task);
                myAdapter.setNewData(dataBeans);
                myAdapter.notifyDataSetChanged();
            }
            if (anyEventType.getDataA().equals("收藏成功")) {
                //更换图标
                tvTaskCallCollect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_collect_on, 0, 0);
                if (ParamConstant.userBean.getUserConfig().getAutoSendWechatSwitch().equals("开")) {
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("Label", phone);
// 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                    Upload upload = uploadDao.queryByTask(id);
                    if (upload != null) {
                        upload.setIsWechat("是");
                        uploadDao.updateTaskAll(upload);
                    }

                    dataBeans.get(checkIndex).setIsWechat("是");

                    tvTaskCallWx.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_wx_on, 0, 0);
                }
            }
            // A blacklisted number gets blacklist "1" on its Upload row, if a call left one. Unless
            // it is the last row, it is then handled like the next button: marked gray, saved as
            // "下一个", and the next number dialed.
            if (anyEventType.getDataA().equals("拉黑成功")) {
                Upload upload = uploadDao.queryByTask(id);
                if (upload != null) {
                    upload.setBlacklist("1");
                    uploadDao.updateTaskAll(upload);
                }

                if (checkIndex >= dataBeans.size() - 1) {
                    ToastUtil.showToast(mContext, "当前为最后一个手机号");
                } else {
                    String taskStart = tvTaskMenuStart.getText().toString();
                    hangUpWay = "下一个";

                    TaskDetail td = dataBeans.get(checkIndex);
                    td.setGray("是");
                    dataBeans.set(checkIndex, td);
                    onUploadOperate(id);
                    cancelTimer();
                    onCanCallPhone();// 拨号 计时结束拨打下一个 点挂断拨打下一个
                    if (taskStart.equals("结束") && seriesCall.equals("开")) {
                        seriesCallState = "开始";
                        tvTaskMenuStart.setText("暂停");
                        tvTaskMenuStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_suspend, 0, 0);
                    }
                }
            }
        }

    }

    /**
     * 挂断电话 弹出倒计时
     */
    private void onHangUpPhone(int id) {
        tvTaskMenuNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_next, 0, 0);
        tvTaskCallSkip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_task_phone_skip, 0, 0);
        if (seriesCall.equals("开")) { //挂断电话之后进行 自动挂断计时器 跳转到下一个号码继续拨打
            startTimer();
            tvTaskUnlimited.setVisibility(View.GONE);
            rlTaskAutomation.setVisibility(View.VISIBLE);
            tvTaskAutomationTime.setText(blankTime + "");
        } else {
            tvTaskUnlimited.setVisibility(View.VISIBLE);
            rlTaskAutomation.setVisibility(View.GONE);
        }
        Upload upload = uploadDao.queryByTask(id);
        upload.setEndTime(FormatUtil.currentTime());

        uploadDao.updateTaskAll(upload);

        onCallRecords(id);
    }

    /**
     * 获取通话记录  文件录音
     *
     * @param id
     */
    private void onCallRecords(int id) {
        // Posted 900 ms after the hang-up handling, on the main thread. Call log entries are
        // looked up by the row's phone and lastCallTime. With none, the duration is "0", the call
        // time is now, and the row keeps "异常". Otherwise the first entry's date and duration are
        // copied, a nonzero duration marks it connected, and the row becomes "正常".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Upload upload = uploadDao.queryByTask(id);
                    ArrayList<ContentResolverBean> dataList;
                    dataList = CallDurationUtilityClass.getDataList(mContext, upload.getPhone(), upload.getLastCallTime());
                    TaskDetail taskDetail = dataBeans.get(checkIndex);
                    String callLong;
                    String callTime;
                    if (dataList.size() == 0) {//查找不到返回 接通为否 通话时长 0
                        callLong = "0";
                        callTime = FormatUtil.currentTime();
                        taskDetail.setLastCallLong(callLong);
                        taskDetail.setLastCallTime(callTime);
                        upload.setCalledLong(callLong);
                        upload.setLastCallTime(callTime);
                    } else {//创建时间
                        callLong = dataList.get(0).getDuration();
                        callTime = dataList.get(0).getDate();
                        if (!TextUtils.isEmpty(dataList.get(0).getDate())) {
                            taskDetail.setLastCallTime(callTime);
                            upload.setLastCallTime(callTime);
                        }
                        if (!TextUtils.isEmpty(dataList.get(0).getDuration())) {
                            taskDetail.setLastCallLong(callLong);
                            upload.setCalledLong(callLong);
                            if (!callLong.equals("0")) {
                                upload.setIsCalled("是");
                            }
                        }
                        upload.setType("正常");
                    }
                    myAdapter.notifyDataSetChanged();
                    //文件录音
                    if (record.equals("开") && upload.getCalledLong() != null && !upload.getCalledLong().equals("0")) {
                        File file = CallDurationUtilityClass.getRecordFile(mContext, recordAddress + "/", upload.getEndTime(), upload.getCalledLong());
                        if (file != null) {
                            upload.setAudio(ParamConstant.ossServiceUtil.upFile(file));
                        }
                    }
                    uploadDao.updateTaskAll(upload);
                    // Auto-collect: with the switch "开", a call whose duration is at least the
                    // configured value opens the collect editor for a number not yet collected;
                    // for example limit "30" with duration "45" opens it and "20" does not. Any
                    // parse or lookup failure is caught and its message toasted.
                    if (ParamConstant.userBean.getUserConfig().getAutoCollectSwitch().equals("开")) {
                        long callLength = Long.parseLong(callLong);//通话时长
                        long autoCollectTime = Long.parseLong(ParamConstant.userBean.getUserConfig().getAutoCollectTime());
                        if (autoCollectTime <= callLength) {//如果大于或等于 收藏
                            if (taskDetail.getIsCollect().equals("否")) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", upload.getTaskDetailId());
                                enterActivity(bundle, CollectPhoneCompileActivity.class);
                            }

                        }
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(mContext, e.getLocalizedMessage() + "");
                    e.printStackTrace();
                }
            }
        }, 900);

    }

    /**
     * 监听手机通话状态
     */
    private void initPhoneStateListener() {
        // PhoneCallOutState.CALL_OUT links dialing to this listener. Only an off-hook while it
        // reads "task" starts tracking, switching it to "task_Call". Only an idle while it reads
        // "task_Call" finishes tracking, switching it to "external". Each dialed call is thus
        // handled once, and other calls only reset phoneState.
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {//state 状态改变时的状态   incomingNumber   电话号码
                Log.i(TAG, "状态改变: " + state);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE://无通话 结束通话时会进入
                        phoneState = "无通话";
                        if (!PhoneCallOutState.CALL_OUT.equals("task_Call")) {
                            return;
                        }
                        PhoneCallOutState.CALL_OUT = "external";

                        //进入下一个num
                        llCallOperationUnderway.setVisibility(View.GONE);
                        // Reading the outcome needs READ_CALL_LOG. With recording off,
                        // onHangUpPhone runs directly. With recording on, storage access is needed
                        // too, and on Android 11 and later all-files access; without it the
                        // settings screen opens with request 1024 and onHangUpPhone does not run.
                        rlCallOperation.setVisibility(View.VISIBLE);//更改图标 和 拨号状态
                        //无权限的时候 设置自动拨打
                        Acp.getInstance(mContext).request(new AcpOptions.Builder()
                                        .setPermissions(Manifest.permission.READ_CALL_LOG)
                                        .build(),
                                new AcpListener() {
                                    @Override
                                    public void onGranted() {

                                        if (!record.equals("开")) {
                                            onHangUpPhone(id);
                                            return;
                                        }
                                        Acp.getInstance(mContext).request(new AcpOptions.Builder()
                                                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                                        .build(),
                                                new AcpListener() {
                                                    @Override
                                                    public void onGranted() {
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                            if (Environment.isExternalStorageManager()) {
                                                                onHangUpPhone(id);
                                                            } else {
                                                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                                                intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                                                                startActivityForResult(intent, 1024);
                                                            }
                                                        } else {//版本小于android 11
                                                            onHangUpPhone(id);
                                                        }
                                                    }

                                                    @Override
                                                    public void onDenied(List<String> permissions) {
                                                        ToastUtil.showToast(mContext, "因您拒绝此权限，无法上传通话录音");
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                        // Without call-log access the countdown and panels still
                                        // appear and the end time is stamped. onCallRecords never
                                        // runs, though, so the row stays "异常" and is never posted.
                                        ToastUtil.showToast(mContext, "因您拒绝此权限，无法进行统计通话记录");

                                        if (
                                                seriesCall.equals("开")
                                        ) { //挂断电话之后进行 自动挂断计时器 跳转到下一个号码继续拨打
                                            startTimer();
                                            rlCallOperation.setVisibility(View.VISIBLE);
                                            tvTaskUnlimited.setVisibility(View.GONE);
                                            rlTaskAutomation.setVisibility(View.VISIBLE);
                                            rlOperationIntroduced.setVisibility(View.GONE);
                                            tvTaskAutomationTime.setText(blankTime + "");
                                        } else {
                                            rlCallOperation.setVisibility(View.VISIBLE);
                                            tvTaskUnlimited.setVisibility(View.VISIBLE);
                                            rlTaskAutomation.setVisibility(View.GONE);
                                            rlOperationIntroduced.setVisibility(View.GONE);
                                        }

                                        Upload upload = uploadDao.queryByTask(id);
                                        upload.setEndTime(FormatUtil.currentTime());
                                        uploadDao.updateTaskAll(upload);
                                    }
                                });
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK://接通
                        if (!PhoneCallOutState.CALL_OUT.equals("task")) {
                            return;
                        }
                        PhoneCallOutState.CALL_OUT = "task_Call";

                        // 通话记录
                        Upload upload = new Upload(ValidatorUtils.removeEmoji(dataBeans.get(checkIndex).getName()),
                                phone, "0", FormatUtil.currentTime(), "否", "否", "否", "否"
                                , "未标记", "0",
                                taskId, id, dataBeans.get(checkIndex).getTaskIdCompany() ,
                                "异常", "本机", "是");
                        upload.setSessionId(ValidatorUtils.getTimeMillis()+FormatUtil.onSession(false,7));
                        upload.setBlacklist("0");
                        uploadDao.insert(upload);
                        //更改图标 和 拨号状态
                        phoneState = "通话中";
                        rlOperationIntroduced.setVisibility(View.GONE);
                        llCallOperationUnderway.setVisibility(View.VISIBLE);

                        break;
                    case TelephonyManager.CALL_STATE_RINGING://响铃
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }

        };
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }


    @Override
    protected void onStop() {
        // Marks the screen as away and pauses a ticking countdown, so a finish while away is
        // deferred to onRestart.
        super.onStop();
        timerState = "离开界面";
        if (timerStateB.equals("计时中")) {
            pause(true);
        }
    }

    protected void onRestart() {
        // Resumes a paused countdown, performs a save whose countdown ended while away, and marks
        // the screen present again.
        super.onRestart();
        if (timerStateB.equals("计时中")) {
            pause(false);
        }
        if (timerState.equals("结束计时")) {
            onUploadOperate(id);
        }
        timerState = "本页";
    }

    protected void onResume() {
        super.onResume();
        // Loads dialing settings once per settingsLoaded cycle. A missing userBean or user config
        // falls back to 10 s and "开" without setting the flag, so the next resume tries again.
        // Example: blank time "2" becomes 5 s and "8" stays 8 s, so the countdown gets 5000 or
        // 8000 ms.
        if (settingsLoaded) {
            return;
        }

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
        if (ParamConstant.userBean.getUserConfig().getBlankTime() == null) {
            blankTime = 10;
        } else {
            blankTime = Long.parseLong(ParamConstant.userBean.getUserConfig().getBlankTime());
            if (blankTime < 3) {
                blankTime = 5;
            }
        }

        downTimer.setMillisInFuture(blankTime * 1000);
        if (ParamConstant.userBean.getUserConfig().getSeriesCall() == null) {
            seriesCall = "开";
        } else {
            seriesCall = ParamConstant.userBean.getUserConfig().getSeriesCall();
        }

        // Without an IP call config the pools, recording settings and settingsLoaded stay
        // unchanged, so the next resume reloads.
        if (ParamConstant.userBean.getIpCallConfig() == null) {
            return;
        }
        arrayListFixed.clear();
        arrayListCardA.clear();
        arrayListCardB.clear();
        // A pool is rebuilt only when its switch is "1". Each non-empty configured number is added
        // in order, and an empty entry is appended when the matching flag is "1"; for example two
        // fixed numbers with getFixedNumber "1" give a list of three.
        if (!TextUtils.isEmpty(ParamConstant.userBean.getIpCallConfig().getFixed())) {
            if (ParamConstant.userBean.getIpCallConfig().getFixed().equals("1")) {
                if (!TextUtils.isEmpty(ParamConstant.userBean.getIpCallConfig().getFixedNumberOne())) {
                    arrayListFixed.add(ParamConstant.userBean.getIpCallConfig().getFixedNumberOne());
                }
                if (!TextUtils.isEmpty(ParamConstant.userBean.getIpCallConfig().getFixedNumberTwo())) {
                    arrayListFixed.add(ParamConstant.userBean.getIpCallConfig().getFixedNumberTwo());
                }
                if (!TextUtils.isEmpty(ParamConstant.userBean.getIpCallConfig().getFixedNumberThree())) {
                    arrayListFixed.add(ParamConstant.userBean.getIpCallConfig().getFixedNumberThree());
                }
                String fixedNumber = ParamConstant.userBean.getIpCallConfig().getFixedNumber();
                if (fixedNumber.equals("1")) {//开
                    arrayListFixed.add("");
                }
            }
        }

        if (!TextUtils.isEmpty(ParamConstant.userBean.getIpCallConfig().getLooped())) {

            // Card pools A and B share the getLooped switch. Each is filled like the fixed pool,
            // from its own three numbers and its own flag.
            if (ParamConstant.userBean.getIpCallConfig().getLooped().equals("1")) {
                if (!TextUtils.isEmpty(ParamConstant.userBean.getIpCallConfig().getCardOneNumOne())) {
                    arrayListCardA.add(ParamConstant.userBean.getIpCallConfig().getCardOneNumOne());
                }
                if (!TextUtils.isEmpty(ParamConstant.userBean.getIpCallConfig().getCardOneNumTwo())) {
                    arrayListCardA.add(ParamConstant.userBean.getIpCallConfig().getCardOneNumTwo());
                }
                if (!TextUtils.isEmpty(ParamConstant.userBean.getIpCallConfig().getCardOneNumThree())) {
                    arrayListCardA.add(ParamConstant.userBean.getIpCallConfig().getCardOneNumThree());
                }
                String numOne = ParamConstant.userBean.getIpCallConfig().getCardOneNum();
                if (numOne.equals("1")) {//开
                    arrayListCardA.add("");
                }
                if (!TextUtils.isEmpty(ParamConstant.userBean.getIpCallConfig().getCardTwoNumOne())) {
                    arrayListCardB.add(ParamConstant.userBean.getIpCallConfig().getCardTwoNumOne());
                }
                if (!TextUtils.isEmpty(ParamConstant.userBean.getIpCallConfig().getCardTwoNumTwo())) {
                    arrayListCardB.add(ParamConstant.userBean.getIpCallConfig().getCardTwoNumTwo());
                }
                if (!TextUtils.isEmpty(ParamConstant.userBean.getIpCallConfig().getCardTwoNumThree())) {
                    arrayListCardB.add(ParamConstant.userBean.getIpCallConfig().getCardTwoNumThree());
                }
                String numTwo = ParamConstant.userBean.getIpCallConfig().getCardTwoNum();
                if (numTwo.equals("1")) {//开
                    arrayListCardB.add("");
                }
            }
        }
        // The recording switch is reread on every full load. The folder changes only when a
        // non-empty address is stored, and settingsLoaded is set last so this path is skipped
        // until cleared.
        record = (String) SPUtil.getData(mContext, "record", "");
        String storedAddress = (String) SPUtil.getData(mContext, "RecordAddress", "");
        if (!TextUtils.isEmpty(storedAddress)) {
            recordAddress = storedAddress;
        }
        settingsLoaded = true;

    }

    private void onGetTodayCall() {
        // Fetches today's call count and stores it as "day_card" on code 0; any other code leaves
        // the stored count unchanged.
        requestGet("/task/getTodayCall", mapParam, false, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                AgentRuleBean agentRuleBean = JSON.parseObject(response, AgentRuleBean.class);
                if (agentRuleBean.getCode() == 0) {
                    SPUtil.saveData(mContext, "day_card", Integer.parseInt(agentRuleBean.getData()));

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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the return arrow. It leaves only with no call and no pending
        // countdown, and the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (phoneState.equals("无通话") && timerStateB.equals("无状态")) {
                finish();
            } else {
                if (!phoneState.equals("无通话")) {
                    ToastUtil.showToast(mContext, "通话中请勿操作");
                } else if (!timerStateB.equals("无状态")) {
                    ToastUtil.showToast(mContext, "先标记并结束此进程");
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拨打列表
     */
    public class MyAdapter extends BaseQuickAdapter<TaskDetail, BaseViewHolder> {
        public MyAdapter(int layoutResId, List<TaskDetail> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TaskDetail item) {
            LinearLayout llTaskPhoneItem = helper.getView(R.id.ll_task_phone_item);
            TextView tvTaskPhone = helper.getView(R.id.tv_task_phone);
            TextView tvTaskPhoneName = helper.getView(R.id.tv_task_phone_name);
            TextView tvTaskPhoneSign = helper.getView(R.id.tv_task_phone_sign);
            TextView tvTaskContent = helper.getView(R.id.tv_task_content);
            ImageView ivTaskWx = helper.getView(R.id.iv_task_wx);
            ImageView ivTaskNote = helper.getView(R.id.iv_task_note);
            ImageView ivTaskCollect = helper.getView(R.id.iv_task_collect);

            // Numbers are masked with DataUtils.hideMobilePhone4 only for users of type "企业" whose
            // getShowMaskPhone is "1". Everyone else, and the case with no user, sees the full
            // number.
            if (ParamConstant.userBean != null) {
                if (!ParamConstant.userBean.getUserInfo().getType().equals("企业")) {
                    tvTaskPhone.setText(item.getPhone());
                } else {

                    if (ParamConstant.userBean.getPermission().getShowMaskPhone().equals("1")){
                        tvTaskPhone.setText(DataUtils.hideMobilePhone4(item.getPhone()));
                    }else {
                        tvTaskPhone.setText(item.getPhone());
                    }
                }
            } else {
                tvTaskPhone.setText(item.getPhone());
            }

            if (!TextUtils.isEmpty(item.getName())) {
                tvTaskPhoneName.setText(item.getName());
            } else {
                tvTaskPhoneName.setText("");
            }
            // Labels are 1-based and padded to two digits: position 0 shows "01" and position 9
            // shows "10".
            if ((helper.getLayoutPosition() + 1) < 10) {
                tvTaskPhoneSign.setText("0" + (helper.getLayoutPosition() + 1));
            } else {
                tvTaskPhoneSign.setText((helper.getLayoutPosition() + 1) + "");
            }
            if (item.getGray().equals("是")) {
                tvTaskPhone.setTextColor(mContext.getResources().getColor(R.color.colorFF));
                tvTaskPhoneName.setTextColor(mContext.getResources().getColor(R.color.colorFF));
            } else {
                tvTaskPhone.setTextColor(mContext.getResources().getColor(R.color.color333));
                tvTaskPhoneName.setTextColor(mContext.getResources().getColor(R.color.color333));
            }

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
            // A lastCallTime of "0" means no recorded call, so the line shows the called count
            // from getNum. Otherwise it shows the formatted duration, " / " and the call time.
            // "企业" users without getShowCalled 1 see an empty line instead of the count.
            String userType = ParamConstant.userBean.getUserInfo().getType();
            if (userType.equals("企业")) {
                if (ParamConstant.userBean.getPermission().getShowCalled() == 1) {
                    if (item.getLastCallTime().equals("0")) {
                        tvTaskContent.setText(Html.fromHtml("近期网内被叫次数：" + "<font color='#E34D4D'>" + item.getNum() + "</font>"));
                    } else {
                        tvTaskContent.setText(FormatUtil.formatTime(Integer.parseInt(item.getLastCallLong())) + " / " + item.getLastCallTime());
                    }
                } else {
                    if (item.getLastCallTime().equals("0")) {
                        tvTaskContent.setText("");
                    } else {
                        tvTaskContent.setText(FormatUtil.formatTime(Integer.parseInt(item.getLastCallLong())) + " / " + item.getLastCallTime());
                    }
                }


            } else {
                if (item.getLastCallTime().equals("0")) {
                    tvTaskContent.setText(Html.fromHtml("近期网内被叫次数：" + "<font color='#E34D4D'>" + item.getNum() + "</font>"));
                } else {
                    tvTaskContent.setText(FormatUtil.formatTime(Integer.parseInt(item.getLastCallLong())) + " / " + item.getLastCallTime());
                }

            }

            // The selected row overrides the colors set above and takes the highlighted
            // background. Other rows show gray text when marked and dark text otherwise.
            if (checkIndex == helper.getLayoutPosition()) {
                tvTaskPhone.setTextColor(mContext.getResources().getColor(R.color.colorFF));
                tvTaskPhoneName.setTextColor(mContext.getResources().getColor(R.color.colorFF));
                tvTaskContent.setTextColor(mContext.getResources().getColor(R.color.colorFF));
                tvTaskPhoneName.requestFocus();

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
                tvTaskPhoneSign.setBackgroundResource(0);
                llTaskPhoneItem.setBackgroundResource(R.drawable.item_task_particulars);

                phone = item.getPhone();
                id = item.getId();
            } else {
                if (item.getGray().equals("是")) {
                    tvTaskPhone.setTextColor(mContext.getResources().getColor(R.color.color999));
                    tvTaskPhoneName.setTextColor(mContext.getResources().getColor(R.color.color999));
                } else {
                    tvTaskPhone.setTextColor(mContext.getResources().getColor(R.color.color333));
                    tvTaskPhoneName.setTextColor(mContext.getResources().getColor(R.color.color333));
                }
                tvTaskPhoneSign.setBackgroundResource(R.drawable.button_backdrop_login);
                llTaskPhoneItem.setBackgroundResource(R.color.colorFF);
                tvTaskContent.setTextColor(mContext.getResources().getColor(R.color.color999));
            }
        }
    }
}
