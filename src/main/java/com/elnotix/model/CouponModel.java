/*
 * Serializable pair of an int key and a String value. The fixed serialVersionUID keeps serialized
 * forms compatible as long as the fields stay the same.
 */
package com.elnotix.model;

import java.io.Serializable;

/** 优惠券说明页：key 为静态页 itype，value 为标题 */
public class CouponModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int key;
	private String value;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
