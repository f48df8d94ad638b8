/*
 * Shows a summary of a multi-selection of persistent objects and opens a two-list dialog to change
 * it. refreshText compares selectedItems with initialCollection to pick a "please select", "all",
 * "multiple" or single-item text and tooltip. fillReportParameters applies the same comparison to
 * set report parameters. The constructor refreshes the text while the collection is still unset,
 * so it shows the "please select" text. The dialog is created on the first openDialog, reads both
 * lists through its overrides, and writes a copy of the new selection back. After a successful
 * save or close it is disposed and released, and setInitialCollection alone does not refresh the
 * text.
 */
package obvatia.swing;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Language;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Component, which could be used on the dialogs for selection of some types. It
 * consists of one field for showing the selection (if it is only one -> name of
 * this type) and one button for opening dialog with selection of types. Opened
 * dialog works with two lists. In first (left) only available types, from what
 * could be chosen, and in second (right) only selected elements
 *
 */
public abstract class JABSMultiSelectField<T extends PersistentObject> extends JABSExternalField {
    //==================================================================================================
    // ResourceBundle
    //==================================================================================================

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("JABSMultiSelectField_Res");

    //==================================================================================================
    // The variable to keep the parent frame of this dialog
    //==================================================================================================
    private Window parentFrame;

    //==================================================================================================
    // The title of the dialog
    //==================================================================================================
    private String title;

    //==================================================================================================
    // Indicator, which defines whether nothing selected is the default;
    // otherwise an empty selection counts as all selected
    //==================================================================================================
    private boolean defaultNothingSelected = true;

    //==================================================================================================
    // The list of all available elements, which could be selected
    //==================================================================================================
    private ArrayList<T> initialCollection;

    //==================================================================================================
    // The list of all already selected elements
    //==================================================================================================
    private ArrayList<T> selectedItems = new ArrayList();

    //==================================================================================================
    // Constructor, which is used for the initialization of the field
    //==================================================================================================
    public JABSMultiSelectField(Window parentFrame, String title) {
        this.parentFrame = parentFrame;
        this.title = title;

        // so the text is already there when shown
        refreshText();
    }

    /**
     * The text is rebuilt only when the flag actually changes value, so setting the same value
     * again does nothing visible.
     */
    public void setDefaultNothingSelected(boolean defaultNothingSelected) {
        boolean prev = this.defaultNothingSelected;
        this.defaultNothingSelected = defaultNothingSelected;
        if (prev != this.defaultNothingSelected) {
            refreshText();
        }
    }

    public boolean isDefaultNothingSelected() {
        return defaultNothingSelected;
    }

    //==================================================================================================
    // Set data (own initial collection)
    //==================================================================================================
    public void setInitialCollection(ArrayList<T> initialCollection) {
        this.initialCollection = initialCollection;
    }

    //==================================================================================================
    // Get data
    //==================================================================================================
    public ArrayList<T> getSelectedItems() {
        // Returns the field's own list, which may be null after the dialog stores a null
        // selection; setCollectionSelected replaces it with a new list, so a list obtained earlier
        // does not see later changes.
        return selectedItems;
    }

    public static void fillDefaultReportParameters(ReportEngineNew ren, String paramAll, String paramList) {
        ren.setParameter(paramAll, String.valueOf(true));
        // -1 means all
        ren.setParameter(paramList, "-1");
    }

    /**
     * The sentinels -1 for a missing collection and -2 for a missing selection keep two null lists
     * from counting as equal sizes. For example, with 5 available and 2 selected, paramAll is
     * "false" and paramList is set once per selected ID. With 5 available, none selected and
     * defaultNothingSelected false, size becomes 5 and the "all" defaults are used.
     */
    public void fillReportParameters(ReportEngineNew ren, String paramAll, String paramList) {
        int allSize = initialCollection == null ? -1 : initialCollection.size();
        int size = selectedItems == null ? -2 : selectedItems.size();
        // With both lists null and defaultNothingSelected false, size -2 is replaced by -1, which
        // matches allSize, so the "all" defaults are written.
        if (!defaultNothingSelected && size <= 0) {
            size = allSize;
        }

        if (size == allSize) {
            fillDefaultReportParameters(ren, paramAll, paramList);
        } else {
            ren.setParameter(paramAll, String.valueOf(false));
            // A null selection with defaultNothingSelected true writes paramAll "false" and no
            // list entries.
            Iterator<T> iter = selectedItems == null ? null : selectedItems.iterator();
            T item = null;
            while (iter != null && iter.hasNext()) {
                item = (T) iter.next();
                ren.setParameter(paramList, String.valueOf(item.getID()));
            }
        }
    }

