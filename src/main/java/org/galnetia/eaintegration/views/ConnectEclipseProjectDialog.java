/*
 * Shows a fixed-size window that lists the keys of a project table and returns the names the user
 * picks. The constructor only stores its inputs. openDialog builds the widgets, fills the table,
 * centres the window and runs its own event loop, so the call blocks until the window is disposed.
 * One listener class serves all four buttons: OK copies the checked rows (multi-select) or the
 * single selected row into select_projects and closes, Cancel empties that list and closes, and
 * Select All/None set every row's check. Whatever the list holds when the loop ends is returned.
 */
package org.galnetia.eaintegration.views;

import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.EclipseProject;
import org.galnetia.eaintegration.utilities.ImageManager;

public class ConnectEclipseProjectDialog {
	/******************************************************************
	 * Implements the popup dialog to select one or more Eclipse
	 * projects from a list.
	 */
	static Display display;
	/**
	 * Static, so every instance shares one shell; the listener's close calls act on whichever
	 * shell was assigned last.
	 */
	static Shell shell;
	private String package_name;
	private Table table;
	private Button button_select_all;
	private Button button_select_none;
	private Button button_ok;
	private Button button_cancel;
	/**
	 * Only the keys are read here; they become the row texts.
	 */
	private Hashtable<String, EclipseProject> unassigned_projects;
	/**
	 * Result list: created empty by the constructor, appended to on OK, cleared on Cancel and
	 * returned by openDialog.
	 */
	private ArrayList<String> select_projects;
	/**
	 * Chooses the table style, whether Select All/None are visible, and whether OK reads item
	 * checks or the selection.
	 */
	private boolean multiSelect;
	private String promt_info;
	private String title_info;
	
	/**
	 * Display.getCurrent returns a display only on a UI thread, so the dialog takes its display
	 * from the thread that constructs it.
	 */
	public ConnectEclipseProjectDialog(String titleString, String prompString, String packageName, Hashtable<String, EclipseProject> projects, boolean multiSelect) {
		display = Display.getCurrent();
		promt_info = prompString;
		this.package_name = packageName;
		this.unassigned_projects = projects;
		this.multiSelect = multiSelect;
		this.title_info = titleString;
		this.select_projects = new ArrayList<String>();
	}
	
	/**
	 * Button handlers run inside the event loop of this call. Returns the result list, which is
	 * empty if the window is closed before OK, or null if an exception escapes while building or
	 * running the dialog.
	 */
	public ArrayList<String> openDialog() {
		try {
    		shell = new Shell(display, 65633);
    		// Same as the size set before opening, so the window can grow but never shrink below
    		// the area the fixed coordinates need.
    		shell.setMinimumSize(431, 338);
			shell.setText(this.title_info);
			shell.setImage(EclipsePlugin.menuIcons.get(Integer.toString(ImageManager.getIconEAImageID())));
			
    		// set layout for main dialog
        	FormLayout mainLayOut = new FormLayout();
        	mainLayOut.marginWidth = 10;
        	mainLayOut.marginHeight = 10;
        	
        	shell.setLayout(mainLayOut);
			
        	// Add Top Label inside 
        	final Label textLabel = new Label(shell, SWT.WRAP);
        	textLabel.setText(this.promt_info);
        	// layout for the top label
        	FormData top_layourData = new FormData();
        	// A numerator of 0 places each edge at a fixed pixel offset from the top-left of the
        	// client area, so widgets keep their position and size when the window is resized.
        	top_layourData.left = new FormAttachment(0, 10);
        	top_layourData.right = new FormAttachment(0, 390);
        	top_layourData.top = new FormAttachment(0, 10);
        	top_layourData.bottom = new FormAttachment(0, 40);
        	textLabel.setLayoutData(top_layourData);
        	
			// Add Main table 
    		FormData mid_layourData = new FormData();
        	mid_layourData.left = new FormAttachment(0, 10);
        	mid_layourData.right = new FormAttachment(0, 401);
        	mid_layourData.top = new FormAttachment(0, 40);
        	mid_layourData.bottom = new FormAttachment(0, 240);
        	// Style chosen by mode; button_ok_action reads checks when multiSelect is true and the
        	// single selection otherwise.
        	if (multiSelect) 
        		table = new Table(shell, 2849);
        	else 
        		table = new Table(shell, 2817);
    		
        	// fill all data to Main table
        	setContentforTable(unassigned_projects);
        	table.setLayoutData(mid_layourData);
        	
        	// add Select All button
        	button_select_all = new Button(shell, SWT.PUSH);
        	button_select_all.setText("Select All");
        	// Each button gets its own listener object, but all share one class that dispatches on
        	// the event source.
        	button_select_all.addSelectionListener(new buttonListener());
        	FormData fromData_button_select_all = new FormData();
        	fromData_button_select_all.left = new FormAttachment(0, 10);
        	fromData_button_select_all.right = new FormAttachment(0, 90);
        	fromData_button_select_all.top = new FormAttachment(0, 260);
        	fromData_button_select_all.bottom = new FormAttachment(0, 282);
        	button_select_all.setLayoutData(fromData_button_select_all);
        	// In single-select mode the buttons still exist but are hidden.
        	button_select_all.setVisible(multiSelect);
        	
        	// add Select None button
        	button_select_none = new Button(shell, SWT.PUSH);
        	button_select_none.setText("Select None");
        	button_select_none.addSelectionListener(new buttonListener());
        	FormData fromData_button_select_none = new FormData();
        	fromData_button_select_none.left = new FormAttachment(0, 110);
        	fromData_button_select_none.right = new FormAttachment(0, 190);
        	fromData_button_select_none.top = new FormAttachment(0, 260);
        	fromData_button_select_none.bottom = new FormAttachment(0, 282);
        	button_select_none.setLayoutData(fromData_button_select_none);
        	button_select_none.setVisible(multiSelect);
        	
        	// add OK button
        	button_ok = new Button(shell, SWT.PUSH);
        	button_ok.setText("OK");
        	button_ok.addSelectionListener(new buttonListener());
        	FormData fromData_button_ok = new FormData();
        	fromData_button_ok.left = new FormAttachment(0, 220);
        	fromData_button_ok.right = new FormAttachment(0, 300);
        	fromData_button_ok.top = new FormAttachment(0, 260);
        	fromData_button_ok.bottom = new FormAttachment(0, 282);
        	button_ok.setLayoutData(fromData_button_ok);

        	// add Cancel button
        	button_cancel = new Button(shell, SWT.PUSH);
        	button_cancel.setText("Cancel");
        	button_cancel.addSelectionListener(new buttonListener());
        	FormData fromData_button_cancel = new FormData();
        	fromData_button_cancel.left = new FormAttachment(0, 320);
        	fromData_button_cancel.right = new FormAttachment(0, 400);
        	fromData_button_cancel.top = new FormAttachment(0, 260);
        	fromData_button_cancel.bottom = new FormAttachment(0, 282);
			button_cancel.setLayoutData(fromData_button_cancel);
			
        	// Set before centring, because displayOnScreenCenter computes the position from
        	// getSize.
        	shell.setSize(431,338);
        	displayOnScreenCenter(shell);
        	shell.open();
        	// Sleeps when no event is queued; ends once OK or Cancel has closed the shell.
        	while (!shell.isDisposed()) {
        		if (!display.readAndDispatch()) {
        			display.sleep();			
        		}			
        	}
        	
        	return select_projects;
		} 
		catch (Exception e) 
		{
			Utils.Log("Error 700 " + e.getMessage());
		}
		return null;
	}

