// Stand-in for the LeanCloud SDK's com.avos.avoscloud.AVQuery: runs its conditions over a table of the in-memory Store.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Conditions are ANDed, with the sub-queries of or(...) as one more condition. A pointer (or an
 * AVObject given as value) compares by objectId, so a plain id string matches it too; a condition
 * on an array field matches when an element matches. limit defaults to 100, at most 1000; a limit
 * of 0 or less is not sent by the SDK, so the default holds then.
 */
public class AVQuery<T extends AVObject> {
    private interface Condition {
        boolean matches(Object stored);
    }

    private final String className;
    private final List<String> keys = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();
    private final List<AVQuery<T>> orQueries = new ArrayList<>();
    private final Set<String> includes = new HashSet<>();
    private final List<String> orders = new ArrayList<>();
    private boolean descending;
    private int limit = 100;
    private int skip;

    public AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        return AVObject.getQuery(clazz);
    }

    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> query = new AVQuery<>(queries.get(0).className);
        query.orQueries.addAll(queries);
        return query;
    }

    // ---- conditions ----

    private AVQuery<T> where(String key, Condition condition) {
        keys.add(key);
        conditions.add(condition);
        return this;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        return where(key, stored -> equal(stored, value));
    }

    public AVQuery<T> whereNotEqualTo(String key, Object value) {
        return where(key, stored -> !equal(stored, value));
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        return where(key, stored -> compare(stored, value) > 0);
    }

    public AVQuery<T> whereGreaterThanOrEqualTo(String key, Object value) {
        return where(key, stored -> compare(stored, value) >= 0);
    }

    public AVQuery<T> whereContains(String key, String substring) {
        return where(key, stored -> stored instanceof String && ((String) stored).contains(substring));
    }

    public AVQuery<T> whereDoesNotExist(String key) {
        return where(key, stored -> stored == null);
    }

    /** The value compared: an AVObject or a pointer by its objectId. */
    private static Object plain(Object value) {
        if (value instanceof AVObject) {
            return ((AVObject) value).objectId;
        }
        if (value instanceof Store.Pointer) {
            return ((Store.Pointer) value).objectId;
        }
        return value;
    }

    private static boolean equal(Object stored, Object value) {
        if (stored instanceof List && !(value instanceof List)) {
            for (Object item : (List) stored) {
                if (equal(item, value)) {
                    return true;
                }
            }
            return false;
        }
        Object a = plain(stored);
        Object b = plain(value);
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Order of two values of the same kind; missing or unlike values never pass a range test. */
    private static int compare(Object stored, Object value) {
        Object a = plain(stored);
        Object b = plain(value);
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date || a instanceof String && b instanceof String
                || a instanceof Boolean && b instanceof Boolean) {
            return ((Comparable) a).compareTo(b);
        }
        return Integer.MIN_VALUE;
    }

    private static Object field(Store.Row row, String key) {
        switch (key) {
            case "objectId":
                return row.objectId;
            case "createdAt":
                return row.createdAt;
            case "updatedAt":
                return row.updatedAt;
            default:
                return row.fields.get(key);
        }
    }

    private boolean matches(Store.Row row) {
        for (int i = 0; i < conditions.size(); i++) {
            if (!conditions.get(i).matches(field(row, keys.get(i)))) {
                return false;
            }
        }
        if (orQueries.isEmpty()) {
            return true;
        }
        for (AVQuery<T> query : orQueries) {
            if (query.matches(row)) {
                return true;
            }
        }
        return false;
    }

    // ---- shape of the result ----

    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orders.clear();
        orders.add(key);
        descending = true;
        return this;
    }

    /** A further key, used where the keys before it are equal. */
    public AVQuery<T> addDescendingOrder(String key) {
        orders.add(key);
        descending = true;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    // ---- running ----

    private List<Store.Row> rows(Store store) {
        List<Store.Row> rows = new ArrayList<>();
        for (Store.Row row : store.table(className).values()) {
            if (matches(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private List<T> find(Store store) {
        List<Store.Row> rows = rows(store);
        if (!orders.isEmpty()) {
            // Stable sort; a missing value sorts below every value.
            Collections.sort(rows, (x, y) -> {
                int c = 0;
                for (int i = 0; i < orders.size() && c == 0; i++) {
                    Object a = field(x, orders.get(i));
                    Object b = field(y, orders.get(i));
                    c = a == null ? (b == null ? 0 : -1) : b == null ? 1 : compare(a, b);
                    c = c == Integer.MIN_VALUE ? 0 : Integer.signum(c);
                }
                return descending ? -c : c;
            });
        }
        List<T> results = new ArrayList<>();
        int end = Math.min(rows.size(), skip + (limit > 0 ? Math.min(limit, 1000) : 100));
        for (int i = skip; i < end; i++) {
            results.add(load(store, rows.get(i)));
        }
        return results;
    }

    private T load(Store store, Store.Row row) {
        T object = (T) AVObject.newInstance(className);
        object.load(store, row, includes);
        return object;
    }

    public void findInBackground(final FindCallback<T> callback) {
        Store store = Store.get();
        final List<T> results;
        synchronized (store) {
            // The query runs right here on the calling thread while the store lock is held, unlike
            // the SDK, which sends it from a background thread; only done(...) is posted to the
            // main thread, so the results are fixed before this method returns.
            results = find(store);
        }
        Store.onMain(() -> callback.done(results, null));
    }

    public void countInBackground(final CountCallback callback) {
        Store store = Store.get();
        final int count;
        synchronized (store) {
            // The count is taken on the calling thread, unlike the SDK, which asks the server for
            // it in the background.
            count = rows(store).size();
        }
        Store.onMain(() -> callback.done(count, null));
    }

    public void getInBackground(String objectId, final GetCallback<T> callback) {
        Store store = Store.get();
        T result = null;
        synchronized (store) {
            Store.Row row = store.row(className, objectId);
            if (row != null && matches(row)) {
                result = load(store, row);
            }
        }
        final T object = result;
        final AVException e = object == null ? new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.") : null;
        Store.onMain(() -> callback.done(object, e));
    }
}
