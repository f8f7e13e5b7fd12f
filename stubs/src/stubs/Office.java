/*
 * Stand-in for the app's servers (stubs/): the SOAP methods of the office screens.
 */
package stubs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Office {
	final Store store;

	public Office(Store store) {
		this.store = store;
	}

	int count(String table, String... colsAndValues) {
		int n = 0;
		for (Map<String, String> r : store.table(table)) {
			boolean match = true;
			for (int i = 0; i < colsAndValues.length; i += 2) {
				match &= colsAndValues[i + 1].equals(r.get(colsAndValues[i]));
			}
			n += match ? 1 : 0;
		}
		return n;
	}

	/** The user's pending counts: to sign, to circulate, to receive, unread messages, unread announcements, declarations to review. */
	public String gettixing(Map<String, String> p) {
		String empid = p.get("empid");
		int unsigned = count("qianshou", "EMPID", empid, "QSSTATE", "0");
		int unread = 0;
		for (Map<String, String> g : store.where("gonggao", "DEPTID", p.get("deptid"))) {
			unread += new Notices(store).read(g.get("ID"), empid) ? 0 : 1;
		}
		return unsigned + "|" + count("chuanyue", "EMPID", empid, "STATE", "0") + "|" + unsigned + "|"
				+ count("liuyan", "TOEMPID", empid, "READ", "0") + "|" + unread
				+ "|" + count("shenbao", "SPR", empid, "STATEOF", "1");
	}

	/** The rows of a table that match all the columns and values given. */
	List<Map<String, String>> rows(String table, String... colsAndValues) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> r : store.table(table)) {
			boolean match = true;
			for (int i = 0; i < colsAndValues.length; i += 2) {
				match &= colsAndValues[i + 1].equals(r.get(colsAndValues[i]));
			}
			if (match) {
				found.add(r);
			}
		}
		return found;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A date and time as the client sends it ("2024-1-5 9:5:00"), written "yyyy-MM-dd HH:mm:ss". */
	static String time(String sent) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyy-M-d H:m:s").parse(sent.trim()));
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad time " + sent);
		}
	}

	String nextId(String table, String col, String prefix) {
		return prefix + String.format("%02d", store.next(table, col, prefix));
	}

	/** The documents that a per-employee table (sign or circulation state) lists for the employee in that state. */
	String documents(String table, String stateCol, Map<String, String> p) {
		List<Map<String, String>> docs = new ArrayList<>();
		for (Map<String, String> r : rows(table, "EMPID", p.get("p_empid"), stateCol, p.get("p_state"))) {
			docs.add(store.first("gongwen", "ID", r.get("GWID")));
		}
		return Store.xml(Notices.page(docs, p.get("p_tid"), p.get("p_pageSize")), "TID", "ID", "GNAME", "ENAME", "FABUDATE");
	}

	public String GetGongwenList(Map<String, String> p) {
		return documents("qianshou", "QSSTATE", p);
	}

	public String QianshouGongwen(Map<String, String> p) {
		List<Map<String, String>> mine = rows("qianshou", "EMPID", p.get("p_empid"), "GWID", p.get("p_gwid"));
		if (mine.isEmpty()) {
			return "nook";
		}
		mine.get(0).put("QSSTATE", "1");
		return "ok";
	}

	public String GetChuanyueList(Map<String, String> p) {
		return documents("chuanyue", "STATE", p);
	}

	/** The holder's step is done; p_lzstate "1" hands the document to p_targetid, "2" ends the circulation. */
	public String ChuanyueGongwen(Map<String, String> p) {
		List<Map<String, String>> mine = rows("chuanyue", "EMPID", p.get("p_empid"), "GWID", p.get("p_gwid"), "STATE", "0");
		if (mine.isEmpty() || p.get("p_lzstate").equals("1") && store.first("users", "EMPID", p.get("p_targetid")) == null) {
			return "nook";
		}
		mine.get(0).put("STATE", "1");
		if (p.get("p_lzstate").equals("1")) {
			store.table("chuanyue").add(ChatServer.row("GWID", p.get("p_gwid"), "EMPID", p.get("p_targetid"), "STATE", "0"));
		}
		return "ok";
	}

	public String getpaigongpeople(Map<String, String> p) {
		return Store.xml(store.where("users", "DEPARTMENT", p.get("deptid")), "NAME", "EMPID");
	}

	/** Received ("2") or sent ("1") messages, newest first; listing the received ones marks them read. */
	public String getmyliuyan(Map<String, String> p) {
		String empid = p.get("empid");
		List<Map<String, String>> list = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		for (Map<String, String> r : p.get("type").equals("2") ? rows("liuyan", "TOEMPID", empid, "TODEL", "0")
				: rows("liuyan", "FROMEMPID", empid, "FROMDEL", "0")) {
			if (!seen.contains(r.get("ID"))) {
				seen.add(r.get("ID"));
				Map<String, String> row = new LinkedHashMap<>(r);
				row.put("FBR", store.first("users", "EMPID", r.get("FROMEMPID")).get("NAME"));
				list.add(row);
			}
		}
		List<Map<String, String>> page = Notices.page(list, p.get("tid"), p.get("num"));
		for (Map<String, String> r : page) {
			if (p.get("type").equals("2")) {
				rows("liuyan", "ID", r.get("ID"), "TOEMPID", empid).get(0).put("READ", "1");
			}
		}
		return Store.xml(page, "TID", "ID", "CONTEXT", "FBR", "FABUDATE");
	}

	public String delliuyan(Map<String, String> p) {
		boolean sender = p.get("type").equals("1");
		List<Map<String, String>> mine = rows("liuyan", "ID", p.get("id"), sender ? "FROMEMPID" : "TOEMPID", p.get("empid"));
		for (Map<String, String> r : mine) {
			r.put(sender ? "FROMDEL" : "TODEL", "1");
		}
		return mine.isEmpty() ? "NOOK" : "OK";
	}

	public String addliuyanhf(Map<String, String> p) {
		if (store.first("liuyan", "ID", p.get("lyid")) == null) {
			return "NOOK";
		}
		store.table("liuyanhf").add(ChatServer.row("LYID", p.get("lyid"), "EMPID", p.get("froempid"), "TEXT", p.get("lycontext"), "TIME", now()));
		return "OK";
	}

	public String addliuyan(Map<String, String> p) {
		String id = nextId("liuyan", "ID", "LY");
		String tid = store.next("liuyan", "TID");
		for (String to : p.get("jieshouren").split(",")) {
			if (store.first("users", "EMPID", to) == null) {
				return "nook";
			}
		}
		for (String to : p.get("jieshouren").split(",")) {
			store.table("liuyan").add(ChatServer.row("ID", id, "TID", tid, "FROMEMPID", p.get("empid"), "TOEMPID", to, "CONTEXT",
					p.get("context"), "FABUDATE", now(), "READ", "0", "FROMDEL", "0", "TODEL", "0"));
		}
		return "ok";
	}

	/** The message and its replies as text. */
	public String getliuyanhf(Map<String, String> p) {
		Map<String, String> m = store.first("liuyan", "ID", p.get("lyid"));
		if (m == null) {
			return "nodata";
		}
		StringBuilder sb = new StringBuilder(name(m.get("FROMEMPID")) + " " + m.get("FABUDATE") + "：" + m.get("CONTEXT"));
		for (Map<String, String> r : store.where("liuyanhf", "LYID", p.get("lyid"))) {
			sb.append("\n回复 ").append(name(r.get("EMPID"))).append(" ").append(r.get("TIME")).append("：").append(r.get("TEXT"));
		}
		return sb.toString();
	}

	String name(String empid) {
		return store.first("users", "EMPID", empid).get("NAME");
	}

	/** The employee's arrangements, latest first; after the cursor only earlier ones. */
	public String GetRCAP(Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : store.where("rcap", "EMPID", p.get("empid"))) {
			if (p.get("datetime").isEmpty() || r.get("IMPLEMENTTIME_DATETIME").compareTo(time(p.get("datetime"))) < 0) {
				list.add(r);
			}
		}
		list.sort((a, b) -> b.get("IMPLEMENTTIME_DATETIME").compareTo(a.get("IMPLEMENTTIME_DATETIME")));
		return Store.xml(list.subList(0, Math.min(list.size(), Integer.parseInt(p.get("nums")))), "ID_NVARCHAR",
				"CONTENT_NVARCHAR", "IMPLEMENTTIME_DATETIME");
	}

	public String getRCAPbyid(Map<String, String> p) {
		Map<String, String> r = store.first("rcap", "ID_NVARCHAR", p.get("id"));
		return r == null ? "nodata" : Store.xml(List.of(r), "ID_NVARCHAR", "CONTENT_NVARCHAR", "IMPLEMENTTIME_DATETIME", "TEL");
	}

	public String addrcap(Map<String, String> p) {
		if (p.get("neirong").trim().isEmpty()) {
			return "内容不能为空";
		}
		Map<String, String> r = p.get("id").isEmpty() ? null : store.first("rcap", "ID_NVARCHAR", p.get("id"));
		if (r == null) {
			r = ChatServer.row("ID_NVARCHAR", nextId("rcap", "ID_NVARCHAR", "RC"), "EMPID", p.get("empid"), "TEL", "");
			store.table("rcap").add(r);
		}
		r.put("CONTENT_NVARCHAR", p.get("neirong"));
		r.put("IMPLEMENTTIME_DATETIME", time(p.get("fsdatetime")));
		return p.get("id").isEmpty() ? "添加成功" : "修改成功";
	}

	public String delrcap(Map<String, String> p) {
		return store.table("rcap").removeIf(r -> r.get("ID_NVARCHAR").equals(p.get("id"))) ? "ok" : "nook";
	}

	/** Up to num rows after the cursor tid, by the number in column col, ascending. */
	static List<Map<String, String>> after(List<Map<String, String>> rows, String col, String tid, String num) {
		List<Map<String, String>> page = Talk.after(rows, col, tid);
		return page.subList(0, Math.min(page.size(), Integer.parseInt(num)));
	}

	/** Whether the car has an approved booking, other than id, overlapping begin..end. */
	boolean booked(String car, String begin, String end, String id) {
		for (Map<String, String> r : rows("celi", "CARID_NVARCHAR", car, "STATE", "1")) {
			if (!r.get("ID_NVARCHAR").equals(id) && r.get("APPLYBEGINTIME_DATE").compareTo(end) < 0
					&& begin.compareTo(r.get("APPLYENDTIME_DATE")) < 0) {
				return true;
			}
		}
		return false;
	}

	/** My requests (type "0") or the department's to review ("1") in a state, with the car's name. */
	public String getceliangxinxi(Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : p.get("type").equals("0") ? rows("celi", "CREATEEMPID", p.get("empid"), "STATE", p.get("state"))
				: rows("celi", "DEPTID", p.get("deptid"), "STATE", p.get("state"))) {
			Map<String, String> row = new LinkedHashMap<>(r);
			row.put("CARNAME", store.first("cars", "ID", r.get("CARID_NVARCHAR")).get("CARNAME"));
			list.add(row);
		}
		return Store.xml(after(list, "TID_INT", p.get("tid"), p.get("num")), "ID_NVARCHAR", "CREATEEMPNAME_NVARCHAR", "CARNAME",
				"APPLYBEGINTIME_DATE", "APPLYENDTIME_DATE", "APPLYREASON_NVARCHAR", "TID_INT");
	}

	public String delcelixinxi(Map<String, String> p) {
		return store.table("celi").removeIf(r -> r.get("ID_NVARCHAR").equals(p.get("id"))) ? "ok" : "nook";
	}

	/** Approve ("1") or refuse ("2"); a car already booked for that time can't be approved ("eok"). */
	public String shcelixinxi(Map<String, String> p) {
		Map<String, String> r = store.first("celi", "ID_NVARCHAR", p.get("id"));
		if (r == null) {
			return "nook";
		}
		if (p.get("state").equals("1")
				&& booked(r.get("CARID_NVARCHAR"), r.get("APPLYBEGINTIME_DATE"), r.get("APPLYENDTIME_DATE"), r.get("ID_NVARCHAR"))) {
			return "eok";
		}
		r.put("STATE", p.get("state"));
		r.put("SHREN", p.get("shren"));
		return "ok";
	}

	public String getallcars(Map<String, String> p) {
		return Store.xml(store.where("cars", "DEPTID", p.get("deptid")), "CARNAME", "ID");
	}

	public String getcelixinxibyid(Map<String, String> p) {
		Map<String, String> r = store.first("celi", "ID_NVARCHAR", p.get("id"));
		if (r == null) {
			return "nodata";
		}
		Map<String, String> row = new LinkedHashMap<>(r);
		row.put("BDATETIME", r.get("APPLYBEGINTIME_DATE"));
		row.put("EDATETIME", r.get("APPLYENDTIME_DATE"));
		return Store.xml(List.of(row), "APPLYREASON_NVARCHAR", "BDATETIME", "EDATETIME", "CARID_NVARCHAR");
	}

	/** A new request, or an edit (which goes back to 未审批); "errdate" when it ends before it begins. */
	public String addcelixinxi(Map<String, String> p) {
		String begin = time(p.get("btime")), end = time(p.get("etime"));
		if (end.compareTo(begin) <= 0) {
			return "errdate";
		}
		if (booked(p.get("carid"), begin, end, p.get("id"))) {
			return "eok";
		}
		Map<String, String> r = p.get("id").isEmpty() ? null : store.first("celi", "ID_NVARCHAR", p.get("id"));
		if (r == null) {
			r = ChatServer.row("ID_NVARCHAR", nextId("celi", "ID_NVARCHAR", "CL"), "TID_INT", store.next("celi", "TID_INT"),
					"DEPTID", p.get("deptid"), "CREATEEMPID", p.get("empid"), "CREATEEMPNAME_NVARCHAR", p.get("uname"), "SHREN", "");
			store.table("celi").add(r);
		}
		r.put("CARID_NVARCHAR", p.get("carid"));
		r.put("APPLYBEGINTIME_DATE", begin);
		r.put("APPLYENDTIME_DATE", end);
		r.put("APPLYREASON_NVARCHAR", p.get("yy"));
		r.put("STATE", "0");
		return "ok";
	}

	/** Tasks I received ("0") or published ("1") in a state. */
	public String Getpaigongxx(Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : rows("paigong", "TASKSTATE_INT", p.get("taskstate"))) {
			if (p.get("peopletype").equals("1") ? r.get("CEMPID").equals(p.get("empid"))
					: List.of(r.get("RECEIVEEMPID_NVARCHAR").split(",")).contains(p.get("empid"))) {
				list.add(r);
			}
		}
		return Store.xml(after(list, "TID_INT", p.get("tid"), p.get("nums")), "ID_NVARCHAR", "RECEIVEEVALUATE", "TASKTITLE_NVARCHAR",
				"TASKCONTENT_NVARCHAR", "TASKBEGINTIME_DATETIME", "TASKENDTIME_DATETIME", "TID_INT");
	}

	public String delpaigongbyid(Map<String, String> p) {
		return store.table("paigong").removeIf(r -> r.get("ID_NVARCHAR").equals(p.get("id"))) ? "ok" : "nook";
	}

	public String setpaigongzp(Map<String, String> p) {
		Map<String, String> r = store.first("paigong", "ID_NVARCHAR", p.get("id"));
		if (r == null) {
			return "nook";
		}
		r.put("RECEIVEEVALUATE", p.get("pjtext"));
		return "ok";
	}

	public String getpaigongbyid(Map<String, String> p) {
		Map<String, String> r = store.first("paigong", "ID_NVARCHAR", p.get("id"));
		return r == null ? "nodata" : Store.xml(List.of(r), "TASKTITLE_NVARCHAR", "TASKBEGINTIME_DATETIME", "TASKENDTIME_DATETIME",
				"TASKCONTENT_NVARCHAR", "TASKSTATE_INT", "RECEIVEEMPNAME_NVARCHAR", "RECEIVEEMPID_NVARCHAR", "RECEIVEEVALUATE",
				"TASKEVALUATECONTENT_NVARCHAR", "FINISHDATE", "TASKANNEX_NVARCHAR");
	}

	public String addordeitpaigong(Map<String, String> p) {
		if (p.get("title").isEmpty() || p.get("rempid").isEmpty()) {
			return "nook";
		}
		Map<String, String> r = p.get("id").isEmpty() ? null : store.first("paigong", "ID_NVARCHAR", p.get("id"));
		if (r == null) {
			r = ChatServer.row("ID_NVARCHAR", nextId("paigong", "ID_NVARCHAR", "PG"), "TID_INT", store.next("paigong", "TID_INT"),
					"CEMPID", p.get("cempid"), "CDEPTID", p.get("cdeptid"), "CEMPNAME", p.get("cempname"));
			store.table("paigong").add(r);
		}
		r.put("TASKTITLE_NVARCHAR", p.get("title"));
		r.put("TASKCONTENT_NVARCHAR", p.get("content"));
		r.put("TASKBEGINTIME_DATETIME", time(p.get("btime")));
		r.put("TASKENDTIME_DATETIME", time(p.get("etime")));
		r.put("TASKSTATE_INT", p.get("state"));
		r.put("RECEIVEEVALUATE", p.get("gszp"));
		r.put("TASKEVALUATECONTENT_NVARCHAR", p.get("wdpj"));
		r.put("RECEIVEEMPID_NVARCHAR", p.get("rempid"));
		r.put("RECEIVEEMPNAME_NVARCHAR", p.get("rempname"));
		r.put("FINISHDATE", p.get("wctime"));
		r.put("TASKANNEX_NVARCHAR", p.get("fujian"));
		return "ok";
	}

	/** My declarations ("1") or those waiting for me as reviewer ("2"), in a state. */
	public String GetShenBaoByEmpId(Map<String, String> p) {
		List<Map<String, String>> list = rows("shenbao", p.get("_tttttt").equals("1") ? "EMPID" : "SPR", p.get("p_empId"), "STATEOF", p.get("_state"));
		return Store.xml(after(list, "TID", p.get("_tid"), p.get("p_count")), "TID", "ID", "STATEOF", "REMARK", "XM", "TITLE",
				"DEPTNAME", "EMPNAME", "SBDATE");
	}

	public String DelShenBaoById(Map<String, String> p) {
		return store.table("shenbao").removeIf(r -> r.get("ID").equals(p.get("p_id"))) ? "OK" : "NOOK";
	}

	/** Agree ("1"): on to step p_rw with reviewer p_spr, passed at "报送终结"; disagree ("2"): refused. */
	public String ShenBaoShenPi(Map<String, String> p) {
		Map<String, String> r = store.first("shenbao", "ID", p.get("p_id"));
		if (r == null) {
			return "NOOK";
		}
		if (p.get("p_type").equals("2")) {
			r.put("STATEOF", "4");
		} else if (p.get("p_rw").equals("报送终结")) {
			r.put("REMARK", p.get("p_rw"));
			r.put("STATEOF", "3");
		} else {
			r.put("REMARK", p.get("p_rw"));
			r.put("SPR", p.get("p_spr"));
		}
		return "OK";
	}
}
