/*
 * Tests licence handling from an unchecked start. Each test that needs that state resets the
 * plug-in's ea_version and ea_user, opens a copied model and follows the messages, windows and
 * tree nodes the plug-in shows. pageText searches every shell for a visible Browser and reads the
 * text of its page. After the class has run, passLicenceCheck is called again so later test
 * classes start licensed.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.EclipsePlugin;
import org.junit.AfterClass;
import org.junit.Test;

import standin.ea.ModelTool;

/** The licence stand-in refuses: the plug-in starts here without passLicenceCheck. */
public class LicenceTest extends IdeTest {

	@AfterClass
	public static void licencePassedAgain() {
		// Restores the passed licence state for the test classes that run after this one.
		passLicenceCheck();
	}

	/** The licence state as the plug-in starts with it. */
	private static void startUnchecked() {
		// Both fields start at 5. The tests then expect ea_user 3 after a refusal, 5 again after a
		// key entry, and ea_version 0 after a build that is too old.
		EclipsePlugin.ea_version = 5;
		EclipsePlugin.ea_user = 5;
	}

	/** The names of the tree's top nodes. */
	static String topNodes() {
		// Arrays.toString gives the form "[a, b]", so a lone licence node reads "[Click here to
		// enter Licence]".
		return get(() -> Arrays.toString(viewer().getTreeRoot().getChildren()));
	}

	/** Waits for the tool's licence window and closes it as its user would. */
	private static void closeLicenceWindow() {
		Shell window = waitShell("Licence Key");
		ui(window::close);
	}

	/** The text of the page a visible browser shows, "" if none. */
	private static String pageText() {
		return get(() -> {
			for (Shell s : display().getShells()) {
				Browser b = browser(s);
				// Returns the body's innerText from the first visible browser found, or '' while
				// the page has no body.
				if (b != null) return (String) b.evaluate("return document.body ? document.body.innerText : '';");
			}
			return "";
		});
	}

	private static Browser browser(Composite parent) {
		for (Control c : parent.getChildren()) {
			// Only a visible browser counts; nested composites are searched depth-first.
			if (c instanceof Browser && c.isVisible()) return (Browser) c;
			Browser b = c instanceof Composite ? browser((Composite) c) : null;
			if (b != null) return b;
		}
		return null;
	}

	@Test
	public void refusedLicenceLeavesOnlyTheLicenceNodeAndTheExpiredPage() throws Exception {
		startUnchecked();
		chooseModel(copyModel("shop"));
		// The expired-trial message is answered YES, and the tool's licence window is expected
		// next.
		assertTrue(answerMessage(YES).contains("trial has expired"));
		closeLicenceWindow();
		waitUntil("the licence node", () -> "[Click here to enter Licence]".equals(topNodes()));
		// After a refusal ea_user is 3 and no model node such as Shop is loaded.
		assertEquals(3, EclipsePlugin.ea_user);
		assertNull(node("Shop"));
		waitUntil("the expired page", () -> pageText().contains("trial has expired"));

		select("Click here to enter Licence");
		// Emulates a double-click on the licence node by sending DefaultSelection with the
		// selected item, which is what the tree reacts to.
		ui(() -> {
			Tree tree = viewer().getTree();
			Event e = new Event();
			e.item = tree.getSelection()[0];
			tree.notifyListeners(SWT.DefaultSelection, e);
		});
		closeLicenceWindow();
		// Closing the key window runs the check again, which sets ea_user back to 5 while the tree
		// still shows only the licence node.
		waitUntil("the check after the key entry", () -> EclipsePlugin.ea_user == 5);
		assertEquals("[Click here to enter Licence]", topNodes());
	}

	@Test
	public void oldBuildShowsAboutAndTheBuildWarningAndLoadsNothing() throws Exception {
		startUnchecked();
		// Build 798 is one below the required 799. The finally block restores 1000 so that later
		// tests see a current build even if this one fails.
		ModelTool.build = 798;
		File model = copyModel("shop");
		try {
			chooseModel(model);
			click(waitShell("About "), "Continue Trial");
			assertTrue(answerMessage(OK).contains(" build 799 or higher is required"));
		} finally {
			ModelTool.build = 1000;
		}
		// Nothing is loaded: ea_version stays 0 and the model's path is not the connection string.
		assertEquals(0, EclipsePlugin.ea_version);
		assertNotEquals(model.getPath(), Application.getInstance().getConnectionString());
	}

	@Test
	public void aboutShowsTheRefusedStateAndLicenceEntryOpensTheToolsLicenceWindow() throws Exception {
		openModel(copyModel("shop"));
		runContextMenu("Shop", "About");
		Shell about = waitShell("About ");
		assertTrue(get(() -> button(about, "Enter Key").getVisible()));
		click(about, "Enter Key");
		waitUntil("About to close", () -> get(about::isDisposed));
		// Gives the plug-in time to open a licence window, so that the count below would show it
		// if one appeared.
		sleep(1000);
		// no licence form while no trial days are left
		assertEquals(0L, (long) get(() -> Arrays.stream(display().getShells())
				.filter(s -> s.getText().equals("Licence Key")).count()));
		runContextMenu("Shop", "Enter Licence Key");
		closeLicenceWindow();
	}
}
