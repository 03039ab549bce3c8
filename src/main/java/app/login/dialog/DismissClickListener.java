package app.login.dialog;

import android.content.DialogInterface;

// Кнопка "OK" в alert-диалоге просто закрывает окно
public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(LoginDialog host) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
