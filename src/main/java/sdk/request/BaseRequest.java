/*
 * SdkMain.sendRequest calls exactly one of onSuccess or onMessage per request, on the main thread;
 * the default onMessage only logs a warning, so subclasses that must react to failures override
 * it.
 */
package sdk.request;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * 请求回调:成功时收到服务器的完整应答(调用方读取其中的 "data"),失败时收到服务器的提示或错误信息
 */
public abstract class BaseRequest {
    public Context context;
    /** 为 true 时,失败信息还会以 Toast 提示给用户 */
    public boolean showMessage;

    public BaseRequest(Context context, boolean showMessage) {
        this.context = context;
        this.showMessage = showMessage;
    }

    public abstract void onSuccess(JSONObject response);

    public void onMessage(String message) {
        Log.w("BaseRequest", "请求失败:" + message);
    }
}
