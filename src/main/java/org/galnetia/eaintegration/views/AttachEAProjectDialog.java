/*
 * Shows a dialog that lets the user choose an Enterprise Architect model file in one of four ways:
 * pick a recent file, browse for an existing file, create a new model, or connect to a server
 * repository. The constructor builds the window and runs its own event loop, so it returns only
 * after the window is closed. The listeners update the shared fields `previousFilePath` and
 * `resultOpenAsDefault` and the status label. OK uses the checked radio button to choose a path; a
 * successful path saves the checkbox setting, builds an `AttachedFileObject` and closes the shell.
 * Callers read `getAttachedFileObj()` after construction, and a null result means nothing was
 * chosen.
 */
package org.galnetia.eaintegration.views;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseControl;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.ImageManager;
import org.galnetia.eaintegration.views.internal.AttachedFileObject;

/**
 * Dialog that lets the user open a recent or existing EA model, create a new
 * one or connect to a server repository.
 */
public class AttachEAProjectDialog {
	/**
	 * Created in `run()` and closed by Cancel or by any OK path that succeeds; disposing it ends
	 * the event loop.
	 */
	private Shell shell;
	private Display display;
	Button button_recent_list;
	Button button_attach_recent;
	Button button_attach_existing;
	Button button_create_new;
	Button button_conn_server;
	Button button_ok;
	Button button_cancel;
	Button button_open_defalt;
	Menu recentListMenu;
	Label statusLabel;
	/**
	 * Stays null unless an OK path completes, so null is how callers tell a cancelled or failed
	 * dialog.
	 */
	AttachedFileObject attachFileObj;
	/**
	 * Path used by the "recent" option; it starts as the first recent entry and is replaced
	 * whenever the user picks an item from the popup menu.
	 */
	String previousFilePath;
	String resultFilePath = null;
	/**
	 * Mirrors the "open as default" checkbox; the checkbox listener flips it and re-applies it to
	 * the box so the two stay equal.
	 */
	boolean resultOpenAsDefault;
	/**
	 * Set to true by both the create-new and the server-connection paths, and to false for recent
	 * or existing files.
	 */
	boolean resultIsNewModel = false;
	
	/**
	 * Creates a new dialog.
	 */
	public AttachEAProjectDialog() {

		// default value for open as default from dialog setting.
		resultOpenAsDefault = RecentOpenedManager.isOpenDefaultFile();
		
		attachFileObj = null;
		previousFilePath = null;


		
		// Blocks here until the shell is disposed, so all result fields are final by the time the
		// constructor returns.
		run();
	}
	
	
	/**
	 * Shows the dialog.
	 */
	private void run() {

		try
		{
			// `getCurrent` gives the display of the calling thread, so this dialog must be built
			// on an SWT UI thread.
			display = Display.getCurrent();
            shell = new Shell(display, 16842849); 
            shell.setText("Open an UML Model");
           
	        shell.setMinimumSize(526, 372);		            
	        FormLayout mainLayOut = new FormLayout();
	        shell.setLayout(mainLayOut);

			FormLayout layout = new FormLayout();
			shell.setLayout(layout);
		
			// Icons are looked up in a shared map keyed by the image ID turned into a string.
			shell.setImage(EclipsePlugin.menuIcons.get(Integer.toString(ImageManager.getIconEAImageID())));
			
			Canvas canvas = new Canvas(shell, SWT.NONE);
			canvas.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {

					// Runs on every repaint; if no image is stored under this ID, the canvas is
					// simply left blank.
					String id = Integer.toString(ImageManager.getConnectionDlgImageID());
					if(EclipsePlugin.dialogImages.get(id) != null)	// validate if image is null or not, then make it happened
					{
						event.gc.drawImage(EclipsePlugin.dialogImages.get(id), 0, 0);
					}
				}
			});
			// Every attachment in this dialog uses numerator 0, so each offset is an absolute
			// pixel position from the top-left; here the canvas spans x 0–160 and y 0–313.
			FormData left_image_layourData = new FormData();
			left_image_layourData.left = new FormAttachment(0,0);
			left_image_layourData.right = new FormAttachment(0,160);
			left_image_layourData.top = new FormAttachment(0,0);
			left_image_layourData.bottom = new FormAttachment(0,313);
			canvas.setLayoutData(left_image_layourData);
			
