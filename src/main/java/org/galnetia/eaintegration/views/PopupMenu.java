package org.galnetia.eaintegration.views;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.galnetia.eaintegration.Application;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.commands.CommandFactory;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.views.internal.MenuItemContent;
import org.galnetia.eaintegration.views.internal.TreeObject;
import org.galnetia.eaintegration.views.internal.TreeParent;

/**
 *	We implement PopupMenu function by ourselves
 */
public class PopupMenu {
	
	/**
	 * These indexes match the field order that createItemContentByResource reads from each
	 * resource entry: title, accelerator, parent key, image ID, item ID.
	 */
	private static final int MENU_ITEM_TITLE	 	= 0;
	private static final int MENU_ITEM_ACCE 		= 1;
	private static final int MENU_ITEM_PARENT_KEY 	= 2;
	private static final int MENU_ITME_IMAGE_ID		= 3;
	private static final int MENU_ITEM_ID			= 4;
		
	private Composite 						window;					// Window that menu will popped by
	
	ArrayList<MenuItemContent> 				menuContentList;		// Menu structure
	private Menu							pMenu;
	
	private HashSet<String>					unvisibleSet;			// Record Menu invisible state
	private HashSet<String>					unEnableSet;			// Record Menu unenable state
	private HashSet<String>					ckeckMenuItemSet;		// Record Menu check state
	
	/**
	 * Maps a parent key to its children in resource order. An entry whose parent key is null is
	 * top level and appears only in menuContentList.
	 */
	private Hashtable<String, ArrayList<MenuItemContent>>	subMenuContent; // Store sub menu structure
	
	/**
	 * The tree node the menu was last customised for. Each selected command is created against
	 * this node, so customMenu must run before the menu is shown.
	 */
	private TreeObject     caller;
	
	/**
	 * Build a MenuItemContent from one resource entry
	 * @param itemResource - title, accelerator, parent key, image ID and item ID
	 * @return The item content, or null if the entry does not have five fields
	 */
	private MenuItemContent createItemContentByResource(String[] itemResource) {
		if ( itemResource.length != 5 ) return null;
		
		String text			= itemResource[0];
		String acc			= itemResource[1];
		String parentKey	= itemResource[2];
		// A field that does not parse gives -1, which createMenuItemForMenu treats as "no image".
		int 	imageID		= GeneralUtilities.getIntFromString(itemResource[3], -1);
		String key			= itemResource[4];
		
		return (new MenuItemContent(text, acc, parentKey, imageID, key));
	}
	
	/**
	 * Create Menu structure and screen it.
	 */
	public void createMenu() {
		
		// The menu is rebuilt from scratch each time, so visibility, enable and check changes from
		// customMenu take effect only when this runs.
		destroyMenuItem(pMenu);
		
		// Only top-level entries are added here. Children are attached recursively through
		// subMenuContent, so a child is never added twice.
		for ( int i = 0; i < menuContentList.size(); i++ ) {
			if ( menuContentList.get(i).getParentKey() == null ) {
				createMenuItemForMenu(getPopUpMenu(), menuContentList.get(i));
			}
		}
	}
	
