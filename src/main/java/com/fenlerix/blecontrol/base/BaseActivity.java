/*
 * Base screen. onCreate registers the activity with AppManager, sets the subclass's layout, binds
 * its views, and then calls initPresenter() before initView(). onDestroy releases the binding and
 * removes the activity from AppManager.
 */
package com.fenlerix.blecontrol.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlerix.blecontrol.base.baseapp.AppManager;

/**
 * Every screen: sets its layout, binds its views, then initPresenter() and initView(). Open screens
 * are kept by AppManager so that logging out can close them all.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppManager.getAppManager().addActivity(this);
        setContentView(getLayoutId());
        // Must come after setContentView, because binding looks the views up in the layout that
        // was just set.
        unbinder = ButterKnife.bind(this);
        // The presenter already exists when initView runs, so views set up there can use it.
        initPresenter();
        initView();
    }

    public abstract int getLayoutId();

    public abstract void initPresenter();

    public abstract void initView();

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbinder is assigned in onCreate, so this relies on onCreate having reached
        // ButterKnife.bind.
        unbinder.unbind();
        AppManager.getAppManager().removeActivity(this);
    }
}
