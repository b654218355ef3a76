// Stand-in for the LeanCloud SDK's com.avos.sns.SNSException: a failed third-party sign-in.
package com.avos.sns;

public class SNSException extends Exception {
    SNSException(String message) {
        super(message);
    }
}