	        Label textLabel = new Label(shell,  SWT.WRAP );		   
	        textLabel.setText("To use MDG Integration, you need to open an Enterprise Architect model. Once you have opened a model, you can link your Eclipse Project(s) to UML Packages.");
	        FormData right_top_layourData = new FormData();
	        right_top_layourData.left = new FormAttachment(0 , 170);
	        right_top_layourData.right = new FormAttachment(0 , 498);
	        right_top_layourData.top = new FormAttachment(0 , 0);
	        right_top_layourData.bottom = new FormAttachment(0 , 50);
	        textLabel.setLayoutData(right_top_layourData);

	        Label textLabel_2 = new Label(shell,  SWT.WRAP );
	        textLabel_2.setText("Select what model you will open. You can use an existing model file, create a new one or create a connection to a server based repository.");
	        FormData right_top_layourData_2 = new FormData();
	        right_top_layourData_2.left = new FormAttachment(0 , 170); 
	        right_top_layourData_2.right = new FormAttachment(0 , 500); 
	        right_top_layourData_2.top = new FormAttachment(0 , 55); 
	        right_top_layourData_2.bottom = new FormAttachment(0 , 115);
	        textLabel_2.setLayoutData(right_top_layourData_2);
	        
	        // The group is the parent of the four radio buttons, which is what makes them mutually
	        // exclusive.
	        Group radio_button_group = new Group(shell , SWT.SHADOW_NONE);
	        radio_button_group.setText("Select Model");
	        FormData right_middle_layourData = new FormData();
	        right_middle_layourData.left = new FormAttachment(0 , 215); 
	        right_middle_layourData.right = new FormAttachment(0 , 435); 
	        right_middle_layourData.top = new FormAttachment(0 , 125); 
	        right_middle_layourData.bottom = new FormAttachment(0 , 240);
	        radio_button_group.setLayoutData(right_middle_layourData);
	       
	        FormLayout groupLayOut = new FormLayout();
	        radio_button_group.setLayout(groupLayOut);
	        

	        button_attach_recent = new Button(radio_button_group, SWT.RADIO );
	        button_attach_recent.setText("Open a recent Model");
	       
	        FormData fromData_button_0 = new FormData();
	        fromData_button_0.left = new FormAttachment(0, 20);
	        fromData_button_0.right = new FormAttachment(0, 150);
	        fromData_button_0.top = new FormAttachment(0, 10); 
	        fromData_button_0.bottom = new FormAttachment(0, 25);
	        button_attach_recent.setLayoutData(fromData_button_0);
	        // Each widget gets its own listener instance, but every instance works on the same
	        // outer fields and tells the widgets apart by event source.
	        button_attach_recent.addSelectionListener(new buttonListener());
	        
	       
	        button_recent_list = new Button(radio_button_group, SWT.PUSH | SWT.FLAT );
	        button_recent_list.setText("...");
	        FormData fromData_button_recent_list = new FormData();
	        fromData_button_recent_list.left = new FormAttachment(0, 155);
	        fromData_button_recent_list.right = new FormAttachment(0, 175);
	        fromData_button_recent_list.top = new FormAttachment(0, 10); 
	        fromData_button_recent_list.bottom = new FormAttachment(0, 25);
	        button_recent_list.setLayoutData(fromData_button_recent_list);

	        button_recent_list.addSelectionListener(new buttonListener());

	        // Recent paths come from `RecentOpenedManager`; a null or empty list turns off the
	        // whole recent option.
	        ArrayList<String> recentOpenedFilesList = RecentOpenedManager.getRecentFiles();
	       
	        boolean stateForRecentButton = (recentOpenedFilesList != null && recentOpenedFilesList.size() >0);
	        
	        if(stateForRecentButton)
	        {
	        	button_attach_recent.setSelection(true);
	        	// With history present, the first entry is the preselected path, so OK can succeed
	        	// without the user opening the menu.
	        	previousFilePath = recentOpenedFilesList.get(0);
	        }
	        else
	        {
	        	// With no history, the recent radio and its "..." button are disabled, so the user
	        	// cannot choose that option.
	        	button_recent_list.setEnabled(false);
	        	button_attach_recent.setSelection(false);
	        	button_attach_recent.setEnabled(false);	// disable the selection
	        }
	        
