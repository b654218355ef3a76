// Stand-in for the LeanCloud SDK's com.avos.avoscloud.AVObject: a row of a table in the in-memory Store.
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Local fields plus the changes not yet saved: put sets a field, increment adds to the stored
 * number when saved. Saving first saves the unsaved AVObjects and AVFiles it holds; they are
 * stored as pointers, which a query resolves fully only for the keys it includes.
 */
public class AVObject implements Parcelable {
    private static final Map<String, Class<? extends AVObject>> SUBCLASSES = new HashMap<>();

    final String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    final Map<String, Object> data = new LinkedHashMap<>();
    /** Unsaved changes: key -> SET, or the Number to add for an increment. */
    final Map<String, Object> operations = new LinkedHashMap<>();
    static final Object SET = new Object();

    public AVObject() {
        className = classNameOf(getClass());
    }

    public AVObject(String className) {
        this.className = className;
    }

    public AVObject(Parcel in) {
        className = in.readString();
        objectId = in.readString();
        long created = in.readLong();
        long updated = in.readLong();
        createdAt = created < 0 ? null : new Date(created);
        updatedAt = updated < 0 ? null : new Date(updated);
        data.putAll((Map<String, Object>) readValue(in));
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readString();
            Object amount = readValue(in);
            operations.put(key, amount == null ? SET : amount);
        }
    }

    // ---- subclasses and queries ----

    public static <T extends AVObject> void registerSubclass(Class<T> clazz) {
        AVClassName name = clazz.getAnnotation(AVClassName.class);
        if (name == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @AVClassName");
        }
        synchronized (SUBCLASSES) {
            SUBCLASSES.put(name.value(), clazz);
        }
    }

    static String classNameOf(Class<?> clazz) {
        if (AVUser.class.isAssignableFrom(clazz)) {
            return AVUser.CLASS_NAME;
        }
        AVClassName name = clazz.getAnnotation(AVClassName.class);
        return name != null ? name.value() : clazz.getSimpleName();
    }

    /** A new, empty instance of the registered subclass for a table (AVUser for "_User"). */
    static AVObject newInstance(String className) {
        if (AVUser.CLASS_NAME.equals(className)) {
            return new AVUser();
        }
        Class<? extends AVObject> clazz;
        synchronized (SUBCLASSES) {
            clazz = SUBCLASSES.get(className);
        }
        if (clazz == null) {
            return new AVObject(className);
        }
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        return new AVQuery<>(classNameOf(clazz));
    }

    // ---- fields ----

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        operations.put(key, SET);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public double getDouble(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public Date getDate(String key) {
        Object value = get(key);
        return value instanceof Date ? (Date) value : null;
    }

    public List getList(String key) {
        Object value = get(key);
        return value instanceof List ? (List) value : asList(value);
    }

    /** A collection, array or JSONArray as a new list; null for any other value. */
    static List<Object> asList(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).opt(i));
            }
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            return null;
        }
        return list;
    }

    public <T extends AVObject> List<T> getList(String key, Class<T> clazz) {
        List list = getList(key);
        if (list == null) {
            return null;
        }
        List<T> typed = new ArrayList<>();
        for (Object item : list) {
            if (clazz.isInstance(item)) {
                typed.add(clazz.cast(item));
            }
        }
        return typed;
    }

    public <T extends AVObject> T getAVObject(String key) {
        Object value = get(key);
        return value instanceof AVObject ? (T) value : null;
    }

    public AVUser getAVUser(String key) {
        Object value = get(key);
        return value instanceof AVUser ? (AVUser) value : null;
    }

    public AVFile getAVFile(String key) {
        Object value = get(key);
        return value instanceof AVFile ? (AVFile) value : null;
    }

    /** The list (or array) under key as JSON, as the server would send it. */
    public JSONArray getJSONArray(String key) {
        List list = getList(key);
        return list == null ? null : (JSONArray) toJson(list);
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public void increment(String key, Number amount) {
        data.put(key, add(get(key), amount));
        Object pending = operations.get(key);
        if (pending == SET) {
            return; // the new local value is sent whole
        }
        operations.put(key, pending == null ? amount : add(pending, amount));
    }

    static Number add(Object base, Number amount) {
        Number a = base instanceof Number ? (Number) base : 0;
        boolean whole = !(a instanceof Double || a instanceof Float || amount instanceof Double || amount instanceof Float);
        if (!whole) {
            return a.doubleValue() + amount.doubleValue();
        }
        long sum = a.longValue() + amount.longValue();
        return sum == (int) sum ? (Number) (int) sum : (Number) sum;
    }

    // ---- saving, fetching, deleting ----

    public void saveInBackground() {
        saveInBackground(null);
    }

    /**
     * Unlike the SDK, which saves on a background thread, this stub saves at once on the caller's
     * thread and hands only the callback to Store.onMain. With a null callback, any error goes
     * unreported.
     */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            save();
        } catch (AVException e) {
            error = e;
        }
        final AVException e = error;
        if (callback != null) {
            Store.onMain(() -> callback.done(e));
        }
    }

    /**
     * Saves the objects one by one on the caller's thread, not in the background as the SDK does.
     * The first failure ends the loop, so objects saved before it stay saved and later ones are
     * not tried.
     */
    public static void saveAllInBackground(Collection<? extends AVObject> objects, final SaveCallback callback) {
        AVException error = null;
        try {
            for (AVObject object : objects) {
                object.save();
            }
        } catch (AVException e) {
            error = e;
        }
        final AVException e = error;
        if (callback != null) {
            Store.onMain(() -> callback.done(e));
        }
    }

    void save() throws AVException {
        Store store = Store.get();
        synchronized (store) {
            save(store, new IdentityHashMap<>());
        }
    }

    private void save(Store store, Map<Object, Object> saving) throws AVException {
        if (saving.put(this, this) != null || objectId != null && operations.isEmpty()) {
            return; // already being saved, or nothing to send
        }
        for (String key : operations.keySet()) {
            if (operations.get(key) == SET) {
                saveChildren(store, get(key), saving);
            }
        }
        Store.Row row;
        if (objectId == null) {
            row = new Store.Row(Store.newId(), store.now());
        } else {
            row = store.row(className, objectId);
            if (row == null) {
                throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
            }
        }
        Map<String, Object> fields = new LinkedHashMap<>(row.fields);
        for (Map.Entry<String, Object> op : operations.entrySet()) {
            Object value = op.getValue() == SET ? toServer(get(op.getKey())) : add(fields.get(op.getKey()), (Number) op.getValue());
            if (value == null) {
                fields.remove(op.getKey());
            } else {
                fields.put(op.getKey(), value);
            }
        }
        beforeSave(store, row, fields);
        row.fields.clear();
        row.fields.putAll(fields);
        if (objectId == null) {
            store.table(className).put(row.objectId, row);
            objectId = row.objectId;
            createdAt = row.createdAt;
        } else {
            row.updatedAt = store.now();
        }
        updatedAt = row.updatedAt;
        for (Map.Entry<String, Object> op : operations.entrySet()) {
            if (op.getValue() != SET) {
                data.put(op.getKey(), row.fields.get(op.getKey()));
            }
        }
        operations.clear();
        afterSave(store, row);
    }

    /** Checks and completes the fields about to be stored; AVUser adds its rules. */
    void beforeSave(Store store, Store.Row row, Map<String, Object> fields) throws AVException {
    }

    void afterSave(Store store, Store.Row row) {
    }

    private static void saveChildren(Store store, Object value, Map<Object, Object> saving) throws AVException {
        if (value instanceof AVObject) {
            ((AVObject) value).save(store, saving); // a new child, or one with unsaved changes
        } else if (value instanceof AVFile) {
            ((AVFile) value).save(store);
        } else if (value instanceof Map || asList(value) != null) {
            for (Object item : value instanceof Map ? ((Map<?, ?>) value).values() : asList(value)) {
                saveChildren(store, item, saving);
            }
        }
    }

    /**
     * Loads the stored row synchronously on the caller's thread, unlike the SDK's background
     * refresh. The callback then gets this object, or null together with the error.
     */
    public <T extends AVObject> void refreshInBackground(final RefreshCallback<T> callback) {
        final AVException e = refresh();
        if (callback != null) {
            Store.onMain(() -> callback.done(e == null ? (T) this : null, e));
        }
    }

    /**
     * Does the same synchronous reload as refreshInBackground, whereas the SDK fetches in the
     * background.
     */
    public <T extends AVObject> void fetchInBackground(final GetCallback<T> callback) {
        final AVException e = refresh();
        if (callback != null) {
            Store.onMain(() -> callback.done(e == null ? (T) this : null, e));
        }
    }

    /** Replaces the local fields with the stored row, dropping unsaved changes. */
    private AVException refresh() {
        Store store = Store.get();
        synchronized (store) {
            Store.Row row = store.row(className, objectId);
            if (row == null) {
                return new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
            }
            load(store, row, null);
            return null;
        }
    }

    public void deleteInBackground() {
        deleteInBackground(null);
    }

    /**
     * Removes the row at once on the caller's thread rather than in the background as the SDK
     * does. An object that was never saved makes the callback receive the error thrown by
     * deleteAll.
     */
    public void deleteInBackground(final DeleteCallback callback) {
        AVException error = null;
        try {
            deleteAll(java.util.Collections.singletonList(this));
        } catch (AVException e) {
            error = e;
        }
        final AVException e = error;
        if (callback != null) {
            Store.onMain(() -> callback.done(e));
        }
    }

    public static void deleteAll(Collection<? extends AVObject> objects) throws AVException {
        Store store = Store.get();
        synchronized (store) {
            for (AVObject object : objects) {
                if (object.objectId == null) {
                    throw new AVException(AVException.OBJECT_NOT_FOUND, "Deleting an unsaved object.");
                }
                store.table(object.className).remove(object.objectId);
            }
        }
    }

    // ---- server form ----

    /** Fills this object from a row; pointers under the included keys are resolved fully. */
    void load(Store store, Store.Row row, Set<String> includes) {
        objectId = row.objectId;
        createdAt = row.createdAt;
        updatedAt = row.updatedAt;
        data.clear();
        operations.clear();
        for (Map.Entry<String, Object> field : row.fields.entrySet()) {
            boolean include = includes != null && includes.contains(field.getKey());
            data.put(field.getKey(), toClient(store, field.getValue(), include));
        }
    }

    private static Object toClient(Store store, Object value, boolean include) {
        if (value instanceof Store.Pointer) {
            Store.Pointer pointer = (Store.Pointer) value;
            AVObject object = newInstance(pointer.className);
            object.objectId = pointer.objectId;
            Store.Row row = include ? store.row(pointer.className, pointer.objectId) : null;
            if (row != null) {
                object.load(store, row, null);
            }
            return object;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List) value) {
                list.add(toClient(store, item, include));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toClient(store, entry.getValue(), include));
            }
            return map;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    /** The stored form of a local value; objects of other types go through JSON, as on the wire. */
    static Object toServer(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof AVFile) {
            return value;
        }
        if (value instanceof AVObject) {
            return new Store.Pointer(((AVObject) value).className, ((AVObject) value).objectId);
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        List<Object> items = asList(value);
        if (items != null) {
            List<Object> list = new ArrayList<>();
            for (Object item : items) {
                list.add(toServer(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toServer(entry.getValue()));
            }
            return map;
        }
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toServer(((JSONObject) value).opt(key)));
            }
            return map;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return fromJson(new Gson().toJsonTree(value));
    }

    private static Object fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                map.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : json.getAsJsonArray()) {
                list.add(fromJson(item));
            }
            return list;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            if (text.contains(".") || text.contains("e") || text.contains("E")) {
                return primitive.getAsDouble();
            }
            long number = primitive.getAsLong();
            return number == (int) number ? (Object) (int) number : (Object) number;
        }
        return primitive.getAsString();
    }

    /** A local value as org.json, the shape getJSONArray hands out. */
    static Object toJson(Object value) {
        try {
            if (value instanceof AVObject) {
                AVObject object = (AVObject) value;
                JSONObject json = new JSONObject();
                json.put("__type", "Pointer").put("className", object.className).put("objectId", object.objectId);
                for (Map.Entry<String, Object> field : object.data.entrySet()) {
                    json.put(field.getKey(), toJson(field.getValue()));
                }
                return json;
            }
            if (value instanceof AVFile) {
                AVFile file = (AVFile) value;
                return new JSONObject().put("__type", "File").put("objectId", file.getObjectId())
                        .put("name", file.name).put("url", file.getUrl());
            }
            if (value instanceof Date) {
                return new JSONObject().put("__type", "Date").put("iso", iso((Date) value));
            }
            Object stored = value instanceof String || value instanceof Number || value instanceof Boolean
                    ? value : toServer(value);
            if (stored instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List) stored) {
                    array.put(toJson(item));
                }
                return array;
            }
            if (stored instanceof Map) {
                JSONObject json = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
                    json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                }
                return json;
            }
            return stored == null ? JSONObject.NULL : stored;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    // ---- identity ----

    /** Two objects are the same record when they share class and objectId. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AVObject) || objectId == null) {
            return false;
        }
        return objectId.equals(((AVObject) other).objectId) && className.equals(((AVObject) other).className);
    }

    @Override
    public int hashCode() {
        return objectId == null ? System.identityHashCode(this) : objectId.hashCode();
    }

    // ---- Parcelable ----

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(className);
        out.writeString(objectId);
        out.writeLong(createdAt == null ? -1 : createdAt.getTime());
        out.writeLong(updatedAt == null ? -1 : updatedAt.getTime());
        writeValue(out, data);
        out.writeInt(operations.size());
        for (Map.Entry<String, Object> op : operations.entrySet()) {
            out.writeString(op.getKey());
            writeValue(out, op.getValue() == SET ? null : op.getValue());
        }
    }

    private static final int NULL = 0, STRING = 1, INT = 2, LONG = 3, DOUBLE = 4, FLOAT = 5, BOOLEAN = 6,
            DATE = 7, LIST = 8, MAP = 9, OBJECT = 10, FILE = 11;

    private static void writeValue(Parcel out, Object value) {
        if (value == null) {
            out.writeInt(NULL);
        } else if (value instanceof String) {
            out.writeInt(STRING);
            out.writeString((String) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.writeInt(INT);
            out.writeInt(((Number) value).intValue());
        } else if (value instanceof Long) {
            out.writeInt(LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Float) {
            out.writeInt(FLOAT);
            out.writeFloat((Float) value);
        } else if (value instanceof Number) {
            out.writeInt(DOUBLE);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            out.writeInt(BOOLEAN);
            out.writeInt((Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            out.writeInt(DATE);
            out.writeLong(((Date) value).getTime());
        } else if (value instanceof AVObject) {
            out.writeInt(OBJECT);
            ((AVObject) value).writeToParcel(out, 0);
        } else if (value instanceof AVFile) {
            out.writeInt(FILE);
            ((AVFile) value).writeTo(out);
        } else if (value instanceof Map) {
            out.writeInt(MAP);
            out.writeInt(((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.writeString(String.valueOf(entry.getKey()));
                writeValue(out, entry.getValue());
            }
        } else if (asList(value) != null) {
            List<Object> list = asList(value);
            out.writeInt(LIST);
            out.writeInt(list.size());
            for (Object item : list) {
                writeValue(out, item);
            }
        } else {
            writeValue(out, toServer(value));
        }
    }

    private static Object readValue(Parcel in) {
        switch (in.readInt()) {
            case STRING:
                return in.readString();
            case INT:
                return in.readInt();
            case LONG:
                return in.readLong();
            case FLOAT:
                return in.readFloat();
            case DOUBLE:
                return in.readDouble();
            case BOOLEAN:
                return in.readInt() != 0;
            case DATE:
                return new Date(in.readLong());
            case OBJECT:
                return CREATOR.createFromParcel(in);
            case FILE:
                return new AVFile(in);
            case MAP: {
                int size = in.readInt();
                Map<String, Object> map = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) {
                    String key = in.readString();
                    map.put(key, readValue(in));
                }
                return map;
            }
            case LIST: {
                int size = in.readInt();
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    list.add(readValue(in));
                }
                return list;
            }
            default:
                return null;
        }
    }

    /** Recreates the registered subclass of the parcelled object's table. */
    public static final Creator<AVObject> CREATOR = new Creator<AVObject>() {
        @Override
        public AVObject createFromParcel(Parcel in) {
            int start = in.dataPosition();
            String className = in.readString();
            in.setDataPosition(start);
            Class<? extends AVObject> clazz;
            if (AVUser.CLASS_NAME.equals(className)) {
                clazz = AVUser.class;
            } else {
                synchronized (SUBCLASSES) {
                    clazz = SUBCLASSES.get(className);
                }
            }
            if (clazz == null) {
                return new AVObject(in);
            }
            try {
                Constructor<? extends AVObject> constructor = clazz.getDeclaredConstructor(Parcel.class);
                constructor.setAccessible(true);
                return constructor.newInstance(in);
            } catch (Exception e) {
                throw new IllegalStateException(clazz.getName() + " needs a constructor taking a Parcel", e);
            }
        }

        @Override
        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    };
}
