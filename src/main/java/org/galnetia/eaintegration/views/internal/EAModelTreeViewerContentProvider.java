package org.galnetia.eaintegration.views.internal;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content over TreeParent and TreeObject. The invisible root is created once; the tree loader
 * fills it and sets it as the viewer's input, whose children are the top-level nodes.
 */
public class EAModelTreeViewerContentProvider implements ITreeContentProvider {
	private TreeParent invisibleRoot = new TreeParent(ModelTreeViewItemContent.ROOT_NODE_TITLE);

	public TreeParent getInvisibleRoot() {
		return invisibleRoot;
	}

	public Object[] getElements(Object parent) {
		return getChildren(parent);
	}

	public Object getParent(Object child) {
		if (child instanceof TreeObject)
			return ((TreeObject) child).getParent();
		return null;
	}

	public Object[] getChildren(Object parent) {
		if (parent instanceof TreeParent)
			return ((TreeParent) parent).getChildren();
		return new Object[0];
	}

	public boolean hasChildren(Object parent) {
		return parent instanceof TreeParent && ((TreeParent) parent).hasChildren();
	}
}
