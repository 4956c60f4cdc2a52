/*
 * Hosts the model tree view. createPartControl initializes plugin resources, builds the tree
 * viewer, loads a project and attaches a right-click popup menu; if initialization fails, it shows
 * a read-only error text instead. State is shared through static fields on EclipsePlugin
 * (InitializationStatus, CurrentEaProject, ea_version, ea_user), which are set here and read by
 * later calls. Public entry points such as objectIcon, notifyOnClick, forumButton and
 * clickToCommand take string commands, find nodes in the viewer and run command objects. Most
 * methods wrap their work in a try block that logs a numbered message instead of throwing. dispose
 * stops loading, detaches listeners, disposes the menu and clears CurrentEaProject.
 */
package org.galnetia.eaintegration.views;

import java.io.File;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.galnetia.eaintegration.EclipsePlugin;
import org.galnetia.eaintegration.Launcher;
import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.commands.CommandOpenInEAEditUML;
import org.galnetia.eaintegration.commands.CommandSendCommandToEA;
import org.galnetia.eaintegration.commands.CommandShowEADialog;
import org.galnetia.eaintegration.commands.CommandViewSourceCode;
import org.galnetia.eaintegration.utilities.EAProject;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.Information;
import org.galnetia.eaintegration.utilities.WebClient;
import org.galnetia.eaintegration.views.internal.TreeObject;

/**
 * <pre>
 * ModelTreeViewPart is a plugin main view.
 * </pre>
 */
public class ModelTreeViewPart extends ViewPart {

    /**
     * The tree viewer is a core component in this plugin.
     */
    private EAModelTreeViewer viewer;

    /**
     * The error page.
     */
    private Text errorTextPage = null;

    /**
     * Create popup menu on treeviewer.
     */
    private PopupMenu popUpMenuObject;

    /**
     * The mouse right button.
     */
    private final int MOUSE_RIGHT_BUTTON = 3;

    /**
     * Tree view mouse listener.
     */
    private TreeViewMouseListener treeMouseListener;

    /**
     * mouse listener for tree.
     */
    class TreeViewMouseListener implements MouseListener {

        /**
         * Constructor.
         */
        public TreeViewMouseListener() {

        }

        /** Empty for interface  */
        public void mouseDoubleClick(MouseEvent e) {

        }

        /** Empty for interface  */
        public void mouseDown(MouseEvent e) {

        }

        /**
         * Create or show popup menu.
         */
        public void mouseUp(MouseEvent e) {
            // An exception while building or showing the menu is logged as Error 600 and not
            // passed on into the SWT event loop.
            try {
                // if is right click the mouse,it will pop up a menu
                if (e.button == MOUSE_RIGHT_BUTTON) {
                    // The menu is built for the viewer's current selection. An empty selection, or
                    // a first element that is not a TreeObject, yields null, and then no menu
                    // appears.
                    TreeObject obj = getSelectedTreeNode();
                    if (obj == null) {
                        return;
                    }
                    // popUpMenuObject is set only by addMenuToTree, so if that step failed, a
                    // right-click does nothing.
                    if (popUpMenuObject == null) {
                        return;
                    }

                    // No menu is shown while the viewer reports it is still loading, or for a
                    // model item with a negative id. For example, id -1 is ignored while id 0 gets
                    // a menu. customMenu is given the node before createMenu builds the menu.
                    if (viewer.inProcessOfLoading == false && obj instanceof TreeObject
                            && obj.getModelItem().getNodeID() >= 0) {
                        popUpMenuObject.customMenu(obj);
                        popUpMenuObject.createMenu();

                        // getPopUpMenu can still be null after createMenu, so it is checked before
                        // setVisible.
                        if (popUpMenuObject.getPopUpMenu() != null) {
                            popUpMenuObject.getPopUpMenu().setVisible(true);
                        }
                    }
                }
            } catch (Exception er) {
                Utils.Log("Error 600 " + er.getMessage());
            }
        }

    }

