/*
 * Stand-in for the com.ab (AndBase) file download listener, written for this project.
 */
package com.ab.http;

import android.net.Uri;

import java.io.File;

/**
 * Listener of a download. The file is named after the last path segment of the URL; AbHttpUtil puts
 * it in the app's download directory.
 */
public abstract class AbFileHttpResponseListener extends AbHttpResponseListener {

    /** Name of the target file. */
    final String fileName;

    public AbFileHttpResponseListener(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        this.fileName = segment == null || segment.isEmpty() ? "download" : segment;
    }

    /** The download answered with a 2xx status and was written completely to file. */
    public abstract void onSuccess(int statusCode, File file);
}
