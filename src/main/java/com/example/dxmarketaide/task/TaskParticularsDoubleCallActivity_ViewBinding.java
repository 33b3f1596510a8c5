/*
 * Binds TaskParticularsDoubleCallActivity's twenty-three views by id from a source view and assigns
 * them to its fields. unbind nulls them and can run only once.
 */
package com.example.dxmarketaide.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.dxmarketaide.R;

/**
 * The target field is the only state; unbind checks it to tell a live binding from a cleared one.
 */
public class TaskParticularsDoubleCallActivity_ViewBinding implements Unbinder {
  /**
   * It stays non-null from construction until the first unbind.
   */
  private TaskParticularsDoubleCallActivity target;

  /**
   * Uses the activity's own window, so its layout must be set before this call or the first
   * required lookup throws.
   */
  public TaskParticularsDoubleCallActivity_ViewBinding(TaskParticularsDoubleCallActivity target) {
    // With no source given, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup calls ButterKnife's findRequiredViewAsType, which throws when source lacks the id
   * or the view has another class; the quoted string names the field in that message.
   */
  public TaskParticularsDoubleCallActivity_ViewBinding(TaskParticularsDoubleCallActivity target, View source) {
    // The target is set first, so if a lookup throws, the fields already assigned stay on the
    // activity and no binding object is returned.
    this.target = target;

    target.ivPersonalReturn = Utils.findRequiredViewAsType(source, R.id.iv_personal_return, "field 'ivPersonalReturn'", ImageView.class);
    target.tvTaskName = Utils.findRequiredViewAsType(source, R.id.tv_task_name, "field 'tvTaskName'", TextView.class);
    // recyclerView is the one field whose name does not follow its id, rv_task_particulars.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_task_particulars, "field 'recyclerView'", RecyclerView.class);
    target.tvTaskParticularsSum = Utils.findRequiredViewAsType(source, R.id.tv_task_particulars_sum, "field 'tvTaskParticularsSum'", TextView.class);
    target.tvTaskMenuAdd = Utils.findRequiredViewAsType(source, R.id.tv_task_menu_add, "field 'tvTaskMenuAdd'", TextView.class);
    target.tvTaskRefresh = Utils.findRequiredViewAsType(source, R.id.tv_task_refresh, "field 'tvTaskRefresh'", TextView.class);
    target.rlTaskRefresh = Utils.findRequiredViewAsType(source, R.id.rl_task_refresh, "field 'rlTaskRefresh'", RelativeLayout.class);
    target.tvTaskMenuStart = Utils.findRequiredViewAsType(source, R.id.tv_task_menu_start, "field 'tvTaskMenuStart'", TextView.class);
    // Bound as an ImageView, so the activity's field must be declared as ImageView or a supertype
    // of it.
    target.tvTaskMenuPattern = Utils.findRequiredViewAsType(source, R.id.tv_task_menu_pattern, "field 'tvTaskMenuPattern'", ImageView.class);
    target.tvTaskMenuNext = Utils.findRequiredViewAsType(source, R.id.tv_task_menu_next, "field 'tvTaskMenuNext'", TextView.class);
    target.tvTaskMenuOptimize = Utils.findRequiredViewAsType(source, R.id.tv_task_menu_optimize, "field 'tvTaskMenuOptimize'", TextView.class);
    target.tvTaskAutomationTime = Utils.findRequiredViewAsType(source, R.id.tv_task_automation_time, "field 'tvTaskAutomationTime'", TextView.class);
    target.tvTaskAutomationDetails = Utils.findRequiredViewAsType(source, R.id.tv_task_automation_details, "field 'tvTaskAutomationDetails'", TextView.class);
    target.llSign = Utils.findRequiredViewAsType(source, R.id.ll_sign, "field 'llSign'", LinearLayout.class);
    target.tvTaskUnlimited = Utils.findRequiredViewAsType(source, R.id.tv_task_unlimited, "field 'tvTaskUnlimited'", TextView.class);
    // Looked up as a LinearLayout, so the view under rl_call_operation must be one in the layout.
    target.rlCallOperation = Utils.findRequiredViewAsType(source, R.id.rl_call_operation, "field 'rlCallOperation'", LinearLayout.class);
    target.rlTaskAutomation = Utils.findRequiredViewAsType(source, R.id.rl_task_automation, "field 'rlTaskAutomation'", RelativeLayout.class);
    target.rlOperationIntroduced = Utils.findRequiredViewAsType(source, R.id.rl_operation_introduced, "field 'rlOperationIntroduced'", RelativeLayout.class);
    target.tvTaskCallSkip = Utils.findRequiredViewAsType(source, R.id.tv_task_call_skip, "field 'tvTaskCallSkip'", TextView.class);
    target.tvTaskCallCollect = Utils.findRequiredViewAsType(source, R.id.tv_task_call_collect, "field 'tvTaskCallCollect'", TextView.class);
    target.tvTaskCallNote = Utils.findRequiredViewAsType(source, R.id.tv_task_call_note, "field 'tvTaskCallNote'", TextView.class);
    target.tvTaskCallWx = Utils.findRequiredViewAsType(source, R.id.tv_task_call_wx, "field 'tvTaskCallWx'", TextView.class);
    target.tvTaskBlacklist = Utils.findRequiredViewAsType(source, R.id.tv_task_blacklist, "field 'tvTaskBlacklist'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the activity's fields stay reachable once this.target is nulled on the
    // next line.
    TaskParticularsDoubleCallActivity target = this.target;
    // A second unbind call throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // From here the binding counts as cleared, which is what the null check above tests on a later
    // call.
    this.target = null;

    // Each view field is nulled so the activity holds no view references after unbind; code must
    // not read them afterwards.
    target.ivPersonalReturn = null;
    target.tvTaskName = null;
    target.recyclerView = null;
    target.tvTaskParticularsSum = null;
    target.tvTaskMenuAdd = null;
    target.tvTaskRefresh = null;
    target.rlTaskRefresh = null;
    target.tvTaskMenuStart = null;
    target.tvTaskMenuPattern = null;
    target.tvTaskMenuNext = null;
    target.tvTaskMenuOptimize = null;
    target.tvTaskAutomationTime = null;
    target.tvTaskAutomationDetails = null;
    target.llSign = null;
    target.tvTaskUnlimited = null;
    target.rlCallOperation = null;
    target.rlTaskAutomation = null;
    target.rlOperationIntroduced = null;
    target.tvTaskCallSkip = null;
    target.tvTaskCallCollect = null;
    target.tvTaskCallNote = null;
    target.tvTaskCallWx = null;
    // This list mirrors the constructor's assignments one for one, so a field added there needs
    // its null here.
    target.tvTaskBlacklist = null;
  }
}
