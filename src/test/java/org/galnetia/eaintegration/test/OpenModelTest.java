/*
 * Tests opening models: through the launcher, through the recent list, and through the four
 * choices of the Open Model dialog, including the errors each choice can report. It also checks
 * that the context menu changes with the node type. openDialog passes the licence check, sets up
 * the plug-in's data folder, opens the dialog from the menu and picks a choice. Tests capture
 * firstModelNode before loading so waitLoaded can tell the new tree from the old one. The recent
 * list and the default-model flag persist between tests, and the default flag is reset at the end
 * of the test that sets it.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.views.RecentOpenedManager;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.junit.Test;

public class OpenModelTest extends IdeTest {

	@Test
	public void launcherOpensAModelFileAndShowsItsTree() throws Exception {
		File model = copyModel("shop");
		openModel(model);
		assertEquals("Class Model", children("Shop"));
		assertEquals("shop billing", children("Class Model"));
		assertEquals("Overview Order", children("shop"));
		assertEquals("id total()", children("Order"));
		// The newest model is kept at index 0 of the recent list.
		assertEquals(model.getPath(), RecentOpenedManager.getRecentFiles().get(0));
	}

	@Test
	public void recentModelsAreKeptNewestFirstUpToTheLimit() throws Exception {
		// opened mirrors the expected recent order, newest first. After the loop it is m6 to m1;
		// reopening m4 (index 2) gives m4, m6, m5, m3, m2, m1, and only the first five are kept.
		java.util.List<String> opened = new java.util.ArrayList<>();
		for (int i = 0; i < 6; i++) {
			File model = copyModel("shop");
			openModel(model);
			opened.add(0, model.getPath());
		}
		openModel(new File(opened.get(2)));
		opened.add(0, opened.remove(2));
		assertEquals(opened.subList(0, 5), RecentOpenedManager.getRecentFiles());
	}

	@Test
	public void popupMenuIsCustomisedToTheNodeType() throws Exception {
		// Keys are menu paths, with "/" between a submenu and its item.
		Map<String, MenuItem> pkg = contextMenu("shop");
		Map<String, MenuItem> cls = contextMenu("Order");
		assertTrue(pkg.containsKey("Add/New Package"));
		assertTrue(pkg.containsKey("Current Package/Link this Package to an Eclipse Project"));
		assertFalse(pkg.containsKey("Operations"));
		assertTrue(cls.containsKey("Operations"));
		assertFalse(cls.containsKey("Add/New Package"));
	}

	private static Shell openDialog(String choice) {
		passLicenceCheck();
		get(() -> EclipsePlugin.initialResource()); // the data folder of the recent list
		runMenu("&Open Model...");
		Shell dialog = waitShell("Open an UML Model");
		click(dialog, choice);
		return dialog;
	}

	@Test
	public void aNewModelIsCreatedLoadedAndGivenToTheModelWizard() throws Exception {
		File model = new File(Files.createTempDirectory("model").toFile(), "fresh.eap");
		// Captured before the dialog so that waitLoaded can recognise the new tree.
		TreeObject before = firstModelNode();
		openDialog("Create a New Model");
		click(waitShell("Open an UML Model"), "OK");
		answerFileDialog(model.getPath());
		waitLoaded(before);
		assertTrue(model.isFile());
		// The model wizard adds a package to the new model, which appears under "fresh".
		waitUntil("the model wizard's package", () -> children("fresh").startsWith("Class Model Package"));
	}

	@Test
	public void aServerConnectionOpensLikeAModel() throws Exception {
		File connection = new File(Files.createTempDirectory("server").toFile(), "server.eap");
		TreeObject before = firstModelNode();
		openDialog("Connect to a Server Repository");
		click(waitShell("Open an UML Model"), "OK");
		answerFileDialog(connection.getPath());
		waitLoaded(before);
		assertTrue(connection.isFile());
	}

	@Test
	public void theRecentModelOpensAsDefaultWhenTheViewIsShownAgain() throws Exception {
		File model = copyModel("shop");
		get(() -> EclipsePlugin.initialResource());
		// Puts the copied model on the recent list so that "Open a recent Model" has an entry to
		// open.
		RecentOpenedManager.wrtiteRecentOpenFileList(model.getPath());
		Shell dialog = openDialog("Open a recent Model");
		click(dialog, "Open current EAP file as default UML Model");
		TreeObject before = firstModelNode();
		click(dialog, "OK");
		waitLoaded(before);
		assertTrue(RecentOpenedManager.isOpenDefaultFile());
		// Hiding and showing the view again should load the default model on its own;
		// waitLoaded(null) accepts any tree.
		ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(view()));
		ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.galnetia.eaintegration.views.ModelTreeViewPart"));
		waitLoaded(null);
		assertEquals("Class Model", children("Shop"));
		// Clears the default flag so that later tests do not start with this model.
		RecentOpenedManager.writeOpenDefaultEaModel(false);
	}

	@Test
	public void wrongChoicesAreReportedAndAFileTheToolCannotOpenLeavesTheTreeEmpty() throws Exception {
		Shell dialog = openDialog("Open an Existing Model");
		click(dialog, "OK");
		// Cancelling the file dialog leaves no file chosen, which the dialog reports.
		cancelFileDialog();
		assertTrue(answerMessage(OK).contains("Please select a file first."));
		File gone = copyModel("shop");
		RecentOpenedManager.wrtiteRecentOpenFileList(gone.getPath());
		// The file is deleted after it is put on the recent list, so the recent entry names a
		// missing file.
		gone.delete();
		click(dialog, "Cancel");
		Shell first = dialog;
		// Waits for disposal so that the next waitShell of the same title cannot return the old
		// dialog.
		waitUntil("the dialog to close", () -> get(first::isDisposed));
		dialog = openDialog("Open a recent Model");
		click(dialog, "OK");
		assertTrue(answerMessage(OK).contains("The selected file doesn't exist."));
		click(dialog, "Create a New Model");
		click(dialog, "OK");
		// An existing copy is chosen for a new model, which the plug-in refuses.
		answerFileDialog(copyModel("shop").getPath());
		assertTrue(answerMessage(OK).contains("Existing files may not be overwritten"));
		click(dialog, "Open an Existing Model");
		click(dialog, "OK");
		File broken = File.createTempFile("broken", ".eap");
		Files.writeString(broken.toPath(), "not a model");
		answerFileDialog(broken.getPath());
		// A file the tool cannot open leaves no model node once loading has finished.
		waitUntil("the error state", () -> firstModelNode() == null && !viewer().inProcessOfLoading);
		assertNull(node("Shop"));
	}
}
