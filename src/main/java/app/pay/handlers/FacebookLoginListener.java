/*
 * Links a Facebook sign-in to the AccountLogin that started it through the owner field.
 */
package app.pay.handlers;

import app.pay.channel.FacebookLogin;

public class FacebookLoginListener implements FacebookLogin.FacebookLoginHost {
    public final AccountLogin owner;

    public FacebookLoginListener(AccountLogin owner) {
        this.owner = owner;
    }
}
