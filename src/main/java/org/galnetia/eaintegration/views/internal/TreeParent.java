/*
 * Tree node that keeps an ordered list of child TreeObjects and updates each child's parent link
 * when children are added or removed one at a time.
 */
package org.galnetia.eaintegration.views.internal;

import java.util.ArrayList;

import org.galnetia.eaintegration.Utils;

public class TreeParent extends TreeObject {
	private ArrayList children;

	public TreeParent(String name) {
		super(name);
		children = new ArrayList();
	}

	public TreeParent() {
		super();
		children = new ArrayList();
	}

	public TreeParent(ModelTreeViewItemContent InputModelItem) {
		super(InputModelItem);
		children = new ArrayList();
	}

	public TreeParent(String name, ModelTreeViewItemContent InputModelItem) {
		super(name, InputModelItem);
		children = new ArrayList();
	}

	/**
	 * Duplicates are allowed: adding the same child twice stores it twice, and its parent link
	 * points here.
	 */
	public void addChild(TreeObject child) {
		children.add(child);
		child.setParent(this);
	}

	public void removeChild(TreeObject child) {
		children.remove(child);
		child.setParent(null);
	}

	/**
	 * Removes from the front until the list is empty; unlike removeChild, it leaves each child's
	 * parent link unchanged.
	 */
	public void removeAllChildren() {
		while (children.size() > 0) {
			TreeObject child = (TreeObject) children.get(0);
			children.remove(child);
		}
	}

	/**
	 * Returns a new array on each call, so changing the array does not alter the list.
	 */
	public TreeObject[] getChildren() {
		return (TreeObject[]) children
				.toArray(new TreeObject[children.size()]);
	}

	public boolean hasChildren() {
		if (children.size() > 0)
			return true;
		return false;
	}

	/**
	 * TreeObject does not override equals, so this returns the first index holding that same
	 * instance, or -1.
	 */
	public int getChildLocation(TreeObject obj) {
		try {
			for (int i = 0; i < children.size(); i++) {
				if (((TreeObject) children.get(i)).equals(obj)) {
					return i;
				}
			}
			return -1;
		} catch (Exception e) {
			Utils.Log("Error 1600 " + e.getMessage());
			return -1;
		}
	}

	/**
	 * An index at or past the end is ignored; a negative one throws, which is logged as 1601. No
	 * parent link is changed.
	 */
	public void setChildAt(int index, TreeObject obj) {
		try {
			if (index >= children.size()) {
				return;
			}
			children.set(index, obj);
		} catch (Exception e) {
			Utils.Log("Error 1601 " + e.getMessage());
		}
	}

	/*
	 * This method will not create a new parent object but replace a correspond
	 * old children object with new "virtual parent" object.
	 */
	public void replaceChildrenByNewParent(TreeObject newTreeObject,
			boolean delOldChildren) {
		// Old children are cleared only when delOldChildren is true, and they stay cleared even if
		// newTreeObject then turns out not to be a TreeParent and the method returns.
		try {
			if (hasChildren() && delOldChildren)
				removeAllChildren();
			// replace current model item by input treeobject model item
			if (newTreeObject instanceof TreeParent) {
				this.setModelItem(newTreeObject.getModelItem());
			} else
				return;
			// copy all children of inputed object to this object
			if (((TreeParent) newTreeObject).hasChildren() == false)
				return;
			// addChild re-parents each moved child to this node, and the source is emptied
			// afterwards, so every child ends up in just one list.
			for (int i = 0; i < ((TreeParent) newTreeObject).getChildren().length; i++) {
				this.addChild(((TreeParent) newTreeObject).getChildren()[i]);
			}
			// remove all children from inputted object
			((TreeParent) newTreeObject).removeAllChildren();
		} catch (Exception e) {
			Utils.Log("Error 1602 " + e.getMessage());
		}
	}

}
