/*
 * Builds the web payment URL and shows it in a WebDialog. It takes the current pay parameters and
 * adds app id, uid, trade type "web" and sdk type "android". It appends each as a query parameter
 * in the TreeMap's sorted key order and ends with a sign parameter. It must run on the UI thread
 * because it creates a dialog, which WebPayHandler arranges.
 */
package app.pay.handlers;

import android.net.Uri;

import app.login.dialog.WebDialog;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import sdk.facade.SdkMain;
import sdk.request.RequestParams;

public final class WebPayLauncher implements Runnable {

    @Override
    public void run() {
        TreeMap<String, String> sortParams = SdkMain.sdkInfo.getStringParameter();
        sortParams.put("app_id", SdkConfig.appId);
        sortParams.put("uid", SdkMain.getUid(SdkMain.context));
        sortParams.put("trade_type", "web");
        sortParams.put("sdk_type", "android");
        // The sign comes from a separate getStringParameter() result, not from sortParams with its
        // four added keys.
        String sign = RequestParams.getSign(SdkMain.sdkInfo.getStringParameter());


        StringBuilder payUrl = new StringBuilder();
        String url = "https://pay.example/" + "api/showWeb";

        Iterator<Map.Entry<String, String>> iterator = sortParams.entrySet().iterator();
        Uri uri = Uri.parse(url);
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // appendQueryParameter encodes each key and value, while the sign is appended
            // afterwards as raw text.
            uri = uri.buildUpon().appendQueryParameter(entry.getKey(), entry.getValue()).build();
        }
        payUrl.append(uri.toString()).append("&sign=").append(sign);
        WebDialog webDialog = new WebDialog(SdkMain.context,payUrl.toString(),1);
        webDialog.show();
    }
}
