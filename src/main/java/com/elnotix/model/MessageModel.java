/*
 * Holds six string fields of a message record as a serializable JavaBean; each value passes
 * unchanged through its getter and setter, and no field is derived from another.
 */
package com.elnotix.model;

import java.io.Serializable;

public class MessageModel implements Serializable {

    /**
     * Pinned at 1 so a serialized instance stays readable after changes the serialization rules
     * treat as compatible, such as adding a field.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;

    private String messTypeStr;

    private String createTime;

    /**
     * Stays null until set, so callers showing it must handle an absent reply.
     */
    private String messReply;

    private String istatusStr;

    private String messContext;
    
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMessTypeStr() {
        return messTypeStr;
    }

    public void setMessTypeStr(String messTypeStr) {
        this.messTypeStr = messTypeStr;
    }

    public String getMessContext() {
        return messContext;
    }

    public void setMessContext(String messContext) {
        this.messContext = messContext;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMessReply() {
        return messReply;
    }

    public void setMessReply(String messReply) {
        this.messReply = messReply;
    }

    public String getIstatusStr() {
        return istatusStr;
    }

    public void setIstatusStr(String istatusStr) {
        this.istatusStr = istatusStr;
    }


}
