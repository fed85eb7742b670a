/*
 * Splash screen that chooses the next screen. A stored isLogin flag marks that the user has
 * already accepted the prompt dialog; if it is set, a one-second timer runs, and otherwise the
 * prompt is shown. Both paths read the stored token and open MainActivity when it is non-empty or
 * LoginActivity when it is empty, then finish. Declining the prompt only closes this screen, and
 * the flag stays unset.
 */
package com.fenlerix.blecontrol.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.fenlerix.blecontrol.R;
import com.fenlerix.blecontrol.base.BaseActivity;
import com.fenlerix.blecontrol.base.EasySP;
import com.fenlerix.blecontrol.view.PromptDialog;

/**
 * 启动页
 */
public class StartActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_start_z;
    }

    @Override
    public void initPresenter() {

    }


    @Override
    public void initView() {

        // The isLogin flag is set only when the prompt is accepted, so the prompt shows on every
        // launch until then.
        boolean islogin = EasySP.init(this).getBoolean("isLogin");
        if (islogin) {
            countDownTimer.start();
        } else {
            setPrompt();
        }

    }

    /**
     * Cancelling here stops onFinish from starting another screen after this activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * With 1000 ms total and a 1000 ms interval, onFinish runs about one second after start;
     * onTick has nothing to do.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // The token is read when the timer ends rather than at start, so it reflects the
            // latest saved value.
            String token = EasySP.init(StartActivity.this).getString("token");
            Log.e("TAG", "onFinish: ======token======" + token);
            if (!TextUtils.isEmpty(token)) {
                startActivity(MainActivity.class);
            } else {
                startActivity(LoginActivity.class);
            }
            finish();
        }
    };

    private void setPrompt() {
        PromptDialog pDialog = new PromptDialog(this);
        pDialog.setOnClickBottomListener(new PromptDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                pDialog.dismiss();
                String token = EasySP.init(StartActivity.this).getString("token");
                // Set before navigating, so the next launch goes straight to the timer path.
                EasySP.init(StartActivity.this).putBoolean("isLogin", true);
                if (!TextUtils.isEmpty(token)) {
                    startActivity(MainActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
                finish();
            }

            @Override
            public void onNegtiveClick() {
                // Declining closes this screen without setting the flag or opening another one.
                pDialog.dismiss();
                finish();
            }

            @Override
            public void onPrivacyClick() {
                Log.e("TAG", "onPrivacyClick: =======隐私政策======");
                Bundle bundle = new Bundle();
                // The source value tells AgreementActivity which document to show: 0 for the
                // privacy link here and 1 for the user agreement below.
                bundle.putInt("source", 0);
                startActivity(AgreementActivity.class, bundle);
            }

            @Override
            public void onAgreementClick() {
                Log.e("TAG", "onAgreementClick: =======用户注册协议======");
                Bundle bundle = new Bundle();
                bundle.putInt("source", 1);
                startActivity(AgreementActivity.class, bundle);
            }
        }).show();

    }
}
