// Stand-in for the LeanCloud SDK's com.avos.sns.SNSCallback: result of SNS.loginWithCallback; done(...) runs on the main thread.
package com.avos.sns;

public abstract class SNSCallback {
    public abstract void done(SNSBase base, SNSException e);
}
