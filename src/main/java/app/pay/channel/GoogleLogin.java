/*
 * Handles the result of Google sign-in through an SdkMain listener registered in the constructor.
 * When an activity result with request code 8888 and non-null data arrives, it reads the signed-in
 * account from the intent. A successful task passes the account id, ID token, display name and
 * email, with provider tag "gg", to AccountLogin.checkThirdPartyAuth for the host's owner; the
 * host must be a GoogleSignInListener. No method here starts the sign-in intent, and webClientId
 * is only read, for logs and toasts.
 */
package app.pay.channel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.pay.handlers.AccountLogin;
import app.pay.handlers.GoogleSignInListener;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import sdk.facade.SdkMain;

public class GoogleLogin {
    public Context context;
    public String webClientId;
    public GoogleLogin.GoogleLoginHost host;

    public GoogleLogin(Context context, GoogleLogin.GoogleLoginHost host) {
        this.context = context;
        this.host = host;


        SdkMain.setListener(new SdkMain.SdkListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (data != null) {
                    switch (requestCode) {
                        // Must equal the request code used when the sign-in activity was started;
                        // other codes are ignored.
                        case 8888:
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                            try {
                                if (task.isSuccessful()) {
                                    GoogleSignInAccount account = task.getResult(ApiException.class);
                                    GoogleSignInListener owner = (GoogleSignInListener) GoogleLogin.this.host;
                                    AccountLogin.checkThirdPartyAuth(owner.owner, account.getId(), account.getIdToken(), account.getDisplayName(), account.getEmail(), "gg");
                                } else {
                                    // A failed task logs the client id and the signature
                                    // fingerprint for checking the console setup. It toasts only
                                    // when webClientId is null or empty, and this class never
                                    // assigns webClientId.
                                    Log.e("GoogleLogin", "参数：" + webClientId);
                                    Log.i("GoogleLogin", "SHA1:" + SdkMain.getSignatureFingerprint(context));
                                    if (webClientId == null || webClientId.equals("")) {
                                        SdkMain.showToast(context, "后台未配置的GoogleWebClientId");
                                    }
                                }
                            } catch (Exception e) {
                                // getResult throwing ApiException or the host cast failing lands
                                // here, and the exception text is shown in a toast.
                                e.printStackTrace();
                                Log.e("GoogleLogin", "谷歌登录失败， 请检查传入的GoogleWebClientId是否有效，当前传入GoogleWebClientId为：" + webClientId);
                                SdkMain.showToast(context, "谷歌登录失败， 请检查传入的GoogleWebClientId是否有效" + e.toString());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onDestroy() {

            }
        });
    }

    public static interface GoogleLoginHost {
    }
}
