/*
 * Holds the plugin's fixed interface and log text as public static final String constants, plus
 * one String array of popup-menu labels, with no methods and no state that changes. Other code
 * reads these fields directly, so each value is exactly the literal shown. Several strings carry
 * brace-numbered placeholders such as {0} and {1}. Others begin or end with a space so that a
 * name, number or version can be joined to them. The expired-trial text holds HTML tags, so it
 * displays as intended only where HTML is rendered.
 */
package org.galnetia.eaintegration.utilities;

/**
 *         This class contains string constants used by the plugin.
 */
public class Resources {

	/**
	 * Labels are listed in menu order, with null entries between groups where menu separators
	 * usually go, and an ampersand before the letter that serves as the keyboard mnemonic. The
	 * array has a fixed length and order, so any code that maps positions to actions would see
	 * every later label move if one entry were added or removed. The open label fills two
	 * consecutive slots with identical text, so a lookup by text alone cannot tell those two
	 * entries apart.
	 */
	public static final String[] POPUP_MENU_ITEMS_TEXT = new String[] {
			// Popup menu
			"Enter Licence &Key", "View &UML", "&View Code", "&Open in Enterprise Architect", "&Open in Enterprise Architect", null,
			"&Add", "New &Package", "New &Element", "New &Diagram", null, "Add Model using Wizard", "Current &Package",
			"Documentation", "Rich Text Format(RTF) Report", "HTML Report", "Apply MDA Transform", null,
			"Manage Baseline", null, "Import XMI", "Export XMI", null,
			"&Import Eclipse Projects", "&Link this Package to an Eclipse Project", "Un&link Eclipse Project", "Version Control",
			"Configure Package...", "Check In Branch", "Check In...", "Check Out...", "Undo Check Out...", null, "Get Latest...",
			"Get All Latest", "Put Latest...", null, "File Properties...", "File History...", null, "Get Package...",
			"Version Control Options...", "Work Offline", "&XML Services", "Import WSDL File", "Generate WSDL File", null,
			"Import XML Schema", "Generate XML Schema", "Code Services", "Synchronize with Code",
			"Synchronize with Project Directory", null, "Import Directory", "Import Binary Module", "Import DDL from ODBC", null,
			"Generate Package", "Generate Code", "Generate DDL", "Attributes", "Operations", null, "Find in Hierarchy View",
			"Find in Package Explorer", null, "Re&fresh Current Item", "Refresh Model Explorer", "Reload UML Model", null, "B&uild",
			"&Debug", "&Run", null, "P&roperties", "Abou&t" };

	public static final String IMPORT_LINK_DLG_TITLE = "Connect Project";
	/**
	 * The embedded \n splits the prompt into two lines wherever newlines are honored, which keeps
	 * the note about child packages on its own line.
	 */
	public static final String IMPORT_LINK_DLG_PROMPT = "Select one or more Eclipse projects to import under the current package. \n(Enterprise Architect will create a child package for each selected project)";

	public static final String SELECT_AN_UNASSIGNED_VS_PROJECT_TO_LINK_TO =
			"Select an Eclipse project to link to the current package";

	public static final String SYNCHRONIZTION_ONLY_AVAILABLE = "Synchronization only available on packages representing connected projects";

	public static final String THIS_EA_ELEMENT_IS_NOT_PART_OF = "This EA element is not part of a package connected to an Eclipse project";

	/**
	 * The message only asks for a new file name and offers no way to overwrite the existing one.
	 */
	public static final String EXISTING_FILES_MAY_NOT =	"Existing files may not be overwritten. Please type the name of a new file.";
	
	public static final String MEG_DLG_TITLE_ERROR = "Error";
	
	public static final String THERE_IS_NO_SELECTED_FILE = "Please select a file first.";

	/**
	 * Same wording as TREE_VIEW_PART__SELECTED_FILE_MAY_NOT further down, but the two are separate
	 * constants, so editing one leaves the other unchanged.
	 */
	public static final String SELECTED_FILE_MAY_NOT = "The selected file doesn't exist.";

	public static final String LOG_ERROR_MSG_CANNOT_LOAD_UML_WITHOUT_EA = 
			"Unable to start Enterprise Architect.";
	
