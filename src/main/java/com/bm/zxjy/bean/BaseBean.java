/*
 * Serializable root type with a fixed serialVersionUID, extended by most beans here.
 */
package com.bm.zxjy.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
	public static final long serialVersionUID = 5464938554438021404L;

}