	/**
	 * OK collects the result before closing, because closing the shell disposes the table and
	 * reading its items afterwards would fail.
	 */
	class buttonListener extends Object implements SelectionListener {

		public buttonListener() {};
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {}
	
		@Override
		public void widgetSelected(SelectionEvent e) {
			try {
				if (e.getSource() == button_ok) {
					button_ok_action();
					shell.close();
				}
				else if (e.getSource() == button_select_all) {
					setCheckedStateForTable(true);
				}
				else if (e.getSource() == button_select_none) {
					setCheckedStateForTable(false);
				}
				else if (e.getSource() == button_cancel) {
					button_cancel_action();
					shell.close();					
				}
			}
			catch (Exception er)
			{
				Utils.Log("Error 701 " + er.getMessage());
			}
		}
		
	}

	/**
	 * Adds one row per key with the workbench's shared project icon. A failing row is logged and
	 * the loop goes on. An empty table of projects gives an empty list, and a null one is logged
	 * as an error.
	 */
	private void setContentforTable(Hashtable<String, EclipseProject> projects) {
		try {
			for (int i = 0; i < projects.keySet().toArray().length; i++) {
    			TableItem item;
				try {
					item = new TableItem(table, SWT.NONE);
					item.setText(projects.keySet().toArray()[i].toString());
					item.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_PROJECT"));
				} catch (Exception e) {
					Utils.Log("Error 702 " + e.getMessage());
				}	        			
        	}			
		} catch (Exception er) {
			Utils.Log("Error 703 " + er.getMessage());
		}
	}

	/**
	 * Gives every row the same checked state; an empty table is left as it is.
	 */
	private void setCheckedStateForTable(boolean check_state) {
		try {
			if (this.table.getItemCount() >= 1) {
				for (int i = 0; i < this.table.getItems().length; i++) {
					this.table.getItems()[i].setChecked(check_state);
				}
			}			
		} catch (Exception e) {
			Utils.Log("Error 704 " + e.getMessage());
		}
	}

	/**
	 * Emptying the list makes openDialog return an empty list rather than null.
	 */
	private void button_cancel_action() {
		try {
			if (this.select_projects == null)
				return;
			this.select_projects.clear();
		} catch (Exception e) {
			Utils.Log("Error 705 " + e.getMessage());
		}
		
	}

	/**
	 * Appends without clearing first. Multi-select keeps table order: rows A, B, C with A and C
	 * checked give [A, C]. Single-select adds a name only when exactly one row is selected;
	 * otherwise the list is unchanged.
	 */
	private void button_ok_action() {
		try {
			if (this.multiSelect) {
				for (int i = 0; i < this.table.getItems().length; i++) {
					if (this.table.getItems()[i].getChecked())
						this.select_projects.add(this.table.getItems()[i].getText());
				}				
			}
			else {
				if (this.table.getSelectionCount() == 1)
					this.select_projects.add(this.table.getItem(this.table.getSelectionIndex()).getText());
			}
		} catch (Exception e) {
			Utils.Log("Error 706 " + e.getMessage());
		}
		
	}

	/**
	 * Centres on the first monitor with integer division: a 1920x1080 screen and a 431x338 shell
	 * give x = (1920-431)/2 = 744 and y = (1080-338)/2 = 371.
	 */
	private void displayOnScreenCenter(Shell shell) {
		try {
			Rectangle screen = display.getMonitors()[0].getBounds();
			shell.setBounds((screen.width - shell.getSize().x)/2,
			(screen.height - shell.getSize().y)/2,
			shell.getSize().x,shell.getSize().y);
		} catch (final Exception e) {
			Utils.Log("Error 707 " + e.getMessage());
		}
	}

}
