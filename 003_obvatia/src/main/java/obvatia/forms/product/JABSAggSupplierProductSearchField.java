package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.Supplier;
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
 * Search field for aggregate supplier products.
 * It can be used directly on forms that need to show an aggregate
 * supplier product.
 */
public class JABSAggSupplierProductSearchField extends JABSExclusiveSearchField
{
    /**
     * Created when the field is constructed, because the constructor already reads titles from it.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

    /*
     * long id of the supplier to be used as a filter when opening the search
     * dialog.
     */
    private long filterForSupplier;
    /**
     * Zero or less means no supplier model filter; see addRowsInTableModelForCondition.
     */
    private long filterForSupplierModel;
    /*
     * id of the laundry product to be used as a filter when opening the search
     * dialog.
     */
    private long filterForLaundryProduct;
    /*
     * id of the laundry product size to be used as a filter when opening the search
     * dialog.
     */
    private long filterForLaundryProductSize;

    // Preselected supplier, used by the search dialog
    private Supplier supplier;

    /*
     * True if the background color is to be changed for inactive objects.
     */
    private boolean changeBackgroundColorOnInactive;
    /*
     * True if the currently shown object is inactive and the inactive
     * background color applies.
     */
    private boolean showInactiveBackgroungColor;
    /*
     * True if the inactive background color is only to be shown while the
     * field is enabled.
     */
    private boolean changeBackgroundColorOnInactiveOnlyWhenEnabled;

    public JABSAggSupplierProductSearchField() {
        setTitle(res.getString("titleSearchForSupplierProducts"));

        setFaddingLabelText(res.getString("msgSearch_for") + " " +
                            res.getString("aggSupplierProduct") + " ");
    }

