/*
 * Builds the Eclipse project that TreeUtils maps to the sender node, by project name; nothing
 * happens when no project is found.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.EclipseProject;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandBuild extends Command {

	TreeObject senderObj;

	public CommandBuild(TreeObject sender) {

		this.senderObj = sender;

	}

	public void execute() {
		EclipseProject rProject = null;
		rProject = TreeUtils.getEclipseProject(senderObj);
		if (rProject != null) {

			EclipseControl.doBuildProject(rProject.getProjectName());
		}

	}
}
