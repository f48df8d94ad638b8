package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.models.billing.OpenChargesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.DefaultCellEditor;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The open debits of the payment's bill-to customer that cash can be applied to, with the aging of
 * that customer under the grid.
 */
public class OpenChargesTable extends JABSTablePanel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");
    /** Editor of the write-off column (17): the write-off types the row may take. */
    ARTransactionTypeComboBox cmbWriteOff;

    public OpenChargesTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 3072);
        setTitle(res.getString("lblOpenCharges"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
        setNoToolBar();
    }

    protected void createFooterPanel()
    {
        footerPanel = new AgingControl();
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return null;
    }

    public void deleteRecord(long ID) throws Exception
    {
    }

    protected IABSTableModel initTableModel()
    {
        return new OpenChargesTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        for (int i = 0; i < 20; i++)
            tcm.addColumn(new TableColumn(i, i == 0 ? 50 : 100));
        return tcm;
    }

    protected void configureTable()
    {
        table.setCellEditor(16, new ABSDefaultCellEditor(new JABSStringTextField(30)));
        cmbWriteOff = ARTransactionTypeComboBox.createComboBox();
        table.setCellEditor(17, new DefaultCellEditor(cmbWriteOff));
        refreshEditorWriteOff();
        setDifferenceCellEditor(true);
    }

    /** Apply amount and discount take only positive amounts for a positive payment. */
    public void setDifferenceCellEditor(boolean positive)
    {
        table.setCellEditor(7, RealCellEditor.createRealCellEditor(20, 2, positive));
        table.setCellEditor(8, RealCellEditor.createRealCellEditor(20, 2, positive));
    }

    /** Only "no change": the row is fully paid or overpaid. */
    public void refreshEditorWriteOff()
    {
        cmbWriteOff.setSelectedItem(null);
        cmbWriteOff.setEnabled(false);
    }

    /** Offers the non-predefined credit types that can write off the rest of a debit. */
    public void refreshEditorWriteOff(boolean hasOpenDifference)
    {
        if (!hasOpenDifference)
        {
            refreshEditorWriteOff();
            return;
        }
        cmbWriteOff.refreshForPredefinedAndCreditDebit(2, negativeOrCredit(false));
        cmbWriteOff.setEnabled(true);
    }

    /** The first write-off type on offer for a rest of the given sign, null when there is none. */
    public ARTransactionType getDefaultItemForWriteOff(boolean negative)
    {
        cmbWriteOff.refreshForPredefinedAndCreditDebit(2, negativeOrCredit(negative));
        return cmbWriteOff.getItemCount() > 0 ? (ARTransactionType) cmbWriteOff.getItemAt(0) : null;
    }

    /** A positive rest is written off by a credit (2), a negative one by a debit (1). */
    private int negativeOrCredit(boolean negative)
    {
        return negative ? 1 : 2;
    }

    /** Loads the open debits of the parent payment's bill-to customer. */
    public Collection getCollection(SelectionCriteria sc)
    {
        ARTransaction at = (ARTransaction) getParentObject();
        try
        {
            return ProxyAppServer.getInstance().getBillingMgr().getOpenDebitARTransactions(
                    at.getBillToCustomerLinK().getID(), false, false);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        return null;
    }

    public void populate()
    {
        ARTransaction at = (ARTransaction) getParentObject();
        if ((at == null) || (at.getCurrency() == null) || (at.getBillToCustomerLinK() == null))
        {
            tableModel.removeAllRows();
            ((AgingControl) footerPanel).populateAgeControls(null);
            return;
        }
        populate(null);
        repopulateDebitsInAgingControl(at.getBillToCustomerLinK().getID());
    }

    /** Shows the aging of the given customer under the grid. */
    public void repopulateDebitsInAgingControl(long customerID)
    {
        try
        {
            ((AgingControl) footerPanel).populateAgeControls(
                    ProxyAppServer.getInstance().getCustomerMgr().getCustomerWithCBI(customerID, true));
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
    }
}
