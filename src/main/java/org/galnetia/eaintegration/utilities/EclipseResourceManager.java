package org.galnetia.eaintegration.utilities;

import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.commands.CommandExecuteImportFile;
import org.galnetia.eaintegration.commands.CommandUnlinkEclipseProjectManual;
import org.galnetia.eaintegration.views.TreeUtils;
import org.galnetia.eaintegration.views.internal.TreeObject;

/**
 * Adds our listeners to the eclipse resources. Functionality includes:
 * - updating the EA model when model files are changed and saved in the eclipse Editor
 * - removing our links to the EA model when an eclipse project is deleted 
 *
 */
public class EclipseResourceManager
{
	// current instance of this class 
	private static EclipseResourceManager instance;
	/**
	 * File-change listener. It stays null until addListenerToWorkSpace registers it, and
	 * removeListeners sets it back to null.
	 */
	EclipseResourceChangeListener listener;
	/**
	 * Project-deletion listener. It is registered only after the file-change block passes, so on
	 * builds below 800 it is never registered either.
	 */
	RemoveProjectResourceChangeListener removeProjectListener;
	
	/**
	 * True only for build numbers of 800 and above. Below that, addListenerToWorkSpace returns
	 * before registering any listener.
	 */
	public static boolean importFileAvailable()
	{
		// This feature of updating the model when files are saved only works
		//   in EA 8 or higher
		if (Application.getInstance().getBuildNumber() >= Information.ImportFileRequiredReleaseNo)
			return true;
		else
			return false;
	}

	/**
	 * Walks a POST_CHANGE delta and imports each added or changed Java file into the model package
	 * linked to its project.
	 */
	class Visitor implements IResourceDeltaVisitor
	{
		public Visitor()
		{}

		/**
		 * All failures are logged and swallowed, so one bad file never stops the rest of the delta
		 * from being visited.
		 */
		private void checkChangedFile(IResourceDelta delta)
		{
			try
			{
				// While the tree view is absent or still loading, the change is dropped, not
				// queued, and is not retried later.
				if ((Launcher.getModelTreeViewPart() == null)
				||  (Launcher.getModelTreeViewPart().getTreeViewer()==null)
				|| (Launcher.getModelTreeViewPart().getTreeViewer().inProcessOfLoading))
					return;
						
				// Folders and projects also appear in the delta; only files are handled here.
				if (delta.getResource().getType() == IResource.FILE)
				{
					IFile sfile = (IFile) delta.getResource();
					if (sfile.getFileExtension().equalsIgnoreCase("java"))
					{
						// Only Java files are imported

						// Skip files that currently have compile errors
						if (isFileHasError(delta)==true)
							return;
							
						String projectName = delta.getResource().getProject().getName();
						
						// Ignore changes to files that dont have a project name
						if (projectName==null || projectName.equalsIgnoreCase(""))
							return;
						
						// Files in projects that are not linked to a model package are ignored.
						TreeObject linkedNode = TreeUtils.getLinkedTreeObjectProject(projectName);
						// ignore changed files not in a linked eclipse project
						if (linkedNode == null)
							return;
						
						int id =linkedNode.getModelItem().getNodeID();
						String path = delta.getResource().getLocation().toString();
						String language = "Java";
						// For path "C:/ws/p/A.java" and id 12 this gives
						// "CodeCommand={cmd=ImportFile;path=C:/ws/p/A.java;id=12;language=Java;}".
						String commandString = 	"CodeCommand={cmd=ImportFile;path=" + path + ";id=" + id + ";language=" + language +";}";
						// Both separator kinds become '$', so the example path turns into
						// "C:$ws$p$A.java". The replacement is written "\\$" because a bare $ in
						// replaceAll means a group reference.
						commandString = commandString.replaceAll("/","\\$");
						commandString = commandString.replaceAll("\\\\","\\$");
						
					    new CommandExecuteImportFile(linkedNode, commandString, true, true).execute();	
					}
				}
				return;
			}
			catch (Exception e)
			{
				Utils.Log("Error 4700 " + e.getMessage());
			}
		}
		
		/**
		 * Only marker changes carried by this delta are seen. A file whose error markers did not
		 * change in this event reports false. A missing severity reads as -100 and never counts as
		 * an error, and a marker that throws is skipped.
		 */
		private boolean isFileHasError(IResourceDelta delta)
		{
			if (delta.getMarkerDeltas()==null || delta.getMarkerDeltas().length==0)
				return false;
			
			for (int i=0; i < delta.getMarkerDeltas().length; i++)
			{
				
				try 
				{
					if (delta.getMarkerDeltas()[i].getMarker().isSubtypeOf(IMarker.PROBLEM) //will be a problem marker
							&& delta.getMarkerDeltas()[i].getMarker().getResource().getType() == IResource.FILE
							&& delta.getMarkerDeltas()[i].getMarker().getAttribute(IMarker.SEVERITY , -100) == IMarker.SEVERITY_ERROR)
						return true;
				} 
				catch (Exception e) 
				{
			    }
				
			}
			
			return false;
			
		}

