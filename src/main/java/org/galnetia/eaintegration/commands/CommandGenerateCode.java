/*
 * Runs the "Generate Code" action for a tree item. execute() sends class nodes to generateEACode,
 * which builds a GenClass code command from the main shell handle, the linked Eclipse project's
 * location and the node ID, and runs it through CommandExecute. Any other node type opens the GEN
 * dialog through CommandShowEADialog instead. Errors in either path are caught and logged as 2500
 * or 2501.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.EclipseProject;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;

/*******************************************************************************
 * Generate Code from element ("Generate Code" command).
 *------------------------------------------------------------------------------
 */
public class CommandGenerateCode extends Command {
	/**
	 * Set by the constructor; if null, execute returns without doing anything.
	 */
	TreeObject senderObj;
	
	public CommandGenerateCode(TreeObject sender) {
		senderObj = sender;
	}
	
	@Override
	public void execute() {
		try {				
			if( senderObj == null ) {
				return;
			}
			
			// Node type 4 is an element; anything else opens the EA generate dialog.
			if( senderObj.getModelItem().getNodetype() == Information.CLASS_NODE ) {
				generateEACode (senderObj);
			} else {
				String showEADlgCommand = new StringBuilder("Form={Dlg=GEN;hwnd=;id=")
						  						  .append(Integer.toString(senderObj.getModelItem().getNodeID()))
						  						  .append(";}")
						  						  .toString();
				// The dialog command is built and executed at once; node 42 gives
				// "Form={Dlg=GEN;hwnd=;id=42;}".
				new CommandShowEADialog(senderObj, showEADlgCommand).execute();
			}
		} catch (Exception e) {
			Utils.Log (new StringBuilder("Error 2500 ").append(e.getMessage()).toString());
		}
	}
	
	/*******************************************************************************
	 * @brief Generates Code from the element.
	 *------------------------------------------------------------------------------
	 * @param tObj the tree item whose linked Eclipse project receives the code
	 */
	private void generateEACode (TreeObject tObj) {
		try {
			if( tObj == null ) {
				return;
			}
			
			// Find the linked Eclipse project.
			String m_package_guid = null;

			EclipseProject eProject = TreeUtils.getEclipseProject(tObj);
			
			if (eProject != null){					
				// Get the target GUID.
				m_package_guid = eProject.getLinkedEAPackageGuid();
				
				// Code is generated only when the item resolves to an Eclipse project with a
				// non-null, non-empty linked package GUID; otherwise nothing happens and nothing
				// is logged.
				if( (m_package_guid != null) && !m_package_guid.equalsIgnoreCase("") ) {		
					String directoryPath = eProject.getJavaProject().getProject().getLocation().toString();		
					int nodeID = senderObj.getModelItem().getNodeID();
					// Unlike the dialog strings, this command fills hwnd with the main shell's
					// handle.
					int handle = (int) EclipseControl.GetMainShell().handle;					
											
					String strCommand = new StringBuilder("CodeCommand={cmd=GenClass;hwnd=")
										  .append(Integer.toString(handle))
										  .append(";path=")
										  .append(directoryPath)
										  .append(";id=")
										  .append(Integer.toString(nodeID))
										  .append(";}")
										  .toString();
					// Every slash in the whole command becomes "$", so a path "C:/ws/app" is sent
					// as "C:$ws$app"; the dollar is escaped because replaceAll treats a bare "$"
					// in the replacement as a group reference.
					strCommand = strCommand.replaceAll("/", "\\$");
					// The pattern matches one backslash, escaped once for Java and once for the
					// regex.
					strCommand = strCommand.replaceAll("\\\\", "\\$");
											
					new CommandExecute(strCommand, tObj, true).execute();
				}
			}
		} catch (Exception e) {
			Utils.Log (new StringBuilder("Error 2501 ").append(e.getMessage()).toString());
		}	
	}
}
