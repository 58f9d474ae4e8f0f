// Stand-in for the social sign-in SDK's access token (not served here): holds the token string.
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
