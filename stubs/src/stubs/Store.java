/*
 * Stand-in for the app's servers (stubs/): the in-memory store that the SOAP and chat stand-ins
 * share, seeded from stubs/data/store.json. Every table is a list of rows of named text columns.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	final Map<String, List<Map<String, String>>> tables;

	public Store(String seedFile) throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream(seedFile), "UTF-8")) {
			tables = new Gson().fromJson(in, new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, String>>>>() {}.getType());
		}
	}

	public synchronized List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The rows of a table whose column col holds value, in stored order. */
	public synchronized List<Map<String, String>> where(String name, String col, String value) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> row : table(name)) {
			if (value != null && value.equals(row.get(col))) {
				rows.add(row);
			}
		}
		return rows;
	}

	public synchronized Map<String, String> first(String name, String col, String value) {
		List<Map<String, String>> rows = where(name, col, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** One more than the largest number in the column, for a new row. */
	public String next(String name, String col) {
		return String.valueOf(next(name, col, ""));
	}

	/** One more than the largest number that follows the prefix in the column. */
	public synchronized long next(String name, String col, String prefix) {
		long max = 0;
		for (Map<String, String> row : table(name)) {
			String v = row.get(col);
			if (v != null && v.startsWith(prefix)) {
				max = Math.max(max, Long.parseLong(v.substring(prefix.length())));
			}
		}
		return max + 1;
	}

	public synchronized String setting(String key) {
		return table("settings").get(0).get(key);
	}

	/** DataSet-style XML of the rows with the given columns; "nodata" when there are none. */
	public static String xml(List<Map<String, String>> rows, String... cols) {
		if (rows.isEmpty()) {
			return "nodata";
		}
		StringBuilder sb = new StringBuilder("<NewDataSet>");
		for (Map<String, String> row : rows) {
			sb.append("<Table>");
			for (String col : cols) {
				String v = row.get(col) == null ? "" : row.get(col);
				sb.append('<').append(col).append('>').append(escape(v)).append("</").append(col).append('>');
			}
			sb.append("</Table>");
		}
		return sb.append("</NewDataSet>").toString();
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
