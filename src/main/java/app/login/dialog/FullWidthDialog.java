/*
 * Base dialog that fills the screen width, sets its height by orientation, and ignores dismiss
 * once its Activity is going away. Subclasses call applyLayout after setting their content view.
 */
package app.login.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import sdk.facade.SdkMain;

public class FullWidthDialog extends Dialog {
    /**
     * Used for layout, locale and dismiss. dismiss casts it to Activity, so it must be an
     * Activity.
     */
    public Context context;

    public FullWidthDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // Touches outside the dialog never close it. The locale is applied to the context before
        // any subclass inflates its content.
        setCanceledOnTouchOutside(false);
        SdkMain.applyLocale(context);
    }

    public void applyLayout() {
        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = w.getAttributes();
        p.gravity = Gravity.CENTER;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        w.getDecorView().setPadding(
                SdkMain.dpToPx(context, 0),
                SdkMain.dpToPx(context, 0),
                SdkMain.dpToPx(context, 0),
                SdkMain.dpToPx(context, 0)
        );
        // In portrait the height wraps the content. In any other orientation it fills the screen
        // height.
        int orientation = context.getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            Log.w("FullWidthDialog", "竖屏");
        } else {
            p.height = WindowManager.LayoutParams.MATCH_PARENT;
            Log.w("FullWidthDialog", "横屏");
        }
        w.setAttributes(p);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void dismiss() {
        // Не закрываем диалог, если активность уже уничтожена или завершается
        Activity activity = (Activity) context;
        // isDestroyed needs API 17, hence the TargetApi annotation. While the Activity is
        // finishing or destroyed, the call does nothing.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            super.dismiss();
        }
    }
}
