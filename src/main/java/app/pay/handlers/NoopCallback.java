/*
 * A request handler that ignores both success and error, for calls whose result needs no handling.
 */
package app.pay.handlers;

import android.content.Context;

import org.json.JSONObject;

import sdk.request.BaseRequest;

public final class NoopCallback extends BaseRequest {
    public NoopCallback(Context context, boolean showMessage) {
        super(context, showMessage);
    }

    public void onSuccess(JSONObject response) {
    }

    public void onMessage(String message) {
    }
}
