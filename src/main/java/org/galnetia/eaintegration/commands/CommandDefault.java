/*
 * Placeholder command whose execute does nothing.
 */
package org.galnetia.eaintegration.commands;

public class CommandDefault extends Command {

	public CommandDefault() {
	}

	public void execute() {

	}

}
