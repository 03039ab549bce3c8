// Stand-in for the Facebook SDK (sign-in, Graph "me", app events): the service is not rebuilt here.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
