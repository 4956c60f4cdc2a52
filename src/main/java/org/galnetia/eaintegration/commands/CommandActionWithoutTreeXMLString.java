/*
 * Handles a reply that is not tree XML. Its prefix decides the action: a callback URL or forum
 * refresh goes to the browser editor, an error text is shown in a dialog, or the model tree is
 * reloaded. Text that TreeUtils.isXMLString rates 1 or -1 is ignored.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.editor.BrowserEditor;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.views.ModelTreeViewPart;
import org.galnetia.eaintegration.views.TreeUtils;

public class CommandActionWithoutTreeXMLString extends Command {
	private String commandString;

	public CommandActionWithoutTreeXMLString(String command_string) {
		commandString = command_string;

	}

	public void execute() {
		try {
			if (TreeUtils.isXMLString(commandString) == 1
					|| TreeUtils.isXMLString(commandString) == -1) {
				return;
			} else if (commandString.startsWith("EACallback=")) {
				// The whole command, prefix included, is escaped and placed inside the
				// single-quoted script string passed to GotoURL.
				dealWithNoXMLReturn("javascript:top.frames[0].GotoURL('"
						+ toScriptStringLiteral(commandString) + "')");
				return;
			} else if (commandString.startsWith("RefreshForum")) {
				dealWithNoXMLReturn("javascript:top.frames[0].GotoURL('ForumTree')");
				return;
			} else if (commandString.startsWith("__ERROR=")) {
				String msg = commandString.substring("__ERROR=".length());
				GeneralUtilities.showErrorMessage(msg);
				return;
			} else if (commandString.startsWith("REFRESHPARENT")) {
				// REFRESHPARENTANDRELOAD also starts with REFRESHPARENT, so this branch covers
				// both, and only the longer prefix turns reload on.
				boolean reload = false;
				if (commandString.startsWith("REFRESHPARENTANDRELOAD")) {
					reload = true;
				}

				if (Launcher.getModelTreeViewPart() != null
						&& Launcher.getModelTreeViewPart().getTreeViewer() != null) {
					Launcher.getModelTreeViewPart().reloadTree(reload);
				}

			}
		} catch (Exception e) {
			Utils.Log("Error 2300 " + e.getMessage());
		}

	}

	private static String toScriptStringLiteral(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%'
					|| c == '<' || c == '>' || c == '&' || c == '\u2028'
					|| c == '\u2029' || c == 0x7f) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void dealWithNoXMLReturn(String requestString) {
		try {
			ModelTreeViewPart modelTreeViewPart = Launcher
					.getModelTreeViewPart();
			BrowserEditor bowserEditor = Launcher.findActiveEditor();
			if (modelTreeViewPart == null
					|| modelTreeViewPart.getTreeViewer() == null
					|| EclipsePlugin.CurrentEaProject == null) {
				return;
			}

			// Runs only while the current project is connected. If no editor shows a browser, the
			// tree view opens one, and the editor is then looked up again because that step may
			// have created it.
			if (EclipsePlugin.CurrentEaProject.getConnStatus()) {

				if (bowserEditor == null || !bowserEditor.hasVisibleBrowser()) {

					modelTreeViewPart.openBrowseInTreeView();
				}

				bowserEditor = Launcher.findActiveEditor();

				if (bowserEditor != null && bowserEditor.hasVisibleBrowser()) {

					bowserEditor.setURL(requestString);
				}
			}
		} catch (Exception e) {
			Utils.Log("Error 2301 " + e.getMessage());
		}
	}

}
