// Stand-in for the LeanCloud SDK's com.avos.sns.SNS: third-party (QQ) sign-in. There is no QQ app
// here, so a sign-in completes at once with an identity made on this device for the platform.
package com.avos.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class SNS {
    /** Per Application: the platforms set up, each keeping the identity it signed in with. */
    private static final Map<Object, Map<SNSType, SNSBase>> PLATFORMS = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private SNS() {
    }

    public static void setupPlatform(Activity activity, SNSType type, String appId, String appSecret, String redirectUrl)
            throws AVException {
        if (appId == null || appId.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            throw new AVException(1, "The app id and secret of " + type + " are missing.");
        }
        synchronized (PLATFORMS) {
            Map<SNSType, SNSBase> platforms = PLATFORMS.get(activity.getApplication());
            if (platforms == null) {
                platforms = new EnumMap<>(SNSType.class);
                PLATFORMS.put(activity.getApplication(), platforms);
            }
            if (!platforms.containsKey(type)) {
                platforms.put(type, new SNSBase(type));
            }
        }
    }

    public static void loginWithCallback(Activity activity, SNSType type, final SNSCallback callback) {
        SNSBase base;
        SNSException error = null;
        synchronized (PLATFORMS) {
            Map<SNSType, SNSBase> platforms = PLATFORMS.get(activity.getApplication());
            base = platforms == null ? null : platforms.get(type);
            if (base == null) {
                base = new SNSBase(type);
                error = new SNSException(type + " is not set up; call setupPlatform first.");
            } else if (base.userId == null) {
                base.userId = hex(32);
                base.userName = "QQ-" + base.userId.substring(0, 6);
                base.accessToken = hex(32);
                base.expiresIn = 90L * 24 * 3600;
            }
        }
        final SNSBase result = base;
        final SNSException e = error;
        new Handler(Looper.getMainLooper()).post(() -> callback.done(result, e));
    }

    /** The SDK completes a sign-in from the platform's result here; this one completes it in loginWithCallback. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, SNSType type) {
    }

    /** Stores the identity under authData.<platform> of the user and saves the user. */
    public static void associateWithAuthData(AVUser user, JSONObject userInfo, SaveCallback callback) {
        Map<String, Object> authData = new LinkedHashMap<>();
        if (user.get("authData") instanceof Map) {
            authData.putAll((Map<String, Object>) user.get("authData"));
        }
        Map<String, Object> identity = new LinkedHashMap<>();
        for (Iterator<String> keys = userInfo.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("platform")) {
                identity.put(key, userInfo.opt(key));
            }
        }
        authData.put(userInfo.optString("platform"), identity);
        user.put("authData", authData);
        user.saveInBackground(callback);
    }

    private static String hex(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return text.toString();
    }
}
