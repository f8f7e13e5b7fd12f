/*
 * Stand-in for the app's servers (stubs/): the SOAP methods of the SMS tools and the address book.
 * Sending an SMS is the server's business: each message it is asked to send is recorded per number
 * (in the sender's sent box, and in the inbox of a user with that mobile), and that record is what
 * a later read shows. No phone network is involved.
 */
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Sms {
	final Store store;
	final Office office;

	public Sms(Store store) {
		this.store = store;
		this.office = new Office(store);
	}

	public String ifshendduanxin(Map<String, String> p) {
		Map<String, String> u = store.first("users", "LOGINID", p.get("loginid"));
		return u != null && "1".equals(u.get("SMS")) ? "ok" : "nook";
	}

	/** Records one SMS of the sender to a number. */
	void record(Map<String, String> sender, String tel, String content) {
		Map<String, String> to = store.first("users", "MOBILE", tel);
		store.table("xiaoxi").add(ChatServer.row("ID", office.nextId("xiaoxi", "ID", "X"), "TID", store.next("xiaoxi", "TID"), "TYPE", "1", "TITLE", "",
				"NEIRONG", content, "SENDEMPID", sender.get("EMPID"), "SENDNAME", sender.get("NAME"), "TOEMPID", to == null ? "" : to.get("EMPID"),
				"TOTEL", tel, "MSDATE", Office.now(), "JSDEL", "0", "FSDEL", "0"));
	}

	/** Records each (number, text) pair as sent by the employee; the reply the user is shown. */
	String send(Map<String, String> p, List<String[]> pairs) {
		if (ifshendduanxin(p).equals("nook")) {
			return "请先开通短信发送功能";
		}
		Map<String, String> sender = store.first("users", "EMPID", p.get("empid"));
		for (String[] pair : pairs) {
			record(sender, pair[0], pair[1]);
		}
		return "发送成功" + pairs.size() + "条";
	}

	/** One text to many: "tel-name," for each number. */
	public String sendduanxin(Map<String, String> p) {
		List<String[]> pairs = new ArrayList<>();
		for (String part : p.get("dianhuas").split(",")) {
			if (!part.isEmpty()) {
				pairs.add(new String[] { part.split("-", 2)[0], p.get("neirong") });
			}
		}
		return send(p, pairs);
	}

	/** A text per number: "tel###text#@#" for each. */
	public String sendduanxinfenfa(Map<String, String> p) {
		List<String[]> pairs = new ArrayList<>();
		for (String part : p.get("dxstr").split("#@#")) {
			if (!part.isEmpty()) {
				pairs.add(part.split("###", 2));
			}
		}
		return send(p, pairs);
	}

	/** Messages of a type, received ("js") or sent ("fs"), newest first. */
	public String getxiaoxi(Map<String, String> p) {
		boolean js = p.get("jsorfs").equals("js");
		List<Map<String, String>> rows = office.rows("xiaoxi", "TYPE", p.get("type"), js ? "TOEMPID" : "SENDEMPID", p.get("empid"),
				js ? "JSDEL" : "FSDEL", "0");
		return Store.xml(Notices.page(rows, p.get("tid"), p.get("num")), "ID", "TITLE", "NEIRONG", "SENDNAME", "MSDATE", "TID");
	}

	public String delxiaoxi(Map<String, String> p) {
		Map<String, String> r = store.first("xiaoxi", "ID", p.get("id"));
		if (r == null) {
			return "nook";
		}
		r.put(p.get("jsorfs").equals("js") ? "JSDEL" : "FSDEL", "1");
		return "ok";
	}

	/** Replies that phones sent to this login's messages, newest first, below the cursor id. */
	public String getduanxinhf(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : store.where("smsreply", "LOGINID", p.get("loginid"))) {
			Map<String, String> row = new java.util.LinkedHashMap<>(r);
			row.put("TID", r.get("ID"));
			rows.add(row);
		}
		return Store.xml(Notices.page(rows, p.get("id"), p.get("num")), "SHOUJIHAO", "FSCONTENT", "HFTIME", "ID");
	}

	public String getdxtixing(Map<String, String> p) {
		return Store.xml(store.where("tixing", "LOGINID", p.get("loginid")), "ID", "RILI", "RIQI", "JIESHOUSHOUJI", "NEIRONG");
	}

	public String addtixing(Map<String, String> p) {
		if (!p.get("riqi").matches("\\d{1,2}-\\d{1,2}")) {
			return "日期错误";
		}
		store.table("tixing").add(ChatServer.row("ID", office.nextId("tixing", "ID", "R"), "LOGINID", p.get("loginid"), "EMPID", p.get("empid"),
				"DEPTID", p.get("deptid"), "RILI", p.get("rili"), "RIQI", p.get("riqi"), "NEIRONG", p.get("neirong"), "JIESHOUSHOUJI", p.get("shouji")));
		return "ok";
	}

	public String deltixing(Map<String, String> p) {
		return store.table("tixing").removeIf(r -> r.get("ID").equals(p.get("id"))) ? "ok" : "nook";
	}

	public String tongxunlutype(Map<String, String> p) {
		return Store.xml(store.where("contactgroup", "EMPID", p.get("empid")), "TYPENAME_NVARCHAR", "ID_NVARCHAR");
	}

	public String gettongxunlubytypeid(Map<String, String> p) {
		return Store.xml(office.rows("contact", "EMPID", p.get("empid"), "CONTACTRELATION", p.get("fenzhuid")), "ID", "CONTACTNAME", "CONTACTTELE");
	}

	public String gettongxulubyid(Map<String, String> p) {
		Map<String, String> r = store.first("contact", "ID", p.get("id"));
		return r == null ? "nodata" : Store.xml(List.of(r), "CONTACTNAME", "CONTACTTELE", "CONTACTFAMTELE", "CONTACTCOMPANY",
				"CONTACTCOMPANYTELE", "CONTACTEMAIL", "CONTACTFAX", "CONTACTBIRTHDAY", "CONTACTRELATION");
	}

	public String addtongxunlu(Map<String, String> p) {
		if (p.get("name").trim().isEmpty() || p.get("tel").trim().isEmpty()) {
			return "nook";
		}
		Map<String, String> r = p.get("id").isEmpty() ? null : store.first("contact", "ID", p.get("id"));
		if (r == null) {
			r = ChatServer.row("ID", office.nextId("contact", "ID", "T"), "EMPID", p.get("empid"));
			store.table("contact").add(r);
		}
		String[][] fields = { { "CONTACTNAME", "name" }, { "CONTACTTELE", "tel" }, { "CONTACTFAMTELE", "zuoji" }, { "CONTACTCOMPANY", "gongshi" },
				{ "CONTACTCOMPANYTELE", "gongshidianhua" }, { "CONTACTEMAIL", "youxiang" }, { "CONTACTFAX", "chuanzhen" },
				{ "CONTACTBIRTHDAY", "shenri" }, { "CONTACTRELATION", "fenzhuid" } };
		for (String[] f : fields) {
			r.put(f[0], p.get(f[1]));
		}
		return "ok";
	}

	public String deltongxunlu(Map<String, String> p) {
		return store.table("contact").removeIf(r -> r.get("ID").equals(p.get("id"))) ? "ok" : "nook";
	}
}
