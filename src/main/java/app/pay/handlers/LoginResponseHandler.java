/*
 * Handles a login response outside AccountLogin. On success it stores the data object only when
 * that object carries an access_token, then reports code 0 with it. On error it clears the stored
 * user, reopens the login UI and reports a logout.
 */
package app.pay.handlers;

import android.content.Context;
import android.widget.Toast;

import com.quarivex.QuarivexManager;

import org.json.JSONObject;

import sdk.facade.SdkMain;
import sdk.request.BaseRequest;

public final class LoginResponseHandler extends BaseRequest {
    public final Context loginContext;

    /**
     * context goes to the request base; loginContext is used for storage, the toast and the login
     * UI.
     */
    public LoginResponseHandler(Context context, boolean showMessage, Context loginContext) {
        super(context, showMessage);
        this.loginContext = loginContext;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");
            // A data object without access_token is not saved but is still reported as a success.
            if (data.has("access_token")) {
                // 登录成功，登录信息存入本地
                SdkMain.saveUserInfo(loginContext, data);
            }

            // 登录完成
            QuarivexManager.getCallBackListener().onLogin(0, data.toString());
        } catch (Exception e) {
            // Reached when the response has no data object; the whole response becomes the failure
            // result.
            Toast.makeText(loginContext, "登录失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            QuarivexManager.getCallBackListener().onLogin(1, response.toString());
        }
    }

    @Override
    public void onMessage(String message) {
        // The stored user is cleared before the login UI is shown again, so the UI starts signed
        // out.
        SdkMain.clearUserInfo(loginContext);
        QuarivexManager.showLoginUi(loginContext);
        QuarivexManager.getCallBackListener().onLogout(0);
    }
}