	/**
	 * Create MenuItem
	 * @param menu - Parent Menu component
	 * @param content - Information of MenuItem
	 */
	private void createMenuItemForMenu(Menu menu, MenuItemContent content) {
		try {	
			// A hidden item is skipped together with its whole submenu, because the recursion
			// below never runs for it.
			if ( getVStatusBykey(content.getKey()) == false ) return;
						
			MenuItem mItem = null;
			// A null title marks a separator. Separators get no listener, enable state,
			// accelerator or image.
			if ( content.getText() == null ) {
				mItem = new MenuItem(menu, SWT.SEPARATOR);				
			}else {				
				// A checked item is created as SWT.CHECK instead of SWT.CASCADE. This is the only
				// way the check set reaches the widget.
				if ( getCheckedStatusBykey(content.getKey()) ) {
					mItem = new MenuItem(menu, SWT.CHECK);
					mItem.setSelection(true);
				}else {
					mItem = new MenuItem(menu, SWT.CASCADE);
				}
				
				mItem.setText(content.getText());
				if ( getEnableStatusBykey(content.getKey()) == false ) {
					mItem.setEnabled(false);
				}
				if ( content.getAcc() != null ) {
					// The accelerator is Ctrl plus the first character of the resource field. For
					// example, "S" becomes SWT.CTRL | 'S'.
					mItem.setAccelerator(SWT.CTRL|content.getAcc().charAt(0));
				}
				// Only IDs from 0 to getCount()-1 are looked up, and each is used as a string key.
				// For example, ID 3 becomes "3". The -1 default gets no image.
				if ( (content.getImageID() > -1) && (content.getImageID() < EclipsePlugin.menuIcons.getCount()) ) {
					mItem.setImage(EclipsePlugin.menuIcons.get(Integer.toString(content.getImageID())));
				}
				
				mItem.addSelectionListener(new MenuItemListener(window));
			}
			
			// Separators carry their content too. The listener reads this data back to pick the
			// command.
			mItem.setData(content);
				
			// A submenu is built whenever some entry names this item's key as its parent, so the
			// order of parents and children in the resource does not matter.
			if ( subMenuContent.get(content.getKey()) != null ) {
				Menu 	subMenu = new Menu(mItem);
				mItem.setMenu(subMenu);	
				ArrayList<MenuItemContent> sm = subMenuContent.get(content.getKey()); 
				for ( int j = 0; j < sm.size(); j++ ) {
					createMenuItemForMenu(subMenu, sm.get(j));
				}
			}
		}
		catch(Exception e) {
			Utils.Log("Error 1401 " + e.getMessage());
		}
		
	}
	
	/**
	 * Generate menuContentList
	 * @param list - Top menu list
	 * @param table - sub menu table
	 */
	private void setDataToMenuContentList(ArrayList<MenuItemContent> list, Hashtable<String, ArrayList<MenuItemContent>> table) {
		try {
			if (list == null) return;
	
			// Every entry goes into the flat list, children included. createMenu then filters for
			// top-level entries by their null parent key.
			for ( int index = 0; index < Information.POPUP_MENU_ITEMS.length; index++ ) {
				
				MenuItemContent temp = createItemContentByResource(Information.POPUP_MENU_ITEMS[index]);
				list.add(temp);
							
				if ( temp.getParentKey() != null ) {
	
					if ( table.get(temp.getParentKey()) == null ) {
						ArrayList<MenuItemContent> sub_Menu_list = new ArrayList<MenuItemContent>();
						table.put(temp.getParentKey(), sub_Menu_list);
					}
					ArrayList<MenuItemContent> sub_menu_array_list;
					sub_menu_array_list = table.get(temp.getParentKey());
						
					sub_menu_array_list.add(temp);
				}
			}
		}
		catch(Exception e) {
			Utils.Log("Error 1402 " + e.getMessage());
		}
		
	}
	
	/**
	 * Destroy MenuItem
	 * @param menu - Destroyed menu
	 */
	private void destroyMenuItem(Menu menu) {
		try {
			// Item 0 is taken each time because disposing it removes it from the menu. Any submenu
			// is emptied and disposed first, so nested menus are released bottom-up.
			while ( menu.getItemCount() > 0 ) {
				if ( menu.getItems()[0].getMenu() != null ) {
					destroyMenuItem(menu.getItems()[0].getMenu());
					menu.getItems()[0].getMenu().dispose();
				}
				menu.getItems()[0].dispose();
			}
		}
		catch(Exception e) {
			Utils.Log("Error 1403 " + e.getMessage());
		}
		
	}
	
