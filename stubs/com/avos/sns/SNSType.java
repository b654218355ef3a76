// Stand-in for the LeanCloud SDK's com.avos.sns.SNSType: the third-party platforms (only QQ is used).
package com.avos.sns;

public enum SNSType {
    AVOSCloudSNSQQ("qq");

    /** The key of this platform in a user's authData. */
    final String authDataKey;

    SNSType(String authDataKey) {
        this.authDataKey = authDataKey;
    }
}
