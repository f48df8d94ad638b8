/*
 * Shows a grid of ledger accounts in three columns, with the third drawn by an amount renderer
 * whose fraction digits callers can set. The constructor sets the title from the
 * MaintainARInvoice_Res bundle and the parent form before it calls populate. getCollection returns
 * null, so rows are not loaded through it.
 */
package obvatia.forms.billing;

import obvatia.models.billing.ARTransLedgerAccountsTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ARTransLedgerAccountsTable extends JABSTablePanel {
    
    AmountCellRenderer amountRenderer;
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");

    public ARTransLedgerAccountsTable(JABSPresentationObject parentDataEntryForm){
        super(false,96);  
        setTitle(res.getString("titleLedgerAccounts"));
        setParentPresentationObject(parentDataEntryForm);
        populate();
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
       
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;    
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ARTransLedgerAccountsTableModel();
    }
    
    /**
     * amountRenderer is only assigned in configureTable, so this must not be called before
     * configureTable has run.
     */
    public void setAmountFractionDigits(int noOfDigits){
        amountRenderer.setFractionDigits(noOfDigits);
    }

    @Override
    public void actionRefreshGrid(){}

    @Override
    protected void configureTable() {
        // A new renderer is made each time the table is configured, and the field points at it so
        // setAmountFractionDigits reaches the renderer in use.
        amountRenderer=new AmountCellRenderer();
        // column 2 holds the amount
        table.setCellRenderer(2, amountRenderer);
    }
    @Override
    protected TableColumnModel initTableColumnModel() {
        // Widths are 96, 268 and 103 for model columns 0, 1 and 2; column 2 is the one given the
        // amount renderer.
        TableColumnModel tcm=new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,96));
        tcm.addColumn(new TableColumn(1,268));
        tcm.addColumn(new TableColumn(2,103));
    
        return tcm;
    }
    
    
    
}
