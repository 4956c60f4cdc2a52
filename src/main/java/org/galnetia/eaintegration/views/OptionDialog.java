/*
 * Shows an SWT options dialog with two radio groups: what to refresh on switching back to Eclipse,
 * and whether to sync the model with code. run builds the widgets, preloads both choices from
 * option.xml in the app data folder through the static readers, then pumps the event loop until
 * the shell is disposed. The OK and Cancel handlers set the shared result field and close the
 * shell, which ends the loop. On OK, the chosen values are written back to the same file. The sync
 * choice is forced to manual, and its radios are disabled, whenever
 * EclipseResourceManager.importFileAvailable returns false.
 */
package org.galnetia.eaintegration.views;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseResourceManager;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.ImageManager;
import org.galnetia.eaintegration.utilities.Information;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OptionDialog {
	private  Display display;
	private  Shell shell;
	
	private  Button button_refresh_option_1;
	private  Button button_refresh_option_2;
	private  Button button_refresh_option_3;
	private  Button button_ok;
	private  Button button_cancel;
	
	private  Button button_syn_option_1;
	private  Button button_syn_option_2;

	/**
	 * Set to SWT.CANCEL at the start of run and overwritten by the OK or Cancel handler before it
	 * closes the shell. run returns it after the loop ends, so closing the window from its frame
	 * also yields CANCEL.
	 */
	int result ;
	
	/**
	 * One listener class is shared by all buttons that have one. It dispatches by comparing the
	 * event source to the OK and Cancel fields by identity, so radio selections reach it but
	 * trigger nothing. Exceptions are logged rather than thrown into the SWT event loop.
	 */
	class DlgOptionsButtonListener implements SelectionListener
	{
	    public DlgOptionsButtonListener() {
	    }

	    public void widgetDefaultSelected(SelectionEvent e) {}

	    public void widgetSelected(SelectionEvent e) {
	    	try
	    	{
	    		if ( e.getSource() == button_ok ) {
	    			button_ok_action();
	    		}
	    		if ( e.getSource()  == button_cancel ) {
	    			button_cancel_action();
	    		}
	    	}catch (Exception er) {
	    		 Utils.Log("Error 4600 " + er.getMessage());
	    	}
	    }
	}
	
	/**
	 * Centers using only the first monitor's width and height and the shell's current size, with
	 * integer division. For example, a 1920x1080 screen and a 334x235 shell give
	 * x=(1920-334)/2=793 and y=(1080-235)/2=422.
	 */
	private void displayOnScreenCenter(Shell shell)
	{
		try
		{	
			Rectangle screen = display.getMonitors ()[0].getBounds ();			
			shell.setBounds(
					(screen.width - shell.getSize().x)/2,
					(screen.height - shell.getSize().y)/2, 
					shell.getSize().x, 
					shell.getSize().y); 
		}catch (Exception e) {
			Utils.Log("Error 4601 " + e.getMessage());
		}

	}
	
	/**
	 * Display.getCurrent returns the display bound to the calling thread, or null on a non-UI
	 * thread. The object must be built on the UI thread, or run returns 46 without showing
	 * anything.
	 */
	public OptionDialog() {
		try
		{
			display = Display.getCurrent();
		}catch (Exception e) {
			Utils.Log("Error 4602 " + e.getMessage());
			display = null;
		}
	}
	 
	public  int run() {
		try
		{
			// no current display: dialog cannot be shown
			if ( display == null ) return 46;
			// Set before any widget exists, so every path that closes the window without pressing
			// OK reports CANCEL.
			result = SWT.CANCEL; 
			shell = new Shell(display, 97);
			shell.setMinimumSize(334,235);
			shell.setText("MDG Integrate Options");
			//layout
			FormLayout mainLayOut = new FormLayout ();
			mainLayOut.marginWidth = 5;
			mainLayOut.marginHeight = 10;
			shell.setLayout(mainLayOut);
			
			// The icon is looked up in the plugin's menuIcons map, keyed by the icon ID converted
			// to a string.
			shell.setImage(EclipsePlugin.menuIcons.get(Integer.toString(ImageManager.getIconEAImageID())));
			//group
			Group refresh_buttons_group = new Group(shell, SWT.SHADOW_NONE);
			refresh_buttons_group.setText("Switch to Eclipse on closing Enterprise Architect");
			
			// FormAttachment(0, n) means 0% of the parent plus n pixels, so every position in this
			// dialog is an absolute pixel offset. This group spans x 10..310 and y 0..90.
			FormData refreh_group_layoutData = new FormData();
			refreh_group_layoutData.left = new FormAttachment(0, 10);
			refreh_group_layoutData.right = new FormAttachment(0,310);
			refreh_group_layoutData.top = new FormAttachment(0,0);
			refreh_group_layoutData.bottom = new FormAttachment(0,90);
			refresh_buttons_group.setLayoutData(refreh_group_layoutData);
			
			FormLayout groupLayOut = new FormLayout ();
			refresh_buttons_group.setLayout(groupLayOut);
			
			// Radios sharing a parent Group are mutually exclusive when clicked. The listener is
			// attached, but it acts only on OK and Cancel.
			button_refresh_option_1 = new Button(refresh_buttons_group,SWT.RADIO);
			button_refresh_option_1.setText("Refresh Entire Model");
			FormData fromData_button_option_1 = new FormData();
			fromData_button_option_1.left = new FormAttachment(0, 10); 
		    fromData_button_option_1.right = new FormAttachment(0, 280); 
		    fromData_button_option_1.top = new FormAttachment(0, 8); 
		    fromData_button_option_1.bottom = new FormAttachment(0, 23); 
			button_refresh_option_1.setLayoutData(fromData_button_option_1);
			
			button_refresh_option_1.addSelectionListener(new DlgOptionsButtonListener());
			
			button_refresh_option_2 = new Button(refresh_buttons_group,SWT.RADIO);
			button_refresh_option_2.setText("Refresh Current Package");  
			FormData fromData_button_option_2 = new FormData();
			fromData_button_option_2.left = new FormAttachment(0, 10); 
		    fromData_button_option_2.right = new FormAttachment(0, 280); 
		    fromData_button_option_2.top = new FormAttachment(0, 30); 
		    fromData_button_option_2.bottom = new FormAttachment(0, 45); 
			button_refresh_option_2.setLayoutData(fromData_button_option_2);
			
			button_refresh_option_2.addSelectionListener(new DlgOptionsButtonListener());
			
			button_refresh_option_3 = new Button(refresh_buttons_group,SWT.RADIO);
			button_refresh_option_3.setText("Do not Refresh Anything");
			FormData fromData_button_option_3 = new FormData();
			fromData_button_option_3.left = new FormAttachment(0, 10); 
		    fromData_button_option_3.right = new FormAttachment(0, 280); 
		    fromData_button_option_3.top = new FormAttachment(0, 52); 
		    fromData_button_option_3.bottom = new FormAttachment(0, 67); 
			button_refresh_option_3.setLayoutData(fromData_button_option_3);
			
			button_refresh_option_3.addSelectionListener(new DlgOptionsButtonListener());
			
			
			//sync group
			Group syn_buttons_group = new Group(shell, SWT.SHADOW_NONE);
			syn_buttons_group.setText("Synchronize Model with Code");
			
			FormData syn_group_layoutData = new FormData();
			syn_group_layoutData.left = new FormAttachment(0, 10);
			syn_group_layoutData.right = new FormAttachment(0, 310);
			// Starts at y 96, just below the refresh group, which ends at 90.
			syn_group_layoutData.top = new FormAttachment(0,96);
			syn_group_layoutData.bottom = new FormAttachment(0,164);
			syn_buttons_group.setLayoutData(syn_group_layoutData);
			
			FormLayout groupLayOut_2 = new FormLayout ();
			syn_buttons_group.setLayout(groupLayOut_2);
			
			// The sync radios get no listener. Their state is read only by getSynOption when OK is
			// pressed.
			button_syn_option_1 = new Button(syn_buttons_group,SWT.RADIO);
			button_syn_option_1.setText("Manual");
			FormData fromData_syn_button_option_1 = new FormData();
			fromData_syn_button_option_1.left = new FormAttachment(0, 10); 
			fromData_syn_button_option_1.right = new FormAttachment(0, 280); 
			fromData_syn_button_option_1.top = new FormAttachment(0, 8); 
			fromData_syn_button_option_1.bottom = new FormAttachment(0, 23); 
			button_syn_option_1.setLayoutData(fromData_syn_button_option_1);
			
			button_syn_option_2 = new Button(syn_buttons_group,SWT.RADIO);
			button_syn_option_2.setText("Automatically");  
			FormData fromData_syn_button_option_2 = new FormData();
			fromData_syn_button_option_2.left = new FormAttachment(0, 10); 
			fromData_syn_button_option_2.right = new FormAttachment(0, 280); 
			fromData_syn_button_option_2.top = new FormAttachment(0, 30); 
			fromData_syn_button_option_2.bottom = new FormAttachment(0, 45); 
			button_syn_option_2.setLayoutData(fromData_syn_button_option_2);
			
			// OK and Cancel sit below both groups, right-aligned to the groups' right edge at x
			// 310.
			button_ok = new Button(shell, SWT.PUSH);
			button_ok.setText("OK");
			FormData fromData_button_ok = new FormData();
			fromData_button_ok.left = new FormAttachment(0, 158); 
		    fromData_button_ok.right = new FormAttachment(0, 230); 
		    fromData_button_ok.top = new FormAttachment(0,169); 
		    fromData_button_ok.bottom = new FormAttachment(0, 191); 
		    button_ok.setLayoutData(fromData_button_ok);
		    
		    button_ok.addSelectionListener(new DlgOptionsButtonListener());
		    
		    button_cancel = new Button(shell, SWT.PUSH);
		    button_cancel.setText("Cancel");
			FormData fromData_button_cancel = new FormData();
			fromData_button_cancel.left = new FormAttachment(0, 238); 
		    fromData_button_cancel.right = new FormAttachment(0, 310); 
		    fromData_button_cancel.top = new FormAttachment(0,168); 
		    fromData_button_cancel.bottom = new FormAttachment(0, 191); 
		    button_cancel.setLayoutData(fromData_button_cancel);
		    
		    button_cancel.addSelectionListener(new DlgOptionsButtonListener());
		    
		    // Must run after every radio exists, because the setters dereference the button
		    // fields. If it ran earlier, the resulting exception would be logged and the radios
		    // left unset.
		    getConfigurationFromFile();
			
			 // pack resizes the shell to the layout's preferred size, overriding this setSize,
			 // while the minimum size set earlier still bounds it from below.
			 shell.setSize(334,235);
			 shell.pack();
			 // Centering happens after pack so it uses the final size.
			 displayOnScreenCenter(shell);
	         shell.open();
	         
	         // Blocks run until the shell is disposed, either by a handler's close or by the user
	         // closing the window.
	         while (!shell.isDisposed()) {
	             if (!display.readAndDispatch()) display.sleep();
	         }
	         return result;
		    
		}catch (Exception e) {
			 // Any failure while building the dialog is logged, and the method falls through to
			 // return CANCEL.
			 Utils.Log("Error 4603 " + e.getMessage());
		}
		return SWT.CANCEL;
	}
	
	private void button_ok_action()
	{
		try
		{
			
			// wrtiteOptionFile catches its own errors, so a failed write is only logged and OK is
			// still reported.
			result = SWT.OK;
			wrtiteOptionFile(getRefrehOption(),getSynOption());
		
			// Closing disposes the shell, which ends the event loop in run.
			shell.close();
		}catch (Exception e) {
			 Utils.Log("Error 4604 " + e.getMessage());
		}
	}
	
	private void button_cancel_action()
	{
		try
		{
			result = SWT.CANCEL;
			shell.close();
		}catch (Exception e) {
			 Utils.Log("Error 4605 " + e.getMessage());
		}
	}
	
	/**
	 * The first selected radio wins, in top-to-bottom order. If none is selected, or an error
	 * occurs, the result defaults to the current-package option, the same default the file reader
	 * uses.
	 */
	private int getRefrehOption()
	{
		try
		{
			if ( button_refresh_option_1.getSelection() ) {
				return Information.OPTION_REFRESH_WHOLE_MODEL;
			}
			if ( button_refresh_option_2.getSelection() ) {
				return Information.OPTION_REFRESH_CURRENT_PACKAGE;
			}
			 
			if ( button_refresh_option_3.getSelection() ) {
				return Information.OPTION_REFRESH_NOT;
			}
			return Information.OPTION_REFRESH_CURRENT_PACKAGE;
		}catch (Exception e) {
			 Utils.Log("Error 4606 " + e.getMessage());
			 return Information.OPTION_REFRESH_CURRENT_PACKAGE;
		}
	}
	 
	
	/**
	 * Each reader opens and parses option.xml on its own, so the file is read twice.
	 */
	private void getConfigurationFromFile()
	{
		try
		{
			setRefreshOption(getOption1FromFile());
			setSynOption(getOption2FromFile());
		}catch (Exception e) {
			 Utils.Log("Error 4607 " + e.getMessage());
		}
	}
	
	/**
	 * Each branch sets all three radios explicitly, because setting a radio's selection from code
	 * does not clear its siblings. Any value that is not one of the three constants selects the
	 * current-package radio, matching the reader's default.
	 */
	private void setRefreshOption(int option_refresh_set)
	{
		try
		{
			if ( option_refresh_set == Information.OPTION_REFRESH_WHOLE_MODEL  ) {
				button_refresh_option_1.setSelection(true);
				button_refresh_option_2.setSelection(false);
				button_refresh_option_3.setSelection(false);
			} else  if ( option_refresh_set == Information.OPTION_REFRESH_CURRENT_PACKAGE  ) {
				button_refresh_option_1.setSelection(false);
				button_refresh_option_2.setSelection(true);
				button_refresh_option_3.setSelection(false);
			} else  if ( option_refresh_set == Information.OPTION_REFRESH_NOT  ) {
				button_refresh_option_1.setSelection(false);
				button_refresh_option_2.setSelection(false);
				button_refresh_option_3.setSelection(true);
			} else {
				button_refresh_option_1.setSelection(false);
				button_refresh_option_2.setSelection(true);
				button_refresh_option_3.setSelection(false);
			}
		}catch (Exception e) {
			 Utils.Log("Error 4608 " + e.getMessage());
		}
	}
	/**
	 * Replaces option.xml with one root holding option1 and option2. For example, refresh 3 and
	 * sync 5 give <GalnetiaSystems><option1>3</option1><option2>5</option2></GalnetiaSystems>. Values
	 * are written as given, with no range check, and errors are only logged.
	 */
	public static void wrtiteOptionFile(int option_refresh_set_int,int option_syn_set_int)
	{
		try
		{
			// Plain concatenation is enough here because the only inserted values are ints, which
			// need no XML escaping.
			String outString = "<GalnetiaSystems>";
			
			outString += "<option1>";

			outString += option_refresh_set_int;

			outString += "</option1>";
			
			outString += "<option2>";

			outString += option_syn_set_int;

			outString += "</option2>";
			
			outString += "</GalnetiaSystems>";
			
			// Opening the stream truncates any existing file. The writer wraps a buffered stream
			// over fout and is closed explicitly, which flushes the whole chain before
			// try-with-resources closes fout.
			try (OutputStream fout= new FileOutputStream( Information.APP_DATA_FOLDER + "option.xml")) {
				OutputStream bout= new BufferedOutputStream(fout);
				OutputStreamWriter out = new OutputStreamWriter(bout, "UTF-8");
				out.write(outString);
				
				out.flush();
				out.close();
			}
			}catch (Exception e) {
				 Utils.Log("Error 4609 " + e.getMessage());
			}
	}
	
	/**
	 * Returns option1 only when it equals one of the three refresh constants. A missing file, a
	 * null read, a missing element, any other number, or an exception during parsing all give the
	 * current-package option.
	 */
	public static int getOption1FromFile()
	{
		try
		{
			String fileSavePath = Information.APP_DATA_FOLDER;
			String fileSaveName = fileSavePath + "option.xml";
			
			File f = new File(fileSaveName);
			if ( !f.exists() ) return Information.OPTION_REFRESH_CURRENT_PACKAGE;
			
			String xmlString = GeneralUtilities.readEncodeStringFromFile(fileSaveName);
			if ( xmlString == null ) return Information.OPTION_REFRESH_CURRENT_PACKAGE;
			Element rootNode = TreeUtils.getRootFromXMLFileText(xmlString);
			
			NodeList option_1_nolist = rootNode.getElementsByTagName("option1"); 
			
			// If several option1 elements are present, only the first is used.
			if ( option_1_nolist != null && option_1_nolist.getLength() >= 1 ) {
				
				String option_set_string = option_1_nolist.item(0).getTextContent();
				
				// Text that cannot be parsed becomes -1, which then goes through the same constant
				// check as any other value.
				int option_set_int = GeneralUtilities.getIntFromString(option_set_string, -1);
				
				if ( option_set_int == Information.OPTION_REFRESH_WHOLE_MODEL ||  option_set_int == Information.OPTION_REFRESH_CURRENT_PACKAGE ||  option_set_int == Information.OPTION_REFRESH_NOT ) {
					return option_set_int;
				}else {
					return Information.OPTION_REFRESH_CURRENT_PACKAGE;
				}
				
			}else {
				return Information.OPTION_REFRESH_CURRENT_PACKAGE;
			}
			
		}catch (Exception e) {
			 Utils.Log("Error 4610 " + e.getMessage());
			 return Information.OPTION_REFRESH_CURRENT_PACKAGE;
		}
	}
	
	
	/**
	 * Mirrors getOption1FromFile for option2, but checks importFileAvailable first, so with no
	 * import file the result is manual whatever the file says. Every other failure also gives
	 * manual.
	 */
	public static int getOption2FromFile()
	{
		try
		{
			if ( !EclipseResourceManager.importFileAvailable() ) return Information.OPTION_SYN_MANUAL;
			
			String fileSavePath = Information.APP_DATA_FOLDER;
			
			String fileSaveName = fileSavePath + "option.xml";
			
			File f = new File(fileSaveName);
			if ( !f.exists() ) return Information.OPTION_SYN_MANUAL;
			
			String xmlString = GeneralUtilities.readEncodeStringFromFile(fileSaveName);
			if ( xmlString == null ) return Information.OPTION_SYN_MANUAL;
			
			Element rootNode = TreeUtils.getRootFromXMLFileText(xmlString);
			
			NodeList option_1_nolist = rootNode.getElementsByTagName("option2"); 
			
			if ( option_1_nolist != null && option_1_nolist.getLength() >= 1 ) {
				
				String option_set_string = option_1_nolist.item(0).getTextContent();
				int option_set_int = GeneralUtilities.getIntFromString(option_set_string, -1);
				
				// Only the auto and manual constants are accepted. Any other value, including the
				// -1 parse fallback, falls back to manual.
				if ( option_set_int == Information.OPTION_SYN_AUTO ||  option_set_int == Information.OPTION_SYN_MANUAL  ) {
					return option_set_int;
				}
				else
				{
					return Information.OPTION_SYN_MANUAL;
				}
			}else {
				return Information.OPTION_SYN_MANUAL;
			}
			
		}catch (Exception e) {
			 Utils.Log("Error 4611 " + e.getMessage());
			 return Information.OPTION_SYN_MANUAL;
		}
	}
	
	/**
	 * Applies the same import-file guard as the reader, so automatic is never written unless the
	 * import file is available.
	 */
	private int getSynOption()
	{
		try
		{
			
			if ( !EclipseResourceManager.importFileAvailable() ) return Information.OPTION_SYN_MANUAL;
			
			if ( button_syn_option_1.getSelection() ) {
				return Information.OPTION_SYN_MANUAL;
			}
			if ( button_syn_option_2.getSelection() ) {
				return Information.OPTION_SYN_AUTO;
			}
			// Reached only when neither sync radio is selected; the result defaults to manual.
			return Information.OPTION_SYN_MANUAL;
		}catch (Exception e) {
			 Utils.Log("Error 4612 " + e.getMessage());
			 return Information.OPTION_SYN_MANUAL;
		}
	}
	
	
	/**
	 * An unknown value selects manual, matching getOption2FromFile's default.
	 */
	private void setSynOption(int option_syn_set)
	{
		try
		{
			if ( option_syn_set == Information.OPTION_SYN_AUTO  ) {
				button_syn_option_1.setSelection(false);
				button_syn_option_2.setSelection(true);
			} else  if ( option_syn_set == Information.OPTION_SYN_MANUAL  ) {
				button_syn_option_1.setSelection(true);
				button_syn_option_2.setSelection(false);
			} else  {
				button_syn_option_1.setSelection(true);
				button_syn_option_2.setSelection(false);
			}
			
			// Disabling the radios keeps the user from choosing automatic when getSynOption would
			// replace it with manual anyway.
			if ( !EclipseResourceManager.importFileAvailable() ) {
				button_syn_option_1.setEnabled(false);
				button_syn_option_2.setEnabled(false);
			}
		}catch (Exception e) {
			 Utils.Log("Error 4613 " + e.getMessage());
		}
	}
}
