/*
 * Paged request callback: success also carries isRefresh, and loadFinish is called from
 * NetRequest's onFinish.
 */
package com.bm.zxjy.net.callback;

import com.bm.zxjy.net.response.BaseResponse;

public interface PageDataCallback extends CommCallback {

    void success(BaseResponse response, boolean isRefresh, int tag);


    void loadFinish(int tag);
}
