/*
 * Completes the third-party step of AccountLogin. The server's data.user and data.password replace
 * owner's credentials, and loginWithPassword runs the usual token and verification chain. A
 * missing field or a server error ends the attempt through notifyLoginResult with a failure.
 */
package app.pay.handlers;

import android.content.Context;

import org.json.JSONObject;

import sdk.request.BaseRequest;

public class ThirdPartyAuthHandler extends BaseRequest {
    public final AccountLogin owner;

    public ThirdPartyAuthHandler(AccountLogin owner, Context context, boolean showMessage) {
        super(context, showMessage);
        this.owner = owner;
    }

    @Override public void onSuccess(JSONObject response)
    {
        try {
            JSONObject userData = response.getJSONObject("data");
            owner.username = userData.getString("user");
            owner.password = userData.getString("password");
            owner.loginWithPassword();
        } catch (Exception e) {
            e.printStackTrace();
            // 登录失败
            AccountLogin.notifyLoginResult(owner, false, e.toString());
        }
    }

    @Override public void onMessage(String message)
    {
        // 登录失败
        AccountLogin.notifyLoginResult(owner, false, message);
    }
}
