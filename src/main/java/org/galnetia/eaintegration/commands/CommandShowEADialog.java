/*
 * Sends a model command string to a web client on a background thread and applies the reply to the
 * model tree. execute writes the main shell handle into the command and starts ShowEADlgThread.
 * That thread calls showDialogAction, which downloads the result and hands non-XML text to
 * CommandActionWithoutTreeXMLString, or passes XML to refreshTree. refreshTree swaps the affected
 * subtree for the parsed one on the UI thread, keeping expansion and selection. The fields carry
 * state from the worker thread into those UI runnables.
 */
package org.galnetia.eaintegration.commands;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.utilities.WebClient;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.galnetia.eaintegration.views.internal.TreeParent;

public class CommandShowEADialog  extends Command {
		
	/**
	 * Command that execute sends once its empty hwnd value has been filled in.
	 */
	String command_string;	
	protected TreeObject senderObj;
	/**
	 * Replacement node parsed from the reply; set by refreshTree on the worker thread and read
	 * inside its UI runnable.
	 */
	TreeObject newTreeObject;
	/**
	 * Node being replaced: the sender, or the sender's parent when the sender is an attribute or
	 * operation.
	 */
	TreeObject oldTreeObject;
	/**
	 * Expanded nodes captured on the UI thread before the replacement and reapplied after it; null
	 * when the tree viewer was unavailable.
	 */
	ArrayList<String> expandedNodeList;
	
	public CommandShowEADialog (){
		
	}

	public CommandShowEADialog(TreeObject senderObj, String commandString) {
		this.command_string = commandString;
        this.expandedNodeList = null;
        try{
        	this.senderObj = senderObj;
        	// Fall back to the node currently selected in the model tree
        	if (this.senderObj==null){
        		this.senderObj = Launcher.getModelTreeViewPart().getTreeViewer().getSelectedTreeNode();
        	}
        }catch(Exception e){
        	this.senderObj = null;
        }
	}

