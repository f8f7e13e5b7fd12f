/*
 * Holds the signed-in session and the pending counts of each module as static fields that every
 * screen shares. It also has helpers for calling the SOAP service and for converting images.
 * GetWebServiceDate builds an envelope, posts it and searches the reply for the result element;
 * every failure collapses to the string "error". The image helpers turn bitmaps into Base64 text
 * and back, and computeSampleSize picks a decode sample size for large pictures.
 */
package com.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.renvalix.db.DBHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * 公共数据：登录后的会话信息、各模块的待办数，以及调用 WebService 和图片转换的方法。
 */
public class commbase {
	public static DBHelper msghHelper = null;
	// 当前版本号，检查更新时发给服务器
	public static String banbenhao = "1.0";
	public static String empid = "";
	public static String deptid = "";
	public static String deptname = "";
	public static String yhname = "";
	public static String photobast64 = "";
	public static String token = "";
	public static String loginid = "";
	public static String loginid2 = "";
	public static String fwqnameString = "";
	public static String jiekouipString = "";
	public static String pwdstring = "";
	public static String type = "";
	// 聊天服务器地址和端口
	public static String tackString = "";
	public static int tackport = 8888;
	public static String gongwenString = "";
	public static String sonempid = "";
	public static String sonloginid = "";
	public static String qxlist = "";
	// 待签公文、待传阅公文、待收公文、未读留言、未读公告、待审申报
	public static String dqgw = "0";
	public static String dcygw = "0";
	public static String dsgw = "0";
	public static String dyly = "0";
	public static String dygg = "0";
	public static String dssb = "0";

	/**
	 * 以 SOAP 1.1 调用 WebService 的方法，返回 methodNameResult 的文本；出错时返回 "error"。
	 */
	public static String GetWebServiceDate(String namespace, String methodName, List<String> paramNames,
			List<String> paramValues, String url) {
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		// The namespace becomes the method element's default xmlns. Method and parameter names go
		// in unescaped; only the namespace and the values are escaped.
		body.append("<").append(methodName).append(" xmlns=\"").append(escape(namespace)).append("\">");
		for (int i = 0; paramNames != null && i < paramNames.size(); i++) {
			// A missing, short or null value list sends an empty element, so paramNames alone
			// decides how many parameters go out.
			String value = paramValues != null && i < paramValues.size() && paramValues.get(i) != null ? paramValues.get(i) : "";
			body.append("<").append(paramNames.get(i)).append(">").append(escape(value))
					.append("</").append(paramNames.get(i)).append(">");
		}
		body.append("</").append(methodName).append("></soap:Body></soap:Envelope>");
		HttpURLConnection conn = null;
		try {
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The SOAP 1.1 action is the namespace followed by the method name, in quotes:
			// namespace "ns/" and method "login" give "ns/login".
			conn.setRequestProperty("SOAPAction", "\"" + namespace + methodName + "\"");
			// Sends the UTF-8 byte count as the fixed length, not the character count, so
			// multi-byte values are sized correctly.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// A SOAP fault comes back with a non-200 status, so faults also end here as "error".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "error";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				reply.write(buf, 0, n);
			}
			in.close();
			Document doc = DocumentHelper.parseText(reply.toString("UTF-8"));
			// dom4j getName is the local name, so the search finds the result element whatever
			// namespace prefix the reply puts on it.
			Element result = findElement(doc.getRootElement(), methodName + "Result");
			// getText returns the unescaped text, so a result that is itself XML comes back as XML
			// ready to parse.
			return result == null ? "error" : result.getText();
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Depth-first search that starts with parent itself and returns the first match, or null when
	 * nothing matches.
	 */
	private static Element findElement(Element parent, String name) {
		if (parent.getName().equals(name)) {
			return parent;
		}
		for (Iterator<?> it = parent.elementIterator(); it.hasNext();) {
			Element found = findElement((Element) it.next(), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String escape(String s) {
		// & is replaced first so the & of entities added afterwards is not escaped again: "a<b &
		// c" becomes "a&lt;b &amp; c". Quotes stay as they are, which element content allows.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// 图片转成 Base64 字符串
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// Base64.DEFAULT wraps long lines and ends with a line break, so the text contains
		// newlines.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	// Base64 字符串转成图片，不能转换时返回 null
	public static Bitmap base64ToBitmap(String base64Data) {
		if (base64Data == null || base64Data.length() == 0) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
			// Malformed Base64 throws and lands in the catch; bytes that are not an image make
			// decodeByteArray return null.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	// 计算图片的缩放比例：像素不超过 maxNumOfPixels，短边不小于 minSideLength
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// -1 for either limit means no limit. Trace: 1200x900 with maxNumOfPixels 90000 and no
		// side limit gives lowerBound ceil(sqrt(12)) = 4, upperBound 128, initialSize 4 and result
		// 4, so the image decodes at 300x225.
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		// With both limits given, a side limit that would break the pixel limit yields to the
		// pixel limit.
		if (upperBound < lowerBound) {
			initialSize = lowerBound;
		} else if (maxNumOfPixels == -1 && minSideLength == -1) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		int roundedSize;
		// Up to 8 the size becomes the next power of two (3 becomes 4, 5 becomes 8); above 8 it
		// becomes the next multiple of 8 (10 becomes 16).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return Math.max(roundedSize, 1);
	}
}
