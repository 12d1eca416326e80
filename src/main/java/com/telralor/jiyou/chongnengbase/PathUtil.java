package com.telralor.jiyou.chongnengbase;

import com.telralor.stamp.GameApp;

import java.io.File;

public class PathUtil {

    /**
     * A directory under the app's files dir, created if missing.
     */
    public static String getDirPath(String sub) {
        // sub is taken relative to the files dir. The path is returned whether or not mkdirs
        // succeeds.
        File dir = new File(GameApp.getContext().getFilesDir(), sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
