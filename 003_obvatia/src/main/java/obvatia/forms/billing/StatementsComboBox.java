/*
 * Combo box listing the statements that cover a given set of open charges for one bill-to customer
 * link. On each refresh, the list is fetched from the billing manager into a StatementsComboModel.
 * Sorting in the drop-down table is turned off.
 */
package obvatia.forms.billing;

import obvatia.models.billing.StatementsComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class StatementsComboBox extends JABSComboBox
{
	private StatementsComboModel cmbTableModel;
	
	private StatementsComboBox(StatementsComboModel cmbTableModel)
	{
	    super(cmbTableModel);
	    this.cmbTableModel = cmbTableModel;
	    table.setSortingAllowed(false);
	}
	
    public static StatementsComboBox createComboBox()
    {
    	StatementsComboModel cmbTableModel = new StatementsComboModel();
    	
    	return new StatementsComboBox(cmbTableModel);
    }
    
    @SuppressWarnings({ "unchecked", "static-access" })
	public void refresh(ArrayList openCharges, long billToCustomerLink_ID) {
    	// A null or empty list clears the rows without calling the server.
    	if (openCharges == null || openCharges.size() == 0) {
    		cmbTableModel.removeAllRows();
    		return;
    	}
    	ArrayList statements = null;
    	
    	try {
    		statements = ProxyAppServer.getInstance().getBillingMgr().getStatementsForOpenCharges(openCharges, billToCustomerLink_ID);
    	} 
    	catch (Exception ex) {
    		ExceptionHandler.handle(ex);
    		return;
    	} 
    	finally 
    	{ 
    		// This runs even when the catch block returns. A failed call therefore sets the model
    		// data to null instead of leaving the previous statements in place.
    		cmbTableModel.setDataArray(statements); 
    	}
    } 
}
