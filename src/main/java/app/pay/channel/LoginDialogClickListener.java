/*
 * Button listener for the Facebook error dialog; it ignores its argument and does nothing on
 * click, so the dialog simply closes.
 */
package app.pay.channel;

import android.content.DialogInterface;

public class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public LoginDialogClickListener(FacebookLogin login) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
