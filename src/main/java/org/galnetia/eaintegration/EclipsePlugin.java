package org.galnetia.eaintegration;

import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.galnetia.eaintegration.utilities.EAProject;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.EclipseResourceManager;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.GraphicUtil;
import org.galnetia.eaintegration.utilities.ImageManager;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.utilities.InitializationException;
import org.galnetia.eaintegration.utilities.MDGImageRegistry;
import org.galnetia.eaintegration.utilities.Resources;
import org.galnetia.eaintegration.views.OptionDialog;

/**
 * The main plugin class to be used in the desktop.
 */
public class EclipsePlugin extends AbstractUIPlugin {
	
	
	//The shared instance.
	private static EclipsePlugin plugin;

	private ResourceBundle resourceBundle;

	public static MDGImageRegistry treeIcons;
	public static MDGImageRegistry decorateIcons;
	public static MDGImageRegistry menuIcons;
	public static MDGImageRegistry dialogImages;

	public static EAProject CurrentEaProject = null;
	public static boolean InitializationStatus = false;
	public static boolean visibility_EnterLicenceKey = false;

	private static EAInstanceMonitor pid_monitoer = null;
	public static boolean m_UserHasBeenWarnedAboutLicencing = false;
	public static int ea_version = 5;		/* 5 unknown - 0 Invalid - 1 valid */
	/**
	 * Starts at 5, like ea_version. checkLicenceByRepositry warns about an expired trial while
	 * either one is still 5.
	 */
	public static int ea_user = 5;
	public static boolean Model_View_display = false;
	public static ViewPartListener viewPartListener = null;
	
