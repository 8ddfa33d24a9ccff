package com.bm.zxjy.bean;

/**
 * Holds an upload result with status, name and url, matching the sample response keys.
 */
public class UploadImgBean extends BaseBean {
	//{"status":"done","name":"marker62_xhdpi.png",
	// "url":"http://127.0.0.1/yunadmin/index.php?r=file%2Fdownload&blobid=2&createTime=1414391234"}
	public String status;
	public String url;
	public String name;
}