    ///////////////////////// helper section /////////////////////////////////////////
    protected String extractDescription(PersistentObjectDesc poDesc) {
        return extractDescription(poDesc, ABSSettings.getCurrentLanguage());
    }

    /**
     * Returns the empty string whenever the description object is missing or its text is null, so
     * callers never receive null.
     */
    protected String extractDescription(PersistentObjectDesc poDesc, Language language) {
        String s = "";
        if (poDesc != null && poDesc.getDescription(language) != null) {
            s = poDesc.getDescription(language).getDescription();
        }
        return s = s == null ? "" : s;
    }

    // used for the displayed text and the tooltip
    protected abstract String getPersistentObjectAsString(T po);

    /////////////////////// appearance section /////////////////////////////////////
    private void refreshText() {
        // The starting text depends only on the default flag and is kept when the selection is
        // null or matches none of the cases below.
        String text = defaultNothingSelected ? res.getString("lblPleaseSelect_Text") : res.getString("lblAll_Text");
        StringBuffer tooltipText = new StringBuffer("");

        if (selectedItems != null) {
            int allSize = initialCollection == null ? -1 : initialCollection.size();
            int size = selectedItems.size();
            // Unlike fillReportParameters, this runs only for a non-null selection and tests for
            // exactly zero. For example, with defaultNothingSelected false, an empty selection and
            // 3 available items, size becomes 3 and the text reads "all".
            if (!defaultNothingSelected && size == 0) {
                size = allSize;
            }

            // Checked before the count, so selecting every available item shows "all" even when
            // only one item exists. With a null collection (allSize -1) a single selected item
            // shows its own text.
            if (size == allSize) {
                text = res.getString("lblAll_Text");
            } else if (size > 1) {
                text = res.getString("lblMultiple_Text");

                //Tooltip
                tooltipText.append("<HTML>")
                        .append("<head>")
                        .append("  <title> </title>")
                        .append("  <style type=\"text/css\">")
                        .append("    td { ")
                        .append("      font-size : 10pt;")
                        .append("      font-family : " + ABSSettings.getABSFontName() + ";")
                        .append("    }")
                        .append("  </style>")
                        .append("</head>")
                        .append("<body>   ")
                        .append("  <table border=\"0\" width=\"100%\" cellpadding=\"2\" cellspacing=\"0\">");

                // Each selected item becomes one table row, using the subclass's string for that
                // item.
                for (T item : selectedItems) {
                    tooltipText.append("    <tr>")
                            .append("      <td>")
                            .append(getPersistentObjectAsString(item))
                            .append(" </td>")
                            .append("    </tr>");
                }

                tooltipText = tooltipText
                        .append("  </table>")
                        .append("</body>")
                        .append("</html>");

            } else if (size == 1) {
                text = getPersistentObjectAsString(selectedItems.get(0));
            }
        }

        setText(text);
        // When no HTML list was built, the tooltip repeats the displayed text.
        if (tooltipText.toString().equals("")) {
            tooltipText = new StringBuffer(text);
        }

        setToolTipText(tooltipText.toString());
    }

    //==================================================================================================
    // Opens the dialog showing the available and the selected items
    //==================================================================================================
    @Override
    public void openDialog() {
        // An existing dialog is reused; dialogClosed clears it after a successful save or close,
        // so the next open builds a new dialog that sees the current lists.
        if (dialog == null) {
            dialog = new AvailableTypesDlg(parentFrame, title);
        }

        // Sizing hook that runs before every open; empty here so subclasses can override it.
        setDialogPrefferedSize();
        ((AvailableTypesDlg) dialog).actionOpen();
    }

    public void clearSelectedItems() {
        if (selectedItems == null) {
            selectedItems = new ArrayList();
        } else {
            selectedItems.clear();
        }
    }

    protected void setDialogPrefferedSize() {
    }

    private void dialogClosed() {
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }

    //==================================================================================================
    // Before the dialog is set visible it will be shown in the center of the screen
    //==================================================================================================
    @Override
    public void actionBeforeSettingVisible() {
        // Centres the inherited dialog field, which openDialog has set before the dialog is shown.
        centerDialog(dialog);
    }

