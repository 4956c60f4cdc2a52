/*
 * Starts synchronising a tree node's linked Eclipse project with its code. Newer builds run
 * SynWithCodeAction on its own thread. That thread is kept in a static field, so isBusy can refuse
 * a second run while it or an import file thread is alive. Older builds delegate to
 * CommandSynchWithProjectDir.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.EclipseProject;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandSynWithCode extends Command {
	
	TreeObject senderObj;
	/**
	 * Static, so the one running sync is shared by all command instances and checked by isBusy.
	 */
	static SynWithCodeAction synaction;

	public CommandSynWithCode(TreeObject senderObj) {
		this.senderObj = senderObj;
	}
	@Override
	public void execute() {
		EclipseProject project = TreeUtils.getEclipseProject(senderObj);
		if (project == null) return;
		// Builds before 800 fall back to importing the project directory
		
		if(Application.getInstance().getBuildNumber() >= Information.ImportFileRequiredReleaseNo){
			if (isBusy()) return;
			synaction = new SynWithCodeAction(senderObj, project, (int) EclipseControl.GetMainShell().handle);
			synaction.start();
		}else{
			new CommandSynchWithProjectDir (senderObj).execute();
		}
		
	}
	// True while a sync or an import file operation is still running
	public static boolean isBusy() {
		if (
				(synaction != null && synaction.isAlive()) 
				||(CommandExecuteImportFile.thread !=null && CommandExecuteImportFile.thread.isAlive())

		) {
			return true;
		} else {
			return false;
		}
	}
	

}
