/*
 * Unlinks a package tree node by its GUID through EclipseProject.deleteProjectManual, without
 * searching the reconnected project table, then shows the unlinked package image and refreshes the
 * node. A null node does nothing, and errors are logged as Error 4900.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseProject;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandUnlinkEclipseProjectManual extends Command {

	TreeObject selectedNode;

	public CommandUnlinkEclipseProjectManual(TreeObject sender) {
		selectedNode = sender;
	}

	@Override
	public void execute() {
		try {
			if (selectedNode != null) {
				String guide = selectedNode.getModelItem().getGuid();
				EclipseProject.deleteProjectManual(guide);
				selectedNode.getModelItem().setImageID(Information.UNLINKED_PACKAGE_IMAGE_ID);
				Launcher.getModelTreeViewPart().getTreeViewer().refresh(selectedNode);
			}
		} catch (Exception e) {
			Utils.Log("Error 4900 " + e.getMessage());
		}
	}

}
