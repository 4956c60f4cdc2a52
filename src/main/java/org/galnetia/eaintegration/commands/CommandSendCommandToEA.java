/*
 * Sends a raw command string to EA through the shared WebClient and ignores the reply.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.utilities.WebClient;

public class CommandSendCommandToEA extends Command {
	
	String command;

	public CommandSendCommandToEA(String command) {
		this.command = command;
	}

	@Override
	public void execute() {
		WebClient.getClent().getResultAfterDownload(command);
	}

}
