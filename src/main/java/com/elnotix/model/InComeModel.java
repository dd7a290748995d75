/*
 * Carries nine string values as a serializable JavaBean, each exposed by a plain getter and setter
 * that may be called in any order; nothing here parses, checks or links the amounts, times and
 * status it holds, so callers own their format and meaning.
 */
package com.elnotix.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure, and adding,
 * removing or renaming a field makes earlier serialized instances fail to deserialize with
 * InvalidClassException.
 */
public class InComeModel implements Serializable {

	private String itype;
	
	private String notes;
	
	/**
	 * Amounts are kept as text, so any arithmetic needs a parse by the caller, and a null or
	 * non-numeric value makes that parse throw.
	 */
	private String applyAmount;
	
	private String istatus;
	
	private String createTime;
	
	private String rechargeAmount;
	
	private String rechargeTime;
	
	private String payTime;
	
	private String realPay;
	
	
	public String getItype() {
		return itype;
	}

	public void setItype(String itype) {
		this.itype = itype;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getApplyAmount() {
		return applyAmount;
	}

	public void setApplyAmount(String applyAmount) {
		this.applyAmount = applyAmount;
	}

	public String getIstatus() {
		return istatus;
	}

	public void setIstatus(String istatus) {
		this.istatus = istatus;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRechargeAmount() {
		return rechargeAmount;
	}

	public void setRechargeAmount(String rechargeAmount) {
		this.rechargeAmount = rechargeAmount;
	}

	public String getRechargeTime() {
		return rechargeTime;
	}

	public void setRechargeTime(String rechargeTime) {
		this.rechargeTime = rechargeTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getRealPay() {
		return realPay;
	}

	public void setRealPay(String realPay) {
		this.realPay = realPay;
	}


}
