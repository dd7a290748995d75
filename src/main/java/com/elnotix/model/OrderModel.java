/*
 * Holds the string fields of one order record as a serializable JavaBean, each copied in and out
 * by its own getter and setter. No method reads or changes more than one field, so related values
 * such as the cost figures, the two status fields or the last-update pair stay consistent only if
 * whoever fills the object keeps them so. Every field starts as null and may stay null, and
 * setters may be called in any order.
 */
package com.elnotix.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class layout, and adding,
 * removing or renaming any field makes previously serialized orders fail to deserialize with
 * InvalidClassException.
 */
public class OrderModel implements Serializable {

	private String id;
	
	/**
	 * Kept apart from opistatus; setting either leaves the other untouched, and both are free
	 * text, so checks must compare contents with equals rather than ==.
	 */
	private String istatus;
	
	/**
	 * Not refreshed by any setter here: changing another field leaves lastUpdateTime and
	 * lastUpdateId as they were, so the caller must set both when it records a change.
	 */
	private String lastUpdateTime;
	
	private String lastUpdateId;
	
	private String invoicePoint;
	
	/**
	 * Times in this class are plain strings with no enforced format, so ordering them with
	 * compareTo is by character: "9:30" sorts after "10:00" because '9' is greater than '1',
	 * unless every value uses the same fixed-width layout.
	 */
	private String actualTimeOfDeparture;
	
	private String startAddress;
	
	private String callInPhone;
	
	private String personName;
	
	private String personPhone;
	
	private String personSex;
	
	private String accountType;
	
	private String accountMode;
	
	/**
	 * A String rather than a boolean, so the getter is getIsInvoice and the bean property name
	 * comes out as isInvoice; its yes and no values are whatever text the caller stores.
	 */
	private String isInvoice;
	
	private String invoiceTitle;
	
	private String invoiceContent;
	
	private String type;
	
	/**
	 * The user fields and the person fields are independent; nothing here links userId to
	 * userName, or personId to personName and personPhone.
	 */
	private String userId;
	
	private String userName;
	
	private String personId;
	
	private String userPlate;
	
	private String orderType;
	
	private String personNumber;
	
	private String userTelphone;
	
	private String address;
	
	private String appointmentTime;
	
	private String manyPersons;
	
	private String opType;
	
	private String cityId;
	
	/**
	 * Cost and balance values are text; this class never adds or compares them, and any sum
	 * requires parsing, which throws on null or non-numeric input such as "abc".
	 */
	private String totalCosts;
	
	private String accountLeft;
	
	private String createTime;
	
	private String createAdminId;
	
	private String shouldInfo;
	
	private String opistatus;
	
	private String notes;
    
    /**
     * Not tied to totalCosts: setting price changes neither totalCosts nor accountLeft.
     */
    private String price;
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIstatus() {
		return istatus;
	}

	public void setIstatus(String istatus) {
		this.istatus = istatus;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getLastUpdateId() {
		return lastUpdateId;
	}

	public void setLastUpdateId(String lastUpdateId) {
		this.lastUpdateId = lastUpdateId;
	}

	public String getInvoicePoint() {
		return invoicePoint;
	}

	public void setInvoicePoint(String invoicePoint) {
		this.invoicePoint = invoicePoint;
	}

	public String getActualTimeOfDeparture() {
		return actualTimeOfDeparture;
	}

	public void setActualTimeOfDeparture(String actualTimeOfDeparture) {
		this.actualTimeOfDeparture = actualTimeOfDeparture;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getCallInPhone() {
		return callInPhone;
	}

	public void setCallInPhone(String callInPhone) {
		this.callInPhone = callInPhone;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getPersonPhone() {
		return personPhone;
	}

	public void setPersonPhone(String personPhone) {
		this.personPhone = personPhone;
	}

	public String getPersonSex() {
		return personSex;
	}

	public void setPersonSex(String personSex) {
		this.personSex = personSex;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountMode() {
		return accountMode;
	}

	public void setAccountMode(String accountMode) {
		this.accountMode = accountMode;
	}

	public String getIsInvoice() {
		return isInvoice;
	}

	public void setIsInvoice(String isInvoice) {
		this.isInvoice = isInvoice;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public String getInvoiceContent() {
		return invoiceContent;
	}

	public void setInvoiceContent(String invoiceContent) {
		this.invoiceContent = invoiceContent;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getUserPlate() {
		return userPlate;
	}

	public void setUserPlate(String userPlate) {
		this.userPlate = userPlate;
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

	public String getUserTelphone() {
		return userTelphone;
	}

	public void setUserTelphone(String userTelphone) {
		this.userTelphone = userTelphone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public void setAppointmentTime(String appointmentTime) {
		this.appointmentTime = appointmentTime;
	}

	public String getManyPersons() {
		return manyPersons;
	}

	public void setManyPersons(String manyPersons) {
		this.manyPersons = manyPersons;
	}

	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getTotalCosts() {
		return totalCosts;
	}

	public void setTotalCosts(String totalCosts) {
		this.totalCosts = totalCosts;
	}

	public String getAccountLeft() {
		return accountLeft;
	}

	public void setAccountLeft(String accountLeft) {
		this.accountLeft = accountLeft;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateAdminId() {
		return createAdminId;
	}

	public void setCreateAdminId(String createAdminId) {
		this.createAdminId = createAdminId;
	}

	public String getShouldInfo() {
		return shouldInfo;
	}

	public void setShouldInfo(String shouldInfo) {
		this.shouldInfo = shouldInfo;
	}

	public String getOpistatus() {
		return opistatus;
	}

	public void setOpistatus(String opistatus) {
		this.opistatus = opistatus;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


}
