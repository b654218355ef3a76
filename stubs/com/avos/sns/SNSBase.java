// Stand-in for the LeanCloud SDK's com.avos.sns.SNSBase: a platform set up by SNS and the identity signed in there.
package com.avos.sns;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSBase {
    private final SNSType type;
    String userId;
    String userName;
    String accessToken;
    long expiresIn;

    SNSBase(SNSType type) {
        this.type = type;
    }

    public SNSType type() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /** The auth data of the signed-in identity, with the platform it belongs to. */
    public JSONObject userInfo() {
        try {
            return new JSONObject().put("platform", type.authDataKey).put("openid", userId)
                    .put("access_token", accessToken).put("expires_in", expiresIn).put("nickname", userName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
