/*
 * Reads googleWebClientId from the get-relate-key response and keeps it in SdkConfig and in
 * user_info as google_web_id. Whatever the parsing outcome, it then enables force login and
 * retries showing a pending sign-in dialog.
 */
package app.pay.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quarivex.QuarivexManager;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.request.BaseRequest;

public final class RelateKeyHandler extends BaseRequest{
    public RelateKeyHandler(Context context, boolean showMessage) {
        super(context, showMessage);
    }

    public void onSuccess(JSONObject response) {
        try {
            String webClientId = response.getJSONObject("data").getString("googleWebClientId");
            // An empty ID stops the storing, but the finally block still runs.
            if (TextUtils.isEmpty(webClientId)) return;

            SdkConfig.googleWebClientId = webClientId;

            // Persisting it lets toggleDialog and SignInDialogTask see a non-empty google_web_id
            // on later runs.
            SharedPreferences.Editor edit = SdkManager.context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
            edit.putString("google_web_id", webClientId);
            edit.apply();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on success, on an empty ID and on a JSON error, so a pending dialog can still
            // appear.
            SdkManager.setForceLogin(true);
            ((SignInDialogTask) SdkManager.callback).showDialogIfNeeded();
        }
    }

    /**
     * An error reports init failure code 1 and leaves forceLogin unchanged.
     */
    public void onMessage(String message) {
        QuarivexManager.getCallBackListener().onInit(1, message);
    }
}
