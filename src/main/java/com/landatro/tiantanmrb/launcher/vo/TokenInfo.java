/*
 * Holds a token string and an integer expiry value as a plain mutable bean, with getters and
 * setters and no validation.
 */
package com.landatro.tiantanmrb.launcher.vo;

public class TokenInfo {

    private String token;
    private int expiresIn;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expires_in) {
        this.expiresIn = expires_in;
    }
}
