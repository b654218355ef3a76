// Stand-in for the LeanCloud SDK's com.avos.avoscloud.AVUser: users of the in-memory Store, with
// passwords kept beside them and SMS codes "sent" to the log (tag AVSMS).
package com.avos.avoscloud;

import android.os.Parcel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of "_User". Saving a new phone number marks it unverified and sends a code for
 * verifyMobilePhoneInBackground; requestPasswordResetBySmsCodeInBackground sends one for
 * resetPasswordBySmsCodeInBackground. Each code works once.
 */
public class AVUser extends AVObject {
    static final String CLASS_NAME = "_User";

    private String password;
    private String newPhone;

    public AVUser() {
        super();
    }

    public AVUser(Parcel in) {
        super(in);
    }

    public static AVUser getCurrentUser() {
        Store store = Store.get();
        synchronized (store) {
            // The current user is only a field of the in-memory store, so it is gone when the
            // process ends, unlike the SDK, which keeps the logged-in user on disk and restores it
            // on the next start.
            return store.currentUser;
        }
    }

    public static void logOut() {
        Store store = Store.get();
        synchronized (store) {
            store.currentUser = null;
        }
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    /** The password set here and not yet saved. */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        operations.put("password", SET); // makes the next save send it; no field is stored
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        put("mobilePhoneNumber", mobilePhoneNumber);
    }

    public boolean isMobilePhoneVerified() {
        return getBoolean("mobilePhoneVerified");
    }

    // ---- the server's rules for "_User" ----

    @Override
    void beforeSave(Store store, Store.Row row, Map<String, Object> fields) throws AVException {
        Object username = fields.get("username");
        if (objectId == null && (!(username instanceof String) || ((String) username).isEmpty())) {
            throw new AVException(AVException.USERNAME_MISSING, "Username is missing or empty");
        }
        if (objectId == null && (password == null || password.isEmpty())) {
            throw new AVException(AVException.PASSWORD_MISSING, "Password is missing or empty");
        }
        if (findUser(store, "username", username, row) != null) {
            throw new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
        }
        Object phone = fields.get("mobilePhoneNumber");
        newPhone = null;
        if (phone != null && !phone.equals(row.fields.get("mobilePhoneNumber"))) {
            if (findUser(store, "mobilePhoneNumber", phone, row) != null) {
                throw new AVException(AVException.MOBILEPHONE_TAKEN, "Mobile phone number has already been taken.");
            }
            fields.put("mobilePhoneVerified", false);
            newPhone = (String) phone;
        }
    }

    @Override
    void afterSave(Store store, Store.Row row) {
        if (password != null) {
            store.passwords.put(row.objectId, password);
            password = null;
        }
        if (newPhone != null) {
            data.put("mobilePhoneVerified", false);
            store.verifyCodes.put(row.objectId, Store.sendSmsCode(newPhone, "verify"));
            newPhone = null;
        }
        AVUser current = store.currentUser;
        if (current != null && current != this && row.objectId.equals(current.objectId) && current.operations.isEmpty()) {
            current.load(store, row, null);
        }
    }

    /** The other user whose field equals value, if any. */
    private static Store.Row findUser(Store store, String key, Object value, Store.Row except) {
        for (Store.Row row : store.table(CLASS_NAME).values()) {
            if (row != except && value != null && value.equals(row.fields.get(key))) {
                return row;
            }
        }
        return null;
    }

    // ---- sign-up and log-in ----

    public void signUpInBackground(final SignUpCallback callback) {
        AVException error = null;
        Store store = Store.get();
        synchronized (store) {
            try {
                if (objectId != null) {
                    throw new AVException(AVException.USERNAME_TAKEN, "This user has already signed up.");
                }
                // Sign-up saves on the calling thread under the store lock, unlike the SDK, which
                // signs up over the network from a background thread; only the callback is posted
                // to the main thread.
                save();
                store.currentUser = this;
            } catch (AVException e) {
                error = e;
            }
        }
        final AVException e = error;
        Store.onMain(() -> callback.done(e));
    }

