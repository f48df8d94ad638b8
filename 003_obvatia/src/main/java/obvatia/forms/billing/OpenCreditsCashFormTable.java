/*
 * Shows one customer's open credits in a table under a header that holds a customer search field,
 * and opens the apply cash form on a chosen row. Picking a customer fires populate. It loads only
 * when the parent form shows the right tab, and it empties the table when no customer is chosen.
 * Otherwise getCollection fetches the rows from the billing manager, using the chosen customer as
 * its only input. The resource bundle and the search field are shared state that createHeaderPanel
 * assigns, and the constructor and dialog need both. Closing the apply cash dialog reloads the
 * list.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.billing.OpenCreditsCashFormTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lists the open credits (payments not fully applied) of the customer picked in the header; Modify
 * opens the apply cash form on the chosen credit.
 */
public class OpenCreditsCashFormTable extends JABSTablePanel
{
    ABSResourceBundle res;
    JABSCustomerSearchField srfCustomer;

    public OpenCreditsCashFormTable(JABSPresentationObject parentDataEntryForm)
    {
        // res is only assigned in createHeaderPanel, so that must have run by the next line.
        // Neither field has an initializer, so values assigned while the superclass constructor
        // runs are not reset afterwards.
        super(false, 98);
        setTitle(res.getString("Open_Credits"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
    }

    protected void createHeaderPanel()
    {
        res = ABSResourceBundle.getBundle("CashApplication_Res");
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel lblCustomer = new JLabel(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        // Limits the search to the current user group's business units. Inactive customers can
        // still be picked, but they raise a warning.
        srfCustomer.setFilterForBU_orIBU_OfCurrentUserGroup(true);
        srfCustomer.setFilterForActive(false);
        srfCustomer.setShowInactiveWarnings(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(srfCustomer);
        // Each action on the search field reloads the table, subject to the tab check in populate.
        srfCustomer.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                populate();
            }
        });
        headerPanel.add(lblCustomer);
        headerPanel.add(srfCustomer);
    }

    protected IABSTableModel initTableModel()
    {
        return new OpenCreditsCashFormTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Twelve columns of width 100, where column i reads model column i. The table model must
        // supply at least that many columns.
        for (int i = 0; i < 12; i++)
            tcm.addColumn(new TableColumn(i, 100));
        return tcm;
    }

    public void deleteRecord(long id) throws Exception
    {
    }

    /** Loads the open credits of the customer chosen in the header, for the current business unit. */
    public Collection getCollection(SelectionCriteria conditions)
    {
        // getCollection ignores the conditions argument, so the customer field alone decides the
        // rows.
        Customer customer = srfCustomer.getSelectedCustomer();
        if (customer == null)
            return null;
        try
        {
            return ProxyAppServer.getInstance().getBillingMgr().getOpenCreditARTransactions(customer.getID(), false, false);
        }
        catch (Exception ex)
        {
            // A server failure is reported and then returns null, the same result as having no
            // customer.
            ExceptionHandler.handle(ex);
        }
        return null;
    }

    /** Loads only while the parent JCashApplication shows the open credits tab (index 1). */
    public void populate()
    {
        // The parent must be a JCashApplication or the cast throws. Any other selected tab, or no
        // parent, leaves the table untouched.
        if (getParentPresentationObject() == null
                || ((JCashApplication) getParentPresentationObject()).mainPanel.getSelectedIndex() != 1)
            return;
        if (srfCustomer.getSelectedCustomer() == null)
        {
            // Clears rows left from a previous customer, so a stale list is not shown after the
            // field is emptied.
            tableModel.removeAllRows();
            return;
        }
        populate(new SelectionCriteria());
    }

    /**
     * Reloads after the apply cash dialog closes, so the list reflects whatever that dialog
     * changed.
     */
    public void dialogClosed()
    {
        super.dialogClosed();
        populate();
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // The dialog shares this panel's access level and table model, and its form is always a
        // new JApplyCash.
        return new JDataEntryDialog(getAccessLevel(), getTableModel())
        {
            {
                setTitleForm(res.getString("Apply_Cash"));
                setSize(900, 650);
            }

            protected JABSPresentationObject createPresentationObject()
            {
                return new JApplyCash();
            }
        };
    }
}
