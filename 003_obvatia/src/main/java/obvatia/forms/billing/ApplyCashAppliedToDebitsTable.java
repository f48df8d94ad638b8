/*
 * Shows the debits that an AR transaction has been applied to, loaded from the billing manager for
 * the parent ARTransaction, in a panel with no toolbar. populate reads the currency's invoice
 * decimal count into decimals before loading the rows. AmountCellRenderer then formats column 3
 * with that value, so those two steps must stay in that order. actionsBeforeRefresh records
 * whether a refresh went ahead. When it did, actionRefreshGrid repopulates the parent JApplyCash's
 * open charges table and clears the model's edited flag.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.models.billing.ApplyCashAppliedToDebitsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is used for displaying the table of applied debits
 */
public class ApplyCashAppliedToDebitsTable extends JABSTablePanel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");
    /**
     * Number of fraction digits for amount cells. It stays zero until populate sets it from the
     * transaction's currency.
     */
    int decimals;
    /**
     * Holds the result of the last actionsBeforeRefresh call; actionRefreshGrid reads it to decide
     * whether the open charges also need reloading.
     */
    boolean isRefreshNeeded = false;
    
    public ApplyCashAppliedToDebitsTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 3072);
        setTitle(res.getString("Applied_To"));

        // The parent is later cast to JApplyCash in actionRefreshGrid, so on that path it must be
        // one, or the cast throws.
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
        setNoToolBar();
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
        return new ApplyCashAppliedToDebitsTableModel();
    }

    /**
     * Six model columns in order, each 100 wide except column 4 at 150. These indexes must match
     * the ones configureTable uses for its renderer and editor.
     */
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 150));
        tcm.addColumn(new TableColumn(5, 100));
        return tcm;
    }

    protected void configureTable()
    {        
        // Column 3 holds amounts as Double values and shows them right-aligned with the currency's
        // decimals.
        table.setCellRenderer(3, new AmountCellRenderer());

        //text editor for column 4
        table.setCellEditor(4, new ABSDefaultCellEditor(new JABSStringTextField(30)));
    }

    public Collection getCollection(SelectionCriteria sc)
    {
        // The parent object is cast to ARTransaction, and its ID selects the applied debits. On
        // any failure the error is handled and null is returned instead of a collection.
        ARTransaction at = (ARTransaction)getParentObject();
        
        try
        {
            return ProxyAppServer.getInstance().getBillingMgr().getAppliedDebits(at.getID(), 0L);
        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        
        return null;
     }

    public void actionRefreshGrid()
    {
        // The grid is refreshed first, so the open charges table is reloaded only after this table
        // shows current data.
        super.actionRefreshGrid();
        if (isRefreshNeeded)
        {
            ((JApplyCash)getParentPresentationObject()).getOpenChargesTable().populate();
            ((ApplyCashAppliedToDebitsTableModel)getTableModel()).setAnythingEdited(false);
        }
    }
    
    public boolean actionsBeforeRefresh()
    {
        isRefreshNeeded = super.actionsBeforeRefresh();
        return isRefreshNeeded;
    }


    public void populate()
    {
        // With no parent there is nothing to show and the rows are left as they are. A parent that
        // lacks a currency or a bill-to customer clears the rows instead.
        if(getParentObject() == null)
            return;

        ARTransaction at = (ARTransaction)getParentObject();

        if((at == null) || (at.getCurrency() == null) || (at.getBillToCustomerLinK() == null)) 
        {
            tableModel.removeAllRows(); //erase the rows once the control has no more data
            return;
        } 
        
        // Must be set before populate(null) so that the new rows are formatted with this
        // currency's decimals.
        decimals = at.getCurrency().getInvoiceAmountDecimals();

        populate(null);
    }
    
    public ArrayList getHeaderForPrint()
    {
        return null;
    }            

    /**
     * Cell renderer for amount column
     */
    class AmountCellRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int col)
        {            
            // Alignment is set on every call because one renderer component is shared by all
            // cells.
            setHorizontalAlignment(JLabel.RIGHT);
            if (value == null)
            {
                // A null amount renders as an empty cell and clears any tooltip.
                Component comp =
                    super.getTableCellRendererComponent(
                            table, "", isSelected, hasFocus, row, col);
                setToolTipText(null);
                return comp;                    
            }
            else
            {
                // A non-null value must be a Double, or the cast throws. The output has exactly
                // decimals fraction digits: with 2, 1234.56 shows as "1,234.56", and with 0 as
                // "1,235", under a default locale that groups thousands with commas.
                Double amount = (Double) value;
                NumberFormat numberFormat = NumberFormat.getInstance();

                numberFormat.setMaximumFractionDigits(decimals);
                numberFormat.setMinimumFractionDigits(decimals);

                Component comp =
                    super.getTableCellRendererComponent(
                            table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);

                return comp;                    
            }
        }                
    } 
 

}
