/*
 * Shows the about screen. BaseActivity inflates the layout returned by getLayoutId, and initView
 * styles the top bar with a transparent background, a white title and a back button that finishes
 * the activity.
 */
package com.fenlerix.blecontrol.ui;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.blecontrol.R;
import com.fenlerix.blecontrol.base.BaseActivity;

//关于我们
public class AboutActivity extends BaseActivity {


    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;

    @Override
    public void initPresenter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_z;
    }

    @Override
    public void initView() {
        topBar.setBackgroundColor(ContextCompat.getColor(this,R.color.transparent));
        topBar.updateBottomDivider(0,0,0, R.color.white);
        topBar.setTitle("关于我们").setTextColor(ContextCompat.getColor(this,R.color.white));
        // The same icon is passed for both image arguments, and the click closes the screen.
        topBar.addLeftImageButton(R.mipmap.icon_left_w, R.mipmap.icon_left_w).setOnClickListener(v -> finish());

    }


}
