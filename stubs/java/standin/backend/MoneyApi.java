// Part of the backend stand-in (see BackendServer): income, withdrawals, promotion, the driver's
// service record, and the payment page. The payment service itself is not rebuilt: its page only
// says the payment was not made, and nothing here marks a recharge paid.
package standin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MoneyApi {
	private final BackendServer s;

	MoneyApi(BackendServer s) {
		this.s = s;
	}

	void register() {
		s.route("pay/alipayapi.action", this::payPage);
		s.route("account/list-recharge.action", this::records);
		s.route("applyCash/create.action", this::applyCash);
		s.route("applyCash/find.action", this::cashList);
		s.route("promoter/find-promoter.action", this::partners);
		s.route("promoter/find-promoters.action", this::promotionIncome);
		s.route("person/person-myService.action", this::myService);
	}

	private JSONObject driver(Map<String, String> p) {
		JSONObject d = s.driver(p);
		if (d == null) {
			throw new IllegalArgumentException("用户不存在");
		}
		return d;
	}

	/** The payment service's page, which stands in for it and takes no payment. */
	private Object payPage(Map<String, String> p) {
		JSONObject d = driver(p);
		return "<html><head><meta charset=\"utf-8\"></head><body><h3>在线充值</h3><p>司机："
				+ d.getString("xname") + "</p><p>充值金额：" + p.get("total_fee")
				+ " 元</p><p>支付服务暂不可用，本次未支付，余额未变。</p></body></html>";
	}

	/** Recharges (type 1, with the balance and today's day of month) or spending (2), 1-based pages. */
	private Object records(Map<String, String> p) {
		JSONObject d = driver(p);
		boolean recharges = "1".equals(p.get("type"));
		JSONArray rows = BackendServer.array(d, recharges ? "recharges" : "spending");
		JSONObject r = BackendServer.ok("");
		if (recharges) {
			double sum = 0;
			for (Object o : rows) {
				sum += ((JSONObject) o).getDoubleValue("rechargeAmount");
			}
			r.put("rechargeNum", sum);
			r.put("amount", d.get("balance"));
			r.put("cDay", s.today().getDayOfMonth());
		}
		r.put("rows", BackendServer.page(rows, p.get("beginIndex"), p.get("resultSize"), 1));
		return r;
	}

	/** A withdrawal of whole hundreds, at most the balance. */
	private Object applyCash(Map<String, String> p) {
		JSONObject d = driver(p);
		int amount = Integer.parseInt(p.get("applyAmount"));
		if (amount <= 0 || amount % 100 != 0) {
			return BackendServer.fail("提现金额须为100的整数倍");
		}
		if (amount > d.getDoubleValue("balance")) {
			return BackendServer.fail("余额不足");
		}
		d.put("balance", d.getDoubleValue("balance") - amount);
		JSONObject w = new JSONObject(true);
		w.put("applyAmount", amount);
		w.put("createTime", BackendServer.now());
		w.put("istatus", "审核中");
		w.put("houseHold", p.get("houseHold"));
		w.put("bankCardNum", p.get("bankCardNum"));
		w.put("bankName", p.get("bankName"));
		BackendServer.array(d, "withdrawals").add(0, w);
		return BackendServer.ok("提现申请已提交");
	}

	/** The withdrawals, newest first. */
	private Object cashList(Map<String, String> p) {
		JSONObject r = BackendServer.ok("");
		r.put("rows", BackendServer.page(BackendServer.array(driver(p), "withdrawals"), p.get("page"), p.get("rows"), 1));
		return r;
	}

	/** The partners the driver brought in. */
	private Object partners(Map<String, String> p) {
		JSONArray rows = BackendServer.array(driver(p), "partners");
		JSONObject r = BackendServer.ok("");
		r.put("total", rows.size());
		r.put("rows", BackendServer.page(rows, p.get("page"), p.get("rows"), 1));
		return r;
	}

	/** What the partners' recharges earned the driver. */
	private Object promotionIncome(Map<String, String> p) {
		JSONArray rows = BackendServer.array(driver(p), "promotionIncome");
		double total = 0;
		for (Object o : rows) {
			total += ((JSONObject) o).getDoubleValue("rechargeAmount");
		}
		JSONObject r = BackendServer.ok("");
		r.put("RTotalMoney", total);
		r.put("rows", BackendServer.page(rows, p.get("page"), p.get("rows"), 1));
		return r;
	}

	/** The driver's cancel rate over their orders, refusals, complaints and customer ratings. */
	private Object myService(Map<String, String> p) {
		JSONObject d = driver(p);
		int orders = 0, cancelled = 0;
		for (Object o : s.array("orders")) {
			JSONObject order = (JSONObject) o;
			if (d.getString("personId").equals(order.getString("personId"))) {
				orders++;
				if (OrderApi.CANCELLED.equals(order.getString("istatus"))) {
					cancelled++;
				}
			}
		}
		JSONObject r = BackendServer.ok("");
		r.put("cancelRate", orders == 0 ? "0%" : Math.round(cancelled * 100.0 / orders) + "%");
		r.put("refuseCount", d.getIntValue("refuseCount"));
		r.put("complaintCount", d.getIntValue("complaintCount"));
		int[] stars = new int[6];
		List<Object> comments = new ArrayList<>(BackendServer.array(d, "comments"));
		for (Object o : comments) {
			stars[Math.max(1, Math.min(5, ((JSONObject) o).getIntValue("score_numNum")))]++;
		}
		String[] names = { "", "one", "two", "three", "four", "five" };
		for (int i = 1; i <= 5; i++) {
			r.put(names[i] + "ScoreNum", stars[i]);
		}
		r.put("listComment", comments);
		return r;
	}
}
