package org.galnetia.eaintegration.commands;

import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.swt.widgets.Display;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.EclipseProject;
import org.galnetia.eaintegration.views.ConnectEclipseProjectDialog;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.galnetia.eaintegration.views.internal.TreeParent;

/**
 * Imports one or more unlinked Eclipse projects under the selected node. It creates one child
 * package per project, imports the project directory into that package, then links the project to
 * the package.
 */
public class CommandImportLinkProject extends Command {

	/*
	 * 
	 * Show the project select dialog, to allow user to select multiple existing eclipse models
	 * 
	 */
	TreeObject selectedNode;
	public CommandImportLinkProject(TreeObject sender )
	{
		selectedNode=sender;
	}

	public void execute() {
		try{
		// The id and type are captured once so the node can be found again by findInTree after
		// each command has changed the tree.
		int node_id=selectedNode.getModelItem().getNodeID();
		int node_type=selectedNode.getModelItem().getNodetype();
		
		Hashtable<String, EclipseProject> UnassignedProjects = new Hashtable<String, EclipseProject>();
		ArrayList<String> selected_projects= new ArrayList<String>();
		Hashtable<String,EclipseProject> pTable=EclipseControl.getReConnectedWspacePorjectsTable();
    	for(int i=0;i<pTable.size();i++)
		{
			// The key array is rebuilt on every pass. Index i only stays valid because the table
			// is not changed inside this loop.
			String key=(String)pTable.keySet().toArray()[i];
			EclipseProject eProject=pTable.get(key);	
    		// check for unassigned, connectable projects

			String m_package_guid = eProject.getLinkedEAPackageGuid() ;
			// Only projects with no linked package GUID (null or empty) that are also connectable
			// are offered in the dialog.
			if ( (m_package_guid == null || m_package_guid.equalsIgnoreCase("")) &&
					EclipseProject.isConnectable(eProject)) 
			{
				UnassignedProjects.put(eProject.getProjectName(), eProject);
			}
		}
	

    	 ConnectEclipseProjectDialog LinkEclipseDlg = new ConnectEclipseProjectDialog( "Connect Project", 
                 "Select one or more Eclipse projects to " +
                 "import under the current package. \n" + 
                 "(Enterprise Architect will create a child package for each selected project)",
                 this.selectedNode.getModelItem().getName(), UnassignedProjects, true);

    	 selected_projects= LinkEclipseDlg.openDialog();
		if(selected_projects.size()>0)
		{
			for(int i=0;i<selected_projects.size();i++)
			{
				EclipseProject eProject=pTable.get(selected_projects.get(i));

				 String commandString="";
				 String language=eProject.getLanguage();
				 String directoryPath=eProject.getJavaProject().getProject().getLocation().toString();
				 // Forward slashes become backslashes, e.g. "C:/ws/app" becomes "C:\ws\app". The
				 // replacement text needs four backslashes in source to yield one.
				 directoryPath=directoryPath.replaceAll("/", "\\\\");
				 String projectName=eProject.getProjectName();
				 TreeObject sNode;
				 // The node is looked up again for every selected project, because the previous
				 // project's commands may have rebuilt the tree.
				 sNode = Launcher.getModelTreeViewPart().getTreeViewer().findInTree(node_id,node_type);
				 if(sNode!=null)
				 {
					 int parentID = sNode.getModelItem().getNodeID();
					 //create a new package under the selected node (or package)
					 commandString = "CodeCommand={cmd=AddPkg;id=" + parentID + ";name=" + projectName + ";}";
					 // The children there before AddPkg, so that an older package of the same name
					 // is not taken for the new one.
					 ArrayList<Integer> oldChildIds = new ArrayList<Integer>();
					 if (sNode instanceof TreeParent)
						 for (TreeObject child : ((TreeParent) sNode).getChildren())
							 oldChildIds.add(child.getModelItem().getNodeID());
					
					 new CommandExecute(commandString,sNode,false).execute();
					 // Looked up again after AddPkg so that its children include the package just
					 // added.
					 sNode = Launcher.getModelTreeViewPart().getTreeViewer().findInTree(node_id,node_type);
					 if (sNode instanceof TreeParent)
					 {
						 TreeParent parent = (TreeParent) sNode;
						 for (int j = 0; j < parent.getChildren().length; j++) 
						 {
							 // The first new child whose name matches the project name, ignoring
							 // case, is taken as the new package.
							 if (parent.getChildren()[j].getModelItem().getName().equalsIgnoreCase(projectName)
									 && !oldChildIds.contains(parent.getChildren()[j].getModelItem().getNodeID()))
							 {
								 // Found the new package we just created.
								 // Populate the new package with the project.
								 // (Eclipse Projects map to EA Packages)
								 
								 commandString = "CodeCommand={cmd=ImportDir;path=" + directoryPath +
										 ";language=" + language + ";id=";
								 // The new package's node id becomes the target id of ImportDir.
								 commandString += Integer.toString(parent.
										 getChildren()[j].getModelItem().getNodeID());
								 //pass the window handle of Eclipse's main shell
								 final int handle = (int) EclipseControl.GetMainShell().handle;
								 commandString += ";hwnd=" + Integer.toString(handle); 
								 commandString += ";}";

					 			 // ImportDir runs before the package is marked as a namespace and
					 			 // linked, so the link is only made after the import call returns.
					 			 new CommandExecute(commandString,parent.getChildren()[j],false).execute();
								 // set the namespace property to true so we can easily
									// identify this as an eclipse package.
									parent.getChildren()[j].getModelItem().setIsNamespace(1);
									//we can now add a connection, as the package has now been created, and we have its guid
	
									if (UnassignedProjects.get(projectName).
											createConnection
											(parent.getChildren()[j].getModelItem().getGuid()))
									{
										//connection created.
									}
									// The refresh is posted to the UI thread. If no display
									// exists, execute returns and any remaining selected projects
									// are skipped.
									Display display = Display.getCurrent();
								    if (display == null) 
			    					 {
			    						 display = Display.getDefault();
			    					 }
			    					 if (display == null)
			    					 {
			    						 return;
			    					 }
									display.asyncExec (new Runnable () {
										public void run () {
											Launcher.getModelTreeViewPart().getTreeViewer().refresh();
										}
								     });  
								 	// Scanning stops at the first matching child.
								 	break;
	
							 	}
						 	}
					 	}
				 		// Another refresh is queued for every project whose node was found, even
				 		// when no matching child was seen.
				 		Display display = Display.getCurrent();
					    if (display == null) 
 					    {
   						 display = Display.getDefault();
   					    }	
				 	display.asyncExec (new Runnable () {
						public void run () {
							Launcher.getModelTreeViewPart().getTreeViewer().refresh();
						}
				    });  
				 }
			}
		}
	}catch (Exception e) {
		// Any exception ends the whole loop, and projects already imported stay imported.
		Utils.Log("Error 2600 " +e.getMessage());
	}
	}

}
