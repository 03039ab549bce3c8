/*
 * Handles the registration response: on success it logs the new account in through the handler's
 * AccountLogin, using the name the server returned and the password kept from the request.
 */
package app.login.dialog;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.request.BaseRequest;

// Callback регистрации: после успеха входим под новым аккаунтом
public class RegisterCallback extends BaseRequest {
    public final RegisterHandler handler;
    public final String password;

    public RegisterCallback(RegisterHandler handler, Context context, boolean showMessage, String password) {
        super(context, showMessage);
        this.handler = handler;
        this.password = password;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // A missing data object or user field throws JSONException, which is reported through
            // onMessage instead of logging in.
            handler.loginManager.performLogin(1, response.getJSONObject("data").getString("user"), password);
        } catch (JSONException e) {
            onMessage(e.toString());
        }
    }
}
