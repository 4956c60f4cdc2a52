/*
 * A form editor with a single browser page. Each public method checks for an active page, casts it
 * to BrowserEditorFormPage and forwards the call. Any exception is logged with a numbered error
 * code rather than thrown. setURL alone moves onto the SWT display thread with syncExec before
 * touching the page. setURL, refresh and setText then activate this editor in the workbench page.
 * Saving does nothing and save-as is refused.
 */
package org.galnetia.eaintegration.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.galnetia.eaintegration.Utils;

public class BrowserEditor extends FormEditor {
	
	@Override
	protected void addPages() {		
		try {
			// The cast in the methods below relies on this being the only page the editor adds.
			addPage(new BrowserEditorFormPage(this));			
	    } catch (PartInitException e) {
	      // A failure here leaves the editor with no pages, so every later call finds no active
	      // page and returns without doing anything.
	      Utils.Log("Error 4200 " + e.getMessage());
	      e.printStackTrace();
	    }
	}

	@Override
	public void doSave(IProgressMonitor monitor) {}

	@Override
	public void doSaveAs() {}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}	
	
	public void setURL(String url) {
		try {
			// getCurrent is null off the UI thread, so the default display is used instead;
			// syncExec then blocks the caller until run has finished.
			Display display = Display.getCurrent();
			if (display == null) {
				display = Display.getDefault();
			}
			if (display == null) {
				return;
			}
			final String browser_url = url;
			// Inside the Runnable, this would refer to the Runnable itself, so the editor is
			// captured here for the activate call.
			final BrowserEditor be = this;
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					if (getActivePageInstance() != null) {
						((BrowserEditorFormPage)getActivePageInstance()).setURL(browser_url);	
						getSite().getWorkbenchWindow().getActivePage().activate(be);
					}
				}			
			});
		} catch (Exception e) {
			Utils.Log("Error 4201 " + e.getMessage());			
		}
	}
	
	/**
	 * Unlike setURL, this neither switches to the UI thread nor activates the editor.
	 */
	public void setURLwithoutActive(String url) {
		try {
			if (getActivePageInstance() != null) {
				((BrowserEditorFormPage)getActivePageInstance()).setURL(url);	
			}
		} catch (Exception e) {
			Utils.Log("Error 4201 " + e.getMessage());			
		}
	}	
	
	public boolean hasVisibleBrowser() {
		try {
			if (getActivePageInstance() != null) {
				return ((BrowserEditorFormPage)getActivePageInstance()).hasVisibleBrowser();
			}
			return false;
		} catch (Exception e) {
			Utils.Log("Error 4202 " + e.getMessage());
			return false;
		}
	}
	
	public void refresh() {
		try {
			if (getActivePageInstance() != null) {
				((BrowserEditorFormPage)getActivePageInstance()).refresh();	
				getSite().getWorkbenchWindow().getActivePage().activate(this);
			}
		} catch (Exception e) {
			Utils.Log("Error 4201 " + e.getMessage());			
		}
	}	
	
	public void setText(String html) {
		try {
			if (getActivePageInstance() != null) {
				((BrowserEditorFormPage)getActivePageInstance()).setText(html);
				getSite().getWorkbenchWindow().getActivePage().activate(this);
			}
		} catch (Exception e) {
			Utils.Log("Error 4201 " + e.getMessage());
		}
	}
}
