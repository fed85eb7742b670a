/*
 * Shows a message dialog in the CustomDialog style whose content is built in onCreate from the
 * message and isSingle values set earlier. The setters must therefore be called before the dialog
 * is first shown; calls made later leave the views as they are.
 */
package com.fenlerix.blecontrol.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlerix.blecontrol.R;

/**
 * A message with confirm and cancel buttons (confirm alone when single). The buttons only notify
 * the listener and leave dismissal to it.
 */
public class CommonDialog extends Dialog {

    private TextView messageTv;
    private Button positiveBn, negtiveBn;
    private View columnLineView;
    private String message;
    private boolean isSingle = false;
    public OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_layout);
        // Touching outside does not close the dialog; back can still cancel it, since Dialog stays
        // cancelable by default.
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initEvent() {
        // With no listener set, clicks do nothing and the dialog stays open.
        positiveBn.setOnClickListener(view -> {
            if (onClickBottomListener != null)
                onClickBottomListener.onPositiveClick();
        });

        negtiveBn.setOnClickListener(view -> {
            if (onClickBottomListener != null)
                onClickBottomListener.onNegtiveClick();
        });
    }

    private void initView() {
        messageTv = findViewById(R.id.message);
        positiveBn = findViewById(R.id.positive);
        negtiveBn = findViewById(R.id.negtive);
        columnLineView = findViewById(R.id.column_line);

        // message is null when setMessage was never called, and the TextView then shows empty
        // text.
        messageTv.setText(message);
        // Single mode hides the cancel button and the column_line view together, leaving the
        // confirm button alone.
        negtiveBn.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        columnLineView.setVisibility(isSingle ? View.GONE : View.VISIBLE);
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