	/**
	 * Fliter MenuItem
	 * @param obj - Treeobject
	 */
	public void customMenu(Object obj) {
		try {
			boolean isClassNode				= false;
			boolean isNode					= false;
			boolean isNamespace				= false;
			boolean isOperationNode			= false;
			boolean isAttributeNode			= false;
			boolean isViewInClassView		= false;
			boolean isProject				= false;
			boolean isDiagram				= false;
			boolean isRoot					= false;
			boolean isPackage				= false;
	
			boolean	hasNodes				= true;
			
			if ( obj instanceof TreeParent ) {
				TreeParent pObj = (TreeParent) obj;
				if ( pObj.hasChildren() ) {
					hasNodes = true;
				}
				else {
					hasNodes = true;
				}
			}
			
			// Every call records the node as caller, even when obj is null.
			TreeObject	tObject	= (TreeObject)obj;
			setCaller(tObject);
			
			if ( tObject != null ) {
				
				unvisibleSet.clear();
				unEnableSet.clear();
				ckeckMenuItemSet.clear();
				
				isNode = true;
			
				// Node type codes of the model item
				isProject = ( TreeUtils.getEclipseProject(tObject) == null )? false : true;
				isClassNode = ( tObject.getModelItem().getNodetype() == Information.CLASS_NODE )? true : false;
				isOperationNode = ( tObject.getModelItem().getNodetype() == Information.OPERATION_NODE )? true : false;
				isAttributeNode = ( tObject.getModelItem().getNodetype() == Information.ATTRIBUTE_NODE )? true : false;
				// Type 3 counts as both a namespace and a package. Type 1 counts only as a
				// namespace, so the XML service items below show for type 3 alone.
				isNamespace = ( (tObject.getModelItem().getNodetype() == Information.PACKAGE_NODE) || 
								(tObject.getModelItem().getNodetype() == Information.VIEW_NODE) )? true : false;
				isDiagram = ( tObject.getModelItem().getNodetype() == Information.DIAGRAM_NODE )? true : false;
				isRoot = ( tObject.getModelItem().getNodetype() == Information.ROOT_NODE )? true : false;
				isPackage = ( tObject.getModelItem().getNodetype() == Information.PACKAGE_NODE )? true : false;
			}
			
			// This is true only for project-linked class, operation, attribute or namespace nodes.
			isViewInClassView = (isProject)? (isClassNode | isOperationNode | isAttributeNode | isNamespace) : false;
			
			// Keys not mentioned stay visible, because they are absent from unvisibleSet. When a
			// key is set more than once, the last call decides.
			setVisibleForMenu((hasNodes & !isRoot),							"property");
			setVisibleForMenu(isNamespace,									"current_package");
			setVisibleForMenu((isClassNode | isNamespace),					"refresh_current_item");
			setVisibleForMenu(isRoot,										"refresh_model_explorer");
			setVisibleForMenu(isRoot,										"reload_uml_model");
			
			// separator
			setVisibleForMenu((isRoot | isNamespace),						"separator9");
			
			setVisibleForMenu((isNamespace & !isProject),					"link_exist_u_package_to_eproject");	// Link to Eclipse Project
			setVisibleForMenu((isNamespace & isProject),					"unlink_eproject");
			setVisibleForMenu(((isNamespace & !isProject) | isRoot),		"import_link_to_eproject");
			
			setVisibleForMenu((hasNodes & !isNamespace & !isOperationNode & !isAttributeNode),	"view_uml");
			
			setVisibleForMenu((isNamespace | isClassNode | isRoot),		"add");
			setVisibleForMenu((isNamespace | isRoot),						"new_package");
			setVisibleForMenu(isNamespace,									"new_element");
			setVisibleForMenu((isNamespace | isClassNode),					"new_diagram");
			
			// separator
			setVisibleForMenu(isNamespace,									"separator13");
			setVisibleForMenu(isNamespace,									"separator8");
			setVisibleForMenu(isNamespace,									"separator7");
			setVisibleForMenu(isNamespace,									"separator14");
			setVisibleForMenu(isNamespace,									"separator15");
			
			boolean r;
			r = hasNodes & !isOperationNode & !isAttributeNode & !isDiagram;
			setVisibleForMenu(r,	"separator1");
			r = isClassNode | isNamespace | isOperationNode | isAttributeNode;
			setVisibleForMenu(r,	"separator2");
			r = isProject &  ( isClassNode || isNamespace );
			setVisibleForMenu(r,	"separator3");
			r = isProject & isClassNode;
			setVisibleForMenu(r,	"separator4");
			
			setVisibleForMenu(false,	"open_in_ea_1");
			r = 		isNode;
			setVisibleForMenu(r,		"open_in_ea_2");
	    	r = isNamespace | ( isProject & isClassNode );
			setVisibleForMenu(r,																	"code_services");
			setVisibleForMenu((isProject & (isClassNode | isOperationNode |isAttributeNode)),	"view_code");
			setVisibleForMenu(isViewInClassView,													"find_in_hierarchy_view");
			setVisibleForMenu((isProject & isClassNode),											"find_in_package_ex");
			setVisibleForMenu(isNamespace,															"import_b_module");
			setVisibleForMenu((isNamespace & isProject),											"generate_package");
			setVisibleForMenu(isNamespace,															"import_dir");
			r = isProject & ( isNamespace | isClassNode );
			setVisibleForMenu(r,																	"syn_with_code");
			setVisibleForMenu((isProject & (isNamespace)),											"syn_with_project_dir");
			setVisibleForMenu(((isNamespace| isClassNode) & isProject),								"generate_code");
			setVisibleForMenu(isNamespace,															"import_ddl_from_odbc");
			setVisibleForMenu(isNamespace,															"generate_ddl");
			r = isProject & ( isNamespace || isClassNode );
			setVisibleForMenu(r,	"separator14");
			// This reads the visibility that was just set for syn_with_code, so it must stay after
			// that call. It overrides the earlier calls for separator14.
			r = getVStatusBykey("syn_with_code");
			setVisibleForMenu(r,	"separator14");
	
			setVisibleForMenu((isNamespace),														"generate_doc");
			
			setVisibleForMenu(isNamespace,															"report_rtf");
			setVisibleForMenu(isNamespace,															"report_html");
	    	setVisibleForMenu(isNamespace,															"apply_mda_transform");
			
			setVisibleForMenu(isPackage,													"xml_services");
			setVisibleForMenu(isPackage,													"import_wsdl_file");
			setVisibleForMenu(isPackage,													"generate_wsdl_file");
			setVisibleForMenu(isPackage,													"import_xml_schema");
			setVisibleForMenu(isPackage,													"generate_xml_schema");
			
			// This call comes after the first one, so it decides apply_mda_transform, which is also
			// shown for class nodes.
			setVisibleForMenu((isNamespace|isClassNode),						"apply_mda_transform");
			setVisibleForMenu(isNamespace,										"export_xmi");
			setVisibleForMenu(isNamespace,										"import_xmi");
			
			setVisibleForMenu(isProject,								"build");
			setVisibleForMenu(isProject,								"debug");
			setVisibleForMenu(isProject,								"run");
			// separator
		    setVisibleForMenu(isProject,								"separator5");		    
		    setVisibleForMenu(isProject,								"separator6");
			   		
		    // Version Control status switch
			if ( tObject != null && (tObject.getModelItem().getNodetype() == Information.VIEW_NODE
				|| tObject.getModelItem().getNodetype() == Information.PACKAGE_NODE)) {
				setVisibleForMenu(true,	"version_control");
				
				String okResult ="TRUE";

				// check to see if this model uses VC, and also we have permission to use it
				String parmStr = "{PkgID=" + tObject.getModelItem().getNodeID() + ";}";
				String packageStatus = Application.getInstance().customCommand("VCManager","GetPackageVCStatus",parmStr);				
				String privateModel = Application.getInstance().customCommand("VCManager","IsPrivateModel",parmStr);				
				String enableVersions = Application.getInstance().customCommand("VCManager","ModelUsesVC",parmStr);				
				String isVCOffline = Application.getInstance().customCommand("VCManager","IsVCOffline",parmStr);				
				
				String canConfigureVC = Application.getInstance().customCommand("SecManager",
						"HasPermission","{PermID=28}");
				String canUseVC = Application.getInstance().customCommand("SecManager","HasPermission","{PermID=29}");

				// Only an exact "TRUE" answer counts. A null result or any other text is treated
				// as false.
				boolean b_PrivateModel = (privateModel != null) && privateModel.compareTo(okResult) == 0;
				boolean b_EnableVersions = (enableVersions != null) && enableVersions.compareTo(okResult) == 0;
				boolean b_VCOffline = (isVCOffline != null) && isVCOffline.compareTo(okResult) == 0;
				boolean b_CanConfigureVC = (canConfigureVC != null) && canConfigureVC.compareTo(okResult) == 0;
				boolean b_CanUseVC = (canUseVC != null) && canUseVC.compareTo(okResult) == 0;
				
				// at least needs permission to use version control to configure package  
				setEnableForMenu(b_CanUseVC, "config_package");
				
				// if the model knows about Version control and we are online allow checkin with branch
				setEnableForMenu(b_CanUseVC && b_EnableVersions && !b_VCOffline, "check_in_branch");

				// we should be able to check in if we're in any checked out state
				setEnableForMenu(b_CanUseVC && !b_VCOffline &&
						   packageStatus != null 
				           && (packageStatus.compareTo("csIGotIt") == 0
				            || packageStatus.compareTo("csOfflineIGotIt") == 0), "check_in");
				
				// we should be able to check out if we're in either the checked in or offline not held states.
				setEnableForMenu(b_CanUseVC 
					&& packageStatus != null
					&& (packageStatus.compareTo("csCheckedIn") == 0
					|| packageStatus.compareTo("csOfflineIAintGotIt") == 0), "check_out");
					 
				// we should be able to undo checked out if we're just checked out
				setEnableForMenu(b_CanUseVC 
						&& !b_VCOffline &&
						packageStatus != null 
						&& packageStatus.compareTo("csIGotIt") == 0, "undo_check_out");
						
				// get the latest version for this package
				setEnableForMenu(b_PrivateModel && !b_VCOffline
				           && packageStatus != null
				           && (packageStatus.compareTo("csCheckedIn") == 0
				            || packageStatus.compareTo("csHesGotIt") == 0), "get_latest");

				// get the latest version for model
				setEnableForMenu(b_PrivateModel && !b_VCOffline &&
				                 b_EnableVersions, "get_all_latest");				
				
				// put the latest version for this package
				setEnableForMenu(b_CanUseVC && !b_VCOffline
				           && packageStatus != null
				           && packageStatus.compareTo("csIGotIt") == 0, "put_latest");				
				
				// enable file property choice when packageStatus is not csUncontrolled
				setEnableForMenu(b_CanUseVC && !b_VCOffline
				           && packageStatus != null
				           && packageStatus.compareTo("csUncontrolled") != 0, "file_property");	

				setEnableForMenu(b_CanUseVC && !b_VCOffline
				           && packageStatus != null
				           && packageStatus.compareTo("csUncontrolled") != 0, "file_history");	

				setEnableForMenu(b_CanUseVC
    			    && !b_VCOffline
		            && packageStatus != null
		            && (packageStatus.compareTo("csIGotIt") == 0
		             || packageStatus.compareTo("csOfflineIGotIt") == 0), "get_package");

				// Set the VC Configuration options to enabled only if we have permission to configure VC
				setEnableForMenu(b_CanConfigureVC, "version_control_options");
				setEnableForMenu(b_CanConfigureVC, "work_offline");				
				// The offline state is shown as a check mark. createMenuItemForMenu then builds
				// this entry as SWT.CHECK.
				setCheckForMenu(b_VCOffline, "work_offline");
			}
			else
				setVisibleForMenu(false,	"version_control");
			
			// Modules basline
			setVisibleForMenu(true,												"manage_beasline");
			
			setVisibleForMenu(true,											"about");
			
			// Licence key entry is only shown when the licence check does not return -1
			{
			// A result of -1 hides the licence key entry. Any other value shows it.
			int remain = Application.getInstance().checkLicence();
			if ( remain == -1 ) {
				setVisibleForMenu(false,										"entry_licence_key");
			}
			else {
				setVisibleForMenu(true,											"entry_licence_key");
			}
			}
			
			setVisibleForMenu(isClassNode,								"operations");
			setVisibleForMenu(isClassNode,								"attributes");
			
			// separator
			setVisibleForMenu(isNamespace,								"separator16");
			
			// Add UML Model by Wizard
			setVisibleForMenu(isNamespace,										"add_model_by_wizard");
				
			}
		catch(Exception e) {
			Utils.Log("Error 1404 " + e.getMessage());
		}
	}
	
