/*
 * Builds and runs the code synchronisation command for a tree node. Package and view nodes get an
 * ImportDir command for the whole linked project directory; the project is found by matching the
 * node's GUID against the reconnected workspace projects. Class nodes have their project saved and
 * get a SynchClass command. Both kinds go through CommandExecute; other node types do nothing.
 */
package org.galnetia.eaintegration.commands;

import java.util.Hashtable;

import org.eclipse.jface.dialogs.MessageDialog;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.EclipseProject;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandSynchWithProjectDir extends Command {

	TreeObject senderObj;

	public CommandSynchWithProjectDir(TreeObject senderObj) {
		this.senderObj = senderObj;
	}

	@Override
	public void execute() {
		try {
			if (this.senderObj == null || !(this.senderObj instanceof TreeObject)) {
				return;
			}
			
			if (this.senderObj.getModelItem().getNodetype() == Information.PACKAGE_NODE
					|| (this.senderObj.getModelItem().getNodetype() == Information.VIEW_NODE)) {
				// Get the Eclipse project linked to the selected EA package
				String m_package_guid = null; 
				EclipseProject eProject = getLinkedProject(senderObj);
				if (eProject != null)
					m_package_guid = eProject.getLinkedEAPackageGuid();

				// A null or empty GUID, including no matching project, means the package is not
				// linked to a connected project.
				if (m_package_guid == null || m_package_guid.equalsIgnoreCase("")) {
					MessageDialog
							.openInformation(
									Launcher.getModelTreeViewPart().getTreeViewer().getControl()
											.getShell(), "Infomation",
									"Synchronization only available on packages representing connected projects");
					return;
				}
				
				// Get path of EA's linked project
				String language = eProject.getLanguage();
				
				// A language such as "C#" becomes "CSharp".
				language = language.replaceAll("#", "Sharp");
				String directoryPath = eProject.getJavaProject().getProject()
						.getLocation().toString();
				// Both separator kinds become "$", so "C:/ws/proj" becomes "C:$ws$proj". The "\\$"
				// replacement writes a literal dollar, which a bare "$" in replaceAll would not.
				directoryPath = directoryPath.replaceAll("/", "\\$");
				directoryPath = directoryPath.replaceAll("\\\\", "\\$");

				// Example for node 12, language Java and handle 1234:
				// "CodeCommand={cmd=ImportDir;path=C:$ws$proj;language=Java;recurse=1;id=12;hwnd=1234;}".
				String commandString = "CodeCommand={"
						+ "cmd=ImportDir;" + "path=" + directoryPath + ";"
						+ "language=" + language + ";" + "recurse=1" + ";"
						+ "id=" + Integer.toString(this.senderObj.getModelItem()
								.getNodeID());

				int handle = (int) EclipseControl.GetMainShell().handle;
				commandString += ";hwnd=" + Integer.toString(handle) + ";}";
				new CommandExecute(commandString, this.senderObj, false)
						.execute();

			} else if (this.senderObj.getModelItem().getNodetype() == Information.CLASS_NODE) {
				// Saving happens before the command is built; a failure is logged as Error 3301
				// and does not stop the sync.
				preGenerate (senderObj);
				String commandStr = "CodeCommand={cmd=SynchClass;id=";
				commandStr += Integer.toString(this.senderObj.getModelItem().getNodeID())
						+ ";}";
				new CommandExecute(commandStr, senderObj, true).execute();

			}
		} catch (Exception e) {
			Utils.Log("Error 3300 " + e.getMessage());
		}
	}
	private void preGenerate(TreeObject obj) {
		try {
			// Save the linked Eclipse project before synchronizing
			EclipseProject rProject = null;
			rProject = TreeUtils.getEclipseProject(obj);
			if (rProject != null){
				
				EclipseControl.saveProject(rProject.getJavaProject());
				
			}
		} catch (Exception e) {
			Utils.Log("Error 3301 " + e.getMessage());
		}
	}
	
	/**
	 * Returns the first project whose linked package GUID equals the node's GUID, ignoring case;
	 * returns null when none matches or on any exception.
	 */
	private EclipseProject getLinkedProject(TreeObject tObj) {
		try {
			EclipseProject result = null;
			java.util.Hashtable<String, EclipseProject> pTable = EclipseControl.getReConnectedWspacePorjectsTable();
			for (int i=0; i<pTable.size(); i++) {
				String key = (String)pTable.keySet().toArray()[i];
				EclipseProject eProject = pTable.get(key);
				if (eProject.getLinkedEAPackageGuid().equalsIgnoreCase(tObj.getModelItem().getGuid())) {
					result = eProject;
					break;
				}
			}
			return result;
			
		} catch (Exception e) {
			Utils.Log("Error 3302 " + e.getMessage());
			return null;
		}
	}

}
