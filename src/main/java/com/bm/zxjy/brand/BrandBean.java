package com.bm.zxjy.brand;

import com.bm.zxjy.bean.BaseBean;

/**
 * 品牌: one row of the brand list; returned to RegisterActivity as extra "name".
 */
public class BrandBean extends BaseBean {
	public String id;
	public String name;
}
