/*
 * Callback given to AccountLogin by LoginDialog, keeping a final reference back to that dialog.
 */
package app.login.dialog;

import app.pay.handlers.AccountLogin;

// Callback, передаваемый менеджеру логина
public class ManagerCallback implements AccountLogin.LoginCallback {
    public final LoginDialog host;

    public ManagerCallback(LoginDialog host) {
        this.host = host;
    }
}
