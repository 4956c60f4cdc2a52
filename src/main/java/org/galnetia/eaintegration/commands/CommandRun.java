/*
 * Runs the Eclipse project linked to the sender tree node. TreeUtils resolves the node to an
 * EclipseProject, and EclipseControl runs it by project name. When no project is found, error 3000
 * is logged and nothing runs.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.EclipseProject;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandRun extends Command {

	TreeObject senderObj;
	/*
	 * Run the associated Eclipse project
	 *
	 */
	
	public CommandRun(TreeObject sender){
		senderObj=sender;
	}
	public void execute() {
		 EclipseProject rProject=null;
		 rProject=TreeUtils.getEclipseProject(senderObj);
		 if(rProject!=null)
		 {
			 EclipseControl.doRunProject(rProject.getProjectName());
		 }
		 else
		 { 
			 Utils.Log("Error 3000 Cannot find project");
		 }
	}


}