    /**
     * Constructor.
     */
    public ModelTreeViewPart() {
        // The viewer starts null. createPartControl builds it only while it is still null, so a
        // second call reuses the existing viewer.
        viewer = null;
    }

    /**
     * The details is displayed when get an error.
     */
    private void setErrorMessagePage(Composite parent, final String msg) {
        try {
            // A multi-line read-only child of parent. If creation throws, errorTextPage stays
            // null, which createPartControl checks before laying out.
            errorTextPage = new Text(parent, SWT.MULTI | SWT.READ_ONLY);
            errorTextPage.setText(msg);
        } catch (Exception e) {
            Utils.Log("Error 604 " + e.getMessage());
        }
    }

    /**
     * Create the EA model tree and its popup menu, or an error page if resources failed to load.
     */
    public void createPartControl(Composite parent) {

        try {

            // The result goes into the shared static InitializationStatus, which setFocus also
            // reads. It is recomputed on every createPartControl call.
            EclipsePlugin.InitializationStatus = EclipsePlugin.initialResource();
            if (!EclipsePlugin.InitializationStatus) {

                setErrorMessagePage(parent,
                        "This view is disabled due to an error loading resources");
                // Layout is requested only when the error text widget was actually created.
                if (errorTextPage != null) {
                    parent.layout(true);
                }
                return;
            }

            if (viewer == null) {
                // The viewer must exist before initialModelTree, which returns at once while
                // viewer is null. true is passed on as automaticLoading.
                viewer = new EAModelTreeViewer(parent, getSite());
                initialModelTree(true);
            }

            // The menu needs the SWT tree, so it is attached only when the viewer exposes one. It
            // is attached even if initialModelTree returned early.
            if (viewer.getTree() != null) {
                // Add the menu to viewer after the construction of tree control.
                addMenuToTree();
            }
        } catch (Exception e) {
            Utils.Log("Error 605 " + e.getMessage());
        }

    }

    /**
     * Add menu to tree.
     */
    private void addMenuToTree() {
        try {
            // The menu is tied to the tree control and the current display. Display.getCurrent is
            // non-null only on the UI thread.
            popUpMenuObject = new PopupMenu(viewer.getTree(), Display.getCurrent());
            treeMouseListener = new TreeViewMouseListener();
            // The listener is kept in treeMouseListener so that dispose can remove the same
            // instance.
            viewer.getTree().addMouseListener(treeMouseListener);
        } catch (Exception e) {
            Utils.Log("Error 606 " + e.getMessage());
        }
    }

    /**
     * SetFocus method.
     */
    public void setFocus() {
        try {
            // Focus is passed on only when initialization succeeded and a viewer exists. When the
            // error page is shown, nothing is focused here.
            if (EclipsePlugin.InitializationStatus && viewer != null) {
                viewer.getControl().setFocus();
            }
        } catch (Exception e) {
            Utils.Log("Error 607 " + e.getMessage());
        }
    }

    /**
     * Open browser window in tree view.
     */
    public void openBrowseInTreeView() {
        try {

            // Nothing is opened for these combinations of the shared ea_version and ea_user
            // values. The first pair is the one that openBrowseInTreeViewWithRegistryMessage
            // handles instead.
            if (EclipsePlugin.ea_version == 0
                    || EclipsePlugin.ea_user == 3) {
                return;
            }
            if (EclipsePlugin.ea_version == 5
                    || EclipsePlugin.ea_user == 5) {
                return;
            }

            // A browser editor is opened only when a project is loaded. The default index URL is
            // set only if the active editor shows a browser and the web client port is above zero,
            // so port 0 leaves the page unset.
            if (EclipsePlugin.CurrentEaProject != null) {
                Launcher.openBrowserEditor();
                if (Launcher.findActiveEditor() != null
                        && Launcher.findActiveEditor().hasVisibleBrowser()
                        && WebClient.getClent().getPort() > 0) {
                    // Active the first time browse in view.
                    Launcher.findActiveEditor()
                            .setURL(WebClient.getDefaultIndexUrl());
                }

            }
        } catch (Exception e) {
            Utils.Log("Error 608 " + e.getMessage());
        }
    }

