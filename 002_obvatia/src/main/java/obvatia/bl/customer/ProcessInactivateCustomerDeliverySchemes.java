package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Iterator;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Scheduled process: the days of the customer delivery schemes of a plant that have neither a
 * route stop nor a standard delivery line left become inactive, and the delivery days that no
 * active scheme uses any more are removed. The log lists each inactivated scheme day.
 */
@Service
@Scope("prototype")
public class ProcessInactivateCustomerDeliverySchemes implements MethodObject {

	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

	@AbsTransactional(doCommit = true)
	public void run(PlantProcess plantProcess) throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessInactivateCustomerDeliverySchemes_Res",
				AppServer.getCurrentSession() == null ? null : AppServer.getCurrentSession().getLocale());
		boolean deliveryDaysUS = false;
		try {
			deliveryDaysUS = AppServer.getInstance().getBooleanSettingValue(plantProcess.getPlant(), "DELIVERYDAYS_US");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting DELIVERYDAYS_US System setting");
		}
		ArrayList inactivated = pdCustomerDeliveryScheme.getCustomerDeliveryDaysForLogForProcessInactivateCustDS(
				plantProcess.getPlant().getID(), deliveryDaysUS);

		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "_Ok");
		try {
			log.addMessageLinePlusNewLine(res.getString("msgTitle"));
			if (inactivated != null) {
				// the delegate hands each scheme day as a customer: its scheme ID, scheme code and day
				for (Iterator it = inactivated.iterator(); it.hasNext();) {
					Customer c = (Customer) it.next();
					log.addMessageLine(res.getString("msgCustomer") + " " + c.getNumber() + " " + c.getName() + ", "
							+ res.getString("msgDeliveryScheme") + " " + c.getExtraname1() + ", "
							+ res.getString("msgDay") + " " + c.getCustInterfaceID());
				}
			}
			log.addMessageLine(res.getString("msgNoOfRecords") + " " + (inactivated == null ? 0 : inactivated.size()));
		} finally {
			log.end();
		}
	}
}
