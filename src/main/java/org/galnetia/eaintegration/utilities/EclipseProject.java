/*
 * Holds one Eclipse Java project together with the EA package GUID it is linked to, where an empty
 * GUID means unlinked. createConnection writes a "<guid>.xml" link file into the application data
 * folder and notifies EA with a Connect=1 command. EclipseControl later reads those files back and
 * restores the GUID through setLinkedEAPackageGuid. deleteConnect and deleteProjectManual remove
 * the file and send Connect=0.
 */
package org.galnetia.eaintegration.utilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.commands.CommandExecute;

/**
 * A class to store an eclipse project
 */
public class EclipseProject {

	final String MARKER_NAMESPACE = "@";
	final String MARKER_CLASS = "#";
	final String MARKER_ATTRIBUTE = "$";
	final String MARKER_OPERATION = "%";
	final String MARKER_PROPERTY = ":";

	private IJavaProject eclipse_java_project;
	private String project_name;
	private String ea_package_guid;
	private String language;
	
	public EclipseProject(IJavaProject project, String projectName) {
		eclipse_java_project = project;
		project_name = projectName;
		// A new object starts unlinked; EclipseControl.getLinkedGuidTable skips projects whose
		// GUID is still empty.
		ea_package_guid = "";
		language = "Java";
	}
	
	/**
	 * Any non-null project counts as connectable; no other state is checked.
	 */
	public static boolean isConnectable(EclipseProject eaProject) {
		if(eaProject == null)
			return false;
		return true;
	}
	
	public boolean deleteConnect() {
		try {
			/**
			 * Delete Link File
			 */
			File xmlFile = new File(Information.APP_DATA_FOLDER+ea_package_guid+".xml");
			// delete returns false when the file is missing or cannot be removed; then EA is not
			// notified and the stored GUID is kept.
			boolean success = xmlFile.delete();
			if (success) {
                String CommandText = new String("SetMDGEclipseConnection={Connect=0;PackageGuid="+ea_package_guid+"}");
                CommandExecute ce = new CommandExecute((CommandText),null,false);
                ce.execute();
				// The GUID is cleared only after the file is gone and EA has been told, so a
				// failed delete leaves the object linked.
				ea_package_guid = "";
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
            Utils.Log("Error 1800 " + e.getMessage());
            return false;
		}
	}
	
	public boolean createConnection(String EAPackageGuid) {
		// A null or empty GUID would produce a file named ".xml" that the link readers could never
		// match, so it is refused.
		if(EAPackageGuid == null || EAPackageGuid.equalsIgnoreCase("")) {
			return false;
		}
		String solutionPathString = null;
		String projectNameString = project_name;
		//check if we have a link to a theoretically valid location
		String location = eclipse_java_project.getProject().getLocation().toString();
		if (location == null || location.equalsIgnoreCase("") || projectNameString == null || projectNameString.equalsIgnoreCase("")) {
			return false;
		} else {
			// The solution path is the location text before the first occurrence of the project
			// name, e.g. location "/ws/Demo" with name "Demo" gives "/ws/". If the location is
			// just "Demo", the prefix is empty and the method returns false.
			if(location.contains(projectNameString)) {
				solutionPathString = location.substring(0,location.indexOf(projectNameString));
			} else return false;
		}
		// This value is only checked here; the SolutionPath written below is the workspace root
		// location.
		if (solutionPathString == null || solutionPathString.equalsIgnoreCase("")) {
			return false;
		}
		// Uses the same "<guid>.xml" name that the link readers in EclipseControl look for. An
		// existing link file for this GUID is overwritten. The file is closed on every path.
		try (OutputStream fout= new FileOutputStream(Information.APP_DATA_FOLDER+EAPackageGuid+".xml")) {
            OutputStream bout= new BufferedOutputStream(fout);
            OutputStreamWriter out = new OutputStreamWriter(bout, "UTF-8");
            String worksapcePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
            
            // EclipseControl.getLinkedNodeForProject needs both SolutionPath and ProjectName, and
            // internalSetLinkToProjects reads only the first ProjectName element. The language
            // value is written without escaping.
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.write("<GalnetiaSync>");
        	out.write("<CodeModel />");
           	out.write("<SolutionPath>");
           	out.write(EclipseControl.xmlFixValue(worksapcePath));
           	out.write("</SolutionPath>");
           	out.write("<ProjectName>");
           	out.write(EclipseControl.xmlFixValue(projectNameString));
           	out.write("</ProjectName>");
           	out.write("<EclipseProjectGuid>");
           	out.write(EclipseControl.xmlFixValue(projectNameString));
           	out.write("</EclipseProjectGuid>");
           	out.write("<Options>");
           	out.write("<Language>");
           	out.write(language);
           	out.write("</Language>");
           	out.write("</Options>");
           	out.write("</GalnetiaSync>");
           	out.flush();
            out.close();
            // The GUID is stored only once the whole file has been written and flushed, so an I/O
            // failure leaves the object unlinked.
            ea_package_guid = EAPackageGuid;
			
			/**
			 * notify EA of the new connection
			 */
            String commandString = new String("SetMDGEclipseConnection={Connect=1;PackageGuid="+EAPackageGuid+"}");
            CommandExecute ce = new CommandExecute(commandString,null,false);
            ce.execute();
            return true;
            
        } catch (Exception e) {
            Utils.Log("Error 1801 " + e.getMessage());
            return false;
        }        
	}

	public IJavaProject getJavaProject() {
		return eclipse_java_project;
	}

	public void setJavaProject(IJavaProject javaProject) {
		this.eclipse_java_project = javaProject;
	}

	public String getLinkedEAPackageGuid() {
		return ea_package_guid;
	}

	public void setLinkedEAPackageGuid(String packageGuid) {
		this.ea_package_guid = packageGuid;
	}
	
    public String getProjectName() {
        return project_name;
    }
    
    public void setProjectName(String guid) {
        this.project_name = guid;
    }
    
    public String getLanguage() {
        return language;
    }
    
    public void setLanguage(String language) {
        this.language = language;
    }
    
	
	/**
	 * Static counterpart of deleteConnect for a GUID alone; it does not clear the GUID held by any
	 * EclipseProject instance.
	 */
	public static boolean deleteProjectManual(String guid) {
		try {
			/**
			 * Delete Link File
			 */
			File xmlFile = new File(Information.APP_DATA_FOLDER+guid+".xml");
			boolean success = xmlFile.delete();
			if (success) {
                String CommandText = new String("SetMDGEclipseConnection={Connect=0;PackageGuid="+guid+"}");
                CommandExecute ce = new CommandExecute((CommandText),null,false);
                ce.execute();
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
            Utils.Log("Error 1802 " + e.getMessage());
            return false;
		}
	}
}
