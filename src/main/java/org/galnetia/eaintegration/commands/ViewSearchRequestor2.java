package org.galnetia.eaintegration.commands;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jdt.ui.JavaElementLabels;
import org.galnetia.eaintegration.Utils;

// Creating the SearchRequestor to accept
//  matches as they are found.
class ViewSearchRequestor2 extends SearchRequestor {
	
	public String    m_Error = "";
	public boolean   m_FoundOne = false;
	
	int  element_show_type; // 0: show in package  explorer
							// 1: show in editor
							// 2: show in hierarchy
	
	public String simpleMatchName = "";
	
	/**
	 * Stays null when no label matched.
	 */
	public IJavaElement foundElement;
	
	private int found_count = 0;

    public ViewSearchRequestor2 (){
    }
    
    public void acceptSearchMatch (SearchMatch Match) {
    	try{
    		// Only the first exact label match is kept. Later matches are ignored.
    		if(found_count > 0) return; // we found one item before
    		
    		IJavaElement element = (IJavaElement) Match.getElement(); 
       
            String labelString = "";
            labelString = JavaElementLabels.getTextLabel(element, JavaElementLabels.ALL_DEFAULT);
    		
    		// With an empty name, no match is recorded and foundElement is left as it was.
    		if(simpleMatchName.equalsIgnoreCase("")){
    			return;// no name to match against
    		}

    		// The comparison is case-sensitive, against the full JavaElementLabels text.
    		if(simpleMatchName.compareTo(labelString)==0) {
    			foundElement = element;
    			found_count ++;
    		}
    	}catch(Exception ex){
    		Utils.Log("Error 3502 "+ ex.getMessage());
    	}
    }
}
