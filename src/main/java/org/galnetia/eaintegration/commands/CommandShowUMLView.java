/*
 * Opens the diagram or class of a tree node in the browser editor. The constructor turns the node
 * into a GotoURL argument, "Diagram=<id>" or "Element=<id>". execute opens the tree view's browser
 * when there is a live connection and no visible browser, then passes the argument to the first
 * frame through a javascript: URL.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.editor.BrowserEditor;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.ModelTreeViewPart;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandShowUMLView extends Command {
	
	private String command_string;

	/**
	 * Other node types, or an exception, leave command_string null, so execute does nothing. For
	 * example, class node 17 gives "Element=17".
	 */
	public CommandShowUMLView(TreeObject sender){
		try{
			if (sender.getModelItem().getNodetype()==  Information.DIAGRAM_NODE){
				command_string = "Diagram=" + sender.getModelItem().getNodeID();
			}else if (sender.getModelItem().getNodetype()==  Information.CLASS_NODE){
				command_string = "Element=" + sender.getModelItem().getNodeID();
			}else {
				command_string = null;
			}
		}catch(Exception e){
			command_string = null;
			Utils.Log("Error 3100 " + e.getMessage());
		}
	}
	@Override
	public void execute() {
		try{
			if (command_string == null
					|| command_string.equalsIgnoreCase("")){
				return;
			}
			ModelTreeViewPart modelTreeViewPart = 
				Launcher.getModelTreeViewPart();
			BrowserEditor bowserEditor = 
			Launcher.findActiveEditor();
			if (modelTreeViewPart != null
					&& modelTreeViewPart.getTreeViewer() != null
					&& EclipsePlugin.CurrentEaProject !=null
					&& EclipsePlugin.CurrentEaProject.getConnStatus()){
				if (bowserEditor == null
						|| bowserEditor.hasVisibleBrowser() == false)
					modelTreeViewPart.openBrowseInTreeView();
			} else {
				return; // meaning that connection is not available
			}
			// Looked up again because openBrowseInTreeView may have just created the editor; if
			// there is still no visible browser, nothing is sent.
			bowserEditor = 
				Launcher.findActiveEditor();
			if (bowserEditor == null
					|| bowserEditor.hasVisibleBrowser() == false)
				return;
			bowserEditor.setURL("javascript:top.frames[0].GotoURL('" + command_string + "')");
		}catch(Exception e){
			Utils.Log("Error 3101 " + e.getMessage());
		}
	}
}
