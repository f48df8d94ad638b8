/*
 * A combo box of SafetyCheck records backed by SafetyCheckComboModel. createComboBox builds it
 * with an empty model, and refresh loads every record from the billing manager with no criteria.
 * If loading fails, refresh reports the error and clears the rows.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.SafetyCheck;
import obvatia.models.billing.SafetyCheckComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

public class SafetyCheckComboBox extends JABSComboBox
{
	private SafetyCheckComboModel model;
	
	private SafetyCheckComboBox(SafetyCheckComboModel model)
	{
		super(model);
		this.model = model;
	}
	
	public static SafetyCheckComboBox createComboBox()
	{
		SafetyCheckComboModel ccTableModel = new SafetyCheckComboModel();
		SafetyCheckComboBox cmb = new SafetyCheckComboBox(ccTableModel);
		
		return cmb; 
	}
	public void refresh() 
	{
		try {
			model.setDataArray(ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null,SafetyCheck.class));
		}
		catch(Exception ex) {
			ExceptionHandler.handle(ex);
			// Clearing means the box shows nothing rather than rows left from an earlier refresh.
			model.removeAllRows();
		}
	}
	
	
}
