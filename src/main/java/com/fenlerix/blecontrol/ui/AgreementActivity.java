/*
 * Shows one of two static texts under a transparent top bar with a white title and a back button
 * that finishes the activity. The int extra named source picks both the title and the text.
 */
package com.fenlerix.blecontrol.ui;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.blecontrol.R;
import com.fenlerix.blecontrol.base.BaseActivity;

//用户协议 / 隐私政策: "source" 1 shows the user agreement, 0 the privacy policy
public class AgreementActivity extends BaseActivity {

    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;
    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    public void initPresenter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement_z;
    }

    @Override
    public void initView() {
        // Any value other than 1, or no extra at all (default 0), selects the privacy title and
        // text.
        boolean agreement = getIntent().getIntExtra("source", 0) == 1;
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        topBar.updateBottomDivider(0, 0, 0, R.color.white);
        topBar.setTitle(getString(agreement ? R.string.agreement_title : R.string.privacy_title)).setTextColor(ContextCompat.getColor(this, R.color.white));
        // Both images are the same icon, so pressing the button does not change how it looks.
        topBar.addLeftImageButton(R.mipmap.icon_left_w, R.mipmap.icon_left_w).setOnClickListener(v -> finish());
        tvContent.setText(agreement ? R.string.agreement_text : R.string.privacy_text);
    }
}
