/*
 * Declares no members; SdkManager.toggleDialog passes one when it creates the login dialog.
 */
package app.pay.handlers;

import app.login.dialog.LoginDialog;

public final class DialogListener implements LoginDialog.LoginListener {
}
