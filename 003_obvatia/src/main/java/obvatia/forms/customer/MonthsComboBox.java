package obvatia.forms.customer;

import obvatia.bl.customer.CustomerMonth;
import obvatia.models.customer.MonthsComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is used to display months for a customer and for a given year.
 * Used in contract generation and renewal
 * And is used to display periods for a given year.
 * Used in contract data gathering.
 * 
 * Use it as a standalone component, do not use it with combo box models.
 * To create a ready to display empty combo box use:
 * 	MonthsComboBox monthCombo = MonthsComboBox.createEmptyComboBox(comboType);
 *  ...
 *  monthCombo.refreshForCustomerYear(customerID, year);
 *  or
 *  monthCombo.refreshForPeriods(year);
 *
 */
public class MonthsComboBox extends JABSComboBox {
	private MonthsComboModel monthsCmbModel;
	
	/**
	 * Private: instances come only from createEmptyComboBox().
	 */
	private MonthsComboBox(MonthsComboModel monthsCmbModel) {
		super(monthsCmbModel);
		this.monthsCmbModel = monthsCmbModel;
	}
	public static MonthsComboBox createEmptyComboBox(int comboType){
		MonthsComboModel monthsCmbModel = new MonthsComboModel(comboType); 
		MonthsComboBox cmbMonths = new MonthsComboBox(monthsCmbModel);
		return cmbMonths;
	}
   
   public void refreshForCalendarMonths() {
      // Uses the same combo type as refreshForCustomerYear(), filled with the fixed months 1 to
      // 12.
      monthsCmbModel.setComboType(1);
      ArrayList<Integer> months = new ArrayList<Integer>();
      for (int month = 1; month <= 12; month++) months.add( month ); 
      monthsCmbModel.setDataArray(months);
   }

	public void refreshForCustomerYear(long customerID, int year) {
		monthsCmbModel.setComboType(1);
		
		ArrayList alMonths = new ArrayList();
		try {
			ArrayList alCustMonths = ProxyAppServer.getInstance().getCustomerMgr().getMonthsPerYear(customerID, year);
			for (Iterator it=alCustMonths.iterator(); it.hasNext();) {
				CustomerMonth customerMonth = (CustomerMonth)it.next();
				Integer month = Integer.valueOf(customerMonth.getMonth());
				alMonths.add(month);					
			}
		}
		catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		finally {
			// This runs even on failure, so the model then holds the months collected so far,
			// possibly none. Months from an earlier customer or year never remain.
			monthsCmbModel.setDataArray(alMonths);
		}
	}
	
	public void refreshForPeriods(int year) {
		monthsCmbModel.setComboType(2);
		
		ArrayList alPeriods = null;
		try {
			alPeriods = ProxyAppServer.getInstance().getCustomerMgr().getPeriodsForYear(year);
		}
		catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		finally {
			// On failure the model is given null.
			monthsCmbModel.setDataArray(alPeriods);
		}
	}	
	
}
