/*
 * Maps a context-menu choice on a model tree item to a Command object that the caller then runs.
 * createCommand first checks shared state: a connection string that
 * GeneralUtilities.isNotNullorBlank accepts, a connected current EA project, and that
 * CommandSynWithCode is not busy. Failing any of these, or getting a null tree object or menu
 * item, yields a CommandDefault. It then compares the menu item's key, ignoring case, against a
 * fixed series of keys and returns on the first match. Most keys produce a CommandShowEADialog
 * carrying a "Form={Dlg=...;}" string built from the node ID, while others build dedicated command
 * classes that take the tree object itself.
 */
package org.galnetia.eaintegration.commands;

import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.internal.MenuItemContent;
import org.galnetia.eaintegration.views.internal.ModelTreeViewItemContent;
import org.galnetia.eaintegration.views.internal.TreeObject;

/**
 *  Contains the main receiver methods for different commands.
 */
public class CommandFactory {
	
	/**
	 * This method generates and returns the command object of the specific type.
	 * @param treeobj the tree item the menu command was invoked on
	 * @param menuItem the selected menu item
	 * @return the command to execute, or a default command if nothing matches
	 */
	public static Command createCommand(TreeObject treeobj, MenuItemContent menuItem) {
		
		// When the connection string is rejected, every menu choice falls back to CommandDefault
		// before the project or the arguments are looked at.
		if (!GeneralUtilities.isNotNullorBlank(Application.getInstance().getConnectionString())) {
			return new CommandDefault();
		}
		
		// No command without a connected EA project.
		if (EclipsePlugin.CurrentEaProject == null || !EclipsePlugin.CurrentEaProject.getConnStatus() ) {
			return new CommandDefault();
		}
		
		// Assigned only inside a matching branch, which then returns it at once.
		Command commandObject;
	
		// Both arguments are required; if either is null, all key matching is skipped and the
		// method reaches the CommandDefault at its end.
		if( (treeobj != null) &&  (menuItem != null) ) {			
			// Build the object for command which will be executed in the next step.
			if (CommandSynWithCode.isBusy())
				return new CommandDefault();
			
			// Every branch below also tests treeItem for null, so a tree object without a model
			// item matches no key and ends at the CommandDefault after the last branch. Keys are
			// compared with equalsIgnoreCase, so "VIEW_UML" selects the same branch as "view_uml".
			ModelTreeViewItemContent treeItem = treeobj.getModelItem();
			
			
			// Call "Entry Licence Key" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("entry_licence_key") ) {
				// Unlike most dialog strings, this one carries no id field, so it is the same
				// whichever node was selected.
				String showEADlgCommand = "Form={Dlg=LICENCE;hwnd=;}";
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
			
			// Call "View UML" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("view_uml") ) {
				// Dedicated command classes like this one receive only the tree object and read
				// what they need from it themselves.
				commandObject = new CommandShowUMLView(treeobj);
				return commandObject;
			}
			
			// Call "View Code" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("view_code") ) {
				// CommandViewSourceCode is shared by three keys; the Information constant chooses
				// the display, and the hierarchy and package explorer keys further down pass other
				// constants.
				commandObject = new CommandViewSourceCode(treeobj, Information.ELEMENT_SHOW_SOURCECODE);
				return commandObject;
			}
			// Call "Open in EA" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("open_in_ea_2")) {
				// Both boolean flags are false here; their meaning is defined by
				// CommandOpenInEAEditUML.
				commandObject = new CommandOpenInEAEditUML(treeobj,false,false);
				return commandObject;
			}
			
			// Call "New Element" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("new_element") ) {
				// Most dialog strings follow one pattern: "Form={Dlg=" + dialog name +
				// ";hwnd=;id=" + node ID + ";}". For node ID 42 this gives
				// "Form={Dlg=NEWELM;hwnd=;id=42;}".
				String cmd = new StringBuilder("Form={Dlg=NEWELM;hwnd=;id=")
				   					  .append(treeItem.getNodeID())
				   					  .append(";}")
				   					  .toString();
				// New elements, packages and diagrams go through CommandAddEntity rather than
				// CommandShowEADialog, although each also receives a dialog string.
				commandObject = new CommandAddEntity(treeobj, cmd);
				return commandObject;
			}
			
			// Call "New Package" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("new_package") ) {
				String cmd = new StringBuilder("Form={Dlg=NEWPKG;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				// Same as new_element, differing only in the NEWPKG dialog name.
				commandObject = new CommandAddEntity(treeobj, cmd);
				return commandObject;
			}
			
			// Call "New Diagram" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("new_diagram") ) {
					// Built by concatenation because an extra field is inserted only for one node
					// type.
					String cmd = "Form={Dlg=NEWDGM;";	
					// Node type 4 is an element.
					if (treeItem.getNodetype() == Information.CLASS_NODE) {
						// For class node 7 the result is
						// "Form={Dlg=NEWDGM;element=true;hwnd=;id=7;}"; for any other node type
						// the element field is left out: "Form={Dlg=NEWDGM;hwnd=;id=7;}".
						cmd = cmd.concat("element=true;");
					}
					cmd = cmd.concat("hwnd=;id=");
					cmd = cmd.concat(Integer.toString(treeItem.getNodeID()));
					cmd = cmd.concat(";}");			
					commandObject = new CommandAddEntity(treeobj, cmd);
					return commandObject;
			}
			
			// Call "Report As RTF" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("report_rtf") ) {
				// Report dialogs name the node with pkg= instead of id=, e.g.
				// "Form={Dlg=RTF;hwnd=;pkg=42;}".
				String showEADlgCommand = new StringBuilder("Form={Dlg=RTF;hwnd=;pkg=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
			
			// Call "Report As HTML" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("report_html") ) {
				// Same pkg= field as the RTF report; only the dialog name differs.
				String showEADlgCommand = new StringBuilder("Form={Dlg=HTML;hwnd=;pkg=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
			
			// Call "Apply MDA Transform" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("apply_mda_transform") ) {
				// Back to the id= field used by most dialogs, with the MDA dialog name.
				String showEADlgCommand = new StringBuilder("Form={Dlg=MDA;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
			
			// Call "Manage Beasline" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("manage_beasline") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=DIFF;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
				
			// Call "Import XMI to Model" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("import_xmi") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=IMPXMI;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
				
			// Call "Export XMI to File" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("export_xmi") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=EXPXMI;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
			
			// Call "Import and link to a Target Eclipse Project" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("import_link_to_eproject") ) {
				// Project linking and unlinking commands work on the tree object directly and
				// build no dialog string.
				commandObject = new CommandImportLinkProject(treeobj);
				return commandObject;
			}	
			
			// Call "Link Exist UML Package to a Target Eclipse 'Project" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("link_exist_u_package_to_eproject") ) {
				commandObject = new CommandLinkExistUMLToProject(treeobj);
				return commandObject;
			}	
							
			// Call 'Unlink Eclipse Project' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("unlink_eproject") ) {
				commandObject = new CommandUnlinkEclipseProject(treeobj);
				return commandObject;
			}	
			
			// Call 'Configure Package' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("config_package") ) {
				// Version control keys all open the SCC_COMMAND dialog and differ only in the SCC=
				// operation name; for node 42 this key gives
				// "Form={Dlg=SCC_COMMAND;SCC=SccConfigurePackage;hwnd=;id=42;}".
				String showEADlgCommand = new StringBuilder("Form={Dlg=SCC_COMMAND;SCC=SccConfigurePackage;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}	
		
			// Call 'Check-in Branch' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("check_in_branch") ) {
				// Same SCC_COMMAND form; only the SCC operation name changes, here and in the
				// version control branches that follow.
				String showEADlgCommand = new StringBuilder("Form={Dlg=SCC_COMMAND;SCC=SccCheckinBranch;hwnd=;id=")
				  						  .append(treeItem.getNodeID())
				  						  .append(";}")
				  						  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}	
		
			// Call 'Check-in' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("check_in") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=SCC_COMMAND;SCC=SccCheckin;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
				
			// Call 'Check-out' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("check_out") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=SCC_COMMAND;SCC=SccCheckout;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
					
			// Call 'Undo Check out' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("undo_check_out") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=SCC_COMMAND;SCC=SccUndoCheckout;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
					
			// Call 'Get Latest' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("get_latest") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=SCC_COMMAND;SCC=SccGetLatest;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
					
			// Call 'Get All Latest' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("get_all_latest") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=SCC_COMMAND;SCC=SccGetAllLatest;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
					
			// Call 'Put Latest' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("put_latest") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=SCC_COMMAND;SCC=SccPutLatest;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
					
			// Call 'File Properties' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("file_property") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=SCC_COMMAND;SCC=SccProperties;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
					
			// Call 'File History' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("file_history") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=SCC_COMMAND;SCC=SccHistory;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
					
			// Call 'Get Package' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("get_package") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=SCC_COMMAND;SCC=SccGetPackage;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
				
			// Call 'Version Control Options' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("version_control_options") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=SCC_COMMAND;SCC=SccVCConfig;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
				
			// Call 'Work Offline' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("work_offline") ) {
				String showEADlgCommand = new StringBuilder("Form={Dlg=SCC_COMMAND;SCC=SccVCOffline;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
				
			// Call "Import WSDL file" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("import_wsdl_file") ) {				
				// WSDL and XML schema import and generation are offered only for package nodes.
				// For any other node type the key still matches, so the else branch returns
				// CommandDefault and no later branch is tried.
				if (treeItem.getNodetype() == Information.PACKAGE_NODE) {
					String showEADlgCommand = new StringBuilder("Form={Dlg=IMPWSDL;hwnd=;id=")
											  .append(treeItem.getNodeID())
											  .append(";}")
											  .toString();
					commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
					return commandObject;
				} else {
					return new CommandDefault();
				}		
			}
				
			// Call "Generate WSDL file" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("generate_wsdl_file") ) {				
				// Same package-only rule as the WSDL import, with the GENWSDL dialog.
				if (treeItem.getNodetype() == Information.PACKAGE_NODE) {
					String showEADlgCommand = new StringBuilder("Form={Dlg=GENWSDL;hwnd=;id=")
				  			  				  .append(treeItem.getNodeID())
				  			  				  .append(";}")
				  			  				  .toString();
					commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
					return commandObject;
				} else {
					return new CommandDefault();
				}		
			}
				
			// Call 'Import XML schema' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("import_xml_schema") ) {				
				// Same package-only rule, with the IMPXSD dialog.
				if (treeItem.getNodetype() == Information.PACKAGE_NODE) {
					String showEADlgCommand = new StringBuilder("Form={Dlg=IMPXSD;hwnd=;id=")
					  						  .append(treeItem.getNodeID())
					  						  .append(";}")
					  						  .toString();
					commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
					return commandObject;
				} else {
					return new CommandDefault();
				}		
			}
				
			// Call "Generate XML schema" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("generate_xml_schema") ) {				
				// Same package-only rule, with the GENXSD dialog.
				if ( treeItem.getNodetype() == Information.PACKAGE_NODE) {
					String showEADlgCommand = new StringBuilder("Form={Dlg=GENXSD;hwnd=;id=")
											  .append(treeItem.getNodeID())
					  						  .append(";}")
					  						  .toString();
					commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
					return commandObject;
				} else {
					return new CommandDefault();
				}		
			}
				
			// Call "Synchronize With Project Directory" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("syn_with_project_dir") ) {	
				// Directory synchronization has its own command class that takes only the tree
				// object.
				commandObject = new CommandSynchWithProjectDir(treeobj);
				return commandObject;
			}	
				
			
			// Call "Synchronize With Code" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("syn_with_code") ) {	
				// Because isBusy() was checked before any key matching, asking for this key again
				// while CommandSynWithCode is busy returns CommandDefault instead of building a
				// second one.
				commandObject = new CommandSynWithCode(treeobj);
				return commandObject;
			}	
				
			// Call 'Import Directory' command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("import_dir") ) {	
				// recurse=1 is a fixed field, so directory import always sends the same value
				// whatever the node type.
				String showEADlgCommand = new StringBuilder("Form={Dlg=IMPSRC;hwnd=;recurse=1;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}	
				
			// Call "Import B Module" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("import_b_module") ) {	
				String showEADlgCommand = new StringBuilder("Form={Dlg=IMPBIN;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}	
				
			// Call "Import DDL from ODBC" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("import_ddl_from_odbc") ) {	
				String showEADlgCommand = new StringBuilder("Form={Dlg=IMPDDL;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}	
							
			// Call "Generate Package" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("generate_package") ) {	
				String showEADlgCommand = new StringBuilder("Form={Dlg=GENSRC;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}	
						
			// Call "Generate Code" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("generate_code") ) {	
				// No node type check here: CommandGenerateCode decides when it executes whether to
				// generate directly or open a dialog.
				commandObject = new CommandGenerateCode(treeobj);
				return commandObject;
			}	
					
			// Call "Generate DDL" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("generate_ddl") ) {	
				String showEADlgCommand = new StringBuilder("Form={Dlg=GENDDL;hwnd=;id=")
										  .append(treeItem.getNodeID())
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}	
					
			// Call "Find In Hierarchy View" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("find_in_hierarchy_view") ) {				
				// Same command class as view_code; the constant selects the hierarchy view.
				commandObject =  new CommandViewSourceCode(treeobj, Information.ELEMENT_SHOW_HIERARCHY);				
				return commandObject;
			}		
							
			// Call "Find In Package Explorer" commad.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("find_in_package_ex") ) {				
				// Same command class again, with the package explorer constant.
				commandObject =  new CommandViewSourceCode(treeobj, Information.ELEMENT_SHOW_PACKAGEEXPLORER);				
				return commandObject;
			}	
						
			// Call "Refresh Current Items" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("refresh_current_item") ) {
				// Starts empty so that node types other than package, view or class leave it empty
				// and lead to the CommandDefault below.
				String com_string = "";
			
				// Node types 3 and 1 refresh a branch, node type 4 a single element.
				if ( treeItem.getNodetype() == Information.PACKAGE_NODE || treeItem.getNodetype() == Information.VIEW_NODE ) {
					// For package or view node 12 this gives "ModelBranch=12"; class node 12 gives
					// "ModelElement=12".
					com_string = new StringBuilder("ModelBranch=").append(Integer.toString(treeItem.getNodeID())).toString();					
				} else if ( treeItem.getNodetype() == Information.CLASS_NODE ) {
					com_string = new StringBuilder("ModelElement=").append(Integer.toString(treeItem.getNodeID())).toString();
				}
					
				// Reached with an empty string for attribute, operation, diagram or any other node
				// type.
				if ( (com_string == null) || com_string.equalsIgnoreCase("") ) {
					return new CommandDefault();
				}
					
				// treeobj is passed for two parameters; their separate roles are defined by
				// CommandRefreshModelBanch.
				commandObject =  new CommandRefreshModelBanch(com_string, treeobj, treeobj,false);				
				return commandObject;
			}	
				
			// Call "Refresh Model Explorer view" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("refresh_model_explorer") ) {
				// The boolean tells the two reload keys apart: false for refresh_model_explorer,
				// true for reload_uml_model below.
				commandObject =  new CommandReloadTreeView(false);				
				return commandObject;
			}	
					
			// Call "Reload UML model" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("reload_uml_model") ) {
				commandObject =  new CommandReloadTreeView(true);				
				return commandObject;
			}	
						
			// Call "Build" build command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("build") ) {
				// Build, debug and run each get their own command class holding the tree object.
				commandObject =  new CommandBuild(treeobj);				
				return commandObject;
			}	
					
			// Call "Debug" build command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("debug") ) {
				commandObject =  new CommandDebug(treeobj);				
				return commandObject;
			}	
					
			// Call "Run" build command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("run") ) {
				commandObject =  new CommandRun(treeobj);				
				return commandObject;
			}	
					
			// Call "Property" Command 
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("property") ) {
				// parentID keeps 0 unless the node is an attribute or an operation.
				String cmdString = "";
				int nodeID = 0;
				int parentID = 0;

				// Node type picks the dialog name; any type not listed, such as a package or view,
				// falls to the default PKG dialog.
				switch (treeItem.getNodetype())	{
					// Attribute.
					case Information.ATTRIBUTE_NODE :	
						cmdString = "Dlg=ATT;";
						nodeID = treeItem.getNodeID();
						// Attributes also send their parent's node ID, read through
						// treeobj.getParent().getModelItem(), so the parent and its model item
						// must exist.
						parentID = treeobj.getParent().getModelItem().getNodeID();
						break;
					// Operation	
					case Information.OPERATION_NODE :	
						cmdString = "Dlg=OP;";
						nodeID = treeItem.getNodeID();
						// Same parent lookup as for attributes.
						parentID = treeobj.getParent().getModelItem().getNodeID();
						break;
					// Diagram
					case Information.DIAGRAM_NODE :
						// Diagrams and elements send only their own ID and keep pid=0.
						cmdString = "Dlg=DGM;";
						nodeID = treeItem.getNodeID();
						break;
					// Element	
					case Information.CLASS_NODE :
						cmdString = "Dlg=ELM;";
						nodeID = treeItem.getNodeID();
						break;
					// Package		
					default	   	:
						cmdString = "Dlg=PKG;";
						nodeID = treeItem.getNodeID();
						break;
				}
							
				// For attribute 15 under class 9 the result is
				// "Form={Dlg=ATT;hwnd=;id=15;pid=9;}"; for package 3 it is
				// "Form={Dlg=PKG;hwnd=;id=3;pid=0;}".
				String showEADlgCommand = new StringBuilder("Form={")
										  .append(cmdString)
										  .append("hwnd=;id=")
										  .append(Integer.toString(nodeID))
										  .append(";pid=")
										  .append(Integer.toString(parentID))
										  .append(";}")
										  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}
					
			// Call "About" Command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("about") ) {
				// Keyed like the others, so the about dialog also needs a connection and a tree
				// object with a model item.
				return new CommandShowAboutDialog(treeobj);
			}
						
			//Call "Operations" commad of Property command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("operations") ) {
				int id = 0;
				String cmd = "";
				int idParent = 0;
								
				// Unlike the property key, the selected node is sent as the parent and id is fixed
				// at 0; node 12 gives "Form={Dlg=OP;hwnd=;id=0;pid=12;}".
				cmd = "Dlg=OP;";
				id=0;
				idParent = treeItem.getNodeID();				
									
				cmd = ("Form={")
			   		  .concat(cmd)
			   		  .concat("hwnd=;id=")
			   		  .concat(Integer.toString(id))
			   		  .concat(";pid=")
			   		  .concat(Integer.toString(idParent))
			   		  .concat(";}");
							
				commandObject = new CommandShowEADialog(treeobj, cmd);
							
				return commandObject;
			}
						
			// Call "Attributes" commad of Property command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("attributes") ) {
				int id = 0;
				String cmd = "";
				int idParent = 0;
								
				// Mirrors the operations branch with the ATT dialog: node 12 gives
				// "Form={Dlg=ATT;hwnd=;id=0;pid=12;}".
				cmd = "Dlg=ATT;";
				id=0;
				idParent = treeItem.getNodeID();				
									
				cmd = ("Form={")
			   		  .concat(cmd)
			   		  .concat("hwnd=;id=")
			   		  .concat(Integer.toString(id))
			   		  .concat(";pid=")
			   		  .concat(Integer.toString(idParent))
			   		  .concat(";}");
							
				commandObject = new CommandShowEADialog(treeobj, cmd);
							
				return commandObject;
			}
								
			// Call "Add model by the wizard" command.
			if ( treeItem != null && menuItem.getKey().equalsIgnoreCase("add_model_by_wizard") ) {
				// Uses the common id= pattern with the ADDPKGWIZ dialog.
				String showEADlgCommand = new StringBuilder("Form={Dlg=ADDPKGWIZ;hwnd=;id=")
						  						  .append(treeItem.getNodeID())
						  						  .append(";}")
						  						  .toString();
				commandObject = new CommandShowEADialog(treeobj, showEADlgCommand);
				return commandObject;
			}		
			
			// Reached when treeItem is null or the key matched none of the branches.
			return new CommandDefault();
		}
					
		// Reached only when treeobj or menuItem is null.
		return new CommandDefault();			
    }
}
