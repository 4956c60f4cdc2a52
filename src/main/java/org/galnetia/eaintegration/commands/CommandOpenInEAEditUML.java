/*
 * Opens the selected model node in Enterprise Architect and, when the model may change there,
 * refreshes the Eclipse tree after the EA window closes. execute builds an OpenEA request whose
 * Open key depends on the node type and sends it through WebClient. It then reads a window handle
 * from the first ShowWindow element of the XML reply. If that window is visible, it is raised and,
 * unless the node was opened from a diagram, an EAWindowColsingHandelClass thread is started. The
 * static hasMonitor flag is set before the thread starts and cleared after its refresh, so a new
 * thread starts only when none is marked running.
 */
package org.galnetia.eaintegration.commands;

import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Display;
import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.utilities.WebClient;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommandOpenInEAEditUML extends Command 
{
	class EAWindowColsingHandelClass extends Thread
	{
		/**
		 * Evaluated when the thread object is built, on the constructing thread; the constructor
		 * falls back to the default display if that thread has none.
		 */
		Display display = Display.getCurrent();
		int handle = 0;
		private TreeObject currentNode;
		public EAWindowColsingHandelClass(int handle,TreeObject currentNode)
		{
			if (display == null) 
			 {
					 display = Display.getDefault();
			 }
			this.handle = handle;
			this.currentNode = currentNode;
		}
		public void run()
		{
			try{	
			while (true)
			{
				// Checked before each sleep, so clearing hasMonitor stops polling within one 500
				// ms cycle.
				if(!hasMonitor)
				 {
					 break;
				 }
				Thread.sleep(500);
				 
				 if (handle <= 0 || display == null || display.isDisposed())
				 {
					 break;
				 }
				 // While the EA window is still visible, keep polling.
				 if( OS.IsWindowVisible(handle))
				 {
					 continue;
				 }
				 // A final local copy is needed so the anonymous Runnable can read the node.
				 final TreeObject currentNode = this.currentNode;
				  // syncExec blocks this thread until the refresh has run on the UI thread, so
				  // hasMonitor is cleared only after the refresh finishes.
				  display.syncExec (new Runnable () 
				  {
					   public void run () 
					   {
					       //When the EA window has closed, reload the tree
							if (EclipsePlugin.option_refresh == Information.OPTION_REFRESH_WHOLE_MODEL)
							{
							      Launcher.getModelTreeViewPart().reloadTree(false);
							      if(Launcher.findActiveEditor() == null)
								    {
								    	Launcher.openBrowserEditor();
								    }
							      // Checked again because openBrowserEditor may still leave no
							      // active editor.
							      if(Launcher.findActiveEditor() != null)
								    {
							      Launcher.findActiveEditor().refresh();
								    }
							 } 	
							 else if (EclipsePlugin.option_refresh == Information.OPTION_REFRESH_CURRENT_PACKAGE)
							 {
							 	// The enclosing package is looked up before the null checks below,
							 	// which decide whether the tree can be refreshed at all.
							 	TreeObject packageNode = TreeUtils.findPackage(currentNode);
							 	//perhaps the tree is not initialized already
							 	if (currentNode != null && 
							 		Launcher.getModelTreeViewPart() != null &&
							 		Launcher.getModelTreeViewPart().getTreeViewer() != null)
							 	{
								 	if (packageNode != null)
								 	{
									 	// The root node gets a whole-tree reload; any other
									 	// package gets a synchronous branch refresh, e.g. package
									 	// ID 42 sends "ModelBranch=42" with the current node kept
									 	// as the selection.
									 	if (packageNode.getModelItem().getNodetype() == Information.ROOT_NODE)
										{
									      Launcher.getModelTreeViewPart().reloadTree(false);
										  } 
										  
										else
										{
									      new CommandRefreshModelBanch ("ModelBranch=" +
								   	 	  	packageNode.getModelItem().getNodeID(),
									   	       packageNode, currentNode, false).execute();
									    }
							      	}
									if(Launcher.findActiveEditor() == null)
								    {
								    	Launcher.openBrowserEditor();
								    }
								    if(Launcher.findActiveEditor() != null)
								    {
								    	Launcher.findActiveEditor().refresh();
								    }
							 	}
						 	} 
					   }
				     });         
				  // Cleared only after the refresh, so the next execute may start a fresh monitor.
				  hasMonitor = false;
				  break;
				}  
			}catch (Exception e) {
				Utils.Log("Error 2800 " +e.getMessage());
			}
	}
  }

	
	  /*
	   * 
	   * open the selected uml
	   * 
	   */
	  private TreeObject sender;
	  private boolean fromDiagram;
	  private boolean whenError;
	  
	  static boolean hasMonitor=false;
	 
	  public CommandOpenInEAEditUML(TreeObject sender, boolean fromDiagram,boolean whenError){
		this.sender=sender;
		this.fromDiagram = fromDiagram;
		this.whenError = whenError;
	}
	  
	
	public void execute()
	{
		try{
		String commandString="";
		 if (whenError)
		  {

				 // In error mode, an open request with empty fields is sent only to find the EA
				 // window and bring it forward; no monitor is started.
				 String returnStr = WebClient.getClent().getResultAfterDownload("OpenEA={Open=;id=;}");
					if (TreeUtils.isXMLString(returnStr) == 1)
					{
					 Element linkRootNode = TreeUtils.getRootFromXMLReply(returnStr);
					 NodeList eProjLinkList = linkRootNode.getElementsByTagName("ShowWindow");
					 if (eProjLinkList != null && eProjLinkList.getLength() > 0)
					 {
						Element x = (Element) eProjLinkList.item(0);
						String eaWindowHandleStr = x.getAttribute("hwnd");
						if (eaWindowHandleStr == null || eaWindowHandleStr.
						 	equalsIgnoreCase(""))
						{
							return;
						}
						int handle = -1;
						// A handle that cannot be parsed comes back as -1 and ends the command.
						handle = GeneralUtilities.getIntFromString(eaWindowHandleStr, -1);
						if (handle < 0)
						{
							return;
						}
						if( OS.IsWindowVisible(handle))
						{
							Application.getInstance().bringToFront(handle);
						}
					}
				 }
				 return;
		  }
		 
		 if(sender==null)
		 {
			 return;
		 }
		 // choose the EA open command by node type
		 switch (this.sender.getModelItem().getNodetype())
		  {
		   case Information.ROOT_NODE:
		  case Information.VIEW_NODE:
		  case Information.PACKAGE_NODE:
			  commandString = "OpenEA={Open=PKG;id=#;}";
			  break;
		  case Information.DIAGRAM_NODE:
			  commandString = "OpenEA={Open=DGM;id=#;}";
			  break;
		  case Information.CLASS_NODE:
			  commandString = "OpenEA={Open=ELM;id=#;}";
			 	break;
		  case Information.OPERATION_NODE:
			  commandString = "OpenEA={Open=OPN;id=#;}";
			  break;
		  case Information.ATTRIBUTE_NODE:
			  commandString = "OpenEA={Open=ATT;id=#;}";
			  break;
		  // Other node types leave commandString empty, so nothing is sent.
		  default:
			  break;
		}
		// Every "#" becomes the node ID, e.g. a diagram with ID 17 gives
		// "OpenEA={Open=DGM;id=17;}".
		commandString = commandString.
		replaceAll("#", Integer.toString(this.sender.getModelItem().getNodeID()));

		if (commandString != null && !commandString.equalsIgnoreCase("")) 
		{
			String returnString = WebClient.getClent().getResultAfterDownload(commandString);
			if (TreeUtils.isXMLString(returnString) == 1)
			{
			 	Element linkRootNode = TreeUtils.getRootFromXMLReply(returnString);
			 	NodeList eProjLinkList = linkRootNode.getElementsByTagName("ShowWindow");
			 	//do nothing if there is no edit window handle
			 	if (eProjLinkList != null && eProjLinkList.getLength() > 0)
			 	{
				Element x = (Element) eProjLinkList.item(0);
				String eaWindowHandleStr = x.getAttribute("hwnd");
				if (eaWindowHandleStr == null || eaWindowHandleStr.
			 	equalsIgnoreCase(""))
				{
					return;
				}
				int handle = -1;
				handle = GeneralUtilities.getIntFromString(eaWindowHandleStr, -1);
				if (handle < 0)
				{
					return;
				}
				if( OS.IsWindowVisible(handle))
				{
					OS.BringWindowToTop(handle);

					// Opening from a diagram raises the window but starts no monitor, so closing
					// it triggers no refresh.
					if(fromDiagram)
					{
						return;
					}
					 if(!hasMonitor)
					 {
						 hasMonitor = true;
						 EAWindowColsingHandelClass eahandler = new EAWindowColsingHandelClass(handle,sender);
						 eahandler.start();
					 }
				 }
			   }
			}
		 else if(TreeUtils.isXMLString(returnString) !=1 )
		 {
			 // A reply that is not XML is handed on to CommandActionWithoutTreeXMLString for
			 // handling.
			 if(sender!=null)
			 {
				 (new CommandActionWithoutTreeXMLString(returnString)).execute();
			 }
		 }
	  }
	 }catch (Exception e) {
			Utils.Log("Error 2801 " +e.getMessage());
		}
	}
	
	
}
