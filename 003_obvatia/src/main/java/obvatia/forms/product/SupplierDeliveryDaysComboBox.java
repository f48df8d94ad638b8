/*
 * Combo box over a supplier's SupplierDelDays rows, filled either from a list the caller passes in
 * or by loading all rows for a supplier ID through the customer manager.
 */
package obvatia.forms.product;

import obvatia.bl.customer.SupplierDelDays;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class SupplierDeliveryDaysComboBox extends JABSComboBox
{

	public SupplierDeliveryDaysComboBox()
	{
		super(new SupplierDeliveryDaysComboModel());
	}
	
	public void refresh(ArrayList<SupplierDelDays> data)
	{
		((SupplierDeliveryDaysComboModel)getModel()).setDataArray(data);
	}
	
	@SuppressWarnings("unchecked")
	public void refresh(long supplierID)
	{
		ArrayList<SupplierDelDays> data = null;
		try
		{
			// On failure the error is reported and data stays null, so the model is set to null
			// rows.
			data = (ArrayList<SupplierDelDays>) ProxyAppServer.getInstance().getCustomerMgr().genericLoadAll(supplierID,SupplierDelDays.class);
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
		((SupplierDeliveryDaysComboModel)getModel()).setDataArray(data);
	}
	
	public ArrayList<SupplierDelDays> getDataArray()
	{
		return ((SupplierDeliveryDaysComboModel)getModel()).getDataArray();
	}
}
