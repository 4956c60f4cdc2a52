/*
 * Finds the launch configuration whose project-name attribute equals m_ProjectName and launches it
 * in the mode held in model. It reports through m_Result: "NoConfig" when nothing matches, "Error
 * 1700" plus the exception message on failure, and otherwise its starting value "".
 */
package org.galnetia.eaintegration.utilities;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.galnetia.eaintegration.Utils;

class RunProject implements Runnable
{

	public String m_ProjectName;
	public String m_Error = "";
	public String m_Result = "";
	public String model = ILaunchManager.RUN_MODE;

	
	public void run() {
	    ILaunchConfiguration FoundConfig = null;
	    ILaunchConfiguration[] lcs;
	    
	    try {
	    	lcs = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations();
		    // The loop checks every configuration without breaking, so if several match, the last
		    // one in the returned order is launched.
		    for (int i = 0; i < lcs.length; i++) {
		      if (lcs[i].getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME,"").compareTo(m_ProjectName) == 0) {
		    	  FoundConfig = lcs[i];
		      }
		    }
		    if (FoundConfig == null) {
				m_Result = "NoConfig";
				return;
		    }
		    FoundConfig.launch(model, new NullProgressMonitor());
	    } catch (Exception ex) {
	    	Utils.Log("Error 1700 " + ex.getMessage());
			m_Result = "Error 1700 " + ex.getMessage();
	    }
	}
}
