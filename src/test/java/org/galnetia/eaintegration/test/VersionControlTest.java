/*
 * Checks which Version Control items the shop package's context menu enables in each state of the
 * package, listing the enabled items in menu order with '*' on a checked one. The state is changed
 * by running menu items or by editing a VC attribute into the shop node of the model file. Each
 * run waits until the tree holds a new shop node object.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;

import org.eclipse.swt.widgets.MenuItem;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.junit.Before;
import org.junit.Test;

/** Version control from the context menu of a package. */
public class VersionControlTest extends IdeTest {
	private static final String VC = "Version Control/";
	private File model;

	@Before
	public void openShop() throws Exception {
		model = copyModel("shop");
		openModel(model);
	}

	/** The version control items the package's menu offers (enabled), a checked one marked '*'. */
	private static String offered() {
		Map<String, MenuItem> items = contextMenu("shop");
		return get(() -> {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, MenuItem> e : items.entrySet())
				if (e.getKey().startsWith(VC) && e.getValue().getEnabled())
					sb.append(e.getKey().substring(VC.length())).append(e.getValue().getSelection() ? "*" : "").append("; ");
			return sb.toString();
		});
	}

	/** Chooses the item on the package and waits for the tree refreshed from the tool's reply. */
	private static void run(String item) {
		TreeObject before = node("shop");
		runContextMenu("shop", VC + item);
		// Compared by identity: a refreshed tree builds a new TreeObject for shop, so a different
		// object shows the reply was applied.
		waitUntil(item, () -> node("shop") != before);
	}

	@Test
	public void checkOutOffersCheckInAndUndoCheckOut() {
		// A package not under version control enables only these three items.
		assertEquals("Configure Package...; Version Control Options...; Work Offline; ", offered());
		run("Configure Package...");
		assertEquals("Configure Package...; Check In Branch; Check Out...; Get Latest...; Get All Latest; File Properties...; "
				+ "File History...; Version Control Options...; Work Offline; ", offered());
		run("Check Out...");
		assertEquals("Configure Package...; Check In Branch; Check In...; Undo Check Out...; Get All Latest; Put Latest...; "
				+ "File Properties...; File History...; Get Package...; Version Control Options...; Work Offline; ", offered());
	}

	@Test
	public void workingOfflineIsCheckedAndHoldsBackTheOtherItems() throws Exception {
		// Writing VC="out" gives the package the checked-out state on disk; going offline then
		// hides all but three items, and going back online shows the checked-out list again.
		RefreshTest.edit(model, "Name=\"shop\"", "Name=\"shop\" VC=\"out\"");
		run("Work Offline");
		assertEquals("Configure Package...; Version Control Options...; Work Offline*; ", offered());
		run("Work Offline");
		assertEquals("Configure Package...; Check In Branch; Check In...; Undo Check Out...; Get All Latest; Put Latest...; "
				+ "File Properties...; File History...; Get Package...; Version Control Options...; Work Offline; ", offered());
	}

	@Test
	public void getAllLatestSendsItsCommand() throws Exception {
		// a package under version control that another user changed
		RefreshTest.edit(model, "(Name=\"shop\")(.*?>)", "$1 VC=\"in\"$2<Node Name=\"Customer\" NodeID=\"10\" NodeType=\"4\" ImageID=\"5\"/>");
		run("Get All Latest");
		// Customer is listed first because it was inserted before the other children.
		assertEquals("Customer Overview Order", children("shop"));
	}
}
