// Stand-in for the Facebook SDK (sign-in, Graph "me", app events): the service is not rebuilt here.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
