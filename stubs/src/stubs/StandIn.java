/*
 * Stand-in for the app's servers (stubs/): the SOAP 1.1 web service SJService.asmx on loopback.
 * It dispatches on the body element's local name (the callers use differing namespaces) to the
 * method of the same name in one of the method classes, each answering from the shared Store.
 * Requests that reach it through a proxy setting (the app's fixed update host) are served too.
 * start() also starts the chat server stand-in (ChatServer) on the same store.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandIn {
	public final Store store;
	final Object[] methods;
	HttpServer http;
	public ChatServer chat;

	public StandIn(String seedFile) throws Exception {
		store = new Store(seedFile);
		methods = new Object[] { new Account(store), new Notices(store), new Office(store), new Talk(store), new Sms(store), new Blog(store) };
	}

	/** Starts both on 127.0.0.1 at these ports (0: any free port); the SOAP address is then address(). */
	public static StandIn start(int port, int chatPort) throws Exception {
		StandIn s = new StandIn(System.getProperty("standin.seed", "stubs/data/store.json"));
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newCachedThreadPool());
		s.http.start();
		s.chat = new ChatServer(s.store, chatPort);
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** host:port, as the app's server field takes it. */
	public String address() {
		return "127.0.0.1:" + port();
	}

	public void stop() throws java.io.IOException {
		http.stop(0);
		chat.stop();
	}

	void handle(HttpExchange ex) throws java.io.IOException {
		if (ex.getRequestMethod().equals("GET")) {
			serveFile(ex);
			return;
		}
		byte[] reply;
		int status = 200;
		try (InputStream in = ex.getRequestBody()) {
			reply = soap(in.readAllBytes()).getBytes("UTF-8");
		} catch (Exception e) {
			status = 500;
			reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + Store.escape(String.valueOf(e))
					+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	/** Files: the update package at the update address, others from stubs/data/files. */
	void serveFile(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/photo/")) {
			String[] part = path.split("/");
			byte[] picture;
			synchronized (store) {
				picture = new Blog(store).photo(part[2], part[3]);
			}
			ex.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
			try (OutputStream out = ex.getResponseBody()) {
				if (picture != null) {
					out.write(picture);
				}
			}
			return;
		}
		java.nio.file.Path file = path.equals(java.net.URI.create(store.setting("APKURL")).getPath())
				? java.nio.file.Paths.get(store.setting("APKFILE"))
				: java.nio.file.Paths.get("stubs/data/files", path.replace("..", ""));
		if (!java.nio.file.Files.isRegularFile(file)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] data = java.nio.file.Files.readAllBytes(file);
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	String soap(byte[] request) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
		Element call = firstChild(firstChild(env));
		String name = call.getLocalName();
		Map<String, String> params = new LinkedHashMap<>();
		for (Element p = firstChild(call); p != null; p = next(p)) {
			params.put(p.getLocalName(), p.getTextContent());
		}
		String result = call(name, params);
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + name + "Response xmlns=\"" + call.getNamespaceURI() + "\"><" + name + "Result>" + Store.escape(result)
				+ "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
	}

	/** Runs the stand-in's method of that name with the request's parameters. */
	public String call(String name, Map<String, String> params) throws Exception {
		for (Object m : methods) {
			for (Method method : m.getClass().getMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == 1) {
					synchronized (store) {
						return (String) method.invoke(m, params);
					}
				}
			}
		}
		throw new IllegalArgumentException("no method " + name);
	}

	static Element firstChild(Node n) {
		Node c = n.getFirstChild();
		while (c != null && !(c instanceof Element)) {
			c = c.getNextSibling();
		}
		return (Element) c;
	}

	static Element next(Node n) {
		Node c = n.getNextSibling();
		while (c != null && !(c instanceof Element)) {
			c = c.getNextSibling();
		}
		return (Element) c;
	}

	public static void main(String[] args) throws Exception {
		StandIn s = start(Integer.getInteger("standin.port", 8080), Integer.getInteger("standin.chatport", 8888));
		System.out.println("SOAP stand-in: http://" + s.address() + "/shouji/SJService.asmx");
		System.out.println("chat stand-in: 127.0.0.1:" + s.chat.port());
	}
}
