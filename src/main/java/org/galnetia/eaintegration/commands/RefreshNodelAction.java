package org.galnetia.eaintegration.commands;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.galnetia.eaintegration.views.internal.TreeParent;

/**
 * @class RefreshNodelAction
 * This class is used to update a node in model tree view with given XML string
 */
public class RefreshNodelAction {
	TreeObject  updateNode = null;
	String  xmlString = "";
	boolean  runInThread = false;
	
	TreeObject oldTreeObject = null; // save old tree object, delete this one after finish processing
	TreeObject newTreeObject = null; // save new tree object, insert it to node_parent
	
	TreeObject setSelectionObject = null; // node to selection after finish, can be null for no operation

	ArrayList<String> expandedNodeList = null;
	
	/**
	 * Initial Ctx
	 * @param updateNode
	 * @param setSelectionObject
	 * @param xmlString
	 * @param runInThread
	 */
	public RefreshNodelAction(TreeObject updateNode, TreeObject setSelectionObject, 
							 String xmlString, boolean runInThread){
		this.updateNode = updateNode;
		this.xmlString = xmlString;
		this.runInThread = runInThread;
		this.expandedNodeList = null;
		this.setSelectionObject = setSelectionObject;
	}

	/**
	 * Builds the confirm message from the item's name. If obj is null or its name can't be read,
	 * the exception is logged and the generic message is used instead.
	 */
	private int getComfirm(TreeObject obj){
		String msg = "The item has been deleted from the model.";
		
		try{
			msg = NLS.bind("The item {0} has been deleted from the model.", "'" + obj.getModelItem().getName() + "'");
			if(msg == null || msg.equalsIgnoreCase("")) msg = "The item has been deleted from the model.";
		}catch(Exception ex){
			Utils.Log("Error 4300 "+ ex.getMessage());
			msg = "The item has been deleted from the model.";
		}
		
		// The caller compares the returned value with SWT.YES.
		return GeneralUtilities.showConfirmDlg("Refresh Model", msg);
	}
	
	/**
	 * called to execute insert node oprator
	 */
	public void doit(){
		try{
			
			// The tree is rebuilt only when isXMLString returns 1. A null updateNode does nothing
			// in either branch.
			if(TreeUtils.isXMLString(xmlString) == 1 && updateNode != null){
				
				
				oldTreeObject = updateNode;
				// For node types 5 and 6, the parent is replaced rather than the node. The parent
				// may be null, which skips the replacement below.
				if(oldTreeObject.getModelItem().getNodetype() == Information.ATTRIBUTE_NODE
						|| oldTreeObject.getModelItem().getNodetype() == Information.OPERATION_NODE){
					// if one node is selected, then just use it's parent to update
					oldTreeObject = updateNode.getParent();
				}
				
				// cache expanded nodes
				if(runInThread){
					// Expansion must be cached before the replacement, because replacing and
					// refreshing the nodes loses the viewer's expansion state.
					cacheExpandedNodesInThread();
				}else{
					cacheExpandedNodes();
				}
				
				// -1 marks that no selection was requested.
				int selectedNodeID = -1;
				int selectedNodeType = -1;
				if(setSelectionObject != null){
					selectedNodeID = setSelectionObject.getModelItem().getNodeID();
					selectedNodeType = setSelectionObject.getModelItem().getNodetype();
				}
				
				// insert operator
				TreeParent tempNode = new TreeParent();
				TreeUtils.getTreeFromXMLString(xmlString, tempNode);
				
				newTreeObject = TreeUtils.getFistModelItem(tempNode);
				
				// An XML string with no model item leaves the tree untouched. The user is offered
				// a full reload instead.
				if(newTreeObject == null){// may update model failed, check if need to update model tree
					if(runInThread){
						confirmReloadInThread();
					}else{
						confirmReload();
					}
					
					return;
				}
				
				// The replacement needs the old node to be attached to a parent. A root or
				// detached node is left as is, and the viewer is not refreshed.
				if(oldTreeObject != null && oldTreeObject.getParent() != null){
					
					if(runInThread){
						replaceNodeInThread(oldTreeObject, newTreeObject, selectedNodeID, selectedNodeType);
					}else{
						replaceNode(oldTreeObject, newTreeObject, selectedNodeID, selectedNodeType);
					}
				}
			}else if(TreeUtils.isXMLString(xmlString) != 1 && updateNode != null){
				// If xmlstring is not a valid XML file, just refresh the node.
				// eg. "Enumeration" returns "Refeshed"
				
				CommandActionWithoutTreeXMLString cmdRefreshSelected = new CommandActionWithoutTreeXMLString(xmlString);
				cmdRefreshSelected.execute();
			}
		}catch(Exception ex){
			Utils.Log("Error 4301 "+ ex.getMessage());
		}
	}
	
