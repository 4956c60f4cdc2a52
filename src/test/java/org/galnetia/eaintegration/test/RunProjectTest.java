/*
 * Links the model's shop package to generated Java projects and runs the package's Build and Run
 * context items, reading the workspace launch list to see what was launched. The Main class only
 * calls System.exit, so the exit code of the launched process shows which source was compiled.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.junit.BeforeClass;
import org.junit.Test;

public class RunProjectTest extends IdeTest {
	static final String MAIN = "public class Main {\n\tpublic static void main(String[] a) {\n\t\tSystem.exit(3);\n\t}\n}\n";

	@BeforeClass
	public static void openShop() throws Exception {
		openModel(copyModel("shop"));
	}

	static ILaunch[] launches() {
		return DebugPlugin.getDefault().getLaunchManager().getLaunches();
	}

	static void setAutoBuilding(boolean on) throws Exception {
		IWorkspaceDescription description = ResourcesPlugin.getWorkspace().getDescription();
		description.setAutoBuilding(on);
		ResourcesPlugin.getWorkspace().setDescription(description);
	}

	@Test
	public void buildSavesAndCompilesTheLinkedProjectAndRunLaunchesIt() throws Exception {
		JavaProjects.deleteAll();
		// Auto-build is off so the class file below can only come from the plug-in's Build;
		// finally switches it back on for later tests.
		setAutoBuilding(false);
		try {
			IProject project = JavaProjects.create("runcode", "Main.java", MAIN).getProject();
			JavaProjects.launchConfiguration("runcode", "Main");
			JavaProjects.link("shop", "runcode");
			// an unsaved change, as an editor holds it
			ICompilationUnit unit = JavaCore.createCompilationUnitFrom(project.getFile("src/Main.java"));
			unit.becomeWorkingCopy(null);
			// The change exists only in the working copy, so an exit value of 4 later proves that
			// Build saved it before compiling.
			unit.getBuffer().setContents(MAIN.replace("exit(3)", "exit(4)"));
			runContextMenu("Order", "Build");
			waitUntil("the class file", () -> project.getFile("bin/Main.class").exists());
			unit.discardWorkingCopy();
			// Launches are counted first so the new launch is found by index, whatever launches
			// came before.
			int before = launches().length;
			runContextMenu("Order", "Run");
			waitUntil("the run to end", () -> launches().length > before && launches()[before].isTerminated());
			assertEquals("run", launches()[before].getLaunchMode());
			assertEquals(4, launches()[before].getProcesses()[0].getExitValue());
		} finally {
			setAutoBuilding(true);
		}
	}

	@Test
	public void aProjectWithoutItsOwnLaunchConfigurationLaunchesNothing() throws Exception {
		JavaProjects.deleteAll();
		JavaProjects.create("noconfig", "Main.java", MAIN);
		// The only launch configuration targets a different project name, so Run on noconfig must
		// add no launch within the two seconds waited.
		JavaProjects.launchConfiguration("other", "Main");
		JavaProjects.link("shop", "noconfig");
		int before = launches().length;
		runContextMenu("Order", "Run");
		sleep(2000);
		assertEquals(before, launches().length);
	}
}