	        // One popup item per recent path; the item text is the full path, and
	        // `MenuItemListener` reads it back from there.
	        recentListMenu = new Menu(button_recent_list.getShell(),SWT.POP_UP);
	        if(recentOpenedFilesList != null)
	        {
	        	for (int i = 0; i < recentOpenedFilesList.size(); i++)
	        	{
	        		MenuItem mitem = new MenuItem(recentListMenu, SWT.CASCADE);
	        		mitem.setText(recentOpenedFilesList.get(i));
	        		mitem.addSelectionListener(new MenuItemListener(shell));
	        	}
	        }
	        
	        button_attach_existing = new Button(radio_button_group, SWT.RADIO );
	        button_attach_existing.setText("Open an Existing Model");

	        FormData fromData_button_1 = new FormData();
	        fromData_button_1.left = new FormAttachment(0, 20);
	        fromData_button_1.right = new FormAttachment(0, 200);
	        fromData_button_1.top = new FormAttachment(0, 30);
	        fromData_button_1.bottom = new FormAttachment(0, 45);
	        button_attach_existing.setLayoutData(fromData_button_1);
	        button_attach_existing.setSelection(!stateForRecentButton);		// if there isn't exiting file history, the default selection should be this button.
	        button_attach_existing.addSelectionListener(new buttonListener());
	        
	        button_create_new =  new Button(radio_button_group, SWT.RADIO );
	        button_create_new.setText("Create a New Model");

	        FormData fromData_button_2 = new FormData();
	        fromData_button_2.left = new FormAttachment(0, 20);
	        fromData_button_2.right = new FormAttachment(0, 200);
	        fromData_button_2.top = new FormAttachment(0, 50 );
	        fromData_button_2.bottom = new FormAttachment(0, 65);
	        button_create_new.setLayoutData(fromData_button_2);	    
	        button_create_new.addSelectionListener(new buttonListener());
	        
	        button_conn_server =  new Button(radio_button_group, SWT.RADIO );
	        button_conn_server.setText("Connect to a Server Repository");

	        FormData fromData_button_3 = new FormData();
	        fromData_button_3.left = new FormAttachment(0, 20);
	        fromData_button_3.right = new FormAttachment(0, 200);
	        fromData_button_3.top = new FormAttachment(0, 70 );
	        fromData_button_3.bottom = new FormAttachment(0, 85);
	        button_conn_server.setLayoutData(fromData_button_3);	    
	        button_conn_server.addSelectionListener(new buttonListener());
	        
	        button_ok = new Button(shell, SWT.PUSH );
	        button_ok.setText("OK");
	        button_ok.addSelectionListener(new buttonListener());
	        FormData fromData_button_ok = new FormData();
	        fromData_button_ok.left = new FormAttachment(0, 235);
	        fromData_button_ok.right = new FormAttachment(0, 307);
	        fromData_button_ok.top = new FormAttachment(0, 278); 
	        fromData_button_ok.bottom = new FormAttachment(0, 300);
	        button_ok.setLayoutData(fromData_button_ok);
	        
	        button_cancel = new Button(shell, SWT.PUSH  );
	        button_cancel.setText("Cancel");

	        button_cancel.addSelectionListener(new buttonListener());
	        FormData fromData_button_cancel = new FormData();
	        fromData_button_cancel.left = new FormAttachment(0, 363);
	        fromData_button_cancel.right = new FormAttachment(0, 435);
	        fromData_button_cancel.top = new FormAttachment(0, 278);
	        fromData_button_cancel.bottom = new FormAttachment(0, 300);
	        button_cancel.setLayoutData(fromData_button_cancel);
	
	        button_open_defalt = new Button(shell, SWT.CHECK  );
	        button_open_defalt.setText("Open current EAP file as default UML Model");

	        button_open_defalt.addSelectionListener(new buttonListener());
	        FormData fromData_button_open_defalt = new FormData();
	        fromData_button_open_defalt.left = new FormAttachment(0, 238);
	        fromData_button_open_defalt.right = new FormAttachment(0, 500);
	        fromData_button_open_defalt.top = new FormAttachment(0, 255);
	        fromData_button_open_defalt.bottom = new FormAttachment(0, 270);
	        button_open_defalt.setLayoutData(fromData_button_open_defalt);	
	        // The checkbox starts from the stored preference read in the constructor, keeping it
	        // equal to `resultOpenAsDefault`.
	        button_open_defalt.setSelection(resultOpenAsDefault);
	        
