/*
 * Connects a MainActivity to its top bar, search button, list and refresh layout. The search
 * button is its only click source, and it calls target.onClick() with no argument, so that handler
 * takes no view.
 */
package com.fenlerix.blecontrol.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.fenlerix.blecontrol.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View tvSearchClick;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBarLayout.class);
    View view;
    // The description string names both the field and the method, so a missing id reports what
    // needed it.
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onClick'");
    target.tvSearch = Utils.castView(view, R.id.tv_search, "field 'tvSearch'", QMUIRoundButton.class);
    tvSearchClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other screens' bindings, the clicked view is not passed on.
        target.onClick();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.tvSearch = null;
    target.recyclerView = null;
    target.refreshLayout = null;

    // Once target.tvSearch is nulled above, the view is reachable only through tvSearchClick, so
    // the listener is removed through it.
    tvSearchClick.setOnClickListener(null);
    tvSearchClick = null;
  }
}
