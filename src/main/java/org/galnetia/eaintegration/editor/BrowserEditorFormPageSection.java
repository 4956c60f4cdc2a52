package org.galnetia.eaintegration.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.editor.internal.CompleteEvent;
import org.galnetia.eaintegration.editor.internal.IHtmlCompleteListener;
import org.galnetia.eaintegration.editor.internal.SectionOleBrowser;
import org.galnetia.eaintegration.utilities.WebClient;

class BrowserEditorFormPageSection extends SectionPart {
	
	/**
	 * Each section has its own browser, so another editor's section never replaces or clears it.
	 */
	private SectionOleBrowser webBrowser;	
	private String default_url = "http://www.vendor.example";
	private String urlOnQueue = null;
	private boolean defaultUrlisLoaded = false;
	private String previousURL = null;
	
	class MyHtmlCompleteListener implements IHtmlCompleteListener {
		@Override
		public void handEvent(CompleteEvent event) {
			try {
				// A queued URL is navigated only after the default page reports completion; a
				// completion of "about:blank" never counts as that.
				if (!defaultUrlisLoaded) { // case the default url is not download yet
					String downloadUrl = null;				
					downloadUrl = event.geturl();
					if (downloadUrl.equalsIgnoreCase(default_url) && !downloadUrl.equalsIgnoreCase("about:blank")) {
						defaultUrlisLoaded = true;
						if (urlOnQueue != null) {
							webBrowser.Navigate(urlOnQueue);
						}
					}
				} else { // case the default url already downloaded
					// Once the default page is loaded, the next completion drops the queued URL so
					// it is not navigated again.
					urlOnQueue = null;
				}
			} catch (Exception e) {
				Utils.Log("Error 4000 " + e.getMessage());
				urlOnQueue = null;
			}
		}
	}	
	
	public BrowserEditorFormPageSection(Composite parent, FormToolkit formToolkit,
			int style) {
		super(parent, formToolkit, style);		
		try {
			webBrowser = new SectionOleBrowser(parent, style);
			urlOnQueue = null;
			defaultUrlisLoaded = false;
			// Replaces the field's initial value before any navigation, so the listener compares
			// completions against this URL.
			default_url = WebClient.getDefaultIndexUrl();
			webBrowser.addHtmlCompleteListener(new MyHtmlCompleteListener());
		} catch (Exception e){
	    	webBrowser = null;
	    	Utils.Log("Error 4001 " + e.getMessage());
			throw new RuntimeException(e);
		}
	}	
	
	@Override
	public void dispose() {
		if (webBrowser != null) {
			webBrowser.removeHtmlCompleteListener();
			webBrowser.dispose();	
		}
		webBrowser = null;
		super.dispose();		
	}
	
	public void setURL(String url) {
		if (webBrowser == null) return;
		previousURL = url;
		// A disconnected project first blanks the page; the navigation below still goes ahead.
		if (!EclipsePlugin.CurrentEaProject.getConnStatus()) {
			webBrowser.Navigate("about:blank");
		}
		if (url != null && !url.equalsIgnoreCase("")) { // case it is a web page
			if (url.equalsIgnoreCase(default_url)) { // Navigate to default index page
				urlOnQueue = null;
				webBrowser.Navigate(url);
			} else if (!defaultUrlisLoaded){ // Navigate queue to necessary requested web page and loading default page
				urlOnQueue = url;
				webBrowser.Navigate(default_url);				
			} else {  // Default url is loaded, can navigate directly 
				webBrowser.Navigate(url);
			}
		} else { // force to load default page
			urlOnQueue = null;
			webBrowser.Navigate(default_url);
		}
	}
	
	public void refresh() {
		if (webBrowser == null) return;
		// Clearing the flag makes the default page load again before previousURL is revisited,
		// unless previousURL is the default page itself.
		defaultUrlisLoaded = false;
		if (previousURL != null) {
			setURL(previousURL);
		}
	}
	
	public void setText(String html) {
		if (webBrowser == null || html == null) return;
		webBrowser.setText(html);
	}	
	
	public boolean hasVisibleBrowser() {
		if (webBrowser != null) return true;
		return false;
	}		
}
