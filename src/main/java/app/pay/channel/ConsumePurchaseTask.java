/*
 * Consumes one completed purchase through Play Billing so the same in-app product can be bought
 * again. It sends the purchase token and developer payload. It runs through
 * BillingPayment.ensureConnected and so uses whatever client the payment holds at that moment. The
 * outcome is only logged, success as info and failure as error with code and debug message, and
 * nothing retries.
 */
package app.pay.channel;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

public class ConsumePurchaseTask implements Runnable {
    public final BillingPayment payment;
    public final Purchase purchase;

    public ConsumePurchaseTask(BillingPayment payment, Purchase purchase) {
        this.payment = payment;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        payment.billingClient.consumeAsync(
                ConsumeParams.newBuilder()
                        .setDeveloperPayload(purchase.getDeveloperPayload())
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.i("GooglePay", "消耗成功code:" + billingResult.getResponseCode() + "   msg:" + billingResult.getDebugMessage());
                        } else {
                            Log.e("GooglePay", "消耗失败code:" + billingResult.getResponseCode() + "   msg:" + billingResult.getDebugMessage());
                        }
                    }
                });
    }
}
