package app.pay.handlers;

import android.content.Context;

import com.quarivex.QuarivexManager;

import org.json.JSONObject;

import sdk.request.BaseRequest;

public final class InitResponseHandler extends BaseRequest{
    public InitResponseHandler(Context context, boolean retryIfFail) {
        super(context, retryIfFail);
    }

    public void onSuccess(JSONObject jSONObject) {
        SdkManager.setLoginEnabled(true);
        ((SignInDialogTask)SdkManager.callback).showDialogIfNeeded();
        QuarivexManager.getCallBackListener().onInit(0, jSONObject.toString());
    }

    public void onMessage(String str) {
        QuarivexManager.getCallBackListener().onInit(1, str);
    }
}
