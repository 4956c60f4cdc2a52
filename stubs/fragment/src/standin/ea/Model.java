/*
 * Stand-in for the model repository of the external modelling tool ("EA") on Linux: a model is an
 * XML file of <Node> elements in the same format as the tree replies the plug-in reads, so a test
 * or a user can edit it on disk. It is read again whenever the file changed since the last read
 * or write, and every change is written back at once.
 */
package standin.ea;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

class Model {
	/** Names of the node types 0 to 6 (model root, view, diagram, package, class, operation, attribute). */
	static final String[] TYPES = {"Model", "View", "Diagram", "Package", "Class", "Operation", "Attribute"};
	/** The attributes of the tree reply format; the file also keeps File, Type and VC. */
	private static final String[] ATTRS = {"Name", "Alias", "ImageID", "NodeID", "NodeType", "IsNamespace",
			"Flags", "Pos", "GUID", "Stereotype", "Status"};

	private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);
	private static final Pattern CLASS = Pattern.compile(
			"^\\s*(?:(?:public|abstract|final|static|strictfp)\\s+)*(?:class|interface|enum|record)\\s+(\\w+)");
	private static final Pattern OPERATION = Pattern.compile(
			"^\\s*(?:(?:public|protected|private|static|final|abstract|synchronized|native|default)\\s+)*"
			+ "(?:<[^>]*>\\s*)?(?:([\\w.<>\\[\\]?]+)\\s+)?(\\w+)\\s*\\(([^)]*)");
	private static final Pattern ATTRIBUTE = Pattern.compile(
			"^\\s*(?:(?:public|protected|private|static|final|transient|volatile)\\s+)*([\\w.<>\\[\\]?]+)\\s+(\\w+)\\s*[=;,]");
	private static final Pattern SIGNATURE = Pattern.compile("^\\s*(\\w+)\\s*(?:\\((.*)\\))?");

	final File file;
	private Document doc;
	private long stamp, size;
	private int lastId;

	/** Opens the model file. */
	Model(File file) throws Exception {
		this.file = file;
		load();
	}

	/** Writes a new model file: a model root node named rootName with one view. */
	static void create(File file, String rootName) throws Exception {
		Model m = new Model(file, DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		m.doc.appendChild(m.doc.createElement("root"));
		Element root = m.add(m.doc.getDocumentElement(), rootName, 0);
		m.add(root, "Class Model", 1);
		m.save();
	}

	private Model(File file, Document doc) {
		this.file = file;
		this.doc = doc;
	}

	private void load() throws Exception {
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		stamp = file.lastModified();
		size = file.length();
		lastId = 0;
		for (Element e : all())
			lastId = Math.max(lastId, id(e));
	}

	void save() throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
		for (Element e : children(doc.getDocumentElement()))
			write(e, sb, "\t");
		Files.write(file.toPath(), sb.append("</root>\n").toString().getBytes(StandardCharsets.UTF_8));
		stamp = file.lastModified();
		size = file.length();
	}

	/** Every node, read again first if the file changed on disk. */
	List<Element> all() throws Exception {
		if (file.lastModified() != stamp || file.length() != size)
			load();
		List<Element> list = new ArrayList<Element>();
		NodeList l = doc.getElementsByTagName("Node");
		for (int i = 0; i < l.getLength(); i++)
			list.add((Element) l.item(i));
		return list;
	}

	/** The model root node. */
	Element top() throws Exception {
		return all().get(0);
	}

	Element find(String nodeId) throws Exception {
		for (Element e : all())
			if (e.getAttribute("NodeID").equals(nodeId == null ? "" : nodeId.trim()))
				return e;
		return null;
	}

	Element findGuid(String guid) throws Exception {
		for (Element e : all())
			if (e.getAttribute("GUID").equalsIgnoreCase(guid))
				return e;
		return null;
	}

	static int id(Element e) {
		return Integer.parseInt(e.getAttribute("NodeID"));
	}

	static int type(Element e) {
		return Integer.parseInt(e.getAttribute("NodeType"));
	}

	static Element parent(Element e) {
		return e.getParentNode() instanceof Element && "Node".equals(e.getParentNode().getNodeName())
				? (Element) e.getParentNode() : null;
	}

	static List<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "Node".equals(n.getNodeName()))
				list.add((Element) n);
		return list;
	}

	static Element child(Element parent, String name, int type) {
		for (Element c : children(parent))
			if (c.getAttribute("Name").equals(name) && (type < 0 || type(c) == type))
				return c;
		return null;
	}

	/** Adds a node; ImageID is NodeType + 1, the package icon (4) for packages. */
	Element add(Element parent, String name, int type) {
		Element e = doc.createElement("Node");
		String[] values = {name, "", Integer.toString(type + 1), Integer.toString(++lastId), Integer.toString(type), "0",
				"", Integer.toString(children(parent).size()), "{" + UUID.randomUUID().toString().toUpperCase() + "}", "", "0"};
		for (int i = 0; i < ATTRS.length; i++)
			e.setAttribute(ATTRS[i], values[i]);
		parent.appendChild(e);
		return e;
	}

	/** Adds a node named base followed by the first number no sibling uses, e.g. "Package1". */
	Element addNew(Element parent, String base, int type) {
		int n = 1;
		while (child(parent, base + n, -1) != null)
			n++;
		return add(parent, base + n, type);
	}

	/** The reply for a node: <root> holding the node and its subtree, reply attributes only. */
	static String branch(Element e) {
		StringBuilder sb = new StringBuilder("<root>");
		write(e, sb, null);
		return sb.append("</root>").toString();
	}

	/** Writes the node; indent null means a reply (no whitespace, reply attributes only). */
	private static void write(Element e, StringBuilder sb, String indent) {
		String pad = indent == null ? "" : indent, end = indent == null ? "" : "\n";
		sb.append(pad).append("<Node");
		NamedNodeMap m = e.getAttributes();
		for (int i = 0; i < m.getLength(); i++) {
			String name = m.item(i).getNodeName();
			if (indent != null || List.of(ATTRS).contains(name))
				sb.append(' ').append(name).append("=\"").append(esc(m.item(i).getNodeValue())).append('"');
		}
		List<Element> kids = children(e);
		sb.append(kids.isEmpty() ? "/>" : ">").append(end);
		for (Element c : kids)
			write(c, sb, indent == null ? null : indent + "\t");
		if (!kids.isEmpty())
			sb.append(pad).append("</Node>").append(end);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Turns a path of a code command ('$' or '\' separators, maybe a drive prefix) into a local file. */
	static File localFile(String path) {
		String s = path.trim().replace('$', '/').replace('\\', '/');
		return new File(s.matches("^[A-Za-z]:.*") ? s.substring(2) : s);
	}

	/** Imports every Java file below dir into target, under package nodes per Java package. */
	void importDir(Element target, File dir) throws IOException {
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			for (Path p : files.filter(q -> q.toString().endsWith(".java")).sorted().toList())
				importFile(target, p.toFile(), true);
		}
	}

	/**
	 * Gives each top-level class of the Java file a class node, under package nodes for its package
	 * declaration when byPackage is set, otherwise directly in target. Members are read from the
	 * declarations at the first brace level; existing member nodes keep their ids.
	 */
	void importFile(Element target, File f, boolean byPackage) throws IOException {
		String src = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		Matcher pm = PACKAGE.matcher(src);
		Element pkg = target;
		if (byPackage && pm.find())
			for (String s : pm.group(1).split("\\.")) {
				Element c = child(pkg, s, 3);
				pkg = c != null ? c : add(pkg, s, 3);
			}
		Element cls = null;
		Map<String, Element> old = new HashMap<String, Element>();
		int depth = 0;
		for (String line : src.split("\n")) {
			String code = line.replaceAll("\"([^\"\\\\]|\\\\.)*\"|'([^'\\\\]|\\\\.)*'|//.*", "");
			Matcher m;
			if (depth == 0 && (m = CLASS.matcher(code)).find()) {
				cls = child(pkg, m.group(1), 4);
				if (cls == null)
					cls = add(pkg, m.group(1), 4);
				old.clear();
				for (Element k : children(cls))
					if (type(k) >= 5) {
						old.put(type(k) + k.getAttribute("Name"), k);
						cls.removeChild(k);
					}
				cls.setAttribute("File", f.getAbsolutePath());
			} else if (depth == 1 && cls != null && (m = OPERATION.matcher(code)).find()
					&& (m.group(1) != null || m.group(2).equals(cls.getAttribute("Name")))) {
				List<String> types = new ArrayList<String>();
				for (String p : m.group(3).split(","))
					if (!p.isBlank())
						types.add(p.replaceAll("@\\w+\\s*|\\bfinal\\s+", "").trim().replaceAll("\\s+\\w+$", ""));
				member(cls, old, m.group(2) + "(" + String.join(", ", types) + ")", 5, m.group(1));
			} else if (depth == 1 && cls != null && (m = ATTRIBUTE.matcher(code)).find()) {
				member(cls, old, m.group(2), 6, m.group(1));
			}
			depth += code.replaceAll("[^{]", "").length() - code.replaceAll("[^}]", "").length();
		}
	}

	private void member(Element cls, Map<String, Element> old, String name, int type, String javaType) {
		Element k = old.remove(type + name);
		if (k != null)
			cls.appendChild(k);
		else
			k = add(cls, name, type);
		k.setAttribute("Pos", Integer.toString(children(cls).size() - 1));
		k.setAttribute("Type", javaType == null ? "" : javaType);
	}

	/**
	 * Writes the Java source of the class node below dir (its "src" folder if it has one), the
	 * package from the package nodes below the linked package. A class read from an existing file
	 * keeps that file and only gets the attributes and operations it lacks.
	 */
	void generateClass(Element cls, File dir) throws IOException {
		String pkg = "";
		for (Element p = parent(cls); p != null && type(p) == 3 && !"1".equals(p.getAttribute("IsNamespace")); p = parent(p))
			pkg = p.getAttribute("Name") + (pkg.isEmpty() ? "" : "." + pkg);
		String name = cls.getAttribute("Name");
		File f = new File(cls.getAttribute("File"));
		if (!f.isFile()) {
			File base = new File(dir, "src").isDirectory() ? new File(dir, "src") : dir;
			f = new File(new File(base, pkg.replace('.', File.separatorChar)), name + ".java");
			f.getParentFile().mkdirs();
			String text = (pkg.isEmpty() ? "" : "package " + pkg + ";\n\n") + "public class " + name + " {\n" + members(cls, "") + "}\n";
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
			cls.setAttribute("File", f.getAbsolutePath());
			save();
			return;
		}
		String src = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		String added = members(cls, src);
		int end = src.lastIndexOf('}');
		if (!added.isEmpty() && end >= 0)
			Files.write(f.toPath(), (src.substring(0, end) + added + src.substring(end)).getBytes(StandardCharsets.UTF_8));
	}

	/** Declarations of the attributes and (empty) operations of cls that src does not declare yet. */
	private static String members(Element cls, String src) {
		StringBuilder sb = new StringBuilder();
		Set<String> done = new HashSet<String>();
		for (Element c : children(cls)) {
			String type = c.getAttribute("Type");
			Matcher m = SIGNATURE.matcher(c.getAttribute("Name"));
			if (!m.find() || !done.add(m.group(1))
					|| Pattern.compile("\\b" + m.group(1) + (type(c) == 6 ? "\\s*[=;,]" : "\\s*\\(")).matcher(src).find())
				continue;
			if (type(c) == 6) {
				sb.append("\tprivate ").append(type.isEmpty() ? "Object" : type).append(' ').append(m.group(1)).append(";\n");
			} else if (type(c) == 5) {
				boolean constructor = m.group(1).equals(cls.getAttribute("Name"));
				String params = "";
				int i = 0;
				for (String p : (m.group(2) == null ? "" : m.group(2)).split(","))
					if (!p.isBlank())
						params += (i > 0 ? ", " : "") + p.trim() + " p" + i++;
				sb.append("\n\tpublic ").append(constructor ? "" : (type.isEmpty() ? "void" : type) + " ")
						.append(m.group(1)).append('(').append(params).append(") {\n");
				if (!constructor && !type.isEmpty() && !type.equals("void"))
					sb.append("\t\treturn ").append(type.equals("boolean") ? "false"
							: type.matches("byte|short|int|long|float|double|char") ? "0" : "null").append(";\n");
				sb.append("\t}\n");
			}
		}
		return sb.toString();
	}
}
