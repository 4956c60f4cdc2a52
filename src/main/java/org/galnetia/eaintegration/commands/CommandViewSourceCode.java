/*
 * Finds the Java declaration that matches a model tree node, using the JDT search engine inside
 * the Eclipse project linked to the node. The node type picks the search kind: package, type,
 * constructor, method or field. For methods and fields the owning class is searched first with
 * ViewSearchRequestor2, and if it is found the scope narrows to that class. The final matches go
 * to ViewSearchRequestor, which receives the node's simple name and the show type.
 */
package org.galnetia.eaintegration.commands;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.EclipseProject;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;

public class CommandViewSourceCode extends Command {

	TreeObject sender;
	/**
	 * Passed to the requestor as element_show_type; not used otherwise here.
	 */
	int showType;
	
	public CommandViewSourceCode(TreeObject sender,int showType)
	{
		this.sender = sender;
		this.showType = showType;
	}

	@Override
	public void execute() {
		
		try
		{
			// Obtain project name of EA context
			String projectname = "";
			EclipseProject eProject = TreeUtils.getEclipseProject(sender);
			if (eProject != null) {
				projectname = eProject.getProjectName();
			}

			// With no linked project the name stays empty, so the lookup finds nothing and the
			// error message is shown.
			IJavaElement Project = EclipseControl.getProjectByName(projectname);
			if (Project == null) {
				GeneralUtilities.showErrorMessage("This EA element is not part of a package connected to an Eclipse project");
				return;
			}

			IJavaElement[] Projects = { Project };
			// Scope limited to this project; false leaves out referenced projects.
			IJavaSearchScope scope = SearchEngine.createJavaSearchScope(Projects,false);

			ViewSearchRequestor Requestor = new ViewSearchRequestor();				
			Requestor.simpleMatchName = sender.getModelItem().getName();
			Requestor.element_show_type = this.showType;
			
			// search pattern
			int nodeType = sender.getModelItem().getNodetype();
			String searchCode;
			int searchType;
			
			// Dotted path of the node under the project directory; a leading dot is stripped
			// below.
			searchCode = TreeUtils.getFullPathUnderProjectDir(sender);

			switch (nodeType)
			{
			case Information.PACKAGE_NODE:
				searchType = IJavaSearchConstants.PACKAGE;
				break;
			case Information.CLASS_NODE:
				searchType = IJavaSearchConstants.TYPE;
				break;
			case Information.OPERATION_NODE:

				// Example: operation "Account(int)" under class "Account" is a constructor and is
				// searched by the class path, while "deposit(int)" is a method.
				int firstBracketPos = sender.getModelItem().getName().indexOf("(");
				if (firstBracketPos>-1) {
					// A method named like its owning class is a constructor
					int parentType = sender.getParent().getModelItem()
							.getNodetype();
					String parentName = sender.getParent().getModelItem().getName();
					String nameWithoutBracket = sender.getModelItem().getName()
							.substring(0, firstBracketPos);

					if (parentType == Information.CLASS_NODE
							&& parentName.compareTo(nameWithoutBracket) == 0) {
						searchType = IJavaSearchConstants.CONSTRUCTOR;
						searchCode = TreeUtils.getFullPathUnderProjectDir(sender.getParent());
					} else {
						searchType = IJavaSearchConstants.METHOD;
					}
				} else {
					searchType = IJavaSearchConstants.METHOD;
				}

				break;
			case Information.ATTRIBUTE_NODE:
				searchType = IJavaSearchConstants.FIELD;
				break;
			default:
			 	searchType = -2;
				break;
			}

			// A leading dot is dropped, so ".com.acme.Account" becomes "com.acme.Account".
			if(searchCode.startsWith("."))
				searchCode = searchCode.substring(1);

			// Search the owning class first; if found, limit the member search to that class,
			// otherwise search the member in the whole project
			if((searchType == IJavaSearchConstants.METHOD) || (searchType == IJavaSearchConstants.FIELD)){
				TreeObject classNodeTreeObj = sender.getParent();

				String searchCodeForClass  = TreeUtils.getFullPathUnderProjectDir(classNodeTreeObj);
				if(searchCodeForClass.startsWith("."))
					searchCodeForClass = searchCodeForClass.substring(1);

				int searchTypeForClass = IJavaSearchConstants.TYPE;
				// Declarations only, matched case-sensitively, like the member search.
				SearchPattern patternForClass = SearchPattern.createPattern(searchCodeForClass, searchTypeForClass, IJavaSearchConstants.DECLARATIONS, SearchPattern.R_CASE_SENSITIVE);
				if (patternForClass == null) {
					return;
				}
				
				SearchEngine searchEngineForClass = new SearchEngine();
				ViewSearchRequestor2 requestorWithouDisplay = new ViewSearchRequestor2();
				requestorWithouDisplay.foundElement = null;
				requestorWithouDisplay.simpleMatchName = classNodeTreeObj.getModelItem().getName();
				searchEngineForClass.search(patternForClass,
						new SearchParticipant[] { SearchEngine
								.getDefaultSearchParticipant() }, scope,
						requestorWithouDisplay, new NullProgressMonitor());
				
				// If no class was found, the member is searched across the whole project scope.
				if(requestorWithouDisplay.foundElement != null) {
					IJavaElement[] elements = { requestorWithouDisplay.foundElement };
					scope = SearchEngine.createJavaSearchScope(elements, false);
				}
			}

			SearchPattern pattern = SearchPattern.createPattern(searchCode,
					searchType, IJavaSearchConstants.DECLARATIONS,
					SearchPattern.R_CASE_SENSITIVE);

			if (pattern == null) {
				Utils.Log("Error 3503 Search error");
			}

			SearchEngine s = new SearchEngine();
			s.search(
					pattern,
					new SearchParticipant[] { SearchEngine
							.getDefaultSearchParticipant() }, scope,
					Requestor, new NullProgressMonitor());
		} catch (Exception e) {
			Utils.Log("Error 3504 " + e.getMessage());
		}
	}
}
