/*
 * A search field for distribution points inside a given customer and department. The dialog and
 * table model it builds use the customer and department it holds. A typed code is read as a
 * distribution point number and looked up among the department's points. The field shows the
 * chosen point's number and description. The dialog writes the chosen department back through
 * setDepartment, and createDialog disposes any earlier dialog before building a new one.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.callback.CallbackObject;
import obvatia.models.delivery.ConsumptionPointsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The field remembers the last dialog it built in dlg, so the dialog can be disposed both on
 * re-creation and in actionDestroy.
 */
public class JABSConsumptionPointSearchField extends JABSExclusiveSearchField {

    ABSResourceBundle res = ABSResourceBundle.getBundle("ConsumptionPoint_Res");
    String strTitle = res.getString("titleConsumptionPointSelection");
    String fdTitle = res.getString("titleConsumptionPointSelection");
    private boolean calledFromMainFrame = false;
    private JABSConsumptionPointSearchDialog dlg;
    private Customer customer;
    private Department department;

    public JABSConsumptionPointSearchField() {
        setErrorMessageNotFound(res.getString("msgErrorMessageNotFound"));
        setTitle(strTitle);
        setFaddingLabelText(fdTitle);
        setAllowOnlyDigits(false);
        setInnerFaddingLabelText(res.getString("titleConsumptionPointTable"));
    }

    public JABSConsumptionPointSearchField(Customer customer, Department department) {
        this();
        this.customer = customer;
        this.department = department;
    }

    public void setPersistentObject(PersistentObject po) {
        this.po = po;
        // String.valueOf of a long is never null, so only po decides. A null po gives empty code
        // and description, and a non-null po must be a DistributionPoint.
        setDisplayedCode(po != null && String.valueOf(((DistributionPoint) po).getDistributionPointNumber()) != null ? String.valueOf(((DistributionPoint) po).getDistributionPointNumber()) : "");
        setDisplayedDescription(po != null && ((DistributionPoint) po).getDescription() != null ? ((DistributionPoint) po).getDescription() : "");
        ((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();

    }

    private TableColumnModel getDefaultColumns() {
        DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
        tcmDefault.addColumn(new TableColumn(0, 70));
        tcmDefault.addColumn(new TableColumn(1, 100));
        tcmDefault.addColumn(new TableColumn(2, 100));
        tcmDefault.addColumn(new TableColumn(3, 100));
        return tcmDefault;
    }

    public void installDefaultforDialog() {
        // The saved column layout from the dialog's grid info is used when it exists. If there is
        // none, four default columns are used. If loading it throws, the defaults are used and the
        // saved grid info is deleted so it is not retried.
        if (tblSearchResultsModel != null) {
            tblSearchResults.setModel(tblSearchResultsModel);
            tableSorter = (ABSTableSorter) tblSearchResults.getModel();

            if (dialog.getGridInfo() == null) {
                tableColumnModel = getDefaultColumns();
                tblSearchResults.setColumnModel(tableColumnModel);
            } else {

                try {
                    // load TableColumnModel
                    tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
                    tblSearchResults.setColumnModel(tableColumnModel);
                } catch (Exception e) {
                    tableColumnModel = getDefaultColumns();
                    tblSearchResults.setColumnModel(tableColumnModel);
                    dialog.deleteSavedGridInfo();
                }
            }

        }
        // The table is then rebuilt from the current model and column model, whether or not the
        // branch above ran.
        tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
        tableSorter = (ABSTableSorter) tblSearchResults.getModel();
    }

    public void addRowsInListModel() {
    }

    public void initTableModel() {
        // The model is built with the customer and department held when this method runs.
        tblSearchResultsModel = new ConsumptionPointsTableModel(customer, department);
    }

    public String getPropertyNameForListIndex(int selectionCriteriaRow) {
        return "";
    }

    public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc)
            throws Exception {
    }

    public SelectionCriteria createSelectionCriteriaFromFilters(
            boolean calledDirectly) {
        return null;
    }

    public void getAndSelectPoIfOneDIP() {
        ArrayList<DistributionPoint> list = null;
        try {
            if (getDepartment() != null) {
                list = ProxyAppServer.getInstance().getCustomerMgr().getAllDistributionPointsPerDepartment(((JABSConsumptionPointSearchField) searchField).getDepartment().getID(), true);
            }
            // Selects a point only when the department has exactly one. With zero points, two or
            // more, or no department, the field is cleared.
            if (list != null && list.size() == 1) {
                setPersistentObject(list.get(0));
            } else {
                setPersistentObject(null);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    @Override
    public PersistentObject getPersistentObjectForCode(String distrPointNumber) {
        ArrayList list = null;
        DistributionPoint distributionPoint = null;
        try {
            if (getDepartment() != null) {
                long number;
                // A code that is not a whole number, such as "A1", returns null with no server
                // call. "12" matches the point whose number is 12.
                try {
                    number = Long.parseLong(distrPointNumber);
                } catch (NumberFormatException nfe) {
                    return null;
                }
                list = ProxyAppServer.getInstance().getCustomerMgr().getAllDistributionPointsPerDepartment(((JABSConsumptionPointSearchField) searchField).getDepartment().getID(), true);
                // The match is a linear scan over all of the department's points; the first point
                // with the same number is returned.
                for (Iterator it = list.iterator(); it.hasNext();) {
                    distributionPoint = (DistributionPoint) it.next();
                    if (distributionPoint.getDistributionPointNumber() == number) {
                        return distributionPoint;
                    }
                }

            } else {
                // With no department, an error dialog asks the user to choose a department or
                // customer, and nothing is looked up.
                JOptionPane.showMessageDialog(this, res.getString("msgChooseDepCust"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
        } catch (Exception ex) {
        ExceptionHandler.handle(ex);
    }
    return null;
    }

    public JABSSearchDialog createDialog() {

        // If a previous dialog had been created, dispose of it.
        if (dlg != null) {
            dlg.dispose();
        }
        // The field is disabled while the new dialog exists.
        setEnabled(false);
        dlg = new JABSConsumptionPointSearchDialog(this, createDummyFrame());
        return dlg;
    }

    public void actionDestroy() {
        // The no-argument form passes false for jpoPool.
        actionDestroy(false);
    }

    public void actionDestroy(boolean jpoPool) {
        super.actionDestroy(jpoPool);
        // The last dialog is disposed after the superclass teardown.
        if (dlg != null) {
            dlg.dispose();
        }
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public Customer getCustomer() {
        return customer;
    }

    public Department getDepartment() {
        return department;
    }
}
