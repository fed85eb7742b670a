/*
 * Connects a RegisterActivity to its layout: the top bar, three inputs (account, code, pws) and
 * two click sources, tvGetCode and tvRegister, both routed to target.onClick with the clicked
 * view, so the handler must switch on the view's id. unbind clears all six fields, then detaches
 * both listeners.
 */
package com.fenlerix.blecontrol.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.fenlerix.blecontrol.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View tvGetCodeClick;

  private View tvRegisterClick;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBarLayout.class);
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    View view;
    // tvGetCode is a plain TextView and tvRegister a QMUIRoundButton; castView throws if the
    // layout's view types differ.
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'onClick'");
    target.tvGetCode = Utils.castView(view, R.id.tv_get_code, "field 'tvGetCode'", TextView.class);
    tvGetCodeClick = view;
    // A second tap before the main thread resets the debouncing listener is ignored, so one tap
    // sends at most one click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_register, "field 'tvRegister' and method 'onClick'");
    target.tvRegister = Utils.castView(view, R.id.tv_register, "field 'tvRegister'", QMUIRoundButton.class);
    tvRegisterClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etPws = Utils.findRequiredViewAsType(source, R.id.et_pws, "field 'etPws'", EditText.class);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated unbind hits the check above and throws instead of
    // touching null fields.
    this.target = null;

    target.topBar = null;
    target.etAccount = null;
    target.tvGetCode = null;
    target.etCode = null;
    target.tvRegister = null;
    target.etPws = null;

    // tvGetCodeClick and tvRegisterClick still point at the views, which is how their listeners
    // can be removed after the fields are nulled.
    tvGetCodeClick.setOnClickListener(null);
    tvGetCodeClick = null;
    tvRegisterClick.setOnClickListener(null);
    tvRegisterClick = null;
  }
}
