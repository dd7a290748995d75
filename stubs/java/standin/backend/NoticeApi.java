// Part of the backend stand-in (see BackendServer): messages, feedback, notices and static pages.
package standin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class NoticeApi {
	private static final String[] MESS_TYPES = { "", "消息中心", "手机问题", "建议", "咨询", "投诉", "申诉", "问题订单" };
	private final BackendServer s;

	NoticeApi(BackendServer s) {
		this.s = s;
	}

	void register() {
		s.route("personmess/find-list-message.action", this::messages);
		s.route("personmess/create.action", this::createMessage);
		s.route("idea/create.action", this::idea);
		s.route("notice/unread-count.action", this::unread);
		s.route("notice/list-notice.action", this::list);
		s.route("notice/look-notice.action", this::look);
		s.route("noticeReply/create.action", this::reply);
		s.route("staticPage/staticPageList.action", this::pageList);
		s.route("staticPage/get.action", this::page);
	}

	private static boolean readBy(JSONObject notice, String personId) {
		JSONArray readBy = notice.getJSONArray("readBy");
		return readBy != null && readBy.contains(personId);
	}

	static int unreadCount(BackendServer s, String personId) {
		int n = 0;
		for (Object o : s.array("notices")) {
			if (!readBy((JSONObject) o, personId)) {
				n++;
			}
		}
		return n;
	}

	static JSONObject firstUnread(BackendServer s, String personId) {
		for (Object o : s.array("notices")) {
			if (!readBy((JSONObject) o, personId)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static JSONObject row(JSONObject notice) {
		JSONObject row = new JSONObject(true);
		for (String k : new String[] { "id", "noticeName", "replyType", "msgType" }) {
			row.put(k, notice.getString(k));
		}
		return row;
	}

	/** The driver's messages of one type ("" all), newest first, 0-based pages; listing reads them. */
	private Object messages(Map<String, String> p) {
		String type = p.getOrDefault("messType", "");
		List<JSONObject> rows = new ArrayList<>();
		for (Object o : s.array("messages")) {
			JSONObject m = (JSONObject) o;
			if (m.getString("userId").equals(p.get("userId")) && (type.isEmpty() || type.equals(m.getString("messType")))) {
				JSONObject row = m.clone();
				row.put("messTypeStr", MESS_TYPES[m.getIntValue("messType")]);
				row.put("istatusStr", m.getString("messReply") == null ? "未回复" : "已回复");
				rows.add(row);
				m.put("read", true);
			}
		}
		rows.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
		JSONObject r = BackendServer.ok("");
		r.put("listAll", BackendServer.page(rows, p.get("beginIndex"), p.get("resultSize"), 0));
		return r;
	}

	private Object store(Map<String, String> p, String type, String text) {
		if (text == null || text.trim().isEmpty()) {
			return BackendServer.fail("内容不能为空");
		}
		JSONObject m = new JSONObject(true);
		m.put("userId", p.get("userId"));
		m.put("messType", type);
		m.put("messContext", text);
		m.put("orderId", p.get("orderId") == null || p.get("orderId").isEmpty() ? null : p.get("orderId"));
		m.put("pdId", p.get("pdId"));
		m.put("createTime", BackendServer.now());
		m.put("read", true);
		s.array("messages").add(m);
		return BackendServer.ok("提交成功，我们会尽快处理");
	}

	/** An appeal, complaint, question or suggestion. */
	private Object createMessage(Map<String, String> p) {
		return store(p, p.get("messType"), p.get("messContext"));
	}

	/** Feedback, kept as a suggestion message. */
	private Object idea(Map<String, String> p) {
		return store(p, "3", p.get("content"));
	}

	/** Unread notices and the company's numbers. */
	private Object unread(Map<String, String> p) {
		JSONObject r = BackendServer.ok("");
		r.put("count", unreadCount(s, p.get("personId")));
		r.putAll(s.data.getJSONObject("phones"));
		return r;
	}

	/** Notices of one msgType, newest first, 1-based pages. */
	private Object list(Map<String, String> p) {
		List<JSONObject> rows = new ArrayList<>();
		for (Object o : s.array("notices")) {
			JSONObject n = (JSONObject) o;
			if (p.get("msgType") == null || p.get("msgType").equals(n.getString("msgType"))) {
				JSONObject row = row(n);
				row.put("isRead", readBy(n, p.get("personId")) ? "1" : "0");
				rows.add(0, row);
			}
		}
		JSONObject r = BackendServer.ok("");
		r.put("total", rows.size());
		r.put("rows", BackendServer.page(rows, p.get("page"), p.get("rows"), 1));
		return r;
	}

	private JSONObject notice(String id) {
		for (Object o : s.array("notices")) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		throw new IllegalArgumentException("公告不存在");
	}

	/** One notice; looking at it marks it read. */
	private Object look(Map<String, String> p) {
		JSONObject n = notice(p.get("id"));
		if (!readBy(n, p.get("personId"))) {
			BackendServer.array(n, "readBy").add(p.get("personId"));
		}
		JSONObject notice = new JSONObject(true);
		notice.put("content", n.getString("content"));
		notice.put("noticeName", n.getString("noticeName"));
		notice.put("replyType", n.getString("replyType"));
		JSONObject r = BackendServer.ok("");
		r.put("notice", notice);
		return r;
	}

	/** A reply to a notice that takes replies. */
	private Object reply(Map<String, String> p) {
		JSONObject n = notice(p.get("noticeId"));
		if ("1".equals(n.getString("replyType"))) {
			return BackendServer.fail("该公告不接受回复");
		}
		if (p.get("content") == null || p.get("content").trim().isEmpty()) {
			return BackendServer.fail("回复内容不能为空");
		}
		JSONObject reply = new JSONObject(true);
		reply.put("personId", p.get("personId"));
		reply.put("content", p.get("content"));
		reply.put("createTime", BackendServer.now());
		BackendServer.array(n, "replies").add(reply);
		return BackendServer.ok("回复成功");
	}

	/** The titles of the pages of one itype, each with its page key. */
	private Object pageList(Map<String, String> p) {
		JSONArray list = new JSONArray();
		JSONObject pages = s.data.getJSONObject("staticPages");
		for (String key : pages.keySet()) {
			JSONObject page = pages.getJSONObject(key);
			if (page.getString("itype").equals(p.get("itype"))) {
				JSONObject row = new JSONObject(true);
				row.put("key", Integer.parseInt(key));
				row.put("value", page.getString("title"));
				list.add(row);
			}
		}
		JSONObject r = BackendServer.ok("");
		r.put("list", list);
		return r;
	}

	/** One page by its key. */
	private Object page(Map<String, String> p) {
		JSONObject page = s.data.getJSONObject("staticPages").getJSONObject(p.get("itype"));
		if (page == null) {
			return BackendServer.fail("页面不存在");
		}
		JSONObject staticPage = new JSONObject(true);
		staticPage.put("content", "<h3>" + page.getString("title") + "</h3>" + page.getString("content"));
		JSONObject r = BackendServer.ok("");
		r.put("staticPage", staticPage);
		return r;
	}
}