	/**
	 * Set visibility for MenuItem
	 * @param visible - Visibility state
	 * @param key - MenuItem's  ID
	 */
	private void setVisibleForMenu(boolean visible, String key) {
		// Showing removes the key from the hidden set and hiding adds it. Repeating either call is
		// harmless.
		try {
			if ( visible ) {
				unvisibleSet.remove(key);
			}
			else {
				unvisibleSet.add(key);
			}
		} catch (Exception e) {
			Utils.Log("Error 1405 " + e.getMessage());
		}
	}
	
	/**
	 * Set Enable state for MenuItem
	 * @param enable - Enable stats
	 * @param key - MenuItem's ID
	 */
	private void setEnableForMenu(boolean enable, String key) {
		try {
			if ( enable ) {
				unEnableSet.remove(key);
			}
			else {
				unEnableSet.add(key);
			}
		} catch (Exception e) {
			Utils.Log("Error 1406 " + e.getMessage());
		}
	}
	
	/**
	 * Get visibility stats by key
	 * @param key - MenuItem's ID
	 * @return The visibility stats
	 */
	private boolean getVStatusBykey(String key) {
		// Unknown keys report visible, because only hidden keys are recorded.
		return(!unvisibleSet.contains(key));
	}
	
	/**
	 * Get Enable stats by key
	 * @param key - MenuItem's ID
	 * @return The enable stats, opened or discolor
	 */
	private boolean getEnableStatusBykey(String key) {
		// Unknown keys report enabled, because only disabled keys are recorded.
		return(!unEnableSet.contains(key));
	}

