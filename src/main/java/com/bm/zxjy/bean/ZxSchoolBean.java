package com.bm.zxjy.bean;

public class ZxSchoolBean extends BaseBean {
	// {"id":"2","mid":"70","name":"\u5f20\u4e09",
	// "brand_name":"...",
	// "cover":"...",
	// "description":"\u7b80\u4ecb",
	// "content":"\u8be6\u60c5\u8be6\u60c5",
	// "add_time":"1436950083",
	// "project":[
	// {"id":"3","bid":"2","name":"222","description":"11","price":"12.00"
	// ,"add_time":"1437467437","member":[]
	// ,"head":"..."
	// }],"member":
	// [{"id":"5","bid":"2","type":"\u5c31\u8bfb\u8f66\u6559\u6388",
	// "name":"\u674e\u56db","headimg":"...",
	// "contact":"...","details":"456","postion":"789","add_time"
	// :"1437467379"}],"pagenum":0,"total_pages":0}
	public String id;
	public String name;
	public String brand_name;
	public String cover;
	public String description;
	public String content;
	/**
	 * A long, though the sample quotes it as "1436950083".
	 */
	public long add_time;
}
