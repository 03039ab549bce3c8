// Stand-in for the Facebook SDK (sign-in, Graph "me", app events): the service is not rebuilt here.
// The signed-in user's name rides along so that the Graph "me" stand-in can answer it.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;
    final String userName;

    public AccessToken(String token, String userId, String userName) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
