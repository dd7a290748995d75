// Part of the backend stand-in (see BackendServer): login and the driver's account.
package standin.backend;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

class AccountApi {
	private final BackendServer s;

	AccountApi(BackendServer s) {
		this.s = s;
	}

	void register() {
		s.route("person/person-selectUserId.action", this::selectUserId);
		s.route("person/person-login.action", this::login);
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
