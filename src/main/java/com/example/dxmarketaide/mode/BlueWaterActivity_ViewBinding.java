/*
 * Binds BlueWaterActivity's four views by id from a source view and assigns them to its fields.
 * unbind nulls them and can run only once.
 */
package com.example.dxmarketaide.mode;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.dxmarketaide.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class BlueWaterActivity_ViewBinding implements Unbinder {
  private BlueWaterActivity target;

  public BlueWaterActivity_ViewBinding(BlueWaterActivity target) {
    // With no source given, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BlueWaterActivity_ViewBinding(BlueWaterActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_task_list, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    target.tvSelectConfirmName = Utils.findRequiredViewAsType(source, R.id.tv_select_confirm_name, "field 'tvSelectConfirmName'", TextView.class);
    target.btnBlueWater = Utils.findRequiredViewAsType(source, R.id.btn_blue_water, "field 'btnBlueWater'", TextView.class);
  }

  @Override
  public void unbind() {
    BlueWaterActivity target = this.target;
    // A second unbind call throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.tvSelectConfirmName = null;
    target.btnBlueWater = null;
  }
}
