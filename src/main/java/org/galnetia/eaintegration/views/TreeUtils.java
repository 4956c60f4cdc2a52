package org.galnetia.eaintegration.views;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.EclipseProject;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.internal.ModelTreeViewItemContent;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.galnetia.eaintegration.views.internal.TreeParent;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Static helpers for the model tree: reading the XML replies of EA into tree nodes, and finding
 * nodes, packages and linked Eclipse projects in the tree.
 */
public class TreeUtils {

	/**
	 * Parses silently: a malformed document throws instead of printing to the console.
	 */
	private static Element parse(InputSource source) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		return builder.parse(source).getDocumentElement();
	}

	/**
	 * 1 for a well-formed XML document, -1 for null or "", 0 for any other text, e.g. "Refreshed".
	 */
	public static int isXMLString(String s) {
		if (s == null || s.equalsIgnoreCase(""))
			return -1;
		try {
			parse(new InputSource(new StringReader(s)));
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The document element of a reply from EA, or null if it does not parse.
	 */
	public static Element getRootFromXMLReply(String xmlString) {
		try {
			return parse(new InputSource(new StringReader(xmlString)));
		} catch (Exception e) {
			Utils.Log("Error 1500 " + e.getMessage());
			return null;
		}
	}

	/**
	 * The document element of a file's text read by readEncodeStringFromFile. The text is parsed
	 * as the UTF-8 bytes it was read from, so the file's own encoding declaration applies.
	 */
	public static Element getRootFromXMLFileText(String xmlString) {
		try {
			InputStream in = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			return parse(new InputSource(in));
		} catch (Exception e) {
			Utils.Log("Error 1501 " + e.getMessage());
			return null;
		}
	}

	/**
	 * The document element fills parent's model item (a bare <root> gives the default item), and
	 * every element below it becomes one node: a TreeParent when it has child elements, otherwise
	 * a TreeObject. A string that does not parse leaves parent unchanged.
	 */
	public static void getTreeFromXMLString(String xmlString, TreeParent parent) {
		Element root = getRootFromXMLReply(xmlString);
		if (root == null || parent == null)
			return;
		parent.getModelItem().setContent(root);
		addChildElements(root, parent);
	}

	private static void addChildElements(Element element, TreeParent parent) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element child = (Element) n;
			ModelTreeViewItemContent item = new ModelTreeViewItemContent(child);
			if (hasChildElement(child)) {
				TreeParent node = new TreeParent(item);
				parent.addChild(node);
				addChildElements(child, node);
			} else {
				parent.addChild(new TreeObject(item));
			}
		}
	}

	private static boolean hasChildElement(Element element) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return true;
		}
		return false;
	}

	/**
	 * The first node, in document order and starting with node itself, whose model item is not
	 * the default one; null when there is none, e.g. for an empty <root/>.
	 */
	public static TreeObject getFistModelItem(TreeObject node) {
		if (node == null)
			return null;
		if (!node.getModelItem().isDefaultValue())
			return node;
		if (node instanceof TreeParent) {
			TreeObject[] children = ((TreeParent) node).getChildren();
			for (int i = 0; i < children.length; i++) {
				TreeObject found = getFistModelItem(children[i]);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Puts newObj at oldObj's place among its parent's children and detaches oldObj. Nothing is
	 * done when oldObj has no parent.
	 */
	public static void replaceTreeObjWith(TreeObject oldObj, TreeObject newObj) {
		try {
			TreeParent parent = oldObj.getParent();
			if (parent == null || newObj == null)
				return;
			int index = parent.getChildLocation(oldObj);
			if (index < 0)
				return;
			parent.setChildAt(index, newObj);
			newObj.setParent(parent);
			oldObj.setParent(null);
		} catch (Exception e) {
			Utils.Log("Error 1502 " + e.getMessage());
		}
	}

	/**
	 * The node itself or its nearest ancestor that is a package: the model root, a view or a
	 * package node. Null when there is none.
	 */
	public static TreeObject findPackage(TreeObject node) {
		for (TreeObject t = node; t != null; t = t.getParent()) {
			int type = t.getModelItem().getNodetype();
			if (type == Information.ROOT_NODE || type == Information.VIEW_NODE
					|| type == Information.PACKAGE_NODE)
				return t;
		}
		return null;
	}

	/**
	 * The project whose linked package GUID is the GUID of the node or of its nearest ancestor
	 * that has a linked project; null when no such node exists or there is no tree view.
	 */
	public static EclipseProject getEclipseProject(TreeObject node) {
		try {
			Hashtable<String, EclipseProject> pTable = EclipseControl.getReConnectedWspacePorjectsTable();
			if (pTable == null)
				return null;
			for (TreeObject t = node; t != null; t = t.getParent()) {
				String guid = t.getModelItem().getGuid();
				if (guid == null || guid.equalsIgnoreCase(""))
					continue;
				for (EclipseProject p : pTable.values()) {
					if (guid.equalsIgnoreCase(p.getLinkedEAPackageGuid()))
						return p;
				}
			}
		} catch (Exception e) {
			Utils.Log("Error 1503 " + e.getMessage());
		}
		return null;
	}

	/**
	 * The tree node linked to the named project (name matched ignoring case), or null.
	 */
	public static TreeObject getLinkedTreeObjectProject(String projectName) {
		try {
			Hashtable<String, EclipseProject> pTable = EclipseControl.getReConnectedWspacePorjectsTable();
			Hashtable<String, TreeObject> nodes = EclipseControl.getPossibleLinkingObjectGuidTable();
			if (pTable == null || nodes == null || projectName == null)
				return null;
			for (EclipseProject p : pTable.values()) {
				String guid = p.getLinkedEAPackageGuid();
				if (p.getProjectName().equalsIgnoreCase(projectName) && guid != null && nodes.containsKey(guid))
					return nodes.get(guid);
			}
		} catch (Exception e) {
			Utils.Log("Error 1504 " + e.getMessage());
		}
		return null;
	}

	/**
	 * The names from below the nearest linked node down to node, each preceded by '.', e.g.
	 * ".com.app.Order" for class Order in package app in package com of the linked package. "" for
	 * the linked node itself and for a node under no linked node.
	 */
	public static String getFullPathUnderProjectDir(TreeObject node) {
		try {
			Hashtable<String, Object> linked = EclipseControl.getLinkedGuidTable();
			if (linked == null)
				return "";
			String path = "";
			for (TreeObject t = node; t != null; t = t.getParent()) {
				if (linked.containsKey(t.getModelItem().getGuid()))
					return path;
				path = "." + t.getModelItem().getName() + path;
			}
		} catch (Exception e) {
			Utils.Log("Error 1505 " + e.getMessage());
		}
		return "";
	}

	/**
	 * The outermost class node in the unbroken chain of class nodes from node upwards, so for an
	 * inner class its top-level class; null when node is not a class node.
	 */
	public static TreeObject findClassNodeForInnerClass(TreeObject node) {
		TreeObject result = null;
		for (TreeObject t = node; t != null && t.getModelItem().getNodetype() == Information.CLASS_NODE; t = t.getParent())
			result = t;
		return result;
	}

	/**
	 * Every descendant of parent, at any depth, whose node type is nodeType, in tree order.
	 */
	public static ArrayList<TreeObject> getAllChildrenList(TreeParent parent, int nodeType) {
		ArrayList<TreeObject> result = new ArrayList<TreeObject>();
		TreeObject[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i].getModelItem().getNodetype() == nodeType)
				result.add(children[i]);
			if (children[i] instanceof TreeParent)
				result.addAll(getAllChildrenList((TreeParent) children[i], nodeType));
		}
		return result;
	}
}
