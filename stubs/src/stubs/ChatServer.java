/*
 * Stand-in for the app's servers (stubs/): the chat server on loopback. It speaks the engine's
 * framed format (com.mivetec.es.communicate.proto.Message: little-endian int length, byte kind,
 * int message id, short+UTF-8 user id, short+UTF-8 destination, int information type, int+bytes
 * body; a response has kind + 100 and the request's id) and keeps users, friends, groups and
 * offline messages in the shared Store, where the SOAP stand-in sees them too.
 */
package stubs;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChatServer {
	static final int LOGON = 1, INFORMATION = 3, QUERY = 4, BROADCAST = 5, PING = 6, MYIP = 7, ONLINE_USERS = 8,
			IF_USER_ONLINE = 9, KICK_OUT = 10, KICKED_OUT = 20, PUSHED_OUT = 21, RESPONSE = 100;
	/** Information kept for a user who is offline, and pushed as type 15 on request 14. */
	static final Set<Integer> KEPT_OFFLINE = Set.of(0, 62, 63, 64, 65, 79);

	final Store store;
	final ServerSocket server;
	final Map<String, Conn> online = new ConcurrentHashMap<>();
	final Gson gson = new Gson();

	public ChatServer(Store store, int port) throws IOException {
		this.store = store;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Conn c = new Conn(server.accept());
					Thread reader = new Thread(c, "chat-stand-in");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "chat-stand-in-accept");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public boolean isOnline(String user) {
		return online.containsKey(user);
	}

	/** Breaks the user's connection, as a network failure would. */
	public void dropLine(String user) {
		Conn c = online.get(user);
		if (c != null) {
			c.close();
		}
	}

	public void stop() throws IOException {
		server.close();
		for (Conn c : online.values()) {
			c.close();
		}
	}

	static class Frame {
		int kind, id, type;
		String user = "", dest = "";
		byte[] body = new byte[0];

		Frame(int kind, int id, String user, String dest, int type, byte[] body) {
			this.kind = kind;
			this.id = id;
			this.user = user;
			this.dest = dest;
			this.type = type;
			this.body = body;
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	class Conn implements Runnable {
		final Socket socket;
		final DataInputStream in;
		final OutputStream out;
		String user;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		}

		public void run() {
			try {
				while (true) {
					handle(this, read());
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				if (user != null) {
					online.remove(user, this);
				}
				close();
			}
		}

		Frame read() throws IOException {
			byte[] frame = new byte[le(in)];
			in.readFully(frame);
			ByteBuffer b = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
			int kind = b.get(), id = b.getInt();
			String user = str(b, b.getShort() & 0xFFFF), dest = str(b, b.getShort() & 0xFFFF);
			int type = b.getInt();
			byte[] body = new byte[b.getInt()];
			b.get(body);
			return new Frame(kind, id, user, dest, type, body);
		}

		synchronized void write(Frame f) {
			byte[] user = f.user.getBytes(StandardCharsets.UTF_8), dest = f.dest.getBytes(StandardCharsets.UTF_8);
			int length = 1 + 4 + 2 + user.length + 2 + dest.length + 4 + 4 + f.body.length;
			ByteBuffer b = ByteBuffer.allocate(4 + length).order(ByteOrder.LITTLE_ENDIAN);
			b.putInt(length).put((byte) f.kind).putInt(f.id).putShort((short) user.length).put(user)
					.putShort((short) dest.length).put(dest).putInt(f.type).putInt(f.body.length).put(f.body);
			try {
				out.write(b.array());
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void reply(Frame request, byte[] body) {
			write(new Frame(request.kind + RESPONSE, request.id, "", request.user, 0, body));
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	static int le(DataInputStream in) throws IOException {
		return Integer.reverseBytes(in.readInt());
	}

	static String str(ByteBuffer b, int length) {
		byte[] s = new byte[length];
		b.get(s);
		return new String(s, StandardCharsets.UTF_8);
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] le(int v) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
	}

	void handle(Conn c, Frame f) {
		synchronized (store) {
			switch (f.kind) {
			case LOGON:
				String[] parts = f.text().split("\n", -1);
				boolean known = parts.length == 3 && "cq168".equals(parts[0]) && store.first("users", "EMPID", parts[1]) != null;
				if (known) {
					c.user = parts[1];
					Conn old = online.put(c.user, c);
					if (old != null && old != c) {
						old.write(new Frame(PUSHED_OUT, 0, "", old.user, 0, new byte[0]));
						old.close();
					}
				}
				c.reply(f, le(known ? 0 : 1));
				break;
			case INFORMATION:
				if (f.dest.isEmpty()) {
					toServer(c, f);
				} else {
					deliver(f.dest, c.user, f.type, f.body);
				}
				break;
			case QUERY:
				c.reply(f, query(c.user, f.type, f.body));
				break;
			case BROADCAST:
				broadcast(f.dest, c.user, f.type, f.body, c.user);
				break;
			case PING:
				c.reply(f, new byte[0]);
				break;
			case MYIP:
				byte[] ip = utf8(c.socket.getInetAddress().getHostAddress());
				c.reply(f, ByteBuffer.allocate(4 + ip.length).order(ByteOrder.LITTLE_ENDIAN).putInt(c.socket.getPort()).put(ip).array());
				break;
			case ONLINE_USERS:
				c.reply(f, utf8(String.join("\n", online.keySet())));
				break;
			case IF_USER_ONLINE:
				c.reply(f, le(online.containsKey(f.dest) ? 1 : 0));
				break;
			case KICK_OUT:
				Conn target = online.remove(f.dest);
				if (target != null) {
					target.write(new Frame(KICKED_OUT, 0, c.user, f.dest, 0, new byte[0]));
					target.close();
				}
				break;
			default:
				break;
			}
		}
	}

	/** Information addressed to the server itself. */
	void toServer(Conn c, Frame f) {
		if (f.type == 14) {
			for (Map<String, String> m : new ArrayList<>(store.where("offline", "DestUserID", c.user))) {
				store.table("offline").remove(m);
				c.write(new Frame(INFORMATION, 0, m.get("SourceUserID"), c.user, 15, utf8(gson.toJson(offlineJson(m)))));
			}
		} else if (f.type == 69) {
			store.first("users", "EMPID", c.user).put("STATUS", f.text());
		} else if (f.type == 82) {
			Map<?, ?> q = gson.fromJson(f.text(), Map.class);
			keep(c.user, (String) q.get("Firendid"), 82, utf8((String) q.get("Msg")), (String) q.get("Qunid"));
		}
	}

	/** To the user if online, else kept for the next request 14 when the type is one that is kept. */
	void deliver(String dest, String source, int type, byte[] body) {
		Conn to = online.get(dest);
		if (to != null) {
			to.write(new Frame(INFORMATION, 0, source, dest, type, body));
		} else if (KEPT_OFFLINE.contains(type)) {
			keep(source, dest, type, body, "");
		}
	}

	void keep(String source, String dest, int type, byte[] body, String qunid) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("Qunid", qunid);
		m.put("SourceUserID", source);
		m.put("DestUserID", dest);
		m.put("InformationType", String.valueOf(type));
		m.put("Information", Base64.getEncoder().encodeToString(body));
		m.put("Time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()));
		store.table("offline").add(m);
	}

	static Map<String, Object> offlineJson(Map<String, String> m) {
		Map<String, Object> json = new LinkedHashMap<>(m);
		json.put("InformationType", Integer.parseInt(m.get("InformationType")));
		return json;
	}

	/** To the group's online members other than except (the sender), or to all of them when except is null. */
	void broadcast(String group, String source, int type, byte[] body, String except) {
		for (String member : members(group)) {
			Conn to = online.get(member);
			if (to != null && !member.equals(except)) {
				to.write(new Frame(BROADCAST, 0, source, group, type, body));
			}
		}
	}

	List<String> members(String group) {
		List<String> ids = new ArrayList<>();
		for (Map<String, String> m : store.where("groupmembers", "GROUPID", group)) {
			ids.add(m.get("EMPID"));
		}
		return ids;
	}

	List<String> friends(String user) {
		List<String> ids = new ArrayList<>();
		for (Map<String, String> m : store.where("friends", "EMPID", user)) {
			ids.add(m.get("FRIENDID"));
		}
		return ids;
	}

	List<String> groupsOf(String user) {
		List<String> ids = new ArrayList<>();
		for (Map<String, String> m : store.where("groupmembers", "EMPID", user)) {
			ids.add(m.get("GROUPID"));
		}
		return ids;
	}

	byte[] query(String user, int type, byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8);
		switch (type) {
		case 51:
			return utf8(gson.toJson(friends(user)));
		case 55:
			return utf8(gson.toJson(groupsOf(user)));
		case 52:
			Map<String, String> u = store.first("users", "EMPID", text);
			Map<String, Object> json = new LinkedHashMap<>();
			json.put("ID", text);
			json.put("Name", u == null ? "" : u.get("NAME"));
			json.put("Danwei", u == null ? "" : u.get("DEPTNAME"));
			json.put("Signature", u == null || u.get("SIGNATURE") == null ? "" : u.get("SIGNATURE"));
			json.put("Imagepath", "");
			json.put("Online", online.containsKey(text));
			json.put("Grouplist", groupsOf(text));
			json.put("Userstatus", u == null || u.get("STATUS") == null ? 2 : Integer.parseInt(u.get("STATUS")));
			json.put("Beizhu", "");
			json.put("Fenzhu", "");
			return utf8(gson.toJson(json));
		case 57:
			Map<String, String> g = store.first("groups", "ID", text);
			Map<String, Object> group = new LinkedHashMap<>();
			group.put("ID", text);
			group.put("Name", g == null ? "" : g.get("NAME"));
			group.put("Members", members(text));
			return utf8(gson.toJson(group));
		case 58:
			Map<?, ?> contract = gson.fromJson(text, Map.class);
			String id = (String) contract.get("ID");
			if (id == null || id.isEmpty() || store.first("groups", "ID", id) != null) {
				return new byte[] { 1 };
			}
			store.table("groups").add(row("ID", id, "NAME", (String) contract.get("Name"), "OWNER", user,
					"ANNOUNCE", (String) contract.get("Announce"), "TID", store.next("groups", "TID")));
			store.table("groupmembers").add(row("GROUPID", id, "EMPID", user));
			return new byte[] { 0 };
		case 53:
			if (!friends(user).contains(text)) {
				store.table("friends").add(row("EMPID", user, "FRIENDID", text));
				store.table("friends").add(row("EMPID", text, "FRIENDID", user));
			}
			deliver(text, user, 54, utf8(user));
			deliver(text, user, 63, utf8(name(user) + " 同意了你的好友申请"));
			return new byte[] { 0 };
		case 56:
			String uid = text.substring(1, text.indexOf(')'));
			String gid = text.substring(text.lastIndexOf('(') + 1, text.length() - 1);
			if (!members(gid).contains(uid)) {
				store.table("groupmembers").add(row("GROUPID", gid, "EMPID", uid));
			}
			deliver(uid, user, 66, utf8(gid));
			if (!uid.equals(user)) { // the owner approved an application
				deliver(uid, user, 65, utf8("管理员同意了你加入群" + store.first("groups", "ID", gid).get("NAME")));
			}
			broadcast(gid, user, 1, utf8(uid), null);
			return new byte[] { 0 };
		case 60: // remove a friend: both sides, and the other is told
			store.table("friends").removeIf(f -> f.get("EMPID").equals(user) && f.get("FRIENDID").equals(text)
					|| f.get("EMPID").equals(text) && f.get("FRIENDID").equals(user));
			deliver(text, user, 61, utf8(user));
			return new byte[] { 0 };
		case 68: // the owner removes a member "(uid)(gid)": the member and the group are told
			String member = text.substring(1, text.indexOf(')'));
			String gone = text.substring(text.lastIndexOf('(') + 1, text.length() - 1);
			Map<String, String> owned = store.first("groups", "ID", gone);
			if (owned == null || !owned.get("OWNER").equals(user)) {
				return new byte[] { 1 };
			}
			store.table("groupmembers").removeIf(m -> m.get("GROUPID").equals(gone) && m.get("EMPID").equals(member));
			deliver(member, user, 68, utf8(gone));
			broadcast(gone, user, 2, utf8(member), member);
			return new byte[] { 0 };
		default:
			return new byte[] { 1 };
		}
	}

	String name(String empid) {
		Map<String, String> u = store.first("users", "EMPID", empid);
		return u == null ? empid : u.get("NAME");
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}
