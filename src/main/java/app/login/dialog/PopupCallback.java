package app.login.dialog;

// Callback для выбора аккаунта из выпадающего списка
public class PopupCallback implements LoginDialog.AccountPopup.PopupListener {
    public final LoginDialog owner;

    public PopupCallback(LoginDialog owner) {
        this.owner = owner;
    }
}
