/*
 * Runs the tool's dialog items from the model tree's context menu on a fresh copy of the shop
 * model. It checks which part of the tree is refreshed, that the selection stays on the node and
 * that expanded nodes stay expanded.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import standin.ea.ModelTool;

/** The tool's dialogs from the model tree's context menu. */
public class ToolDialogsTest extends IdeTest {
	private File model;

	@Before
	public void openShop() throws Exception {
		model = copyModel("shop");
		openModel(model);
	}

	@Test
	public void newPackageFromTheMenuAppearsUnderItsParent() throws Exception {
		ui(() -> viewer().expandAll());
		runContextMenu("shop", "Add/New Package");
		// The new package, named Package1, is both shown after Order and written into the model
		// file.
		waitUntil("the new package", () -> children("shop").equals("Overview Order Package1"));
		assertTrue(Files.readString(model.toPath()).contains("Name=\"Package1\""));
		assertEquals("shop", RefreshTest.selected());
		assertTrue(get(() -> viewer().getExpandedState(node("Order"))));
	}

	@Test
	public void newDiagramOfAClassRefreshesItsPackage() {
		runContextMenu("Order", "Add/New Diagram");
		waitUntil("the new diagram", () -> children("Order").equals("id total() Diagram1"));
		assertEquals("Order", RefreshTest.selected());
	}

	@Test
	public void propertiesOfAnOperationRefreshTheParentClass() {
		ModelTool.renameNode(7, "sum()"); // what the user changes in the dialog
		runContextMenu("total()", "Properties");
		// Only the class's children change, and the selection moves to the renamed operation.
		waitUntil("the class refreshed", () -> children("Order").equals("id sum()"));
		assertEquals("sum()", RefreshTest.selected());
	}

	@Test
	public void anErrorReplyShowsItsMessageAndLeavesTheTree() throws Exception {
		RefreshTest.edit(model, "\\s*<Node Name=\"Invoice\"[^>]*/>", ""); // deleted in the tool
		runContextMenu("Invoice", "Properties");
		// The error text names the element's id, and the tree still shows Invoice because no
		// refresh follows.
		assertEquals("The model has no element with id 9", answerMessage(OK));
		assertEquals("Invoice", children("billing"));
	}
}
