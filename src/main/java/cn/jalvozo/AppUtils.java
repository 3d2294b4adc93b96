package cn.jalvozo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class AppUtils {

    /**
     * Puts the drawable above the text of the TextView, sized width x height pixels.
     */
    public static void setDrawableTop(Context context, TextView textView, int drawableRes, int width, int height) {
        Drawable drawable = context.getDrawable(drawableRes);
        // setCompoundDrawables draws nothing without bounds, so the size must be set before the
        // drawable is attached.
        drawable.setBounds(0, 0, width, height);
        textView.setCompoundDrawables(null, drawable, null, null);
    }
}
