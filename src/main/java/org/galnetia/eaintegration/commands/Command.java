/*
 * Base of all commands; each subclass does its work in execute().
 */
package org.galnetia.eaintegration.commands;

public abstract class Command {

	abstract public void execute();

	
}
