/*
 * Routes viewer double-clicks to a new TreeViewDoubleClickAction for each event; the event itself
 * is not read, since the action takes the viewer's current selection.
 */
package org.galnetia.eaintegration.views;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.galnetia.eaintegration.Utils;

public class TreeViewDoubleClickListener implements IDoubleClickListener {

	EAModelTreeViewer treeviewer;

	public TreeViewDoubleClickListener(EAModelTreeViewer treeviewer) {
		this.treeviewer = treeviewer;
	}

	public void doubleClick(DoubleClickEvent event) {
		try {
			TreeViewDoubleClickAction action = new TreeViewDoubleClickAction(
					treeviewer);
			action.run();

		} catch (Exception e) {
			Utils.Log("Error 3700 " + e.getMessage());
		}

	}
}
