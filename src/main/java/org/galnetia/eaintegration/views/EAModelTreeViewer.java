package org.galnetia.eaintegration.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPartSite;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.GraphicUtil;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.internal.EAModelTreeViewerContentProvider;
import org.galnetia.eaintegration.views.internal.ITreeLoder;
import org.galnetia.eaintegration.views.internal.ModelTreeViewItemContent;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.galnetia.eaintegration.views.internal.TreeParent;

/**
 * The model tree of ModelTreeViewPart. Loading is handed to an EAModelTreeLoader, and nodes are
 * looked up by an "id+type" key, e.g. "42+3" for node 42 of type 3, in a table rebuilt by
 * refreshLookupTable after the tree's nodes change.
 */
public class EAModelTreeViewer extends TreeViewer implements ITreeLoder {

	/**
	 * Set by the loader while a load is running; menus and file imports wait until it is false.
	 */
	public boolean inProcessOfLoading = false;

	private EAModelTreeViewerContentProvider contentProvider;
	private EAModelTreeLoader treeLoader;
	private TreeViewDoubleClickListener doubleClickListener;
	private Hashtable<String, TreeObject> lookupTable = new Hashtable<String, TreeObject>();

	/**
	 * Shows the node's name and the tree icon of its ImageID. A node marked as a namespace
	 * (IsNamespace 1, as an imported Eclipse project's package is marked) gets the first overlay
	 * icon drawn over it; each merged image is made once per ImageID and disposed with the
	 * viewer.
	 */
	class TreeLabelProvider extends LabelProvider {
		private HashMap<Integer, Image> mergedIcons = new HashMap<Integer, Image>();

		public String getText(Object element) {
			return element.toString();
		}

		public Image getImage(Object element) {
			if (!(element instanceof TreeObject) || EclipsePlugin.treeIcons == null)
				return null;
			ModelTreeViewItemContent item = ((TreeObject) element).getModelItem();
			Image base = EclipsePlugin.treeIcons.getImageByKey(Integer.toString(item.getImageID()));
			if (base == null || item.getIsNamespace() != 1 || EclipsePlugin.decorateIcons == null)
				return base;
			Image merged = mergedIcons.get(item.getImageID());
			if (merged == null) {
				merged = GraphicUtil.mergeImage(base, EclipsePlugin.decorateIcons.getImageByKey("0"));
				if (merged == null)
					return base;
				mergedIcons.put(item.getImageID(), merged);
			}
			return merged;
		}

		public void dispose() {
			for (Image image : mergedIcons.values())
				image.dispose();
			mergedIcons.clear();
			super.dispose();
		}
	}

	public EAModelTreeViewer(Composite parent, IWorkbenchPartSite site) {
		super(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		contentProvider = new EAModelTreeViewerContentProvider();
		setContentProvider(contentProvider);
		setLabelProvider(new TreeLabelProvider());
		setInput(contentProvider.getInvisibleRoot());
		treeLoader = new EAModelTreeLoader(this);
		doubleClickListener = new TreeViewDoubleClickListener(this);
		addDoubleClickListener(doubleClickListener);
		site.setSelectionProvider(this);
	}

	public void firstLoadingTree(Runnable loadingbar) {
		treeLoader.firstLodingTree(loadingbar);
	}

	public void reloadingTree(boolean createNew) {
		treeLoader.relodingTree(EclipsePlugin.CurrentEaProject, createNew);
	}

	public EAModelTreeLoader getTreeLoader() {
		return treeLoader;
	}

	public TreeViewDoubleClickListener getDoubleClickListenser() {
		return doubleClickListener;
	}

	/**
	 * The invisible root whose children are the top-level nodes.
	 */
	public TreeParent getTreeRoot() {
		return contentProvider.getInvisibleRoot();
	}

	/**
	 * Touches no widget, so the loader may call it from its own thread. Where a key occurs twice,
	 * the node met first from the top of the tree is kept.
	 */
	public void refreshLookupTable() {
		Hashtable<String, TreeObject> table = new Hashtable<String, TreeObject>();
		addToLookupTable(getTreeRoot(), table);
		lookupTable = table;
	}

	private void addToLookupTable(TreeParent parent, Hashtable<String, TreeObject> table) {
		TreeObject[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			String key = children[i].getModelItem().getNodeID() + "+" + children[i].getModelItem().getNodetype();
			if (!table.containsKey(key))
				table.put(key, children[i]);
			if (children[i] instanceof TreeParent)
				addToLookupTable((TreeParent) children[i], table);
		}
	}

	public TreeObject getNodeFromTable(String key) {
		if (key == null)
			return null;
		return lookupTable.get(key);
	}

	public boolean looklupTablehas(String key) {
		return key != null && lookupTable.containsKey(key);
	}

	public TreeObject findInTree(int id, int type) {
		return getNodeFromTable(id + "+" + type);
	}

	public TreeObject findInTreeByString(String id, String type) {
		return getNodeFromTable(id + "+" + type);
	}

	/**
	 * The first selected node, or null.
	 */
	public TreeObject getSelectedTreeNode() {
		try {
			Object obj = ((IStructuredSelection) getSelection()).getFirstElement();
			if (obj instanceof TreeObject)
				return (TreeObject) obj;
		} catch (Exception e) {
			Utils.Log("Error 500 " + e.getMessage());
		}
		return null;
	}

	/**
	 * The "id+type" keys of the expanded nodes, so they survive the nodes being replaced.
	 */
	public ArrayList<String> getExpandedNodes() {
		ArrayList<String> keys = new ArrayList<String>();
		Object[] expanded = getExpandedElements();
		for (int i = 0; i < expanded.length; i++) {
			if (expanded[i] instanceof TreeObject) {
				TreeObject t = (TreeObject) expanded[i];
				keys.add(t.getModelItem().getNodeID() + "+" + t.getModelItem().getNodetype());
			}
		}
		return keys;
	}

	/**
	 * Expands the nodes now found under the keys and collapses the others.
	 */
	public void setExpandedNodes(ArrayList<String> keys) {
		ArrayList<TreeObject> nodes = new ArrayList<TreeObject>();
		for (int i = 0; i < keys.size(); i++) {
			TreeObject t = getNodeFromTable(keys.get(i));
			if (t != null)
				nodes.add(t);
		}
		setExpandedElements(nodes.toArray());
	}

	/**
	 * Makes the tree item that shows oldNode show newNode instead; a refresh of newNode then
	 * updates its label and children. Nothing happens when oldNode has no item.
	 */
	public void replaceItemByElement(TreeObject oldNode, TreeObject newNode) {
		try {
			Widget item = findItem(oldNode);
			if (item instanceof Item)
				associate(newNode, (Item) item);
		} catch (Exception e) {
			Utils.Log("Error 501 " + e.getMessage());
		}
	}

	/**
	 * The first model root node (type 0) at the top of the tree, which the model wizard opens on
	 * after a new model is created; null when there is none.
	 */
	public TreeObject getNewModelNode() {
		TreeObject[] children = getTreeRoot().getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i].getModelItem().getNodetype() == Information.ROOT_NODE)
				return children[i];
		}
		return null;
	}
}