	public static final String ERROR_MSG_CANNOT_OPEN_EA_FILE =
			"Error opening Enterprise Architect project file.";

	public static final String LOG_ERROR_MSG_CANNOT_LOADING_EA_MODEL =
			"Error loading Enterprise Architect Model";

	public static final String LOG_ERROR_MSG_CANNOT_SET_MODEL_CONTENT =
			"Error loading XML model content";

	public static final String LOG_ERROR_MSG_APP_CLOSE_WHEN_INITIALIZE_EA_MODEL =
			"Application closed during model initialization";

	public static final String ERROR_MSG_RESOURCES_INITIALIZATION = "Error initializing resources";

	public static final String LOG_ERROR_MSG_UNKNOWN_SCRIPT_COMMAND = "Unknown script command";

	public static final String ERROR_MSG_DND_CAN_ONLY_OPEN_ONE_EA_MODEL = "Please select only one Enterprise Architect model";

	/**
	 * Tells the user to wait while a model loads instead of replacing it, alongside the
	 * one-model-only and wrong-format messages on either side.
	 */
	public static final String ERROR_MSG_DND_CANNOT_NOT_SET_NEW_EA_MODEL_NOW = "Enterprise Architect Model being loaded - please wait";

	public static final String ERROR_MSG_DND_PLEASE_CHOOSE_AN_EA_MODEL = "Incompatible file format. Please select an Enterprise Architect (EAP) file";

	/**
	 * Ends with a space right after "port", so it reads as complete only once the port number is
	 * appended, as in "Error creating Web Server at port 8080".
	 */
	public static final String LOG_ERROR_MSG_UNAVAILABLE_PORT = "Error creating Web Server at port ";

	/**
	 * The trailing space leaves room for the image name to follow directly.
	 */
	public static final String LOG_ERROR_MSG_CANNOT_FIND_IMAGE = "Cannot find image ";

	public static final String LOG_ERROR_MSG_CANNOT_FIND_APP_DATA_FOLDER = "Cannot find folder EclipseLink";

	public static final String LOG_ERROR_MSG_CANNOT_FIND_PROJECT = "Cannot find project";

	public static final String LOG_ERROR_MSG_CANNOT_FIND_ECLIPSE_PACKAGE_EXPLORER = "Cannot find Package Explorer";

	public static final String LOG_ERROR_MSG_CANNOT_FIND_ECLIPSE_HIERARCHY_VIEW = "Cannot find Hierarchy view";

	public static final String LOG_ERROR_MSG_SEARCH_ERROR = "Search error";

	public static final String LOG_ERROR_MSG_INITIAL_MENU_TEXT = "String Resource is damaged.";

	/**
	 * Starts with a space and has no subject, so it reads as a sentence only once a product name
	 * is placed in front of it; each doubled \n separates paragraphs, and the text ends with a
	 * yes/no question about entering a key now.
	 */
	public static final String ERROR_MSG_TRIAL_HAS_EXPIRED = " trial has expired. You can purchase a license key at www.vendor.example.\n\nPlease note that MDG Integration key will register both MDG Link and MDG Integration for Eclipse.\n\nThank you for trialling this product.\n\nDo you have a licence key you would like to enter now?";

	public static final String LOG_ERROR_EXTERNAL_ACTION_UNKNOWN_ID = "Unknown ID";

	public static final String LOG_ERROR_EXTERNAL_ACTION_UNKNOWN_POSITION = "Unknown position";

	public static final String LOG_ERROR_EXTERNAL_ACTION_UNKNOWN_NODE = "Cannot find such node";

	public static final String REFRESH_MODEL = "Refresh Model";

	/**
	 * {0} is the slot for the item's name; THE_ITEM_HAS_BEEN_DELETED_FROM_EA_MODEL2 below gives
	 * the same message without any placeholder.
	 */
	public static final String THE_ITEM_HAS_BEEN_DELETED_FROM_EA_MODEL = "The item {0} has been deleted from the model.";
	
	public static final String THE_ITEM_HAS_BEEN_DELETED_FROM_EA_MODEL2 = "The item has been deleted from the model.";

