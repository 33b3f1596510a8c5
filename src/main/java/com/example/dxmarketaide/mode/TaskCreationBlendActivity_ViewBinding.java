/*
 * Binds TaskCreationBlendActivity's twelve views by id from a source view and assigns them to its
 * fields. unbind nulls them and can run only once.
 */
package com.example.dxmarketaide.mode;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.dxmarketaide.R;
import com.example.dxmarketaide.custom.CustomEditView;

/**
 * The fields set here belong to TaskCreationBlendActivity, so that activity must declare each of
 * them as a non-private field of a compatible type.
 */
public class TaskCreationBlendActivity_ViewBinding implements Unbinder {
  private TaskCreationBlendActivity target;

  public TaskCreationBlendActivity_ViewBinding(TaskCreationBlendActivity target) {
    // With no source given, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws IllegalStateException if the id is missing from source or the view has
   * another type. The quoted field name goes into that exception's message, so a failure points at
   * the field.
   */
  public TaskCreationBlendActivity_ViewBinding(TaskCreationBlendActivity target, View source) {
    this.target = target;

    target.ivRechargeReturn = Utils.findRequiredViewAsType(source, R.id.iv_recharge_return, "field 'ivRechargeReturn'", ImageView.class);
    target.tvPersonalTask = Utils.findRequiredViewAsType(source, R.id.tv_personal_task, "field 'tvPersonalTask'", TextView.class);
    target.tvTeamTask = Utils.findRequiredViewAsType(source, R.id.tv_team_task, "field 'tvTeamTask'", TextView.class);
    // viewTask is bound as a plain View, so any widget with this id passes the type check.
    target.viewTask = Utils.findRequiredViewAsType(source, R.id.view_task, "field 'viewTask'", View.class);
    // The task name field must be the app's CustomEditView, not a plain EditText, or the type
    // check fails.
    target.etTaskName = Utils.findRequiredViewAsType(source, R.id.et_task_name, "field 'etTaskName'", CustomEditView.class);
    target.tvTaskBlueWater = Utils.findRequiredViewAsType(source, R.id.tv_task_blue_water, "field 'tvTaskBlueWater'", TextView.class);
    target.tvTaskImportCamera = Utils.findRequiredViewAsType(source, R.id.tv_task_import_camera, "field 'tvTaskImportCamera'", TextView.class);
    target.tvTaskImportWx = Utils.findRequiredViewAsType(source, R.id.tv_task_import_wx, "field 'tvTaskImportWx'", TextView.class);
    target.tvTaskCustom = Utils.findRequiredViewAsType(source, R.id.tv_task_custom, "field 'tvTaskCustom'", TextView.class);
    target.tvNumberAddHint = Utils.findRequiredViewAsType(source, R.id.tv_number_add_hint, "field 'tvNumberAddHint'", TextView.class);
    target.tvPhoneEmpty = Utils.findRequiredViewAsType(source, R.id.tv_phone_empty, "field 'tvPhoneEmpty'", TextView.class);
    // This screen's list uses rv_task_text_phone, while the blue water screens bind their
    // recyclerView to rv_task_list.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_task_text_phone, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TaskCreationBlendActivity target = this.target;
    // A second unbind call throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields are nulled, so the guard above already rejects any
    // later call.
    this.target = null;

    // After this, every bound field is null, so activity code that runs after unbind and touches
    // these views throws NullPointerException.
    target.ivRechargeReturn = null;
    target.tvPersonalTask = null;
    target.tvTeamTask = null;
    target.viewTask = null;
    target.etTaskName = null;
    target.tvTaskBlueWater = null;
    target.tvTaskImportCamera = null;
    target.tvTaskImportWx = null;
    target.tvTaskCustom = null;
    target.tvNumberAddHint = null;
    target.tvPhoneEmpty = null;
    target.recyclerView = null;
  }
}
