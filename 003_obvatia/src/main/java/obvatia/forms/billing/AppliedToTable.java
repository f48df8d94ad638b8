/*
 * Shows the debits that the parent form's payment transaction was applied to, with amounts
 * formatted by the payment currency's decimals. populate sets the decimals and then calls
 * populate(null). getCollection fetches from the billing manager only when the transaction id
 * differs from the last one loaded, or when the transaction is flagged reloaded, and then hands
 * the list to the table model. A Hide unapplied check box filters the model's held data in place
 * without another server call. No data-entry dialog is supplied and delete does nothing.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.models.billing.AppliedPaidTableModel;
import obvatia.models.billing.AppliedToTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AppliedToTable extends JABSTablePanel                      
{
	/**
	 * Fraction digits for amount cells, taken from the payment's currency in populate; kept
	 * unchanged when the currency is null.
	 */
	int decimals;
	ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
    JABSCheckBox hideUnapplied;
    /**
     * Full unfiltered debit list from the last server load, also given to the model as its initial
     * collection.
     */
    ArrayList initialCollection;
    /**
     * Id of the transaction last loaded; getCollection skips the server while the parent's id
     * still matches.
     */
    long previousArTransID;
    /*
     * We use getDebitsForCredit() to load data into collection.
     * This method takes the current payment's id, customer id,
     * remitIdentification and artransactionDate as parameters
     * and returns an arrayList of debits that payment was applied to.
     * This is a child panel; its parent is the credit transaction
     * payment form, and the current payment's arTransaction is
     * taken from getParentObject().
    */   
	public AppliedToTable(JABSPresentationObject parentDataEntryForm)
	{ //class constructor
		super(false, 96);
		setTitle(res.getString("Applied_To"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
        // The check box is selected only if it already exists when the constructor runs.
        if(hideUnapplied != null)
            hideUnapplied.setSelected(true);
        // initializing previARTid to something to make it not equal to current.. 
        previousArTransID = -1;
	}

protected DataEntryFormIC createDataEntryDialog() throws Exception
{
	// Returns null, so no data-entry dialog is supplied for this grid.
	return null;
}

/**
 * Delete requests are ignored.
 */
public void deleteRecord(long id) throws Exception {
}


protected IABSTableModel initTableModel()
{
	IABSTableModel model = new AppliedToTableModel();
    return model;
}

protected TableColumnModel initTableColumnModel()
{
	TableColumnModel tcm= new DefaultTableColumnModel();
	tcm.addColumn(new TableColumn(0, 80)); //Date
	tcm.addColumn(new TableColumn(1, 120)); //Invoice number
	tcm.addColumn(new TableColumn(2, 120)); //Reference
	tcm.addColumn(new TableColumn(3, 80)); //Balance
	tcm.addColumn(new TableColumn(4,120));	//Applied 
	return tcm;
}

protected void configureTable()
{
	// The Balance and Applied columns use the currency-aware amount renderer.
	table.setCellRenderer(3, new AmountCellRenderer());
	table.setCellRenderer(4, new AmountCellRenderer());
}

public java.util.Collection getCollection(SelectionCriteria sc)
{
	try
	{
		ArrayList returnCollection = null;
		         
        // A reloaded flag on the transaction forces a fresh load even for the same id.
        if ( ((ARTransaction)getParentObject()).isReloaded() )
            previousArTransID = -1;
          
        // When the id still matches, nothing is fetched and null is returned.
        if (previousArTransID !=((ARTransaction)getParentObject()).getID() )
        {
        	
        // Without a bill-to customer, nothing is fetched and null is returned.
        if (((ARTransaction)getParentObject()).getBillToCustomerLinK() != null)
          {
	            // The server call gets the payment id, customer id, remit identification and the
	            // date as a long. The result is stored as both the model's initial collection and
	            // its data, then filtered by the check box, and the filtered list is returned.
	            initialCollection =  ProxyAppServer.getInstance().getBillingMgr().getDebitsForCredit(((ARTransaction)getParentObject()).getID(), ((ARTransaction)getParentObject()).getBillToCustomerLinK().getID(), ((ARTransaction)getParentObject()).getRemitIdentification(), ABSUtil.fromDateToLong(((ARTransaction)getParentObject()).getArtransactionDate()),-1L );
	          ((AppliedPaidTableModel)tableModel).setInitialCollection(initialCollection);
	          ((AppliedPaidTableModel)tableModel).setDataArray(initialCollection);
	          returnCollection = ((AppliedPaidTableModel)tableModel).setDataArray(hideUnapplied.isSelected());
	      }
	        else
	        	 returnCollection = null;	        	
        }
        // The id is recorded and the reloaded flag cleared even when nothing was fetched, so the
        // next call for the same transaction skips the server.
        previousArTransID = ((ARTransaction)getParentObject()).getID();
        ((ARTransaction)getParentObject()).setReloaded(false);
		return returnCollection;
	} catch (Exception ex)
	{
		// Errors are reported and printed, and the method then returns null.
		ExceptionHandler.handle(ex);
		ex.printStackTrace();
	} return null;

}

public void populate()
{
	// Without a parent transaction, nothing is loaded.
	if (getParentObject() == null)
	{
		return;
	}

	if( ((ARTransaction)getParentObject()).getCurrency() != null)
		decimals = ((ARTransaction)getParentObject()).getCurrency().getInvoiceAmountDecimals(); 
    populate(null);

}

    public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();
        ARTransaction trans = (ARTransaction) getParentObject();
        // The print header names the payment by its remit identification and date.
        header.add(new ABSPrintGridHeaderRow(res.getString("Payment"), trans.getRemitIdentification(), trans.getArtransactionDate()));
        return header;
    }


class AmountCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * Right-aligns amounts and formats them with exactly decimals fraction digits in the default
	 * locale; a null cell shows empty text with no tooltip.
	 */
	public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
		setHorizontalAlignment(SwingConstants.RIGHT);
		if (value == null)
		{
			Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
			setToolTipText(null);
    		return comp;
		}
		Double amount = (Double) value;
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(decimals);
		numberFormat.setMinimumFractionDigits(decimals);
    	Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
    	return comp;
	}
}

/**
 * Builds the right-aligned tool panel holding the Hide unapplied check box; the local res shadows
 * the field with the same bundle.
 */
protected void createAddToolPanel()
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
	addToolPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    
	hideUnapplied = new JABSCheckBox();
    hideUnapplied.setEnabled(true);
    hideUnapplied.setText(res.getString("lblHideUnapplied"));

	// Toggling re-filters the model's held data only; no server call is made and getCollection's
	// cached id is untouched.
	hideUnapplied.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
		    	((AppliedToTableModel)tableModel).setDataArray(hideUnapplied.isSelected());
		    }
		});
    addToolPanel.add(hideUnapplied);                  
    
    }
}
