package com.bm.zxjy.finals;

/**
 * Names of the extras passed between screens; every value is distinct because several travel in
 * the same Bundle.
 */
public class IntentKeys {

	public static class IntentTag {
		public static final String CASE = "case";
		public static final String ID = "id";
		public static final String CID = "cid";
		public static final String CLASSID = "classid";
		public static final String CODE = "code";
		public static final String MOBILE = "mobile";
		public static final String MSG_NAME = "msg_name";
		public static final String SURPLUS = "surplus";
		public static final String TYPE = "type";
		public static final String URL = "url";
		public static final String WEB = "web";
	}
}
