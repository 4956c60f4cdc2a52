/*
 * Stand-in for the local web server of the external modelling tool ("EA") on Linux: answers the
 * plug-in's requests "http://localhost:<port>/<command>" (tree replies, dialog, code and open
 * commands) and serves the tool's pages. The plug-in sends its commands unencoded ('{', ';', '\',
 * spaces), which the JDK's HttpServer refuses as bad URIs, so the request line is read here as it
 * comes; only %xx escapes (from the browser) are decoded.
 */
package standin.ea;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Server implements Runnable {
	/** The Open= kind of the tool's open command per node type. */
	private static final String[] OPEN = {"PKG", "PKG", "DGM", "PKG", "ELM", "OPN", "ATT"};
	private static final String INDEX = "<html><head><title>Model</title></head><frameset rows=\"32,*\">"
			+ "<frame name=\"nav\" src=\"/Nav.html\"><frame name=\"main\" src=\"/Start.html\"></frameset></html>";
	private static final String NAV = "<html><head><script>function GotoURL(cmd){top.frames[1].location.href='/'+cmd;}</script>"
			+ "</head><body style=\"margin:4px\"><a href=\"javascript:GotoURL('Start.html')\">Model</a></body></html>";

	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "Modelling tool stand-in request");
		t.setDaemon(true);
		return t;
	});

	/** Starts serving on a free port of localhost. */
	Server() throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
		Thread t = new Thread(this, "Modelling tool stand-in server");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return socket.getLocalPort();
	}

	boolean running() {
		return !socket.isClosed();
	}

	void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
		pool.shutdown();
	}

	public void run() {
		try {
			while (true) {
				Socket s = socket.accept();
				pool.execute(() -> handle(s));
			}
		} catch (Exception e) {
			// closed by stop
		}
	}

	private void handle(Socket s) {
		try (s) {
			InputStream in = s.getInputStream();
			String line = readLine(in);
			while (!readLine(in).isEmpty())
				;
			String target = decode(line.substring(line.indexOf(' ') + 2, line.lastIndexOf(" HTTP/")));
			byte[] body = answer(target).getBytes(StandardCharsets.UTF_8);
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (target.endsWith("html") || target.startsWith("Diagram=")
					|| target.startsWith("Element=") ? "text/html" : "text/plain") + "; charset=UTF-8\r\nContent-Length: "
					+ body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
			if (target.equals("Crash"))
				ModelTool.crash();
		} catch (Exception e) {
			// a broken request gets no answer
		}
	}

	/** One header line, its bytes as ISO-8859-1 chars; "" at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}

	/** Decodes %xx escapes only; the raw bytes are UTF-8. */
	private static String decode(String raw) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < raw.length(); i++) {
			if (raw.charAt(i) == '%' && i + 2 < raw.length() && raw.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
				b.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
				i += 2;
			} else
				b.write(raw.charAt(i));
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The key=value pairs between the outer braces, e.g. "{hwnd=1;FilePath=/m.eap;}". */
	static Map<String, String> params(String s) {
		Map<String, String> map = new HashMap<String, String>();
		int a = s.indexOf('{'), b = s.lastIndexOf('}');
		for (String pair : s.substring(a + 1, b > a ? b : s.length()).split(";"))
			if (pair.indexOf('=') > 0)
				map.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1));
		return map;
	}

	static String answer(String t) {
		synchronized (ModelTool.class) {
			try {
				Model m = ModelTool.model;
				if (t.equals("File=Index.html"))
					return INDEX;
				if (t.equals("Nav.html"))
					return NAV;
				if (t.equals("Registry.html"))
					return head("Licence") + "<h3>Licence</h3><p>The trial has expired: this copy holds no licence key.</p></body></html>";
				if (m == null)
					return t.endsWith(".html") ? head("") + "<p>No model is open.</p></body></html>" : "__ERROR=No model is open";
				if (t.equals("Start.html"))
					return page(m.top());
				if (t.equals("ModelTree") || t.equals("ModelTreeX"))
					return Model.branch(m.top());
				String v = t.substring(t.indexOf('=') + 1);
				if (t.startsWith("ModelBranch=") || t.startsWith("ModelElement=")) // a deleted node: a reply without it
					return m.find(v) == null ? "<root/>" : Model.branch(m.find(v));
				if (t.startsWith("Diagram=") || t.startsWith("Element="))
					return page(node(m, v));
				Map<String, String> p = params(t);
				if (t.startsWith("Form={"))
					return form(m, p);
				if (t.startsWith("CodeCommand={"))
					return code(m, p);
				if (t.startsWith("SetMDGEclipseConnection={")) {
					Element e = m.findGuid(p.get("PackageGuid"));
					if (e != null) {
						e.setAttribute("IsNamespace", "1".equals(p.get("Connect")) ? "1" : "0");
						m.save();
					}
				} else if (t.startsWith("OpenEA={")) {
					String id = p.getOrDefault("id", "");
					int hwnd = id.isEmpty() ? ModelTool.lastWindow() : ModelTool.openWindow(node(m, id));
					return hwnd > 0 ? "<root><ShowWindow hwnd=\"" + hwnd + "\"/></root>" : "";
				}
				return "";
			} catch (Exception e) {
				return "__ERROR=" + e.getMessage();
			}
		}
	}

	private static Element node(Model m, String id) throws Exception {
		Element e = m.find(id);
		if (e == null)
			throw new IllegalArgumentException("The model has no element with id " + id);
		return e;
	}

	/**
	 * A dialog accepted without typing: the "new" dialogs add a child, SCC_COMMAND changes the
	 * version control state, the others leave the model as it is. Answers the changed branch.
	 */
	private static String form(Model m, Map<String, String> p) throws Exception {
		String dlg = p.getOrDefault("Dlg", ""), pid = p.get("pid");
		if (dlg.equals("LICENCE"))
			ModelTool.licenceWindow();
		if (dlg.matches("LICENCE|SELECTFORUM|FORUM"))
			return "";
		Element e = node(m, p.containsKey("pkg") ? p.get("pkg") : pid != null && !pid.equals("0") ? pid : p.get("id"));
		if (dlg.matches("NEWPKG|ADDPKGWIZ|MODELWIZARD"))
			m.addNew(e, "Package", 3);
		else if (dlg.equals("NEWELM"))
			m.addNew(e, "Class", 4);
		else if (dlg.equals("NEWDGM"))
			m.addNew(e, "Diagram", 2);
		else if (dlg.equals("SCC_COMMAND"))
			scc(e, p.get("SCC"));
		m.save();
		return Model.branch(e);
	}

	/**
	 * Version control state per package in the attribute VC: none (uncontrolled), "in" (checked
	 * in) or "out" (checked out here); working offline is one switch for the whole tool.
	 */
	private static void scc(Element e, String cmd) {
		if (cmd.equals("SccVCOffline"))
			ModelTool.offline = !ModelTool.offline;
		List<Element> nodes = new ArrayList<Element>(List.of(e));
		NodeList l = e.getElementsByTagName("Node");
		for (int i = 0; cmd.equals("SccCheckinBranch") && i < l.getLength(); i++)
			nodes.add((Element) l.item(i));
		for (Element n : nodes) {
			String s = n.getAttribute("VC");
			if (cmd.equals("SccConfigurePackage") && s.isEmpty())
				s = "in";
			else if (cmd.equals("SccCheckout") && s.equals("in"))
				s = "out";
			else if (cmd.matches("SccCheckin|SccCheckinBranch|SccUndoCheckout") && s.equals("out"))
				s = "in";
			if (!s.isEmpty())
				n.setAttribute("VC", s);
		}
	}

	/**
	 * AddPkg, ImportDir, ImportFile, SynchClass and GenClass; answers the branch of the node id, an
	 * empty one when that node is gone.
	 */
	private static String code(Model m, Map<String, String> p) throws Exception {
		String cmd = p.getOrDefault("cmd", "");
		Element e = m.find(p.get("id"));
		if (e == null)
			return "<root/>";
		if (cmd.equals("AddPkg"))
			m.add(e, p.get("name"), 3);
		else if (cmd.equals("ImportDir"))
			m.importDir(e, Model.localFile(p.get("path")));
		else if (cmd.equals("ImportFile"))
			for (String f : p.get("path").split("\\*"))
				m.importFile(e, Model.localFile(f), true);
		else if (cmd.equals("SynchClass") && new File(e.getAttribute("File")).isFile())
			m.importFile(Model.parent(e), new File(e.getAttribute("File")), false);
		else if (cmd.equals("GenClass"))
			m.generateClass(e, Model.localFile(p.get("path")));
		m.save();
		return Model.branch(e);
	}

	private static String head(String title) {
		return "<html><head><title>" + Model.esc(title) + "</title><script>function ev(c,a,b,d){"
				+ "var f=window.eaWebEvent||top.eaWebEvent;if(f)f(c,a||'',b||'',d||'');}</script></head><body>";
	}

	private static String js(String args, String text) {
		return "<a href=\"javascript:ev(" + args + ")\">" + text + "</a>";
	}

	/**
	 * The page of a node: name, type, buttons (code 5: ea, tree, code), the open command (code 2),
	 * the children (operations and attributes with code 1, the others as links to their pages)
	 * and the discussion links (codes 3 and 4).
	 */
	private static String page(Element e) {
		int type = Model.type(e);
		String id = e.getAttribute("NodeID"), args = ",'" + id + "','" + type + "'";
		StringBuilder sb = new StringBuilder(head(e.getAttribute("Name"))).append("<h3>").append(Model.esc(e.getAttribute("Name")))
				.append("</h3><p>").append(Model.TYPES[type]).append(" | ").append(js("5,'ea'" + args, "Open in the tool"))
				.append(" | ").append(js("5,'tree'" + args, "Find in tree")).append(" | ").append(js("5,'code'" + args, "View code"))
				.append(" | ").append(js("2,'OpenEA={Open=" + OPEN[type] + ";id=" + id + ";}'", "Open command")).append("</p><ul>");
		for (Element c : Model.children(e)) {
			int t = Model.type(c);
			String cid = c.getAttribute("NodeID"), name = Model.esc(c.getAttribute("Name"));
			sb.append("<li>").append(t == 5 ? js("1,'Operation=" + cid + "'", name) : t == 6 ? js("1,'Attribute=" + cid + "'", name)
					: "<a href=\"/" + (t == 2 ? "Diagram=" : "Element=") + cid + "\">" + name + "</a>")
					.append(" (").append(Model.TYPES[t]).append(")</li>");
		}
		sb.append("</ul>");
		if (type == 4)
			sb.append("<p>").append(js("1,'Element=" + id + "'", "Source code")).append("</p>");
		return sb.append("<p>Discussion: ").append(js("3,'NewTopic','" + e.getAttribute("GUID") + "'", "New topic"))
				.append(" | ").append(js("4", "Forum connection")).append("</p></body></html>").toString();
	}
}
