/*
 * Checks what the links and buttons on a model node's UML page do: an operation link brings its
 * Java source forward with the name selected, page buttons select the tree node and open a window
 * titled after it, and an event code the application does not know shows "Unknown command". The
 * class setup opens a copy of the "shop" model linked to a one-class Java project, and the
 * teardown removes both.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.utilities.Information;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebEventTest extends IdeTest {
	private static IJavaProject project;

	@BeforeClass
	public static void openShopLinkedToAJavaProject() throws Exception {
		openModel(copyModel("shop"));
		// total() gives the Order page an operation link whose source the first test expects.
		project = JavaProjects.create("webevents", "Order.java", "public class Order {\n\tint id;\n\n\tpublic int total() {\n\t\treturn id;\n\t}\n}\n");
		JavaProjects.link("shop", "webevents");
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		project.getProject().delete(true, true, null);
		// The model's data file is named after the shop node's GUID.
		new File(Information.APP_DATA_FOLDER + node("shop").getModelItem().getGuid() + ".xml").delete();
	}

	@Test
	public void pageLinkOfAnOperationOpensItsSource() {
		runContextMenu("Order", "View UML");
		BrowserEditorTest.waitPage("Order Class |");
		BrowserEditorTest.clickLink("total()");
		waitUntil("the source of total()", () -> "Order.java total".equals(get(() -> {
			IEditorPart e = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			Object selection = e.getSite().getSelectionProvider().getSelection(); // a text selection once shown
			// An empty string keeps waitUntil polling until the editor shows a text selection.
			return selection instanceof ITextSelection ? e.getEditorInput().getName() + " " + ((ITextSelection) selection).getText() : "";
		})));
	}

	@Test
	public void pageButtonsSelectTheNodeAndSendTheOpenCommand() {
		runContextMenu("Invoice", "View UML");
		BrowserEditorTest.waitPage("Invoice Class |");
		// Selecting another node first means a match proves that "Find in tree" moved the
		// selection.
		select("billing");
		BrowserEditorTest.clickLink("Find in tree");
		waitUntil("Invoice selected", () -> get(() -> view().getSelectedTreeNode()) == node("Invoice"));
		BrowserEditorTest.clickLink("Open command");
		Shell window = waitShell("Invoice");
		ui(() -> window.dispose());
	}

	@Test
	public void unknownCodeShowsItsMessage() {
		// Run later, so that answerMessage can close the message box that WebEvent opens.
		later(() -> Application.WebEvent(9, "", "", ""));
		assertEquals("Unknown command", answerMessage(OK));
	}
}
