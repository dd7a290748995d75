/*
 * Holds eight string fields as a serializable JavaBean that mixes camelCase and underscore names;
 * each getter and setter copies its field straight through with nothing derived or checked.
 */
package com.elnotix.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class layout, and adding,
 * removing or renaming a field breaks deserialization of earlier streams.
 */
public class TuiGuangModel implements Serializable {

    private String name;

    private String rechargeTime;

    private String rechargeAmount;

    /**
     * Bean introspection derives property names from the accessors, so getUser_name yields
     * user_name and getCreate_time yields create_time; any name-based mapping must use these exact
     * underscore forms, not userName or createTime.
     */
    private String user_name;

    private String orderId;

    private String contacts_tel;

    private String contacts_address;

    private String create_time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRechargeTime() {
        return rechargeTime;
    }

    public void setRechargeTime(String rechargeTime) {
        this.rechargeTime = rechargeTime;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getContacts_tel() {
        return contacts_tel;
    }

    public void setContacts_tel(String contacts_tel) {
        this.contacts_tel = contacts_tel;
    }

    public String getContacts_address() {
        return contacts_address;
    }

    public void setContacts_address(String contacts_address) {
        this.contacts_address = contacts_address;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
