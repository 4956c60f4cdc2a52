package org.galnetia.eaintegration.utilities;

import java.io.File;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.views.ModelTreeViewPart;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.galnetia.eaintegration.views.internal.TreeParent;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Control class to provide Eclipse IDE data - Java version
 */
public class EclipseControl {
    
    private static EclipseControl instance;
    
    /**
     * Created on the first call and reused after that; all other members of this class are static
     * and do not need it.
     */
    public static EclipseControl getInstance() {
        if (instance == null) {
            instance = new EclipseControl();
        }
        return instance;
    }
    
    /**
     * Escapes '&' before '<' so the '&' added by "&lt;" is not escaped a second time, e.g. "a<b&c"
     * gives "a&lt;b&amp;c". On a null input the exception is logged and null is returned.
     */
    static String xmlFixValue(String s) {
        try {
            s = s.replaceAll("&", "&amp;");
            s = s.replaceAll("<", "&lt;");
            return s;
        }
        catch (Exception e) {
            Utils.Log("Error 1701 " + e.getMessage());
            return s;
        }
    }
    
    /**
     * Commits only working copies in source fragments. The true argument forces the commit even if
     * the file changed on disk. A JavaModelException ends the whole loop, so the remaining files
     * stay uncommitted.
     */
    public static void saveProject(IJavaProject proj) {
        try {
            IPackageFragment[] packages = proj.getPackageFragments();
            for (int i = 0; i < packages.length; i++) {
                IPackageFragment fragment = packages[i];
                if (fragment.getKind() == IPackageFragmentRoot.K_SOURCE) {
                    ICompilationUnit[] files = fragment.getCompilationUnits();
                    for (int j = 0; j < files.length; j++) {
                        ICompilationUnit srcFile = files[j];
                        if (srcFile.isWorkingCopy()) {
                            srcFile.commitWorkingCopy(true, new NullProgressMonitor());
                        }
                    }
                }
            }
        }
        catch (JavaModelException x) {
            Utils.Log("Error 1702 " + x.getMessage());
            System.err.println("saveProject(): " + x.getMessage());
        }
    }
    
    /**
     * syncExec blocks the caller until RunProject has finished on the UI thread.
     */
    public static void doRunProject(String projectname) {
        try {
            RunProject rp = new RunProject();
            rp.m_ProjectName = projectname;
            rp.model = "run";
            PlatformUI.getWorkbench().getDisplay().syncExec(rp);
        }
        catch (Exception e) {
            Utils.Log("Error 1703 " + e.getMessage());
        }
    }
    
    public static void doDebugProject(String projectname) {
        try {
            RunProject rp = new RunProject();
            rp.m_ProjectName = projectname;
            rp.model = "debug";
            PlatformUI.getWorkbench().getDisplay().syncExec(rp);
        }
        catch (Exception e) {
            Utils.Log("Error 1704 " + e.getMessage());
        }
    }
    
    public static void doBuildProject(String projectname) {
        try {
            /**
             * Get the Project data
             */
            IProject Project = getWorkspaceRoot().getProject(projectname);
            IJavaProject JavaProject = JavaCore.create(Project);
            
            // Saves open working copies first so the full build compiles the editor contents
            // rather than the stale files.
            saveProject(JavaProject);
            Project.build(IncrementalProjectBuilder.FULL_BUILD, new NullProgressMonitor());
            JavaProject.getResource().findMarkers("org.eclipse.core.resources.problemmarker", true, IProject.DEPTH_INFINITE);
        }
        catch (Exception e) {
            Utils.Log("Error 1705 " + e.getMessage());
        }
    }
    
