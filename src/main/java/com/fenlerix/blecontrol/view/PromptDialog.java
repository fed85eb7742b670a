/*
 * Shows a two-button prompt whose message is built from five string resources, with the agreement
 * and privacy parts made tappable. onCreate inflates the layout, turns off cancel on outside
 * touch, and then lets initView label the buttons and build the styled message before initEvent
 * wires the buttons. Button taps and the two link taps all go to one OnClickBottomListener, which
 * is read at tap time and so can be set before or after show. Dismissal is left to the listener.
 */
package com.fenlerix.blecontrol.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.fenlerix.blecontrol.R;

public class PromptDialog extends Dialog {

    private Button positiveBn, negtiveBn;
    private TextView titleTv;
    /**
     * May stay null; every callback checks it first, so taps then do nothing.
     */
    public OnClickBottomListener onClickBottomListener;

    public PromptDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prompt_dialog_layout);
        setCanceledOnTouchOutside(false);
        // initView must run first because initEvent attaches listeners to the buttons that
        // initView looks up.
        initView();
        initEvent();
    }

    private void initEvent() {
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickBottomListener != null)
                    onClickBottomListener.onPositiveClick();
            }
        });

        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickBottomListener != null)
                    onClickBottomListener.onNegtiveClick();
            }
        });

    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        titleTv = findViewById(R.id.title);

        positiveBn.setText(getContext().getResources().getString(R.string.dialog_ye));

        negtiveBn.setText(getContext().getResources().getString(R.string.dialog_re));
        // LinkMovementMethod makes the TextView route touches to clickable spans; without it the
        // span click handlers would not fire.
        titleTv.setMovementMethod(LinkMovementMethod.getInstance());
        // The message is the plain concatenation of the same five resources that generateSp
        // searches for, so each piece is found at least once.
        titleTv.setText(generateSp(titleTv, getContext().getString(R.string.login_mess_s)
                + getContext().getString(R.string.register_agreement)
                + getContext().getString(R.string.register_yu)
                + getContext().getString(R.string.register_priv)
                + getContext().getString(R.string.login_mess_d)));
    }

    /**
     * Wraps content in a SpannableString and, for each of the five pieces in turn, marks every
     * non-overlapping occurrence with a touchable span. Each loop keeps its own search offset,
     * which starts at 0 and resumes at the end of the last match. For example, a piece of length 4
     * found at 10 gets a span over [10, 14), and the next search starts at 14. Only the agreement
     * and privacy spans call the listener.
     */
    private SpannableString generateSp(TextView tv, String content) {

        String login = getContext().getString(R.string.login_mess_s);
        String user = getContext().getString(R.string.register_agreement);
        String yu = getContext().getString(R.string.register_yu);
        String privacy = getContext().getString(R.string.register_priv);
        String loginEnd = getContext().getString(R.string.login_mess_d);
        SpannableString sp = new SpannableString(content);
        int userStart = 0;
        int privacyStart = 0;
        int loginStart = 0;
        int yuStart = 0;
        int loginEndStart = 0;
        while (true) {
            int start = content.indexOf(
                    login,
                    loginStart);
            if (start > -1) {
                int end = start + login.length();
                loginStart = end;
                Log.e("5555", "generateSp: >>>>>>>>>>>>>>");
                // The leading text uses the _l text-color attributes and an empty click handler,
                // so it is styled as a span but does nothing when tapped.
                QMUITouchableSpan link = new QMUITouchableSpan(
                        tv,
                        R.attr.app_skin_span_normal_text_color_l,
                        R.attr.app_skin_span_pressed_text_color_l,
                        R.attr.app_skin_span_normal_bg_color,
                        R.attr.app_skin_span_pressed_bg_color) {
                    @Override
                    public void onSpanClick(View widget) {
                    }
                };
                // INCLUSIVE_EXCLUSIVE extends the span over text inserted at its start but not
                // over text inserted at its end.
                sp.setSpan(link, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        }

        while (true) {
            int start = content.indexOf(
                    user,
                    userStart);
            if (start > -1) {
                int end = start + user.length();
                userStart = end;
                QMUITouchableSpan link = new QMUITouchableSpan(
                        tv,
                        R.attr.app_skin_span_normal_text_color,
                        R.attr.app_skin_span_pressed_text_color,
                        R.attr.app_skin_span_normal_bg_color,
                        R.attr.app_skin_span_pressed_bg_color) {
                    @Override
                    public void onSpanClick(View widget) {
                        // Agreement taps are forwarded to onAgreementClick when a listener is set.
                        if (onClickBottomListener != null)
                            onClickBottomListener.onAgreementClick();
                    }
                };
                sp.setSpan(link, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        }

        while (true) {
            int start = content.indexOf(
                    yu,
                    yuStart);
            if (start > -1) {
                int end = start + yu.length();
                yuStart = end;
                // Normal and pressed text color use the same attribute here, so this piece keeps
                // its text color while pressed; only the background attributes differ. The click
                // handler is empty.
                QMUITouchableSpan link = new QMUITouchableSpan(
                        tv,
                        R.attr.app_skin_span_normal_text_color_l,
                        R.attr.app_skin_span_normal_text_color_l,
                        R.attr.app_skin_span_normal_bg_color,
                        R.attr.app_skin_span_pressed_bg_color) {
                    @Override
                    public void onSpanClick(View widget) {

                    }
                };
                sp.setSpan(link, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        }

        while (true) {
            int start = content.indexOf(
                    privacy,
                    privacyStart);
            if (start > -1) {
                int end = start + privacy.length();
                privacyStart = end;
                QMUITouchableSpan link = new QMUITouchableSpan(
                        tv,
                        R.attr.app_skin_span_normal_text_color,
                        R.attr.app_skin_span_pressed_text_color,
                        R.attr.app_skin_span_normal_bg_color,
                        R.attr.app_skin_span_pressed_bg_color) {
                    @Override
                    public void onSpanClick(View widget) {
                        // Privacy taps are forwarded to onPrivacyClick when a listener is set.
                        if (onClickBottomListener != null)
                            onClickBottomListener.onPrivacyClick();
                    }
                };
                sp.setSpan(link, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        }

        while (true) {
            int start = content.indexOf(
                    loginEnd,
                    loginEndStart);
            if (start > -1) {
                int end = start + loginEnd.length();
                loginEndStart = end;
                // The trailing text is styled like the connecting piece: the same text color
                // whether pressed or not, and an empty click handler.
                QMUITouchableSpan link = new QMUITouchableSpan(
                        tv,
                        R.attr.app_skin_span_normal_text_color_l,
                        R.attr.app_skin_span_normal_text_color_l,
                        R.attr.app_skin_span_normal_bg_color,
                        R.attr.app_skin_span_pressed_bg_color) {
                    @Override
                    public void onSpanClick(View widget) {

                    }
                };
                sp.setSpan(link, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        }

        // If one piece's text occurs inside another piece, their spans cover the same characters.
        return sp;
    }

    /**
     * Returns this for chaining; the listener can be replaced at any time because taps read the
     * field.
     */
    public PromptDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * onPositiveClick and onNegtiveClick come from the two buttons; onAgreementClick and
     * onPrivacyClick come from taps on spans in the message.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();

        void onAgreementClick();

        void onPrivacyClick();
    }
}
