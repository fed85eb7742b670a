/*
 * Connects a DevicesActivity to its layout: six view fields are filled by id, and the switch and
 * deploy views both forward clicks to target.onClick with the clicked view, so onClick must tell
 * them apart by id. unbind reverses all of it, clearing the fields and removing both listeners.
 */
package com.fenlerix.blecontrol.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.fenlerix.blecontrol.R;

public class DevicesActivity_ViewBinding implements Unbinder {
  private DevicesActivity target;

  /**
   * Kept so unbind can remove the listener after target's own field has been nulled.
   */
  private View tvSwitchClick;

  private View tvDeployClick;

  public DevicesActivity_ViewBinding(DevicesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DevicesActivity_ViewBinding(final DevicesActivity target, View source) {
    this.target = target;
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBarLayout.class);
    View view;
    // findRequiredView throws when the layout lacks this id, so a missing view shows at bind time
    // rather than as a later null.
    view = Utils.findRequiredView(source, R.id.tv_switch, "field 'tvSwitch' and method 'onClick'");
    target.tvSwitch = Utils.castView(view, R.id.tv_switch, "field 'tvSwitch'", TextView.class);
    tvSwitchClick = view;
    // DebouncingOnClickListener ignores further clicks until its reset has been posted on the main
    // thread, so a fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_deploy, "field 'tvDeploy' and method 'onClick'");
    target.tvDeploy = Utils.castView(view, R.id.tv_deploy, "field 'tvDeploy'", QMUIRoundButton.class);
    tvDeployClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.linearTop = Utils.findRequiredViewAsType(source, R.id.linear_top, "field 'linearTop'", LinearLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DevicesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.tvSwitch = null;
    target.tvDeploy = null;
    target.linearTop = null;
    target.refreshLayout = null;
    target.recyclerView = null;

    // The held views keep the listeners reachable even though target no longer refers to these
    // views.
    tvSwitchClick.setOnClickListener(null);
    tvSwitchClick = null;
    tvDeployClick.setOnClickListener(null);
    tvDeployClick = null;
  }
}
