// Stand-in for the LeanCloud SDK's com.avos.avoscloud.AVFile: bytes kept in a file on this machine.
package com.avos.avoscloud;

import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saving writes the bytes under the app's cache dir (java.io.tmpdir without an app); the URL is
 * that file's file:// URI, which image loaders open directly.
 */
public class AVFile {
    final String name;
    private byte[] data;
    private final Map<String, Object> metaData = new LinkedHashMap<>();
    private String objectId;
    private String url;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    AVFile(Parcel in) {
        name = in.readString();
        objectId = in.readString();
        url = in.readString();
        data = in.createByteArray();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            metaData.put(in.readString(), in.readValue(AVFile.class.getClassLoader()));
        }
    }

    void writeTo(Parcel out) {
        out.writeString(name);
        out.writeString(objectId);
        out.writeString(url);
        out.writeByteArray(objectId == null ? data : null);
        out.writeInt(metaData.size());
        for (Map.Entry<String, Object> entry : metaData.entrySet()) {
            out.writeString(entry.getKey());
            out.writeValue(entry.getValue());
        }
    }

    public void addMetaData(String key, Object value) {
        metaData.put(key, value);
    }

    /** The metadata added before saving; "size" (the byte count) is set by the save. */
    public Object getMetaData(String key) {
        return metaData.get(key);
    }

    public String getObjectId() {
        return objectId;
    }

    /** The file:// URL of the saved bytes; null before the file is saved. */
    public String getUrl() {
        return url;
    }

    /** The URL with the image-service resize parameters; the loader opens the same file. */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        if (url == null) {
            return null;
        }
        return url + "?imageView/" + (scaleToFit ? 2 : 1) + "/w/" + width + "/h/" + height + "/q/100/format/png";
    }

    /**
     * Unlike the SDK, which uploads in the background, this stub writes a local file at once on
     * the caller's thread. Only the callback goes through Store.onMain.
     */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        Store store = Store.get();
        synchronized (store) {
            try {
                save(store);
            } catch (AVException e) {
                error = e;
            }
        }
        final AVException e = error;
        if (callback != null) {
            Store.onMain(() -> callback.done(e));
        }
    }

    void save(Store store) throws AVException {
        if (objectId != null) {
            return;
        }
        if (data == null) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, "The file has no data.");
        }
        metaData.put("size", data.length);
        String id = Store.newId();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        File file = new File(store.fileDir, id + (dot >= 0 ? name.substring(dot) : ""));
        store.fileDir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, "Cannot store the file: " + e.getMessage());
        }
        objectId = id;
        url = "file://" + file.getAbsolutePath();
        store.files.put(id, this);
    }

    /**
     * Deletes at once on the caller's thread, unlike the SDK's background delete. It only acts on
     * a file this stub saved, and a file that was never saved is left alone.
     */
    public void deleteInBackground() {
        Store store = Store.get();
        synchronized (store) {
            if (objectId != null && store.files.remove(objectId) != null) {
                new File(url.substring("file://".length())).delete();
            }
        }
    }

    /** Reads the bytes (from the stored file once saved), reporting progress as it goes. */
    public void getDataInBackground(final GetDataCallback callback, final ProgressCallback progress) {
        // Reads on the caller's thread, unlike the SDK's background download. A file that holds
        // bytes and was never saved skips reading and reports 100 percent straight away.
        byte[] bytes = data;
        AVException error = null;
        if (bytes == null || objectId != null) {
            try (InputStream in = new FileInputStream(url == null ? "" : url.substring("file://".length()))) {
                long total = Math.max(1, in.available());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    final int percent = (int) Math.min(100, out.size() * 100 / total);
                    if (progress != null) {
                        Store.onMain(() -> progress.done(percent));
                    }
                }
                bytes = out.toByteArray();
            } catch (IOException e) {
                bytes = null;
                error = new AVException(AVException.OBJECT_NOT_FOUND, "File not found: " + name);
            }
        } else if (progress != null) {
            Store.onMain(() -> progress.done(100));
        }
        final byte[] result = bytes;
        final AVException e = error;
        if (callback != null) {
            Store.onMain(() -> callback.done(result, e));
        }
    }
}
