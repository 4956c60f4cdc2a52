/*
 * Wraps a native library, loaded once when the class initializes, behind a lazily created
 * singleton whose public methods call the native functions and turn any Exception into a log entry
 * plus a fallback value (-1, -4, false or null). OpenEA must run first: it starts the native side
 * and stores the returned port in the shared web client, which isEAOpened and CloseEA read and
 * reset. WebEvent routes native callbacks to the model tree view. checkRequiredEA compares the
 * build number with the required minimum and then runs the licence check, which updates the static
 * ea_version and ea_user fields in EclipsePlugin.
 */
package org.galnetia.eaintegration;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.utilities.InitializationException;
import org.galnetia.eaintegration.utilities.WebClient;
import org.galnetia.eaintegration.views.AboutDialog;

public class Application {
	static {
		try {
			// A failed load is caught and only its message is printed, so class initialization
			// still completes.
			System.loadLibrary("SSEclipse");
		} catch (Exception | UnsatisfiedLinkError e) {
			System.out.println(e.getMessage());
		}
	}


	private native int CheckLicence();

	private native int CreateArchitect();
	private native int CloseArchitect();
	private native int GetBuildNumber() ;
	private native String GetDataPath();

	private native boolean CreateModel(String strProjFile, long OwnerWindow);

	private native boolean ConnectServer(String strServer, long OwnerWindow);
	private native int GetExternal(int ppdispatch);
	private native void BringToFront(int handler);


	private native String CustomCommand(String cls, String cmd, String strPara);
	
	private native int IsRunning();

	private native String GetConnectionString();
	private native int CloseProject();
	private native void TempDebug(int hwnd);
	
	
	/**
	 * Dispatches a web event to the model tree view.
	 * @param code
	 * @param param1
	 * @param param2
	 * @param param3
	 */
	public static final void WebEvent(long code, String param1,String param2,String param3)
	{
		try {
			String checkConnection = Application.getInstance().getConnectionString();
			// Events are ignored unless the native side reports a non-empty connection string and
			// a current project exists with a connected status.
			if(checkConnection == null || checkConnection.equalsIgnoreCase("")) return;
			if(EclipsePlugin.CurrentEaProject == null) return;
			if(!EclipsePlugin.CurrentEaProject.getConnStatus()) return;
			
			// Codes 1 to 5 map to link click, custom command, forum button, forum connection and
			// icon change on the model tree view; any other code, e.g. 7, shows an error message.
			if(code == 1){
				Launcher.getModelTreeViewPart().notifyOnClick(param1);	//click on HTML link
			}else if(code == 2){
				Launcher.getModelTreeViewPart().clickToCommand(param1);	//custom command
			}else if(code == 3)
			{
				Launcher.getModelTreeViewPart().forumButton(param1, param2);		//forum button
			}else if(code == 4)
			{
				Launcher.getModelTreeViewPart().selectForumConnection();		//forum connection
			}else if(code == 5)
			{
				if(Launcher.getModelTreeViewPart() != null) Launcher.getModelTreeViewPart().objectIcon(param1, param2, param3);	//change icons
			}else
			{
				GeneralUtilities.showErrorMessage("Unknown command");
			}
			
		} catch (Exception e) {
			Utils.Log("Error 101 "+e.getMessage());
		}
	}

	/**
	 * CreateArchitect's return value is taken as the web server port and stored before it is
	 * checked, so a port of 0 or -1 is stored and then reported as an InitializationException.
	 */
	public final void OpenEA() throws InitializationException
	{
		int port = -1;
		try{
			port = this.CreateArchitect();
			WebClient.getClent().setPort(port);
		}catch(Exception e)
		{
			// Exceptions from the native call or the web client are rewrapped, so callers handle a
			// single exception type.
			throw new InitializationException("Error 109 " + e.getMessage());
		}
		if(port <1)
		{
			throw new InitializationException("Error 110 Error creating Web Server at port " + port);
		}		
	}
	