    //==================================================================================================
    // Method for showing the dialog in the middle of the screen
    //==================================================================================================
    public void centerDialog(Window dialog) {
        // The size is capped to the screen only for computing the position, so an oversized dialog
        // lands at 0 rather than a negative offset. For example, an 800x600 dialog on a 1920x1080
        // screen is placed at (560, 240). Component.getSize returns a new Dimension, so the dialog
        // itself is not resized.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = dialog.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        dialog.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    /**
     * Model columns 0 and 1 match the code and description columns of DefaultTableModel, with
     * preferred widths of 75 and 150 pixels.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 150));
        return tcm;
    }

    protected IABSTableModel initTableModel() {
        return new DefaultTableModel();
    }

    // =================================================================================
    // The PO Table model showing code and description
    // =================================================================================
    private class DefaultTableModel extends ABSPOTableModel {

        DefaultTableModel() {
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Every row object must implement IPOCodeMLDescription, otherwise this cast fails.
            IPOCodeMLDescription sc = (IPOCodeMLDescription) getObjectAt(row);
            switch (col) {
                case 0:
                    return sc.getCode();

                case 1:
                    // the description can be null
                    if (sc.getDescription(ABSSettings.getCurrentLanguage()) == null) {
                        return "";
                    } else {
                        return sc.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                    }

                default:
                    return null;
            }
        }

        @Override
        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    // The outer instance's bundle is used because this inner model has no resource
                    // bundle of its own.
                    return JABSMultiSelectField.this.res.getString("lblCode");

                case 1:
                    return JABSMultiSelectField.this.res.getString("lblDescription");

                default:
                    return null;
            }
        }

        @Override
        public Class getColumnClass(int col) {
            return String.class;
        }
    }

    // ========================================================================
    // The Dialog for choosing the selected items
    // ========================================================================
    private class AvailableTypesDlg<T> extends JABSAvailableOptionsDialog {

        public AvailableTypesDlg(Window parent, String title) {
            // Application-modal, so other windows of the application cannot be used while the
            // selection dialog is open.
            super(parent, 0, Dialog.ModalityType.APPLICATION_MODAL, title);

            setTitleForm(title);
            setTitleAvailable(JABSMultiSelectField.this.res.getString("titleAvailable"));
            setTitleSelected(JABSMultiSelectField.this.res.getString("titleSelected"));

            // Runs after the three titles are set, so initialSettings already has them.
            initialSettings();
        }

        @Override
        public void fillHeaderPanelControls() {
        }

        @Override
        public ArrayList getInitialCollectionAvailable() {
            // The dialog works on the field's own available list, so setInitialCollection must be
            // called before the dialog is opened.
            return JABSMultiSelectField.this.initialCollection;
        }

        @Override
        public ArrayList getCollectionSelected() {
            return JABSMultiSelectField.this.selectedItems;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void setCollectionSelected(ArrayList newSelectedItems) {
            if (newSelectedItems != null) {
                // Stores a copy, so later changes to the dialog's list do not alter the field's
                // selection; a null list is stored as null, which refreshText and
                // fillReportParameters both handle.
                JABSMultiSelectField.this.selectedItems = new ArrayList<>(newSelectedItems);
            } else {
                JABSMultiSelectField.this.selectedItems = null;
            }
        }

        @Override
        public PersistentObject selectedObject2TableObject(PersistentObject po) {
            return po;
        }

        @Override
        protected boolean saveSelectedItems() {
            // The summary text is rebuilt only when the base save succeeds; on failure the old
            // text stays.
            boolean b = super.saveSelectedItems();
            if (!b) {
                return false;
            }

            JABSMultiSelectField.this.refreshText();
            return true;
        }

        @Override
        public boolean actionClose() {
            // The dialog is disposed and released only when the base close reports success, so a
            // refused close keeps the same dialog for the next open.
            boolean b = super.actionClose();
            if (b) {
                JABSMultiSelectField.this.dialogClosed();
            }
            return b;
        }

        @Override
        public boolean actionSave() {
            boolean b = super.actionSave();
            if (b) {
                JABSMultiSelectField.this.dialogClosed();
            }
            return b;
        }

        @Override
        protected TableColumnModel initTableColumnModel() {
            // Delegates to the outer field so subclasses of JABSMultiSelectField can change the
            // dialog's columns and model by overriding its two init methods.
            return JABSMultiSelectField.this.initTableColumnModel();
        }

        @Override
        protected IABSTableModel initTableModel() {
            return JABSMultiSelectField.this.initTableModel();
        }
    }

    public ArrayList<T> getInitialCollection() {
        return initialCollection;
    }
}