	/**
	 * Asks the user to confirm and reloads the model tree.
	 */
	private void confirmReload(){
		try{
			if(getComfirm(oldTreeObject) == SWT.YES){// user confirmed, reload the tree
				
				CommandReloadTreeView reloadModel = new CommandReloadTreeView(false);
				reloadModel.execute();
			}
		}catch(Exception ex){
			Utils.Log("Error 4302 "+ ex.getMessage());
		}
	}
	
	private void confirmReloadInThread(){
		try{
			// syncExec blocks the calling thread until the UI thread has shown the dialog.
			// getCurrent is non-null only when this is already the UI thread.
			Display display = Display.getCurrent();
			if (display == null) {
			    display = Display.getDefault();
			}
				
			display.syncExec(new Runnable(){
				public void run()
				{	
					confirmReload();
				}
			});
		}catch(Exception ex){
			Utils.Log("Error 4303 "+ ex.getMessage());
		}
	}
	
	/**
	 * Replaces the old tree object with the new one and restores expansion and selection.
	 */
	private void replaceNode(TreeObject oldTreeObject, TreeObject newTreeObject, 
							int set_selection_nodeid, int set_selection_nodetype){
		try{
			// Order matters: the model node is replaced, the lookup table is rebuilt, and the
			// viewer is refreshed. Only then are expansion and selection applied to the new nodes.
			TreeUtils.replaceTreeObjWith(oldTreeObject, newTreeObject);
			
			// There is no null check here. A missing view part throws, the exception is logged as
			// 4304, and expansion and selection are skipped.
			Launcher.getModelTreeViewPart().getTreeViewer().refreshLookupTable();
			
			Launcher.getModelTreeViewPart().getTreeViewer().refresh();
			
			// Expansion is restored only if cacheExpandedNodes cached a non-empty list.
			if(Launcher.getModelTreeViewPart() != null && Launcher.getModelTreeViewPart().getTreeViewer() != null 
					 && expandedNodeList != null && expandedNodeList.size() > 0){
				Launcher.getModelTreeViewPart().getTreeViewer().setExpandedNodes(expandedNodeList);
			}
			
			if(Launcher.getModelTreeViewPart() != null && Launcher.getModelTreeViewPart().getTreeViewer() != null
					&& Launcher.getModelTreeViewPart().getTreeViewer().findInTree(set_selection_nodeid, set_selection_nodetype) != null){
				
				StructuredSelection selectedItem = new StructuredSelection
				(Launcher.getModelTreeViewPart().getTreeViewer().findInTree(set_selection_nodeid, set_selection_nodetype));
				Launcher.getModelTreeViewPart().getTreeViewer().setSelection(selectedItem, true);
			}
		}catch(Exception ex){
			Utils.Log("Error 4304 "+ ex.getMessage());
		}
	}
	
	/**
	 * 
	 * @param oldTreeObject
	 * @param newTreeObject
	 * @param set_selection_nodeid
	 * @param set_selection_nodetype
	 */
	private void replaceNodeInThread(TreeObject oldTreeObject, TreeObject newTreeObject, 
			final int set_selection_nodeid, final int set_selection_nodetype){
		
		try{
			final TreeObject final_oldTreeObject = oldTreeObject;
			final TreeObject final_newTreeObject = newTreeObject;

			Display display = Display.getCurrent();
			if (display == null) {
			    display = Display.getDefault();
			}
			
			display.syncExec(new Runnable(){
				public void run()
				{	
					replaceNode(final_oldTreeObject, final_newTreeObject, 
							set_selection_nodeid, set_selection_nodetype);
				}
			});
			
		}catch(Exception ex){
			Utils.Log("Error 4305 "+ ex.getMessage());
		}
	}
	
	private void cacheExpandedNodes(){
		try{
			// cache expand node list
			if(Launcher.getModelTreeViewPart() != null && Launcher.getModelTreeViewPart().getTreeViewer() != null){
				// This must run on the UI thread, which is why cacheExpandedNodesInThread wraps it in
				// syncExec.
				expandedNodeList = Launcher.getModelTreeViewPart().getTreeViewer().getExpandedNodes();
			}else{
				expandedNodeList = null;
			}
		}catch(Exception ex){
			Utils.Log("Error 4306 "+ ex.getMessage());
		}
	}

	private void cacheExpandedNodesInThread(){
		try{
			Display display = Display.getCurrent();
			if (display == null) {
			    display = Display.getDefault();
			}
			display.syncExec(new Runnable(){
				public void run()
				{	
					cacheExpandedNodes();
				}
			});
		}catch(Exception ex){
			Utils.Log("Error 4307 "+ ex.getMessage());
		}
	}
}
