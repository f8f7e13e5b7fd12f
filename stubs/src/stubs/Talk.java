/*
 * Stand-in for the app's servers (stubs/): the SOAP methods of the chat screens, which list the
 * chat server's users and groups (the shared store).
 */
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Talk {
	static final int PAGE = 10;
	final Store store;

	public Talk(Store store) {
		this.store = store;
	}

	/** Up to a page of the rows after the cursor tid (by the number in column col), in that order. */
	static List<Map<String, String>> after(List<Map<String, String>> rows, String col, String tid) {
		List<Map<String, String>> page = new ArrayList<>();
		rows.sort((a, b) -> Long.compare(Long.parseLong(a.get(col)), Long.parseLong(b.get(col))));
		for (Map<String, String> r : rows) {
			if (Long.parseLong(r.get(col)) > Long.parseLong(tid) && page.size() < PAGE) {
				page.add(r);
			}
		}
		return page;
	}

	/** Users whose name holds title; TID is the EMPID. */
	public String liaotianuser(Map<String, String> p) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> u : store.table("users")) {
			if (u.get("NAME").contains(p.get("title"))) {
				Map<String, String> row = new java.util.LinkedHashMap<>(u);
				row.put("SCHOOLNAME", u.get("DEPTNAME"));
				row.put("TID", u.get("EMPID"));
				found.add(row);
			}
		}
		return Store.xml(after(found, "TID", p.get("tid")), "EMPID", "NAME", "SEX", "SCHOOLNAME", "TID");
	}

	/** Chat groups whose name holds qunname. */
	public String getqunlist(Map<String, String> p) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> g : store.table("groups")) {
			if (g.get("NAME").contains(p.get("qunname"))) {
				found.add(ChatServer.row("ID", g.get("ID"), "QUNEMPID", g.get("OWNER"), "QUNNAME", g.get("NAME"), "QUNQIANM",
						g.get("ANNOUNCE"), "TID", g.get("TID")));
			}
		}
		return Store.xml(after(found, "TID", p.get("tid")), "ID", "QUNEMPID", "QUNNAME", "QUNQIANM", "TID");
	}
}
