package app.pay.handlers;

import android.content.Context;
import android.util.Log;

import com.quarivex.QuarivexManager;

import org.json.JSONObject;

import sdk.request.BaseRequest;

public final class PayHandler extends BaseRequest{
    public PayHandler(Context context, boolean retryIfFail) {
        super(context, retryIfFail);
    }

    public void onSuccess(JSONObject jSONObject) {
        Log.i("PayUtils", "发送订单信息成功");
        QuarivexManager.getCallBackListener().onPay(0);
    }

    public void onMessage(String str) {
        Log.e("PayUtils", "发送订单失败." + str);
        QuarivexManager.getCallBackListener().onPay(1);
    }
}
