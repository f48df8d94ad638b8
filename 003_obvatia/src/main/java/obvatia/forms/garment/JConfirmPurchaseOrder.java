/*
 * Purchase order form in confirm mode. On mapping it also stores the confirmed delivery date on
 * the order, and it saves through the garment manager's confirmPurchaseOrder. It swaps in a
 * confirm lines table whose edits recalculate the total amount. It keeps the external remark and
 * the delivery date editable, and it refuses a delivery date before today.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;

import javax.swing.JOptionPane;

public class JConfirmPurchaseOrder extends JPurchaseOrder
{
	// constructors
	public JConfirmPurchaseOrder()
	{
		super();
	}
	   
	public JConfirmPurchaseOrder(boolean confirmMode)
	{
	     super(confirmMode);
	}
	   
	// Frontend to Object mapping
	protected void mapScreenToObject(PersistentObject obj)
	{
		PurchaseOrderHeader po = (PurchaseOrderHeader)obj;
		// A null object leaves the mapping before the superclass sees it.
		if(po == null) return;
	    	super.mapScreenToObject(po); 
	    	po.setConfirmDate(dfConfirmedDeliveryDate.getSQLDate());
	}
	     
	public void store() throws Exception
	{
		PurchaseOrderHeader po = (PurchaseOrderHeader)getCurrentObject();
		try
		{
			// A failed confirmation is shown and logged, then rethrown so callers of store()
			// see the failure.
			ProxyAppServer.getInstance().getGarmentMgr().confirmPurchaseOrder(po);
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgPO_not_confirmed"));
			ExceptionHandler.handleWithLogOnly(ex,ex.getMessage());
			throw ex;
		}
	}
	
	protected void initialize()
	{
		  	super.initialize();
		  	// The lines table is replaced after super.initialize(), and the listener recalculates
		  	// the total amount on every change to the table model.
		  	linesTable = new ConfirmPurchaseOrderLinesTable(this);
		  	linesTable.setPreferredSize(new Dimension(400,200));
		  	linesTable.getTableModel().addTableModelListener(ev -> recalculateTotalAmount());
	}
	/**
	* Additionally enables the external remark and the confirmed delivery date fields
	*
	* @param po PurchaseOrderHeader
	*/
	protected void enableDisableFields(PurchaseOrderHeader po)
	{
		super.enableDisableFields(po);
		txtExternalRemark.setEnabled(true);
		dfConfirmedDeliveryDate.setEnabled(true);
	}
	
	/**
	 * The Confirmed Delivery Date should be >= today
	 */
	protected boolean validateObject()
	{
		if(!super.validateObject()) return false;
		
		// This local bundle hides the inherited res, so the message below comes from the purchase
		// order texts.
		ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		
		java.sql.Date confirmDate = dfConfirmedDeliveryDate.getSQLDate();
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

		// Only a negative comparison fails, so today passes and yesterday is refused.
		if(ABSUtil.compareSQLDates(confirmDate, today)<0)
		{ 
			JOptionPane.showMessageDialog(this, res.getString("msgConfirm_date_should"));
			return false;
		}
		return true;
	}

}
