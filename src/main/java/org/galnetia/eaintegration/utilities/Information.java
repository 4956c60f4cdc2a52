/*
 * Holds the integration's shared constants: required release numbers, status codes, node kinds,
 * image ids, view codes, refresh and sync options, an Eclipse version requirement and a table
 * describing a context menu. Most fields are static final primitives or strings, which Java
 * inlines into callers at compile time, so changing one means rebuilding those callers.
 * APP_DATA_FOLDER is the only field that can be reassigned at runtime. The menu table links its
 * rows to one another through id strings in the third and fifth columns.
 */
package org.galnetia.eaintegration.utilities;

public class Information {
    public static final int RequiredReleaseNo = 799;
    /**
     * Import-file support needs a release one above the general minimum: 800 against 799.
     */
    public static final int ImportFileRequiredReleaseNo = 800;
    
    /**
     * Six consecutive codes from 0 to 5; nothing here gives them a meaning beyond their numbers.
     */
    public static final int EA_STATUS_0 = 0;
    public static final int EA_STATUS_1 = 1;
    public static final int EA_STATUS_2 = 2;
    public static final int EA_STATUS_3 = 3;
    public static final int EA_STATUS_4 = 4;
    public static final int EA_STATUS_5 = 5;
    
    /**
     * This id is negative, which keeps it apart from the non-negative node kinds and image ids
     * below.
     */
    public static final int ENTER_KEY_NODE_ID = -100;
    public static final int INITIAL_NODE_IMAGE_ID = 0;
    
    /**
     * Node kinds count up from 0 for the root to 6 for attributes, so a new kind needs a value
     * that is not already taken.
     */
    public static final int ROOT_NODE = 0;
    public static final int VIEW_NODE = 1;
    public static final int DIAGRAM_NODE = 2;
    public static final int PACKAGE_NODE = 3;
    public static final int CLASS_NODE = 4;
    public static final int OPERATION_NODE = 5;
    public static final int ATTRIBUTE_NODE = 6;
    
    /**
     * This shares the value 4 with CLASS_NODE, but the two belong to different groups of
     * constants.
     */
    public static final int UNLINKED_PACKAGE_IMAGE_ID = 4;
    
    public static final int ELEMENT_SHOW_PACKAGEEXPLORER = 0;
    public static final int ELEMENT_SHOW_SOURCECODE = 1;
    public static final int ELEMENT_SHOW_HIERARCHY = 2;
    public static final int ELEMENT_IMPORTFILE = 3;
    
    public static final int RECENT_FILES_LIST_MAX = 5;
    /**
     * This is the only non-final field here, so it is shared mutable state and readers see
     * whatever value was last assigned.
     */
    public static String APP_DATA_FOLDER = "";
    
    public static final String COMPANY_SPARXSYSTEMS_WEB = "http://www.vendor.example";
    public static final String BLANK_URL = "about:blank";
    /**
     * The log file uses a fixed absolute Windows-style path, so its location does not depend on
     * the app data folder above.
     */
    public static final String LOG_FILE_PATH = "c:\\EclipseIntegration.log";    
    
    // values for refresh options
    public static final int OPTION_REFRESH_WHOLE_MODEL   = 1;
    /**
     * Refresh choices take 1 to 3 and synchronization choices take 4 and 5 from one numbering, so
     * no two options share a value.
     */
    public static final int OPTION_REFRESH_CURRENT_PACKAGE = 2;
    public static final int OPTION_REFRESH_NOT = 3;
    public static final int OPTION_SYN_MANUAL = 4;
    public static final int OPTION_SYN_AUTO = 5;
    
    public static final String DefaultLanguage = "Java";
    
