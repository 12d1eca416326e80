/*
 * Measures and empties the app's internal and external cache directories. getCacheSize and
 * clearCache both walk each tree recursively, and a null or missing directory counts as empty.
 * Each call reads the file system afresh, so nothing is cached between calls.
 */
package com.telralor.jiyou.chongnengbase;

import android.content.Context;

import java.io.File;

/**
 * Size and clearing of the app's cache directories.
 */
public class CacheUtil {

    /**
     * Total size of the internal and external cache dirs, as "(xxKB)" or "(x.xMB)".
     */
    public static String getCacheSize(Context context) {
        long size = dirSize(context.getCacheDir()) + dirSize(context.getExternalCacheDir());
        // The cut-off is 1 MiB: 512000 bytes gives "(500KB)" by integer division, and 1023 bytes
        // gives "(0KB)".
        if (size < 1024 * 1024) {
            return "(" + (size / 1024) + "KB)";
        }
        // For example, 1572864 bytes is 1572864 / 1024 / 1024 = 1.5, so it gives "(1.5MB)".
        return String.format("(%.1fMB)", size / 1024f / 1024f);
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long dirSize(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then counts as 0 bytes.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                size += dirSize(c);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File c : children) {
                // Children are emptied first because File.delete only removes a directory once it
                // is empty; the cache roots themselves are kept.
                deleteContents(c);
                c.delete();
            }
        }
    }
}