    /**
     * Return selected tree object in tree.
     */
    public TreeObject getSelectedTreeNode() {
        try {
            // Throws if viewer is null or the selection is not structured. The catch turns both
            // cases into a logged Error 609 and a null result. An empty selection also gives null.
            ISelection selection = viewer.getSelection();
            Object obj = ((IStructuredSelection) selection).getFirstElement();
            if (obj instanceof TreeObject) {
                return (TreeObject) obj;
            } else {
                return null;
            }
        } catch (Exception e) {
            Utils.Log("Error 609 " + e.getMessage());
            return null;
        }

    }

    /**
     * Returns the viewer, which is null until createPartControl builds it, and stays null if
     * resource initialization failed.
     */
    public EAModelTreeViewer getTreeViewer() {
        return viewer;
    }

    /**
     * Add a open event for model tree view part.
     */
    public void initialModelTree(boolean automaticLoading) {
        try {
            // Nothing happens before the viewer exists, so no project is opened without a tree to
            // show it.
            if (viewer == null) {
                return;
            }

            EAProject tempProject = null;
            // A null project returns early and leaves CurrentEaProject as it was.
            tempProject = EAProject.createEaProjectInsance(automaticLoading);
            if (tempProject == null) {
                return;
            }

            // CurrentEaProject is set before the file check, so it stays set to this project even
            // if the path is rejected below.
            EclipsePlugin.CurrentEaProject = tempProject;

            // The path is handed to RecentOpenedManager before it is validated, so even a path
            // that fails checkEAFile is passed on.
            RecentOpenedManager.wrtiteRecentOpenFileList(EclipsePlugin.CurrentEaProject
                    .getEAProjectPath());

            // On failure, checkEAFile has already shown an error dialog and the tree is not
            // loaded.
            if (checkEAFile(EclipsePlugin.CurrentEaProject.getEAProjectPath()) == false) {
                return;
            }

            // firstLoadingTree receives a runnable that opens the browser view. When it runs is up
            // to EAModelTreeViewer.
            viewer.firstLoadingTree(new Runnable() {
                public void run() {
                    openBrowseInTreeView();
                }

            });

        } catch (Exception e) {
            Utils.Log("Error 610 " + e.getMessage());
        }
    }

    /**
     * Perform any clean-up required when disposing of view.
     */
    public void dispose() {

        try {

            // Stop any tree loading still in progress.
            if (viewer != null && viewer.getTreeLoader() != null) {
                // Stopping the tree loader is the first step, ahead of removing listeners and the
                // menu.
                viewer.getTreeLoader().stopLoadingTreeWhenCloseView();
            }

            // The tree may already be disposed when the view closes, so the listener is removed
            // only from a live tree.
            if (viewer != null && treeMouseListener != null && viewer.getTree() != null
                    && viewer.getTree().isDisposed() == false) {

                viewer.getTree().removeMouseListener(treeMouseListener);
            }

            if (viewer != null && viewer.getDoubleClickListenser() != null) {
                viewer.removeDoubleClickListener(viewer.getDoubleClickListenser());
            }

            // The menu is disposed only if it exists and has not been disposed already.
            if (popUpMenuObject != null && popUpMenuObject.getPopUpMenu() != null
                    && popUpMenuObject.getPopUpMenu().isDisposed() == false) {

                popUpMenuObject.getPopUpMenu().dispose();
            }

            if (Launcher.findActiveEditor() != null) {
                Launcher.closeBrowserEditor();
            }

            // Clearing the shared project makes reloadTree and openBrowseInTreeView do nothing
            // until a new project is loaded.
            EclipsePlugin.CurrentEaProject = null;

            Utils.Log("Close EA Model Explorer View...");

        } catch (Exception e) {
            Utils.Log("Error 612 " + e.getMessage());
        }

    }

