/*
 * Drives the plug-in's Options dialog through its menu item and checks both places a choice ends
 * up: the option.xml file in the application data folder and the static option fields of
 * EclipsePlugin. The helpers open the dialog, read a radio button's selection on the UI thread,
 * and close the dialog with OK or Cancel, waiting until its shell is disposed. The cases share
 * that file and those fields, so each case after the first makes sure a model is shown and then
 * deletes or rewrites the file itself.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Shell;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.utilities.Information;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.ea.ModelTool;

/**
 * The first case (by name) runs before anything has set the plug-in's resources up, the others with
 * a model shown.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest extends IdeTest {

	/**
	 * Opens a fresh copy of the shop model only when the tree has no first node, so a case that
	 * runs after another test reuses the model already shown.
	 */
	private static void modelIsShown() throws Exception {
		if (firstModelNode() == null) openModel(copyModel("shop"));
	}

	private static File optionFile() {
		return new File(Information.APP_DATA_FOLDER + "option.xml");
	}

	/** Chooses Options... in the plug-in's menu and waits for the dialog. */
	private static Shell options() {
		runMenu("&Options...");
		return waitShell("MDG Integrate Options");
	}

	private static boolean selected(Shell shell, String text) {
		return get(() -> button(shell, text).getSelection());
	}

	private static void answer(Shell shell, String button) {
		click(shell, button);
		// Waiting for disposal means the file and the fields read next reflect the answer, not a
		// dialog that is still closing.
		waitUntil("the options dialog to close", () -> get(shell::isDisposed));
	}

	@Test
	public void beforeAnyModelViewOptionsSetsTheResourcesUpAndOkKeepsTheChoice() throws Exception {
		// Null menu icons show that the plug-in's resources are not set up yet, and opening
		// Options has to set them up.
		assertNull(EclipsePlugin.menuIcons);
		Shell dialog = options();
		click(dialog, "Refresh Entire Model");
		answer(dialog, "OK");
		// Choosing Refresh Entire Model and leaving the sync choice untouched is expected to save
		// option1 1 and option2 4, the same pair the fields below hold.
		assertEquals("<GalnetiaSystems><option1>1</option1><option2>4</option2></GalnetiaSystems>",
				Files.readString(optionFile().toPath()));
		assertEquals(Information.OPTION_REFRESH_WHOLE_MODEL, EclipsePlugin.option_refresh);
		assertEquals(Information.OPTION_SYN_MANUAL, EclipsePlugin.option_syn);
	}

	@Test
	public void okKeepsTheChoiceInTheFileAndTheFieldsCancelLeavesThem() throws Exception {
		modelIsShown();
		// Deleting the file makes the dialog start from its defaults, Refresh Current Package and
		// Manual, which are checked next.
		optionFile().delete();
		Shell dialog = options();
		assertTrue(selected(dialog, "Refresh Current Package"));
		assertTrue(selected(dialog, "Manual"));
		click(dialog, "Do not Refresh Anything");
		click(dialog, "Automatically");
		answer(dialog, "OK");
		String saved = "<GalnetiaSystems><option1>3</option1><option2>5</option2></GalnetiaSystems>";
		assertEquals(saved, Files.readString(optionFile().toPath()));
		assertEquals(Information.OPTION_REFRESH_NOT, EclipsePlugin.option_refresh);
		assertEquals(Information.OPTION_SYN_AUTO, EclipsePlugin.option_syn);

		dialog = options();
		assertTrue(selected(dialog, "Do not Refresh Anything"));
		assertTrue(selected(dialog, "Automatically"));
		click(dialog, "Refresh Entire Model");
		click(dialog, "Manual");
		answer(dialog, "Cancel");
		// Cancel must leave both the saved text and the fields as the OK above set them, even
		// though other buttons were clicked.
		assertEquals(saved, Files.readString(optionFile().toPath()));
		assertEquals(Information.OPTION_REFRESH_NOT, EclipsePlugin.option_refresh);
		assertEquals(Information.OPTION_SYN_AUTO, EclipsePlugin.option_syn);
	}

	@Test
	public void damagedFileGivesTheDefaultsAndOldBuildsSyncManually() throws Exception {
		modelIsShown();
		// The XML is cut off, so the dialog falls back to the defaults instead of the option1 1
		// and option2 5 the text begins with.
		Files.writeString(optionFile().toPath(), "<GalnetiaSystems><option1>1</option1><option2>5");
		Shell dialog = options();
		assertTrue(selected(dialog, "Refresh Current Package"));
		assertTrue(selected(dialog, "Manual"));
		answer(dialog, "Cancel");

		Files.writeString(optionFile().toPath(), "<GalnetiaSystems><option1>1</option1><option2>5</option2></GalnetiaSystems>");
		// With a build below the 1000 the other tests use, the Automatically button is disabled
		// and a saved automatic choice shows as Manual; finally restores 1000 even if an assertion
		// fails.
		ModelTool.build = 799;
		try {
			Shell old = options();
			assertTrue(selected(old, "Refresh Entire Model"));
			assertTrue(selected(old, "Manual"));
			assertFalse(get(() -> button(old, "Automatically").getEnabled()));
			answer(old, "OK");
		} finally {
			ModelTool.build = 1000;
		}
		assertEquals(Information.OPTION_REFRESH_WHOLE_MODEL, EclipsePlugin.option_refresh);
		assertEquals(Information.OPTION_SYN_MANUAL, EclipsePlugin.option_syn);
		// OK under the old build writes option2 back as 4, the value the Manual choice saved in
		// the first case.
		assertTrue(Files.readString(optionFile().toPath()).contains("<option2>4</option2>"));
	}
}
