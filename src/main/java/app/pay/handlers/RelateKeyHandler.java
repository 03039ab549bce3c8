package app.pay.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quarivex.QuarivexManager;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.request.BaseRequest;

public final class RelateKeyHandler extends BaseRequest{
    public RelateKeyHandler(Context context, boolean retryIfFail) {
        super(context, retryIfFail);
    }

    public void onSuccess(JSONObject json1) {
        try {
            String string = json1.getJSONObject("data").getString("googleWebClientId");
            if (TextUtils.isEmpty(string)) return;

            SdkConfig.googleWebClientId = string;

            SharedPreferences.Editor edit = SdkManager.context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
            edit.putString("google_web_id", string);
            edit.apply();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            SdkManager.setForceLogin(true);
            ((SignInDialogTask) SdkManager.callback).showDialogIfNeeded();
        }
    }

    public void onMessage(String str) {
        QuarivexManager.getCallBackListener().onInit(1, str);
    }
}
