/*
 * Chooses between SDK payment and web payment from the server response. A "default" value other
 * than 1 calls SdkMain.preloadPay with the current pay type and info, while 1 opens the web pay
 * page on the UI thread through WebPayLauncher. A request message reports onPay(1).
 */
package app.pay.handlers;

import android.app.Activity;
import android.content.Context;

import com.quarivex.QuarivexManager;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.facade.SdkMain;
import sdk.request.BaseRequest;

public final class WebPayHandler extends BaseRequest {

    public WebPayHandler(Context context, boolean showMessage) {
        super(context, showMessage);
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            JSONObject data = new JSONObject(response.getString("data"));
            // For example, 0 or 2 take the SDK path. A missing "default" throws JSONException,
            // which is only printed, and no pay callback fires.
            boolean useSdkPay = data.getInt("default") != 1;
            if (useSdkPay) {
                SdkMain.preloadPay(false, SdkMain.context, SdkMain.payType, SdkMain.sdkInfo);
            } else {
                ((Activity) SdkMain.context).runOnUiThread(new WebPayLauncher());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String message) {
        QuarivexManager.getCallBackListener().onPay(1);
    }
}
