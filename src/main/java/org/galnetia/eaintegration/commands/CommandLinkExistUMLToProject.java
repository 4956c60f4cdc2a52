/*
 * Lets the user link one Eclipse workspace project to the selected model package. It gathers the
 * projects from the reconnected workspace table that have no linked package GUID and are
 * connectable, and offers them in a single-selection ConnectEclipseProjectDialog. It then connects
 * the first chosen project to the selected node's GUID. When the connection succeeds, the node
 * takes the last icon in the plugin's icon list and only that node is refreshed in the tree
 * viewer. Any exception is logged with code 2700.
 */
package org.galnetia.eaintegration.commands;

import java.util.ArrayList;
import java.util.Hashtable;

import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.EclipseProject;
import org.galnetia.eaintegration.views.ConnectEclipseProjectDialog;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandLinkExistUMLToProject extends Command 
{
	  /*
	   * 
	   * Show the project select dialog, to allow user to link an existing eclipse project to the current package
	   * 
	   */
	  TreeObject  selectedNode;
	  
	  public CommandLinkExistUMLToProject(TreeObject sender){
		selectedNode=sender;
	}
	  
	public void execute() {
		try{
                Hashtable<String, EclipseProject> UnassignedProjects = new Hashtable<String, EclipseProject>();
                ArrayList<String> selected_projects= new ArrayList<String>();
                Hashtable<String,EclipseProject> pTable=EclipseControl.getReConnectedWspacePorjectsTable();
                for(int i=0;i<pTable.size();i++)
                {
                        String key=(String)pTable.keySet().toArray()[i];
                        EclipseProject eProject=pTable.get(key);
                        // check for unassigned, connectable projects

                        String m_package_guid = eProject.getLinkedEAPackageGuid() ;
                        // A project counts as unassigned when its linked GUID is null or the empty
                        // string and isConnectable accepts it.
                        if ( (m_package_guid == null || m_package_guid.equalsIgnoreCase("")) &&
                                        EclipseProject.isConnectable(eProject))
                        {
                                // The key is the project name, so two projects with the same name
                                // leave only the last one offered.
                                UnassignedProjects.put(eProject.getProjectName(), eProject);
                        }
                }
                        

                 ConnectEclipseProjectDialog LinkEclipseDlg = new ConnectEclipseProjectDialog( "Connect Project", 
                         "Select an Eclipse project to link to the current package", 
                         this.selectedNode.getModelItem().getName(), UnassignedProjects, false);

                 selected_projects= LinkEclipseDlg.openDialog();
                // An empty selection leaves the node and its icon unchanged.
                if(selected_projects.size()>0)
                {
                        // The chosen name is looked up in the filtered table, and only the first
                        // name in the returned list is used.
                        EclipseProject eProject=UnassignedProjects.get(selected_projects.get(0));
                        if(eProject.createConnection 
                        (this.selectedNode.getModelItem().getGuid()))
                        {
                                 //show the linked icon in the tree
                                selectedNode.getModelItem().setImageID(EclipsePlugin.treeIcons.getCount()-1);
                             
                                Launcher.getModelTreeViewPart().getTreeViewer().refresh(selectedNode);
                        }
                }
	}catch (Exception e) {
		Utils.Log("Error 2700 " +e.getMessage());
	}
	}

}
