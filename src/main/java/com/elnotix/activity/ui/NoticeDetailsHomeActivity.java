/*
 * Turns the "notice" object of the JSON in the "jsonStr" extra into the intent extras noticeId,
 * msgType and replyType, then lets NoticeDetailsActivity start with that intent.
 */
package com.elnotix.activity.ui;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.elnotix.model.NoticeModel;

/**
 * 首页弹出的未读公告：extra "jsonStr" 是司机信息应答，其中 "notice" 为第一条未读公告。
 * 与公告详情相同，打开即标为已读。
 */
public class NoticeDetailsHomeActivity extends NoticeDetailsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		NoticeModel notice = JSONObject.parseObject(intent.getStringExtra("jsonStr")).getObject("notice",
				NoticeModel.class);
		if (notice != null) {
			intent.putExtra("noticeId", notice.getId());
			intent.putExtra("msgType", notice.getMsgType());
			intent.putExtra("replyType", notice.getReplyType());
		}
		// The extras are added before super.onCreate so they are already on the intent when the
		// parent's onCreate runs. Without a notice, the intent is left as it was received.
		super.onCreate(savedInstanceState);
	}
}
