/*
 * Lets the user pick a supplier model by code or description, optionally limited to one supplier
 * ID, and shows the pick in the field's editor. Both the search dialog's table and the lookup by
 * typed code build a SelectionCriteria and fetch matches from the product manager on the app
 * server. setPersistentObject shows the chosen model's code and description and, if coloring is
 * switched on, marks a model outside its active dates with the inactive color. setEnabled
 * reapplies that color from a flag computed in setPersistentObject, so
 * setChangeBackgroundColorOnInactive must be called before the object is set.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Search field for SupplierModel objects
 */
public class JABSSupplierModelSearchField extends JABSExclusiveSearchField {

    /**
     * Titles, column names and messages all come from this bundle; it is transient, so it is not
     * serialized with the field.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    /**
     * Supplier ID that restricts searches; the default 0, or any negative value, adds no supplier
     * condition.
     */
    private long filterForSupplier;
    private Supplier supplier;
    private boolean changeBackgroundColorOnInactive;
    /**
     * Set by setPersistentObject when coloring is on and the model is outside its active dates;
     * setEnabled reads it to repaint the inactive color.
     */
    private boolean showInactiveBackgroungColor;
    /**
     * When true, the inactive color is painted only while the field is enabled; a disabled field
     * keeps the disabled color.
     */
    private boolean changeBackgroundColorOnInactiveOnlyWhenEnabled;

    public JABSSupplierModelSearchField() {
        super();

        setTitle(res.getString("titleSearchForSupplierModels"));
        setFaddingLabelText(res.getString("msgSearch_for") + " " + res.getString("supplierModel") + " ");
    }

