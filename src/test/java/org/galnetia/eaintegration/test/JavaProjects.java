/*
 * Builds Java projects in the test workspace and links them to model packages by driving the
 * plug-in's context menu and project dialog. create gives a project the Java nature, a src source
 * folder and a bin output path, then writes each source through write. write creates any missing
 * parent folders with mkdirs before it creates or overwrites the file. chooseProjects and link act
 * on the UI thread through the inherited ui, get, waitShell and click helpers, and link returns
 * only once the tree reports the package's Eclipse project.
 */
package org.galnetia.eaintegration.test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/** Java projects in the test workspace, and linking them to model packages through the context menu. */
public class JavaProjects extends IdeTest {

	/** A new Java project with src/ and bin/; sources as path/content pairs below src. */
	public static IJavaProject create(String name, String... sources) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// A project that already has this name is deleted along with its contents, so each call
		// starts from an empty project.
		if (project.exists()) project.delete(true, true, null);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// The Java nature goes on the description and takes effect only when the description is
		// passed back through setDescription.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		IJavaProject javaProject = JavaCore.create(project);
		// The src folder is created before the classpath names it as the source entry; bin is only
		// named as the output location and is not created here.
		project.getFolder("src").create(true, true, null);
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")),
				JavaRuntime.getDefaultJREContainerEntry() }, project.getFullPath().append("bin"), null);
		// Sources are read in pairs, a path at i and its content at i + 1, so the array must have
		// an even length. For example, ("shop/Order.java", text) writes src/shop/Order.java.
		for (int i = 0; i < sources.length; i += 2) write(project, "src/" + sources[i], sources[i + 1]);
		return javaProject;
	}

	/**
	 * Writes the content as UTF-8, creating the file or replacing the contents of an existing one.
	 */
	public static IFile write(IProject project, String path, String content) throws CoreException {
		IFile file = project.getFile(path);
		// Each pass creates the missing parent chain, so the next check finds the parent existing
		// and the loop ends. A file directly under the project stops at once, because the project
		// is not an IFolder.
		for (IResource p = file.getParent(); p instanceof IFolder && !p.exists(); p = file.getParent())
			mkdirs((IFolder) p);
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		// The existing file is replaced with force set and no local history kept.
		if (file.exists()) file.setContents(in, true, false, null);
		else file.create(in, true, null);
		return file;
	}

	private static void mkdirs(IFolder folder) throws CoreException {
		// Parents are created first because a folder can only be created inside one that exists.
		if (folder.getParent() instanceof IFolder && !folder.getParent().exists()) mkdirs((IFolder) folder.getParent());
		folder.create(true, true, null);
	}

	/** Chooses the projects in the open ConnectEclipseProjectDialog (checked or selected) and presses OK. */
	public static void chooseProjects(String title, String... projects) {
		// The dialog is looked up before the UI block runs, and OK is clicked only after every
		// name has been handled.
		Shell dialog = waitShell(title);
		ui(() -> {
			Table table = (Table) find(dialog, Table.class);
			for (String name : projects)
				for (TableItem item : table.getItems())
					if (item.getText().equals(name)) {
						// In a check-style table each matching item is checked. Otherwise
						// setSelection replaces the selection, so only the last matching name ends
						// up selected.
						if ((table.getStyle() & SWT.CHECK) != 0) item.setChecked(true);
						else table.setSelection(item);
					}
		});
		click(dialog, "OK");
	}

	/**
	 * Depth-first search that returns the first control of the type, or null if there is none.
	 */
	private static Object find(org.eclipse.swt.widgets.Composite parent, Class<?> type) {
		for (org.eclipse.swt.widgets.Control c : parent.getChildren()) {
			if (type.isInstance(c)) return c;
			if (c instanceof org.eclipse.swt.widgets.Composite) {
				Object found = find((org.eclipse.swt.widgets.Composite) c, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Links the model package to the project as a user does (context menu, then the dialog). */
	public static void link(String packageName, String project) {
		runContextMenu(packageName, "Current Package/Link this Package to an Eclipse Project");
		chooseProjects("Connect Project", project);
		// The context menu and dialog act asynchronously, so this waits until the package node
		// reports a linked Eclipse project.
		waitUntil("the link of " + packageName, () -> get(() -> org.galnetia.eaintegration.views.TreeUtils.getEclipseProject(node(packageName)) != null));
	}

	/** Deletes every project of the workspace, so no earlier link applies. */
	public static void deleteAll() throws CoreException {
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) p.delete(true, true, null);
	}

	/** A saved Java application launch configuration of the project's main class. */
	public static ILaunchConfiguration launchConfiguration(String project, String mainType) throws CoreException {
		// The working copy has no container and is named after the project. Both the project and
		// the main class name are set before saving.
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION).newInstance(null, project);
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, project);
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, mainType);
		// doSave returns the saved configuration, not the working copy.
		return config.doSave();
	}
}
