/*
 * Loads the model tree into a viewer on a background thread, and makes every viewer change on the
 * display thread through syncExec. firstLodingTree and relodingTree each start a DoLoadTreeClass
 * thread. A first load opens the repository file with customCommand and shows placeholder nodes
 * while it does so. On success both kinds of load download the tree as XML, parse it, swap it
 * under the content provider's invisible root and restore the nodes that were expanded. Failures
 * reset the viewer to an empty root through updateTreeWhenError. The viewer's inProcessOfLoading
 * flag is raised while the thread works and lowered at the successful end or on reset.
 */
package org.galnetia.eaintegration.views;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.commands.CommandShowEADialog;
import org.galnetia.eaintegration.utilities.EAProject;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.utilities.WebClient;
import org.galnetia.eaintegration.views.internal.EAModelTreeViewerContentProvider;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.galnetia.eaintegration.views.internal.TreeParent;

public class EAModelTreeLoader 
{
	/************************************************************************
	 * Class Description:
	 * 
	 * This class is implemented to do Threading for loading in Enterprise 
	 * Architect Model Tree. this is the class make the data in EA repository
	 * displaying to Model tree in Eclipse environment.
	 */
    EAModelTreeViewer treeviewer;
	/**
	 * Holds only the most recently started loader; stopLoadingTreeWhenCloseView interrupts this
	 * one.
	 */
	DoLoadTreeClass doLoadingThread;
	/**
	 * Written on the UI thread inside syncExec and read afterwards on the calling thread; syncExec
	 * waits for the write.
	 */
	TreeObject selectedNode;
	/**
	 * Built on the UI thread inside syncExec, then read by the loader thread once syncExec has
	 * returned.
	 */
	String parmString;
	
    public EAModelTreeLoader(EAModelTreeViewer treeviewer) {
    	this.treeviewer = treeviewer;
    	this.selectedNode = null;
    }

	/**
	 * Starts a first load, which opens the repository before downloading the tree. extraAction
	 * runs on the UI thread only if the load reaches its end. For the ea_version/ea_user values
	 * tested, no thread is started.
	 */
	public void firstLodingTree(Runnable extraAction) 
	{
		try {
			if (EclipsePlugin.ea_version == 0 || EclipsePlugin.ea_user == 3) {
				return;
			}
			this.doLoadingThread = new  DoLoadTreeClass(true, false, extraAction);	
			this.doLoadingThread.start();			
		}
		catch (Exception e)
		{
			Utils.Log("Error 1100 " + e.getMessage());
		}
	}
	
