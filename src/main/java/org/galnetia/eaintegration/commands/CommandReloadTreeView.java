/*
 * Reloads the model tree view, passing the force flag given at construction straight to
 * reloadTree.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.Launcher;

/*
 * Reload the tree.
 */
public class CommandReloadTreeView extends Command {
	private boolean force;
	public CommandReloadTreeView(boolean force) {
		this.force = force;
	}

	public void execute() {
		Launcher.getModelTreeViewPart().reloadTree(force);

	}

}
