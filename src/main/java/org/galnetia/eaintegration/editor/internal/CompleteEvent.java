/*
 * Holds one URL string, set by a package-only constructor and read through geturl.
 */
package org.galnetia.eaintegration.editor.internal;

public class CompleteEvent
{
    String url;

    CompleteEvent(String url)
    {
    	this.url = url;
    }

    public String geturl()
    {
      return url;
    }
  }
