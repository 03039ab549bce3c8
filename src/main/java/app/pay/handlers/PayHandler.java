/*
 * Reports the result of sending an order. Success logs and calls onPay(0); an error logs the
 * message and calls onPay(1). The response body is not passed on.
 */
package app.pay.handlers;

import android.content.Context;
import android.util.Log;

import com.quarivex.QuarivexManager;

import org.json.JSONObject;

import sdk.request.BaseRequest;

public final class PayHandler extends BaseRequest{
    public PayHandler(Context context, boolean showMessage) {
        super(context, showMessage);
    }

    public void onSuccess(JSONObject response) {
        Log.i("PayUtils", "发送订单信息成功");
        QuarivexManager.getCallBackListener().onPay(0);
    }

    public void onMessage(String message) {
        Log.e("PayUtils", "发送订单失败." + message);
        QuarivexManager.getCallBackListener().onPay(1);
    }
}
