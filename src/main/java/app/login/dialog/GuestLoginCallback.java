/*
 * Registration callback used when the login dialog creates a guest account; context and
 * showMessage go to BaseRequest.
 */
package app.login.dialog;

import android.content.Context;

import org.json.JSONObject;

import sdk.request.BaseRequest;

// Callback для регистрации гостя
public class GuestLoginCallback extends BaseRequest {
    public GuestLoginCallback(LoginDialog host, Context context, boolean showMessage) {
        super(context, showMessage);
    }

    @Override
    public void onSuccess(JSONObject data) {
    }
}
