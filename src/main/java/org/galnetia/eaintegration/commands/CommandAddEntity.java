/*
 * Runs the inherited dialog command and, when the sender lies inside a package, refreshes the tree
 * from that package instead of from the sender.
 */
package org.galnetia.eaintegration.commands;

import org.eclipse.swt.widgets.Display;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandAddEntity extends CommandShowEADialog {

	public CommandAddEntity(TreeObject senderObj, String commandString) {
		super(senderObj, commandString);
	}

	public void execute() {
		super.execute();
	}

	protected void refreshTree(String xmlString) {
		try {
			TreeObject packageNode = TreeUtils.findPackage(senderObj);
			// With no enclosing package, or when the sender is the package itself, the inherited
			// refresh with the returned XML applies.
			if ((packageNode == null) || packageNode.equals(senderObj))
				super.refreshTree(xmlString);
			else
				doRefreshFromPackage(packageNode);
		} catch (Exception ex) {
			Utils.Log("Error 4800" + ex.getMessage());
		}
	}

	private void doRefreshFromPackage(final TreeObject packageNode) {

		Display display = Display.getCurrent();
		if (display == null)
			display = Display.getDefault();
		if (display == null)
			return;
		if (packageNode.getModelItem().getNodetype() == Information.ROOT_NODE) {			
			// syncExec waits until the UI thread has run the refresh; a root package reloads the
			// whole tree, and any other package reloads only its branch by node ID.
			display.syncExec(new Runnable() {
				public void run() {
					Launcher.getModelTreeViewPart().reloadTree(false);
				}
			});
		} else {
			display.syncExec(new Runnable() {
				public void run() {
					(new CommandRefreshModelBanch("ModelBranch="
							+ packageNode.getModelItem().getNodeID(),
							packageNode, senderObj, false)).execute();
				}
			});
		}
	}

}