	/**
	 * The open state comes only from the stored port: after CloseEA, or after OpenEA stored a port
	 * below 1, this returns false.
	 */
	public final boolean isEAOpened()
	{
		try{
		if(WebClient.getClent().getPort() > 0)
		{
			return true;
		}else
		{
			return false;
		}
		}catch(Exception e)
		{
			Utils.Log("Error 111 " + e.getMessage());
			return false;
		}
	}
	/**
	 * Resets the port to -1 so isEAOpened reports false; if CloseArchitect throws, the reset is
	 * skipped.
	 */
	public final void CloseEA()
	{
		try{
			this.CloseArchitect();
			WebClient.getClent().setPort(-1);		
		}catch(Exception e)
		{
			Utils.Log("Error 112 " + e.getMessage());
		}
	}
	/**
	 * Returns the native licence code unchanged, with -4 meaning the call itself threw;
	 * checkLicenceByRepositry maps 0, -1 and positive codes to different ea_user states.
	 */
	public final int checkLicence()
	{
		try{
			int aResult = this.CheckLicence();	
			return aResult;
		}catch(Exception e)
		{
			Utils.Log("Error 113 " + e.getMessage());
			return -4;
		}
	}
	
	public final int getBuildNumber()
	{
		try {
			return this.GetBuildNumber();
		} catch (Exception e) {
			Utils.Log("Error 114 " + e.getMessage());
			return -1;
		}	
	}	
	
