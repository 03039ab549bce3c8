/*
 * Holds the context, a ResourceHelper built from that context, and the AccountLogin that
 * RegisterCallback uses to log in after a successful registration.
 */
package app.login.dialog;

import android.content.Context;

import app.pay.handlers.AccountLogin;
import app.pay.handlers.ResourceHelper;

// Регистрация нового аккаунта из диалога входа
public class RegisterHandler {
    public Context context;
    public ResourceHelper resHelper;
    public AccountLogin loginManager;

    public RegisterHandler(Context context, AccountLogin loginManager) {
        this.context = context;
        this.resHelper = new ResourceHelper(context);
        this.loginManager = loginManager;
    }
}
