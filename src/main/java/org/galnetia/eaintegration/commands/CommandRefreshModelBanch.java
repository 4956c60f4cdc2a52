/*
 * Sends a model-branch request to EA and applies the reply to the tree. The download runs on the
 * calling thread. A reply starting with "__ERROR=" is shown as an error message. Any other reply
 * goes to a RefreshModelBanchThread, which runs RefreshNodelAction on the sender node with the
 * chosen selection node. execute acts only when bAsync is false and the sender is not null.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.WebClient;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandRefreshModelBanch extends Command 
{
	String command_string;
	TreeObject senderObj;
	TreeObject newTreeObject;
	TreeObject oldTreeObject;
	TreeObject setSelectionObject;
	 boolean bAsync ;
	class RefreshModelBanchThread extends Thread
	{
		String command_url;
		TreeObject tObject;
		TreeObject setSelectionObject;
		public RefreshModelBanchThread(String url, TreeObject tObject, TreeObject setSelectionObject)
		{
			command_url=url;
			this.tObject=tObject;
			this.setSelectionObject = setSelectionObject;
		}
		public void run()
		{
			 // and do the work of updating the tree object
			 RefreshNodelAction action = 
				 new RefreshNodelAction(tObject, setSelectionObject,
				 		command_url, true);
			  action.doit();
		}
		
	}
	public CommandRefreshModelBanch(String commandString,TreeObject sender, TreeObject setSelectionObject, boolean bAsync){
		command_string=commandString;
		senderObj=sender;
		newTreeObject=null;
		this.bAsync = bAsync;
		this.setSelectionObject = setSelectionObject;
	}
	public void execute() {
		
		try{
		  if(!bAsync)
		  {
		    if(senderObj==null)
		    	return;
				String returnString=WebClient.getClent().getResultAfterDownload(command_string);
				if (returnString.startsWith("__ERROR="))
				{
					// The prefix is stripped, e.g. "__ERROR=Not found" shows "Not found".
					GeneralUtilities.showErrorMessage(returnString.substring("__ERROR=".length()));
				}
				else
				{
					// Only the tree update runs on the new thread; the caller returns without
					// waiting for it.
					RefreshModelBanchThread e = new 
					RefreshModelBanchThread(returnString, senderObj, setSelectionObject);
					e.start();
				}
			}	
		 }catch (Exception e) {
				Utils.Log("Error 2900 " +e.getMessage());
		}
	}
	

}
