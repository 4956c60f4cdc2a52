package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.ui.PlatformUI;
import org.galnetia.eaintegration.EclipsePlugin;
import org.junit.Test;

/**
 * The model view shown in the window that is already open, as the workbench restores it at start-up:
 * neither Launcher nor a licence check has run in this IDE yet.
 */
public class DefaultModelAtStartTest extends IdeTest {

	@Test
	public void theDefaultModelLoadsUpToTheLicenceCheckWhenTheViewIsRestored() throws Exception {
		assertFalse(EclipsePlugin.Model_View_display);
		assertEquals(5, EclipsePlugin.ea_version);
		assertEquals(5, EclipsePlugin.ea_user);
		File model = copyModel("shop");
		Files.writeString(new File(System.getProperty("eaintegration.data"), "recentfiles.xml").toPath(),
				"<GalnetiaSystems><OpenDefault>true</OpenDefault><File>" + model.getPath() + "</File></GalnetiaSystems>");
		ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.galnetia.eaintegration.views.ModelTreeViewPart"));
		assertTrue(answerMessage(NO).contains("trial has expired"));
		waitUntil("the licence node", () -> "[Click here to enter Licence]".equals(LicenceTest.topNodes()));
	}
}