    public static IWorkspaceRoot getWorkspaceRoot() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }
    
    /**
     * Expects at least one open window with at least one page; otherwise the array access throws.
     */
    public static IWorkbenchPage getWorkbenchPage() {
        IWorkbenchWindow w = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        return w.getPages()[0];
    }

    public static IJavaModel getJavaModel() {
        return JavaCore.create(getWorkspaceRoot());
    }
    
    /**
     * Returns null when the Java model cannot be read, so callers must check for null.
     */
    public static IJavaProject[] getProjects() {
        try {
            return getJavaModel().getJavaProjects();
        }
        catch (JavaModelException e) {
             Utils.Log("Error 1706 " + e.getMessage());
             System.err.println("getProjects(): " + e.getMessage());
             return null;
         }
     }
    
    /**
     * The match is exact and case-sensitive. If getProjects() returns null, the resulting
     * exception is logged and null is returned.
     */
    public static IJavaProject getProjectByName(String Name) {
        try {
            IJavaProject[] projects = getProjects();
            
            for (int i = 0; i < projects.length; i++) {
                IJavaProject proj = projects[i];
                if (proj.getElementName().compareTo(Name) == 0) {
                    return proj;
                }
            }
        }
        catch (Exception e) {
            Utils.Log("Error 1707 " + e.getMessage());
        }
        return null;
    }
    
	/**
	 * Returns bare file names, not paths, or null when dir is not a directory.
	 */
	public static String[] getLinkedXMLFileNames(String dir) {
		try {
			File f = new File(dir);
			if (f.isDirectory()) {
				return f.list();
			}
		} catch (Exception e) {
			Utils.Log("Error 1708 " + e.getMessage());
		}
		return null;
	}
    
    /**
     * Returns the first visible shell, or null if no window has one.
     */
    public static Shell GetMainShell() {
        Shell sh = null;
        try {
            for (int i = 0; i < PlatformUI.getWorkbench().getWorkbenchWindows().length; i++) {
                sh = PlatformUI.getWorkbench().getWorkbenchWindows()[i].getShell();
                if (sh != null) {
                    if (sh.isVisible()) {
                        return sh;
                    }
                }
            }
        } catch (Exception e) {
            Utils.Log("Error 1709 " + e.getMessage());
        }
        return null;
    }
    
    /**
     * Construct a hashTable whose keys are the EA package GUIDs linked to
     * the eclipse projects of the workspace.
     * 
     * @return the Hashtable, or null if there are no projects
     */
    public static Hashtable<String, Object> getLinkedGuidTable() {
        // Only the keys matter, so every value is an empty string. Projects with an empty GUID are
        // skipped. The result can therefore be an empty table when projects exist but none is
        // linked; it is null when there is no model tree or no project.
        try {
            /**
             * Check that we have any projects in the eclipse IDE
             * 
             * Yes: Collect the GUIDs of the model nodes linked to these projects
             * 
             */
            Hashtable<String, EclipseProject> pTable = getReConnectedWspacePorjectsTable();
            if (pTable != null && pTable.size() >= 1) {
                Hashtable<String, Object> guidTable = new Hashtable<String, Object>();
                for (int i = 0; i < pTable.size(); i++) {
                	String key = (String) pTable.keySet().toArray()[i];
                	EclipseProject eProject = pTable.get(key);
                	if (eProject.getLinkedEAPackageGuid() != null && !eProject.getLinkedEAPackageGuid().equalsIgnoreCase("")) {
                		guidTable.put(eProject.getLinkedEAPackageGuid(),"");
                	}
                }
                return guidTable;
            }
        } catch (Exception e) {
            Utils.Log("Error 1710 " + e.getMessage());
        }
        return null;
    }
    
    /**
     * Returns a Table of all existing eclipse projects and related host objects
     * in the eclipse workspace, regardless if there are linked to a model or not.
     * Linking should be done after this procedure.
     */
    public static Hashtable<String, EclipseProject> getWorkSpaceInitialProjectsTable() {
       return intialProjectsTableWithoutLink();
    }
    
    /**
     * Constructs a table of all projects showed in the EA project browser, linked to the according 
     * IProjects in the eclipse IDE.
     * The link is established after first synchronization by writing some identifying information about
     * the project into an xml file stored in the application data directory of the galnetia eclipse plugin
     * 
     * @param root : the ModelTree of EA to link
     */
    public static Hashtable<String, EclipseProject> getReConnectedWspacePorjectsTable(TreeObject root) {
    	// Builds a fresh table and sets the links on its entries in place.
    	Hashtable<String, EclipseProject> pTable = intialProjectsTableWithoutLink();
        setLinkToExistingProjects(pTable, root);
        return pTable;
    }    
    
    /**
     * Constructs a table of all projects showed in the EA project browser, linked to the according 
     * IProjects in the eclipse IDE.
     * The link is established after first synchronization by writing some identifying information about
     * the project into an xml file stored in the application data directory of the galnetia eclipse plugin
     * 
     * @return the table
     */
	public static Hashtable<String, EclipseProject> getReConnectedWspacePorjectsTable() {
        // Returns null while no model tree view or tree viewer exists.
        try {
             ModelTreeViewPart currentViewPart = Launcher.getModelTreeViewPart();
                if(currentViewPart != null && currentViewPart.getTreeViewer() != null){
                    return getReConnectedWspacePorjectsTable(currentViewPart.getTreeViewer().getTreeRoot());
                }
        } catch (Exception e) {
            Utils.Log("Error 1711 " + e.getMessage());
        }
        return null;
    }
    
    /**
     * Set initial link to an existing galnetia model
     *             -> Look for  eclipse project single files
     *             -> check if file name is identical to a node guid from list
     *             -> read project name
     *             -> compare to eclipse project
     *             -> set guid to eclipse project
     * 
     * @param pTable
     * @param root
     */
    private static void setLinkToExistingProjects(Hashtable<String, EclipseProject> pTable, TreeObject root) {
        try { 
            // A root that is not a TreeParent links nothing.
            if (root instanceof TreeParent) { 
                if (pTable != null && pTable.size() >= 1) {
                    Hashtable<String, TreeObject> pList = getPossibleLinkingObjectGuidTable(root);
                    if (pList != null && pList.size() >= 1) {
                    	internalSetLinkToProjects(pList, pTable);
                    }
                }
            }
        } catch (Exception e) {
             Utils.Log("Error 1712 " + e.getMessage());
        } 
    }

    
    /**
     * Collects the GUIDs of all linkable nodes below the given tree node.
     * 
     * @param parent the tree node to start from
     * @return the table of GUID to node, or null if parent is null
     */
    private static Hashtable<String, TreeObject> getPossibleLinkingObjectGuidTable(TreeObject parent) {

        Hashtable<String, TreeObject> result = new Hashtable<String, TreeObject>();

        if(parent == null)
            return null;
        
        internalGetPossibleLinkingGuidTable(parent, result);

        return result;

    }
 
    /**
     * Recursively walks the EA Project Browser tree and puts every linkable
     * node (packages and model elements) into the table, keyed by its GUID.
     *  
     * @param parent
     * @param table
     */
    private static void internalGetPossibleLinkingGuidTable(TreeObject parent, Hashtable<String, TreeObject> table) {
        // A node without a model item ends the walk below it, so its children are never collected.
        try { 
        	if (parent == null) {
        		return;
        	}
	        if (table == null) {
	            return;
	        }
        	if (parent.getModelItem() == null) {
        		return;
        	}
            if (parent instanceof TreeParent) {
            	addTreeObjGuidToTable(parent,table);
                if (((TreeParent) parent).getChildren().length > 0) {
                    for (int i = 0; i < ((TreeParent) parent).getChildren().length; i++) {
                    	internalGetPossibleLinkingGuidTable(((TreeParent) parent).getChildren()[i], table);
                    }
                }
            } else {
            	addTreeObjGuidToTable(parent,table);
            }
       } catch (Exception e) {
            Utils.Log("Error 1713 " + e.getMessage());
            return;
       } 
    }
 
    /**
     * Puts the node into the table if it is of node type 1, 2 or 3 and has a
     * GUID, to be used for linking of model elements in the EA browser to the
     * eclipse project entity.
     * 
     * @param obj : the element
     * @param table : the table to put into
     */
    private static void addTreeObjGuidToTable(TreeObject obj, Hashtable<String, TreeObject> table) {
        try {
        	if (obj == null) {
        		return;
        	}
        	String guid_string = obj.getModelItem().getGuid();
        	int node_type = obj.getModelItem().getNodetype();
	        // Only node types 1, 2 and 3 are collected. A duplicate GUID replaces the earlier
	        // node.
	        if (node_type == Information.VIEW_NODE ||
	        		node_type == Information.DIAGRAM_NODE ||
	                node_type == Information.PACKAGE_NODE) {//(valid nodetypes
	            if (!guid_string.equalsIgnoreCase("")) {
	            	table.put(guid_string, obj);
	            }
	        }
       } catch (Exception e) {
            Utils.Log("Error 1714 " + e.getMessage());
       } 
    }
 
    /**
     * Reads the link files in the application data folder and sets the linked
     * EA package GUID on every eclipse project whose name matches the project
     * name stored in a link file of a possible model node.
     * 
     * @param PossibleGuidList hashtable with guids of possible model links
     * @param existingProjectsTable list of existing eclipse projects
     */
    private static void internalSetLinkToProjects(Hashtable<String, TreeObject> PossibleGuidList, Hashtable<String, EclipseProject> existingProjectsTable) {
    	// Link files are named "<guid>.xml" and live directly in APP_DATA_FOLDER. A file links
    	// only when that GUID belongs to a node in the current tree. Names shorter than four
    	// characters throw in substring, so extension stays null and the file is skipped.
    	try {
            String[] xmlFileNames = getLinkedXMLFileNames(Information.APP_DATA_FOLDER);
            if (xmlFileNames != null && xmlFileNames.length > 0) {
            	for (int i=0;i<xmlFileNames.length;i++) {
            		String extension = null;
            		String ea_package_guid = null;
    				try {
    					extension = xmlFileNames[i].substring(xmlFileNames[i].length()-4);
    				} catch (Exception e) {
    				}
            		if (extension != null && extension.equalsIgnoreCase(".xml")) {
        				try {
        					ea_package_guid = xmlFileNames[i].substring(0, xmlFileNames[i].length()-4);
        				} catch (Exception e) {
        				}
     
        				if (ea_package_guid != null && PossibleGuidList.containsKey(ea_package_guid)) {
     	            		// The folder path is concatenated with the file name unchanged, so
     	            		// APP_DATA_FOLDER must end with a separator.
     	            		String linkedProjectString = GeneralUtilities.readEncodeStringFromFile(Information.APP_DATA_FOLDER+xmlFileNames[i]);
    	            		Element linkRootNode = TreeUtils.getRootFromXMLFileText(linkedProjectString);

    	            		NodeList eProjLinkList = linkRootNode.getElementsByTagName("ProjectName");
    	            		if (eProjLinkList != null 
    	                            && eProjLinkList.getLength()>0) {
    	                		// Only the first ProjectName element is used.
    	                		String pname =  eProjLinkList.item(0).getTextContent();
                                        // The match is case-insensitive. Every project with that
                                        // name gets the GUID, and a later link file overwrites an
                                        // earlier one.
                                        for(int k = 0; k < existingProjectsTable.size(); k++){
                                            String key = (String) existingProjectsTable.keySet().toArray()[k];
                                            if(pname != null && !pname.equalsIgnoreCase("")
                                                                    && existingProjectsTable.get(key).getProjectName().equalsIgnoreCase(pname)){
                                                existingProjectsTable.get(key).setLinkedEAPackageGuid(ea_package_guid);
                                            }
                                        }
                                    }
                                }
                            }
            			}
                    }
     	} catch (Exception e) {
     		Utils.Log("Error 1715 " + e.getMessage());
     	} 
    }  
        
    /**
     * The Table will be returned wich is used to do the connect later. It
     * only constructs a table which contains all projects objects, wether linked
     * to an eclipse project or not.
     * 
     * @return hasTable of eclipse project objects, but not with link to a 
     * 			model node
     */
    private static Hashtable<String, EclipseProject> intialProjectsTableWithoutLink() {
        // Keyed by project element name. Never returns null; on failure an empty table is
        // returned.
        try { 
        	Hashtable<String, EclipseProject> pTable  = new Hashtable<String, EclipseProject>();
            IJavaProject[] java_projects = getProjects();
	        if (java_projects != null) {
	            for (int i = 0; i < java_projects.length; i++) {
	            	pTable.put(java_projects[i].getElementName(), new EclipseProject(java_projects[i], java_projects[i].getElementName()));
	            }
	        }
	        return pTable;
       } catch (Exception e) {
    	    Utils.Log("Error 1716 " + e.getMessage());
       } 
       return new Hashtable<String, EclipseProject>();

    }

    public static Hashtable<String, TreeObject> getPossibleLinkingObjectGuidTable() {
        ModelTreeViewPart mtViewPart = Launcher.getModelTreeViewPart();
        // does a treeViewer exist? if yes collect the linkable nodes of its tree
        if(mtViewPart != null && mtViewPart.getTreeViewer() != null){
            return getPossibleLinkingObjectGuidTable(mtViewPart.getTreeViewer().getTreeRoot());
        }
        return null;
    }
    
    /**
     * Determines a node (package or model element) from the galnetia browsers model structure
     * linked to an existing eclipse project. It does look in PossibleGuidList for a related 
     * node matching to projekt name and solution path.
     * 
     * @param ProjectName : name of ie to check
     * @param SolutionPath : path of ie to check
     * @param PossibleGuidList : list of available nodes
     * @return the node or null
     */
    static TreeObject getLinkedNodeForProject(String ProjectName, String SolutionPath, Hashtable<String, TreeObject> PossibleGuidList) {
        // Unlike internalSetLinkToProjects, this requires both ProjectName and SolutionPath to
        // match exactly and case-sensitively. The first matching file in directory listing order
        // wins.
        try {

        	if (ProjectName == null || SolutionPath == null || PossibleGuidList == null) {
        		return null;
        	}
            if (ProjectName.equalsIgnoreCase("") || SolutionPath.equalsIgnoreCase("") || PossibleGuidList.size()<1) {
                return null;
            }
            
            String[] xmlFileNames = getLinkedXMLFileNames(Information.APP_DATA_FOLDER);
            if (xmlFileNames != null && xmlFileNames.length > 0) {
            	for (int i=0;i<xmlFileNames.length;i++) {
            		String extension = null;
            		String ea_package_guid = null;
    				try {
    					extension = xmlFileNames[i].substring(xmlFileNames[i].length()-4);
    				} catch (Exception e) {
    				}
            		if (extension != null && extension.equalsIgnoreCase(".xml")) {
        				try {
        					ea_package_guid = xmlFileNames[i].substring(0, xmlFileNames[i].length()-4);
        				} catch (Exception e) {
        				}
     
        				if (ea_package_guid != null && PossibleGuidList.containsKey(ea_package_guid)) {
     	            		String linkedProjectString = GeneralUtilities.readEncodeStringFromFile(Information.APP_DATA_FOLDER+xmlFileNames[i]);
    	            		Element linkRootNode = TreeUtils.getRootFromXMLFileText(linkedProjectString);

    	            		NodeList eProjLinkList = linkRootNode.getElementsByTagName("ProjectName");
    	            		NodeList eProjLinkList2 = linkRootNode.getElementsByTagName("SolutionPath");
    	            		if (eProjLinkList != null 
    	                            && eProjLinkList.getLength()>0
    	            						&& eProjLinkList2 != null 
    	                            && eProjLinkList2.getLength()>0) {
    	                		String pname =  eProjLinkList.item(0).getTextContent();
    	                		String path =  eProjLinkList2.item(0).getTextContent();
    	                		if (pname != null && path != null && !pname.equalsIgnoreCase("") && !path.equalsIgnoreCase("")) {
                        			if(ProjectName.compareTo(pname) == 0
                        					&& SolutionPath.compareTo(path) == 0) {
                        				/**
                        				 * Found existing Node
                        				 */
                        				return PossibleGuidList.get(ea_package_guid);
	                    		}
    	                        }
                            }
                        }
            		}
                }
            }
        } catch (Exception e) {
        	Utils.Log("Error 1717 " + e.getMessage());
        } 
        return null;
     }
 
    /**
     * Check if platform has a version of at least 3.1
     * -1 : No
     * 0 : Error (Can't determine version)
     * 1 : Yes
     */
    public static int CheckPlatformVersion() {
        String version = null;
        double version_double = 0.0;
        double requiredVersion = Information.Required_Eclipse_version;
        
        /**
         * Check platform version
         */
        try {
            Dictionary dictionary = WorkbenchPlugin.getDefault().getBundle().getHeaders();
            version = (String) dictionary.get("Bundle-Version");
        } catch (NoClassDefFoundError e ) {
            version = null;
        }
        
        // A version without any dot makes substring(0, -1) throw, so 0 is returned.
        if (version != null && !version.equalsIgnoreCase("") && version.length() >= 3) {
        	String version_string ="0.0";
        	try {
        		int firstDotPos = -1;
        		int secondDotPos = -1;
        		firstDotPos = version.indexOf(".");
        		if(firstDotPos > -1) {
        			secondDotPos = version.substring(firstDotPos+1).indexOf(".");
        		}
        		if(secondDotPos > -1) {
        			secondDotPos = secondDotPos + firstDotPos + 1;
        		}
        		if(firstDotPos < -1) {
        			version_string = "0.0";
        		} else {
        			if(secondDotPos > -1) {
        				version_string = version.substring(0, secondDotPos);
        			} else {
        				version_string = version.substring(0, firstDotPos);
        			}
        		}
        	} catch (Exception e) {
        		version_string = "0.0";
        		return Information.Version_Check_Unknown;
        	}
        	// A parsed value of 0.0 or below, including the -1.0 default, falls through to 0.
        	version_double = GeneralUtilities.getDoubleFromString(version_string, -1.0);
            if (version_double >= requiredVersion) {
                return Information.Version_Check_Available;
            } else if (version_double < requiredVersion && version_double > 0.0) {
                return Information.Version_Check_Unavailable;
            }
        }
        
        /**
         * The platform version could not be determined
         */
        return Information.Version_Check_Unknown;
    }
    
}
