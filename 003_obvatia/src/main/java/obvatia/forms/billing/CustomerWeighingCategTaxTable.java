/*
 * Lists a customer's weighing categories for tax definitions in a table panel and opens a dialog
 * to edit one through a JCustomerWeighingCategTax form. Rows are fetched through the contract
 * manager's generic query for WeighingCategoryPerCustomer, filtered by the parent customer. The
 * constructor binds the panel to its parent form, and getHeaderForPrint adds the customer to
 * printouts.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.models.billing.CustomerWeighingCategTaxTableModel;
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

public class CustomerWeighingCategTaxTable extends JABSTablePanel
{
    ABSResourceBundle res;

    public CustomerWeighingCategTaxTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 98);

        res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
        setTitle(res.getString("Weighing_Categories"));
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setParentPresentationObject(parentDataEntryForm);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new CustomerWeighingCategTaxDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long key) throws Exception
    {

    }

    protected IABSTableModel initTableModel()
    {
        return new CustomerWeighingCategTaxTableModel();
    }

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
     * The conditions argument is ignored; a new SelectionCriteria is built from the parent
     * customer, with no customer (or an ID of 0 or less) giving null.
     */
    public Collection getCollection(SelectionCriteria conditions)
    {
        Customer customer = (Customer) getParentObject();

        if (customer != null && customer.getID() > 0)
        {
            // Three conditions are combined: the customer's ID on customer_id, a value on
            // invoicemethod and one on tax_definition, each with the operator and type codes
            // shown.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("customer_id", 1,
                    Long.valueOf(customer.getID()), 9);
            sc.addCondition("invoicemethod", 3,
                    Long.valueOf(0L), 9);
            sc.addCondition("tax_definition", 1,
                    "", 9);

            try
            {
                // genericGetAll is given the entity class so the manager knows which type to query
                // and return.
                return ProxyAppServer.getInstance().getContractMgr().
                        genericGetAll(sc, WeighingCategoryPerCustomer.class);
            }
            catch (Exception ex)
            {
                // Errors from the query go to ExceptionHandler and the panel receives null.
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
     * Edit dialog with its own res field, which hides the panel's res; its form is
     * JCustomerWeighingCategTax.
     */
    public class CustomerWeighingCategTaxDialog extends JDataEntryDialog
    {
        ABSResourceBundle res;

        public CustomerWeighingCategTaxDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, true);

            res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");

            setTitleForm(res.getString("Specific_Tax_Turnover"));

        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JCustomerWeighingCategTax();
        }

    }

    /**
     * Casts the parent object to Customer without a null check, so a parent customer must be set
     * before the header is built.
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
