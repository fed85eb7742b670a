/*
 * Changes the stored password of the profile keyed by the phone number saved in EasySP. initView
 * loads that profile once; the button handler checks that all three fields are filled, that the
 * old password matches, and that the new entry equals its confirmation. It then writes the profile
 * back, and closes the screen only when that write reports success.
 */
package com.fenlerix.blecontrol.ui;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.fenlerix.blecontrol.R;
import com.fenlerix.blecontrol.base.BaseActivity;
import com.fenlerix.blecontrol.base.EasySP;
import com.fenlerix.blecontrol.bean.PersonalBean;
import com.fenlerix.blecontrol.db.RecordsUtils;

import es.dmoral.toasty.Toasty;

public class ModifyActivity extends BaseActivity {
    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;
    @BindView(R.id.et_pws_old)
    EditText etPwsOld;
    @BindView(R.id.et_pws_new)
    EditText etPwsNew;
    @BindView(R.id.et_pws_que)
    EditText etPwsQue;
    @BindView(R.id.tv_modify)
    QMUIRoundButton tvModify;
    /**
     * Loaded in initView and may be null; onClick treats a null profile as a wrong old password.
     */
    private PersonalBean bean;

    private RecordsUtils recordsUtils;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_z;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        topBar.updateBottomDivider(0, 0, 0, R.color.white);
        topBar.setTitle("修改密码").setTextColor(ContextCompat.getColor(this, R.color.white));
        topBar.addLeftImageButton(R.mipmap.icon_left_w, R.mipmap.icon_left_w).setOnClickListener(view -> finish());

        recordsUtils = new RecordsUtils(this);
        String phone = EasySP.init(this).getString("phone");
        // Same lookup key as MeActivity, so both screens read the same profile row.
        bean = recordsUtils.queryPersonal(phone);
    }

    @OnClick(R.id.tv_modify)
    public void onClick() {
        // Each input is trimmed, so leading or trailing spaces are never compared or saved.
        String old = etPwsOld.getText().toString().trim();
        String pws = etPwsNew.getText().toString().trim();
        String confirm = etPwsQue.getText().toString().trim();
        // Each check returns after its toast, so only the first problem is reported, in field
        // order.
        if (TextUtils.isEmpty(old)) {
            Toasty.normal(this, "请输入原密码").show();
            return;
        }
        if (TextUtils.isEmpty(pws)) {
            Toasty.normal(this, "请输入新密码").show();
            return;
        }
        if (TextUtils.isEmpty(confirm)) {
            Toasty.normal(this, "请再次输入新密码").show();
            return;
        }
        // An exact, case-sensitive match against the stored password is required; a missing
        // profile fails the same way.
        if (bean == null || !bean.getPws().equals(old)) {
            Toasty.normal(this, "原密码输入错误").show();
            return;
        }
        // For example, new "abc" with confirmation "abd" shows a mismatch toast and leaves the
        // record unchanged.
        if (pws.equals(confirm)) {
            bean.setPws(pws);
            // The screen stays open with a failure toast when the write returns false.
            if (recordsUtils.updateRecords(bean)) {
                finish();
            } else {
                Toasty.normal(this, "密码修改失败").show();
            }
        } else {
            Toasty.normal(this, "密码与确认密码不同").show();
        }
    }
}
