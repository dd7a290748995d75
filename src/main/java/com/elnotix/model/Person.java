/*
 * Serializable bean for a nearby driver: string id, names, picture URL and online status, plus
 * coordinates and score as doubles. It has only getters and setters with no checks, so any value
 * that is set, or supplied by a deserializer, is kept as it is.
 */
package com.elnotix.model;

import java.io.Serializable;

/** 附近司机 */
public class Person implements Serializable {

	private static final long serialVersionUID = 1L;

	private String personId;
	private String username;
	private String realname;
	private String picSmall;
	/**
	 * Latitude and longitude are separate doubles. Both default to 0.0 when never set, which is a
	 * real point rather than a missing value.
	 */
	private double oplatitude;
	private double oplongitude;
	private String onlineStatus;
	private double scoreNum;

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPicSmall() {
		return picSmall;
	}

	public void setPicSmall(String picSmall) {
		this.picSmall = picSmall;
	}

	public double getOplatitude() {
		return oplatitude;
	}

	public void setOplatitude(double oplatitude) {
		this.oplatitude = oplatitude;
	}

	public double getOplongitude() {
		return oplongitude;
	}

	public void setOplongitude(double oplongitude) {
		this.oplongitude = oplongitude;
	}

	public String getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(String onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public double getScoreNum() {
		return scoreNum;
	}

	public void setScoreNum(double scoreNum) {
		this.scoreNum = scoreNum;
	}
}
