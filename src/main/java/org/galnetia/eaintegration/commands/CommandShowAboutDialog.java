/*
 * Checks the licence, then shows the About dialog. When trial days remain and the dialog returns
 * 32, the licence form is opened in EA through CommandShowEADialog for the same sender node.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.views.AboutDialog;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandShowAboutDialog extends Command {
	protected TreeObject senderObj;

	public CommandShowAboutDialog(TreeObject senderObj) {
		this.senderObj = senderObj;
	}

	@Override
	public void execute() {
		int trialDaysRemaining = Application.getInstance().checkLicence();
		AboutDialog aboutDlg = new AboutDialog();
		int result = aboutDlg.run();
		if(trialDaysRemaining>0 && result==32)
		{
			new CommandShowEADialog(senderObj,"Form={Dlg=LICENCE;hwnd=;}").execute();
		}
	}

}
