// Part of the backend stand-in (see BackendServer): orders through their life cycle
// open (1) -> grabbed 4 -> 16 -> 12 -> 13 -> 14 -> 7 -> reported; cancelled orders go to 5.
package standin.backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class OrderApi {
	static final String OPEN = "1", CANCELLED = "5";
	/** The states in which an order is the driver's current one (until it is reported). */
	static final List<String> CURRENT = Arrays.asList("4", "16", "12", "13", "14", "7");
	private final BackendServer s;

	OrderApi(BackendServer s) {
		this.s = s;
	}

	void register() {
		s.route("orderform/grab-order-list.action", this::grabList);
		s.route("orderform/grab-order.action", this::grab);
		s.route("orderform/all-order.action", this::allOrders);
		s.route("orderform/repair-order.action", this::repair);
		s.route("orderform/look-orderform.action", this::look);
		s.route("orderform/update_istatus.action", this::updateIstatus);
		s.route("orderform/driver-arrive.action", this::arrive);
		s.route("orderform/cancel-order.action", this::cancel);
		s.route("orderform/begin-service.action", this::begin);
		s.route("orderform/up-ktdata.action", this::upKt);
		s.route("orderform/end-service.action", this::end);
		s.route("orderform/submit-order.action", this::submit);
		s.route("orderform/search-orderIstatus.action", this::istatus);
		s.route("password/password-card.action", this::coupon);
		s.route("orderform/app-updatepic.action", this::upload);
		s.route("orderform/get-ktdata.action", this::getKt);
	}

	static String typeStr(JSONObject o) {
		switch (o.getString("orderType")) {
		case "1":
			return "酒后代驾";
		case "2":
			return "商务代驾";
		case "3":
			return "长途代驾";
		default:
			return "旅游代驾";
		}
	}

	static String userTypeStr(JSONObject o) {
		return "8".equals(o.getString("userType")) ? "合作单位客户" : "个人客户";
	}

	private static String istatusStr(String istatus) {
		switch (istatus) {
		case OPEN:
			return "待抢单";
		case "4":
			return "已接单";
		case "16":
			return "前往客户";
		case "12":
			return "已到达";
		case "13":
			return "代驾中";
		case "14":
			return "待付款";
		case "7":
			return "已付款";
		case CANCELLED:
			return "已撤单";
		default:
			return istatus;
		}
	}

	private JSONObject mine(Map<String, String> p, String idKey) {
		JSONObject o = s.order(p.get(idKey));
		if (o == null) {
			throw new IllegalArgumentException("订单不存在");
		}
		return o;
	}

	/** Moves the order on when it is in the state the step starts from. */
	private static JSONObject step(JSONObject o, String from, String to, String refusal) {
		if (!from.equals(o.getString("istatus"))) {
			return BackendServer.fail(refusal);
		}
		o.put("istatus", to);
		return BackendServer.ok("");
	}

	/** Open orders near the given point, nearest first. */
	private Object grabList(Map<String, String> p) {
		double lat = Double.parseDouble(p.get("oplatitude")), lng = Double.parseDouble(p.get("oplongitude"));
		List<JSONObject> rows = new ArrayList<>();
		for (Object x : s.array("orders")) {
			JSONObject o = (JSONObject) x;
			double m = BackendServer.metres(lat, lng, o.getDoubleValue("lat"), o.getDoubleValue("lng"));
			if (OPEN.equals(o.getString("istatus")) && m <= s.data.getDoubleValue("nearbyMetres")) {
				JSONObject row = o.clone();
				row.put("oplatitude", o.get("lat"));
				row.put("oplongitude", o.get("lng"));
				row.put("distance", String.format("%.2f", m / 1000));
				row.put("metres", m);
				rows.add(row);
			}
		}
		rows.sort((a, b) -> Double.compare(a.getDoubleValue("metres"), b.getDoubleValue("metres")));
		JSONObject r = BackendServer.ok("");
		r.put("listAll", new JSONArray(new ArrayList<Object>(rows)));
		return r;
	}

	/** An open order becomes the driver's current one. */
	private Object grab(Map<String, String> p) {
		JSONObject d = s.driver(p);
		JSONObject o = mine(p, "onOrderId");
		if (d == null) {
			return BackendServer.fail("用户不存在");
		}
		if (!OPEN.equals(o.getString("istatus"))) {
			return BackendServer.fail("该订单已被抢走");
		}
		if (s.nowOrder(d.getString("personId")) != null) {
			return BackendServer.fail("您还有未完成的订单");
		}
		o.put("personId", d.getString("personId"));
		o.put("istatus", "4");
		return BackendServer.ok("抢单成功");
	}

	private boolean reported(JSONObject o) {
		return o.getBooleanValue("reported");
	}

	/** Current orders (istatus=4) or the history of the last timeType months, 1-based pages. */
	private Object allOrders(Map<String, String> p) {
		String personId = p.get("personId");
		boolean current = "4".equals(p.get("istatus"));
		LocalDate since = LocalDate.now().withDayOfMonth(1);
		if (!current) {
			since = since.minusMonths(Integer.parseInt(p.getOrDefault("timeType", "1")) - 1);
		}
		List<JSONObject> rows = new ArrayList<>();
		double total = 0, info = 0, vipInfo = 0;
		int infoCount = 0;
		for (Object x : s.array("orders")) {
			JSONObject o = (JSONObject) x;
			if (!personId.equals(o.getString("personId"))) {
				continue;
			}
			boolean isCurrent = CURRENT.contains(o.getString("istatus")) && !reported(o);
			if (current != isCurrent) {
				continue;
			}
			if (!current && LocalDate.parse(o.getString("createTime").substring(0, 10)).isBefore(since)) {
				continue;
			}
			JSONObject row = o.clone();
			row.put("opistatus", istatusStr(o.getString("istatus")));
			double shouldInfo = Math.round(o.getDoubleValue("price") * s.data.getDoubleValue("infoRate") * 100) / 100.0;
			row.put("shouldInfo", shouldInfo);
			rows.add(row);
			total += o.getDoubleValue("price");
			info += shouldInfo;
			if (shouldInfo > 0) {
				infoCount++;
			}
			if ("8".equals(o.getString("userType"))) {
				vipInfo += shouldInfo;
			}
		}
		rows.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
		JSONObject r = BackendServer.ok("");
		r.put("count", rows.size());
		r.put("totalcost", total);
		r.put("currentcount", infoCount);
		r.put("vipcount", vipInfo);
		r.put("totalcostcurrent", info);
		r.put("listAll", BackendServer.page(rows, p.get("beginIndex"), p.get("resultSize"), 1));
		return r;
	}

	/** An order the driver enters; it becomes the driver's current order. */
	private Object repair(Map<String, String> p) {
		JSONObject d = s.driver(p);
		if (d == null) {
			return BackendServer.fail("用户不存在");
		}
		if (s.nowOrder(d.getString("personId")) != null) {
			return BackendServer.fail("您还有未完成的订单，不能补单");
		}
		int max = 1000;
		for (Object x : s.array("orders")) {
			max = Math.max(max, Integer.parseInt(((JSONObject) x).getString("id")));
		}
		JSONObject o = new JSONObject(true);
		o.put("id", String.valueOf(max + 1));
		o.put("istatus", "4");
		o.put("type", p.get("type"));
		o.put("orderType", p.get("orderType"));
		o.put("userType", "1");
		o.put("userClass", "1");
		o.put("accountType", "2");
		o.put("personId", d.getString("personId"));
		o.put("userName", "");
		o.put("userTelphone", p.get("tel"));
		o.put("startAddress", p.get("startAddress"));
		o.put("endAddress", p.get("endAddress"));
		o.put("appointmentTime", p.get("appointmentTime"));
		o.put("createTime", BackendServer.now());
		o.put("price", Double.parseDouble(p.get("realCosts")));
		o.put("lat", d.get("lat"));
		o.put("lng", d.get("lng"));
		s.array("orders").add(o);
		return BackendServer.ok("补单成功");
	}

	/** The whole order. */
	private Object look(Map<String, String> p) {
		JSONObject o = mine(p, "id");
		JSONObject f = o.clone();
		f.put("istatusStr", istatusStr(o.getString("istatus")));
		f.put("orderTypeStr", typeStr(o));
		f.put("userTypeStr", userTypeStr(o));
		f.put("userClassStr", new String[] { "", "普通会员", "白银会员", "黄金会员", "钻石会员" }[o.getIntValue("userClass")]);
		JSONObject kt = o.getJSONObject("kt");
		f.put("djKm", kt == null ? "0" : String.format("%.2f", kt.getDoubleValue("currentKm") / 1000));
		f.putIfAbsent("codeCosts", "0");
		f.putIfAbsent("code", "");
		f.putIfAbsent("type", "1");
		f.put("callInPhone", o.getString("userTelphone"));
		JSONObject r = BackendServer.ok("");
		r.put("orderform", f);
		return r;
	}

	/** Contact the customer (4 to 16) or cash received (14 to 7). */
	private Object updateIstatus(Map<String, String> p) {
		JSONObject o = mine(p, "id");
		String to = p.get("istatus");
		JSONObject r = "16".equals(to) ? step(o, "4", "16", "订单状态不正确")
				: "7".equals(to) ? step(o, "14", "7", "订单尚未结束，不能收款") : BackendServer.fail("订单状态不正确");
		if (r.getBooleanValue("success") && p.get("accountType") != null) {
			o.put("accountType", p.get("accountType"));
		}
		return r;
	}

	/** The driver is at the customer (16 to 12). */
	private Object arrive(Map<String, String> p) {
		return step(mine(p, "orderId"), "16", "12", "订单状态不正确");
	}

	/** Cancel at any state but 14 (ended, unpaid). */
	private Object cancel(Map<String, String> p) {
		JSONObject o = mine(p, "id");
		String istatus = o.getString("istatus");
		if ("14".equals(istatus) || "7".equals(istatus) || CANCELLED.equals(istatus)) {
			return BackendServer.fail("订单已结束，不能撤单");
		}
		o.put("istatus", CANCELLED);
		o.put("cancelReason", p.get("cancelReason"));
		o.put("extCost", p.get("extCost"));
		return BackendServer.ok("撤单成功");
	}

	/** Start driving (12 to 13), answering the tariff. */
	private Object begin(Map<String, String> p) {
		JSONObject o = mine(p, "orderId");
		JSONObject r = step(o, "12", "13", "订单状态不正确，不能开始代驾");
		if (!r.getBooleanValue("success")) {
			return r;
		}
		JSONObject t = s.data.getJSONObject("tariff");
		for (String k : new String[] { "wnum", "wbasicCosts", "onum", "obasicCosts", "snum" }) {
			r.put(k, t.getIntValue(k));
		}
		r.put("sprice", t.getDoubleValue("sprice"));
		r.put("waitAdd", o.getIntValue("waitSec"));
		JSONObject standard = new JSONObject(true);
		standard.put("sprice", t.getDoubleValue("sprice"));
		r.put("toolStandard", standard);
		r.put("msg", "开始代驾");
		o.put("beginTime", BackendServer.now());
		return r;
	}

	/** The running figures of the meter. */
	private Object upKt(Map<String, String> p) {
		JSONObject o = mine(p, "orderId");
		if (!"13".equals(o.getString("istatus"))) {
			return BackendServer.fail("订单不在代驾中");
		}
		JSONObject kt = new JSONObject(true);
		for (String k : new String[] { "waitSec", "waitCost", "currentCost", "currentKm", "tprice", "sprice", "xpoint", "ypoint" }) {
			kt.put(k, p.get(k));
		}
		o.put("kt", kt);
		o.put("waitSec", p.get("waitSec"));
		return BackendServer.ok("");
	}

	/** End driving (13 to 14); the fare is the meter's last figure. */
	private Object end(Map<String, String> p) {
		JSONObject o = mine(p, "orderId");
		JSONObject r = step(o, "13", "14", "订单不在代驾中");
		if (r.getBooleanValue("success")) {
			JSONObject kt = o.getJSONObject("kt");
			double fare = kt == null ? s.data.getJSONObject("tariff").getDoubleValue("sprice") : kt.getDoubleValue("currentCost");
			o.put("price", fare);
			if (p.get("endAddress") != null && !p.get("endAddress").isEmpty()) {
				o.put("endAddress", p.get("endAddress"));
			}
			o.put("endTime", BackendServer.now());
		}
		return r;
	}

	/** The driver's report, once paid (or at 14 for orderType 2 and 3). */
	private Object submit(Map<String, String> p) {
		JSONObject o = mine(p, "orderId");
		String istatus = o.getString("istatus");
		boolean payable = "7".equals(istatus) || ("14".equals(istatus) && !"1".equals(o.getString("orderType")));
		if (!payable || reported(o)) {
			return BackendServer.fail("本单未付款，不能报单");
		}
		if ("8".equals(o.getString("userType")) && o.getString("picture") == null) {
			return BackendServer.fail("请先上传图片");
		}
		JSONObject report = new JSONObject(true);
		report.putAll(p);
		report.remove("password");
		o.put("report", report);
		o.put("reported", true);
		if (p.get("realUserCosts") != null && !p.get("realUserCosts").isEmpty()) {
			o.put("price", Double.parseDouble(p.get("realUserCosts")));
		} else if (p.get("totalCosts") != null && !p.get("totalCosts").isEmpty()) {
			o.put("price", Double.parseDouble(p.get("totalCosts")));
		}
		JSONObject r = BackendServer.ok("报单成功");
		r.put("orderform", o);
		return r;
	}

	/** The state, polled while waiting for an online payment. */
	private Object istatus(Map<String, String> p) {
		JSONObject r = BackendServer.ok("");
		r.put("istatus", mine(p, "id").getString("istatus"));
		return r;
	}

	/** A coupon code read from the customer's QR code, at 14. */
	private Object coupon(Map<String, String> p) {
		JSONObject o = mine(p, "orderId");
		if (!"14".equals(o.getString("istatus"))) {
			return BackendServer.fail("订单状态不正确");
		}
		for (Object x : s.array("coupons")) {
			JSONObject c = (JSONObject) x;
			if (c.getString("code").equals(p.get("password"))) {
				if (c.getBooleanValue("used")) {
					return BackendServer.fail("该优惠券已使用");
				}
				c.put("used", true);
				o.put("code", c.getString("code"));
				o.put("codeCosts", c.getString("value"));
				o.put("price", Math.max(0, o.getDoubleValue("price") - c.getDoubleValue("value")));
				return BackendServer.ok("优惠券有效，优惠" + c.getString("value") + "元");
			}
		}
		return BackendServer.fail("优惠券无效");
	}

	/** The report's picture (multipart), linked to the order by id. */
	private Object upload(Map<String, String> p) {
		JSONObject o = mine(p, "id");
		String bytes = p.get("file.size");
		if (bytes == null || "0".equals(bytes)) {
			return BackendServer.fail("没有收到图片");
		}
		String name = "order_" + o.getString("id") + "_" + p.get("file");
		o.put("picture", name);
		JSONObject r = BackendServer.ok("");
		r.put("filename", name);
		return r;
	}

	/** The meter's last figures. */
	private Object getKt(Map<String, String> p) {
		JSONObject r = BackendServer.ok("");
		r.put("ktinfo", mine(p, "orderId").getJSONObject("kt"));
		return r;
	}
}