    /**
     * The same requirement is kept as a double and as a three-part string, and changing one means
     * changing the other to match.
     */
    public static final double Required_Eclipse_version = 3.1;
    public static final String Required_Eclipse_version_full = "3.1.0";
    public static final int Version_Check_Available = 1;
    public static final int Version_Check_Unknown = 0;
    public static final int Version_Check_Unavailable = -1;
    
    
    /**
     * Each row holds five strings. The first is null in every row. The second is an optional
     * single letter. The third is the id of the row it nests under, or null at top level. The
     * fourth is an optional digit from 0 to 5. The fifth is the row's own id. All ids are
     * distinct, and every parent row comes before its children. For example, report_rtf nests
     * under generate_doc, which nests under current_package, giving three levels. Separators are
     * ordinary rows with numbered ids, so their ids stay unique.
     */
    public static final String[][] POPUP_MENU_ITEMS = {
        { null, "K", null, null, "entry_licence_key" },
        { null, "U", null, "0", "view_uml" }, 
        { null, "V", null, null, "view_code" }, 
        { null, "O", null, "1", "open_in_ea_1" }, 
        { null, "O", null, "1", "open_in_ea_2" },
        { null, null, null, null, "separator1" }, 
        { null, "A", null, null, "add" }, 
        { null, "P", "add", null, "new_package" }, 
        { null, "E", "add", null, "new_element" }, 
        { null, "D", "add", null, "new_diagram" }, 
        { null, null, "add", null, "separator16" }, 
        { null, null, "add", null, "add_model_by_wizard" }, 
        { null, "P", null, null, "current_package" }, 
        { null, null, "current_package", null, "generate_doc" }, 
        { null, null, "generate_doc", null, "report_rtf" }, 
        { null, null, "generate_doc", null, "report_html" }, 
        { null, null, "current_package", null, "apply_mda_transform" }, 
        { null, null, "current_package", null, "separator7" }, 
        { null, null, "current_package", null, "manage_beasline" }, 
        { null, null, "current_package", null, "separator8" }, 
        { null, null, "current_package", null, "import_xmi" }, 
        { null, null, "current_package", null, "export_xmi" }, 
        { null, null, "current_package", null, "separator9" }, 
        { null, "I", "current_package", null, "import_link_to_eproject" }, 
        { null, "L", "current_package", null, "link_exist_u_package_to_eproject" }, 
        { null, "l", "current_package", null, "unlink_eproject" }, 
        { null, null, null, null, "version_control" }, 
        { null, null, "version_control", null, "config_package" }, 
        { null, null, "version_control", null, "check_in_branch" }, 
        { null, null, "version_control", null, "check_in" }, 
        { null, null, "version_control", null, "check_out" }, 
        { null, null, "version_control", null, "undo_check_out" }, 
        { null, null, "version_control", null, "separator10" }, 
        { null, null, "version_control", null, "get_latest" }, 
        { null, null, "version_control", null, "get_all_latest" }, 
        { null, null, "version_control", null, "put_latest" }, 
        { null, null, "version_control", null, "separator11" }, 
        { null, null, "version_control", null, "file_property" }, 
        { null, null, "version_control", null, "file_history" }, 
        { null, null, "version_control", null, "separator12" }, 
        { null, null, "version_control", null, "get_package" }, 
        { null, null, "version_control", null, "version_control_options" }, 
        { null, null, "version_control", null, "work_offline" }, 
        { null, "X", null, null, "xml_services" }, 
        { null, null, "xml_services", null, "import_wsdl_file" }, 
        { null, null, "xml_services", null, "generate_wsdl_file" }, 
        { null, null, "xml_services", null, "separator13" }, 
        { null, null, "xml_services", null, "import_xml_schema" }, 
        { null, null, "xml_services", null, "generate_xml_schema" }, 
        { null, null, null, null, "code_services" }, 
        { null, null, "code_services", null, "syn_with_code" }, 
        { null, null, "code_services", null, "syn_with_project_dir" }, 
        { null, null, "code_services", null, "separator14" }, 
        { null, null, "code_services", null, "import_dir" }, 
        { null, null, "code_services", null, "import_b_module" },             
        { null, null, "code_services", null, "import_ddl_from_odbc" }, 
        { null, null, "code_services", null, "separator15" }, 
        { null, null, "code_services", null, "generate_package" }, 
        { null, null, "code_services", null, "generate_code" }, 
        { null, null, "code_services", null, "generate_ddl" }, 
        { null, null, null, "4", "attributes" }, 
        { null, null, null, "5", "operations" }, 
        { null, null, null, null, "separator2" },
        { null, null, null, null, "find_in_hierarchy_view" },
        { null, null, null, null, "find_in_package_ex" },
        { null, null, null, null, "separator3" }, 
        { null, "f", null, null, "refresh_current_item" }, 
        { null, null, null, null, "refresh_model_explorer" }, 
        { null, null, null, null, "reload_uml_model" },         
        { null, null, null, null, "separator5" }, 
        { null, "u", null, null, "build" }, 
        { null, "D", null, null, "debug" }, 
        { null, "R", null, "2", "run" },         
        { null, null, null, null, "separator6" }, 
        { null, "r", null, "3", "property" }, 
        { null, "t", null, null, "about" } }; 
}
