package com.bm.zxjy.finals;

/**
 * App credentials, crypto keys and the URL prefixes that callers complete with a domain or a file
 * name. The server must use the same AppID, AppSecret, DES_Key and Sign_Key.
 */
public class ConstantApiUrl {

	/** Concatenated into the plain text of the token request's device_code. */
	public static final String AppID = "zxjyapp01";
	public static final String AppSecret = "zxjysecret01";

	/** DES key; only its first 8 bytes are used. */
	public static final String DES_Key = "zxjydeskey01";

	/** Appended to the parameters before hashing them into sign. */
	public static final String Sign_Key = "zxjysignkey01";

	/** Web pages; the user's domain is appended. */
	public static final String PATH_HELP = "http://api.service.example/web/help/";
	public static final String PATH_SR = "http://api.service.example/web/sr/";
	public static final String PATH_MALL = "http://api.service.example/web/mall/";
	public static final String PATH_DM = "http://api.service.example/web/dm/";
	public static final String PATH_SNS = "http://api.service.example/web/sns/";

	/** Picture prefixes; a relative picture path is appended. */
	public static final String PATH_AUTH = "http://api.service.example/upload/auth/";
	public static final String PATH_GOODS_IV = "http://api.service.example/upload/goods/";
	public static final String PATH_ANLIIV = "http://api.service.example/upload/anli/";
}
