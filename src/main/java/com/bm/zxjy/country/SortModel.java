package com.bm.zxjy.country;

import com.bm.zxjy.bean.BaseBean;

/**
 * 国家/地区: one row of assets/countries.json; returned to RegisterActivity as extra "name".
 * DialingCode may be null.
 */
public class SortModel extends BaseBean {
	public String Country_name_CN;
	public String DialingCode;
}
