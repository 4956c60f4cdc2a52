/*
 * A thread that imports the Java source files behind model class nodes into the model with a
 * single command. run takes the project name from senderObj and finds the linked project node. For
 * a selected class node it uses only the node from findClassNodeForInnerClass; otherwise it uses
 * every class node under the linked node. It maps each node to a .java file in the project, joins
 * the file locations with '*', and executes one CommandExecuteImportFile carrying the linked
 * node's ID and hwd.
 */
package org.galnetia.eaintegration.commands;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseProject;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.galnetia.eaintegration.views.internal.TreeParent;

/**
 * 
 * @class SynWithCodeAction
 * This class is used to sync model with code in a separate thread, since it will take some time
 * to update model
 */
class SynWithCodeAction extends Thread{
	private TreeObject senderObj = null;
	private EclipseProject project = null;
	/**
	 * Passed unchanged as the hwnd value in the command string.
	 */
	private int hwd = 0;
	/**
	 * Initial Ctx
	 * @param senderObj
	 * @param project
	 * @param hwd
	 */
	SynWithCodeAction(TreeObject senderObj, EclipseProject project, int hwd){
		this.senderObj = senderObj;
		this.project = project;
		this.hwd = hwd;
	}

	/**
	 * run in a separate thread to sync model with code
	 */
	@Override
	public void run(){
		String projectName = TreeUtils.getEclipseProject(senderObj).getProjectName();
		// A null or empty project name ends the thread without importing anything.
		if(projectName == null || projectName.equalsIgnoreCase("")){
			return;
		}
		
		TreeObject  linkedNode = TreeUtils.getLinkedTreeObjectProject(projectName);
		
		ArrayList<TreeObject> classNodes = null;
		if(senderObj.getModelItem().getNodetype() == Information.CLASS_NODE){
			TreeObject insertObj = TreeUtils.findClassNodeForInnerClass(senderObj);
			if(insertObj != null){
				classNodes = new ArrayList<TreeObject>();
				classNodes.add(insertObj);
			}
		}else if(linkedNode != null && linkedNode instanceof TreeParent){
			classNodes = TreeUtils.getAllChildrenList((TreeParent) linkedNode, Information.CLASS_NODE);
		}
		
		// classNodes stays null when neither branch finds nodes, and then nothing is sent.
		if(classNodes != null && classNodes.size() > 0){
			
			StringBuffer sb = new StringBuffer();
			for(int i =0; i< classNodes.size(); i++){
				String fullpath = TreeUtils.getFullPathUnderProjectDir(classNodes.get(i));
				if(fullpath == null || fullpath.equalsIgnoreCase("")) continue;
				
				try{
					// Every dot becomes a slash, e.g. pkg.sub.Foo becomes pkg/sub/Foo.java.
					fullpath = fullpath.replaceAll("\\.", "/");// replace . to /
					fullpath = fullpath + ".java";
					IPath path = new Path(fullpath);
					// findElement resolves paths relative to the classpath roots, so a leading
					// separator is stripped.
					path = path.makeRelative();
					IJavaElement element = project.getJavaProject().findElement(path);
					// Only elements backed by a .java file are added; any other result is skipped
					// silently.
					if(element != null && element.getResource() != null 
							&& element.getResource().getType() == IResource.FILE 
							&& element.getResource().getFileExtension().equalsIgnoreCase("java")){
						
						String locationString = ((IFile)element.getResource()).getLocation().toString();
						
						// Paths are separated by '*', with no separator before the first one.
						if(sb.length() >0){
							sb.append("*");
						}

						// Forward slashes become backslashes, e.g. C:/ws/Foo.java becomes
						// C:\ws\Foo.java.
						sb.append(locationString.replaceAll("/", "\\\\") );
					}
				}catch(Exception ex){
					// A failure for one class is logged, and the loop moves on to the next class.
					Utils.Log("Error 5001 "+ ex.getMessage());
				}
			}

			if(sb != null && sb.length() > 0){
				try{
					
					String allpath = sb.toString();
					String language = "Java";
					// The result looks like
					// CodeCommand={cmd=ImportFile;path=A*B;id=N;language=Java;hwnd=H;progress=1}.
					String commandString = "CodeCommand={cmd=ImportFile;path="+ allpath
											+";id="+ linkedNode.getModelItem().getNodeID() +";language="+ language
											+";hwnd="+ hwd+";progress=1}";
											
					CommandExecuteImportFile cmdImportFile = 
						new CommandExecuteImportFile(linkedNode, commandString, true, true);
					cmdImportFile.execute();
				}catch(Exception ex){
					Utils.Log("Error 5002 "+ ex.getMessage());
				}
			}
		}
	}
}
