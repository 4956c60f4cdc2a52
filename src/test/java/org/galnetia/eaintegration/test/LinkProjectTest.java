/*
 * Tests linking model packages to workspace Java projects. A link is stored as an XML file named
 * by the package GUID under Information.APP_DATA_FOLDER. The link survives a reload and is removed
 * either by unlinking or by deleting the project. The link and import dialogs list only projects
 * that are not linked yet. Each test opens a fresh copy of the shop model and deletes every
 * workspace project before and after, so no link carries over between tests.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LinkProjectTest extends IdeTest {
	/**
	 * GUIDs of the shop and billing packages in the copied model. They name the link files that
	 * linkFile checks.
	 */
	static final String SHOP = "{00000000-0000-0000-0000-000000000003}", BILLING = "{00000000-0000-0000-0000-000000000008}";

	@Before
	public void freshModel() throws Exception {
		// The model is opened first, so that deleting the projects afterwards drops their links to
		// this model.
		openModel(copyModel("shop"));
		deleteProjects();
	}

	@After
	public void noProjects() throws Exception {
		deleteProjects();
	}

	/** Deletes the workspace's projects, which drops their links to the open model. */
	static void deleteProjects() throws Exception {
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects())
			p.delete(true, true, null);
	}

	/** The project names the open ConnectEclipseProjectDialog lists. */
	static String projectsListed() {
		Shell dialog = waitShell("Connect Project");
		return get(() -> {
			StringBuilder sb = new StringBuilder();
			// Only tables that are direct children of the dialog are read. Names are joined by
			// single spaces, for example "two".
			for (Control c : dialog.getChildren())
				if (c instanceof Table)
					for (TableItem item : ((Table) c).getItems()) sb.append(item.getText()).append(' ');
			return sb.toString().trim();
		});
	}

	static File linkFile(String guid) {
		// The path is APP_DATA_FOLDER, then the GUID, then ".xml", joined with no separator added.
		return new File(Information.APP_DATA_FOLDER + guid + ".xml");
	}

	static String linkedProject(String node) {
		return get(() -> {
			var project = TreeUtils.getEclipseProject(node(node));
			// Returns null when the node has no linked project.
			return project == null ? null : project.getProjectName();
		});
	}

	/** Reloads the tree as a user does (the root's "Reload UML Model") and waits for the new tree. */
	static void reload() {
		TreeObject old = node("Shop");
		runContextMenu("Shop", "Reload UML Model");
		// The reload builds new tree objects, so the check compares identity with the old Shop
		// node.
		waitUntil("the reloaded tree", () -> node("Shop") != old);
		waitLoaded();
	}

	@Test
	public void linkIsFoundAgainAfterReloadThenUnlinkedAndAProjectIsImported() throws Exception {
		JavaProjects.create("shopcode", "shop/Order.java", "package shop;\npublic class Order {\n\tint id;\n\tint total() { return 0; }\n}\n");
		JavaProjects.link("shop", "shopcode");
		assertTrue(linkFile(SHOP).isFile());
		// A linked package shows the last image registered in treeIcons.
		assertEquals((int) get(() -> EclipsePlugin.treeIcons.getCount() - 1), node("shop").getModelItem().getImageID());

		reload();
		assertEquals("shopcode", linkedProject("Order"));
		// After a reload a linked package is loaded with isNamespace 1; once unlinked it becomes 0
		// again.
		assertEquals(1, node("shop").getModelItem().getIsNamespace());
		assertTrue(contextMenu("shop").containsKey("Current Package/Unlink Eclipse Project"));

		runContextMenu("shop", "Current Package/Unlink Eclipse Project");
		waitUntil("the unlink", () -> !linkFile(SHOP).exists());
		waitUntil("the unlinked icon", () -> node("shop").getModelItem().getImageID() == Information.UNLINKED_PACKAGE_IMAGE_ID);
		assertNull(linkedProject("shop"));
		reload();
		assertEquals(0, node("shop").getModelItem().getIsNamespace());
		assertTrue(contextMenu("shop").containsKey("Current Package/Link this Package to an Eclipse Project"));

		JavaProjects.create("warehouse", "store/Item.java", "package store;\npublic class Item {\n\tString name;\n\tint count() { return 0; }\n}\n");
		// depot keeps Crate in the default package, so it has no package folder.
		JavaProjects.create("depot", "Crate.java", "public class Crate {}\n");
		runContextMenu("Class Model", "Current Package/Import Eclipse Projects");
		JavaProjects.chooseProjects("Connect Project", "warehouse", "depot");
		waitUntil("the imported projects", () -> node("Item") != null && node("Crate") != null);
		// The imported project node holds its Java package, and the class under it holds its field
		// and method.
		assertEquals("store", children("warehouse"));
		assertEquals("name count()", children("Item"));
		assertEquals("warehouse", linkedProject("Item"));
		assertEquals("depot", linkedProject("Crate"));
		assertTrue(linkFile(node("warehouse").getModelItem().getGuid()).isFile());
	}

	@Test
	public void deletingALinkedProjectInTheWorkspaceUnlinksItsPackage() throws Exception {
		JavaProjects.create("gone", "A.java", "public class A {}\n");
		JavaProjects.link("billing", "gone");
		assertTrue(linkFile(BILLING).isFile());
		ResourcesPlugin.getWorkspace().getRoot().getProject("gone").delete(true, true, null);
		// Checked with no wait: the link file is already gone when delete returns.
		assertFalse(linkFile(BILLING).exists());
		assertEquals(Information.UNLINKED_PACKAGE_IMAGE_ID, node("billing").getModelItem().getImageID());
		reload();
		assertEquals(0, node("billing").getModelItem().getIsNamespace());
	}

	@Test
	public void theDialogsListOnlyUnlinkedProjectsAndNoChoiceChangesNothing() throws Exception {
		JavaProjects.create("one", "A.java", "public class A {}\n");
		JavaProjects.create("two", "B.java", "public class B {}\n");
		JavaProjects.link("billing", "one");
		runContextMenu("shop", "Current Package/Link this Package to an Eclipse Project");
		// Only "two" is offered, because "one" is already linked to billing.
		assertEquals("two", projectsListed());
		Shell link = waitShell("Connect Project");
		click(link, "Cancel");
		// closed before the next dialog of the same title is looked for
		waitUntil("the link dialog closed", () -> get(link::isDisposed));
		runContextMenu("Class Model", "Current Package/Import Eclipse Projects");
		Shell dialog = waitShell("Connect Project");
		// Select All followed by Select None leaves nothing chosen, so OK imports nothing.
		click(dialog, "Select All");
		click(dialog, "Select None");
		click(dialog, "OK");
		waitUntil("the dialog closed", () -> get(() -> dialog.isDisposed()));
		// Gives any import time to show up before the tree and link files are checked.
		sleep(500);
		assertEquals("shop billing", children("Class Model"));
		assertNull(linkedProject("shop"));
		assertFalse(linkFile(SHOP).exists());
	}
}
