/*
 * Holds the static state that gates the login dialog, and performs the server logout.
 * InitResponseHandler sets loginEnabled, RelateKeyHandler sets forceLogin, and toggleDialog sets
 * dialogPending. Once the init responses arrive, SignInDialogTask.showDialogIfNeeded calls
 * toggleDialog again, so a request made earlier is shown then.
 */
package app.pay.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.quarivex.QuarivexManager;

import org.json.JSONObject;

import app.login.dialog.LoginDialog;
import sdk.facade.SdkMain;
import sdk.request.BaseRequest;
import sdk.request.RequestParams;

public class SdkManager {
    /**
     * Created once by toggleDialog and reused; each qualifying call either shows it or dismisses
     * it.
     */
    public static LoginDialog loginDialog;
    /**
     * toggleDialog sets it; logout and the init handlers read it.
     */
    public static Context context;
    /**
     * InitResponseHandler and RelateKeyHandler cast it to SignInDialogTask.
     */
    public static StateCallback callback;
    public static DeviceInfo.InitHook initHook;
    public static boolean loginEnabled;
    public static boolean forceLogin;
    /**
     * True while a dialog request waits for its conditions; toggleDialog clears it when it acts.
     */
    public static boolean dialogPending;

    public static boolean setLoginEnabled(boolean enabled) {
        loginEnabled = enabled;
        return loginEnabled;
    }

    public static boolean setForceLogin(boolean force) {
        forceLogin = force;
        return forceLogin;
    }

    /**
     * Example: before init succeeds, loginEnabled is false, so only dialogPending is left true and
     * SignInDialogTask shows the dialog later. Once the conditions hold, each call flips the
     * dialog between shown and dismissed.
     */
    public static void toggleDialog(Context activityContext) {
        context = activityContext;
        dialogPending = true;
        boolean empty = TextUtils.isEmpty(
                activityContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("google_web_id", ""));
        if (loginEnabled && (forceLogin || !empty)) {
            dialogPending = false;
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            } else {
                if (loginDialog == null) {
                    loginDialog = new LoginDialog(context, new DialogListener());
                }
                loginDialog.show();
            }
        }
    }

    public static void logout(boolean needExit) {
        // Does nothing without a context or a stored uid and username.
        if (context == null || SdkMain.getUid(context) == null || SdkMain.getUsername(context) == null) return;

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", SdkMain.getUid(context));
        params.addBodyParameter("user", SdkMain.getUsername(context));

        SdkMain.sendRequest("api/user/logout", true, params,
                new BaseRequest(context, false) {
            @Override public void onSuccess(JSONObject data)
            {
                // Without needExit, a successful logout has no further effect.
                if (!needExit) return;

                if (QuarivexManager.getCallBackListener() != null)
                    QuarivexManager.getCallBackListener().onExit(0);

                // Ends the app's own process after notifying the listener, if one is set.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            // Errors are ignored, so the process keeps running.
            @Override public void onMessage(String message)
            {
            }
        });
    }

    public interface StateCallback {}
}
