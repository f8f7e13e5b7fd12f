/*
 * Stand-in for the app's servers (stubs/): the SOAP methods of the office screens.
 */
package stubs;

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
				+ "|" + count("shenbao", "SHENPIEMPID", empid, "STATE", "0");
	}
}