	public static int option_refresh;
	public static int option_syn;
	/**
	 * The constructor.
	 */
	public EclipsePlugin() {
		super();
		plugin = this;
		CurrentEaProject = null;
		InitializationStatus = false;
		visibility_EnterLicenceKey = false;
		pid_monitoer = null;
		m_UserHasBeenWarnedAboutLicencing = false;
		ea_version = 5;
		ea_user = 5;
		Model_View_display = false;
		viewPartListener = null;
		try {
			resourceBundle = ResourceBundle
			.getBundle("pkgLink.EALinkPluginResources");  //$NON-NLS-1$
		} catch (MissingResourceException x) {
			// With no bundle, getResourceString returns the key itself.
			resourceBundle = null;
		}
	}
	
	
	/*
	 * This method is called when the plugin is started.
	 * @param BundleContext context
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		Utils.m_EnableLogging = true;
		Utils.Log("Plugin starting......");

		// Below 1 this only warns. initialResource refuses to start only when the value is below
		// -1.
		if(EclipseControl.CheckPlatformVersion()< Information.Version_Check_Available){
			GeneralUtilities.showWarningMessage("Warning", "3.1.0 or higher is required");
		}
	
	}

	/**
	 * This method is releases a resources and free memory that MDG Integration allocates before system quit.
	 * @param BundleContext context
	 */
	public void stop(BundleContext context) throws Exception {
		Utils.Log("Plugin Stopping......");
		// Cleared before the resources are released, so nothing treats the plugin as initialised
		// during shutdown.
		InitializationStatus = false;
		freeResource();
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static EclipsePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = EclipsePlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * This method is used to initialize media resource, (ie. icon, image,...)
	 */
	public static boolean initialResource() {
		if(EclipseControl.CheckPlatformVersion() < Information.Version_Check_Unavailable){
			return false;
		}
		
		Utils.Log("Initialize Resources......");
		// Null registries mean nothing is initialised. A later call with them set returns true
		// without redoing any work.
		if (treeIcons == null && decorateIcons == null && menuIcons == null) {
			treeIcons = new MDGImageRegistry();
			decorateIcons = new MDGImageRegistry();
			menuIcons = new MDGImageRegistry();
			dialogImages = new MDGImageRegistry();
			try{
				// Display.getCurrent() is non-null only on the UI thread, so initialisation must
				// run there.
				GraphicUtil.setImageRegistryForIcons(Display.getCurrent(), treeIcons, decorateIcons);
				int i = 0;

				// The file-name array and the transparent-pixel array are indexed together and
				// must be the same length.
				for (i = 0; i < ImageManager.getMenuIconImageFirlNames().length; i++) {
					GraphicUtil.getSingleImageFromFile(Display.getCurrent(), menuIcons, ImageManager.getMenuIconImageFirlNames()[i], ImageManager.getPopupMenuIconImagesTransparentPixel()[i]);
				}
				
				//load image For dialog
				for (i = 0; i < ImageManager.getDialogImageFileNames().length; i++) {
					GraphicUtil.getSingleImageFromFile(Display.getCurrent(), dialogImages, ImageManager.getDialogImageFileNames()[i], null);
				}
				GraphicUtil.addSingleImageToImageRegistry(Display.getCurrent(),treeIcons, ImageManager.getAdditionalIconDir(), ImageManager.getlinkedPrjectIconFilename());
				// Any InitializationException from here on releases everything and returns false.
				// Other exceptions propagate. InitializationStatus becomes true only after every
				// step succeeds.
				setPopupMenuresource();
				setApplicationDataFilder();
				
				Application.getInstance().OpenEA();
				
				// The monitor starts only after OpenEA succeeded, so its first poll sees a started
				// instance.
				pid_monitoer = new EAInstanceMonitor(true, false);
				
				option_refresh = OptionDialog.getOption1FromFile();
				option_syn = OptionDialog.getOption2FromFile();
				
				viewPartListener = new ViewPartListener();
				PlatformUI.getWorkbench().addWindowListener(viewPartListener);
				// A window that is already open (the first one, at start-up) gets the same check.
				for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
					viewPartListener.windowOpened(window);
				
				EclipseResourceManager.getInstance().addListenerToWorkSpace();
			}catch(InitializationException e)
			{
				Utils.Log("Error 200 "+ e.getMessage());
				
				// The registries are nulled here, so the next initialResource call retries the
				// full setup.
				freeResource();

				InitializationStatus = false;
				return false;
			}

			InitializationStatus = true;
		}
		return true;
	}

	/**
	 * This method is called before the system is completely shutdown. It releases loaded resources;
	 * otherwise, memory leak may occur.
	 */
	public static void freeResource() {
		try{
			if(pid_monitoer != null){
				// Pausing first means a poll already past its sleep skips the restart. The thread
				// then ends after its current cycle.
				pid_monitoer.pause();
				pid_monitoer.setRunningState(false);
				pid_monitoer = null;
			}
			
			EclipseResourceManager.getInstance().removeListeners();
			
			if (treeIcons != null){
				treeIcons.dispose();
			}
			if (decorateIcons != null){
				decorateIcons.dispose();
			}
			if (menuIcons != null){
				menuIcons.dispose();
			}
			if(dialogImages != null){
				dialogImages.dispose();
			}
			treeIcons = null;
			decorateIcons = null;
			menuIcons = null;
			dialogImages = null;
			
			if(viewPartListener != null){
				PlatformUI.getWorkbench().removeWindowListener(viewPartListener);
				viewPartListener = null;
			}
			
			// CloseEA comes after the monitor is stopped, so the monitor cannot restart the
			// instance being closed.
			Application.getInstance().CloseEA();
			
			Utils.Log("Free Resources......");
		}catch(Exception e){
			Utils.Log("Error 201 " +e.getMessage());
		}
	}
	
	
	/**
	 * This static method gets user data folder, creates the data folder if current user does not have one.
	 * @throws InitializationException
	 */
	private static void setApplicationDataFilder() throws InitializationException {
		Information.APP_DATA_FOLDER = Application.getInstance().getDataPath();

		// A null or empty data path aborts initialisation.
		if (Information.APP_DATA_FOLDER != null && !Information.APP_DATA_FOLDER.equalsIgnoreCase("")) { //$NON-NLS-1$
			try {
				File f;
				f = new File(Information.APP_DATA_FOLDER);
				if (!f.isDirectory()) {
					// mkdir creates only the last folder. If the parent is missing, the second
					// isDirectory check throws.
					f.mkdir();
				}
				if (!f.isDirectory()) {
					throw new InitializationException();
				}

				// A trailing separator is added so that names can be appended directly, e.g.
				// "/data" becomes "/data/".
				if (!Information.APP_DATA_FOLDER.endsWith(File.separator)) { //$NON-NLS-1$
					Information.APP_DATA_FOLDER = Information.APP_DATA_FOLDER
					+ File.separator; //$NON-NLS-1$
				}
			} catch (SecurityException e) {
				throw new InitializationException(
						"Cannot find folder EclipseLink " + e.getMessage()); //$NON-NLS-1$
			} catch (NullPointerException e) {
				throw new InitializationException(
						"Cannot find folder EclipseLink " + e.getMessage()); //$NON-NLS-1$
			}
		} else {
			throw new InitializationException();
		}
	}

	
	/**
	 * This static method copies the text labels for the popup menu in the tree from Resources.
	 * @throws InitializationException
	 */
	private static void setPopupMenuresource() throws InitializationException {
		// Both tables must have matching lengths. Each row's column 0 is then overwritten with the
		// text at the same index.
		if (Information.POPUP_MENU_ITEMS.length != Resources.POPUP_MENU_ITEMS_TEXT.length) {
			throw new InitializationException(
			"String Resource is damaged."); //$NON-NLS-1$
		}
		for (int i = 0; i < Information.POPUP_MENU_ITEMS.length; i++) {
			Information.POPUP_MENU_ITEMS[i][0] = Resources.POPUP_MENU_ITEMS_TEXT[i];
		}
	}

}