	/**
	 * Runs on ShowEADlgThread. A licence dialog command is sent only for its effect, so its reply
	 * is discarded and the tree is left alone. Other replies are tested with
	 * TreeUtils.isXMLString, where only a result of 1 counts as XML.
	 */
	private void showDialogAction(String url) {
		try {
			if(url.startsWith("Form={Dlg=LICENCE;hwnd=")){
				WebClient.getClent().getResultAfterDownload(url);
				return;
			}
			String str = WebClient.getClent().getResultAfterDownload(url);
			if (TreeUtils.isXMLString(str) != 1) { // not an XML string
				// Its messages, tree and browser need the UI thread; this is the worker thread.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						new CommandActionWithoutTreeXMLString(str).execute();
					}
				});
				return;
			}
			refreshTree(str);
		} catch (Exception e) {
			Utils.Log("Error 3200 " + e.getMessage());
		}
	}
	/**
	 * Called from the worker thread, so every tree change goes through display.syncExec, which
	 * blocks until the UI thread has run it. The node ID and type are read first so the triggering
	 * node can be found and selected again after the tree is rebuilt.
	 */
	protected void refreshTree(String returnXML) {
		
		// Display.getCurrent is null off the UI thread, which is the usual case here, so the
		// default display is used.
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		if (display == null) return;
		int nodeID = senderObj.getModelItem().getNodeID();
		int typeID = senderObj.getModelItem().getNodetype();
		
		// Remember which nodes are expanded so they can be restored after the refresh
		display.syncExec( new Runnable() {
			public void run() {
				expandedNodeList = null;
				if (Launcher.getModelTreeViewPart() != null
						&& Launcher.getModelTreeViewPart().getTreeViewer() != null) {
					expandedNodeList = Launcher.getModelTreeViewPart().getTreeViewer().getExpandedNodes();
							
				} 
				else 	expandedNodeList = null;
			}
		});
		oldTreeObject = senderObj;
		if (oldTreeObject == null) return;
		
		TreeParent tempNode = new TreeParent();
		TreeUtils.getTreeFromXMLString(returnXML, tempNode);
		newTreeObject = TreeUtils.getFistModelItem(tempNode);

		// Attributes and operations sit under their owning element, so the whole parent subtree is
		// replaced with the parsed item.
		if(senderObj.getModelItem().getNodetype() == Information.ATTRIBUTE_NODE || senderObj
				.getModelItem().getNodetype() == Information.OPERATION_NODE) {
			oldTreeObject = senderObj.getParent();
		}
		if (newTreeObject == null) return;
	
		display.syncExec(new Runnable() {
			public void run() {
				// Key taken before replaceTreeObjWith so that, once the lookup table is rebuilt,
				// the replacement can be found by the old node's ID and type.
				int key_id = oldTreeObject.getModelItem().getNodeID();
				int key_type = oldTreeObject.getModelItem().getNodetype();
				TreeUtils.replaceTreeObjWith(oldTreeObject, newTreeObject);
				Launcher.getModelTreeViewPart().getTreeViewer().refreshLookupTable();
				TreeObject newNode = Launcher.getModelTreeViewPart().getTreeViewer().findInTree(
						key_id, key_type);
				if(newNode!=null){
					// Swap the old tree item for the replacement node before refreshing it
					Launcher.getModelTreeViewPart().getTreeViewer().replaceItemByElement(oldTreeObject, newNode);
					Launcher.getModelTreeViewPart().getTreeViewer().refresh(newNode);
				}
				else{
					// No node carries the old key, so the whole tree is refreshed instead.
					Launcher.getModelTreeViewPart().getTreeViewer().refresh();
				}
				if (Launcher.getModelTreeViewPart() != null
						&& Launcher.getModelTreeViewPart().getTreeViewer() != null
						&& expandedNodeList != null
						&& expandedNodeList.size() > 0 ) {
					Launcher.getModelTreeViewPart().getTreeViewer()
								.setExpandedNodes(expandedNodeList);
				}
				// Reselect the node that triggered the dialog
				if (Launcher.getModelTreeViewPart().getTreeViewer().getNodeFromTable(
						new StringBuilder().append(nodeID).append("+")
								.append(typeID).toString()) != null) {
					// Looked up by the text key "nodeID+typeID"; for example, node 42 of type 3 is
					// "42+3". The lookup runs twice, once to test and once to select.
					StructuredSelection is = new StructuredSelection(
							Launcher.getModelTreeViewPart().getTreeViewer().getNodeFromTable(
									new StringBuilder().append(nodeID).append("+")
											.append(typeID).toString()));
					Launcher.getModelTreeViewPart().
					getTreeViewer().setSelection(is,true);
				}
			}
		});
	}
	
	/**
	 * Worker thread, so that the download in showDialogAction does not block the UI thread.
	 */
	class ShowEADlgThread extends Thread { 
        
		String command_url;
        public ShowEADlgThread(String url) {
            command_url = url;
        }
 
        @Override
        public void run() {
        	showDialogAction(command_url);
        }
    }
	
	@Override
	public void execute() {
		try{
			// Nothing is sent when the tree viewer is missing; a null view part throws and is
			// logged as Error 3201.
			if (Launcher.getModelTreeViewPart().getTreeViewer() != null) {
				// replaceAll fills in every "hwnd=;" with the main shell handle. For example, with
				// handle 1234, "Form={Dlg=X;hwnd=;}" becomes "Form={Dlg=X;hwnd=1234;}".
				int handle = (int) EclipseControl.GetMainShell().handle;
				String formattedStr = command_string.replaceAll(
						"hwnd=;", "hwnd="
								+ Integer.toString(handle) + ";");
				ShowEADlgThread dlg = new ShowEADlgThread(
						formattedStr);
				dlg.start();
			}
		}catch(Exception e){
			Utils.Log("Error 3201 " + e.getMessage());
		}
	}
		
}