	        // create status bar to show selected file path.
	        statusLabel = new Label(shell, SWT.BORDER);
	        // Anchored to the left edge, right edge and bottom with no top attachment, so the
	        // label spans the full width at the bottom and keeps its preferred height.
	        FormData labelData=new FormData();
	        labelData.left=new FormAttachment(0);
	        labelData.right=new FormAttachment(100);
	        labelData.bottom=new FormAttachment(100);
	        statusLabel.setLayoutData(labelData);
	        // Shows the first recent path, or the "Please select a file" prompt when there is no
	        // history.
	        setStatusLabelText(previousFilePath);
	        
	        // `pack` must come first so the centring below uses the final window size.
	        shell.pack();
	        displayOnScreenCenter(shell);
	        shell.open();
	                
	        // Standard SWT loop: dispatch pending events, or sleep until one arrives, until the
	        // shell is disposed.
	        while (!shell.isDisposed())
	        {
	            if (!display.readAndDispatch()) display.sleep();
	        }	        

	     
			if(recentListMenu != null)
			{
				recentListMenu.dispose();
			}
			
		}
		catch(Exception e)
		{
			// Any failure while building the dialog is only logged, and the constructor returns
			// with `attachFileObj` still null.
			Utils.Log("Error 900 " + e.getMessage());
		}
	}
	
	
	/**
	 * Handles clicks on recent-file menu items. It only records the chosen path and does not
	 * change which radio button is checked.
	 */
	class MenuItemListener implements SelectionListener
	{
	

		public MenuItemListener(Composite parent)
		{
			
		}
		
	
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent event)
		{
			try
			{
				if(event.getSource() instanceof MenuItem)
				{
					MenuItem mitem = (MenuItem)event.getSource();
					// The chosen path is used at OK only if the "recent" radio is checked at that
					// time.
					previousFilePath = mitem.getText();
					setStatusLabelText(previousFilePath);
				}
			}
			catch(Exception e)
			{
				Utils.Log("Error 901 " + e.getMessage());
			}
		}		
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
		 */	
		public void widgetDefaultSelected(SelectionEvent event)
		{
		
		}	}

	
	// This class is used to listen all buttons selected event.
	class buttonListener implements SelectionListener
	{

		public buttonListener()
		{
		
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {

		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Dispatches by comparing the event source against each stored widget reference.
			try
			{
				if(e.getSource() == button_open_defalt)
				{
					// The widget has already toggled itself; flipping the field and setting it
					// back keeps field and box in step, given they start equal.
					resultOpenAsDefault = !resultOpenAsDefault;
					button_open_defalt.setSelection(resultOpenAsDefault);
				}
				else if(e.getSource() == button_attach_recent)
				{
					// recent file will be auto-selected. 
					setStatusLabelText(previousFilePath);
					// Choosing the recent option re-enables the "..." button and shows the
					// remembered path again.
					button_recent_list.setEnabled(true);

				}
				else if (e.getSource() == button_attach_existing)
				{
					// recent list menu will be disabled.
					setStatusLabelText(null);
					// The other three options have no preselected path, so the label shows the
					// prompt and the recent menu is turned off.
					button_recent_list.setEnabled(false);
				}
				else if (e.getSource() == button_create_new)
				{
					// recent list menu will be disabled.
					setStatusLabelText(null);
					button_recent_list.setEnabled(false);
				}
				else if (e.getSource() == button_conn_server)
				{
					// recent list menu will be disabled.
					setStatusLabelText(null);
					button_recent_list.setEnabled(false);
				}
				else if(e.getSource() == button_ok)
				{
					button_ok_method();
				}
				else if(e.getSource() == button_cancel)
				{
					button_cancel_method();
				} 
				else if(e.getSource() == button_recent_list)
				{
					if(recentListMenu != null)
					{
						// The popup holds one item per recent path, built once when the dialog is
						// created.
						recentListMenu.setVisible(true);	// display menu item
					}
				} 
			}
			catch(Exception er) 
			{
				Utils.Log("Error 902 " + er.getMessage());
			}
		}
		
	}
	
	// Displays the shell in the center of the screen
	private void displayOnScreenCenter(Shell shell) {
		try
		{
			// Centres on the first monitor using only its width and height. For example, a
			// 1920×1080 screen and a 526×372 shell give x = 697 and y = 354.
			Monitor[] monitors = display.getMonitors();
			Rectangle screen = monitors[0].getBounds();
			shell.setBounds((screen.width - shell.getSize().x) / 2,
					(screen.height - shell.getSize().y) / 2, shell.getSize().x,
					shell.getSize().y);
		}
		catch(Exception e)
		{
			Utils.Log("Error 903 " + e.getMessage());
		}
	}	
	
	// Handles the OK button according to the selected option.
	private void button_ok_method()
	{
		String file_path;
	
		try
		{
			// The return value is 0 to 3 in radio order, or -1; -1 matches no case, so OK then
			// does nothing.
			int select = getSelect();
			
			switch(select)
			{
				case 0:
					// selected from recently file list.
					if(checkSelectedExistingEAFile(previousFilePath))
					{
						resultFilePath = previousFilePath;
						resultIsNewModel = false;
						// put the box info to dialog setting.
						RecentOpenedManager.writeOpenDefaultEaModel(button_open_defalt.getSelection());
						
						// The saved preference comes from the checkbox and the object gets the
						// field; the checkbox listener keeps the two equal.
						attachFileObj = new AttachedFileObject(resultFilePath, resultOpenAsDefault,resultIsNewModel);
						shell.close();
					}
					break;
					
				case 1:
					// Selected: Open an EA file.
					file_path = getExistingEaFile();	
					if(checkSelectedExistingEAFile(file_path))
					{
						resultFilePath = file_path;
						resultIsNewModel = false;
						// put the box info to dialog setting.
						RecentOpenedManager.writeOpenDefaultEaModel(button_open_defalt.getSelection());
						attachFileObj = new AttachedFileObject(resultFilePath, resultOpenAsDefault,resultIsNewModel);
						shell.close();
					}
					break;
	
				case 2:
					// Create a new EA file
					createNewModel();
					break;
					
				case 3:
					// connect repository.
					connectServer();
					break;
	
			}
		}
		catch(Exception e)
		{
			Utils.Log("Error 904 " + e.getMessage());
		}
		
	}
	
	// check selected file path if it's valid file from file system.
	private boolean checkSelectedExistingEAFile(String filePath)
	{
		try
		{
			// A null path means nothing was chosen; the user is told, and the caller leaves the
			// dialog open.
			if(filePath == null)
			{
				// show message to the user if no file was selected
				GeneralUtilities.showMessage(shell, "Error","Please select a file first.");
				return false;
			}
			else
			{
				File file = new File(filePath);
				// `File.exists` is also true for a directory, so this confirms only that something
				// is at the path.
				if(file.exists())
				{
					return true;
				}
				else
				{
					// show message to the user if selected file doesn't exist.
					GeneralUtilities.showMessage(shell, "Error","The selected file doesn't exist.");
					return false;
				}
			}
		}
		catch(Exception e)
		{
			Utils.Log("Error 905 " + e.getMessage());
		}
		
		// Reached only after an exception, which is then treated as a failed check.
		return false;
	}
	
	// execute cancel action.
	private void button_cancel_method() {

		// Closing disposes the shell and ends the loop in `run()` without setting `attachFileObj`,
		// so the caller gets null.
		shell.close();		// close dialog
		
	}
	

	// get four buttons' selection
	private int getSelect()
	{
		try
		{
			// Returns -1 if any radio button is missing or disposed, and also if none is checked.
			if(button_attach_recent == null || button_attach_existing == null ||
			  button_create_new == null || button_conn_server == null)		// validate button instance
			{
				return -1;
			}
			else if(button_attach_recent.isDisposed() || button_attach_existing.isDisposed() || 
					button_create_new.isDisposed() || button_conn_server.isDisposed())		// validate button instance
			{
				return -1;
			}
			else if(button_attach_recent.getSelection())
			{
				return 0;
			}
			else if(button_attach_existing.getSelection())
			{
				return 1;
			}
			else if(button_create_new.getSelection())
			{
				return 2;
			}
			else if(button_conn_server.getSelection())
			{
				return 3;
			}
			else
			{
				return -1;
			}
		}
		catch(Exception e)
		{
			Utils.Log("Error 906 " + e.getMessage());
		}
		return -1;
	}
	
	// Get an existing EA file path
	private String getExistingEaFile()
	{
		String result;
		String[] filter = {"*.EAP"};
		
		try
		{
			FileDialog fDialog=new FileDialog(shell, SWT.OPEN);
			fDialog.setFilterExtensions(filter);	// filter file type.
			
			// `FileDialog.open` returns the chosen path, or null if the user cancels.
			result = fDialog.open();	// execute file dialog.
		
		}
		catch(Exception e)
		{
			Utils.Log("Error 907 " + e.getMessage());
			result = null;
		}
		
		return result;
	}
	
	// set the label text to show the selected file path
	private void setStatusLabelText(String filePath)
	{
		try
		{
			// Null and empty paths both show the prompt text instead of a blank label.
			if(filePath == null || filePath.equalsIgnoreCase(""))
			{
				statusLabel.setText("Please select a file");
			}
			else
			{
				// set the label 
				statusLabel.setText(filePath);
			}
			
			// Forces an immediate repaint so the new text shows even while a later step is still
			// running.
			statusLabel.update();
		}
		catch(Exception e)
		{
			Utils.Log("Error 908 " + e.getMessage());
		}
	}
	
	// This is called when a new model is going to be created.
	private boolean checkExpectedEAFile(String filePath)
	{
		try
		{
			if(filePath == null)
			{
				// show message to the user if no file was selected
				GeneralUtilities.showMessage(shell, "Error","Please select a file first.");
				return false;
			}
			else
			{
				File file = new File(filePath);
				if(file.exists())
				{
					// show message to the user if selected file already exists.
					GeneralUtilities.showMessage(shell, "Error","Existing files may not be overwritten. Please type the name of a new file.");
					return false;
				}
				else
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
			Utils.Log("Error 909 " + e.getMessage());
		}
		return false;
	}
	
	// Ask for the path of a new file.
	private String getNewEaFile()
	{
		String result;
		String[] filter = {"*.EAP"};
		
		try
		{
			// The SAVE style lets the user type a file name that does not exist yet, which the
			// create and server paths need.
			FileDialog fDialog=new FileDialog(shell, SWT.SAVE);
			fDialog.setFilterExtensions(filter);	// filter file type.
			result = fDialog.open();	// execute file dialog.
		}
		catch(Exception e)
		{
			Utils.Log("Error 910 " + e.getMessage());
			result = null;
		}
		
		return result;
	}
	
	// User wants to create a new model
	private void createNewModel()
	{
		try
		{
			// The native handle of the main Eclipse shell is passed to `Application` together with
			// the target path.
			int handle = (int) EclipseControl.GetMainShell().handle;
			
			String file_path = getNewEaFile();
			
			// Stops if the user cancelled or named a file that already exists; in both cases the
			// dialog stays open.
			if(!checkExpectedEAFile(file_path))
			{
				return;
			}
			
			// Returning false stops here with the dialog still open and no result set.
			boolean copyEaBaseFile = Application.getInstance().createModel(file_path, handle);
			if(!copyEaBaseFile)
			{
				return;
			}
			
			// Confirms that the file now exists at the path before accepting it as the result.
			if(!checkSelectedExistingEAFile(file_path))
			{
				return ;
			}
			
			resultFilePath = file_path;
			resultIsNewModel = true;
			
			RecentOpenedManager.writeOpenDefaultEaModel(button_open_defalt.getSelection());
			attachFileObj = new AttachedFileObject(resultFilePath, resultOpenAsDefault,resultIsNewModel);
			shell.close();
		}
		catch(Exception e)
		{
			Utils.Log("Error 911 " + e.getMessage());
		}
	}
	
	// Connect to a server repository
	private void connectServer()
	{
		try
		{
			// Uses the same steps as `createNewModel`: ask for a file that does not exist yet, let
			// `Application` fill it, confirm it exists, then record the result and close.
			int handle = (int) EclipseControl.GetMainShell().handle;
			
			String file_path = getNewEaFile();
			
			if(!checkExpectedEAFile(file_path))
			{
				return;
			}
			
			boolean resultFromRepositry = Application.getInstance().connectServer(file_path, handle);
			if(!resultFromRepositry)
			{
				return;
			}
			
			if(!checkSelectedExistingEAFile(file_path))
			{
				return ;
			}
			
			resultFilePath = file_path;
			// A server connection is also flagged as a new model, just like a freshly created
			// file.
			resultIsNewModel = true;
			
			RecentOpenedManager.writeOpenDefaultEaModel(button_open_defalt.getSelection());

			attachFileObj = new AttachedFileObject(resultFilePath, resultOpenAsDefault,resultIsNewModel);
			shell.close();
			
		}
		catch(Exception e)
		{
			Utils.Log("Error 912 " + e.getMessage());
		}
	}
	
	
	// get file object which has been connected.
	public AttachedFileObject getAttachedFileObj() {
		// Null unless one of the OK paths completed; read it after the constructor has returned.
		return attachFileObj;
	}


}
