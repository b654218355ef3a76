// Stand-in for the LeanCloud SDK's com.avos.avoscloud.AVException: an error with the server's code.
package com.avos.avoscloud;

public class AVException extends Exception {
    /**
     * The codes without public are package-private in this stub, while the LeanCloud SDK declares
     * all of its error codes public.
     */
    static final int OBJECT_NOT_FOUND = 101;
    static final int USERNAME_MISSING = 200;
    static final int PASSWORD_MISSING = 201;
    public static final int USERNAME_TAKEN = 202;
    public static final int USERNAME_PASSWORD_MISMATCH = 210;
    public static final int USER_DOESNOT_EXIST = 211;
    static final int MOBILEPHONE_NOT_FOUND = 213;
    static final int MOBILEPHONE_TAKEN = 214;
    static final int MOBILEPHONE_NOT_VERIFIED = 215;
    static final int INVALID_SMS_CODE = 603;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
