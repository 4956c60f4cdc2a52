/*
 * Builds and shows a modal SWT "About" dialog with an image, product text, licence status and two
 * buttons, then reports which button closed it. run() creates every widget, lets AboutDlgLoad set
 * the licence text and button visibility from the licence check, fills the remaining labels,
 * centres the window and runs the event loop until the shell is disposed. The shared
 * ButtonSeletedListener writes the result field and closes the shell, and run returns that field
 * once the loop ends. The listener reads the button and shell fields, so run must create them
 * before any selection can arrive.
 */
package org.galnetia.eaintegration.views;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.ImageManager;

public class AboutDialog {
	
	/**
	 * Captured from Display.getCurrent() in the constructor, which gives null when the dialog is
	 * built off the UI thread; run bails out in that case.
	 */
	private Display display;
	private Shell shell;
	public String content_product_name="";
	String content_version = "";
	String content_copyright = "";
	String content_company_name = "";
	String content_licence = "";

	final int size_x = 440;
	final int size_y = 370;
	Label label_licence;
	Label label_cname;
	Label label_cright;
	Label label_version;
	Label label_pname;
	Button button_enter_key;
	Button button_trial;

	/**
	 * Written by the button listener and read by run after the event loop; run sets it to
	 * SWT.CANCEL first so closing through the window trim also yields CANCEL.
	 */
	int result;
	public AboutDialog() {
		display = Display.getCurrent();
		
	}

