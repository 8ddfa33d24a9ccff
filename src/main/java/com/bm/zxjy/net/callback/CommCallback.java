/*
 * Failure hooks shared by every request callback, each receiving the tag that identifies the
 * request.
 */
package com.bm.zxjy.net.callback;

import com.bm.zxjy.net.response.BaseResponse;

public interface CommCallback {

    void netExc(int tag);

    void noNet(int tag);

    void noData(int tag);

    void faild(int tag, BaseResponse response);

}
