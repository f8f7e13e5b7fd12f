/*
 * Stand-in for the app's servers (stubs/): the SOAP methods of log-in and the account screens.
 */
package stubs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the log-in and account calls from the shared Store's users table, matching a login name
 * against LOGINID or LOGINID2; the update calls change the user row in place and return status
 * strings rather than throwing.
 */
public class Account {
	final Store store;

	public Account(Store store) {
		this.store = store;
	}

	Map<String, String> user(String loginName) {
		if (loginName.isEmpty()) {
			return null;
		}
		for (Map<String, String> u : store.table("users")) {
			if (loginName.equals(u.get("LOGINID")) || loginName.equals(u.get("LOGINID2"))) {
				return u;
			}
		}
		return null;
	}

	public String getnewbanben(Map<String, String> p) {
		String version = store.setting("VERSION");
		return version.equals(p.get("oldbanben")) ? "NONEW" : store.setting("APKURL") + "|" + version;
	}

	public String login(Map<String, String> p) {
		Map<String, String> u = user(p.get("username"));
		if (u == null || !u.get("PASSWORD").equals(p.get("userpwd"))) {
			return "loginerror";
		}
		Map<String, String> record = new LinkedHashMap<>(u);
		record.put("FUWUQINAME", store.setting("FUWUQINAME"));
		return Store.xml(List.of(record), "EMPID", "LOGINID", "LOGINID2", "NAME", "DEPARTMENT", "DEPTNAME", "TYPE", "PHOTO",
				"TOKEN", "FUWUQINAME");
	}

	public String getmysonemp(Map<String, String> p) {
		Map<String, String> parent = store.first("users", "EMPID", p.get("myempid"));
		Map<String, String> son = parent == null ? null : store.first("users", "EMPID", parent.get("SONEMPID"));
		return son == null ? "error" : son.get("EMPID") + "|" + son.get("LOGINID");
	}

	public String uppwd(Map<String, String> p) {
		Map<String, String> u = store.first("users", "EMPID", p.get("empid"));
		if (u == null || !u.get("TOKEN").equals(p.get("token")) || p.get("newmima").isEmpty()) {
			return "修改失败";
		}
		u.put("PASSWORD", p.get("newmima"));
		return "修改成功！";
	}

	public String upnewloginid(Map<String, String> p) {
		Map<String, String> u = store.first("users", "TOKEN", p.get("token"));
		String newid = p.get("newid").trim();
		if (u == null) {
			return "绑定失败";
		}
		if (newid.isEmpty()) {
			return "帐号不能为空";
		}
		Map<String, String> other = user(newid);
		if (other != null && other != u) {
			return "该帐号已存在";
		}
		u.put("LOGINID2", newid);
		return "绑定成功";
	}

	public String upphoto(Map<String, String> p) {
		Map<String, String> u = store.first("users", "EMPID", p.get("empid"));
		if (u == null) {
			return "修改失败";
		}
		u.put("PHOTO", p.get("photo"));
		return "修改成功";
	}
}
