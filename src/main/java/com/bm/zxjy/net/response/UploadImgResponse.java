/*
 * Typed reply whose single data object is parsed as an UploadImgBean.
 */
package com.bm.zxjy.net.response;

import com.bm.zxjy.bean.UploadImgBean;

public class UploadImgResponse extends DataResponse<UploadImgBean> {
    
}
