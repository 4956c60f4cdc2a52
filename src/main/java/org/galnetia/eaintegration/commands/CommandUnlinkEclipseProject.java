/*
 * Removes the link between a package tree node and each reconnected workspace project whose linked
 * package GUID matches the node's GUID, ignoring case. Each match calls deleteConnect, switches
 * the node to the unlinked package image and refreshes it in the tree.
 */
package org.galnetia.eaintegration.commands;

import java.util.Hashtable;

import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.EclipseProject;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandUnlinkEclipseProject extends Command {

	TreeObject selectedNode;

	public CommandUnlinkEclipseProject(TreeObject sender) {
		selectedNode = sender;
	}

	@Override
	public void execute() {
		try {
			if (selectedNode != null) {
				EclipseProject connectedProject = null;
				// When no project matches, nothing changes; exceptions are logged as Error 3400.
				java.util.Hashtable<String, EclipseProject> pTable = EclipseControl.getReConnectedWspacePorjectsTable();
				for (int i=0; i<pTable.size(); i++) {
					// Matches are unlinked in the order of the table's key set.
					String key = (String)pTable.keySet().toArray()[i];
					if (pTable.get(key).getLinkedEAPackageGuid().equalsIgnoreCase(selectedNode.getModelItem().getGuid())) {
						connectedProject = pTable.get(key);
					}
					
					if (connectedProject != null) {
						connectedProject.deleteConnect();
						selectedNode.getModelItem().setImageID(Information.UNLINKED_PACKAGE_IMAGE_ID);
						Launcher.getModelTreeViewPart().getTreeViewer().refresh(selectedNode);
						// Cleared, so later entries of the table do not unlink this project again.
						connectedProject = null;
					}
				}
			}
		} catch (Exception e) {
			Utils.Log("Error 3400 " + e.getMessage());
		}
	}

}
