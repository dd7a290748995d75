// Part of the backend stand-in (see BackendServer): login and the driver's account.
package standin.backend;

import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class AccountApi {
	private final BackendServer s;

	AccountApi(BackendServer s) {
		this.s = s;
	}

	void register() {
		s.route("person/person-selectUserId.action", this::selectUserId);
		s.route("person/person-login.action", this::login);
		s.route("person/look-personInfo.action", this::personInfo);
		s.route("person/person-updateWorkStatus.action", this::workStatus);
		s.route("person/search-person.action", this::searchPerson);
		s.route("person/up-gps.action", this::upGps);
		s.route("person/person-phoneCheck.action", this::phoneCheck);
		s.route("driverPoint/find-detail-list.action", this::driverPoint);
		s.route("version/findByItype.action", this::version);
	}

	/** The driver card, the current order and the unread counts. */
	private Object personInfo(Map<String, String> p) {
		JSONObject d = s.driver(p);
		if (d == null || !d.getString("password").equals(p.get("password"))) {
			return BackendServer.fail("用户名或密码错误，请重新登录");
		}
		String personId = d.getString("personId");
		JSONObject r = BackendServer.ok("");
		r.put("scrMess", s.data.getString("scrMess"));
		int unreadMessages = 0;
		for (Object o : s.array("messages")) {
			JSONObject m = (JSONObject) o;
			if (d.getString("userId").equals(m.getString("userId")) && !m.getBooleanValue("read")) {
				unreadMessages++;
			}
		}
		r.put("noReadCount", String.valueOf(unreadMessages));
		JSONObject firstUnread = NoticeApi.firstUnread(s, personId);
		r.put("noticeCount", NoticeApi.unreadCount(s, personId));
		if (firstUnread != null) {
			r.put("notice", NoticeApi.row(firstUnread));
		}
		JSONObject order = s.nowOrder(personId);
		if (order != null) {
			JSONObject now = new JSONObject(true);
			now.put("orderId", order.getString("id"));
			now.put("orderType", order.getString("orderType"));
			now.put("orderTypeStr", OrderApi.typeStr(order));
			now.put("userClass", order.getString("userClass"));
			now.put("userTypeStr", OrderApi.userTypeStr(order));
			now.put("appointmentTime", order.getString("appointmentTime"));
			now.put("startAddress", order.getString("startAddress"));
			now.put("userTelphone", order.getString("userTelphone"));
			r.put("NowOrder", now);
			r.put("orderIstatus", order.getString("istatus"));
			r.put("isLeader", order.containsKey("leaderPhone") ? "2" : "1");
			r.put("leaderPhone", order.getString("leaderPhone"));
		}
		JSONObject user = new JSONObject(true);
		user.put("username", d.getString("username"));
		user.put("xname", d.getString("xname"));
		user.put("picSmall", d.getString("picSmall"));
		user.put("workStatus", BackendServer.workStatus(d));
		user.put("djnum", d.getString("djnum"));
		r.put("user", user);
		r.put("useinfoCosts", d.get("balance"));
		return r;
	}

	/** The request's work_status is the app's current state, 1 off (so go on duty) or 2 on. */
	private Object workStatus(Map<String, String> p) {
		JSONObject d = s.driver(p);
		if (d == null) {
			return BackendServer.fail("用户不存在");
		}
		String current = p.get("work_status");
		if (!"1".equals(current) && !"2".equals(current)) {
			return BackendServer.fail("工作状态不正确");
		}
		d.put("onDuty", "1".equals(current));
		return BackendServer.ok("1".equals(current) ? "已上班" : "已下班");
	}

	/**
	 * The fixes since the last upload (comma-separated lists); the last one becomes the
	 * driver's position. Answers orders newly dispatched to the driver (serviceStatus 2), else the
	 * open orders near it (1). A password that no longer matches logs the driver out (noLogin 1).
	 */
	private Object upGps(Map<String, String> p) {
		JSONObject d = s.driver(p);
		if (d == null || !d.getString("password").equals(p.get("password"))) {
			JSONObject r = BackendServer.fail("您的账号已在其他地方登录，请重新登录");
			r.put("noLogin", "1");
			return r;
		}
		String[] lats = p.get("oplatitude").split(","), lngs = p.get("oplongitude").split(",");
		d.put("lat", Double.parseDouble(lats[lats.length - 1]));
		d.put("lng", Double.parseDouble(lngs[lngs.length - 1]));
		JSONArray dispatched = new JSONArray(), near = new JSONArray();
		for (Object o : s.array("orders")) {
			JSONObject order = (JSONObject) o;
			JSONObject id = new JSONObject();
			id.put("id", order.getString("id"));
			if (order.getBooleanValue("dispatched") && !order.getBooleanValue("announced")
					&& d.getString("personId").equals(order.getString("personId"))) {
				order.put("announced", true);
				dispatched.add(id);
			} else if (OrderApi.OPEN.equals(order.getString("istatus")) && BackendServer.metres(d.getDoubleValue("lat"),
					d.getDoubleValue("lng"), order.getDoubleValue("lat"), order.getDoubleValue("lng")) <= s.data.getDoubleValue("nearbyMetres")) {
				near.add(id);
			}
		}
		JSONObject r = BackendServer.ok("");
		r.put("serviceStatus", dispatched.isEmpty() ? "1" : "2");
		r.put("listOrderId", dispatched.isEmpty() ? near : dispatched);
		return r;
	}

	/** The other drivers with a known position near the given point. */
	private Object searchPerson(Map<String, String> p) {
		double lat = Double.parseDouble(p.get("oplatitude")), lng = Double.parseDouble(p.get("oplongitude"));
		JSONArray list = new JSONArray();
		for (Object o : s.array("drivers")) {
			JSONObject d = (JSONObject) o;
			if (!d.containsKey("lat") || BackendServer.metres(lat, lng, d.getDoubleValue("lat"),
					d.getDoubleValue("lng")) > s.data.getDoubleValue("nearbyMetres")) {
				continue;
			}
			JSONObject row = new JSONObject(true);
			row.put("personId", d.getString("personId"));
			row.put("username", d.getString("username"));
			row.put("realname", d.getString("xname"));
			row.put("picSmall", d.getString("picSmall"));
			row.put("oplatitude", d.getDoubleValue("lat"));
			row.put("oplongitude", d.getDoubleValue("lng"));
			row.put("onlineStatus", d.getBooleanValue("onDuty") ? "2" : "1");
			row.put("scoreNum", d.getDoubleValue("scoreNum"));
			list.add(row);
		}
		JSONObject r = BackendServer.ok("");
		r.put("listPerson", list);
		return r;
	}

	/** Whether the driver is blocked and on duty. */
	private Object phoneCheck(Map<String, String> p) {
		JSONObject d = s.driver(p);
		if (d == null) {
			return BackendServer.fail("用户不存在");
		}
		JSONObject r = BackendServer.ok("");
		r.put("shield", d.getString("shield"));
		r.put("workStatus", BackendServer.workStatus(d));
		return r;
	}

	/** The points record, 0-based pages. */
	private Object driverPoint(Map<String, String> p) {
		JSONObject d = s.driver(p);
		if (d == null) {
			return BackendServer.fail("用户不存在");
		}
		JSONArray points = d.getJSONArray("points");
		int added = 0, taken = 0;
		for (Object o : points) {
			int v = ((JSONObject) o).getIntValue("asPoint");
			if (v > 0) {
				added += v;
			} else {
				taken -= v;
			}
		}
		JSONObject r = BackendServer.ok("");
		r.put("currentPoint", d.getIntValue("basePoint") + added - taken);
		r.put("djnum", d.getString("djnum"));
		r.put("tatolAdd", added);
		r.put("tatolExt", taken);
		r.put("goldCont", d.getIntValue("gold"));
		r.put("listAll", BackendServer.page(points, p.get("beginIndex"), p.get("resultSize"), 0));
		return r;
	}

	/** The current version of the driver app; a version whose data holds a null url has no download. */
	private Object version(Map<String, String> p) {
		JSONObject v = s.data.getJSONObject("version");
		JSONObject version = new JSONObject(true);
		version.put("versionCode", v.getString("versionCode"));
		version.put("vname", v.getString("vname"));
		version.put("url", v.containsKey("url") ? v.getString("url") : s.baseUrl() + BackendServer.APK_PATH);
		version.put("intro", v.getString("intro"));
		JSONObject r = BackendServer.ok("");
		r.put("version", version);
		return r;
	}

	/** The driver named by username or phone whose password matches, else a failure answer. */
	private JSONObject checked(Map<String, String> p) {
		JSONObject d = s.driver(p);
		if (d == null) {
			return BackendServer.fail("用户不存在");
		}
		if (!d.getString("password").equals(p.get("password"))) {
			return BackendServer.fail("密码错误");
		}
		return d;
	}

	private Object selectUserId(Map<String, String> p) {
		JSONObject d = checked(p);
		if (d.containsKey("success")) {
			return d;
		}
		JSONObject r = BackendServer.ok("");
		r.put("userId", d.getString("userId"));
		r.put("username", d.getString("username"));
		r.put("phone", d.getString("phone"));
		return r;
	}

	private Object login(Map<String, String> p) {
		JSONObject v = s.data.getJSONObject("version");
		String local = p.get("localVersionCode");
		if (local != null && !local.isEmpty() && Integer.parseInt(local) < v.getIntValue("versionCode")) {
			JSONObject r = BackendServer.fail("有新版本" + v.getString("vname") + "，请更新后登录");
			r.put("url", s.baseUrl() + BackendServer.APK_PATH);
			return r;
		}
		JSONObject d = checked(p);
		if (d.containsKey("success")) {
			return d;
		}
		d.put("baiduId", p.get("baiduId"));
		d.put("channelId", p.get("channelId"));
		JSONObject user = new JSONObject(true);
		user.put("id", d.getString("userId"));
		user.put("username", d.getString("username"));
		user.put("phone", d.getString("phone"));
		user.put("personId", d.getString("personId"));
		JSONObject r = BackendServer.ok("登录成功");
		r.put("user", user);
		return r;
	}
}
