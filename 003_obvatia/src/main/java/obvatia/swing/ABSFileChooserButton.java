/*
 * Gives a button that opens a file chooser, localised through the Swing UIManager defaults, and
 * writes the chosen file's name or absolute path into a linked text field. At construction the
 * dialog texts are loaded from the bundle and put into UIManager. The first click builds the
 * chooser once from the selection mode, start location, filters and title set before it, and later
 * clicks reuse it. Filters, existence check and path option are read again on each use. A stored
 * access right limits setEnabled and setVisible.
 */
package obvatia.swing;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class ABSFileChooserButton extends JButton implements ABSDataEntryField, PropertyChangeListener         {

    /**
     * Declared first because field initialisers run in textual order, and filterDescr below
     * already reads a string from this bundle.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Dialog_Res");

    /**
     * Built lazily on the first click and then reused, so chooser settings applied only at build
     * time are fixed from then on.
     */
    private JFileChooser fd;
    /**
     * The "*.*" default accepts everything. setFilter stores a dot-prefixed value, so
     * setFilter("txt", d) gives ".txt" and setFilter("*", d) gives ".*", which also accepts
     * everything.
     */
    String filter = "*.*";
    /**
     * When non-null, this list takes precedence over filter in the default file filter.
     */
    ArrayList filters = null;
    String filterDescr = res.getString("msgAll_Files");
    /**
     * Holds the chosen name, or the absolute path when retrievePath is set. It starts as "" and
     * becomes null once pushed into the text field.
     */
    String selectedFile = "";
    String title = "";
    protected String selectedFileWholePath = "";
    /**
     * Used only when the chooser is first built, as both its selected file and its current
     * directory.
     */
    String startedLocation = null;
    JABSStringTextField txtField = null;
    String absToolTipText = null;
    boolean retrievePath;
    protected java.io.File file;
    /**
     * Kept in step with selectionMode by setSelectionMode. It is read on every selection by the
     * chooser override and by the check after the dialog closes.
     */
    boolean selectDirectories = false;
    // File chooser's default properties.
    // Will be changed globally by using UIManager.
    private int     lookInLabelMnemonic         = 0;
    private String  lookInLabelText             = null;
    private int     fileNameLabelMnemonic       = 0;
    private String  fileNameLabelText           = null;
    private int     filesOfTypeLabelMnemonic    = 0;
    private String  filesOfTypeLabelText        = null;
    private String  upFolderToolTipText         = null;
    private String  upFolderAccessibleName      = null;
    private String  homeFolderToolTipText       = null;
    private String  homeFolderAccessibleName    = null;
    private String  newFolderToolTipText        = null;
    private String  newFolderAccessibleName     = null;
    private String  listViewButtonToolTipText   = null;
    private String  listViewButtonAccessibleName= null;
    private String  detailsViewButtonToolTipText= null;
    private String  detailsViewButtonAccessibleName = null;
    private String  cancelButtonText            = null;
    private String  cancelButtonToolTipText     = null;
    // Allows this button to check if file exists or not.
    private boolean fileShouldExist = true;

    /**
     * Files Only selection mode
     */
    public static final int FILES_ONLY = 0;
    /**
     *Directories Only selection mode
     */
    public static final int DIRECTORIES_ONLY = 1;
    /**
     * Files and Directories selection mode
     */
    public static final int FILES_AND_DIRECTORIES = 2;

    /**
     * These values are passed straight to JFileChooser.setFileSelectionMode, whose FILES_ONLY,
     * DIRECTORIES_ONLY and FILES_AND_DIRECTORIES constants are 0, 1 and 2.
     */
    private int selectionMode = FILES_ONLY;
    /**
     * addFilter and addFilters reset this flag, so setNoFilter only takes effect when called after
     * the last of them.
     */
    boolean noFilter = false;
    /**
     * Null means no restriction. Otherwise the button can be enabled only with value 0 and is
     * hidden with value 2.
     */
    protected Integer accessRight;

    /**
     * Creates new file chooser button. Please note that only the name of the
     * selected file will be put into the text field.
     *
     * @see #ABSFileChooserButton(boolean)
     */
    public ABSFileChooserButton() {
        // Passes false, so only the file name and not its path reaches the text field.
        this(false);
    }

    /**
     * Creates new file chooser button.
     *
     * @param  retrievePath put whole path to the selected path into a text
     *     field.
     */
    public ABSFileChooserButton(boolean retrievePath) {
        this.retrievePath = retrievePath;

        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionFileChooser();
            }
        });

        setSize(new Dimension(30,30));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/FileChooser.gif"));

        // Runs in the constructor, so the texts are in UIManager before the chooser is created on
        // the first click.
        getStrings();
    }

    /**
     * Set whether file should exist in order to select it in ABSFileChooserButton dialog.
     *
     * @param fileShouldExist
     */
    public void setFileShouldExist(boolean fileShouldExist) {
        this.fileShouldExist = fileShouldExist;
    }

    /**
     * UIManager.put changes the defaults of the current look and feel, so every JFileChooser
     * created afterwards in the application picks up these texts, not just this button's.
     */
    public void getStrings() {
        lookInLabelText = res.getString("lblLook_in");
        fileNameLabelText = res.getString("lblFile_name");
        filesOfTypeLabelText = res.getString("lblFiles_of_type");
        upFolderToolTipText = res.getString("lblUp_One_Level");
        upFolderAccessibleName = res.getString("lblUp");
        homeFolderToolTipText = res.getString("lblHome");
        homeFolderAccessibleName = res.getString("lblHome");
        newFolderToolTipText = res.getString("lblCreate_New_Folder");
        newFolderAccessibleName = res.getString("lblNew_Folder");
        listViewButtonToolTipText = res.getString("lblList");
        listViewButtonAccessibleName = res.getString("lblList1");
        detailsViewButtonToolTipText = res.getString("lblDetails");
        detailsViewButtonAccessibleName = res.getString("lblDetails1");
        cancelButtonText  = res.getString("btnCancel");
        cancelButtonToolTipText  = res.getString("tooltipAbort_file_chooser");

        UIManager.put("FileChooser.lookInLabelText", lookInLabelText);
        UIManager.put("FileChooser.fileNameLabelText", fileNameLabelText);
        UIManager.put("FileChooser.filesOfTypeLabelText", filesOfTypeLabelText);
        UIManager.put("FileChooser.upFolderToolTipText", upFolderToolTipText);
        UIManager.put("FileChooser.upFolderAccessibleName", upFolderAccessibleName);
        UIManager.put("FileChooser.homeFolderToolTipText", homeFolderToolTipText);
        UIManager.put("FileChooser.homeFolderAccessibleName", homeFolderAccessibleName);
        UIManager.put("FileChooser.newFolderToolTipText", newFolderToolTipText);
        // This key follows the same AccessibleName spelling as the other keys set here.
        UIManager.put("FileChooser.newFolderAccessibleName", newFolderAccessibleName);
        UIManager.put("FileChooser.listViewButtonToolTipText", listViewButtonToolTipText);
        UIManager.put("FileChooser.listViewButtonAccessibleName", listViewButtonAccessibleName);
        UIManager.put("FileChooser.detailsViewButtonToolTipText", detailsViewButtonToolTipText);
        UIManager.put("FileChooser.detailsViewButtonAccessibleName", detailsViewButtonAccessibleName);
        UIManager.put("FileChooser.cancelButtonText", cancelButtonText);
        UIManager.put("FileChooser.cancelButtonToolTipText", cancelButtonToolTipText);
    }

    public void actionFileChooser() {
        if (null == fd) {
            // Create new file chooser dialog
            fd = new JFileChooser() {
                @Override
                public void setSelectedFile(java.io.File file) {
                    if (file == null) {
                        return;                         // If it's null avoid attempt to set it :-)
                    }
                    if (file.isDirectory() && !selectDirectories) {
                        return;                        // If it's directory and we are not interested in directories avoid attempt to set it :-)
                    }
                    super.setSelectedFile(file);
                }
            };
            // It is removed again after an accepted selection and not re-added, because this block
            // runs only once.
            fd.addPropertyChangeListener(this);

            fd.setFileSelectionMode(selectionMode);
            if (startedLocation != null) {
                // If startedLocation names a directory and only files are allowed, the override
                // above ignores this call and only the current directory changes.
                fd.setSelectedFile(new File(startedLocation));
                fd.setCurrentDirectory(new File(startedLocation));
            }
            if ( !noFilter ) {

                // The fields filters, filter and filterDescr are read each time accept or
                // getDescription runs, so later setFilter or setFilters calls still change this
                // filter.
                fd.setFileFilter(new javax.swing.filechooser.FileFilter() {
                    @Override
                    public boolean accept(java.io.File f) {
                        if ( filters != null) {
                            if (f.isDirectory()) {
                                return true;
                            }
                            Iterator it = filters.iterator();
                            while (it.hasNext()) {
                                // The match uses endsWith and is case-sensitive. With filters
                                // ["xml","txt"], "a.txt" passes while "A.TXT" and "a.xmlx" fail.
                                if ( f.getName().endsWith("." + it.next().toString() ) )
                                    return true;
                            }
                            return false;
                        } else {
                            // ".*.*", "*.*" and ".*" are the stored forms of setFilter("*.*"), the
                            // default and setFilter("*"), and all accept everything. Any other
                            // value is a suffix match, so ".pdf" accepts "x.pdf". Directories pass
                            // so the user can still navigate.
                            if ( (filter.equals(".*.*")) || (filter.equals("*.*")) || (filter.equals(".*")) ) {
                                return true;
                            } else {
                                return f.isDirectory() || f.getName().endsWith(filter);
                            }
                        }
                    }
                    @Override
                    public String getDescription() {
                        return filterDescr;
                    }
                });

                // Filters from addFilter and addFilters are offered next to the default one, which
                // setFileFilter has already made the active one.
                for (Iterator i = fileFilters.iterator(); i.hasNext(); ) {
                    javax.swing.filechooser.FileFilter f = (javax.swing.filechooser.FileFilter) i.next();
                    fd.addChoosableFileFilter(f);
                }
                fd.setAcceptAllFileFilterUsed(false);
            } else {
                fd.setAcceptAllFileFilterUsed(true);
            }
            // Set only while building, so a later setTitle does not reach a chooser that already
            // exists.
            fd.setDialogTitle(title);
        }

        // This blocks until the dialog closes, and the approve button shows the bundle's OK text.
        int retValue = fd.showDialog(this, res.getString("txtOk"));
        // Cancel and error return before anything is stored, so the text field and the previous
        // result stay as they were.
        if (retValue == JFileChooser.CANCEL_OPTION) {
            return;
        }
        if (retValue == JFileChooser.ERROR_OPTION) {
            return;
        }

        // A missing file is rejected only in file-only mode when existence is required. A typed
        // "new.txt" that does not exist shows the error, but passes once setFileShouldExist(false)
        // is called.
        if ( (!fd.getSelectedFile().isFile()) && (!selectDirectories) && (fileShouldExist) ) {
            JOptionPane.showMessageDialog(this, res.getString("msgFile_not_found"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        } else {
            if (retrievePath) {
                selectedFile = fd.getSelectedFile().getAbsolutePath();
            } else {
                selectedFile = fd.getSelectedFile().getName();
            }

            // The File and the absolute path are stored whatever retrievePath says; only
            // selectedFile follows it.
            file = fd.getSelectedFile();
            selectedFileWholePath = fd.getSelectedFile().getAbsolutePath();
            putSelectedFile();
            fd.removePropertyChangeListener(this);
        }

    }

    /**
     * Without a linked text field, selectedFile keeps the value for getSelectedFile. With one, the
     * value is moved into the field and selectedFile is cleared.
     */
    public void putSelectedFile() {
        if (txtField != null) {
            String prevText = txtField.getText();
            txtField.setText(selectedFile);
            if (!prevText.equals(selectedFile)) {
                // A null old value makes PropertyChangeSupport always fire. Listeners get a fixed
                // placeholder as the new value, so they must read the field itself.
                firePropertyChange("text", null, "something");
            }
            selectedFile = null;
            // clearField has an empty body here, so the text just set stays in the field.
            clearField();
        }
    }

    /**
     * Set the title of the dialog box.
     *
     * @param title the title of the dialog
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setFilter(String filter, String filterDescr) {
        this.filter = "."+filter;
        this.filterDescr = filterDescr;
    }

    /**
     * Entries are matched through toString with a dot added, so the list may hold any objects
     * whose text is an extension such as "csv".
     */
    public void setFilters(ArrayList filters, String filterDescr) {
        this.filters = filters;
        this.filterDescr = filterDescr;
    }

    public void setStartedLocation(String startedLocation) {
        this.startedLocation = startedLocation;
    }

    /**
     * Sets the text field which receives the selected file.
     */
    public void setSyncronizeTextField(JABSStringTextField textField) {
        txtField = textField;
    }


    /**
     * Returns "" before any choice. After a choice it returns the stored value, or null when a
     * linked text field took the value.
     */
    public String getSelectedFile() {
        return selectedFile;
    }

    // ABSDataEntryField implementation
    @Override
    public void setFieldName(String fieldName) { }
    @Override
    public String getFieldName() { return null; }
    @Override
    public void setNotNullColor(Color notNullColor) { }
    @Override
    public Color getNotNullColor() { return null; }
    @Override
    public void setNotNullText(String notNullText) { }
    @Override
    public String getNotNullText() { return null; }
    @Override
    public void setNotNull(boolean isNull) { }
    @Override
    public boolean isNotNull() { return false; }
    /**
     * Always reports filled and never mandatory, so checks for required fields never flag this
     * button.
     */
    @Override
    public boolean isFilled() { return true; }

    @Override
    public void setABSToolTipText(String absToolTipText) {
        this.absToolTipText = absToolTipText;
    }

    @Override
    public String getABSToolTipText() {
        return absToolTipText;
    }

    @Override
    public void clearField () {

    }

    // End of ABSDataEntryField implementation

    /**
     * Set the SelectionMode in FileChooser
     */
    public void setSelectionMode(int selectionMode) {
        // The chooser's own mode is set only when it is built, so a change after the first click
        // does not reach the dialog. selectDirectories still changes at once, because it is read
        // on each selection.
        this.selectionMode = selectionMode;
        // The flag follows the current mode, so switching back to FILES_ONLY makes
        // directories unselectable again.
        selectDirectories = (this.selectionMode == DIRECTORIES_ONLY) || (this.selectionMode == FILES_AND_DIRECTORIES);
    }

    /**
     * Set retrieve path property.
     *
     * @param  retrievePath put whole path to the selected path into a text
     *     field.
     */
    public void setRetrievePath(boolean retrievePath) {
        this.retrievePath = retrievePath;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e){
        e.getPropertyName();
    }

    @Override
    public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        int code = e.getKeyCode();
        if (code == KeyEvent.VK_ESCAPE) {
            // Returning true marks the key as handled, so ESC pressed here does not reach the key
            // bindings of ancestors such as an enclosing dialog.
            return true; // Block ESC key while this button has the focus
        }
        return super.processKeyBinding(ks, e, condition, pressed);
    }


    @Override
    public void actionDestroy() {
    }

    public void setNoFilter() {
        noFilter = true;
    }

    /**
     * Initialised during construction like any other field initialiser, so the list exists before
     * the first click even though it is declared here.
     */
    private ArrayList fileFilters = new ArrayList();

    /**
     * "*.*" accepts everything; any other value gets a dot prefix, so addFilter("pdf", d) accepts
     * "a.pdf" and directories.
     */
    public void addFilter(final String filter, final String desc) {
        fileFilters.add(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if ( (filter.equals("*.*")) ) {
                    return true;
                } else {
                    return f.isDirectory() || f.getName().endsWith("."+filter);
                }
            }

            @Override
            public String getDescription() {
                return desc;
            }
        });
        noFilter = false;
    }

    /**
     * Groups several extensions under one description, so {"jpg","png"} accepts "a.jpg", "b.png"
     * and any directory.
     */
    public void addFilters(final String[] filters, final String desc) {
        fileFilters.add(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                for (int i = 0; i < filters.length; i++) {
                    if (f.getName().endsWith("."+filters[i])) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public String getDescription() {
                return desc;
            }
        });
        noFilter = false;
    }

    @Override
    public void setEnabled(boolean aFlag) {
        // -> If access right is present change aFlag to way it needs to be (combination of new aFlag and access rights)
        if (accessRight != null) {
            // With accessRight 1, setEnabled(true) still leaves the button disabled; only 0 lets
            // the requested value through.
            aFlag = aFlag && (accessRight.intValue() == 0);
        }
        super.setEnabled(aFlag);
    }

    @Override
    public void setVisible(boolean aFlag) {
        // -> If access right is present change aFlag to way it needs to be (combination of new aFlag and access rights)
        if (accessRight != null) {
            // Only value 2 forces the button hidden; any other value leaves the requested
            // visibility as it is.
            aFlag = aFlag && (accessRight.intValue() != 2);
        }

        // -> Continue with set visible
        super.setVisible(aFlag);
    }
    
    /**
     * Sets the access right for button and changes its status according to new access right. 
     * @param accessRight 
     */
    public void setAccessRight(Integer accessRight){
        // Only stores the value. The current enabled and visible state changes with the next
        // setEnabled or setVisible call.
        this.accessRight = accessRight;
    }
}
