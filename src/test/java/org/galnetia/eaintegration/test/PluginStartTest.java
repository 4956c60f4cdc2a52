/*
 * Checks that the plug-in is active in the running IDE with its Open Model and Options menu items,
 * and that the platform version check returns 1 on this workbench.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.junit.Test;

public class PluginStartTest extends IdeTest {

	@Test
	public void pluginIsActiveAndItsMenuActionsAreThere() {
		assertNotNull(EclipsePlugin.getDefault());
		assertNotNull(menuItem("&Open Model..."));
		assertNotNull(menuItem("&Options..."));
	}

	@Test
	public void platformCheckReadsTheWorkbenchVersion() {
		assertEquals(1, EclipseControl.CheckPlatformVersion());
	}
}
