/*
 * Stops the plug-in's OSGi bundle and checks the results: its icons are disposed, the static tree
 * icon map and view part listener are cleared, the web client's port drops to -1, the tool is
 * reported as not running and the instance monitor thread ends. The bundle is then started again
 * so later tests find the plug-in active.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.utilities.WebClient;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class PluginStopTest extends IdeTest {

	/**
	 * Finds the monitor by its thread's class name, searching the JVM's list of live threads.
	 */
	private static boolean monitorAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("EAInstanceMonitor$MonitorThread") && t.isAlive()) return true;
		return false;
	}

	@Test
	public void stoppingThePluginFreesItsResourcesAndClosesTheTool() throws Exception {
		assertTrue(get(() -> EclipsePlugin.initialResource()));
		assertTrue(WebClient.getClent().getPort() > 0);
		assertTrue(monitorAlive());
		Image icon = EclipsePlugin.treeIcons.get("0");
		Bundle bundle = Platform.getBundle("org.galnetia.eaintegration");
		bundle.stop();
		assertTrue(icon.isDisposed());
		assertNull(EclipsePlugin.treeIcons);
		assertNull(EclipsePlugin.viewPartListener);
		assertEquals(-1, WebClient.getClent().getPort());
		assertEquals(0, Application.getInstance().isEARunning());
		assertFalse(EclipsePlugin.InitializationStatus);
		waitUntil("the instance monitor to end", () -> !monitorAlive());
		bundle.start();
	}
}