    public static <T extends AVUser> void logInInBackground(String username, String password, final LogInCallback<T> callback) {
        AVUser user = null;
        AVException error = null;
        Store store = Store.get();
        synchronized (store) {
            // Log-in is checked on the calling thread in this stub, unlike the SDK, which asks the
            // server in the background.
            Store.Row row = findUser(store, "username", username, null);
            if (row == null) {
                error = new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user");
            } else if (password == null || !password.equals(store.passwords.get(row.objectId))) {
                error = new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
            } else {
                user = new AVUser();
                user.load(store, row, null);
                store.currentUser = user;
            }
        }
        final T result = (T) user;
        final AVException e = error;
        Store.onMain(() -> callback.done(result, e));
    }

    // ---- SMS ----

    public static void verifyMobilePhoneInBackground(String code, final AVMobilePhoneVerifyCallback callback) {
        AVException error = null;
        Store store = Store.get();
        synchronized (store) {
            String userId = takeCode(store.verifyCodes, code);
            Store.Row row = store.row(CLASS_NAME, userId);
            if (row == null) {
                error = new AVException(AVException.INVALID_SMS_CODE, "Invalid SMS code.");
            } else {
                row.fields.put("mobilePhoneVerified", true);
                row.updatedAt = store.now();
            }
        }
        final AVException e = error;
        Store.onMain(() -> callback.done(e));
    }

    public static void requestPasswordResetBySmsCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
        AVException error = null;
        Store store = Store.get();
        synchronized (store) {
            Store.Row row = findUser(store, "mobilePhoneNumber", phone, null);
            if (row == null) {
                error = new AVException(AVException.MOBILEPHONE_NOT_FOUND, "Mobile phone number not found.");
            } else if (!Boolean.TRUE.equals(row.fields.get("mobilePhoneVerified"))) {
                error = new AVException(AVException.MOBILEPHONE_NOT_VERIFIED, "Mobile phone number isn't verified.");
            } else {
                store.resetCodes.put(row.objectId, Store.sendSmsCode(phone, "reset password"));
            }
        }
        final AVException e = error;
        Store.onMain(() -> callback.done(e));
    }

    public static void resetPasswordBySmsCodeInBackground(String code, String newPassword, final UpdatePasswordCallback callback) {
        AVException error = null;
        Store store = Store.get();
        synchronized (store) {
            if (newPassword == null || newPassword.isEmpty()) {
                error = new AVException(AVException.PASSWORD_MISSING, "Password is missing or empty");
            } else {
                String userId = takeCode(store.resetCodes, code);
                if (userId == null) {
                    error = new AVException(AVException.INVALID_SMS_CODE, "Invalid SMS code.");
                } else {
                    store.passwords.put(userId, newPassword);
                }
            }
        }
        final AVException e = error;
        Store.onMain(() -> callback.done(e));
    }

    /** Removes and returns the user whose pending code this is. */
    private static String takeCode(Map<String, String> codes, String code) {
        for (Map.Entry<String, String> entry : codes.entrySet()) {
            if (entry.getValue().equals(code)) {
                codes.remove(entry.getKey());
                return entry.getKey();
            }
        }
        return null;
    }

    // ---- third-party accounts (authData) ----

    public static void dissociateAuthData(AVUser user, String platform, SaveCallback callback) {
        Map<String, Object> authData = authData(user);
        authData.remove(platform);
        user.put("authData", authData);
        user.saveInBackground(callback);
    }

    /** A copy of the user's authData, one entry per platform. */
    private static Map<String, Object> authData(AVUser user) {
        Object value = user.get("authData");
        Map<String, Object> authData = new LinkedHashMap<>();
        if (value instanceof Map) {
            authData.putAll((Map<String, Object>) value);
        }
        return authData;
    }
}
