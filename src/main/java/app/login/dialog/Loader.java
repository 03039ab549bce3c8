/*
 * Wraps a non-cancelable ProgressDialog that shows the given message, or "Loading..." when it is
 * null; showLoading and hideLoading show and dismiss that one dialog instance.
 */
package app.login.dialog;

import android.app.ProgressDialog;
import android.content.Context;

// Окно загрузки, пока идёт вход
public class Loader {
    public ProgressDialog progress;

    public Loader(Context context, String message) {
        progress = new ProgressDialog(context);
        progress.setMessage(message == null ? "Loading..." : message);
        progress.setCancelable(false);
    }

    public void showLoading() {
        progress.show();
    }

    public void hideLoading() {
        progress.dismiss();
    }
}
