/*
 * Lists a customer's product tax-turnover definitions in a table panel and opens a dialog to edit
 * one row. The constructor sets the title, the access level and the parent form. initTableModel
 * and initTableColumnModel build the model and the visible columns. getCollection loads the rows
 * from the billing manager for the Customer held as parent object, and createDataEntryDialog opens
 * the inner dialog on the same table model. getHeaderForPrint adds a customer line to printed
 * output.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.models.billing.CustomerProductTaxTurnoverTableModel;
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

public class CustomerProductTaxTurnoverTable extends JABSTablePanel
{
    /**
     * Loaded once in the constructor and read again by getHeaderForPrint, so the print header uses
     * the same bundle as the title.
     */
    ABSResourceBundle res;

    public CustomerProductTaxTurnoverTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 98);

        res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
        setTitle(res.getString("Products"));
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setParentPresentationObject(parentDataEntryForm);
    }

    /**
     * The dialog gets this panel's own tableModel, so it works on the rows this grid displays.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new CustomerProductTaxTurnoverDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long key) throws Exception
    {

    }

    protected IABSTableModel initTableModel()
    {
        return new CustomerProductTaxTurnoverTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Each TableColumn takes a model index and a width; the view shows model indices 0, 1 and
        // 2 at widths 75, 120 and 60.
        TableColumn col = new TableColumn(0, 75);

        tcm.addColumn(col);

        col = new TableColumn(1, 120);
        tcm.addColumn(col);

        col = new TableColumn(2, 60);
        tcm.addColumn(col);

        // From here on only even model indices are shown (4, 6, … 20), each 60 wide, so the
        // odd-numbered model columns never appear; that gives 12 visible columns in all.
        col = new TableColumn(4, 60);
        tcm.addColumn(col);

        col = new TableColumn(6, 60);
        tcm.addColumn(col);

        col = new TableColumn(8, 60);
        tcm.addColumn(col);

        col = new TableColumn(10, 60);
        tcm.addColumn(col);

        col = new TableColumn(12, 60);
        tcm.addColumn(col);

        col = new TableColumn(14, 60);
        tcm.addColumn(col);

        col = new TableColumn(16, 60);
        tcm.addColumn(col);

        col = new TableColumn(18, 60);
        tcm.addColumn(col);

        col = new TableColumn(20, 60);
        tcm.addColumn(col);

        return tcm;
    }

    /**
     * The conditions argument is not read; the rows depend only on the parent Customer's ID.
     */
    public Collection getCollection(SelectionCriteria conditions)
    {
        Customer customer = (Customer) getParentObject();

        // Without a parent customer, or with an ID of 0 or less, no server call is made and null
        // is returned.
        if (customer != null && customer.getID() > 0)
        {
            try
            {
                return ProxyAppServer.getInstance().getBillingMgr().
                        getAllCustomerProductTaxTurnoverDefs(customer.getID(), 0);
            }
            catch (Exception ex)
            {
                // Any server failure goes to ExceptionHandler and the panel gets null rather than
                // an exception.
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
     * Edit dialog for one row, showing a JCustomerProductTaxDef form.
     */
    public class CustomerProductTaxTurnoverDialog extends JDataEntryDialog
    {
        /**
         * This field hides the outer panel's res of the same name inside the dialog.
         */
        ABSResourceBundle res;

        public CustomerProductTaxTurnoverDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, true);

            res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");

            setTitleForm(res.getString("Specific_Tax_Turnover"));

        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JCustomerProductTaxDef();
        }

    }

    /**
     * Casts the parent object to Customer with no null check, so a missing parent throws here,
     * unlike getCollection.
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
