/*
 * Describes one case picture: picurl, picdes, its id and caseid.
 */
package com.bm.zxjy.bean;

public class CaseImgBean extends BaseBean {
	/*
	 * {"picurl":"...", "picdes":"", "id":"16", "caseid":"7"}
	 */
	public String picurl;
	public String picdes;
	public String id;
	public String caseid;
}
