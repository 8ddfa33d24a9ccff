/*
 * Request callback whose success hook gets only the tag, no response.
 */
package com.bm.zxjy.net.callback;

public interface EmptyDataCallback extends CommCallback {

    void success(int tag);

}
