/*
 * Completes a Facebook sign-in when the Graph profile request returns. It takes the user id and
 * token from the access token and the name from the profile JSON. It passes them, with an empty
 * email and provider tag "fb", to AccountLogin.checkThirdPartyAuth. A null profile ends here
 * silently, and a missing "name" is caught and only printed.
 */
package app.pay.channel;

import app.pay.handlers.AccountLogin;
import app.pay.handlers.FacebookLoginListener;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    public final FacebookLogin login;
    public final LoginResult loginResult;

    public FacebookProfileCallback(FacebookLogin login, LoginResult loginResult) {
        this.login = login;
        this.loginResult = loginResult;
    }

    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
        if (jsonObject == null) {
            return;
        }
        try {
            String userId = loginResult.getAccessToken().getUserId();
            String token = loginResult.getAccessToken().getToken();
            String nickname = jsonObject.getString("name");
            String email = "";
            // The host given to FacebookLogin must be a FacebookLoginListener; otherwise this cast
            // throws, and the exception is not caught here.
            FacebookLoginListener owner = (FacebookLoginListener) this.login.host;
            AccountLogin.checkThirdPartyAuth(owner.owner, userId, token, nickname, email, "fb");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
