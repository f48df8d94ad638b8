/*
 * Grid of invoice turnover detail lines, edited through a nested dialog that is given this panel's
 * table model. Deletes stay in the model rather than going to the database, and getCollection and
 * deleteRecord do no work. tableChanged turns inserts, updates and those deletes into a tableModel
 * property change that the parent form can listen for. The amount column uses a renderer whose
 * fraction digits callers set after configureTable has created it.
 */
package obvatia.forms.billing;

import obvatia.models.billing.ARTransactionDetailTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ARTransactionDetailsTable extends JABSTablePanel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");

    AmountCellRenderer amountRenderer;

    public ARTransactionDetailsTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 111);
        setParentPresentationObject(parentDataEntryForm);
       setTitle(res.getString("titleTurn_Over_Groups"));
        // With this false, deleted rows stay unsaved and tableChanged reports them as a
        // modification.
        setDelFromDatabase(false);                 
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        return null;
    }

    @Override
    public void deleteRecord(long id) throws Exception
    {
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new ARTransactionDetailDialog(getAccessLevel(),tableModel);
    }

    @Override
    protected IABSTableModel initTableModel()
    {
        return new ARTransactionDetailTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Widths are 75, 275 and 75; column 2 gets the amount renderer in configureTable.
        tcm.addColumn(new TableColumn(0,75));        
        tcm.addColumn(new TableColumn(1,275));
        tcm.addColumn(new TableColumn(2, 75));        
        
        return tcm;
    }
    @Override
    public void actionRefreshGrid(){}

    @Override
    protected void configureTable()
    {
        amountRenderer = new AmountCellRenderer();
        // column 2 holds the amount
        table.setCellRenderer(2, amountRenderer);
    }

    /**
     * This is only valid once configureTable has assigned amountRenderer; before that the field is
     * null.
     */
    public void setAmountFractionDigits(int noOfDigits)
    {
        amountRenderer.setFractionDigits(noOfDigits);
    }

    @Override
    public void tableChanged(TableModelEvent e)
    {
        super.tableChanged(e);

        // Signal data modification on inserts and updates
        if (e.getType() == TableModelEvent.INSERT || e.getType() == TableModelEvent.UPDATE) {
            // The old and new values differ, which java.beans requires before it notifies
            // listeners; with equal values no event would be fired.
            firePropertyChange("tableModel", true, false);
        }

        // Deletes only signal modification when they are not written to the database directly
        if (e.getType() == TableModelEvent.DELETE && !isDelFromDatabase()) {
            firePropertyChange("tableModel", true, false);
        }
    }


    /**
     * Edits one detail line through a JARTransactionDetail form, titled from its own copy of the
     * MaintainARInvoice_Res bundle.
     */
    private class ARTransactionDetailDialog extends JDataEntryDialog {
        
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");
        
        public ARTransactionDetailDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel,false);
            setTitleForm(res.getString("titleInvoice_Turnover"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject(){
            return new JARTransactionDetail();
        }

    }
}
