package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.eclipse.swt.widgets.MenuItem;
import org.galnetia.eaintegration.views.RecentOpenedManager;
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
		assertEquals(model.getPath(), RecentOpenedManager.getRecentFiles().get(0));
	}

	@Test
	public void popupMenuIsCustomisedToTheNodeType() throws Exception {
		Map<String, MenuItem> pkg = contextMenu("shop");
		Map<String, MenuItem> cls = contextMenu("Order");
		assertTrue(pkg.containsKey("Add/New Package"));
		assertTrue(pkg.containsKey("Current Package/Link this Package to an Eclipse Project"));
		assertFalse(pkg.containsKey("Operations"));
		assertTrue(cls.containsKey("Operations"));
		assertFalse(cls.containsKey("Add/New Package"));
	}
}
