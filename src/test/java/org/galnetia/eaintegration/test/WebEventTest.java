package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.utilities.Information;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebEventTest extends IdeTest {
	private static IProject project;

	@BeforeClass
	public static void openShopLinkedToAJavaProject() throws Exception {
		openModel(copyModel("shop"));
		project = javaProject("webevents", "Order.java", "public class Order {\n\tint id;\n\n\tpublic int total() {\n\t\treturn id;\n\t}\n}\n");
		link("shop", "webevents");
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		project.delete(true, true, null);
		new File(Information.APP_DATA_FOLDER + node("shop").getModelItem().getGuid() + ".xml").delete();
	}

	@Test
	public void pageLinkOfAnOperationOpensItsSource() {
		runContextMenu("Order", "View UML");
		BrowserEditorTest.waitPage("Order Class |");
		BrowserEditorTest.clickLink("total()");
		waitUntil("the source of total()", () -> "Order.java total".equals(get(() -> {
			IEditorPart e = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			Object selection = e.getSite().getSelectionProvider().getSelection(); // a text selection once shown
			return selection instanceof ITextSelection ? e.getEditorInput().getName() + " " + ((ITextSelection) selection).getText() : "";
		})));
	}

	@Test
	public void pageButtonsSelectTheNodeAndSendTheOpenCommand() {
		runContextMenu("Invoice", "View UML");
		BrowserEditorTest.waitPage("Invoice Class |");
		select("billing");
		BrowserEditorTest.clickLink("Find in tree");
		waitUntil("Invoice selected", () -> get(() -> view().getSelectedTreeNode()) == node("Invoice"));
		BrowserEditorTest.clickLink("Open command");
		Shell window = waitShell("Invoice");
		ui(() -> window.dispose());
	}

	@Test
	public void unknownCodeShowsItsMessage() {
		later(() -> Application.WebEvent(9, "", "", ""));
		assertEquals("Unknown command", answerMessage(OK));
	}

	/** A Java project with one source folder "src" holding the file. */
	private static IProject javaProject(String name, String file, String source) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		p.create(null);
		p.open(null);
		IProjectDescription d = p.getDescription();
		d.setNatureIds(new String[] { JavaCore.NATURE_ID });
		p.setDescription(d, null);
		IFolder src = p.getFolder("src");
		src.create(true, true, null);
		src.getFile(file).create(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), true, null);
		JavaCore.create(p).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry() }, p.getFullPath().append("bin"), null);
		return p;
	}

	/** Links the package to the project through "Link this Package to an Eclipse Project". */
	private static void link(String pkg, String projectName) {
		runContextMenu(pkg, "Current Package/Link this Package to an Eclipse Project");
		Shell dialog = waitShell("Connect Project");
		ui(() -> {
			for (Control c : dialog.getChildren())
				if (c instanceof Table)
					for (TableItem item : ((Table) c).getItems())
						if (item.getText().equals(projectName)) ((Table) c).setSelection(item);
		});
		click(dialog, "OK");
		waitUntil("the link", () -> new File(Information.APP_DATA_FOLDER + node(pkg).getModelItem().getGuid() + ".xml").isFile());
	}
}
