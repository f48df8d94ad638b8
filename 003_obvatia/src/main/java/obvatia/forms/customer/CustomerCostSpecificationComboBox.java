/*
 * Combo box listing active customer cost specifications, each row showing a code and a description
 * through a two-column table model. createComboBox fills the model with all active specifications,
 * createEmptyComboBox starts without loading any, and refresh reloads the active specifications of
 * one customer. The constructor is private, so instances come only from the two factories. When
 * optimizedCombo is true, refresh skips reloading for the customer ID it saw last.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerCostSpecification;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class CustomerCostSpecificationComboBox extends JABSComboBox {

    private CustomerCostSpecificationComboModel cmbModel;
    // when optimizedCombo is set, refresh is skipped for the same customer
    long prevCustomerID;

    /**
     * Off by default, so every refresh call queries the server. prevCustomerID starts at 0, so
     * with this on, a first refresh for customer 0 is skipped.
     */
    boolean optimizedCombo = false;

    private CustomerCostSpecificationComboBox(
            CustomerCostSpecificationComboModel cmbModel) {
        super(cmbModel);

        this.cmbModel = cmbModel;
    }

    /**
     * On a failed query the exception goes to ExceptionHandler, and the box is still returned,
     * just without the loaded rows.
     */
    public static CustomerCostSpecificationComboBox createComboBox() {
        obvatia.forms.customer.
                                 CustomerCostSpecificationComboBox.
                                 CustomerCostSpecificationComboModel cmbModel = new obvatia.forms.customer.
                CustomerCostSpecificationComboBox.
                CustomerCostSpecificationComboModel();
        try {

            SelectionCriteria sc = new SelectionCriteria();
            // Requests only active specifications. refresh uses the same condition.
            sc.addCondition("active", 1, Boolean.valueOf(true), 9);

            ArrayList dataArray = ProxyAppServer.getInstance().getCustomerMgr()
                                  .genericGetAll(sc, CustomerCostSpecification.class);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        return new CustomerCostSpecificationComboBox(cmbModel);
    }

    /**
     * Kreiraj combo box za da moze da bide prazen na pocetok
     * @return CustomerCostSpecificationComboBox
     */
    public static CustomerCostSpecificationComboBox createEmptyComboBox() {
        obvatia.forms.customer.
                CustomerCostSpecificationComboBox.
                CustomerCostSpecificationComboModel cmbModel =
                new obvatia.forms.customer.
                CustomerCostSpecificationComboBox.
                CustomerCostSpecificationComboModel();

        return new CustomerCostSpecificationComboBox(cmbModel);
    }

    /**
     * Example with optimizedCombo on: refresh(5) loads and remembers 5, a second refresh(5)
     * returns at once, and refresh(7) loads again. With it off, each call reloads.
     */
    public void refresh(long customerID) {
        if (optimizedCombo) {
            if (prevCustomerID == customerID) {
                return;
            }
            prevCustomerID = customerID;
        }

        // Rows are cleared before the query, so a failed query leaves the box empty rather than
        // showing the previous customer's data.
        cmbModel.removeAllRows();

        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("active", 1, Boolean.valueOf(true), 9);
            // Adds the customer ID as a second condition next to the active one.
            sc.addCondition("customer_id", 1, Long.valueOf(customerID), 9);
            ArrayList data = ProxyAppServer.getInstance().getCustomerMgr()
                                  .genericGetAll(sc,CustomerCostSpecification.class);

            cmbModel.setDataArray(data);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    /**
     * Replaces the rows directly, without a query and without touching prevCustomerID.
     */
    public void setModelData(ArrayList data){
        cmbModel.setDataArray(data);
    }
    /**
     * Values come from the CustomerCostSpecification stored at each row. Column 0 is the code and
     * column 1 the description.
     */
    public static class CustomerCostSpecificationComboModel extends ABSPOTableModel {
        ABSResourceBundle res;
        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int col) {
            // The resource bundle is fetched again on every call and kept in res.
            res = ABSResourceBundle.getBundle("CostSpecPerCustomer_Res");
            switch (col) {
            case 0:
                return res.getString("Code");
            case 1:
                return res.getString("Description");
            default:
                return null;
            }
        }

        public Object getValueAt(int row, int col) {
            // A row equal to the model's nullValue yields null in every column.
            if (getObjectAt(row).equals(nullValue)) {
                return null;
            }

            switch (col) {
            case 0:
                return ((CustomerCostSpecification) getObjectAt(row)).getCode();

            case 1:
                return ((CustomerCostSpecification) getObjectAt(row)).getDescription();

            default:
                return null;
            }
        }
    }
}
