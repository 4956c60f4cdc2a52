/*
 * Checks navigation from model nodes to Java code in a project linked to the shop package. View
 * Code and a double-click open the Java editor at the declaration, and the Find items select the
 * class in the Package Explorer and in the Type Hierarchy. Before each case the Java editor is
 * closed without saving and the viewcode project is created fresh and linked, so every case starts
 * with no editor and a project matching the model.
 */
package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.ITypeHierarchyViewPart;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ViewCodeTest extends IdeTest {
	static final String ORDER = "public class Order {\n\tint id;\n\tint total() { return 0; }\n}\n";

	@BeforeClass
	public static void openShop() throws Exception {
		openModel(copyModel("shop"));
	}

	@Before
	public void linkShop() throws Exception {
		// Closing without saving stops a leftover editor from being found by editor() in the next
		// case.
		ui(() -> { if (editor() != null) page().closeEditor(editor(), false); });
		JavaProjects.deleteAll();
		JavaProjects.create("viewcode", "Order.java", ORDER);
		JavaProjects.link("shop", "viewcode");
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** The open Java editor, or null. */
	static IEditorPart editor() {
		return get(() -> {
			for (IEditorReference ref : page().getEditorReferences())
				if (JavaUI.ID_CU_EDITOR.equals(ref.getId())) return ref.getEditor(true);
			return null;
		});
	}

	/** The name of the Java element selected in the view (the Type Hierarchy: its input), or null. */
	static String shownIn(String viewId) {
		return get(() -> {
			IViewPart view = page().findView(viewId);
			// The Type Hierarchy holds a chosen type as its input rather than as a selection, so
			// it is read differently; a view that is not open gives null.
			Object element = view instanceof ITypeHierarchyViewPart ? ((ITypeHierarchyViewPart) view).getInputElement()
					: view == null ? null : ((IStructuredSelection) view.getSite().getSelectionProvider().getSelection()).getFirstElement();
			return element instanceof IJavaElement ? ((IJavaElement) element).getElementName() : null;
		});
	}

	/** Double-clicks the node as a user does (the tree's default selection). */
	static void doubleClick(String name) {
		select(name);
		Event e = new Event();
		// The event carries the selected row as its item, as a real double-click on that row
		// would.
		e.item = get(() -> viewer().getTree().getSelection()[0]);
		later(() -> viewer().getTree().notifyListeners(SWT.DefaultSelection, e));
	}

	@Test
	public void viewCodeAndFindShowTheDeclarationOfTheNode() throws Exception {
		runContextMenu("Order", "View Code");
		waitUntil("the Java editor", () -> editor() != null);
		assertEquals("Order.java", get(() -> editor().getEditorInput().getName()));
		doubleClick("total()");
		// The editor's text selection becomes total once the method is revealed.
		waitUntil("the method", () -> "total".equals(get(() -> ((ITextSelection) editor().getEditorSite().getSelectionProvider().getSelection()).getText())));
		runContextMenu("Order", "Find in Package Explorer");
		waitUntil("Order in the Package Explorer", () -> "Order".equals(shownIn(JavaUI.ID_PACKAGES)));
		runContextMenu("Order", "Find in Hierarchy View");
		waitUntil("Order in the Type Hierarchy", () -> "Order".equals(shownIn(JavaUI.ID_TYPE_HIERARCHY)));
	}

	@Test
	public void aMemberWithoutDeclarationOpensNothingAndOneOutsideALinkedPackageIsRefused() throws Exception {
		// With no members in Order, total() has no declaration, so the double-click must open no
		// editor.
		JavaProjects.write(ResourcesPlugin.getWorkspace().getRoot().getProject("viewcode"), "src/Order.java", "public class Order {\n}\n");
		doubleClick("total()");
		sleep(2000);
		assertNull(editor());
		// With the projects deleted the package has no link, so the double-click is refused with a
		// message.
		JavaProjects.deleteAll();
		doubleClick("total()");
		assertTrue(answerMessage(OK).endsWith("This EA element is not part of a package connected to an Eclipse project"));
	}
}
