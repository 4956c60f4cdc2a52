/*
 * Makes the tool crash and checks that it is restarted, detected by the web client's port becoming
 * positive and different from before. With a model open, the same model file is reconnected and
 * the tree reloaded; with none, the tree stays empty. After freeResource no restart happens, and
 * initialResource brings the tool back.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.utilities.WebClient;
import org.junit.Test;

import standin.ea.ModelTool;

public class ToolRestartTest extends IdeTest {

	/** Ends the tool as a crash does and waits until it runs again on another port. */
	private static void crashAndWaitForRestart() {
		// The old port is kept because a restarted tool is told apart only by its new port.
		int port = WebClient.getClent().getPort();
		ModelTool.crash();
		waitUntil("the tool to start again", () -> get(() -> WebClient.getClent().getPort() > 0
				&& WebClient.getClent().getPort() != port));
		assertEquals(1, Application.getInstance().isEARunning());
	}

	@Test
	public void crashedToolIsStartedAgainAndTheTreeReloaded() throws Exception {
		File model = copyModel("shop");
		openModel(model);
		crashAndWaitForRestart();
		waitUntil("the model open again", () -> model.getPath().equals(Application.getInstance().getConnectionString()));
		waitLoaded();
		assertEquals("Class Model", children("Shop"));
		assertEquals("shop billing", children("Class Model"));
		waitUntil("the browser editor", () -> get(() -> Launcher.findActiveEditor()) != null);
	}

	@Test
	public void withNoModelTheToolStartsAgainWithTheTreeEmptyAndStoppedResourcesStopRestarts() {
		// Hiding the view and then cancelling Open Model leaves an empty model view, which is the
		// state before the crash in this case.
		ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(view()));
		runMenu("&Open Model...");
		Shell dialog = waitShell("Open an UML Model");
		click(dialog, "Cancel");
		waitUntil("the empty model view", () -> get(() -> dialog.isDisposed() && view() != null));
		crashAndWaitForRestart();
		assertEquals("", Application.getInstance().getConnectionString());
		assertEquals(0, (int) get(() -> viewer().getTreeRoot().getChildren().length));

		ui(EclipsePlugin::freeResource);
		// The pause gives a restart time to show if one were going to happen; with resources
		// freed, the tool must stay stopped at port -1.
		sleep(1500);
		assertEquals(0, Application.getInstance().isEARunning());
		assertEquals(-1, WebClient.getClent().getPort());
		// initialResource sets the resources up again so later tests find the tool running.
		assertTrue(get(EclipsePlugin::initialResource));
	}
}
