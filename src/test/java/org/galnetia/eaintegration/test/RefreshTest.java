/*
 * Covers the model tree's refresh actions against a shop model that is copied fresh before each
 * case. The model file on disk is edited as the tool would see it, a context menu item is run, and
 * the test then waits for the tree's children or checks the confirmation message, the kept
 * selection and the expanded state.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import standin.ea.ModelTool;

/** Refreshing a node and reloading the tree from the context menu. */
public class RefreshTest extends IdeTest {
	private File model;

	@Before
	public void openShop() throws Exception {
		model = copyModel("shop");
		openModel(model);
	}

	/** Edits the model file on disk as the tool's other users do (regex replaced). */
	static void edit(File model, String regex, String replacement) throws IOException {
		// replaceFirst changes only the first match, and the assertion, labelled with the regex,
		// fails when nothing matched, so a stale pattern cannot pass unnoticed.
		String text = Files.readString(model.toPath()), changed = text.replaceFirst(regex, replacement);
		assertTrue(regex, !changed.equals(text));
		Files.writeString(model.toPath(), changed);
	}

	/** The name of the node selected in the tree, "null" for none. */
	static String selected() {
		return get(() -> String.valueOf(viewer().getSelectedTreeNode()));
	}

	@Test
	public void refreshCurrentItemShowsTheNewChildren() throws Exception {
		// Inserts a Customer node just before Order, so after the refresh shop lists Overview
		// Customer Order in file order.
		edit(model, "<Node Name=\"Order\"", "<Node Name=\"Customer\" NodeID=\"10\" NodeType=\"4\" ImageID=\"5\"/><Node Name=\"Order\"");
		runContextMenu("shop", "Refresh Current Item");
		waitUntil("the new class", () -> children("shop").equals("Overview Customer Order"));
		assertEquals("shop", selected());
	}

	@Test
	public void aNodeDeletedInTheToolIsConfirmedAndReloadedWithoutIt() throws Exception {
		edit(model, "(?s)\\s*<Node Name=\"billing\".*?</Node>", "");
		runContextMenu("billing", "Refresh Current Item");
		// Answering No leaves the tree unchanged, so billing is still listed; the second run,
		// answered Yes, reloads the tree without it.
		assertEquals("The item 'billing' has been deleted from the model.", answerMessage(NO));
		assertEquals("shop billing", children("Class Model"));
		runContextMenu("billing", "Refresh Current Item");
		answerMessage(YES);
		waitUntil("the reload", () -> children("Class Model").equals("shop"));
	}

	@Test
	public void reloadKeepsExpandedNodesAndTheSelection() {
		ui(() -> viewer().expandAll());
		// renameNode changes node 9 in the tool rather than on disk; after each kind of refresh
		// the tree must keep billing expanded and Shop selected.
		ModelTool.renameNode(9, "Bill");
		runContextMenu("Shop", "Refresh Model Explorer");
		waitUntil("the refresh", () -> node("Bill") != null);
		assertTrue(get(() -> viewer().getExpandedState(node("billing"))));
		assertEquals("Shop", selected());
		ModelTool.renameNode(9, "Receipt");
		runContextMenu("Shop", "Reload UML Model");
		waitUntil("the reload", () -> node("Receipt") != null);
		assertTrue(get(() -> viewer().getExpandedState(node("billing"))));
	}

	@Test
	public void aModelTreeThatFailsTheXmlCheckLeavesTheTreeEmpty() throws Exception {
		Files.writeString(model.toPath(), "no model"); // the tool then answers an error text, no XML
		runContextMenu("Shop", "Refresh Model Explorer");
		// When the tree is reset, the viewer's input moves away from its tree root.
		waitUntil("the reset tree", () -> get(() -> viewer().getInput() != viewer().getTreeRoot()));
		// The reset shows before the loader thread ends, so the item count is checked only once no
		// DoLoadTreeClass thread remains.
		waitUntil("the load to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getSimpleName().equals("DoLoadTreeClass")));
		assertEquals(0, (int) get(() -> viewer().getTree().getItemCount()));
	}
}
