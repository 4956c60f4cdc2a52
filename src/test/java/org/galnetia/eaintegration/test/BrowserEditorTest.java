/*
 * Tests of the browser editor, driven through the model tree from a non-UI thread with the IdeTest
 * helpers after the class opens a fresh copy of the shop model. A page is checked by polling its
 * text: waitPage calls inPage, which finds the Browser inside the active editor's form page and
 * runs script there. The tests share one IDE, so the editor one test leaves open is what the next
 * sees; the last test reopens the model after hiding the view.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormPage;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.editor.BrowserEditor;
import org.galnetia.eaintegration.editor.BrowserEditorInput;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ea.ModelTool;

public class BrowserEditorTest extends IdeTest {

	@BeforeClass
	public static void openShop() throws Exception {
		openModel(copyModel("shop"));
	}

	@Test
	public void viewUmlShowsTheDiagramPageAndDoubleClickTogglesAPackage() {
		runContextMenu("Overview", "View UML");
		waitPage("Overview Diagram |");
		// findEditors matches by input, and every browser editor is opened on the one shared
		// BrowserEditorInput, so a count of 1 means View UML reused a single editor.
		assertEquals(1, get(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findEditors(BrowserEditorInput.getInstance(), null, IWorkbenchPage.MATCH_INPUT).length).intValue());
		// The starting state is recorded so the toggle is checked whether billing begins expanded
		// or collapsed.
		boolean expanded = get(() -> viewer().getExpandedState(node("billing")));
		doubleClick("billing");
		assertEquals(!expanded, get(() -> viewer().getExpandedState(node("billing"))));
		doubleClick("billing");
		assertEquals(expanded, get(() -> viewer().getExpandedState(node("billing"))));
	}

	@Test
	public void doubleClickWithNoEditorOpenShowsThePageOnceTheIndexHasLoaded() {
		// With no editor open, the double-click itself has to open one before the page can show.
		ui(() -> Launcher.closeBrowserEditor());
		assertNull(get(() -> Launcher.findActiveEditor()));
		doubleClick("Order");
		waitPage("Order Class |");
	}

	@Test
	public void refreshReloadsTheLastPageNotTheExpiredTrialMessage() {
		doubleClick("Invoice");
		waitPage("Invoice Class |");
		// The model is renamed behind the tree, so only a refresh that reloads the last model page
		// can show the new name.
		assertTrue(ModelTool.renameNode(9, "Bill"));
		// This user value makes the licence check show the expired-trial page; the finally block
		// restores a passed check so later tests are not affected.
		EclipsePlugin.ea_user = 3;
		try {
			ui(() -> view().openBrowseInTreeViewWithRegistryMessage());
			waitPage("trial has expired.");
		} finally {
			passLicenceCheck();
		}
		ui(() -> Launcher.findActiveEditor().refresh());
		waitPage("Bill Class |");
	}

	@Test
	public void closingASecondBrowserEditorLeavesTheFirstOneItsBrowser() {
		doubleClick("Order");
		waitPage("Order Class |");
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// MATCH_NONE forces a second editor on the same input; it is closed without saving,
			// and View UML must still reach the first editor's browser.
			page.closeEditor(page.openEditor(BrowserEditorInput.getInstance(), Launcher.findActiveEditor().getSite().getId(),
					true, IWorkbenchPage.MATCH_NONE), false);
		});
		runContextMenu("Overview", "View UML");
		waitPage("Overview Diagram |");
	}

	@Test
	public void closingTheModelViewClosesTheEditor() throws Exception {
		waitUntil("the editor", () -> get(() -> Launcher.findActiveEditor()) != null);
		ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(view()));
		assertNull(get(() -> Launcher.findActiveEditor()));
		// Hiding the view left no model view, so the model is opened again for the tests that
		// follow in the suite.
		openModel(copyModel("shop"));
	}

	/** Double-clicks the node as a user does. */
	static void doubleClick(String name) {
		select(name);
		// SWT sends DefaultSelection for a double-click, and the viewer's double-click listeners
		// respond to it.
		ui(() -> viewer().getTree().notifyListeners(SWT.DefaultSelection, new Event()));
	}

	/** Runs script in the page the browser editor shows (with frames: in the page frame). */
	static Object inPage(String script) {
		return get(() -> {
			BrowserEditor editor = Launcher.findActiveEditor();
			Browser b = editor == null ? null : browser(((FormPage) editor.getActivePageInstance()).getPartControl());
			// A frameset page has its content in the second frame; d is that frame's document, or
			// the page's own document otherwise.
			return b == null ? null : b.evaluate("var f=window.frames, d=f.length>1?f[1].document:document;" + script);
		});
	}

	/** Waits until the page's text (white space as single blanks) holds the text. */
	static void waitPage(String text) {
		// String.valueOf turns a null result (no editor or browser yet) into text without the
		// wanted words, so the wait keeps polling.
		waitUntil("a page showing " + text, () -> String.valueOf(inPage("return d.body?d.body.innerText.replace(/\\s+/g,' '):'';")).contains(text));
	}

	/** Clicks the link of that text on the page. */
	static void clickLink(String text) {
		assertEquals(true, inPage("for (var a of d.getElementsByTagName('a')) if (a.innerText=='" + text + "') {a.click(); return true;} return false;"));
	}

	private static Browser browser(Control c) {
		if (c instanceof Browser) return (Browser) c;
		if (c instanceof Composite)
			for (Control k : ((Composite) c).getChildren()) {
				Browser b = browser(k);
				if (b != null) return b;
			}
		return null;
	}
}
