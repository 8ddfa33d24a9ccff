/*
 * Stand-in for the com.ab (AndBase) string response listener, written for this project.
 */
package com.ab.http;

/** Listener of a request whose answer is read as a UTF-8 string. */
public abstract class AbStringHttpResponseListener extends AbHttpResponseListener {

    /** The request answered with a 2xx status; content is the body as UTF-8. */
    public abstract void onSuccess(int statusCode, String content);
}
