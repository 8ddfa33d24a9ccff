package com.bm.zxjy.bean;

/**
 * Not a BaseBean, so not Serializable; it cannot go into an Intent extra as it stands.
 */
public class UserBean {
	/*
	 * id: 110, account: "...", password: "...", is_auth: 0, tel: "...",
	 * email: "", brand_id: "0", brand_name: "", brand_logo: "...", is_vip: 0,
	 * province: "100020", city: "1602", proid: "1608", add_time: "1409024802",
	 * score: "350", money: "20", is_secret: "", name: "...", qq: "", upic: "",
	 * weixin: "", domain: "",lock_time: 0,up_time : "1409024802"
	 * 
	 *      {"errcode":"ok","errmsg":"\u4f60\u5bf9\u767b\u5f55","md5_str_":""
	 * ,"brand_logo":"...",
	 * "access_token":"<ACCESS_TOKEN>","is_vip":0,"is_auth"
	 * :1,"is_pc":0,"brand_id":56,"brand_name":"..."}
	 */
	
	public int is_auth;
	/**
	 * is_auth and is_vip are ints, 0 or 1 in the samples, while brand_id is a string.
	 */
	public int is_vip;
	public String brand_id;
	public String brand_name;
	public String brand_logo;

	public String account;
	public String tel;
	public String email;
	public String province;
	public String city;
	public String proid;
	public String add_time;
	public String up_time;
	public String score;
	public String money;
	public String is_secret;
	public String name;
	public String qq;
	public String upic;
	public String weixin;
	public String domain;
	public String bonus;
	/**
	 * A long, while add_time and up_time stay strings.
	 */
	public long lock_time;
}
