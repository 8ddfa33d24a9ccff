package com.bm.zxjy.bean;

/**
 * Holds an upload result: status, name and url. Unlike UploadImgBean, it is not Serializable.
 */
public class UpPhotoBean {
	// {"status":"done","name":"paste_14366618888278.png",
	// "url":"http://127.0.0.1/yunadmin/index.php?r=file%2Fdownload&blobid=3&createTime=1436966185"}
	public String status;
	public String url;
	public String name;
}
