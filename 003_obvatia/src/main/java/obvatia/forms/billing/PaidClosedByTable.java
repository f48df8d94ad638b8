/*
 * Shows which credits paid or closed an AR transaction, loading them from the billing manager only
 * when the parent transaction changes or is marked reloaded. getCollection hands the loaded
 * credits to the table model, which keeps the full list and builds the shown rows from the
 * hide-unapplied checkbox. Toggling that checkbox refilters the model without a server call.
 * populate reads the currency's invoice decimals first, so AmountCellRenderer formats the two
 * amount columns with them. createAddToolPanel must create the checkbox before getCollection runs,
 * since getCollection reads it.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.models.billing.AppliedPaidTableModel;
import obvatia.models.billing.PaidClosedByTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PaidClosedByTable extends JABSTablePanel
{
    /**
     * Fraction digits for amounts, read from the transaction currency in populate; it keeps its
     * previous value, initially 0, when the currency is null.
     */
    int decimals;
    ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
    JABSCheckBox hideUnapplied;
    ArrayList initialCollection;
    /**
     * ID of the transaction whose credits were last loaded; -1 forces the next getCollection to
     * load.
     */
    long previousArTransID;


    public PaidClosedByTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false,96);
        setTitle(res.getString("Paid/Closed_By"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
        previousArTransID = -1;
    }

    /**
     * No entry dialog is offered for these rows.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return null;
    }

    /**
     * Deleting does nothing here.
     */
    public void deleteRecord(long id) throws Exception
    {

    }

    protected IABSTableModel initTableModel()
    {
        return new PaidClosedByTableModel();
    }

    /**
     * Eight columns, each 80 pixels wide; columns 4 and 5 hold the amounts rendered in
     * configureTable.
     */
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 80));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(3, 80));
        tcm.addColumn(new TableColumn(4, 80));
        tcm.addColumn(new TableColumn(5, 80));
        tcm.addColumn(new TableColumn(6, 80));
        tcm.addColumn(new TableColumn(7, 80));
        return tcm;
    }

    protected void configureTable()
    {
        table.setCellRenderer(4, new AmountCellRenderer());
        table.setCellRenderer(5, new AmountCellRenderer());
    }

    public Collection getCollection(SelectionCriteria sc)
    {
        try
        {
        ArrayList returnCollection = null;
       // A reloaded transaction clears the cached ID, so its credits are fetched again even though
       // the ID is unchanged.
       if (((ARTransaction) getParentObject()).isReloaded())
            previousArTransID =-1;
        // With the same ID and no reload, the credits are not fetched again and null is returned.
        if (previousArTransID != ((ARTransaction) getParentObject()).getID())
        {
            // An ID of -1 marks an unsaved transaction, which has no credits to load.
            if(((ARTransaction) getParentObject()).getID()!=-1)
            {
                // The casts rely on the model from initTableModel being an AppliedPaidTableModel.
                // The full list is stored before the filtered rows are built from the checkbox
                // state.
                initialCollection = ProxyAppServer.getInstance().getBillingMgr().getCreditsForDebit( ((ARTransaction) getParentObject()).getID() );
                ((AppliedPaidTableModel) tableModel).setInitialCollection(initialCollection);
                 ((AppliedPaidTableModel) tableModel).setDataArray(initialCollection);
                 returnCollection = ((AppliedPaidTableModel) tableModel).setDataArray( hideUnapplied.isSelected() );
            }
            else
            {
               returnCollection = null;
            }
        }
        // The ID is remembered and the reload flag cleared after every successful call, including
        // the -1 case, so the next call does not reload the same transaction.
        previousArTransID = getParentObject().getID();
        ((ARTransaction) getParentObject()).setReloaded(false);
       return returnCollection;
        }catch(Exception ex){
            // Errors, including a null parent transaction, go to the exception handler and yield
            // null.
            ExceptionHandler.handle(ex);
            return null;
        }
    }

    public void populate() {
        if(getParentObject() == null)
        {
            return;
        }
        if(((ARTransaction) getParentObject()).getCurrency()!=null)
            decimals = ((ARTransaction) getParentObject()).getCurrency().getInvoiceAmountDecimals();
        // No selection criteria are needed, because getCollection reads the parent transaction
        // directly.
        populate(null);
    }





    /**
     * One print header row carrying the invoice label, the invoice number and the transaction
     * date.
     */
    public java.util.ArrayList getHeaderForPrint(){
        ArrayList header = new ArrayList();
        ARTransaction trans = (ARTransaction)getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("Invoice"), Long.valueOf(trans.getInvoiceNumber()),trans.getArtransactionDate()));
        return header;
    }

    /**
     * Right-aligns amounts and shows exactly the current decimals value of fraction digits, with
     * the default locale's grouping. For example, with decimals 2, 1234.5 shows as 1,234.50 in a
     * US English locale.
     */
    class AmountCellRenderer extends DefaultTableCellRenderer{

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){
            setHorizontalAlignment(RIGHT);
            // Empty cells show blank text and drop any tooltip.
            if(value == null){
                Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
                this.setToolTipText(null);
                return comp;
            }

            // Non-null values must be Double, or the cast throws.
            Double amount = (Double)value;
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(decimals);
            numberFormat.setMinimumFractionDigits(decimals);
            Component comp = super.getTableCellRendererComponent(table,numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
            return comp;
        }
    }

    protected void createAddToolPanel(){
        ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");

        addToolPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        hideUnapplied = new JABSCheckBox();
        hideUnapplied.setEnabled(true);
        hideUnapplied.setText(res.getString("lblHideUnapplied"));
        // Starts ticked, so the first load asks the model for the hide-unapplied rows.
        hideUnapplied.setSelected(true);

        // Toggling refilters the rows the model already holds instead of reloading them.
        hideUnapplied.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e)
        {
            ((PaidClosedByTableModel) tableModel).setDataArray( hideUnapplied.isSelected() );
        }
        });

        addToolPanel.add(hideUnapplied);
    }

}
