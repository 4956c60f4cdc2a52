/*
 * Holds the file path, connection flag and new-model flag of one EA project, and builds one either
 * from the recent-files list at startup or from the attach dialog. Only a path that exists on disk
 * yields a project.
 */
package org.galnetia.eaintegration.utilities;

import java.io.File;
import java.util.ArrayList;

import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.views.AttachEAProjectDialog;
import org.galnetia.eaintegration.views.RecentOpenedManager;
import org.galnetia.eaintegration.views.internal.AttachedFileObject;

public class EAProject {
	private String ea_project_file_path = null;
	private boolean connectStatus = false;
	private boolean newProject;
	
	/**
	 * Stores the given values without checking them.
	 */
	public EAProject(String filename, boolean connected,boolean isNewProject) {
		ea_project_file_path = filename;
		connectStatus = connected;
		this.newProject = isNewProject;
	}

	public String getEAProjectPath() {
		return ea_project_file_path;
	}
	public boolean getConnStatus() {
		return connectStatus;
	}
	public void setConnStatus(boolean con) {
		connectStatus = con;
	}
	public boolean isNewProject(){
		return newProject;
	}
	public void setIsNewProject(boolean newProject){
		this.newProject = newProject;
	}
	
	/**
	 * Opens the most recent EA project automatically when loading at startup,
	 * otherwise lets the user pick one in the attach dialog.
	 * 
	 * @param isLoadByEclipseWhenInitialization
	 * @return the project, or null if none could be opened
	 */
	public static EAProject createEaProjectInsance(boolean isLoadByEclipseWhenInitialization){
		try {
			EAProject result = null;
			String selectedFielPath;
			boolean connectStatus;
			boolean isNewEAModel = false;
			ArrayList<String> recentfiles = RecentOpenedManager.getRecentFiles();
			// At startup the recent list must be non-empty and the open-default option must be on.
			if(isLoadByEclipseWhenInitialization && recentfiles !=null && recentfiles.size() >0 && RecentOpenedManager.isOpenDefaultFile()){
				// The first entry of the recent-files list is used.
				selectedFielPath = recentfiles.get(0);
				File file = new File(selectedFielPath);
				connectStatus = file.exists();
			
			}else if(isLoadByEclipseWhenInitialization){
				// At startup with no usable recent file, null is returned without showing the
				// dialog.
				return null;
			}else{
				AttachedFileObject attachedFileObj = new AttachEAProjectDialog().getAttachedFileObj();
				if(attachedFileObj ==null){
					// A null object from the dialog means nothing was chosen.
					return null;
				}
				selectedFielPath = attachedFileObj.getFilePath();
				File file = new File(selectedFielPath);
				connectStatus = file.exists();
				// Only the dialog path can mark a model as new; a recent file always gives false.
				isNewEAModel = attachedFileObj.isNewModel();
			}
			// A missing file, e.g. a deleted recent entry, gives null, so every returned project
			// starts connected.
			if(selectedFielPath != null && connectStatus){
				result = new EAProject(selectedFielPath, connectStatus,isNewEAModel);
			}else{
				return null;
			}
			return result;
		} catch (Exception e) {
			// Any failure is logged, and null is returned after the catch.
			Utils.Log("Error 3800 " + e.getMessage());
		}
		return null;
		
	}
}
