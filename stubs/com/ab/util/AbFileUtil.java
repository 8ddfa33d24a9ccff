/*
 * Stand-in for the com.ab (AndBase) file helper, written for this project.
 */
package com.ab.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** App directories. */
public class AbFileUtil {

    /** Path of an existing directory for images: external Pictures of the app, else its cache dir. */
    public static String getImageDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
