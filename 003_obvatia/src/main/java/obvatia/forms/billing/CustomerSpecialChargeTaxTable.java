/*
 * Lists a customer's special-charge tax definitions in a table panel and opens a dialog to edit
 * one row through a JCustomerSpecialChargeTax form. The constructor sets the title, the access
 * level and the parent form. getCollection loads the rows from the billing manager using the
 * Customer held as parent object. getHeaderForPrint puts that customer's number and name on
 * printouts.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.models.billing.CustomerSpecialChargeTaxTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerSpecialChargeTaxTable extends JABSTablePanel
{
    ABSResourceBundle res;

    public CustomerSpecialChargeTaxTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 98);

        res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
        setTitle(res.getString("Special_Charges"));
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setParentPresentationObject(parentDataEntryForm);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new CustomerSpecialChargeTaxDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long key) throws Exception
    {

    }

    protected IABSTableModel initTableModel()
    {
        return new CustomerSpecialChargeTaxTableModel();
    }

    /**
     * Four visible columns: model indices 0 and 1 at widths 75 and 120, then 2 and 4 at width 100
     * each; model index 3 is not shown.
     */
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        TableColumn col = new TableColumn(0, 75);

        tcm.addColumn(col);

        col = new TableColumn(1, 120);
        tcm.addColumn(col);

        col = new TableColumn(2, 100);
        tcm.addColumn(col);

        col = new TableColumn(4, 100);
        tcm.addColumn(col);

        return tcm;
    }

    /**
     * The conditions argument is not read; only the parent Customer's ID selects the rows.
     */
    public Collection getCollection(SelectionCriteria conditions)
    {
        Customer customer = (Customer) getParentObject();

        // Returns null without calling the server when there is no parent customer or its ID is 0
        // or less.
        if (customer != null && customer.getID() > 0)
        {
            try
            {
                return ProxyAppServer.getInstance().getBillingMgr().
                        getAllCustomerSpecialChargesTaxes(customer.getID());
            }
            catch (Exception ex)
            {
                // Server failures are passed to ExceptionHandler and end as a null result instead
                // of an exception.
                ExceptionHandler.handle(ex);
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Dialog whose inner res hides the panel's field of the same name; it edits the row through
     * JCustomerSpecialChargeTax.
     */
    public class CustomerSpecialChargeTaxDialog extends JDataEntryDialog
    {
        ABSResourceBundle res;

        public CustomerSpecialChargeTaxDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, true);

            res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");

            setTitleForm(res.getString("Specific_Tax_Turnover1"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JCustomerSpecialChargeTax();
        }

    }

    /**
     * Casts the parent object to Customer with no null check, so this needs a parent customer to
     * be set before printing.
     */
    public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();

        Customer cust = (Customer) getParentObject();

        header.add(new ABSPrintGridHeaderRow(res.getString("Customer1"),
                Long.valueOf(cust.getNumber()),
                cust.getName()));

        return header;
    }


}
