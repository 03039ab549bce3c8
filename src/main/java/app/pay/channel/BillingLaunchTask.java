/*
 * Last step of a purchase: after BillingSkuQuery has filled skuDetails, it checks that the
 * device's billing supports subscriptions, then opens the purchase screen for that product. The
 * payment's context is cast to Activity to launch the flow, and results arrive in
 * BillingPayment.onPurchasesUpdated.
 */
package app.pay.channel;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;

import sdk.facade.SdkMain;

public class BillingLaunchTask implements Runnable {
    public final BillingPayment payment;

    public BillingLaunchTask(BillingPayment payment) {
        this.payment = payment;
    }

    @Override
    public void run() {
        Log.w("GooglePay", "发起谷歌支付");
        BillingResult featureResult = payment.billingClient.isFeatureSupported("subscriptions");
        // If the feature check fails, a toast shows the code and no flow is started.
        if (featureResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            SdkMain.showToast(payment.context, "Google version of your phone does not support purchase and subscription features\n你的手机谷歌版本不支持购买和订阅功能  " + featureResult.getResponseCode());
        } else {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(payment.skuDetails).build();
            payment.billingClient.launchBillingFlow((Activity) payment.context, flowParams);
        }
    }
}
