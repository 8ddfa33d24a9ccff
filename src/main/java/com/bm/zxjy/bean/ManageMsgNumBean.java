package com.bm.zxjy.bean;

/**
 * Declares no fields; the sample counts are not held here.
 */
public class ManageMsgNumBean extends BaseBean {
	/*
	 * { "result": "ok", "desc": null, "notification": 65, "message": 22,
	 * "total": 87 }
	 */
}
