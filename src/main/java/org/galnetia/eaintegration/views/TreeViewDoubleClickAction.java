/*
 * Handles a double-click in the model tree by reading the viewer's first selected element and
 * choosing an action from its model item. A node ID of -100 starts a background thread that checks
 * the licence and, on failure, goes back to the UI thread to empty the tree and show the open-file
 * view. Attribute and operation nodes run a "view_code" command, package, root and view nodes
 * toggle their expansion, and every other node type runs a "view_uml" command. Exceptions thrown
 * during this dispatch are caught and logged with a numbered error text.
 */
package org.galnetia.eaintegration.views;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.commands.CommandFactory;
import org.galnetia.eaintegration.utilities.EAProject;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.internal.MenuItemContent;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.galnetia.eaintegration.views.internal.TreeParent;

public class TreeViewDoubleClickAction extends Action {

	/**
	 * Viewer whose selection is read on each run and whose input and expansion state this action
	 * changes.
	 */
	EAModelTreeViewer treeviewer;

	/**
	 * Checks the licence in the background; if it fails, clears the tree and
	 * shows the open-file view.
	 */
	class ShowEnterLisenceDlg extends Thread {

		/**
		 * Stays -1 unless the main shell handle is read on the UI thread; only a handle read there
		 * is passed to tempDebug (a 64-bit handle cut to an int may be negative).
		 */
		int HWD = -1;

		/**
		 * Runs off the UI thread, so Display.getCurrent() normally returns null and the default
		 * display is used; each syncExec blocks this thread until its UI work has finished.
		 */
		public void run() {
			Display display = Display.getCurrent();
			if (display == null)
				display = Display.getDefault();
			if (display != null && !display.isDisposed()) {
				// The shell is read inside syncExec because SWT widgets may only be accessed on
				// the UI thread.
				display.syncExec(new Runnable() {
					public void run() {
						if (EclipseControl.GetMainShell() != null) {
							HWD = (int) EclipseControl.GetMainShell().handle;
						}
					}
				});
			}

			if (HWD != -1)
				Application.getInstance().tempDebug(HWD);

			// ea_user is set to 5 before the check and changed to 4 only when checkLicence returns
			// -1.
			EclipsePlugin.ea_user = 5;
			if (Application.getInstance().checkLicence() == -1) {
				EclipsePlugin.ea_user = 4;
				if (display != null && !display.isDisposed()) {
					display.syncExec(new Runnable() {
						public void run() {
							TreeObject displayObject;
							displayObject = new TreeParent("");
							// An empty TreeParent as input leaves the viewer showing no nodes.
							treeviewer.setInput(displayObject);
							treeviewer.refresh();

							Launcher.closeBrowserEditor();
							EAProject tempProject = EAProject
									.createEaProjectInsance(true);
							if (tempProject != null) {

								Launcher.showViewOpenFile(true);
							}
							// Runs whether or not a project instance was created;
							// showViewOpenFile(true) runs only when one was.
							Launcher.showViewOpenFile();
						}
					});
				}

			}

		}
	}

	public TreeViewDoubleClickAction(EAModelTreeViewer treeviewer) {
		super();
		this.treeviewer = treeviewer;
	}

	/**
	 * Only the first element of the selection is handled; a selection that is not an
	 * IStructuredSelection fails the cast and is logged as error 3600.
	 */
	public void run() {
		try {
			TreeObject tobject = null;
			// get selection
			ISelection selection = treeviewer.getSelection();
			Object obj = ((IStructuredSelection) selection)
					.getFirstElement();

			if (obj instanceof TreeObject) {
				tobject = (TreeObject) obj;
				// Starting a separate thread returns control to the UI at once; the thread does
				// its own UI work through syncExec.
				if (tobject.getModelItem().getNodeID() == -100) {// register licence node
					ShowEnterLisenceDlg dlg = new ShowEnterLisenceDlg();
					dlg.start();

				} else if (tobject.getModelItem().getNodetype() == Information.ATTRIBUTE_NODE
						|| tobject.getModelItem().getNodetype() == Information.OPERATION_NODE) {// code
																		// view
					CommandFactory
							.createCommand(
									tobject,
									new MenuItemContent(
											"",
											"",
											null,
											0,
											"view_code"))
							.execute();

				} else if (tobject.getModelItem().getNodetype() == Information.PACKAGE_NODE
						|| tobject.getModelItem().getNodetype() == Information.ROOT_NODE
						|| tobject.getModelItem().getNodetype() == Information.VIEW_NODE) {// root
																		// classifier_list

					actionWhenDoubleClickPackageNode(tobject);
				} else {// uml view
					// Same call as the code branch except for the "view_uml" string passed to
					// MenuItemContent.
					CommandFactory
							.createCommand(
									tobject,
									new MenuItemContent(
											"",
											"",
											null,
											0,
											"view_uml"))
							.execute();

				}
			}

		} catch (Exception e) {
			Utils.Log("Error 3600 " + e.getMessage());
		}
	}

	/**
	 * Collapses an expanded TreeParent or expands a collapsed one; a plain TreeObject is left
	 * unchanged.
	 */
	private void actionWhenDoubleClickPackageNode(TreeObject tobject) {
		try {
			if (tobject instanceof TreeParent) {
				treeviewer.setExpandedState(tobject,
						!treeviewer.getExpandedState(tobject));

			}
		} catch (Exception e) {
			Utils.Log("Error 3601 " + e.getMessage());
		}
	}

}
