/*
 * Serializable bean of four strings. NoticeDetailsHomeActivity reads one from the "notice" JSON
 * field with fastjson and copies id, msgType and replyType into intent extras.
 */
package com.elnotix.model;

import java.io.Serializable;

/** 公告 */
public class NoticeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String noticeName;
	private String replyType;
	private String msgType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoticeName() {
		return noticeName;
	}

	public void setNoticeName(String noticeName) {
		this.noticeName = noticeName;
	}

	public String getReplyType() {
		return replyType;
	}

	public void setReplyType(String replyType) {
		this.replyType = replyType;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
}