    /**
     * Reload the tree to synchronize it with changes made in EA.
     */
    public void reloadTree(boolean force) {
        try {
            // A reload needs a viewer, a current project and a true connection status. force is
            // passed through unchanged.
            if (viewer != null && EclipsePlugin.CurrentEaProject != null
                    && EclipsePlugin.CurrentEaProject.getConnStatus() == true) {
                viewer.reloadingTree(force);
            }

        } catch (Exception e) {
            Utils.Log("Error 613 " + e.getMessage());

        }

    }

    /**
     * Check that the path names an existing file.
     * @param filepath
     *            absolute path of file.
     */
    private boolean checkEAFile(String filepath) {

        try {
            if (filepath == null) {
                // Each failed check shows an error dialog on the view's shell and returns false. A
                // null path is reported as no file selected.
                GeneralUtilities.showMessage(getViewSite().getShell(), "Error",
                        "No file is selected");
                return false;
            }

            // isFile is false for a directory, so a folder path gives the "Invalid file" message.
            if (new File(filepath).isFile() == false) {
                GeneralUtilities.showMessage(getViewSite().getShell(), "Error", "Invalid file");
                return false;
            }

            if (new File(filepath).exists() == false) {
                GeneralUtilities.showMessage(getViewSite().getShell(), "Error",
                        "The selected file doesn't exist.");
                return false;
            }
            return true;
        } catch (Exception e) {
            Utils.Log("Error 614 " + e.getMessage());
            return false;
        }

    }

    /**
     * Open in EA editor, select in tree or view source code of the node found by id and type.
     */
    public void objectIcon(String button, String id, String type) {
        try {
            TreeObject tObject = null;

            // A blank id or type, or no viewer, ends the call silently. button is not checked
            // here, so a null button throws inside the try and is logged as Error 616.
            if (viewer == null || GeneralUtilities.isNotNullorBlank(id) == false
                    || GeneralUtilities.isNotNullorBlank(type) == false) {
                return;
            }
            // The lookup takes id and type as strings. An unmatched pair returns without any log
            // entry.
            tObject = viewer.findInTreeByString(id, type);

            if (tObject == null) {
                return;
            }

            // button is compared case-insensitively, so "EA" and "ea" both select the node and
            // then open it in the EA editor. "tree" only selects, and "code" selects and then
            // opens the source code.
            if (button.equalsIgnoreCase("ea")) {
                viewer.setSelection(new StructuredSelection(tObject), true);
                new CommandOpenInEAEditUML(tObject, false, false).execute();
            } else if (button.equalsIgnoreCase("tree")) {
                viewer.setSelection(new StructuredSelection(tObject), true);
            } else if (button.equalsIgnoreCase("code")) {
                viewer.setSelection(new StructuredSelection(tObject), true);
                new CommandViewSourceCode(tObject, Information.ELEMENT_SHOW_SOURCECODE).execute();
            } else if (button.equalsIgnoreCase("WorkItem")) {
                // Work items need no action here.
            } else {
                // Any other button value is logged with its text as Error 615.
                Utils.Log("Error 615 " + "Unknown script command ["
                        + button + "]");
            }

        } catch (Exception e) {
            Utils.Log("Error 616 " + e.getMessage());
        }
    }

    /**
     * Select forum connection.
     */
    public void selectForumConnection() {

        try {
            // The dialog command has an empty hwnd field. It is sent only when a viewer exists,
            // with null as the command's first argument.
            String command = "Form={Dlg=SELECTFORUM;hwnd=;}";
            if (viewer != null) {
                new CommandShowEADialog(null, command).execute();
            }
        } catch (Exception e) {
            Utils.Log("Error 617 " + e.getMessage());
        }

    }

    /**
     * Forum button.
     * @param id
     *            The forum action.
     * @param value
     *            The GUID passed with the action.
     */
    public void forumButton(String id, String value) {
        try {
            // id must be non-blank, but value may be empty as long as it is not null. For id "x"
            // and value "g1", the command becomes Form={Dlg=FORUM;hwnd=;action=x;guid=g1;}.
            if (viewer == null || GeneralUtilities.isNotNullorBlank(id) == false || value == null) {
                return;
            }

            String command = "Form={Dlg=FORUM;hwnd=;action=" + id + ";guid=" + value + ";}";
            new CommandShowEADialog(null, command).execute();

        } catch (Exception e) {
            Utils.Log("Error 618 " + e.getMessage());
        }

    }

