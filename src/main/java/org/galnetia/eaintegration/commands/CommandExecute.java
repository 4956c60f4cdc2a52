/*
 * Sends a command string through WebClient and applies the reply to the sender's tree node with
 * RefreshNodelAction, either on the calling thread or on a new worker thread.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.WebClient;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandExecute extends Command {
	String command_string;
	TreeObject senderObj;
	TreeObject newTreeObject;
	boolean bAsync;
	TreeObject oldTreeObject;

	public CommandExecute(String command_string, TreeObject sender,
			boolean async) {
		this.command_string = command_string;
		this.senderObj = sender;
		this.newTreeObject = null;
		bAsync = async;
	}

	public void execute() {
		try {
			if (bAsync) {
				SyncCodeThread sct = new SyncCodeThread(senderObj,
						command_string);
				sct.start();
			} else {
				// Synchronous path: nothing is done without a sender or on a null or empty reply,
				// and an __ERROR= reply shows its message instead of refreshing.
				String returnString = WebClient.getClent().getResultAfterDownload(
						command_string);
				if (senderObj != null
						&& returnString != null
						&& !returnString.equalsIgnoreCase("")) {

					if (returnString.startsWith("__ERROR=")) {
						GeneralUtilities.showErrorMessage(returnString
								.substring("__ERROR=".length()));
					} else {

						new RefreshNodelAction(senderObj, null, returnString,
								false).doit();
					}
				}

			}

		} catch (Exception ex) {
			Utils.Log("Error 2400 " + ex.getMessage());
		}
	}

	/**
	 * Worker for the async path: it refreshes with whatever reply arrives, with no sender, empty
	 * or error check, and passes true as the last RefreshNodelAction argument where the
	 * synchronous path passes false.
	 */
	class SyncCodeThread extends Thread {
		private String command;
		private TreeObject tObject;
		String treeXMLString;

		public SyncCodeThread(TreeObject tObject, String command) {
			super();
			this.command = command;
			this.tObject = tObject;
			treeXMLString = "";

		}

		public void run() {
			try {

				treeXMLString = WebClient.getClent().getResultAfterDownload(command);
			
				new RefreshNodelAction(tObject, null, treeXMLString, true)
						.doit();

			} catch (Exception ex) {
				Utils.Log("Error 2401 " + ex.getMessage());

			}

		}
	}
}
