/*
 * Lists the AR transactions of the customer picked in the header while the parent cash application
 * shows its miscellaneous tab, and opens JMiscTransactions in a dialog for new and changed rows.
 * Picking a customer and closing the dialog both call populate. populate makes that customer the
 * parent's current object and loads rows through getARTransSimpleCollection, filtered on the
 * customer and the current business unit. The header must be built before the constructor sets the
 * title, because res is only assigned in createHeaderPanel.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.billing.AppliedPaymentsCashFormTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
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
 * Lists the AR transactions of the customer picked in the header; New and Modify open the
 * miscellaneous debit/credit entry form for that customer.
 */
public class MiscTransactionsCashFormTable extends JABSTablePanel
{
    ABSResourceBundle res;
    JABSCustomerSearchField srfCustomer;

    public MiscTransactionsCashFormTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 98);
        // res is read here but assigned only in createHeaderPanel, so that method must have run by
        // this point; the field has no initializer that could overwrite it.
        setTitle(res.getString("Miscellaneous"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
    }

    protected void createHeaderPanel()
    {
        res = ABSResourceBundle.getBundle("CashApplication_Res");
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel lblCustomer = new JLabel(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForBU_orIBU_OfCurrentUserGroup(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(srfCustomer);
        srfCustomer.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // Each customer pick reloads the grid at once.
                populate();
            }
        });
        headerPanel.add(lblCustomer);
        headerPanel.add(srfCustomer);
    }

    protected IABSTableModel initTableModel()
    {
        return new AppliedPaymentsCashFormTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Seven columns, each 100 wide, bound to model columns 0 to 6.
        for (int i = 0; i < 7; i++)
            tcm.addColumn(new TableColumn(i, 100));
        return tcm;
    }

    /**
     * Empty: rows are not deleted from this table.
     */
    public void deleteRecord(long id) throws Exception
    {
    }

    public Collection getCollection(SelectionCriteria conditions)
    {
        try
        {
            return ProxyAppServer.getInstance().getBillingMgr().getARTransSimpleCollection(conditions);
        }
        catch (Exception ex)
        {
            // A failed load is passed to ExceptionHandler, and the method returns null instead of
            // throwing to its caller.
            ExceptionHandler.handle(ex);
        }
        return null;
    }

    /**
     * Loads only while the parent JCashApplication shows the miscellaneous tab (index 3); the chosen
     * customer becomes the parent's object, which the entry form reads.
     */
    public void populate()
    {
        if (getParentPresentationObject() == null
                || ((JCashApplication) getParentPresentationObject()).mainPanel.getSelectedIndex() != 3)
            return;
        Customer customer = srfCustomer.getSelectedCustomer();
        // With no customer chosen the grid is emptied and the parent's current object is left
        // unchanged.
        if (customer == null)
        {
            tableModel.removeAllRows();
            return;
        }
        getParentPresentationObject().setCurrentObject(customer);
        SelectionCriteria sc = new SelectionCriteria();
        // The filter keeps transactions billed to this customer within the current business unit.
        sc.addCondition("BillToCustomerLinK", 1, Long.valueOf(customer.getID()), 9);
        sc.addCondition("BusinessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
        populate(sc);
    }

    public void dialogClosed()
    {
        super.dialogClosed();
        // After the dialog closes the grid is reloaded, so new or changed transactions appear.
        populate();
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // The anonymous dialog's instance initializer sets the title and a 700 by 450 size, and
        // each call of createPresentationObject gives it a new JMiscTransactions.
        return new JDataEntryDialog(getAccessLevel(), getTableModel())
        {
            {
                setTitleForm(res.getString("Miscellaneous"));
                setSize(700, 450);
            }

            protected JABSPresentationObject createPresentationObject()
            {
                return new JMiscTransactions();
            }
        };
    }
}
