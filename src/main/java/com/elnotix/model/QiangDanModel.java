/*
 * Holds the string fields of one record as a serializable JavaBean, each copied in and out
 * unchanged by its getter and setter, callable in any order. Coordinates, distances, counts and
 * times are all held as text, so any calculation on them happens in callers after parsing, and
 * nothing here checks that related values agree.
 */
package com.elnotix.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class layout, and any field
 * change breaks deserialization of earlier streams.
 */
public class QiangDanModel implements Serializable {

	private String id;

	private String userId;

	private String tel;

	private String personId;

	private String personNumber;

	private String startAddress;

	private String endAddress;

	/**
	 * oplatitude and oplongitude are separate strings with no range check; a computation must
	 * parse both, and Double.parseDouble throws NumberFormatException for text like "abc" and
	 * NullPointerException for an unset value.
	 */
	private String oplatitude;

	private String oplongitude;

	private String distanceTime;

	/**
	 * distance and distanceTime are set independently, so changing one never updates the other.
	 */
	private String distance;

	private String okTime;

	/**
	 * okPersonNumber is a separate field from personNumber; the class neither compares nor copies
	 * between them.
	 */
	private String okPersonNumber;

	private String itype;

	/**
	 * Text, not a boolean, so the bean property is isOrder and tests must compare string contents
	 * with equals.
	 */
	private String isOrder;

	private String appointmentTime;

	private String waitTime;

	private String orderType;

	private String istatus;

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getIstatus() {
		return istatus;
	}

	public void setIstatus(String istatus) {
		this.istatus = istatus;
	}

	public String getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(String waitTime) {
		this.waitTime = waitTime;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getPersonNumber() {
		return personNumber;
	}

	public void setPersonNumber(String personNumber) {
		this.personNumber = personNumber;
	}

	public String getOplatitude() {
		return oplatitude;
	}

	public void setOplatitude(String oplatitude) {
		this.oplatitude = oplatitude;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getOkTime() {
		return okTime;
	}

	public void setOkTime(String okTime) {
		this.okTime = okTime;
	}

	public String getOkPersonNumber() {
		return okPersonNumber;
	}

	public void setOkPersonNumber(String okPersonNumber) {
		this.okPersonNumber = okPersonNumber;
	}

	public String getItype() {
		return itype;
	}

	public void setItype(String itype) {
		this.itype = itype;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsOrder() {
		return isOrder;
	}

	public void setIsOrder(String isOrder) {
		this.isOrder = isOrder;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public void setAppointmentTime(String appointmentTime) {
		this.appointmentTime = appointmentTime;
	}

	public String getDistanceTime() {
		return distanceTime;
	}

	public void setDistanceTime(String distanceTime) {
		this.distanceTime = distanceTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOplongitude() {
		return oplongitude;
	}

	public void setOplongitude(String oplongitude) {
		this.oplongitude = oplongitude;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

}
