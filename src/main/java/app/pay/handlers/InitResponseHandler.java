/*
 * On init success, enables login, asks SignInDialogTask to show a pending dialog and reports code
 * 0 with the response; an error reports code 1. SdkManager.callback must be a SignInDialogTask or
 * the cast throws.
 */
package app.pay.handlers;

import android.content.Context;

import com.quarivex.QuarivexManager;

import org.json.JSONObject;

import sdk.request.BaseRequest;

public final class InitResponseHandler extends BaseRequest{
    public InitResponseHandler(Context context, boolean showMessage) {
        super(context, showMessage);
    }

    public void onSuccess(JSONObject response) {
        // Must come first, since showDialogIfNeeded returns early while login is disabled.
        SdkManager.setLoginEnabled(true);
        ((SignInDialogTask)SdkManager.callback).showDialogIfNeeded();
        QuarivexManager.getCallBackListener().onInit(0, response.toString());
    }

    public void onMessage(String message) {
        QuarivexManager.getCallBackListener().onInit(1, message);
    }
}
