package app.pay.handlers;

import android.content.Context;

import org.json.JSONObject;

import sdk.request.BaseRequest;

public final class NoopCallback extends BaseRequest {
    public NoopCallback(Context context, boolean retryIfFail) {
        super(context, retryIfFail);
    }

    public void onSuccess(JSONObject jSONObject) {
    }

    public void onMessage(String str) {
    }
}
