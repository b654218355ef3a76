package com.echo.keepwatch.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileIOUtil {

    /**
     * Chunk size for each read; it does not limit the file size.
     */
    private static int sBufferSize = 8192;

    /**
     * Return the bytes of file by stream.
     *
     * @param filePath The path of file.
     * @return the bytes of file
     */
    public static byte[] readFile2BytesByStream(final String filePath) {
        return readFile2BytesByStream(getFileByPath(filePath));
    }

    /**
     * Return the bytes of file by stream.
     *
     * @param file The file.
     * @return the bytes of file
     */
    public static byte[] readFile2BytesByStream(final File file) {
        // A null path, a blank path or a missing file gives null instead of throwing.
        if (!isFileExists(file)) return null;
        FileInputStream fis = null;
        ByteArrayOutputStream os = null;
        try {
            fis = new FileInputStream(file);
            os = new ByteArrayOutputStream();
            byte[] b = new byte[sBufferSize];
            int len;
            while ((len = fis.read(b, 0, sBufferSize)) != -1) {
                os.write(b, 0, len);
            }
            // Returns the whole file in memory, so large files use that much heap.
            return os.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Read errors are printed and reported as null, the same as a missing file.
            return null;
        } finally {
            // Runs on every exit, including the early returns above.
            closeIO(fis, os);
        }
    }


    /**
     * Each close is tried separately, so one failure does not stop the rest; null entries are
     * skipped.
     */
    public static void closeIO(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Return the file by path.
     *
     * @param filePath The path of file.
     * @return the file
     */
    public static File getFileByPath(final String filePath) {
        // A null, empty or whitespace-only path gives null.
        return isSpace(filePath) ? null : new File(filePath);
    }

    private static boolean isSpace(final String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isFileExists(final File file) {
        return file != null && file.exists();
    }


}
