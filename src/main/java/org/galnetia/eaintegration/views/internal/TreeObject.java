/*
 * Tree node for the JFace viewer that pairs a display name with its own ModelTreeViewItemContent
 * and a link to its TreeParent. Constructors that take a model item copy it, so later changes to
 * the caller's instance do not reach the node. setModelItem, by contrast, stores the given
 * reference as is. toString returns the model item's name, not the name field.
 */
package org.galnetia.eaintegration.views.internal;

import org.eclipse.core.runtime.IAdaptable;

public class TreeObject implements IAdaptable {
	private ModelTreeViewItemContent modelItem;
	private String name;
	private TreeParent parent;

	public TreeObject(ModelTreeViewItemContent InputModelItem) {
		this.modelItem = new ModelTreeViewItemContent(InputModelItem);
		name = modelItem.getName();
	}

	public TreeObject(String name, ModelTreeViewItemContent InputModelItem) {
		this.name = name;
		modelItem = new ModelTreeViewItemContent(InputModelItem);
	}

	public ModelTreeViewItemContent getModelItem() {
		return this.modelItem;
	}

	public void setModelItem(ModelTreeViewItemContent modelitem) {
		this.modelItem = modelitem;
	}

	/**
	 * modelItem is always null at this point, so a default item is created; the name field and the
	 * model item's name can then differ.
	 */
	public TreeObject(String name) {
		this.name = name;
		if (modelItem == null)
			modelItem = new ModelTreeViewItemContent();
	}

	public TreeObject() {
		modelItem = new ModelTreeViewItemContent();
		name = modelItem.getName();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(TreeParent parent) {
		this.parent = parent;
	}

	public TreeParent getParent() {
		return parent;
	}

	public String toString() {
		return getModelItem().getName();
	}

	/**
	 * No adapters are offered; every key yields null.
	 */
	public Object getAdapter(Class key) {
		return null;
	}
}