    /**
     * The selection is read on the UI thread before the loader starts. If a node was selected, its
     * id and type form a key such as id 42, type 3 → "42+3". After the reload, this key finds the
     * matching new node, which is selected again.
     */
    public void relodingTree(final EAProject eaProject, final boolean forceReload) {
    	try 
    	{
			if (EclipsePlugin.ea_version == 0 || EclipsePlugin.ea_user == 3 || EclipsePlugin.ea_version == 5 || EclipsePlugin.ea_user == 5) {
				return;
			}
			Display display = Display.getCurrent();
			if (display == null)
				display = Display.getDefault();
			if (display == null || display.isDisposed())
				return;
			
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					selectedNode = treeviewer.getSelectedTreeNode();					
		    	}
			});
			
			if (this.selectedNode == null) {
				this.doLoadingThread = new  DoLoadTreeClass(false, forceReload, null);
			}
			else {
				final int id = selectedNode.getModelItem().getNodeID();
				final int type = selectedNode.getModelItem().getNodetype();
				this.doLoadingThread = new  DoLoadTreeClass(false, forceReload, new Runnable() {
					@Override
					public void run() {
						// Reselects only if the key is still present and the node found has the
						// same type.
						if (treeviewer.getNodeFromTable(id + "+" + type) != null && 
							treeviewer.getNodeFromTable(id + "+" + type).getModelItem().getNodetype() == type)
							treeviewer.setSelection(new StructuredSelection(treeviewer.getNodeFromTable(id + "+" + type)), true);
					}
		    	});
			}
			this.doLoadingThread.start();
    	}
    	catch (Exception e) 
    	{
    		Utils.Log("Error 1101 " + e.getMessage());
    	}
    }

	class 	DoLoadTreeClass extends Thread
    {
    	/**
    	 * Captured when the thread object is built, so a project switch afterwards does not affect
    	 * this run.
    	 */
    	private EAProject eaProject = EclipsePlugin.CurrentEaProject;
    	private boolean forceReload;
		private boolean firstTimeLoading;
		private Runnable extraAction;

		public DoLoadTreeClass(boolean firstLoading, boolean forceReload, Runnable extraAction) 
		{
			this.firstTimeLoading = firstLoading;
			this.forceReload = forceReload;
			this.extraAction = extraAction;
		}
		
    	/**
    	 * Runs off the UI thread. Each viewer update goes through display.syncExec, which blocks
    	 * this thread until the update is done.
    	 */
    	public void run()
    	{  		
    		TreeParent root = null;
    		Display display = null;
    		try 
    		{
    			display = Display.getCurrent();
				if (display == null)
					display = Display.getDefault();
				if (display == null || display.isDisposed())
					return;
    			
    			// For these values the thread polls once a second until Model_View_display becomes
    			// true. An interrupt during sleep throws, and the catch below logs it and clears
    			// the loading flag.
    			if (EclipsePlugin.ea_version == 5 || EclipsePlugin.ea_user == 5) {
    				while (!EclipsePlugin.Model_View_display) {
        				sleep(1000);
        			}
					
					EclipsePlugin.Model_View_display = true;
					
					display.syncExec(new Runnable() {
						@Override
						public void run() {
							Application.getInstance().checkRequiredEA();
							if (EclipsePlugin.ea_version == 1 && EclipsePlugin.ea_user == 3) {
								TreeParent root = null;
								if (treeviewer.getContentProvider() == null)
									return;
								root = ((EAModelTreeViewerContentProvider) treeviewer.getContentProvider())
										.getInvisibleRoot();
								
								TreeObject displayObject = new TreeObject();
								displayObject.getModelItem().setName("Click here to enter Licence");
								displayObject.getModelItem().setImageID(0);
								displayObject.getModelItem().setNodeID(-100);
								TreeParent tempParent1 = new TreeParent();
								tempParent1.addChild(displayObject);
								root.replaceChildrenByNewParent(tempParent1, true);
								treeviewer.setInput(root);
								treeviewer.refresh();
								
								Launcher.getModelTreeViewPart().openBrowseInTreeViewWithRegistryMessage();
							}
						}
					});					
    			}
				
				// Checked again after the block above, so it sees the values as left after
				// checkRequiredEA.
				if (EclipsePlugin.ea_version == 0 || EclipsePlugin.ea_user == 3 || EclipsePlugin.ea_version == 5 || EclipsePlugin.ea_user == 5)
					return;
    			
    			if (eaProject == null) // There is no model view existing 
    				return;
    			
    			if (treeviewer.getContentProvider() == null)
    				return;
    			
    			root = ((EAModelTreeViewerContentProvider) treeviewer.getContentProvider()).getInvisibleRoot();
    			
    			if (root == null)
    				return;
    			
    		} 
    		catch (Exception e) 
    		{
    			Utils.Log("Error 1102 " + e.getMessage());
    			EAModelTreeLoader.this.treeviewer.inProcessOfLoading = false;
    			return;
    		}

			// Raised only after the early checks pass; early returns before this point leave the
			// flag untouched.
			EAModelTreeLoader.this.treeviewer.inProcessOfLoading = true;
			
    		if ( firstTimeLoading )
    		{
    			eaProject.setConnStatus(false);

    			try {
    				// If the application is not open, the tree is reset and the run stops.
    				if (!Application.getInstance().isEAOpened()) {
    					eaProject.setConnStatus(false);
    					Utils.Log("Error 1103: Unable to start Enterprise Architect.");
    					updateTreeWhenError(display);
    					display.syncExec(new Runnable() {
    						@Override
    						public void run( ) 
    						{
    						}
    					});
    					return;
    				}

    				//initialize placeholder for model tree in EA Model Browser
    				TreeObject displayObject = new TreeObject();
    				displayObject.getModelItem().setName("Connecting....");
    				displayObject.getModelItem().setImageID(Information.INITIAL_NODE_IMAGE_ID);
    				TreeParent tempParent = new TreeParent();
    				tempParent.addChild(displayObject);
    				// root is assigned more than once, so the anonymous class needs this final
    				// copy.
    				final TreeParent final_root_connection = root;
    				
    				display.syncExec(new Runnable() {
    					@Override
    					public void run( ) 
    					{
    						final_root_connection.replaceChildrenByNewParent(tempParent, true);
    						treeviewer.setInput(final_root_connection);
    						treeviewer.refresh();
    					}
    				});
  
    				if (GeneralUtilities.isNotNullorBlank(Application.getInstance().getConnectionString())) {
    				}
    				Application.getInstance().closeProject();
    				
    				parmString = null;
					
        			// The main shell handle is read on the UI thread and built into a string such
        			// as "{hwnd=1234;FilePath=p;}".
        			display.syncExec(new Runnable() {
        				@Override
        				public void run( ) 
        				{
        					final int hwnd = (int) EclipseControl.GetMainShell().handle;
        					parmString = "{hwnd=" + hwnd + ";FilePath=" + eaProject.getEAProjectPath() + ";}";
        				}
        			});
        			
        			//Open EA project file
        			String s = null;
        			
        			s = Application.getInstance().customCommand("Repository", "VSCCOpenFile", parmString);
 
        			// Same as s == null || !s.isEmpty(): only an empty string counts as success.
        			// Other results are logged, but the run goes on, and the connection-string
        			// check below decides.
        			if (s == null || s != null && !s.equalsIgnoreCase("")) 
        			{
        				if (s == null)
        					Utils.Log("Error 1104: Error opening Enterprise Architect project file.");
        				else 
        					Utils.Log("Error 1105: " + s);
        			}
        			
    				//double check if loading the repository had errors
    				String checkConnection = Application.getInstance().getConnectionString();
    				// A blank connection string after the open attempt means the repository did
    				// not load; the tree is reset and the run stops.
    				if ( !GeneralUtilities.isNotNullorBlank(checkConnection) )
    				{
    					updateTreeWhenError(display);
    					eaProject.setConnStatus(false);
    					return;
    				}
    				
					//initialize placeholder for UML model
					TreeObject displayObject2 = new TreeObject();
					displayObject2.getModelItem().setName("Loading UML Model.....");
					displayObject2.getModelItem().setImageID(Information.INITIAL_NODE_IMAGE_ID);
					TreeParent tempParent2 = new TreeParent();
					tempParent2.addChild(displayObject2);
					if (root == null) {
						Utils.Log("Error 1107: Error loading Enterprise Architect Model");
						updateTreeWhenError(display);
						eaProject.setConnStatus(false);
						return;
						}
					// Interruptible; an interrupt here lands in the catch below.
					sleep(100);
					final TreeParent final_root_loaduml = root;
					display.syncExec(new Runnable() {
						@Override 
						public void run( ) 
						{
							final_root_loaduml.replaceChildrenByNewParent(tempParent2, true);
							treeviewer.setInput(final_root_loaduml);
							treeviewer.refresh();
						}
					});
  
					// The second block below only proceeds when this status is true.
					eaProject.setConnStatus(true);
    			}
    			catch (final Exception e)
    			{
    				Utils.Log("Error 1108 " + e.getMessage());
    				updateTreeWhenError(display);
    			}
    		}

    		// ******* Finish off the initial model tree for EA Model Browser
    		// ******* using the data obtained from the repository connection.
    		try {
    			sleep(100);
    			// On a reload no connection step runs, so this status comes from an earlier load.
    			if ( !eaProject.getConnStatus() ){
    				updateTreeWhenError( display );
    				eaProject.setConnStatus(false);
    				return;
    			}
    			
				String tempString;
				// forceReload only selects which named result is downloaded.
				if (forceReload)
					tempString = WebClient.getClent().getResultAfterDownload("ModelTreeX");
				else
					tempString = WebClient.getClent().getResultAfterDownload("ModelTree");
				// Set by stopLoadingTreeWhenCloseView; the run ends before the downloaded tree
				// replaces anything in the viewer.
				if (isInterrupted())
					return;

				//Do a very basic sanity check to see that the XML has probably loaded correctly
				if (TreeUtils.isXMLString(tempString) == 1) {
					TreeParent tempNode = new TreeParent();
					TreeUtils.getTreeFromXMLString(tempString,tempNode);
					if (tempNode == null || !(tempNode instanceof TreeParent)) {
						Utils.Log("Error 1109: Error loading XML model content");
						updateTreeWhenError( display );
						eaProject.setConnStatus(false);
						return;
					}
					final TreeParent final_root_replace = root;
					// On the UI thread, so the viewer never reads a half-replaced model.
					display.syncExec(new Runnable() {
						@Override
						public void run( )
						{
							final_root_replace.replaceChildrenByNewParent(tempNode, true);
							// Runs after the swap and before the id+type lookups that follow.
							treeviewer.refreshLookupTable();
						}
					});
					
					eaProject.setConnStatus(true);
				}
				else {
					Utils.Log("Error 1110: Error loading XML model content");
					Utils.Log("Error 1110: " + tempString);
					updateTreeWhenError(display);
					eaProject.setConnStatus(false);
					return;
				}
    			
    			final TreeParent final_root_complete = root;
    			// Expanded nodes are remembered as id+type keys before setInput and mapped back to
    			// the new node objects through the lookup. Keys missing from the new tree are
    			// dropped: if "7+2" and "9+5" were expanded and only 7+2 survives, only that node
    			// is expanded again.
    			display.syncExec(new Runnable() {
    				@Override
    				public void run( ) 
    				{
    					//save the list of nodes that were expand
    					Object[] expandedNodes = treeviewer.getExpandedElements();
    					ArrayList<String> expandedNodeIdPlusType = new ArrayList<>();
    					if (expandedNodes != null && expandedNodes.length > 0) {
    						for (int i = 0; i < expandedNodes.length; i ++) 
    							if (expandedNodes[i] instanceof TreeObject) {
    								TreeObject tObject = (TreeObject) expandedNodes[i];
    								int node_id = tObject.getModelItem().getNodeID();
    								int node_type = tObject.getModelItem().getNodetype();
    								expandedNodeIdPlusType.add(node_id + "+" + node_type);
    							}
    					}

    					treeviewer.setInput(final_root_complete);
    					ArrayList<TreeObject> newExpandedNodes = new ArrayList<>();
    					if (expandedNodeIdPlusType.size() > 0) {
    						for (int n = 0; n < expandedNodeIdPlusType.size(); n++) {
    							if (treeviewer.looklupTablehas(expandedNodeIdPlusType.get(n))) {
    								newExpandedNodes.add(treeviewer.getNodeFromTable(expandedNodeIdPlusType.get(n)));
    							}
    						}   						
    					}
    					treeviewer.refresh();
    					if (newExpandedNodes.size() > 0)
    						treeviewer.setExpandedElements(newExpandedNodes.toArray());
    				}
    			});

    			// Opens the model wizard for a new project, then runs extraAction, both on the UI
    			// thread. extraAction never runs if the load stopped earlier.
    			display.syncExec(new Runnable() {
    				@Override
    				public void run( ) 
    				{
    					//If we have created a new model, open the model wizard for it.
						if (treeviewer != null && Application.getInstance().isEAOpened() && eaProject.isNewProject()) {
							TreeObject n = treeviewer.getNewModelNode();
							if (n != null) {
								String cmd = "Form={Dlg=MODELWIZARD;hwnd=;patterntype=modelviews;id=" + n.getModelItem().getNodeID() + ";}";
								new CommandShowEADialog(n, cmd).execute();
								// Cleared once the wizard has been shown, so later loads do not
								// open it again.
								eaProject.setIsNewProject(false);
							}
						}
						
						if (extraAction == null)
							return;
						
						extraAction.run();
    				}
    			});
    			
    			// Cleared here only on the successful path; error paths clear it through
    			// updateTreeWhenError.
    			EAModelTreeLoader.this.treeviewer.inProcessOfLoading = false;
    		}
    		catch (final Exception e) 
    		{
    			Utils.Log("Error 1111 " + e.getMessage());
    			updateTreeWhenError(display);
    		}
    	}
    }
    
	//Resets the tree to an empty root after an error.
	public void updateTreeWhenError(Display display) {
		try 
		{	
			if (display ==null || display.isDisposed())
				return;
			display.syncExec(new Runnable() {
				@Override
				public void run() 
				{
					if (treeviewer != null 
							&& treeviewer.getContentProvider() != null
							&& treeviewer.getLabelProvider() != null) {

						TreeObject displayObject = new TreeParent("");
						treeviewer.setInput(displayObject);
						treeviewer.refresh();
						EAModelTreeLoader.this.treeviewer.inProcessOfLoading = false;

						Launcher.closeBrowserEditor();
					}
					else
						Utils.Log("Application closed during model initialization");
				}
			});
		} 
		catch (final Exception e) 
		{
			Utils.Log("Error 1112 " + e.getMessage());
		}
	}
	
	/**
	 * The load is interrupted: it ends at its next sleep, or before it sets the downloaded tree.
	 * Display.getCurrent() is null off the UI thread, and then updateTreeWhenError does nothing.
	 */
	public void stopLoadingTreeWhenCloseView() {
		try {
			// Only a live thread is interrupted; after a finished load the tree is kept as it is.
			if (doLoadingThread != null && doLoadingThread.isAlive()) {
				doLoadingThread.interrupt();
				updateTreeWhenError(Display.getCurrent());
			}
				
		} catch (Exception e) {
			Utils.Log("Error 1113 " + e.getMessage());
		}
	}
}
