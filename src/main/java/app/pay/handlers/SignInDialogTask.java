/*
 * Shows a login dialog requested earlier. It calls SdkManager.toggleDialog only when login is
 * enabled, a dialog is pending, and either forceLogin is set or a google_web_id is stored.
 */
package app.pay.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class SignInDialogTask implements SdkManager.StateCallback{
    public void showDialogIfNeeded(){
        SharedPreferences sharedPreferences = SdkManager.context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        boolean hasGoogleWebId = !TextUtils.isEmpty(sharedPreferences.getString("google_web_id", ""));

        if (!SdkManager.loginEnabled) return;
        if (!SdkManager.forceLogin && !hasGoogleWebId) return;
        // Without a pending request it does nothing, so an open dialog is not closed; toggleDialog
        // clears the flag, so a repeat call is skipped.
        if (!SdkManager.dialogPending) return;

        SdkManager.toggleDialog(SdkManager.context);
    }
}
