package org.galnetia.eaintegration.commands;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jdt.ui.JavaElementLabels;
import org.eclipse.ui.PlatformUI;
import org.galnetia.eaintegration.Utils;

// Creating the SearchRequestor to accept
//  matches as they are found.
class ViewSearchRequestor extends SearchRequestor {
	
	/**
	 * run() of ShowJavaElement never assigns its m_Error. A shown element therefore always sets
	 * m_FoundOne.
	 */
	public String    m_Error = "";
	public boolean   m_FoundOne = false;
	
	int  element_show_type; // 0: show in package  explorer
							// 1: show in editor
							// 2: show in hierarchy
	
	public String simpleMatchName = "";
	
	private int found_count = 0;

    public ViewSearchRequestor (){
    }
    
    public void acceptSearchMatch (SearchMatch Match) {
    	try{
    		// found_count rises only on an exact label match, so only the first such match is
    		// shown and later ones are ignored.
    		if(found_count > 0) return; // we found one item before
    		
    		IJavaElement element = (IJavaElement) Match.getElement(); 
       
            String labelString = "";
            labelString = JavaElementLabels.getTextLabel(element, JavaElementLabels.ALL_DEFAULT);
    		
    		if(simpleMatchName.equalsIgnoreCase("")){
    			return;// no name to match against
    		}

    		// The match is case-sensitive and compares the full JavaElementLabels text, not just
    		// the simple name.
    		if(simpleMatchName.compareTo(labelString)==0) {
    			// Show the element found to the user
    			ShowJavaElement ShowIt = new ShowJavaElement();
    			ShowIt.m_ElementToShow = element;
    			ShowIt.element_show_type = element_show_type;
    			found_count ++;
                // This blocks the search until the UI thread has shown the element.
                PlatformUI.getWorkbench().getDisplay().syncExec(ShowIt);
                if (ShowIt.m_Error.length() != 0) {
                	m_Error = ShowIt.m_Error;
                }
                else {
                	m_FoundOne = true;
                }
    		}
    	}catch(Exception ex){
    		Utils.Log("Error 3501 "+ ex.getMessage());
    	}
    }
}
