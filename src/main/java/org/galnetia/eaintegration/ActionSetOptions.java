/*
 * Opens the options dialog from a workbench action, first making sure plugin resources are
 * initialized. When the user confirms, it reloads the refresh and synchronization option values
 * that the dialog stored into static plugin fields.
 */
package org.galnetia.eaintegration;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.views.OptionDialog;

public class ActionSetOptions implements IWorkbenchWindowActionDelegate {

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void run(IAction action) {
		try {
			// Returns early while the model tree viewer reports a load in progress; the null
			// checks let the action also run before any model view exists.
			if(Launcher.getModelTreeViewPart() != null &&
						Launcher.getModelTreeViewPart().getTreeViewer() != null &&
						Launcher.getModelTreeViewPart().getTreeViewer().inProcessOfLoading) return;
			
			// The dialog needs the resources (menu icons, data folder) also before any model view.
			EclipsePlugin.InitializationStatus = EclipsePlugin.initialResource();
			if (!EclipsePlugin.InitializationStatus) {
				GeneralUtilities.showErrorMessage("Error initializing resources");
				return;
			}

			OptionDialog optionDlg = new OptionDialog();
			int Result = optionDlg.run();
			// Options are reread only on OK; any other result leaves option_refresh and option_syn
			// as they were.
			if(Result == SWT.OK){
				EclipsePlugin.option_refresh = OptionDialog.getOption1FromFile();
				EclipsePlugin.option_syn = OptionDialog.getOption2FromFile();
			}
		} catch (Exception e) {
			Utils.Log("Error 4500 " +e.getMessage());
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