	/**
	 * Blocks until the dialog closes and returns SWT.OK for Enter Key or SWT.CANCEL otherwise; it
	 * returns 46 when there is no display or when any step throws, after logging.
	 */
	public int run() {
		try {
			if (display == null)
				return 46;
			result = SWT.CANCEL;
			shell = new Shell(display, SWT.DIALOG_TRIM| SWT.APPLICATION_MODAL);
			shell.setText(NLS.bind("About {0}","Enterprise Architect"));
			shell.setMinimumSize(size_x, size_y);
			FormLayout mainLayOut = new FormLayout();
			mainLayOut.marginWidth = 10;
			mainLayOut.marginHeight= 10;
			shell.setLayout(mainLayOut);
			// Icons are looked up by the decimal string of the image ID, so the map keys must use
			// the same form.
			shell.setImage(EclipsePlugin.menuIcons.get(Integer.toString(ImageManager.getIconEAImageID())));
	
			
			Canvas canvas = new Canvas(shell, SWT.NONE);
			canvas.addPaintListener(new PaintListener(){
				public void paintControl(PaintEvent event) {
					// Draws the image at the canvas origin on every repaint; if the map has no
					// entry the canvas simply stays blank.
					String id = Integer.toString( ImageManager.getAboutDlgImageID());
					if(EclipsePlugin.dialogImages.get(id) != null)
						event.gc.drawImage(EclipsePlugin.dialogImages.get(id), 0, 0);
					
				}});
			// FormAttachment(0, n) means 0% of the parent plus n pixels, so every position here is
			// absolute: the canvas spans 160 by 313 pixels from the top-left margin.
			FormData image_layourData = new FormData();
			image_layourData.left= new FormAttachment(0,0);
			image_layourData.right  = new FormAttachment(0,160);
			image_layourData.top =  new FormAttachment(0,0);
			image_layourData.bottom = new FormAttachment(0,313);
			canvas.setLayoutData(image_layourData);
			
			
			Composite composite_labels =new Composite(shell, SWT.NONE);
			RowLayout labels_layout = new RowLayout(SWT.VERTICAL);
			labels_layout.wrap=false;
			labels_layout.justify = false;
			composite_labels.setLayout(labels_layout);
			FormData labels_layourData = new FormData();
			// The label column starts at 168, leaving an 8-pixel gap after the canvas's right edge
			// at 160.
			labels_layourData.left= new FormAttachment(0,168);
			labels_layourData.right  = new FormAttachment(0,420);
			labels_layourData.top =  new FormAttachment(0,30);
			labels_layourData.bottom = new FormAttachment(0,180);
			composite_labels.setLayoutData(labels_layourData);
			
			
			label_pname = new Label(composite_labels, SWT.WRAP);
			label_pname.setText("Product Name ");
			RowData label_pname_rowdata =new RowData();
			label_pname_rowdata.height = 28;
			label_pname.setLayoutData(label_pname_rowdata);
					
			label_version = new Label(composite_labels, SWT.WRAP);
			label_version.setText("Version ");
			RowData label_version_rowdata =new RowData();
			label_version_rowdata.height = 28;
			label_version.setLayoutData(label_version_rowdata);
					
			label_cright = new Label(composite_labels, SWT.WRAP);
			label_cright.setText("Copyright");
			RowData label_cright_rowdata =new RowData();
			label_cright_rowdata.height = 28;
			label_cright.setLayoutData(label_cright_rowdata);
			
			label_cname = new Label(composite_labels, SWT.WRAP);
			label_cname.setText("Company Name");
			RowData label_cname_rowdata =new RowData();
			label_cname_rowdata.height = 28;
			label_cname.setLayoutData(label_cname_rowdata);
			
			label_licence = new Label(composite_labels, SWT.WRAP);
			label_licence.setText("Licence");
			RowData label_licence_rowdata =new RowData();
			label_licence_rowdata.height = 28;
			label_licence.setLayoutData(label_licence_rowdata);
			
			// Both buttons share the 220–242 row, Enter Key at 168–258 and Continue Trial at
			// 300–390.
			button_enter_key =new Button(shell,SWT.PUSH | SWT.OK);
			button_enter_key.setText("Enter Key");
			FormData fromData_button_enterKey =new FormData();
			fromData_button_enterKey.left =new FormAttachment(0,168);
			fromData_button_enterKey.right =new FormAttachment(0,258);
			fromData_button_enterKey.top =new FormAttachment(0,220);
			fromData_button_enterKey.bottom =new FormAttachment(0,242);
			button_enter_key.setLayoutData(fromData_button_enterKey);			
			// Each button gets its own listener instance; the listener tells them apart by event
			// source.
			button_enter_key.addSelectionListener(new ButtonSeletedListener());
			
			button_trial =new Button(shell,SWT.PUSH | SWT.CANCEL);
			button_trial.setText("Continue Trial");
			FormData fromData_button_trial =new FormData();
			fromData_button_trial.left =new FormAttachment(0,300);
			fromData_button_trial.right =new FormAttachment(0,390);
			fromData_button_trial.top =new FormAttachment(0,220);
			fromData_button_trial.bottom =new FormAttachment(0,242);
			button_trial.setLayoutData(fromData_button_trial);			
			button_trial.addSelectionListener(new ButtonSeletedListener());

			
			// Both calls set label text and visibility before pack so the packed size reflects the
			// final content.
			AboutDlgLoad();	
			customLabels();
			// pack may compute a smaller size, but the minimum set earlier keeps the shell at
			// least 440 by 370.
			shell.pack();
			displayOnScreenCenter(shell);
			shell.open();
			
			// Ends once the shell is disposed, which happens after the listener calls close or the
			// user closes the window.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
				
				}

			return  result;
		} catch (Exception e) {
			Utils.Log("Error 1000 " + e.getMessage());
		}
		return 46;
	}
	
	private void displayOnScreenCenter(Shell shell)
	{
		try{
		// Centres on the first monitor only; for a 1920×1080 screen and a 440×370 shell the origin
		// is (740, 355).
		Rectangle screen = display.getMonitors()[0].getBounds();
		shell.setBounds((screen.width- shell.getSize().x) / 2,
				(screen.height- shell.getSize().y) / 2,
				shell.getSize().x, shell.getSize().y);
		}
		catch(Exception e)
		{
			Utils.Log("Error 1001 " + e.getMessage());
		}
		
		
	}
	private void customLabels()
	{
		content_product_name = "MDG Integration for Eclipse";
		content_version = NLS.bind("Version {0}", "1.0.0");
		content_copyright = "Copyright \u00a9 2006" ;
		content_company_name = "Example Vendor Inc";
		
		// Falls back to a bare prefix if the bound version text comes back null or empty.
		if(content_version == null || content_version.equalsIgnoreCase(""))
			content_version = "Version ";
		
		label_cname.setText(content_company_name);  
		label_cright.setText(content_copyright);
		label_version.setText(content_version);
		label_pname.setText(content_product_name);
	}
	
	/**
	 * Maps the licence check value: -2 or below blanks the licence text and hides Enter Key; -1
	 * shows "Registered", hides Enter Key and relabels the other button "OK"; 0 shows Enter Key
	 * and leaves the default "Licence" text; a positive count such as 12 gives "Trial Version: 12
	 * days remaining."
	 */
	private void AboutDlgLoad(){
		try{

			int trialDaysRemaining = Application.getInstance().checkLicence();
			
			if (trialDaysRemaining <= -2)
			{
				label_licence.setText("");
				button_enter_key.setVisible(false);
				
			}
			else if (trialDaysRemaining == -1)
			{
				label_licence.setText("Registered");
				button_enter_key.setVisible(false);
				button_trial.setText("OK");
			}
			else if(trialDaysRemaining == 0)
			{
				button_enter_key.setVisible(true);
			}	
			else
			{
				content_licence = "Trial Version: {0} days remaining.";
				content_licence= NLS.bind(content_licence,Integer.toString(trialDaysRemaining));	
				if(content_licence == null || content_licence.equalsIgnoreCase(""))
					content_licence = "Licence";
				
				label_licence.setText(content_licence);
				button_enter_key.setVisible(true);
			}
		}
		catch(Exception e){
			Utils.Log("Error 1002 " + e.getMessage());
		}
	}	

	class ButtonSeletedListener implements SelectionListener{

		/**
		 * Default selection is ignored, so only a plain click sets the result.
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
			
		}

		/**
		 * Compares the event source by identity against the two button fields; result is set
		 * before close so run sees it after the loop exits.
		 */
		public void widgetSelected(SelectionEvent e) {
			try{
				if (e.getSource() == button_enter_key) {
					result = SWT.OK;
					shell.close();
				}
				if (e.getSource() == button_trial) {
					result = SWT.CANCEL;
					shell.close();
				}
			}
			catch(Exception ex){
				Utils.Log("Error 1003 " + ex.getMessage());
			}
			
		}		
	}
		
}
