/*
 * Callback contract: implementers receive each CompleteEvent through handEvent.
 */
package org.galnetia.eaintegration.editor.internal;

public abstract interface IHtmlCompleteListener {	
	
	  
  public abstract void handEvent(CompleteEvent event);
}
