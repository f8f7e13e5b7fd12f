/*
 * Stand-in for the app's servers (stubs/): the SOAP methods of the blog, the albums, homework and
 * scores.
 */
package stubs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves blog entries, albums, photos, homework and scores from tables in the shared Store, each
 * call taking its request fields as a string map and answering with Store.xml rows, a plain status
 * string or an "@"-joined record list. New rows get ids from Office.nextId and a date cut from
 * Office.now. Pictures travel as Base64 text: entries keep theirs in PHOTO and album photos in
 * DATA, and photo decodes either with the MIME decoder, giving null for a missing row or empty
 * data. An album's cover is its last stored photo, or cover.png read from disk on every call.
 */
public class Blog {
	final Store store;
	final Office office;

	public Blog(Store store) {
		this.store = store;
		this.office = new Office(store);
	}

	static String today() {
		return Office.now().substring(0, 10);
	}

	/** An employee's entries (only those with that ifopen when given, of that type when given), newest first. */
	public String getrizhibyempid(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : store.where("rizhi", "EMPID", p.get("empid"))) {
			if ((p.get("ifopen").isEmpty() || p.get("ifopen").equals(r.get("IFOPEN"))) && (p.get("type").isEmpty() || p.get("type").equals(r.get("TYPE")))) {
				rows.add(r);
			}
		}
		return Store.xml(Notices.page(rows, p.get("tid"), p.get("num")), "ID", "TITLE", "FSDATE", "TID");
	}

	/** A new entry; its body (shownews RIZHI) is the text, with the picture when one was sent. */
	public String addrizhi(Map<String, String> p) {
		if (p.get("title").isEmpty() || p.get("neirong").isEmpty()) {
			return "nook";
		}
		String id = office.nextId("rizhi", "ID", "RZ");
		String html = "<p>" + Store.escape(p.get("neirong")).replace("\n", "<br/>") + "</p>"
				+ (p.get("photo").isEmpty() ? "" : "<p><img src=\"/photo/rizhi/" + id + "\"/></p>");
		store.table("rizhi").add(ChatServer.row("ID", id, "TID", store.next("rizhi", "TID"), "EMPID", p.get("empid"),
				"LOGINID", p.get("loginid"), "TYPE", p.get("type"), "IFOPEN", p.get("ifopen"), "TITLE", p.get("title"), "CONTENT", html,
				"FSDATE", today(), "PHOTO", p.get("photo")));
		return "ok";
	}

	/** The picture of a stored record, for GET /photo/rizhi/ID and /photo/zhaopian/ID. */
	public byte[] photo(String table, String id) {
		Map<String, String> r = store.first(table, "ID", id);
		String data = r == null ? null : r.get(table.equals("rizhi") ? "PHOTO" : "DATA");
		return data == null || data.isEmpty() ? null : Base64.getMimeDecoder().decode(data);
	}

	/** Albums with their cover: the newest photo, or the default cover. */
	public String getxiangcebyempid(Map<String, String> p) throws java.io.IOException {
		String deflt = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/data/files/cover.png")));
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> a : store.where("xiangce", "EMPID", p.get("empid"))) {
			if (p.get("ifopen").isEmpty() || p.get("ifopen").equals(a.get("IFOPEN"))) {
				List<Map<String, String>> photos = store.where("zhaopian", "ZHUID", a.get("ID"));
				Map<String, String> row = new LinkedHashMap<>(a);
				row.put("PICPATH", photos.isEmpty() ? deflt : photos.get(photos.size() - 1).get("DATA"));
				rows.add(row);
			}
		}
		return Store.xml(rows, "ID", "ZNAME", "JLDATE", "PICPATH");
	}

	public String addzhaopianzhu(Map<String, String> p) {
		if (p.get("zhuname").trim().isEmpty()) {
			return "nook";
		}
		Map<String, String> a = p.get("id").isEmpty() ? null : store.first("xiangce", "ID", p.get("id"));
		if (a == null) {
			Map<String, String> u = store.first("users", "EMPID", p.get("empid"));
			a = ChatServer.row("ID", office.nextId("xiangce", "ID", "XC"), "EMPID", p.get("empid"), "LOGINID", u.get("LOGINID"), "JLDATE", today());
			store.table("xiangce").add(a);
		}
		a.put("ZNAME", p.get("zhuname"));
		a.put("IFOPEN", p.get("ifopen"));
		return "ok";
	}

	public String getzhaopianbyxcid(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> z : store.where("zhaopian", "ZHUID", p.get("xcid"))) {
			Map<String, String> row = new LinkedHashMap<>(z);
			row.put("ZHAPIANPATH", z.get("DATA"));
			rows.add(row);
		}
		return Store.xml(rows, "ID", "SHUOMING", "ZPDATE", "ZHAPIANPATH");
	}

	public String getzhaopianbyid(Map<String, String> p) {
		Map<String, String> z = store.first("zhaopian", "ID", p.get("id"));
		return z == null ? "nodata" : z.get("DATA");
	}

	public String addzhaopian(Map<String, String> p) {
		if (store.first("xiangce", "ID", p.get("zhuid")) == null || p.get("photo").isEmpty()) {
			return "nook";
		}
		store.table("zhaopian").add(ChatServer.row("ID", office.nextId("zhaopian", "ID", "ZP"), "ZHUID", p.get("zhuid"), "LOGINID", p.get("loginid"),
				"SHUOMING", p.get("shuoming"), "ZPDATE", today(), "DATA", p.get("photo")));
		return "ok";
	}

	public String GetSub(Map<String, String> p) {
		return Store.xml(store.where("kemu", "DEPTID", p.get("schoolid")), "SUBNAME", "ID");
	}

	/** A student's (or child's) class homework, or a teacher's own, on a date, of a subject when given. */
	public String GetSubHomeWork(Map<String, String> p) {
		Map<String, String> u = store.first("users", "EMPID", p.get("empid"));
		String date = Office.time(p.get("p_date") + " 0:0:0").substring(0, 10);
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> z : store.where("zuoye", "FABUDATE", date)) {
			boolean mine = u.get("BANJI").isEmpty() ? z.get("EMPID").equals(u.get("EMPID")) : z.get("BANJIID").equals(u.get("BANJI"));
			if (mine && (p.get("p_subId").isEmpty() || p.get("p_subId").equals(z.get("KEMUID")))) {
				rows.add(z);
			}
		}
		return Store.xml(rows, "ID", "KEMU", "TITLE", "FABUREN", "FABUDATE");
	}

	public String getzynianji(Map<String, String> p) {
		return Store.xml(store.where("nianji", "DEPTID", p.get("deptid")), "RIGHTNAME", "ID");
	}

	public String getzybanji(Map<String, String> p) {
		return Store.xml(store.where("banji", "NIANJIID", p.get("nianjiid")), "RIGHTNAME", "ID");
	}

	/** The subjects taught in the grade's school. */
	public String getzykemu(Map<String, String> p) {
		return store.first("nianji", "ID", p.get("nianjiid")) == null ? "nodata" : Store.xml(store.where("kemu", "DEPTID", p.get("deptid")), "SUBNAME", "ID")
				.replace("SUBNAME>", "RIGHTNAME>");
	}

	public String addzuoye(Map<String, String> p) {
		Map<String, String> kemu = store.first("kemu", "ID", p.get("type"));
		Map<String, String> u = store.first("users", "EMPID", p.get("empid"));
		if (kemu == null || store.first("banji", "ID", p.get("banji")) == null || u == null) {
			return "nook";
		}
		store.table("zuoye").add(ChatServer.row("ID", office.nextId("zuoye", "ID", "ZY"), "TITLE", p.get("name"), "CONTENT", p.get("count"),
				"KEMUID", kemu.get("ID"), "KEMU", kemu.get("SUBNAME"), "NIANJIID", p.get("nianji"), "BANJIID", p.get("banji"), "EMPID", u.get("EMPID"),
				"FABUREN", u.get("NAME"), "FABUDATE", today()));
		return "ok";
	}

	/** "exam|time|subject|score|class rank|grade rank" records joined with "@". */
	public String getchegnji(Map<String, String> p) {
		List<String> records = new ArrayList<>();
		for (Map<String, String> c : store.where("chengji", "EMPID", p.get("empid"))) {
			records.add(String.join("|", c.get("EXAM"), c.get("TIME"), c.get("SUBJECT"), c.get("SCORE"), c.get("CLASSRANK"), c.get("GRADERANK")));
		}
		return records.isEmpty() ? "nodata" : String.join("@", records);
	}
}
