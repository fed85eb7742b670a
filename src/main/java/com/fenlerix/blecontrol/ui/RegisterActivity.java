/*
 * Creates a local account: the register button trims three inputs, requires each to be filled and
 * the password to match its confirmation, then inserts a new profile record. The screen closes
 * only when the insert reports success; otherwise a toast explains the problem and the screen
 * stays open. The record holds only the account, stored as the name, and the password.
 */
package com.fenlerix.blecontrol.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.fenlerix.blecontrol.R;
import com.fenlerix.blecontrol.base.BaseActivity;
import com.fenlerix.blecontrol.bean.PersonalBean;
import com.fenlerix.blecontrol.db.RecordsUtils;

import es.dmoral.toasty.Toasty;

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_register)
    QMUIRoundButton tvRegister;
    @BindView(R.id.et_pws)
    EditText etPws;

    private RecordsUtils recordsUtils;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_z;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        // Light status-bar mode draws dark icons over the transparent top bar, which matches the
        // dark title color set below.
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        topBar.updateBottomDivider(0, 0, 0, R.color.white);
        topBar.setTitle("注册账号").setTextColor(ContextCompat.getColor(this, R.color.color_333333));
        topBar.addLeftImageButton(R.mipmap.icon_left, R.mipmap.icon_left).setOnClickListener(view -> finish());

        recordsUtils = new RecordsUtils(this);
    }

    @OnClick({R.id.tv_get_code, R.id.tv_register})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register:
                // The account comes from etAccount, the password from etCode and the confirmation
                // from etPws.
                String account = etAccount.getText().toString().trim();
                String pws = etCode.getText().toString().trim();
                String confirm = etPws.getText().toString().trim();
                // Checks run in order and each returns after its toast, so only the first missing
                // field is reported.
                if (TextUtils.isEmpty(account)) {
                    Toasty.normal(this, "请输入手机号").show();
                    return;
                }
                if (TextUtils.isEmpty(pws)) {
                    Toasty.normal(this, "请输入密码").show();
                    return;
                }
                if (TextUtils.isEmpty(confirm)) {
                    Toasty.normal(this, "请输入确认密码").show();
                    return;
                }
                // For example, password "1234" with confirmation "1234" creates the record, while
                // "1234" with "1235" shows a mismatch toast and saves nothing.
                if (pws.equals(confirm)) {
                    PersonalBean bean = new PersonalBean();
                    // The account string is stored as the profile's name.
                    bean.setName(account);
                    bean.setPws(pws);
                    // The screen closes only when insertRecords returns true; otherwise it stays
                    // open with a failure toast.
                    if (recordsUtils.insertRecords(bean)) {
                        finish();
                    } else {
                        Toasty.normal(this, "账号注册失败").show();
                    }
                } else {
                    Toasty.normal(this, "密码与确认密码不同").show();
                }

                break;
        }
    }
}
