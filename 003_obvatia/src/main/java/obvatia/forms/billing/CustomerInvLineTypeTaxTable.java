/*
 * Lists a customer's tax turnover definitions per invoice line type, inside a parent form whose
 * object is the customer. The panel takes its access level and parent from that form and fetches
 * rows from the billing manager using the parent customer's ID. Rows are edited in
 * CustomerInvLineTypeTaxDialog, which shows a JCustomerInvLineTypeTax presentation. The print
 * header carries the customer number and name.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.models.billing.CustomerInvLineTypeTaxTableModel;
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

public class CustomerInvLineTypeTaxTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");

    public CustomerInvLineTypeTaxTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 98);
        setTitle(res.getString("tabInvoiceLineTypes"));
        // The access level comes from the parent form and is also passed on as the mode of the
        // edit dialog.
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
    }


    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog gets the shared tableModel, so it works on the same rows this panel shows.
        return new CustomerInvLineTypeTaxDialog(getAccessLevel(), tableModel);
    }


    public void deleteRecord(long iID) throws Exception {

    }

    protected IABSTableModel initTableModel() {
        return new CustomerInvLineTypeTaxTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        TableColumn column = new TableColumn(0, 75);
        tcm.addColumn(column);

        column = new TableColumn(1, 120);
        tcm.addColumn(column);
        column = new TableColumn(2, 100);
        tcm.addColumn(column);
        column = new TableColumn(3, 100);
        tcm.addColumn(column);
        column = new TableColumn(4, 100);
        tcm.addColumn(column);
        column = new TableColumn(5, 100);
        tcm.addColumn(column);
        return tcm;
    }

    public Collection getCollection(SelectionCriteria conditions)  {
        Customer customer = (Customer)getParentObject();
        // Returns null when there is no parent customer or the customer is not yet saved (ID 0 or
        // less). It also returns null when the fetch fails, after the exception has been reported.
        if (customer != null) {
            if (customer.getID() > 0) {
                try {
                    return ProxyAppServer.getInstance().getBillingMgr().getCustomerInvLineTypeTaxTurnoverDef(customer.getID(), 0);
                }
                catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                    return null;
                }
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }

    }

    /**
     * A non-static inner class, so it reads the outer panel's res bundle for its title.
     */
    public class CustomerInvLineTypeTaxDialog extends JDataEntryDialog {
        public CustomerInvLineTypeTaxDialog(int mode, IABSTableModel model) throws Exception {
            super(mode, model, true);
            setTitleForm(res.getString("Specific_Tax_Turnover"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JCustomerInvLineTypeTax();
        }

    }
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // Needs a parent customer to be set; the customer number is wrapped as a Long for the
        // header row.
        Customer cust = (Customer) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("Customer1"), new Long(cust.getNumber()), cust.getName()));

        return header;
    }



}
