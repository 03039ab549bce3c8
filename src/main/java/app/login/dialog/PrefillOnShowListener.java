package app.login.dialog;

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
        int type = host.context3.getSharedPreferences("default_info", 0).getInt("usertype", 1);
        if (type == 0) {
            host.loginAccountInput.setText(SdkMain.getUsername(host.context3));
            host.loginPasswordInput.setText(host.context3.getSharedPreferences("default_info", 0).getString("password", ""));
        }
    }
}
