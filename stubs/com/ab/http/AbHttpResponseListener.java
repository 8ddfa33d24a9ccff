/*
 * Stand-in for the com.ab (AndBase) HTTP response listener, written for this project.
 */
package com.ab.http;

/**
 * Callbacks of one request, all delivered on the main thread: onStart, then a subclass's onSuccess or
 * onFailure, then onFinish.
 */
public abstract class AbHttpResponseListener {

    /** Called before the request is sent. */
    public abstract void onStart();

    /** Called last, after onSuccess or onFailure. */
    public abstract void onFinish();

    /**
     * I/O error (statusCode 0, content null) or a status other than 2xx (content is the error body,
     * may be null); error is never null.
     */
    public abstract void onFailure(int statusCode, String content, Throwable error);

    /** Bytes received so far; totalSize is -1 when the server sent no length. Does nothing here. */
    public void onProgress(long bytesWritten, long totalSize) {
    }
}
