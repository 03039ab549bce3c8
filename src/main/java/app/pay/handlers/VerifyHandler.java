/*
 * Completes the login chain after api/user/verification. It takes data.uid, sets it on
 * QuarivexUser, adds it to owner.userData and saves the verification data, then reports success
 * with the enriched userData. A JSON error shows a toast and reports failure; a server error
 * reports failure with its message.
 */
package app.pay.handlers;

import android.content.Context;
import android.widget.Toast;

import com.quarivex.QuarivexUser;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.facade.SdkMain;
import sdk.request.BaseRequest;

public class VerifyHandler extends BaseRequest {

    public final AccountLogin owner;

    public VerifyHandler(AccountLogin login, Context context, boolean showMessage) {
        super(context, showMessage);
        this.owner = login;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");

            String uid = data.getString("uid");
            QuarivexUser.setUid(uid);

            // owner.userData is set by loginWithPassword before verifyUser sends this request, and
            // this handler relies on that order.
            owner.userData.put("uid", uid);
            SdkMain.saveUserInfo(owner.appContext, data);
            // finish
            AccountLogin.notifyLoginResult(owner, true, owner.userData.toString());

        } catch (JSONException e) {
            // verify failure
            Toast.makeText(owner.appContext, "发现异常：" + e.toString(), Toast.LENGTH_SHORT).show();
            // return fail
            AccountLogin.notifyLoginResult(owner, false, e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String message) {
        // 接口错误
        AccountLogin.notifyLoginResult(owner, false, message);
    }
}
