/*
 * Links a new Java project to the shop model, generates code for Order from its context menu, and
 * checks the written file's exact text and the members the tree then shows under Order.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.Test;

public class GenerateCodeTest extends IdeTest {

	@Test
	public void generateCodeWritesTheClassIntoTheLinkedProject() throws Exception {
		openModel(copyModel("shop"));
		JavaProjects.deleteAll();
		IProject project = JavaProjects.create("gencode").getProject();
		JavaProjects.link("shop", "gencode");
		assertFalse(contextMenu("Invoice").containsKey("Code Services/Generate Code"));
		runContextMenu("Order", "Code Services/Generate Code");
		File file = project.getFile("src/Order.java").getLocation().toFile();
		// runContextMenu returns before generation finishes, so the test polls the file on disk.
		waitUntil("Order.java", () -> file.length() > 0);
		// The file was written outside the workspace, which must be refreshed before getContents
		// can read it.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		assertEquals("public class Order {\n\tprivate int id;\n\n\tpublic int total() {\n\t\treturn 0;\n\t}\n}\n",
				new String(project.getFile("src/Order.java").getContents().readAllBytes()));
		assertEquals("id total()", children("Order"));
	}
}