	/**
	 * Set select stats given by key
	 * @param checked - Select stats
	 * @param key - MenuItem's ID
	 */
	private void setCheckForMenu(boolean checked, String key) {
		// Unchecking a key that was never checked leaves the set unchanged.
		if ( checked ) {
			ckeckMenuItemSet.add(key);
		}
		else if ( ckeckMenuItemSet.contains(key) ) {
			ckeckMenuItemSet.remove(key);
		}
	}
	
	/**
	 * Get Menuitem's select state
	 * @param key - MenuItem's ID
	 * @return The select state
	 */
	private boolean getCheckedStatusBykey(String key) {
		// Unknown keys report unchecked.
		return ckeckMenuItemSet.contains(key);
	}
	
	/**
	 * Call back function for click on MenuItem
	 *
	 */
	class MenuItemListener implements SelectionListener {
		
		public MenuItemListener(Composite parent) {
			
		}
		
		public void widgetSelected(SelectionEvent event) {
			
			// Clicks are ignored until a node has been set through customMenu or setCaller.
			if ((caller != null) && (event.getSource() instanceof org.eclipse.swt.widgets.MenuItem)) {
				// The command is built from the selected item's content and the current caller,
				// then executed at once on the UI thread.
				CommandFactory.createCommand(caller, (MenuItemContent)((org.eclipse.swt.widgets.MenuItem)event.getSource()).getData()).execute();
			}
		}
		
