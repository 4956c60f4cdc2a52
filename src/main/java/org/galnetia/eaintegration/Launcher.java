/*
 * Workbench-window action that opens the model tree view and starts loading the model, plus static
 * helpers other code calls to reach that view and the browser editor. The window given to init is
 * kept in a static field that the window-less helpers read, so init must run before them. Most
 * failures are caught and written through Utils.Log with a numbered error text.
 */
package org.galnetia.eaintegration;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.galnetia.eaintegration.commands.CommandSynWithCode;
import org.galnetia.eaintegration.editor.BrowserEditor;
import org.galnetia.eaintegration.editor.BrowserEditorInput;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.views.ModelTreeViewPart;

public class Launcher implements IWorkbenchWindowActionDelegate {
	/**
	 * Last window passed to init; shared by all static helpers.
	 */
	private static IWorkbenchWindow thiswindow;
	private static final String ModelTreeViewId = "org.galnetia.eaintegration.views.ModelTreeViewPart";
	private static final String BrowserEditorId = "org.galnetia.eaintegration.editor.BrowserEditor";

	public void run(IAction action) {
		showViewOpenFile();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		thiswindow = window;
	}

	private static void displayView(IWorkbenchWindow window,
			String pluginViewId, boolean needRefresh) {
		// An already open instance is hidden first so that showView creates it again instead of
		// only activating it.
		if (needRefresh) {
			if (window.getActivePage().findView(pluginViewId) != null) {
				window.getActivePage().hideView(
						window.getActivePage().findView(pluginViewId));

			}
		}
		if (pluginViewId == null) {
			return;
		}
		IWorkbenchPage workbenchPage = window.getActivePage();

		try {
			workbenchPage.showView(pluginViewId);

		} catch (PartInitException e) {
			Utils.Log("Error 301 " + e.getMessage());
		} catch (IllegalArgumentException e) {
			Utils.Log("Error 302 " + e.getMessage());
		}
		return;

	}

	/**
	 * Null when the window, its active page or the view is missing, or when the lookup throws.
	 */
	private static ModelTreeViewPart getModelTreeViewPart(
			IWorkbenchWindow window) {
		try {
			if ((window) == null || (window.getActivePage() == null)) {
				return null;
			}

			if (window.getActivePage().findView(ModelTreeViewId) != null) {
				return (ModelTreeViewPart) (window.getActivePage()
						.findView(ModelTreeViewId));
			} else {
				return null;
			}
		} catch (Exception ex) {
			Utils.Log("Error 303 " + ex.getMessage());
		}
		return null;
	}

	public static ModelTreeViewPart getModelTreeViewPart() {
		try {
			return getModelTreeViewPart(thiswindow);
		} catch (Exception ex) {
			Utils.Log("Error 304 " + ex.getMessage());
		}
		return null;
	}

	public static void showModelTreeView(IWorkbenchWindow window,
			boolean refresh) {
		try {

			// Same version and user check as in showViewOpenFile(boolean). When it matches, the view is
			// left unshown.
			if ((EclipsePlugin.ea_version == 0)
					|| (EclipsePlugin.ea_user == 3)) {
				return;
			}
			displayView(window, ModelTreeViewId, refresh);
		} catch (Exception ex) {
			Utils.Log("Error 307 " + ex.getMessage());
		}
	}

	/**
	 * Looks the editor up by the shared BrowserEditorInput instance; a missing page, a failed cast
	 * or any exception gives null.
	 */
	public static BrowserEditor findActiveEditor() {
		try {

			IWorkbenchPage page = thiswindow.getActivePage();
			if (page == null) {
				return null;
			}

			BrowserEditor result = (BrowserEditor) page
					.findEditor(BrowserEditorInput.getInstance());

			if (result != null) {
				return (BrowserEditor) (page
						.findEditor(BrowserEditorInput.getInstance()));
			}
		} catch (Exception e) {
		}
		return null;

	}

	public static void openBrowserEditor() {
		try {
			// Skipped when ea_version is 0 or 5 or ea_user is 5, a different set of values than
			// the view checks use; otherwise the editor is opened and activated only if none is
			// open yet.
			if ((EclipsePlugin.ea_version == 0)
					|| (EclipsePlugin.ea_version == 5)
					|| (EclipsePlugin.ea_user == 5)) {
				return;
			}
			if (null == findActiveEditor()) {
				thiswindow.getActivePage().openEditor(
						BrowserEditorInput.getInstance(), BrowserEditorId, true);
			}
		} catch (Exception ex) {
			Utils.Log("Error 309 " + ex.getMessage());
		}
	}

	public static void closeBrowserEditor() {
		try {
			if (null != findActiveEditor()) {
				// false closes the editor without asking to save it.
				thiswindow.getActivePage().closeEditor(findActiveEditor(),
						false);
			}
		} catch (Exception ex) {
			Utils.Log("Error 310 " + ex.getMessage());
		}
	}

	public static void showViewOpenFile() {
		showViewOpenFile(false);
	}

	public static void showViewOpenFile(boolean autoLoad) {
		try {
			// Resources are initialized again on every call; on failure an error dialog is shown
			// and nothing else runs.
			EclipsePlugin.InitializationStatus = EclipsePlugin
					.initialResource();

			if (!EclipsePlugin.InitializationStatus) {
				GeneralUtilities.showErrorMessage("Error initializing resources");
				return;
			}

			if ((EclipsePlugin.ea_version == 0)
					|| (EclipsePlugin.ea_user == 3)) {
				return;
			}

			// View already open: the tree is initialized unless it is still loading or a code sync
			// is busy, so no second load starts over a running one.
			if (getModelTreeViewPart() != null
					&& getModelTreeViewPart().getTreeViewer() != null) {
				EclipsePlugin.Model_View_display = true;
				if (getModelTreeViewPart().getTreeViewer().inProcessOfLoading
						|| CommandSynWithCode.isBusy())
					return;
				getModelTreeViewPart().initialModelTree(autoLoad);
			} else {
				// View not open: it is shown afresh, and the tree is initialized only when no EA
				// project is current, under the same loading and busy checks.
				showModelTreeView(thiswindow, true);
				EclipsePlugin.Model_View_display = true;
				if (null == EclipsePlugin.CurrentEaProject
						&& !getModelTreeViewPart().getTreeViewer().
						inProcessOfLoading && !CommandSynWithCode.isBusy()) {
					getModelTreeViewPart().initialModelTree(autoLoad);
				}
			}
		} catch (Exception ex) {
			Utils.Log("Error 300 " + ex.getMessage());
		}

	}

}
