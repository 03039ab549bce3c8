/*
 * Links a Google sign-in to the AccountLogin that started it through the owner field.
 */
package app.pay.handlers;

import app.pay.channel.GoogleLogin;

public class GoogleSignInListener implements GoogleLogin.GoogleLoginHost {
    public final AccountLogin owner;

    public GoogleSignInListener(AccountLogin owner) {
        this.owner = owner;
    }
}