		public void widgetDefaultSelected(SelectionEvent event) {}
	}
	
	/**
	 * Get PopupMenu
	 * @return PopupMenu
	 */
	public Menu getPopUpMenu() {
		return pMenu;
	}
	
	/**
	 * Constructor
	 * @param parent - Parent component
	 * @param display - Display
	 */
	public PopupMenu(Composite parent, Display display) {
		
		window = parent;
		
		caller = null;
			
		// The content structures are filled before the menu is created, so createMenu has entries
		// to walk.
		menuContentList = new ArrayList<MenuItemContent>();
		subMenuContent = new Hashtable<String, ArrayList<MenuItemContent>>();
		
		setDataToMenuContentList(menuContentList, subMenuContent);

		// The popup belongs to the parent's shell rather than to the parent control itself.
		pMenu = new Menu(window.getShell(), SWT.POP_UP);

		// The state sets must exist before createMenu. Each item consults them, and if they were
		// missing, every item would fail and only be logged.
		unvisibleSet = new HashSet<String>();
		unEnableSet = new HashSet<String>();
		ckeckMenuItemSet = new HashSet<String>();
		createMenu();
		
	}

	public TreeObject getCaller() {
		return caller;
	}

	public void setCaller(TreeObject tObject) {
		this.caller = tObject;
	}
}
