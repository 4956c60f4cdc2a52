/*
 * Holds the attributes of one model tree node, either parsed from a DOM Element or copied from
 * another instance. Text attributes are kept as strings and numeric ones are converted to int,
 * with -1 as the fallback. A new instance built without arguments has every int at -1 and every
 * string empty. isDefaultValue tests for exactly that unset state, and setContent restores it for
 * a root element that passes every empty-attribute check.
 */
package org.galnetia.eaintegration.views.internal;

import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.w3c.dom.Element;

public class ModelTreeViewItemContent {
	private String name;
	private String alias;
	private int imageID;
	/**
	 * -100 here marks the licence node that TreeViewDoubleClickAction handles specially.
	 */
	private int nodeID;
	/**
	 * Compared with the Information node-type constants to choose the double-click action.
	 */
	private int nodetype;
	private int isNamespace;
	private String flags;
	private int pos;
	private String guid;
	private String stereotype;
	private int status;
	public final static String ROOT_NODE_TITLE = "EA Integration Explorer Root From EA Project";

	public ModelTreeViewItemContent() {
		setDefaultValue();
	}

	/**
	 * Shared by the no-argument constructor and setContent so the unset state is defined in one
	 * place; isDefaultValue must check the same values.
	 */
	private void setDefaultValue() {
		name = "";
		alias = "";
		imageID = -1;
		nodeID = -1;
		nodetype = -1;
		isNamespace = -1;
		flags = "";
		pos = -1;
		guid = "";
		stereotype = "";
		status = -1;
	}

	/**
	 * True only if all eleven fields still hold their setDefaultValue values; one changed field,
	 * for example nodeID 7, makes it false.
	 */
	public boolean isDefaultValue() {
		if (this.name.equalsIgnoreCase("") && alias.equalsIgnoreCase("")
				&& imageID == -1 && nodeID == -1 && nodetype == -1
				&& isNamespace == -1 && flags.equalsIgnoreCase("")
				&& pos == -1 && guid.equalsIgnoreCase("")
				&& stereotype.equalsIgnoreCase("") && status == -1)
			return true;
		return false;
	}

	/**
	 * Every field is filled by setContent, so none keeps the Java default.
	 */
	public ModelTreeViewItemContent(Element element) {
		setContent(element);
	}

	/**
	 * Using for object clone
	 * 
	 * @param modelItem
	 */
	public ModelTreeViewItemContent(ModelTreeViewItemContent modelItem) {
		// Copies field by field through the setters; string fields share references, which
		// String's immutability makes harmless.
		setAlias(modelItem.getAlias());
		setName(modelItem.getName());
		setImageID(modelItem.getImageID());
		setNodeID(modelItem.getNodeID());
		setNodetype(modelItem.getNodetype());
		setIsNamespace(modelItem.getIsNamespace());
		setFlags(modelItem.getFlags());
		setPos(modelItem.getPos());
		setGuid(modelItem.getGuid());
		setStereotype(modelItem.getStereotype());
		setStatus(modelItem.getStatus());
	}

	/**
	 * Passes -1 as the fallback to GeneralUtilities.getIntFromString; if that call throws, the
	 * error is logged as 1300 and -1 is returned.
	 */
	public int getIntAttributeFrom(String attribute) {
		try {
			return GeneralUtilities.getIntFromString(attribute, -1);
		} catch (Exception e) {
			Utils.Log("Error 1300 " + e.getMessage());
			return -1;
		}

	}

	public void setContent(Element element) {
		// The element name is matched ignoring case, so "Root" qualifies too; all eleven attribute
		// checks must pass for the defaults to be restored.
		if (element.getNodeName().compareToIgnoreCase("root") == 0
				&& element.getAttribute("Name") == ""
				&& element.getAttribute("Alias") == ""
				&& element.getAttribute("ImageID") == ""
				&& element.getAttribute("NodeID") == ""
				&& element.getAttribute("NodeType") == ""
				&& element.getAttribute("IsNamespace") == ""
				&& element.getAttribute("Flags") == ""
				&& element.getAttribute("Pos") == ""
				&& element.getAttribute("GUID") == ""
				&& element.getAttribute("Stereotype") == ""
				&& element.getAttribute("Status") == "") {
			this.setDefaultValue();
		} else {
			// Strings are stored as read, while the six numeric fields go through
			// getIntAttributeFrom and its -1 fallback.
			name = element.getAttribute("Name");
			alias = element.getAttribute("Alias");
			imageID = getIntAttributeFrom(element.getAttribute("ImageID"));
			nodeID = getIntAttributeFrom(element.getAttribute("NodeID"));
			nodetype = getIntAttributeFrom(element.getAttribute("NodeType"));
			isNamespace = getIntAttributeFrom(element
					.getAttribute("IsNamespace"));
			flags = element.getAttribute("Flags");
			pos = getIntAttributeFrom(element.getAttribute("Pos"));
			guid = element.getAttribute("GUID");
			stereotype = element.getAttribute("Stereotype");
			status = getIntAttributeFrom(element.getAttribute("Status"));
		}
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getFlags() {
		return flags;
	}

	public void setFlags(String flage) {
		this.flags = flage;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public int getIsNamespace() {
		return isNamespace;
	}

	public void setIsNamespace(int isNamespace) {
		this.isNamespace = isNamespace;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNodeID() {
		return nodeID;
	}

	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}

	public int getNodetype() {
		return nodetype;
	}

	public void setNodetype(int nodetype) {
		this.nodetype = nodetype;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStereotype() {
		return stereotype;
	}

	public void setStereotype(String stereotype) {
		this.stereotype = stereotype;
	}

}
