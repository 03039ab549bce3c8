/*
 * Each time the login dialog is shown, fills the account login inputs from stored values if the
 * saved user type is 0.
 */
package app.login.dialog;

import android.content.Context;
import android.content.DialogInterface;

import sdk.facade.SdkMain;

// Заполняем поля ввода при появлении диалога
public class PrefillOnShowListener implements DialogInterface.OnShowListener {
    public final LoginDialog host;

    public PrefillOnShowListener(LoginDialog host) {
        this.host = host;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // A missing usertype reads as 1, so nothing is filled until a type of 0 has been stored.
        int type = host.activityContext.getSharedPreferences("default_info", Context.MODE_PRIVATE).getInt("usertype", 1);
        if (type == 0) {
            host.loginAccountInput.setText(SdkMain.getUsername(host.activityContext));
            host.loginPasswordInput.setText(host.activityContext.getSharedPreferences("default_info", Context.MODE_PRIVATE).getString("password", ""));
        }
    }
}
