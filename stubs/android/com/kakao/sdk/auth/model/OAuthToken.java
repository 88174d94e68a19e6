// Stand-in for the Kakao SDK's sign-in token.
package com.kakao.sdk.auth.model;

/**
 * Holds only the two tokens, while the Kakao SDK's token also carries their expiry times and
 * scopes.
 */
public class OAuthToken {
    private final String accessToken;
    private final String refreshToken;

    public OAuthToken(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
