/*
 * A Runnable that puts one Java element in front of the user in the way chosen by
 * element_show_type: it selects and reveals the element in the Package Explorer, sets it as the
 * input of the Type Hierarchy view, or opens it in a Java editor at its position. For both views
 * it looks the view up, opens it if it is missing, and looks it up again before using it. Callers
 * set m_ElementToShow and element_show_type before running it; ViewSearchRequestor runs it on the
 * UI thread through syncExec.
 */
package org.galnetia.eaintegration.commands;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.ITypeHierarchyViewPart;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.Information;

class ShowJavaElement implements Runnable {
	
	public String m_Error = "";
	IJavaElement m_ElementToShow;
	
	/**
	 * run compares this against the Information.ELEMENT_SHOW_* constants; a value that matches
	 * none of them makes run do nothing.
	 */
	int  element_show_type; // 0: show in package  explorer
							// 1: show in editor
							// 2: show in hierarchy
	
	private final String part_id_package_explorer = "org.eclipse.jdt.ui.PackageExplorer";
	private final String part_id_hierarchy = "org.eclipse.jdt.ui.TypeHierarchy";

	public void run() {
		ISetSelectionTarget sst;
		try {

			if(element_show_type == Information.ELEMENT_SHOW_PACKAGEEXPLORER){
				// findView returns null while the view is not open in the page, so showView opens
				// it and the second lookup picks up the new instance.
				sst = (ISetSelectionTarget) EclipseControl.getWorkbenchPage().findView(part_id_package_explorer);
				if(sst == null) {
					EclipseControl.getWorkbenchPage().showView(part_id_package_explorer);
				}
				sst = (ISetSelectionTarget)EclipseControl.getWorkbenchPage().findView(part_id_package_explorer);
				if(sst!=null){
					// The view is activated before the selection is revealed, so the user sees the
					// selected element.
					EclipseControl.getWorkbenchPage().activate(EclipseControl.getWorkbenchPage().findView(part_id_package_explorer));
					ISelection selection = new StructuredSelection(m_ElementToShow);
					sst.selectReveal(selection);
				}else{
					Utils.Log("Cannot find Package Explorer");
				}
			}
			
			// code to show in hierarchy
			if(element_show_type == Information.ELEMENT_SHOW_HIERARCHY){
				ITypeHierarchyViewPart typeHierarchyViewPart;

				typeHierarchyViewPart = (ITypeHierarchyViewPart)EclipseControl.getWorkbenchPage().findView(part_id_hierarchy);
				if(typeHierarchyViewPart == null){
					EclipseControl.getWorkbenchPage().showView(part_id_hierarchy);
				}
				
				// The view is looked up again because the first lookup stays null when showView
				// had to open it.
				typeHierarchyViewPart = (ITypeHierarchyViewPart)EclipseControl.getWorkbenchPage().findView(part_id_hierarchy);

				if(typeHierarchyViewPart!=null){
					EclipseControl.getWorkbenchPage().activate(typeHierarchyViewPart);
					typeHierarchyViewPart.setInputElement(m_ElementToShow);
				}else{
					Utils.Log("Cannot find Hierarchy view");
				}
				
			}
			
			// code to show in editor
			if(element_show_type == Information.ELEMENT_SHOW_SOURCECODE){
				// revealInEditor then moves the opened editor to the element's source range.
				IEditorPart ed = JavaUI.openInEditor(m_ElementToShow);
				JavaUI.revealInEditor(ed, m_ElementToShow);
			}
		} catch (Exception e) {
			// A failed view lookup, cast or editor open is logged with code 3500, and run returns
			// normally.
			Utils.Log("Error 3500 "+ e.getMessage());
		}
	}
}
