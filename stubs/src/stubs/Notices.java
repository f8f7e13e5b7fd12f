/*
 * Stand-in for the app's servers (stubs/): the SOAP methods of notices and news.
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

	public String GetTongZhiNews(Map<String, String> p) {
		return Store.xml(page(store.where("tongzhi", "DEPTID", p.get("deptid")), p.get("tid"), p.get("num")),
				"ID", "TITLE", "FABUTIME", "TID");
	}
}