	/**
	 * Returns null when the native call throws, so callers must handle a null result.
	 */
	public final String customCommand(String class_name, String method_name, String commandString)
	{
		try{
			return this.CustomCommand(class_name, method_name, commandString);
		}catch(Exception e)
		{
			Utils.Log("Error 115 " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * A false result covers both a native false and a thrown exception, and callers cannot tell
	 * the two apart.
	 */
	public final boolean createModel(String path, long OwnerWindow)
	{
		try{
			return this.CreateModel(path, OwnerWindow);
		}catch(Exception e)
		{
			Utils.Log("Error 122 " + e.getMessage());
			return false;
		}
		
	}
	
	
	public final boolean connectServer(String path, long OwnerWindow)
	{
		try {
			return this.ConnectServer(path, OwnerWindow);
		} catch (Exception e) {
			Utils.Log("Error 123 " + e.getMessage());
			return false;
		}
		
	}
	
	/**
	 * A null result here makes the data-folder setup in EclipsePlugin throw, so resource
	 * initialization then fails.
	 */
	public final String getDataPath()
	{
		try{
			return this.GetDataPath();
		}catch(Exception e)
		{
			Utils.Log("Error 124 " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Private, so the only instance comes from getInstance.
	 */
	private Application()
	{
		
	}
	
	public final int getExternal(int ppdispatch)
	{
		try{
			return this.GetExternal(ppdispatch);
		}catch(Exception e)
		{
			Utils.Log("Error 125 " + e.getMessage());
			return -1;
		}
		
	}
	
	public final void bringToFront(int handler)
	{
		try{
			this.BringToFront(handler);
		}catch(Exception e)
		{
			Utils.Log("Error 126 " + e.getMessage());
		}
	}

	private static Application instance = null;
	/**
	 * Creates the instance on the first call and returns that same object afterwards; both the
	 * monitor thread and UI code reach the native calls through it.
	 */
	public static final Application getInstance()
	{
		
		if(instance == null)
		{
			instance = new Application();
		}
		return instance;
	}

	/**
	 * The monitor thread treats 0 or less, including the -1 fallback, as the native process having
	 * stopped.
	 */
	public final int isEARunning()
	{
		try {
			return IsRunning();
		} catch (Exception e) {
			Utils.Log("Error 127 " + e.getMessage());
			return -1;
		}
	}
	
	/**
	 * WebEvent treats null and an empty string alike as no connection.
	 */
	public final String getConnectionString()
	{
		try {
			return GetConnectionString();
		} catch (Exception e) {
			Utils.Log("Error 128 " + e.getMessage());
			return null;
		}
	}
	
	public final int closeProject()
	{
		try {
			return CloseProject();
		} catch (Exception e) {
			Utils.Log("Error 129 " + e.getMessage());
			return -1;
		}
	}
	
	public final void tempDebug(int hwnd)
	{
		try {
			TempDebug(hwnd);
		} catch (Exception e) {
			Utils.Log("Error 130 " + e.getMessage());
		}
	}
	
	
	/**
	 * Maps the licence code to ea_user: -1 gives 4 and any positive code gives 2, while other
	 * negatives leave it unchanged. A code of 0 shows the expired-trial prompt only while
	 * ea_version or ea_user is still 5, then re-queries the licence to set 3, 4 or 2; e.g. a
	 * re-query returning 7 sets 2. The first code is returned, or -4 on failure or when no display
	 * exists.
	 */
	public final int checkLicenceByRepositry() {
		try {
			int result = checkLicence();
			if (result == 0) {
				if(EclipsePlugin.ea_version == 5 || EclipsePlugin.ea_user == 5)
				{
					// The warned flag is set before a display is looked up, so it stays true even
					// if the prompt cannot be shown.
					EclipsePlugin.m_UserHasBeenWarnedAboutLicencing = true;
					Display display = Display.getCurrent();
					if (display == null)
						display = Display.getDefault();
					if (display == null) {
						return -4;
					}
					
					// syncExec blocks until the prompt and any tempDebug call finish, so the
					// licence re-query below runs afterwards.
					display.syncExec(new Runnable() {
						public void run() {
							int check = GeneralUtilities.showConfirmDlg("MDG Integration for Eclipse", "MDG Integration for Eclipse trial has expired. " +
								"You can purchase a license key at www.vendor.example." +
								"\n\nPlease note that MDG Integration key will register both MDG Link and MDG Integration for Eclipse." +
								"\n\nThank you for trialling this product." +
								"\n\nDo you have a licence key you would like to enter now?");
							if(check == SWT.YES){
								int handler = (int) EclipseControl.GetMainShell().handle;
								getInstance().tempDebug(handler);
							}							
						}
					});
					// The else-if calls checkLicence again, so the tests for 0 and -1 run against
					// two separate native queries.
					if (getInstance().checkLicence() == 0) {
						EclipsePlugin.ea_user = 3;
					} else if (getInstance().checkLicence() == -1) {
						EclipsePlugin.ea_user = 4;
					} else {
						EclipsePlugin.ea_user = 2;
					}
				}
			} else if (result == -1) {
				EclipsePlugin.ea_user = 4;
			} else if (result > 0) {
				EclipsePlugin.ea_user = 2;
			}
			return result;
			
		} catch (Exception e) {
			Utils.Log("Error 131 " + e.getMessage());
			return -4;
		}
	}
	
	/**
	 * Sets ea_version to 1 or 0 from the build comparison. On a supported build with a positive
	 * licence result, it shows the about dialog, calls tempDebug after OK if the native process is
	 * running, and then sets the enter-key visibility. On an older build, it runs the about dialog
	 * and warns with the required build number.
	 */
	public final void checkRequiredEA()
	{
		try{
			int currentReleaseNo = -1;
			currentReleaseNo = getBuildNumber();
			// RequiredReleaseNo is the minimum build named in the warning below. getBuildNumber
			// returns -1 on failure, so a failed query also takes the warning branch.
			if (currentReleaseNo >= Information.RequiredReleaseNo)
			{
				EclipsePlugin.ea_version = 1;
				int trialdays = checkLicenceByRepositry();
				if(trialdays > 0)
				{
					AboutDialog aboutDlg = new AboutDialog();
					int rs = aboutDlg.run();
					if(rs == SWT.OK)
					{
						if(getInstance().isEARunning() > 0 ){
							if(EclipseControl.GetMainShell() !=null )
							{
								int handler = (int) EclipseControl.GetMainShell().handle;
								getInstance().tempDebug(handler);
							}
						}
					}
					// visibility_EnterLicenceKey is updated only when the licence result was
					// positive.
					if(checkLicence() == -1)
					{
						EclipsePlugin.visibility_EnterLicenceKey = false;
					}else{
						EclipsePlugin.visibility_EnterLicenceKey = true;
					}
				}
			}
			else
			{
				EclipsePlugin.ea_version = 0;
				AboutDialog aboutDlg = new AboutDialog();
				aboutDlg.run();
				String msg = NLS.bind("Enterprise Architect build {0} or higher is required to use {1}", Integer.toString(Information.RequiredReleaseNo) ,aboutDlg.content_product_name);
				// A temporary shell parents the message box and is disposed once the modal open
				// returns.
				Shell shell = new Shell(Display.getCurrent());
				MessageBox msgBox = new MessageBox(shell,SWT.ICON_WARNING | SWT.OK);
				msgBox.setText("");
				msgBox.setMessage(msg);
				msgBox.open();
				shell.dispose();
			}
		}catch(Exception e)
		{
			Utils.Log("Error 132 " + e.getMessage());
		}
	}
}
