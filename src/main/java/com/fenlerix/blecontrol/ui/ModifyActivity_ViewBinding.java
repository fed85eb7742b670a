/*
 * Connects ModifyActivity to its layout: it assigns the top bar, the three password inputs and the
 * submit button to the activity's fields. It wires the button's clicks to the no-argument onClick
 * and clears everything in unbind. A second call to unbind throws.
 */
package com.fenlerix.blecontrol.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.fenlerix.blecontrol.R;

public class ModifyActivity_ViewBinding implements Unbinder {
  private ModifyActivity target;

  private View tvModifyClick;

  public ModifyActivity_ViewBinding(ModifyActivity target) {
    // Searches the whole window content starting from the decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ModifyActivity_ViewBinding(final ModifyActivity target, View source) {
    this.target = target;
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBarLayout.class);
    target.etPwsOld = Utils.findRequiredViewAsType(source, R.id.et_pws_old, "field 'etPwsOld'", EditText.class);
    target.etPwsNew = Utils.findRequiredViewAsType(source, R.id.et_pws_new, "field 'etPwsNew'", EditText.class);
    target.etPwsQue = Utils.findRequiredViewAsType(source, R.id.et_pws_que, "field 'etPwsQue'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_modify, "field 'tvModify' and method 'onClick'");
    target.tvModify = Utils.castView(view, R.id.tv_modify, "field 'tvModify'", QMUIRoundButton.class);
    tvModifyClick = view;
    // Clicks arriving in quick succession are dropped by the debouncing listener; the rest call
    // onClick, which reads the inputs itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyActivity target = this.target;
    // Clearing target first makes a repeated unbind fail immediately.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.etPwsOld = null;
    target.etPwsNew = null;
    target.etPwsQue = null;
    target.tvModify = null;

    // The listener is removed before the stored view reference is dropped.
    tvModifyClick.setOnClickListener(null);
    tvModifyClick = null;
  }
}
