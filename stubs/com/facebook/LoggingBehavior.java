// Stand-in for the Facebook SDK (sign-in, Graph "me", app events): the service is not rebuilt here.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