    /**
     * Click to command and to send command to EA when press link.
     */
    public void clickToCommand(String msg) {
        try {
            // After the blank check, the message is sent to EA unchanged.
            if (viewer == null || GeneralUtilities.isNotNullorBlank(msg) == false) {
                return;
            }
            new CommandSendCommandToEA(msg).execute();
        } catch (Exception e) {
            Utils.Log("Error 619 " + e.getMessage());

        }
    }

    /**
     * View the source code of the operation, attribute or element whose id follows '='.
     */
    public void notifyOnClick(String msg) {
        // This check sits outside any try block, unlike the steps that follow.
        if (viewer == null || GeneralUtilities.isNotNullorBlank(msg) == false) {
            return;
        }

        int equalsPosition = -1;
        try {
            // Only the first '=' counts. For "Operation=42", equalsPosition is 9 and the id text
            // is "42".
            equalsPosition = msg.indexOf("=");
        } catch (Exception e) {
            equalsPosition = -1;
        }

        if (equalsPosition <= -1) {
            Utils.Log("Error 623 Unknown position");
            return;
        }

        int nodeId = -1;
        int nodetype = -1;

        try {
            // getIntFromString is given -1 as its second argument. Any negative result stops the
            // call below with Error 620.
            nodeId = GeneralUtilities.getIntFromString(msg.substring(equalsPosition + 1), -1);
        } catch (Exception e) {
            nodeId = -1;
        }

        if (nodeId < 0) {
            Utils.Log("Error 620 " + "Unknown ID");
            return;
        }
        try {
            // The prefix check is case-sensitive. "Operation" and "Attribute" pick those node
            // kinds, and every other prefix, including "operation=5", is looked up as a class
            // node.
            if (msg.startsWith("Operation")) {
                nodetype = Information.OPERATION_NODE;
            } else if (msg.startsWith("Attribute")) {
                nodetype = Information.ATTRIBUTE_NODE;
            } else {
                nodetype = Information.CLASS_NODE;
            }
            // findInTree searches by numeric id and type. A miss is only logged, as Error 621.
            TreeObject tObject = viewer.findInTree(nodeId, nodetype);
            if (tObject != null) {
                new CommandViewSourceCode(tObject, Information.ELEMENT_SHOW_SOURCECODE).execute();
            } else {
                Utils.Log("Error 621 " + "Cannot find such node");
            }
        } catch (Exception e) {
            Utils.Log("Error 622 " + e.getMessage());
        }
    }

    /**
     * Open browse in tree view with registry settings.
     */
    public void openBrowseInTreeViewWithRegistryMessage() {
        try {

            // Runs for the same ea_version and ea_user pair that makes openBrowseInTreeView return
            // early, and does not require a loaded project.
            if (EclipsePlugin.ea_version == 0
                    || EclipsePlugin.ea_user == 3) {
                Launcher.openBrowserEditor();
                if (Launcher.findActiveEditor() != null
                        && Launcher.findActiveEditor().hasVisibleBrowser()
                        && WebClient.getClent().getPort() > 0) {

                    // The editor receives fixed HTML text instead of a URL, under the same
                    // browser-visible and port checks as openBrowseInTreeView.
                    Launcher
                            .findActiveEditor()
                            .setText(
                                    "MDG Integration for Eclipse trial has <B>expired</B>. <P>You can purchase a "
                                            + "license key at <A HREF=\"http://www.vendor.example/products/"
                                            + "purchase.html\" target=\"_blank\">www.vendor.example</A></P>"
                                            + "<P>Please note that the MDG Integration key will register both MDG Link and "
                                            + "MDG Integration for Eclipse.</P><P>Thank you for trialling this product.</P>");
                }
            }

        } catch (Exception e) {
            // Reuses the code Error 608 from openBrowseInTreeView, so log entries from the two
            // methods share one number.
            Utils.Log("Error 608 " + e.getMessage());
        }
    }
}
