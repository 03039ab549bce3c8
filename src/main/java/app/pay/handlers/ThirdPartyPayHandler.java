/*
 * Handles the server's order-creation response. It copies order, ext and is_test from the "data"
 * JSON into SdkMain.sdkInfo and logs a Facebook initiated-checkout event valued at the order's
 * money in its fee_type currency. It then starts the channel for SdkMain.payType: only "11" starts
 * a Play Billing payment, "12", "14" and "15" do nothing here, and other types are only logged.
 * Any exception, such as a missing field or money that isn't a number, reports onPay(1) to the
 * registered pay listener, as does a message from the request.
 */
package app.pay.handlers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.pay.channel.BillingPayment;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.quarivex.QuarivexManager;

import java.util.TreeMap;

import org.json.JSONObject;

import sdk.facade.SdkMain;
import sdk.request.BaseRequest;

public final class ThirdPartyPayHandler extends BaseRequest {

    public ThirdPartyPayHandler(Context context, boolean showMessage) {
        super(context, showMessage);
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            JSONObject data = new JSONObject(response.getString("data"));
            SdkMain.sdkInfo.put("order", data.getString("order"));
            SdkMain.sdkInfo.put("ext", data.getString("ext"));
            SdkMain.sdkInfo.put("is_test", data.getString("is_test"));
            // Read after the three puts, so the parameters include the new order number.
            TreeMap<String, String> payParams = SdkMain.sdkInfo.getStringParameter();

            // Only pay type "11" is labelled "GooglePay"; every other type is labelled "SS".
            String contentType = SdkMain.payType.equals("11") ? "GooglePay" : "SS";
            String currency = payParams.get("fee_type");
            // For example, money "6.99" gives 6.99, while a value that isn't a number throws and
            // no channel starts.
            double valueToSum = Double.parseDouble(payParams.get("money"));
            AppEventsLogger logger = AppEventsLogger.newLogger(SdkMain.context);
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, data.toString());
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, payParams.get("order"));
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
            params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
            //该参数的值应为1
            params.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1);
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
            logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, valueToSum, params);

            switch (SdkMain.payType) {
                case "15":
                case "12":
                case "14":
                    break;
                case "11":
                    // BillingPayment starts its whole flow in its constructor, so no reference
                    // needs to be kept.
                    new BillingPayment(SdkMain.context, payParams);
                    break;
                default:
                    Log.e("PayUtils", "支付出现问题toThirdPay");
            }
        } catch (Exception e) {
            e.printStackTrace();
            QuarivexManager.getCallBackListener().onPay(1);
        }
    }

    @Override
    public void onMessage(String message) {
        QuarivexManager.getCallBackListener().onPay(1);
    }
}
