/*
 * A form page that fills its body with one browser section and forwards URL, text, refresh and
 * visibility calls to it. The section is created only in createFormContent. Before the page
 * content exists, each forwarding method does nothing and hasVisibleBrowser reports false.
 */
package org.galnetia.eaintegration.editor;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.galnetia.eaintegration.Utils;

class BrowserEditorFormPage extends FormPage {	
	
	static final String formpage_id = "org.galnetia.eaintegration.editor.BrowserEditorFormPage";
	
	BrowserEditorFormPageSection section;

	public BrowserEditorFormPage(FormEditor formeditor) {
		// The empty string leaves the page tab without a title.
		super(formeditor, formpage_id, "");
	}
	
	@Override
	protected void createFormContent(IManagedForm managedForm) {		
		try {
			super.createFormContent(managedForm);
			ScrolledForm scrolled_form = managedForm.getForm();
			scrolled_form.getBody().setLayout(new GridLayout());
			
			section = new BrowserEditorFormPageSection(
					scrolled_form.getBody(), 
					managedForm.getToolkit(), 
					Section.NO_TITLE);
			// The section is initialized and registered with the managed form before the final
			// layout. If the section constructor throws, the exception is only logged and section
			// stays null.
			section.initialize(managedForm);			
			GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			section.getSection().setLayoutData(gd);
			managedForm.addPart(section);			
			scrolled_form.layout();
		} catch (Exception e) {
			Utils.Log("Error 4100 " + e.getMessage());
		}
	}	
	
	public void setURL(String url) {
		if (section != null) {
			section.setURL(url);
		}
	}
	
	public void setText(String text) {
		if (section != null) {
			section.setText(text);
		}
	}
	
	public void refresh() {
		if (section != null) {
			section.refresh();
		}
	}
	
	public boolean hasVisibleBrowser() {
		if (section != null) {
			return section.hasVisibleBrowser();
		}
		return false;
	}	
}
