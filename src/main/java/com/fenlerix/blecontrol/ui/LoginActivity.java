/*
 * Signs a user in from an account field and a password field. A login matching the built-in
 * account from string resources is saved to the local records and accepted. Any other login is
 * checked against the stored record for that name. On success, a token and a phone entry are
 * written to preferences before MainActivity opens. initView must create recordsUtils before any
 * click reaches onClick.
 */
package com.fenlerix.blecontrol.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class LoginActivity extends BaseActivity {

    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_pws)
    EditText etPws;
    @BindView(R.id.tv_login)
    QMUIRoundButton tvLogin;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    /**
     * Created in initView and used by onClick for both the insert path and the lookup path.
     */
    private RecordsUtils recordsUtils;

    @Override
    public void initView() {
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        topBar.updateBottomDivider(0, 0, 0, R.color.white);
        topBar.setTitle("").setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.white));
        recordsUtils = new RecordsUtils(this);

    }

    /**
     * Both ids share this handler and are told apart by view.getId(). Any other id falls through
     * with no effect.
     */
    @OnClick({R.id.tv_login, R.id.tv_register})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_login) {
            // Both inputs are trimmed, so entries made only of spaces count as empty, and leading
            // or trailing spaces never take part in the comparison.
            String name = etAccount.getText().toString().trim();
            String pws = etPws.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                Toasty.normal(LoginActivity.this, "请输入账号").show();
                return;
            } else if (TextUtils.isEmpty(pws)) {
                Toasty.normal(LoginActivity.this, "请输入密码").show();
                return;
            } else {
                // The built-in account skips the lookup entirely and is inserted as a record on
                // every successful login with it.
                if (name.equals(getString(R.string.builtin_account)) && pws.equals(getString(R.string.builtin_pws))) {
                    PersonalBean bean = new PersonalBean();
                    bean.setName(name);
                    bean.setPws(pws);
                    recordsUtils.insertRecords(bean);
                    EasySP.init(this).putString("token", "1111");
                    EasySP.init(this).putString("phone", name);
                    startActivity(MainActivity.class);
                } else {
                    // A null result means no record exists for the name. It shows the same message
                    // as a wrong password, so the user cannot tell the two cases apart.
                    PersonalBean bean = recordsUtils.queryPersonal(name);
                    if (bean != null) {
                        if (bean.getPws().equals(pws)) {
                            EasySP.init(this).putString("token", "1111");
                            EasySP.init(this).putString("phone", name);
                            startActivity(MainActivity.class);
                        } else {
                            Toasty.normal(LoginActivity.this, "账号或密码错误").show();
                        }
                    } else {
                        Toasty.normal(LoginActivity.this, "账号或密码错误").show();
                    }
                }


            }
        } else if (id == R.id.tv_register) {
             // Registration opens without any check on the current field contents.
             startActivity(RegisterActivity.class);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_z;
    }

    @Override
    public void initPresenter() {

    }
}
