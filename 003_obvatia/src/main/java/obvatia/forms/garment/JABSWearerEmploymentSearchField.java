/*
 * Provides a search field for picking a wearer employment by wearer number, either by typing a
 * number or through a search dialog with a result table. Typed codes go through
 * getPersistentObjectForCode, which keeps the current selection when it still matches and
 * otherwise asks the garment manager for employments with sequence number 1. The dialog path loads
 * rows through addRowsInTableModelForCondition, using criteria from
 * createSelectionCriteriaFromFilters. Those criteria combine caller-supplied criteria with the
 * optional customer, dummy-for-pool and active-date filters held in this object's fields. The
 * labels built in addRowsInListModel and the property names from getPropertyNameForListIndex share
 * one index order.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.models.garment.WearerEmploymentTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSWearerEmploymentSearchField extends JABSExclusiveSearchField {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
    private Customer customerToFilterFor = null;
    /**
     * Captured once when the field is built; the active-date filter compares against this value,
     * so a field that stays open past midnight keeps using the earlier day.
     */
    private Date today = new Date(Calendar.getInstance().getTime().getTime());
    /**
     * True only while the modal warning message from a failed code lookup is showing; other code
     * reads it through isFocusOnOptionPane.
     */
    private boolean focusOnOptionPane = false;
    private boolean dummyForPoolFilterFor = false;

    public JABSWearerEmploymentSearchField() {
        super();
        setErrorMessageNotFound(res.getString("msgWearer_Employment_not"));
        setTitle(res.getString("titleFind_Wearer"));
        setFaddingLabelText(getTitle());
        // Business-unit and active filtering start switched on; createSelectionCriteriaFromFilters
        // adds the date conditions only while isFilterForActive is true.
        setFilterForBusinessUnit(true);
        setFilterForActive(true);
        setInnerFaddingLabelText(res.getString("msgFound"));
    }

    public void setCustomerToFilterFor(Customer customerToFilterFor) {
        this.customerToFilterFor = customerToFilterFor;
    }

    public Customer getCustomerToFilterFor() {
        return customerToFilterFor;
    }

    @Override
    public PersistentObject getPersistentObjectForCode(String code) {
        WearerEmployment we = (WearerEmployment) getPersistentObject();
        // Keeps the current selection without a server call when it is a saved employment, its
        // wearer number equals the typed code and its sequence number is above 1. Example: the
        // current employment for wearer 1234 with sequence 2 and code "1234" is returned as is;
        // with sequence 1 the lookup below runs instead.
        if (we != null && we.getWearer() != null && we.getID() > 0 &&
                codeMatchesNumber(code, we.getWearer().getWearerNumber()) &&
                we.getSequenceNumber() > 1) {
            return getPersistentObject();
        } else {

            // A blank or whitespace-only code clears the selection instead of querying.
            if (code.trim().equals("")) {
                return null;
            } else {
                ArrayList collection = null;
                try {
                    // Criteria come from searchField's filters, then the typed number and sequence
                    // number 1 are added; a code that Long.valueOf cannot parse, such as "12a",
                    // throws NumberFormatException, which the generic catch below handles by
                    // returning null.
                    SelectionCriteria sc = searchField.createSelectionCriteriaFromFilters();
                    sc.addCondition("wearerNumber", 1, Long.valueOf(code), 9);
                    sc.addCondition("sequenceNumber", 1, Integer.valueOf(1), 9);

                    collection = ProxyAppServer.getInstance().getGarmentMgr().getAllWearerEmploymentsForSearchField(null, sc);
                } catch (ServerArchipelException sae) {
                    // A WarningException is shown as a modal message with the server text
                    // appended; other server errors go to ExceptionHandler. Either way, focus
                    // returns to the text editor and null is returned.
                    if (sae instanceof WarningException) {
                        this.focusOnOptionPane = true;
                        JOptionPane.showMessageDialog(this, res.getString("msgWearer_Employment_not") + sae.getMessage(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    } else {
                        ExceptionHandler.handle(sae);
                    }
                    ((JABSTextField) this.getEditor().getEditorComponent()).grabFocus();
                    this.focusOnOptionPane = false;
                    return null;
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                    return null;
                }
                // When several employments match, only the first row the manager returned is used.
                if (collection == null || collection.size() < 1) {
                    return null;
                } else {
                    return (WearerEmployment) collection.get(0);
                }
            }
        }
    }

    @Override
    public void setPersistentObject(PersistentObject po) {
        // Stores the object before updating the display; a null object clears both code and
        // description, otherwise the wearer number and full name are shown.
        this.po = po;
        WearerEmployment we = (WearerEmployment) po;

        if (po == null) {
            setDisplayedCode(null);
            setDisplayedDescription(null);
        } else {
            setDisplayedCode(Long.toString(we.getWearer().getWearerNumber()));
            setDisplayedDescription(we.getWearer().getFullName());
        }

        ((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();
    }

    @Override
    public String getPropertyNameForListIndex(int i) {
        // Indices follow the order of the labels added in addRowsInListModel, so index 2 (Number)
        // searches on wearerNumber; reordering one list requires reordering the other.
        switch (i) {
            case 0:
                return "searchName";
            case 1:
                return "fullName";
            case 2:
                return "wearerNumber";
            case 3:
                return "customerEmployeeNumber";
            case 4:
                return "locker";
            default:
                throw new IllegalArgumentException(res.getString("Wearer_Employment1") + i);
        }
    }

    @Override
    public void initTableModel() {
        tblSearchResultsModel = new WearerEmploymentTableModelForSearch();
    }

    @Override
    public JABSSearchDialog createDialog() {
        return new JABSWearerEmploymentSearchDialog(this, createDummyFrame());
    }

    private TableColumnModel getDefaultColumns() {

        // Eight default columns for model indices 0 to 7 with fixed preferred widths, used when no
        // saved grid layout exists or when it fails to load.
        DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
        tcmDefault.addColumn(new TableColumn(0, 50));
        tcmDefault.addColumn(new TableColumn(1, 40));
        tcmDefault.addColumn(new TableColumn(2, 100));
        tcmDefault.addColumn(new TableColumn(3, 150));
        tcmDefault.addColumn(new TableColumn(4, 80));
        tcmDefault.addColumn(new TableColumn(5, 60));
        tcmDefault.addColumn(new TableColumn(6, 60));
        tcmDefault.addColumn(new TableColumn(7, 100));

        return tcmDefault;
    }

    @Override
    public void installDefaultforDialog() {
        if (this.tblSearchResultsModel != null) {
            this.tblSearchResults.setModel(this.tblSearchResultsModel);
            this.tableSorter = (ABSTableSorter) this.tblSearchResults.getModel();
            // A saved grid layout is tried first; if building its column model throws, the
            // defaults are used and the saved layout is deleted.
            if (dialog.getGridInfo() == null) {
                this.tableColumnModel = getDefaultColumns();
                this.tblSearchResults.setColumnModel(this.tableColumnModel);
            } else {
                try {
                    this.tableColumnModel = dialog.getGridInfo().getTableColumnModel(this.tblSearchResultsModel.getColumnCount());
                    this.tblSearchResults.setColumnModel(this.tableColumnModel);
                } catch (Exception e) {
                    this.tableColumnModel = getDefaultColumns();
                    this.tblSearchResults.setColumnModel(this.tableColumnModel);
                    dialog.deleteSavedGridInfo();
                }
            }
        }

        // Runs even when the model is null: the table is rebuilt from the current model and column
        // model, and the sorter is taken again from the new table, replacing the one set above.
        this.tblSearchResults = new JABSTable(this.tblSearchResultsModel, this.tableColumnModel);
        this.tableSorter = (ABSTableSorter) this.tblSearchResults.getModel();
    }

    @Override
    public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc)
            throws Exception {

        // Loads detail rows for the dialog's criteria from the garment manager and hands them to
        // the table data without a remote data container.
        setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getGarmentMgr().getDetailsWearerEmploymentsForSearchField(sc));
    }

    @Override
    public void addRowsInListModel() {
        try {
            columnSelectionModel.removeAllElements();
            columnSelectionModel.addElement(res.getString("Search_Name"));
            columnSelectionModel.addElement(res.getString("Full_Name"));
            columnSelectionModel.addElement(res.getString("Number"));
            columnSelectionModel.addElement(res.getString("Admin_Number"));
            columnSelectionModel.addElement(res.getString("Locker"));
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    @Override
    public SelectionCriteria createSelectionCriteriaFromFilters() {

        SelectionCriteria sc;
        // Conditions are added to the result of makeCopy(), not to the object returned by
        // getAdditionalSelectionCriteria(); a fresh criteria object is used when there is none.
        if (getAdditionalSelectionCriteria() == null) {
            sc = new SelectionCriteria();
        } else {
            sc = (SelectionCriteria) getAdditionalSelectionCriteria().makeCopy();
        }

        if (customerToFilterFor != null) {
            sc.addCondition("customer", 1, Long.valueOf(customerToFilterFor.getID()),
                    9);
        }
        // The dummy-for-pool condition is added only when the flag is true; false means no
        // filtering at all, not a filter for false values.
        if (this.dummyForPoolFilterFor) {
            sc.addCondition("wearer.dummyforpool", 1, Boolean.valueOf(dummyForPoolFilterFor),
                    9);
        }

        // Both date conditions compare with the captured today value, using operator code 5 on
        // dateActive and 4 on dateInactive.
        if (isFilterForActive()) {
            sc.addCondition("dateActive", 5, today, 9);
            sc.addCondition("dateInactive", 4, today, 9);
        }


        return sc;
    }

    /**
     * Compares numerically, so "0042" matches 42; non-numeric or empty text yields false instead
     * of throwing.
     */
    private static boolean codeMatchesNumber(String code, long number) {
        try {
            return number == Long.parseLong(code);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isFocusOnOptionPane() {
        return focusOnOptionPane;
    }

    public void setDummyForPoolFilterFor(boolean dummyForPoolFilterFor) {
        this.dummyForPoolFilterFor = dummyForPoolFilterFor;
    }
}
