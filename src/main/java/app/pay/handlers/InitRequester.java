/*
 * Sends the two start-up requests. api/home/init carries the current SdkConfig device ID and
 * channel and is handled by InitResponseHandler; api/home/get-relate-key goes to RelateKeyHandler.
 * Both handlers are built with SdkManager.context as it stands when this runs.
 */
package app.pay.handlers;

import sdk.facade.SdkMain;
import sdk.request.RequestParams;

public final class InitRequester implements DeviceInfo.InitHook {
    public void sendInitRequests() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("device_id", SdkConfig.getDeviceId());
        requestParams.addBodyParameter("channel", "default_default_1");
        SdkMain.sendRequest("api/home/init", false,
                requestParams, new InitResponseHandler(SdkManager.context, true));
        RelateKeyHandler callback = new RelateKeyHandler(SdkManager.context, false);
        SdkMain.sendRequest("api/home/get-relate-key", false, new RequestParams(), callback);}
}
