/*
 * Binds BlueWaterAddActivity's four views by id from a source view and assigns them to its fields.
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

public class BlueWaterAddActivity_ViewBinding implements Unbinder {
  private BlueWaterAddActivity target;

  public BlueWaterAddActivity_ViewBinding(BlueWaterAddActivity target) {
    // With no source given, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BlueWaterAddActivity_ViewBinding(BlueWaterAddActivity target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_task_list, "field 'recyclerView'", RecyclerView.class);
    target.btnBlueWater = Utils.findRequiredViewAsType(source, R.id.btn_blue_water, "field 'btnBlueWater'", TextView.class);
    target.tvSelectConfirmName = Utils.findRequiredViewAsType(source, R.id.tv_select_confirm_name, "field 'tvSelectConfirmName'", TextView.class);
  }

  @Override
  public void unbind() {
    BlueWaterAddActivity target = this.target;
    // A second unbind call throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.btnBlueWater = null;
    target.tvSelectConfirmName = null;
  }
}
