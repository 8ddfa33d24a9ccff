/*
 * Request callback whose success hook receives the parsed response and its tag.
 */
package com.bm.zxjy.net.callback;

import com.bm.zxjy.net.response.BaseResponse;

public interface DataCallback extends CommCallback {


    void success(BaseResponse response, int tag);

}
