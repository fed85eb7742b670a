/*
 * Wires an EditorActivity to its layout. The constructor looks up each required view under a root
 * view, stores it in the activity's fields, and routes clicks on five of them to the activity's
 * single onClick. unbind later clears all of it. The click views are also kept in this object's
 * own fields, so unbind can still detach their listeners after the activity's fields are nulled.
 * Construction must come before unbind, and unbind may run only once.
 */
package com.fenlerix.blecontrol.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaygoo.widget.RangeSeekBar;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.fenlerix.blecontrol.R;

public class EditorActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind. A null value marks the bindings as cleared, which makes a second unbind
   * throw.
   */
  private EditorActivity target;

  /**
   * Keeps the view that got a click listener, separate from target.tvOk, so unbind can remove the
   * listener. The next four fields do the same for their views.
   */
  private View tvOkClick;

  private View tvChannels1Click;

  private View tvChannels2Click;

  private View tvChannels3Click;

  private View tvDetermineClick;

  /**
   * Uses the window's decor view as the search root, so every id below must already be inflated
   * somewhere in the activity's content when this runs.
   */
  public EditorActivity_ViewBinding(EditorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditorActivity_ViewBinding(final EditorActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the field and method if the id is absent, so a
    // layout missing any of these ids stops binding here instead of leaving a null field. castView
    // checks the view's type the same way.
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tvOk' and method 'onClick'");
    target.tvOk = Utils.castView(view, R.id.tv_ok, "field 'tvOk'", TextView.class);
    tvOkClick = view;
    // DebouncingOnClickListener filters out repeated clicks that arrive in quick succession. The
    // view passed on lets target.onClick tell the five buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handler are found and type-checked in a single call.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBarLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_channels_1, "field 'tvChannels1' and method 'onClick'");
    target.tvChannels1 = Utils.castView(view, R.id.tv_channels_1, "field 'tvChannels1'", TextView.class);
    tvChannels1Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_channels_2, "field 'tvChannels2' and method 'onClick'");
    target.tvChannels2 = Utils.castView(view, R.id.tv_channels_2, "field 'tvChannels2'", TextView.class);
    tvChannels2Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_channels_3, "field 'tvChannels3' and method 'onClick'");
    target.tvChannels3 = Utils.castView(view, R.id.tv_channels_3, "field 'tvChannels3'", TextView.class);
    tvChannels3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_determine, "field 'tvDetermine' and method 'onClick'");
    target.tvDetermine = Utils.castView(view, R.id.tv_determine, "field 'tvDetermine'", QMUIRoundButton.class);
    tvDetermineClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Each colour has a number label and a RangeSeekBar paired by name. Only the references are
    // bound here, and any syncing between label and bar is left to the activity.
    target.tvNumRed = Utils.findRequiredViewAsType(source, R.id.tv_num_red, "field 'tvNumRed'", TextView.class);
    target.seekRed = Utils.findRequiredViewAsType(source, R.id.seek_red, "field 'seekRed'", RangeSeekBar.class);
    target.tvNumGreen = Utils.findRequiredViewAsType(source, R.id.tv_num_green, "field 'tvNumGreen'", TextView.class);
    target.seekGreen = Utils.findRequiredViewAsType(source, R.id.seek_green, "field 'seekGreen'", RangeSeekBar.class);
    target.tvNumBlue = Utils.findRequiredViewAsType(source, R.id.tv_num_blue, "field 'tvNumBlue'", TextView.class);
    target.seekBlue = Utils.findRequiredViewAsType(source, R.id.seek_blue, "field 'seekBlue'", RangeSeekBar.class);
    target.tvNumYellow = Utils.findRequiredViewAsType(source, R.id.tv_num_yellow, "field 'tvNumYellow'", TextView.class);
    target.seekYellow = Utils.findRequiredViewAsType(source, R.id.seek_yellow, "field 'seekYellow'", RangeSeekBar.class);
    target.tvNumWhite = Utils.findRequiredViewAsType(source, R.id.tv_num_white, "field 'tvNumWhite'", TextView.class);
    target.seekWhite = Utils.findRequiredViewAsType(source, R.id.seek_white, "field 'seekWhite'", RangeSeekBar.class);
    target.linearBot = Utils.findRequiredViewAsType(source, R.id.linear_bot, "field 'linearBot'", LinearLayout.class);
    target.relativeYellow = Utils.findRequiredViewAsType(source, R.id.relative_yellow, "field 'relativeYellow'", RelativeLayout.class);
    target.relativeWhite = Utils.findRequiredViewAsType(source, R.id.relative_white, "field 'relativeWhite'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    EditorActivity target = this.target;
    // A second call reaches here with target already null and throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means this object stops holding the activity before the
    // individual fields are reset.
    this.target = null;

    target.tvOk = null;
    target.topBar = null;
    target.tvChannels1 = null;
    target.tvChannels2 = null;
    target.tvChannels3 = null;
    target.etAddress = null;
    target.tvDetermine = null;
    target.tvNumRed = null;
    target.seekRed = null;
    target.tvNumGreen = null;
    target.seekGreen = null;
    target.tvNumBlue = null;
    target.seekBlue = null;
    target.tvNumYellow = null;
    target.seekYellow = null;
    target.tvNumWhite = null;
    target.seekWhite = null;
    target.linearBot = null;
    target.relativeYellow = null;
    target.relativeWhite = null;

    // Each listener captures target, so it is detached from its click view. Only these five views
    // had listeners set in the constructor.
    tvOkClick.setOnClickListener(null);
    tvOkClick = null;
    tvChannels1Click.setOnClickListener(null);
    tvChannels1Click = null;
    tvChannels2Click.setOnClickListener(null);
    tvChannels2Click = null;
    tvChannels3Click.setOnClickListener(null);
    tvChannels3Click = null;
    tvDetermineClick.setOnClickListener(null);
    tvDetermineClick = null;
  }
}
