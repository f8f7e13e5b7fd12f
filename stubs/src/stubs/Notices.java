/*
 * Stand-in for the app's servers (stubs/): the SOAP methods of notices, news, announcements and
 * rules, and the documents they open.
 */
package stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Notices {
	final Store store;

	public Notices(Store store) {
		this.store = store;
	}

	/** The next page below the cursor tid: num rows of TID < tid, newest (highest TID) first. */
	static List<Map<String, String>> page(List<Map<String, String>> rows, String tid, String num) {
		long below = Long.parseLong(tid);
		List<Map<String, String>> older = new ArrayList<>();
		for (Map<String, String> r : rows) {
			if (Long.parseLong(r.get("TID")) < below) {
				older.add(r);
			}
		}
		older.sort(Comparator.comparingLong((Map<String, String> r) -> Long.parseLong(r.get("TID"))).reversed());
		return older.subList(0, Math.min(Integer.parseInt(num), older.size()));
	}

	/** Page number (from 1) of the rows, size rows a page. */
	static List<Map<String, String>> pageNo(List<Map<String, String>> rows, String page, String size) {
		int n = Integer.parseInt(size);
		int from = (Integer.parseInt(page) - 1) * n;
		return from >= rows.size() ? List.of() : rows.subList(from, Math.min(from + n, rows.size()));
	}

	List<Map<String, String>> news(String kind, String col, String value) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : store.where("news", "KIND", kind)) {
			if (r.get(col).equals(value)) {
				rows.add(r);
			}
		}
		return rows;
	}

	String newsList(List<Map<String, String>> rows, Map<String, String> p) {
		return Store.xml(page(rows, p.get("tid"), p.get("num")), "ID", "TITLE", "FABUTIME", "TID");
	}

	public String GetTongZhiNews(Map<String, String> p) {
		return newsList(store.where("tongzhi", "DEPTID", p.get("deptid")), p);
	}

	public String GetIndexNews(Map<String, String> p) {
		return newsList(news("INDEX", "DEPTID", p.get("deptId")), p);
	}

	public String GetSchoolNews(Map<String, String> p) {
		return newsList(news("SCHOOL", "DEPTID", p.get("schoolid")), p);
	}

	public String GetClassNews(Map<String, String> p) {
		return newsList(news("CLASS", "EMPID", p.get("empid")), p);
	}

	/** The HTML body of one item. */
	public String shownews(Map<String, String> p) {
		String type = p.get("type");
		Map<String, String> row = type.equals("TONGZHI") ? store.first("tongzhi", "ID", p.get("id"))
				: type.equals("RIZHI") ? store.first("rizhi", "ID", p.get("id")) : store.first("news", "ID", p.get("id"));
		String kind = Map.of("NEWSONE", "INDEX", "NEWSTWO", "SCHOOL", "NEWSSAN", "CLASS").get(type);
		if (row == null || kind != null && !kind.equals(row.get("KIND"))) {
			return "nodata";
		}
		return row.get("CONTENT");
	}

	boolean read(String ggid, String empid) {
		for (Map<String, String> r : store.where("gonggaoread", "GGID", ggid)) {
			if (r.get("EMPID").equals(empid)) {
				return true;
			}
		}
		return false;
	}

	/** Announcements of the dept, newest first, with QSSTATE "1" where the employee has read it. */
	public String GetNoticeList(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : store.where("gonggao", "DEPTID", p.get("p_deptid"))) {
			if (r.get("TITLE").contains(p.get("p_title"))) {
				Map<String, String> row = new java.util.LinkedHashMap<>(r);
				row.put("QSSTATE", read(r.get("ID"), p.get("p_empid")) ? "1" : "0");
				rows.add(0, row);
			}
		}
		return Store.xml(pageNo(rows, p.get("p_PageNum"), p.get("p_pageSize")), "ID", "TITLE", "QSSTATE", "EMPNAME", "FABUDATE");
	}

	public String GetGZZDtype(Map<String, String> p) {
		return Store.xml(store.table("zhidutype"), "ID_NVARCHAR", "RULENAME_NVARCHAR");
	}

	public String GetGZZDBYEMPID(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : store.where("zhidu", "DEPTID", p.get("deptid"))) {
			if (p.get("gzzdtype").isEmpty() || p.get("gzzdtype").equals(r.get("TYPEID"))) {
				rows.add(r);
			}
		}
		return Store.xml(pageNo(rows, p.get("pages"), p.get("nums")), "ID_NVARCHAR", "TITLE_NVARCHAR", "DEPTNAME", "EMPNAME");
	}

	/** The Word document of a record, Base64; "error" when there is none. */
	public String getdbwordbyidandtype(Map<String, String> p) throws java.io.IOException {
		String[] where = Map.of("GSGG", "gonggao ID TITLE", "GZZD", "zhidu ID_NVARCHAR TITLE_NVARCHAR", "QSGW",
				"gongwen ID GNAME", "SBGL", "shenbao ID TITLE", "JTZY", "zuoye ID TITLE").getOrDefault(p.get("type"), "- - -").split(" ");
		Map<String, String> row = store.first(where[0], where[1], p.get("id"));
		return row == null ? "error" : Docs.doc(row.get(where[2]) + "\n" + row.get("CONTENT"));
	}
}
