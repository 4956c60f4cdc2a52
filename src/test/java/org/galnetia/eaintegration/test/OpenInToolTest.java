package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Shell;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.utilities.Information;
import org.junit.After;
import org.junit.Test;

import standin.ea.ModelTool;

public class OpenInToolTest extends IdeTest {
	private final int refreshOption = EclipsePlugin.option_refresh;

	@After
	public void optionBack() {
		EclipsePlugin.option_refresh = refreshOption;
	}

	/** Opens the node in the tool from its context menu; returns the tool's window for it. */
	private static Shell openInTool(String name) {
		runContextMenu(name, menuText("open_in_ea_2"));
		return waitShell(name);
	}

	/** Closes the tool's window as its user would. */
	private static void close(Shell window) {
		ui(window::close);
	}

	@Test
	public void closingTheToolsWindowRefreshesThePackageBranch() throws Exception {
		openModel(copyModel("shop"));
		EclipsePlugin.option_refresh = Information.OPTION_REFRESH_CURRENT_PACKAGE;
		Shell window = openInTool("Order");
		assertTrue(ModelTool.renameNode(4, "Summary"));
		assertTrue(ModelTool.renameNode(9, "Bill"));
		close(window);
		waitUntil("the package branch refreshed", () -> "Summary Order".equals(children("shop")));
		assertEquals("Invoice", children("billing"));
		assertTrue(get(() -> Launcher.findActiveEditor() != null));
	}

	@Test
	public void refreshOptionsNothingWholeTreeAndRootAndAnErrorReply() throws Exception {
		File model = copyModel("shop");
		openModel(model);
		EclipsePlugin.option_refresh = Information.OPTION_REFRESH_NOT;
		Shell window = openInTool("Order");
		ModelTool.renameNode(9, "Bill");
		close(window);
		sleep(1500);
		assertEquals("Invoice", children("billing"));

		// the page's "ea" button; the whole tree once the window closes
		EclipsePlugin.option_refresh = Information.OPTION_REFRESH_WHOLE_MODEL;
		ModelTool.webEvent(5, "ea", "5", "4");
		close(waitShell("Order"));
		waitUntil("the tree reloaded", () -> "Bill".equals(children("billing")));
		// the model root's "package" is the whole tree
		EclipsePlugin.option_refresh = Information.OPTION_REFRESH_CURRENT_PACKAGE;
		window = openInTool("Shop");
		ModelTool.renameNode(9, "Invoice");
		close(window);
		waitUntil("the tree reloaded for the model root", () -> "Invoice".equals(children("billing")));

		// the node is gone from the model: the tool's error is shown
		String xml = Files.readString(model.toPath());
		Files.writeString(model.toPath(), xml.replaceAll("<Node [^>]*Name=\"Overview\"[^>]*/>", ""));
		runContextMenu("Overview", menuText("open_in_ea_2"));
		assertEquals("The model has no element with id 4", answerMessage(OK));
	}
}
