/*
 * Holds six fields of one record as a serializable JavaBean; each getter returns exactly what its
 * setter last stored, setters may be called in any order, and no method checks, derives or links
 * values.
 */
package com.elnotix.model;

import java.io.Serializable;

public class DaiJiaFenModel implements Serializable {

    /**
     * Pinned at 1 so streams written before a compatible change, such as adding a field, still
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String orderId;

    private String asTime;

    private String asPoint;

    /**
     * Unset, it reads false, the same as an explicit false; its getter isApplyNum gives the bean
     * property name applyNum.
     */
    private boolean applyNum;

    private String apNotes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isApplyNum() {
        return applyNum;
    }

    public void setApplyNum(boolean applyNum) {
        this.applyNum = applyNum;
    }

    public String getApNotes() {
        return apNotes;
    }

    public void setApNotes(String apNotes) {
        this.apNotes = apNotes;
    }

    public String getAsPoint() {
        return asPoint;
    }

    public void setAsPoint(String asPoint) {
        this.asPoint = asPoint;
    }

    public String getAsTime() {
        return asTime;
    }

    public void setAsTime(String asTime) {
        this.asTime = asTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }


}