	public static final String ATTACH_EA_DLG_TITLE_TEXT = "Open an UML Model";

	public static final String ATTACH_EA_DLG_TEXT_STRING = "To use MDG Integration, you need to open an Enterprise Architect model. Once you have opened a model, you can link your Eclipse Project(s) to UML Packages.";

	public static final String ATTACH_EA_DLG_TEXT_STRING_LINE_TWO = "Select what model you will open. You can use an existing model file, create a new one or create a connection to a server based repository.";

	public static final String ATTACH_EA_DLG_BUTTON_OPEN_AS_DEFAULT_TEXT = "Open current EAP file as default UML Model";

	public static final String ATTACH_EA_DLG_GROUP_TEXT = "Select Model";

	public static final String ATTACH_EA_DLG_BUTTON_ATTACH_RECENT_TEXT = "Open a recent Model";

	public static final String ATTACH_EA_DLG_BUTTON_ATTACH_EXIST_TEXT = "Open an Existing Model";

	public static final String ATTACH_EA_DLG_BUTTON_CREAT_NEW_TEXT = "Create a New Model";

	public static final String ATTACH_EA_DLG_BUTTON_CONN_SERVER_TEXT = "Connect to a Server Repository";

	public static final String ATTACH_EA_DLG_DEFAULT_STATUS_TEXT = "Please select a file";

	public static final String ABOUT_DLG_TITLE = "About {0}";

	// Version Integration
	public static final String ABOUT_DLG_PRODUCT_NAME_INI_TEXT = "Product Name ";

	public static final String ABOUT_DLG_VERSION_INI_TEXT = "Version ";

	public static final String ABOUT_DLG_VERSION_TEXT = "Version {0}";

	public static final String ABOUT_DLG_COPYRIGHT_INI_TEXT = "Copyright";

	public static final String ABOUT_DLG_COMPANY_NAME_INI_TEXT = "Company Name";

	public static final String ABOUT_DLG_LICENCE_INI_TEXT = "Licence";

	public static final String ABOUT_DLG_BUTTON_ENTRY_KEY = "Enter Key";

	public static final String ABOUT_DLG_BUTTON_CONTINUE_TRIAL = "Continue Trial";

	/**
	 * With 12 in the {0} slot this reads "Trial Version: 12 days remaining."
	 */
	public static final String TRIAL_VERSION_DAYS_REMAINING = "Trial Version: {0} days remaining.";
	
	public static final String REGISTERED = "Registered";
	
	/**
	 * Has two placeholders: {0} takes the required build and {1} the product name, in that order.
	 */
	public static final String ERROR_MSG_EA_BUILD = "Enterprise Architect build {0} or higher is required to use {1}";

	// Assembly Integeration
	public static final String ABOUT_DLG_ASSEMBLY_TITLE = "Enterprise Architect";

	public static final String ABOUT_DLG_ASSEMBLY_DESCRIPTION = "";

	public static final String ABOUT_DLG_ASSEMBLY_COMFIGURATION = "";

	public static final String ABOUT_DLG_ASSEMBLY_COMPANY = "Acme Modeling Co";

	public static final String ABOUT_DLG_ASSEMBLY_PRODUCT = "MDG Integration for Eclipse";

	public static final String ABOUT_DLG_ASSEMBLY_COPYRIGHT = "Copyright © 2006";

	public static final String ABOUT_DLG_ASSEMBLY_TRADEMARK = "";

	public static final String ABOUT_DLG_ASSEMBLY_CULTURE = "";

	public static final String ABOUT_DLG_ASSEMBLY_VERSION = "1.0.0";

	public static final String CONNECT_ECLIPSE_PROJECTS_DLG_BUTTON_SELECT_ALL_TEXT = "Select All";

	public static final String CONNECT_ECLIPSE_PROJECTS_DLG_BUTTON_SELECT_NONE_TEXT = "Select None";

	public static final String BUTTON_OK_TEXT = "OK";

	public static final String BUTTON_CANCEL_TEXT = "Cancel";

	/**
	 * TreeViewPart string resources
	 */
	public static final String TREE_VIEW_PART_ERROR_PAGE_TEXT = "This view is disabled due to an error loading resources";

