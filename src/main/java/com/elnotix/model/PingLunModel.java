/*
 * Holds one int and two strings as a serializable JavaBean, each read and written through a plain
 * getter and setter.
 */
package com.elnotix.model;

import java.io.Serializable;

public class PingLunModel implements Serializable {
	
	
	private static final long serialVersionUID = 1L;

	private String comment_text;

	private String create_time;

	/**
	 * Defaults to 0, so an unset score and an explicit score of 0 look the same.
	 */
	private int score_numNum;

	public int getScore_numNum() {
		return score_numNum;
	}

	public void setScore_numNum(int score_numNum) {
		this.score_numNum = score_numNum;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getComment_text() {
		return comment_text;
	}

	public void setComment_text(String comment_text) {
		this.comment_text = comment_text;
	}
	
	
	
}
