/*
 * A dialog sized to 80% of the screen width offers three choices and a close icon, and reports
 * taps through OnClickBottomListener. onCreate inflates the layout, sizes the window, looks up the
 * views and then attaches listeners. Each choice tap stores a code of 3, 4 or 5 in index, restyles
 * all three choices from it and passes that code to onPositiveClick. The close icon calls
 * onNegtiveClick. No shown path dismisses the dialog, so that is left to the listener.
 */
package com.fenlerix.blecontrol.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerix.blecontrol.R;

public class ConfigDialog extends Dialog {

    private ImageView iv_dialog_close;
    private TextView tv_dialog_title;
    private TextView tv_channels_1, tv_channels_2, tv_channels_3;
    private Context context;
    public OnClickBottomListener onClickBottomListener;
    /**
     * Selected choice code: 0 until the first tap, then 3, 4 or 5. While it is 0, setViewType
     * leaves every choice in its layout style.
     */
    private int index = 0;
    /**
     * Title text, read only once in initView, so it must be set before the first show to take
     * effect.
     */
    private String name;

    public ConfigDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_dialog_layout);
        setWidth();
        // Taps outside the window do not cancel the dialog, but the default cancelable flag still
        // lets the back key close it.
        setCanceledOnTouchOutside(false);
        // Views must be looked up before initEvent attaches listeners to them, or those calls
        // would throw NullPointerException.
        initView();
        initEvent();
    }

    private void initEvent() {
        // The close icon only notifies the listener; nothing here dismisses the dialog.
        iv_dialog_close.setOnClickListener(view -> {
            if (onClickBottomListener != null)
                onClickBottomListener.onNegtiveClick();
        });

        tv_channels_1.setOnClickListener(view -> {
            // index must be set before setViewType because the restyle reads it; the same code is
            // then passed to the listener.
            index = 3;
            setViewType();
            if (onClickBottomListener != null)
                onClickBottomListener.onPositiveClick(index);
        });

        tv_channels_2.setOnClickListener(view -> {
            index = 4;
            setViewType();
            if (onClickBottomListener != null)
                onClickBottomListener.onPositiveClick(index);
        });

        tv_channels_3.setOnClickListener(view -> {
            index = 5;
            setViewType();
            if (onClickBottomListener != null)
                onClickBottomListener.onPositiveClick(index);
        });

    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        tv_dialog_title = findViewById(R.id.tv_dialog_title);
        iv_dialog_close = findViewById(R.id.iv_dialog_close);
        tv_channels_1 = findViewById(R.id.tv_channels_1);
        tv_channels_2 = findViewById(R.id.tv_channels_2);
        tv_channels_3 = findViewById(R.id.tv_channels_3);

        // A null or empty name keeps whatever title the layout defines.
        if (!TextUtils.isEmpty(name))
            tv_dialog_title.setText(name);
    }

    /**
     * Returns this so calls can be chained; it has no effect once onCreate has run.
     */
    public ConfigDialog setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Exactly one choice gets white text on the blue background, and the other two get dark text
     * on the outlined background. For example, index 4 highlights tv_channels_2. Any other value,
     * such as the initial 0, changes nothing.
     */
    private void setViewType() {
        if (index == 3) {
            tv_channels_1.setTextColor(context.getResources().getColor(R.color.white));
            tv_channels_1.setBackgroundResource(R.drawable.bg_radius3_blue);


            tv_channels_2.setTextColor(context.getResources().getColor(R.color.color_333237));
            tv_channels_2.setBackgroundResource(R.drawable.bg_radius3_g_line);


            tv_channels_3.setTextColor(context.getResources().getColor(R.color.color_333237));
            tv_channels_3.setBackgroundResource(R.drawable.bg_radius3_g_line);

        } else if (index == 4) {
            tv_channels_1.setTextColor(context.getResources().getColor(R.color.color_333237));
            tv_channels_1.setBackgroundResource(R.drawable.bg_radius3_g_line);


            tv_channels_2.setTextColor(context.getResources().getColor(R.color.white));
            tv_channels_2.setBackgroundResource(R.drawable.bg_radius3_blue);


            tv_channels_3.setTextColor(context.getResources().getColor(R.color.color_333237));
            tv_channels_3.setBackgroundResource(R.drawable.bg_radius3_g_line);

        } else if (index == 5) {
            tv_channels_1.setTextColor(context.getResources().getColor(R.color.color_333237));
            tv_channels_1.setBackgroundResource(R.drawable.bg_radius3_g_line);

            tv_channels_2.setTextColor(context.getResources().getColor(R.color.color_333237));
            tv_channels_2.setBackgroundResource(R.drawable.bg_radius3_g_line);

            tv_channels_3.setTextColor(context.getResources().getColor(R.color.white));
            tv_channels_3.setBackgroundResource(R.drawable.bg_radius3_blue);
        }
    }

    /**
     * The field is read when a view is tapped, so the listener may be set or replaced before or
     * after show. If it is null, a choice tap only restyles the views.
     */
    public ConfigDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        /**
         * Receives the choice code 3, 4 or 5 of the tapped channel view.
         */
        void onPositiveClick(int type);

        void onNegtiveClick();
    }

    private void setWidth() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        // Width is 80% of the display width, truncated to int: a 1080-pixel display gives 864, and
        // a 1079-pixel one gives 863 (from 863.2). The height is left unchanged.
        attributes.width = (int) (point.x * 0.8);
        getWindow().setAttributes(attributes);
    }
}
