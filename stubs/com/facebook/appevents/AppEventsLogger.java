// Stand-in for the Facebook SDK (sign-in, Graph "me", app events): the service is not rebuilt here.
// The app-event logger logs what it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i("FacebookStandIn", "event " + eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i("FacebookStandIn", "purchase " + purchaseAmount + " " + currency + " " + parameters);
    }
}