	/**
	 * Same text as MEG_DLG_TITLE_ERROR, but the two are independent constants, so changing one
	 * does not change the other.
	 */
	public static final String TREE_VIEW_PART_ERROR_DLG_TITLE = "Error";

	public static final String TREE_VIEW_PART_NO_SELECTED_FILE = "No file is selected";

	public static final String TREE_VIEW_PART_SELECTION_IS_NOT_FILE = "Invalid file";

	public static final String TREE_VIEW_PART__SELECTED_FILE_MAY_NOT = "The selected file doesn't exist.";

	public static final String TREE_OBJ_UNKNOWN_LABEL_TEXT = "Unknown";

	public static final String UNKNOWN_COMMAND = "Unknown command";

	/**
	 * The runs of dots are part of the literal text; the strings carry no counter or animation.
	 */
	public static final String LOADING_TREE_LABEL_CONNECT = "Connecting....";

	public static final String LOADING_TREE_LABEL_LOADING_UML_MODEL = "Loading UML Model.....";

	public static final String LOG_PLUGIN_SRAT = "Plugin starting......";

	public static final String LOG_PLUGIN_STOP = "Plugin Stopping......";

	public static final String LOG_PLUGIN_GET_RESOURCES = "Initialize Resources......";

	public static final String LOG_PLUGIN_FREE_RESOURCES = "Free Resources......";
	
	public static final String OPTION_DLG_TITLE = "MDG Integrate Options";
	
	public static final String OPTION_DLG_GROUP_CLOSE_EA_TITLE = "Switch to Eclipse on closing Enterprise Architect";
	
	/**
	 * The three close-behaviour choices are separate constants in display order: refresh the whole
	 * model, refresh only the current package, or refresh nothing.
	 */
	public static final String OPTION_DLG_GROUP_CLOSE_EA_OPNTION_1 = "Refresh Entire Model";
	
	public static final String OPTION_DLG_GROUP_CLOSE_EA_OPNTION_2 = "Refresh Current Package";
	
	public static final String OPTION_DLG_GROUP_CLOSE_EA_OPNTION_3 = "Do not Refresh Anything";
	
	public static final String OPTION_DLG_GROUP_SYN_CODE_TITLE = "Synchronize Model with Code";
	
	/**
	 * Together with the next constant, gives the two synchronization choices, manual and
	 * automatic.
	 */
	public static final String OPTION_DLG_GROUP_SYN_CODE_OPTION_1 = "Manual";
	
	public static final String OPTION_DLG_GROUP_SYN_CODE_OPTION_2 = "Automatically";
	
	public static final String MSG_BOX_TITLE_INFO = "Infomation";
	
	public static final String MSG_BOX_CONTENT_NO_INFO = "No information";
	
	public static final String WARNING_TITLE = "Warning";
	
	/**
	 * Begins with a space and has no subject, so a version string must be placed before it to form
	 * the warning.
	 */
	public static final String ECLIPSE_VERSION_WARNING_MSG = " or higher is required";
	
	// Trial is expired
	public static final String TRIAL_IS_EXPRIED ="" +
			" trial has <B>expired</B>. " +
			"<P>You can purchase a license key at <A HREF=\"http://www.vendor.example/products/mdg_integration_for_eclipse_purchase.html\" target=\"_blank\">www.vendor.example</A></P>" +
			"<P>Please note that the MDG Integration key will register both MDG Link and MDG Integration for Eclipse.</P>" +
			"<P>Thank you for trialling this product.</P>";
	
	public static final String ENTRY_KEY_NODE = "Click here to enter Licence";
	
	// For licence validation.
	public static final String DLG_LICENCE_TITLE = "Restart Enterprise Architect";
	
	/**
	 * Asks for a restart of the modeling tool before a key takes effect, with DLG_LICENCE_TITLE as
	 * its heading.
	 */
	public static final String DLG_LICENCE_MSG = "To validate license key, restart Enterprise Architect.";
	
	public static final String MONITOR_EA_CRASH = "EA is crashed.";
	
	public static final String MONITOR_EA_RESTART = "EA is restarting.";
}
