// Stand-in for the LeanCloud backend (the SDK's REST server): an in-memory store on this device.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The "server": one store per running Application (so each new Application, e.g. each
 * Robolectric test, starts empty), with a shared fallback when there is none.
 * Rows hold server-form values: String, Number, Boolean, Date, List, Map, Pointer, AVFile.
 */
final class Store {

    /** A row of a table. */
    static final class Row {
        final String objectId;
        final Date createdAt;
        Date updatedAt;
        final Map<String, Object> fields = new LinkedHashMap<>();

        Row(String objectId, Date createdAt) {
            this.objectId = objectId;
            this.createdAt = createdAt;
            this.updatedAt = createdAt;
        }
    }

    /** The stored form of an AVObject value: a reference to a row of another table. */
    static final class Pointer {
        final String className;
        final String objectId;

        Pointer(String className, String objectId) {
            this.className = className;
            this.objectId = objectId;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<Object, Store> STORES = new WeakHashMap<>();
    private static final Store NO_APP = new Store(null);

    final Map<String, Map<String, Row>> tables = new HashMap<>();
    final Map<String, String> passwords = new HashMap<>();      // user objectId -> password
    final Map<String, String> verifyCodes = new HashMap<>();    // user objectId -> SMS code
    final Map<String, String> resetCodes = new HashMap<>();     // user objectId -> SMS code
    final Map<String, AVFile> files = new LinkedHashMap<>();   // file objectId -> file
    final File fileDir;
    AVUser currentUser;
    private long lastTime;

    private Store(File cacheDir) {
        File base = cacheDir != null ? cacheDir : new File(System.getProperty("java.io.tmpdir"));
        fileDir = new File(base, "avfiles-" + newId());
    }

    static Store get() {
        Object app = currentApplication();
        if (app == null) {
            return NO_APP;
        }
        synchronized (STORES) {
            Store store = STORES.get(app);
            if (store == null) {
                store = new Store(((Context) app).getCacheDir());
                STORES.put(app, store);
            }
            return store;
        }
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    Map<String, Row> table(String className) {
        Map<String, Row> table = tables.get(className);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(className, table);
        }
        return table;
    }

    Row row(String className, String objectId) {
        return objectId == null ? null : table(className).get(objectId);
    }

    /** Server time, strictly increasing so that ordering by date follows the order of writes. */
    Date now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return new Date(lastTime);
    }

    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            id.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return id.toString();
    }

    /** "Sends" a 6-digit SMS code: writes it to the log and returns it for keeping. */
    static String sendSmsCode(String phone, String purpose) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        Log.i("AVSMS", "SMS to " + phone + " (" + purpose + "): " + code);
        return code;
    }

    /** Callbacks run on the main thread, as the SDK delivers them. */
    static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
