package org.galnetia.eaintegration;

import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;

class ViewPartListener implements IWindowListener {
	private final String ModelTreeViewId = "org.galnetia.eaintegration.views.ModelTreeViewPart";

	public ViewPartListener() {
	}

	public void windowActivated(IWorkbenchWindow window) {
	}

	public void windowClosed(IWorkbenchWindow window) {

	}

	public void windowDeactivated(IWorkbenchWindow window) {

	}

	/**
	 * Marks the model view as displayed when a newly opened window, or one already open when the
	 * listener is added, already shows it. The flag is only ever set here, never cleared.
	 */
	public void windowOpened(IWorkbenchWindow window) {
		try {
			if (!EclipsePlugin.Model_View_display
					&& window.getActivePage() != null
					&& window.getActivePage().findView(ModelTreeViewId) != null) {
				EclipsePlugin.Model_View_display = true;
			}
		} catch (Exception ex) {
			Utils.Log("Error 202 " + ex.getMessage());
		}

	}

}
