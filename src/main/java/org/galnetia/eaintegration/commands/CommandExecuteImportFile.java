/*
 * Sends an import command through WebClient and, when asked to reveal, refreshes the sender node
 * from the reply, either on the caller's thread or on a worker.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.WebClient;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandExecuteImportFile extends Command {
	String commandString;
	TreeObject senderObj;
	boolean reveal;
	boolean workOnThread;
	/**
	 * Shared by all instances, so only one import worker runs at a time.
	 */
	static ImportFileAndUpdateGui thread;

	class ImportFileAndUpdateGui extends Thread {
		private TreeObject obj;
		private String commandString;
		boolean reveal;

		ImportFileAndUpdateGui(TreeObject treeobj, String commandString,
				boolean reveal) {
			this.obj = treeobj;
			this.commandString = commandString;
			this.reveal = reveal;
		}

		public void run() {
			importAction(obj, commandString, reveal);
		}

	}

	private void importAction(TreeObject treeobj, String commandString,
			boolean reveal) {
		try {

			String returnString = WebClient.getClent().getResultAfterDownload(
					commandString);
			// The tree is refreshed only with reveal set, a sender and a non-empty reply; an
			// __ERROR= reply is dropped without any message.
			if (treeobj != null && reveal && returnString != null
					&& !returnString.equalsIgnoreCase("")) {
				if (returnString.startsWith("__ERROR=")) {
					return;
				} else {
					new RefreshNodelAction(treeobj, null, returnString, true)
							.doit();
				}
			}
		} catch (Exception ex) {
			Utils.Log("Error 5100 " + ex.getMessage());
		}

	}

	public CommandExecuteImportFile(TreeObject sender, String commandString,
			boolean reveal, boolean workOnThread) {
		this.commandString = commandString;
		this.senderObj = sender;
		this.reveal = reveal;
		this.workOnThread = workOnThread;
	}

	public void execute() {
		try {

			// While an earlier worker is still alive, any new import, threaded or not, is skipped
			// rather than queued.
			if (thread != null && thread.isAlive())
				return;
			if (workOnThread) {
				thread = new ImportFileAndUpdateGui(senderObj, commandString,
						reveal);
				thread.start();
			} else
				importAction(senderObj, commandString, reveal);
		} catch (Exception ex) {
			Utils.Log("Error 5101 " + ex.getMessage());
		}
	}
}
