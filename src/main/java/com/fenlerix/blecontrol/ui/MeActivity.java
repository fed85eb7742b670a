/*
 * Shows the "me" screen: it loads the profile matching the phone number stored in EasySP and
 * displays its avatar, then routes taps on the avatar and each settings row to the matching
 * action. Tapping the avatar asks for storage permission, opens a single-image gallery picker with
 * cropping, shows the cropped file and saves its path back into the profile. The cache-clear and
 * logout rows share one confirmation dialog, and an integer type decides which action runs on
 * confirm. Logout stops all Bluetooth activity, blanks the stored token, closes every activity and
 * opens the login screen.
 */
package com.fenlerix.blecontrol.ui;

import android.Manifest;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.fenlerix.blecontrol.R;
import com.fenlerix.blecontrol.base.BaseActivity;
import com.fenlerix.blecontrol.base.EasySP;
import com.fenlerix.blecontrol.base.baseapp.AppManager;
import com.fenlerix.blecontrol.base.commonutils.GlideCacheUtil;
import com.fenlerix.blecontrol.bean.PersonalBean;
import com.fenlerix.blecontrol.ble.EasyBLE;
import com.fenlerix.blecontrol.db.RecordsUtils;
import com.fenlerix.blecontrol.view.CommonDialog;
import com.fenlerix.blecontrol.view.GlideEngine;

import java.util.List;

public class MeActivity extends BaseActivity {
    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;
    @BindView(R.id.img_mine)
    QMUIRadiusImageView imgMine;
    @BindView(R.id.relaitve_pws)
    RelativeLayout relaitvePws;
    @BindView(R.id.relative_clear)
    RelativeLayout relativeClear;
    @BindView(R.id.relative_about)
    RelativeLayout relativeAbout;
    @BindView(R.id.relative_logout)
    RelativeLayout relativeLogout;

    /**
     * Created in initView with this activity and used only by the avatar tap, to ask for storage
     * access before the gallery opens.
     */
    private RxPermissions rxPermissions;
    /**
     * Profile row loaded once in initView; when the lookup returns null, a newly picked avatar is
     * still shown but is never written to the database.
     */
    PersonalBean bean;

    RecordsUtils recordsUtils;

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_z;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        rxPermissions = new RxPermissions(this);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        topBar.updateBottomDivider(0, 0, 0, R.color.white);
        topBar.setTitle("").setTextColor(ContextCompat.getColor(this, R.color.white));
        // The left button finishes this screen, which returns to whichever activity opened it.
        topBar.addLeftImageButton(R.mipmap.icon_left_w, R.mipmap.icon_left_w).setOnClickListener(view -> finish());

        recordsUtils = new RecordsUtils(this);
        // The saved phone number is the key that ties this screen to a stored profile row.
        String phone = EasySP.init(this).getString("phone");
        bean = recordsUtils.queryPersonal(phone);
        if (bean != null) {
            String url = bean.getUrl();
            // The placeholder shows until the stored URL loads.
            Glide.with(this).load(url).placeholder(R.mipmap.ic_logo).into(imgMine);
        }

    }

    @OnClick({R.id.img_mine, R.id.relaitve_pws, R.id.relative_clear, R.id.relative_about, R.id.relative_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_mine:
                // RxPermissions emits a single true only when both permissions are granted, so a
                // denial leaves the picker closed and nothing else happens.
                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) {
                        // Exactly one image is allowed, with the camera off and crop, edit,
                        // preview and compression on, so the result list holds at most one cropped
                        // item.
                        PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).imageEngine(GlideEngine.createGlideEngine()).
                                maxSelectNum(1).minSelectNum(1).imageSpanCount(4).selectionMode(PictureConfig.SINGLE)
                                .isEditorImage(true).isPreviewImage(true).isCamera(false).isCompress(true).isEnableCrop(true).
                                forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        // 结果回调
                                        Log.e("TAG", "onResult: =====相册========" + result.size());
                                        // Guards against an empty result list before the first
                                        // item is read.
                                        if (result.size() > 0) {
                                            LocalMedia media = result.get(0);
                                            // Crop is enabled, so getCutPath is the cropped file's
                                            // path; the same path is both displayed and stored.
                                            Glide.with(MeActivity.this).load(media.getCutPath()).placeholder(R.mipmap.mie_head).into(imgMine);
                                            // Saving the new path to the profile makes later loads
                                            // of this screen show the same avatar.
                                            if (bean != null) {
                                                bean.setUrl(media.getCutPath());
                                                recordsUtils.updateRecords(bean);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        // 取消
                                    }
                                });
                    }
                });
                break;
            case R.id.relaitve_pws:
                startActivity(ModifyActivity.class);
                break;
            case R.id.relative_clear:
                showDialog("确定清除本地缓存？", 1);
                break;
            case R.id.relative_about:
                startActivity(AboutActivity.class);
                break;
            case R.id.relative_logout:
                showDialog("确定退出当前账号？", 2);
                break;

        }
    }

    /**
     * Type 1 clears the Glide image cache and type 2 logs out; any other value only dismisses the
     * dialog when confirmed.
     */
    private void showDialog(String mess, int type) {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setSingle(false).setMessage(mess).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                if (type == 1) {
                    GlideCacheUtil.getInstance().clearImageAllCache(mContext);
                } else if (type == 2) {
                    // Scanning and connections are stopped first, while the app is still running,
                    // before every activity is torn down.
                    EasyBLE.getInstance().stopScan();
                    EasyBLE.getInstance().disconnectAllConnections();
                    // Blanking the token makes StartActivity's isEmpty check send the next launch
                    // to LoginActivity instead of MainActivity.
                    EasySP.init(MeActivity.this).putString("token", "");
                    // All activities are finished before LoginActivity starts, so pressing Back
                    // from login cannot return to a logged-in screen.
                    AppManager.getAppManager().finishAllActivity();
                    startActivity(LoginActivity.class);
                }
                // Runs after either action, so the dialog closes whatever type was confirmed.
                commonDialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                commonDialog.dismiss();
            }
        }).show();
    }
}