    @Override
    public void addRowsInListModel() {
        try {
            // Cleared first so repeated calls don't duplicate entries; entry order must match the
            // indices in getPropertyNameForListIndex (0 code, 1 description).
            columnSelectionModel.removeAllElements();
            columnSelectionModel.addElement(res.getString("Code"));
            columnSelectionModel.addElement(res.getString("Description"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public long getFilterForSupplier() {
        return filterForSupplier;
    }

    public void setFilterForSupplier(long filterForSupplier) {
        this.filterForSupplier = filterForSupplier;
    }

    /**
     * Returns the name of a property of an persistent class to obtain to a currently selectet row.
     */
    @Override
    public String getPropertyNameForListIndex(int selectionCriteriaRow) {

        switch (selectionCriteriaRow) {
            case 0:
                return "SUPPLIERMODELCODE";
            case 1:
                return "SUPPLIERMODELDESCRIPTION";
            default:
                // Any index other than 0 or 1 throws, with the index appended to the bundle
                // message.
                throw new IllegalArgumentException(res.getString("msgSupplier_search_field") + selectionCriteriaRow);
        }
    }

    /**
     * Sets the PersistentObject
     * @param po PersistentObject
     */
    @Override
    public void setPersistentObject(PersistentObject po) {

        this.po = po;

        // Casting null yields null, so sm is null exactly when po is null and the check below
        // covers both.
        SupplierModel sm = (SupplierModel) po;
        Date currentDate = new Date(System.currentTimeMillis());

        if (po == null) {
            setDisplayedCode(null);
            setDisplayedDescription(null);
        } else {
            setDisplayedCode(sm.getCode());
            setDisplayedDescription(sm.getDescription());
        }

        showInactiveBackgroungColor = false;
        // A model counts as inactive when compareSQLDates of its active date against today is
        // positive, or of its inactive date against today is negative.
        if (changeBackgroundColorOnInactive && sm != null && (ABSUtil.compareSQLDates(sm.getDateActive(), currentDate) > 0 || ABSUtil.compareSQLDates(sm.getDateInactive(), currentDate) < 0)) {
            showInactiveBackgroungColor = true;
            // Equivalent to painting when the only-when-enabled option is off or the field is
            // enabled.
            if ((changeBackgroundColorOnInactiveOnlyWhenEnabled && isEnabled()) || (!changeBackgroundColorOnInactiveOnlyWhenEnabled)) {
                setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
            } else {
                // Flagged but disabled with the only-when-enabled option: the default disabled
                // color is used, and the flag stays set so a later setEnabled(true) paints the
                // inactive color.
                setDefaultColor(isEnabled());
            }
        } else {
            setDefaultColor(isEnabled());
        }

        ((JABSSearchField.ABSSearchControlEditor)editor).setItemFocusLost();

    }

    /**
     * Enables/disables showing the background color of the combo box in case the selected date ranges are no longer active.
     * @param changeBackgroundColorOnInactive 
     * @param changeColorOnlyWhenEnabled if true then it will change background color if combobox is enabled, and if false it will always change background.
     */
    public void setChangeBackgroundColorOnInactive(boolean changeBackgroundColorOnInactive, boolean changeColorOnlyWhenEnabled) {
        // Takes effect at the next setPersistentObject; setEnabled only reuses the flag computed
        // there.
        this.changeBackgroundColorOnInactive = changeBackgroundColorOnInactive;
        this.changeBackgroundColorOnInactiveOnlyWhenEnabled = changeColorOnlyWhenEnabled;
    }

    /**
     * Sets default color
     * @param enabled 
     */
    public void setDefaultColor(boolean enabled) {
        if (!enabled) {
            this.setEditorBackgroundColor(bgColorDisabled);
        } else {
            this.setEditorBackgroundColor(bgColor);
        }
    }

    /**
     * Enables/disables field
     * @param enabled 
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The default color is applied first so that the inactive color below, when it applies,
        // overrides it.
        setDefaultColor(enabled);
        if (showInactiveBackgroungColor && ((changeBackgroundColorOnInactiveOnlyWhenEnabled && isEnabled()) || (!changeBackgroundColorOnInactiveOnlyWhenEnabled))) {
            setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
        }
    }

    @Override
    public void initTableModel() {
        tblSearchResultsModel = new SupplierModelTableModelForSearch();
    }

    @Override
    public void addRowsInTableModelForCondition(CallbackObject callback, SelectionCriteria sc) throws Exception {
        // A filter value of 0 or lower adds no supplier condition, so the search covers models of
        // every supplier.
        if (filterForSupplier > 0) {
            // Filters by the SUPPLIER property; the 1 and 9 arguments are the same as in every
            // other condition this class adds.
            sc.addCondition("SUPPLIER", 1, filterForSupplier, 9);
        }
        // The server result is placed directly into the dialog's result table.
        setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getProductMgr().getAllSupplierModelsForSearchFieldTable(sc));
    }

    /**
     * Gets default columns
     * @return TableColumnModel
     */
    private TableColumnModel getDefaultColumns() {
        // Fallback layout of six columns at model indices 0 to 5, with widths 80, 180, 150, 150,
        // 80 and 80.
        DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();

        tcmDefault.addColumn(new TableColumn(0, 80));
        tcmDefault.addColumn(new TableColumn(1, 180));
        tcmDefault.addColumn(new TableColumn(2, 150));
        tcmDefault.addColumn(new TableColumn(3, 150));
        tcmDefault.addColumn(new TableColumn(4, 80));
        tcmDefault.addColumn(new TableColumn(5, 80));

        return tcmDefault;
    }

    @Override
    public void installDefaultforDialog() {

        // sets model
        tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);

        if (tblSearchResultsModel != null) {
            tblSearchResults.setModel(tblSearchResultsModel);
            tableSorter = (ABSTableSorter) tblSearchResults.getModel();

            //provides default column order if no other is set
            if (dialog.getGridInfo() == null) {
                // No saved grid layout for the dialog, so the fallback widths are used.
                tableColumnModel = getDefaultColumns();
                tblSearchResults.setColumnModel(tableColumnModel);
            } else {
                try {
                    tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
                    tblSearchResults.setColumnModel(tableColumnModel);
                } catch (java.lang.Exception e) {
                    // A saved layout that cannot be built for the current column count is replaced
                    // by the fallback and deleted from the dialog's saved settings.
                    tableColumnModel = getDefaultColumns();
                    tblSearchResults.setColumnModel(tableColumnModel);
                    dialog.deleteSavedGridInfo();
                }
            }
        }
        // Read again outside the null check, so the sorter is always taken from the table's own
        // model.
        tableSorter = (ABSTableSorter) tblSearchResults.getModel();
    }

    @Override
    public PersistentObject getPersistentObjectForCode(String code) {
        // A blank or all-space code returns null without asking the server.
        if ("".equals(code.trim())) {
            return null;
        }

        ArrayList collection = null;

        SelectionCriteria sc = new SelectionCriteria();
        if (filterForSupplier > 0) {
            sc.addCondition("filterForSupplier", 1, filterForSupplier, 9);
        }
        // The code is upper-cased for the query, but the comparison below uses the typed code as
        // is: after picking "AB1", typing "ab1" does not add the description condition.
        sc.addCondition("SUPPLIERMODELCODE", 1, code.toUpperCase(), 9);

        // If the code is same as the one they had previously selected, then take into account
        // the description that they had previously selected
        if (getPersistentObject() != null) {
            SupplierModel previousSupplierModel = (SupplierModel) getPersistentObject();
            // Two models can share a code, so a reselected code also matches on the shown
            // description to find the same model again.
            if (previousSupplierModel.getCode().equals(code)) {
                if (getDisplayedDescription() != null && !"".equals(getDisplayedDescription())) {
                    sc.addCondition("SUPPLIERMODELDESCRIPTION", 1, getDisplayedDescription(), 9);
                }
            }
        }

        try {
            collection = ProxyAppServer.getInstance().getProductMgr().getAllSupplierModelsForSearchFieldTable(sc);
        } catch (Exception ex) {
            // On a server error the handler reports it and null is returned, without the not-found
            // message.
            ExceptionHandler.handle(ex);
            return null;
        }

        if (collection == null || collection.size() < 1) {
            // No match: an error dialog is shown, focus returns to the editor's text field, and
            // null is returned.
            JOptionPane.showMessageDialog(this, res.getString("msgModelNotFound"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            ((JABSTextField) getEditor().getEditorComponent()).grabFocus();
            return null;
        }

        // With several matches, only the first in the server's order is used.
        return (SupplierModel) collection.get(0);

    }

    /**
     * createDialog
     * Creates the dialog
     * @return JABSSearchDialog
     */
    @Override
    public JABSSearchDialog createDialog() {
        // The field is disabled while the search dialog is open.
        setEnabled(false);
        return new JABSSupplierModelSearchDialog(this, createDummyFrame());
    }

    public Supplier getSupplier() {
        return supplier;
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }
}
