/*
 * Connects MeActivity to its layout: it looks up the top bar and the five clickable views, assigns
 * them to the activity's fields, and routes every click to MeActivity.onClick with the tapped
 * view. It keeps each clickable view so that unbind can clear the activity's fields and detach the
 * listeners. A second call to unbind throws.
 */
package com.fenlerix.blecontrol.ui;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.blecontrol.R;

public class MeActivity_ViewBinding implements Unbinder {
  private MeActivity target;

  /**
   * The view references in these five fields are kept only so that unbind can remove their click
   * listeners later.
   */
  private View imgMineClick;

  private View relaitvePwsClick;

  private View relativeClearClick;

  private View relativeAboutClick;

  private View relativeLogoutClick;

  public MeActivity_ViewBinding(MeActivity target) {
    // Uses the window's decor view as the search root, so every id must exist somewhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  public MeActivity_ViewBinding(final MeActivity target, View source) {
    this.target = target;
    // A missing view or one of the wrong type fails with an exception whose message includes the
    // quoted field description.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBarLayout.class);
    View view;
    // The description names both the field and the onClick method, because this view serves both
    // roles and a lookup failure should name each.
    view = Utils.findRequiredView(source, R.id.img_mine, "field 'imgMine' and method 'onClick'");
    target.imgMine = Utils.castView(view, R.id.img_mine, "field 'imgMine'", QMUIRadiusImageView.class);
    imgMineClick = view;
    // The debouncing listener drops extra clicks that fire in quick succession, then passes the
    // tapped view to onClick, which chooses its action by switching on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relaitve_pws, "field 'relaitvePws' and method 'onClick'");
    target.relaitvePws = Utils.castView(view, R.id.relaitve_pws, "field 'relaitvePws'", RelativeLayout.class);
    relaitvePwsClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_clear, "field 'relativeClear' and method 'onClick'");
    target.relativeClear = Utils.castView(view, R.id.relative_clear, "field 'relativeClear'", RelativeLayout.class);
    relativeClearClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_about, "field 'relativeAbout' and method 'onClick'");
    target.relativeAbout = Utils.castView(view, R.id.relative_about, "field 'relativeAbout'", RelativeLayout.class);
    relativeAboutClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_logout, "field 'relativeLogout' and method 'onClick'");
    target.relativeLogout = Utils.castView(view, R.id.relative_logout, "field 'relativeLogout'", RelativeLayout.class);
    relativeLogoutClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MeActivity target = this.target;
    // Clearing target first makes a second unbind fail at once instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to views that are no longer in use.
    target.topBar = null;
    target.imgMine = null;
    target.relaitvePws = null;
    target.relativeClear = null;
    target.relativeAbout = null;
    target.relativeLogout = null;

    // Each listener holds the activity through target, so listeners are detached before the stored
    // views are released.
    imgMineClick.setOnClickListener(null);
    imgMineClick = null;
    relaitvePwsClick.setOnClickListener(null);
    relaitvePwsClick = null;
    relativeClearClick.setOnClickListener(null);
    relativeClearClick = null;
    relativeAboutClick.setOnClickListener(null);
    relativeAboutClick = null;
    relativeLogoutClick.setOnClickListener(null);
    relativeLogoutClick = null;
  }
}
