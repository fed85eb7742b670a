/*
 * Stand-in for es.dmoral.toasty.Toasty of the Toasty library, which no registry here serves: styled
 * Toasts. Only Config (text size) and normal(Context, CharSequence) are used. The Toast's text is
 * the one given to Toast.makeText; with a text size configured it is drawn by a TextView of that
 * size (in sp) on a dark rounded background.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    /** Text size in sp from Config.apply(); 0 means the system's plain Toast. */
    private static int textSize;

    /** Returns a short Toast, not yet shown, with the given text. */
    public static Toast normal(Context context, CharSequence message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        if (textSize > 0) {
            float density = context.getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE6333333);
            background.setCornerRadius(24 * density);
            TextView view = new TextView(context);
            view.setText(message);
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            view.setBackground(background);
            view.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
            toast.setView(view);
        }
        return toast;
    }

    /** Settings for the Toasts made afterwards; they take effect on apply(). */
    public static class Config {

        private int textSize = Toasty.textSize;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config setTextSize(int sizeInSp) {
            textSize = sizeInSp;
            return this;
        }

        public void apply() {
            Toasty.textSize = textSize;
        }
    }
}
