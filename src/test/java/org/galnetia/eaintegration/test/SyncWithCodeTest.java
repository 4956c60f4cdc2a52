/*
 * Tests Code Services synchronisation between the shop model and a Java project linked to its
 * package: changes are written to the project's source files and the model tree's children are
 * compared afterwards. Before each case a fresh model is opened and a project holding Order is
 * created and linked. After each case the sync option returns to Manual through the Options
 * dialog, the build number returns to 1000 and the projects are deleted. Automatic sync is
 * switched on only through setSyncOption, which waits until the plug-in's static option field
 * holds the chosen mode.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.core.IJavaProject;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.commands.CommandSynWithCode;
import org.galnetia.eaintegration.utilities.Information;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ea.ModelTool;

public class SyncWithCodeTest extends IdeTest {
	/** The class Order of the model as code, without its closing brace. */
	static final String ORDER = "public class Order {\n\tint id;\n\tint total() { return 0; }\n";
	IJavaProject code;
	File model;

	/** A fresh model whose package shop is linked to a project holding its class Order. */
	@Before
	public void linkedModel() throws Exception {
		openModel(model = copyModel("shop"));
		LinkProjectTest.deleteProjects();
		code = JavaProjects.create("shopsync", "Order.java", ORDER + "}\n");
		JavaProjects.link("shop", "shopsync");
	}

	@After
	public void manualSyncAndNoProjects() throws Exception {
		setSyncOption("Manual");
		ModelTool.build = 1000;
		LinkProjectTest.deleteProjects();
	}

	/** Chooses the sync option in the plug-in's Options dialog, as a user does. */
	static void setSyncOption(String option) {
		runMenu("&Options...");
		click(waitShell("MDG Integrate Options"), option);
		click(waitShell("MDG Integrate Options"), "OK");
		// Waiting on option_syn makes the saves that follow run under the newly chosen mode.
		waitUntil("the option", () -> EclipsePlugin.option_syn == (option.equals("Manual") ? Information.OPTION_SYN_MANUAL : Information.OPTION_SYN_AUTO));
	}

	void save(String file, String content) throws CoreException {
		JavaProjects.write(code.getProject(), "src/" + file, content);
	}

	void synchronize(String node, String item) {
		runContextMenu(node, "Code Services/" + item);
		// The short sleep gives the command time to start, so isBusy is not read as false before
		// the sync has begun.
		sleep(300);
		waitUntil("the synchronisation", () -> !CommandSynWithCode.isBusy());
	}

	@Test
	public void aMethodAddedToTheCodeAppearsInTheModelBySyncAndOnSave() throws Exception {
		save("Order.java", ORDER + "\tvoid ship() {}\n}\n");
		synchronize("Order", "Synchronize with Code");
		waitUntil("the new method", () -> children("Order").equals("id total() ship()"));
		setSyncOption("Automatically");
		// With Automatically set, the save alone must bring weight into the model, without any
		// menu action.
		save("Order.java", ORDER + "\tvoid ship() {}\n\tint weight;\n}\n");
		waitUntil("the saved attribute", () -> children("Order").equals("id total() ship() weight"));
	}

	@Test
	public void aPackageSyncImportsTheProjectDirectoryOrTheFilesOfItsClasses() throws Exception {
		save("sales/Receipt.java", "package sales;\npublic class Receipt {\n\tint sum;\n}\n");
		synchronize("shop", "Synchronize with Project Directory");
		// The directory sync adds the sales package beside Overview and Order.
		assertEquals("Overview Order sales", children("shop"));
		save("Order.java", ORDER + "\tvoid ship() {}\n}\n");
		save("sales/Receipt.java", "package sales;\npublic class Receipt {\n\tint sum;\n\tint tax;\n}\n");
		synchronize("shop", "Synchronize with Code");
		waitUntil("both classes", () -> children("Order").equals("id total() ship()") && children("Receipt").equals("sum tax"));
		// the package sales below the linked package shows the item but is not linked itself
		runContextMenu("sales", "Code Services/Synchronize with Project Directory");
		click(waitShell("Infomation"), "OK");
	}

	@Test
	public void automaticSyncSkipsManualModeErrorsAndUnlinkedProjects() throws Exception {
		save("Early.java", "public class Early {}\n");
		// Joining the auto-build family lets the Early save be handled while sync is still Manual,
		// so Early must not reach the model.
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		setSyncOption("Automatically");
		// Stray lives in a project that is not linked to the model, so its change must be skipped.
		JavaProjects.create("other", "Stray.java", "public class Stray {}\n");
		// a change that comes with its compile error in one resource delta
		ResourcesPlugin.getWorkspace().run(monitor -> {
			save("Broken.java", "public class Broken {\n\tvoid b() { int }\n}\n");
			IMarker error = code.getProject().getFile("src/Broken.java").createMarker(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER);
			error.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		}, null);
		sleep(500);
		waitUntil("no import", () -> !CommandSynWithCode.isBusy());
		save("Late.java", "public class Late {}\n");
		waitUntil("the saved class", () -> children("shop").contains("Late"));
		// Only Late, saved after the skipped changes, is added; Early, Broken and Stray are all
		// absent.
		assertEquals("Overview Order Late", children("shop"));
	}

	@Test
	public void classSyncOfOldBuildsSavesWorkingCopiesAndAGonePackageAsksForReload() throws Exception {
		synchronize("shop", "Synchronize with Project Directory");
		// With build 700, the class sync is expected to save the working copy to disk first, as
		// the file check below shows.
		ModelTool.build = 700;
		ICompilationUnit unit = (ICompilationUnit) code.findElement(new Path("Order.java"));
		unit.becomeWorkingCopy(null);
		unit.getBuffer().setContents(ORDER + "\tvoid pack() {}\n}\n");
		synchronize("Order", "Synchronize with Code");
		waitUntil("the method of the working copy", () -> children("Order").equals("id total() pack()"));
		assertTrue(Files.readString(code.getProject().getFile("src/Order.java").getLocation().toFile().toPath()).contains("pack()"));
		unit.discardWorkingCopy();

		ModelTool.build = 1000;
		// Removes the shop package node and its contents from the model file, matched by the
		// three-tab indentation the file uses.
		Files.writeString(model.toPath(), Files.readString(model.toPath()).replaceAll("(?s)\t\t\t<Node [^\n]*Name=\"shop\"[^\n]*\n.*?\n\t\t\t</Node>\n", ""));
		runContextMenu("Order", "Code Services/Synchronize with Code");
		// Answering Yes to the deleted-item message reloads the tree without shop.
		assertTrue(answerMessage(YES).endsWith("has been deleted from the model."));
		waitUntil("the reloaded tree", () -> node("shop") == null);
		waitLoaded();
		LinkProjectTest.linkFile(LinkProjectTest.SHOP).delete(); // the link of the gone package, left for later tests
	}
}
