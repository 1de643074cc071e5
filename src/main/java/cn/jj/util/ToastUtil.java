/*
 * Shows a Toast at a chosen gravity and offset. Toast.makeText needs a thread with a Looper,
 * usually the main thread.
 */
package cn.jj.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast弹出框工具
 */
public class ToastUtil {

    /**  静态属性  */
    public static int gravityTop = Gravity.TOP;
    public static int gravityCenter = Gravity.CENTER;
    public static int gravityBottom = Gravity.BOTTOM;
    public static int durationLong = Toast.LENGTH_LONG;
    public static int offset = 0;

    public static void showToast(Context context, CharSequence text, int duration, int gravity) {
        // The four-argument form always uses zero x and y offsets.
        showToast(context, text, duration, gravity, 0, 0);
    }

    public static void showToast(Context context, CharSequence text, int duration, int gravity, int xoffset, int yoffset) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, xoffset, yoffset);
        toast.show();
    }
}
