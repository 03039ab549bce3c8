/*
 * Receives the Play Billing connection outcome for one BillingPayment. On success it marks the
 * payment connected and runs the step it was given. On failure it shows a toast with the code and
 * debug message and drops that step. A disconnect only clears the flag, so the next
 * ensureConnected call builds a new client and connects again.
 */
package app.pay.channel;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import sdk.facade.SdkMain;

public class BillingConnectionListener implements BillingClientStateListener {
    public final BillingPayment billing;
    public final Runnable callback;

    public BillingConnectionListener(BillingPayment billing, Runnable callback) {
        this.billing = billing;
        this.callback = callback;
    }

    @Override
    public void onBillingServiceDisconnected() {
        BillingPayment.setConnected(billing, false);
        Log.w("GooglePay", "断开连接谷歌服务成功");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // The pending step runs only on an OK setup, so a failed connection ends that purchase
        // flow.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            BillingPayment.setConnected(billing, true);
            callback.run();
            Log.w("GooglePay", "连接谷歌服务成功");
        } else {
            SdkMain.showToast(billing.context, "An error occurred while connecting to the server，code:" + billingResult.getResponseCode() + "   msg:" + billingResult.getDebugMessage());
        }
    }
}