		/**
		 * ADDED and CHANGED both import. REMOVED leaves the model untouched. Returning true makes
		 * the visitor descend into every child.
		 */
		public boolean visit(IResourceDelta delta) 
		{	
			switch (delta.getKind())
			{
				case IResourceDelta.ADDED:
					// Java file added so update the model
					checkChangedFile(delta);
	             	break;
				
				case IResourceDelta.CHANGED:
					// Java file changed so update the model
					checkChangedFile(delta);
	             	break;
				
	     		case IResourceDelta.REMOVED:
	             	break;
	        }

			return true; 
		}
	}
	
	/**
	 * Our eclipse listener allows us to monitor for resource events
	 * We want to know when files are added or changed
	 */
	class EclipseResourceChangeListener implements IResourceChangeListener
	{
		public void resourceChanged(IResourceChangeEvent event)
		{
			try
			{
				// The listener does nothing unless option_syn is exactly 5.
				if (EclipsePlugin.option_syn!=Information.OPTION_SYN_AUTO) return;
								
				// We are only interested on files
			    if ((event.getType()==IResourceChangeEvent.POST_CHANGE) 
				 && (event.getDelta()!=null))
			    {
			    	try
			    	{
			    		// Failures inside the visit are logged as 4702; any other failure is
			    		// logged as 4703.
			    		event.getDelta().accept( new Visitor());
			    	}
			    	catch(Exception e)
			    	{
			    		Utils.Log("Error 4702 " + e.getMessage());
			    	}
			    }

				return;
			}
			catch(Exception e)
			{
				Utils.Log("Error 4703 " + e.getMessage());
			}
				
		}
	}
	
	/**
	 * This listener remove links to an EA package when the coressponding... 
	 * ... eclipse project is deleted
	 */
	class RemoveProjectResourceChangeListener implements IResourceChangeListener
	{
		public RemoveProjectResourceChangeListener()
		{}

		public void resourceChanged(IResourceChangeEvent event)
		{
			try
			{
				// For PRE_DELETE the event carries the project in getResource(), so the link can
				// still be found before the project is gone.
				if ((event.getType()!=IResourceChangeEvent.PRE_DELETE) 
				  ||(event.getResource()==null)
				  ||(event.getResource().getType()!=IResource.PROJECT))
					return;
				
				Hashtable<String,TreeObject> g_table = EclipseControl.getPossibleLinkingObjectGuidTable();	
				String SolutionPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
				final TreeObject linkedNode = EclipseControl.getLinkedNodeForProject(event.getResource().getName(), SolutionPath, g_table);
				
				if (linkedNode==null) return;
				
		    	// Resource events may arrive off the UI thread, where getCurrent() is null, so the
		    	// default display is used instead.
		    	Display display= Display.getCurrent(); 
				if (display==null) display = Display.getDefault();
				if ((display==null)||(display.isDisposed()==true)) 
					return;
				
		    	// syncExec blocks until the unlink has run on the UI thread, so it completes
		    	// before this notification returns.
		    	display.syncExec(new Runnable() 
				{	
					public void run()
					{
						// perform our link replacing command
					    new CommandUnlinkEclipseProjectManual(linkedNode).execute();
					}
				});
			}
			catch(Exception e)
			{
				Utils.Log("Error 4704" + e.getMessage());
			}
		}
	}
	
	
	/**
	 * private constructor; use getInstance() to obtain the instance of this class
	 */
	private EclipseResourceManager()
	{}

	/**
	 * Register our listeners with the eclipse workspace
	 */
	public void addListenerToWorkSpace()
	{
		// The null checks make repeated calls register each listener at most once.
		if (listener==null)
		{
			if (!importFileAvailable())
				return;
			
		    listener = new EclipseResourceChangeListener();
		    ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
		}
		
		if (removeProjectListener==null)
		{
		    removeProjectListener = new RemoveProjectResourceChangeListener();
		    ResourcesPlugin.getWorkspace().addResourceChangeListener(removeProjectListener, IResourceChangeEvent.PRE_DELETE);
		}
	}
	
	/**
	 * Remove our listeners from the eclipse workspace
	 */
	public void removeListeners()
	{
		if (listener!=null)
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
		
		if (removeProjectListener!=null)
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(removeProjectListener);
		
		// Clearing both fields lets a later addListenerToWorkSpace register them again.
		listener = null;
		removeProjectListener = null;
	}
	
	/**
	 * returns the instance of this class
	 * @return the single instance, created on first use
	 */
	public static EclipseResourceManager getInstance()
	{
		// Created lazily on the first call.
		if (instance==null)
			instance = new EclipseResourceManager();
		
		return instance;
	}
}
