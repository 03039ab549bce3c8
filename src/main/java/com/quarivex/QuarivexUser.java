/*
 * Process-wide static uid and token; each getter returns null until its setter runs, and each set
 * overwrites.
 */
package com.quarivex;

/**
 * 功能描述:用户信息
 */

public class QuarivexUser {
    public  static String  uid;
    public static  String token;

    public static String getToken() {
        return  token;
    }
    public static String getUid() {
        return uid;
    }
    public static  void setToken(String token) {
        QuarivexUser.token =token;
    }
    public static  void setUid(String uid) {
        QuarivexUser.uid =uid;
    }
}
