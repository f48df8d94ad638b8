/*
 * Combo box of years backed by a YearsComboModel; it is created empty through the factory and then
 * filled from the customer manager, either with one customer's years or with the years of all
 * periods.
 */
package obvatia.forms.customer;

import obvatia.models.customer.YearsComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Combo box with years information
 */
public class YearsComboBox extends JABSComboBox {

	/**
	 * Kept so the refresh methods can replace the model's data directly.
	 */
	private YearsComboModel yearCmbModel;
	
	private YearsComboBox(YearsComboModel yearCmbModel){
		super(yearCmbModel);
		this.yearCmbModel = yearCmbModel;
	}
	
	public static YearsComboBox createEmptyComboBox(){
		
		YearsComboModel yearCmbModel = new YearsComboModel();
		
		YearsComboBox cmbYear = new YearsComboBox(yearCmbModel);
		
		return cmbYear;
	}
	
	/**
	 * Refreshes the year combobox for the particular customer
	 * @param customerID	Customer ID 
	 */
	public void refreshForCustomer(long customerID){
	
		ArrayList alYears = null;
		
		try{
			alYears = ProxyAppServer.getInstance().getCustomerMgr().getYears(customerID);
		
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
			return;
		
		}finally{
			// The finally block runs even after the error is handled and the method returns, so a
			// failed lookup leaves the model holding null data rather than the previous years.
			yearCmbModel.setDataArray(alYears);
		}
		
	}
	
	/**
	 * Refreshes the year combobox for all periods
	 */
	public void refreshForPeriods(){
	
		ArrayList alYears = null;
		
		try{
			alYears = ProxyAppServer.getInstance().getCustomerMgr().getPeriodYears();
		
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
			return;
		
		}finally{
			// As in refreshForCustomer, a failed lookup still hands null to the model.
			yearCmbModel.setDataArray(alYears);
		}
		
	}
	
}
