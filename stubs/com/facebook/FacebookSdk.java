// Stand-in for the Facebook SDK (sign-in, Graph "me", app events): the service is not rebuilt here.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    public static void setIsDebugEnabled(boolean enabled) {
        Log.i("FacebookStandIn", "debug " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i("FacebookStandIn", "logging " + behavior);
    }
}
