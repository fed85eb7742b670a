/*
 * Shows a fixed set of colour choices in a dialog that spans 80% of the screen width and cannot be
 * closed by touching outside it. onCreate inflates the layout, sizes the window and binds each
 * choice view to the entry of COLORS at the same index. A tap first restyles every choice, then
 * hands the colour string to the listener. The listener can be attached at any time; both click
 * handlers read the field when the click happens and skip the call while it is null.
 */
package com.fenlerix.blecontrol.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerix.blecontrol.R;

/**
 * Offers a light's colours. A tap highlights the chosen one and reports it, as RRGGBB hex, through
 * the listener; the close icon only notifies the listener and leaves dismissal to it.
 */
public class TargetDialog extends Dialog {

    /**
     * Index i here is the colour reported for choices[i], so tv_color_1 reports FF0000, tv_color_2
     * reports 00FF00 and tv_color_3 reports 0000FF.
     */
    private static final String[] COLORS = {"FF0000", "00FF00", "0000FF"};
    /**
     * The array is sized from COLORS, but onCreate fills exactly three slots; a fourth colour
     * needs a fourth findViewById, or the listener loop meets a null view.
     */
    private final TextView[] choices = new TextView[COLORS.length];
    private ImageView iv_dialog_close;
    /**
     * Public and nullable; each click handler checks it before calling.
     */
    public OnClickBottomListener onClickBottomListener;

    public TargetDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.target_dialog_layout);
        setWidth();
        // With outside touches ignored, the close icon and a colour choice are the dialog's only
        // visible ways out, and both go through the listener.
        setCanceledOnTouchOutside(false);
        iv_dialog_close = findViewById(R.id.iv_dialog_close);
        choices[0] = findViewById(R.id.tv_color_1);
        choices[1] = findViewById(R.id.tv_color_2);
        choices[2] = findViewById(R.id.tv_color_3);

        iv_dialog_close.setOnClickListener(view -> {
            if (onClickBottomListener != null)
                onClickBottomListener.onNegtiveClick();
        });
        for (int i = 0; i < choices.length; i++) {
            // Copies the loop counter into a per-iteration variable the lambda can capture.
            int index = i;
            choices[i].setOnClickListener(view -> {
                // The highlight is applied before the listener runs, so it is already visible even
                // if the listener dismisses the dialog.
                setViewType(index);
                if (onClickBottomListener != null)
                    onClickBottomListener.onPositiveClick(COLORS[index]);
            });
        }
    }

    /**
     * The chosen colour is drawn selected (white text on blue), the others outlined.
     */
    private void setViewType(int index) {
        for (int i = 0; i < choices.length; i++) {
            // Every choice is restyled on each tap, which clears the previous selection without
            // tracking it.
            choices[i].setTextColor(getContext().getResources().getColor(i == index ? R.color.white : R.color.color_333237));
            choices[i].setBackgroundResource(i == index ? R.drawable.bg_radius3_blue : R.drawable.bg_radius3_g_line);
        }
    }

    /**
     * Returns this so the setter can be chained after the constructor.
     */
    public TargetDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick(String color);

        void onNegtiveClick();
    }

    private void setWidth() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        // Width is 80% of the display width in pixels, truncated; a 1080 px wide display gives
        // 864.
        attributes.width = (int) (point.x * 0.8);
        getWindow().setAttributes(attributes);
    }
}