    /**
     * Adds rows in table used when showing Criteria list for the selection
     * criteria in the search dialog.
     */
    public void addRowsInListModel() {
        try {
            columnSelectionModel.removeAllElements();

            columnSelectionModel.addElement(res.getString("Code"));
            columnSelectionModel.addElement(res.getString("Description"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gets the property name in the corresponding SQL statement given
     * the row number in the selection criteria list.
     *
     * In this case for the aggregate supplier products, we can currently
     * search for code or description.
     *
     * @param selectionCriteriaRow The row number in the selection
     *        criteria list.
     * @return The corresponding property name.
     */
    public String getPropertyNameForListIndex(int selectionCriteriaRow) {
        switch (selectionCriteriaRow) {
        case 0:
            // The list indexes follow the order of addRowsInListModel: 0 is Code and 1 is
            // Description.
            return "PRODUCTCODE";/*this is the name of the
                                             * property in the SelectionCriteria
                                             */
        case 1:
            return "PRODUCTDESCRIPTION";
        default:
            // Only indexes 0 and 1 are valid. Any other row means the list and this switch have
            // fallen out of step.
            throw new IllegalArgumentException(
                        res.getString("msgAggSupplierProd_search_field") + selectionCriteriaRow);
        }
    }

    /**
     * Shows the code and description of the given object in the search field
     * and marks inactive objects with the inactive background color if requested.
     */
    public void setPersistentObject(PersistentObject po) {
        this.po = po;
        AggSupplierProduct aggSP = (AggSupplierProduct)po;
        Date currentDate = new Date(System.currentTimeMillis());
        // A null object clears both display values. The inactive check below is skipped because
        // aggSP is then null as well.
        if (po == null) { // won't show anything in the disabled field
            setDisplayedCode(null);
            setDisplayedDescription(null);
        } else { // Display in the search field the info for the object
            setDisplayedCode(aggSP.getCode());
            setDisplayedDescription(aggSP.getDescription());
        }

        // Reset before checking whether the object is inactive.
        showInactiveBackgroungColor = false;

        // An object counts as inactive when its active date is after today or its inactive date is
        // before today.
        if (changeBackgroundColorOnInactive &&
            aggSP != null &&
            ((ABSUtil.compareSQLDates(aggSP.getDateActive(), currentDate) > 0) ||
             (ABSUtil.compareSQLDates(aggSP.getDateInactive(), currentDate) < 0))) {
            showInactiveBackgroungColor = true;
            // If the colour applies only to enabled fields and the field is disabled, the normal
            // disabled colour is used instead.
            if ((changeBackgroundColorOnInactiveOnlyWhenEnabled &&
                 isEnabled()) ||
                !changeBackgroundColorOnInactiveOnlyWhenEnabled) {

                setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
            } else {
                setDefaultColor(isEnabled());
            }
        } else {
            setDefaultColor(isEnabled());
        }

        ((JABSSearchField.ABSSearchControlEditor)editor).setItemFocusLost();
    }

    /**
     * Setter method notifying us that we have to change the background color
     * in some specific manner for inactive objects on this field.
     */
    public void setChangeBackgroundColorOnInactive(boolean changeBackgroundColorOnInactive,
                                                   boolean changeColorOnlyWhenEnabled) {
        this.changeBackgroundColorOnInactive = changeBackgroundColorOnInactive;
        changeBackgroundColorOnInactiveOnlyWhenEnabled = changeColorOnlyWhenEnabled;
    }

    /**
     * Sets the default colors for the cases of disabled or enabled field.
     * @param enabled True if the search field is enabled, false otherwise.
     */
    public void setDefaultColor(boolean enabled) {
        if (!enabled) {//setting it to be disabled
            setEditorBackgroundColor(bgColorDisabled);
        } else {//conversely, make it enabled
            setEditorBackgroundColor(bgColor);
        }
    }

    /**
     * Enables the current search field.
     * @param enabled True if the search field is to be enabled.
     */
    public void setEnabled(boolean enabled) {
        // Reapplies the inactive colour after the default colour, so toggling enabled keeps the
        // same rule as setPersistentObject.
        super.setEnabled(enabled);
        setDefaultColor(enabled);
        if (showInactiveBackgroungColor &&
            ((changeBackgroundColorOnInactiveOnlyWhenEnabled &&
              isEnabled()) ||
             !changeBackgroundColorOnInactiveOnlyWhenEnabled)
            ) {
            setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
        }
    }

    /**
     * Creates the internal table model used to display the results
     * of a search for aggregate supplier products.
     * In this manner, the table model depends on the search field class.
     */
    public void initTableModel() {
        tblSearchResultsModel = new AggSupplierProductTableModelForSearch();
    }

    /**
     * See super class method.
     * @param pl The PersistentObjectList containing the resulting objects.
     *        In this search field, we won't use it, but query the database directly.
     * @param sc The current selection criteria.
     * @throws Exception
     */
    public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc)
        throws Exception
    {
        // Each filter above zero replaces any condition of the same field already in sc, so the
        // criteria never hold a field twice.
        if (filterForSupplier > 0) {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("SUPPLIER");
            if (co != null) {
                sc.removeCondition(co);
            }
            sc.addCondition("SUPPLIER", 1,
                            Long.valueOf(filterForSupplier), 9);
        }
        if (filterForSupplierModel > 0) {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("SUPPLIERMODEL");
            if (co != null) {
                sc.removeCondition(co);
            }
            sc.addCondition("SUPPLIERMODEL", 1,
                            Long.valueOf(filterForSupplierModel), 9);
        }
        // The laundry product and size filters are applied only as a pair; if either one is
        // missing, neither is added.
        if (filterForLaundryProduct > 0 &&
            filterForLaundryProductSize > 0) {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("LAUNDRYPRODUCT");
            if (co != null) {
                sc.removeCondition(co);
            }
            sc.addCondition("LAUNDRYPRODUCT", 1,
                            Long.valueOf(filterForLaundryProduct), 9);

            co = sc.getConditionForField("LAUNDRYPRODUCTSIZE");
            if (co != null) {
                sc.removeCondition(co);
            }
            sc.addCondition("LAUNDRYPRODUCTSIZE", 1,
                            Long.valueOf(filterForLaundryProductSize), 9);
        }
        // Results come straight from the product manager with the filtered criteria; the pl
        // argument is not used.
        setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getProductMgr()
                                          .getAllAggSupplierProductsForSearchField(sc));
    }

    private TableColumnModel getDefaultColumns() {
        DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();

        // Six columns. Models wider than this fall back to the column count check in
        // installDefaultforDialog.
        tcmDefault.addColumn(new TableColumn(0, 80));
        tcmDefault.addColumn(new TableColumn(1, 180));
        tcmDefault.addColumn(new TableColumn(2, 150));
        tcmDefault.addColumn(new TableColumn(3, 150));
        tcmDefault.addColumn(new TableColumn(4, 80));
        tcmDefault.addColumn(new TableColumn(5, 80));

        return tcmDefault;
    }

    /**
     * Installs the results table of the dialog. Falls back to the default
     * columns when the saved grid info cannot be applied.
     */
    public void installDefaultforDialog() {
        tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
        if (tblSearchResultsModel != null) {
            tblSearchResults.setModel(tblSearchResultsModel);
            // The model is read back as an ABSTableSorter, so JABSTable is assumed to wrap the
            // model it is given in a sorter.
            tableSorter = (ABSTableSorter)tblSearchResults.getModel();

            // assign table format
            if (dialog.getGridInfo() == null) {
                tableColumnModel = getDefaultColumns();
                tblSearchResults.setColumnModel(tableColumnModel);
            } else {
                // get the column model from the user
                try {
                    tableColumnModel = dialog
                                       .getGridInfo().
                                       getTableColumnModel(tblSearchResultsModel.getColumnCount());
                    tblSearchResults.setColumnModel(tableColumnModel);
                } catch (Exception ex) {
                    // error retrieving info from the argument
                    // (from the saved preferences)
                    tableColumnModel = getDefaultColumns();
                    tblSearchResults.setColumnModel(tableColumnModel);
                    dialog.deleteSavedGridInfo();
                }
            }
        }
        tableSorter = (ABSTableSorter)tblSearchResults.getModel();
    }

    /**
     * See super method. We look for aggregate supplier products by code.
     */
    public PersistentObject getPersistentObjectForCode(String code) {
        // A blank code clears the field without a lookup and without an error message.
        if (code.trim().equals("")) {
            return null;
        }
        ArrayList collection = null;
        SelectionCriteria sc = new SelectionCriteria();
        // This uses the condition name "SUPPLIER" and the same "> 0" check as the searches, so a
        // value of 0 adds no supplier filter.
        if (filterForSupplier > 0) {
            sc.addCondition("SUPPLIER", 1,
                            Long.valueOf(filterForSupplier), 9);
        }

        sc.addCondition("PRODUCTCODE", 1,
                        code.toUpperCase(), 9);
        try {
            collection = ProxyAppServer.getInstance().getProductMgr()
                         .getAllAggSupplierProductsForSearchField(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return null;
        }
        if (collection == null ||
            collection.size() < 1) {

            JOptionPane.showMessageDialog(this, res.getString("msgSuppProductNotFound"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            ((JABSTextField)getEditor().getEditorComponent()).grabFocus();
            return null;
        } else {
            // When several products match, only the first one returned is used.
            return (AggSupplierProduct)collection.get(0);
        }
    }

    /**
     * Creates the dialog box to allow the user to enter more-complex selection
     * criteria so as to select a particular aggregate supplier product.
     */
    public JABSSearchDialog createDialog() {
        // The field is disabled while its dialog is open.
        setEnabled(false);
        return new JABSAggSupplierProductSearchDialog(this, createDummyFrame());
    }

    public long getFilterForSupplier() {
        return filterForSupplier;
    }

    public void setFilterForSupplier(long filterForSupplier) {
        this.filterForSupplier = filterForSupplier;
    }

    public long getFilterForSupplierModel() {
        return filterForSupplierModel;
    }

    public void setFilterForSupplierModel(long filterForSupplierModel) {
        this.filterForSupplierModel = filterForSupplierModel;
    }

    public Supplier getSupplier() {
        return supplier;
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    public long getFilterForLaundryProduct() {
        return filterForLaundryProduct;
    }

    public void setFilterForLaundryProduct(long filterForLaundryProduct) {
        this.filterForLaundryProduct = filterForLaundryProduct;
    }

    public long getFilterForLaundryProductSize() {
        return filterForLaundryProductSize;
    }

    public void setFilterForLaundryProductSize(long filterForLaundryProductSize) {
        this.filterForLaundryProductSize = filterForLaundryProductSize;
    }
}
