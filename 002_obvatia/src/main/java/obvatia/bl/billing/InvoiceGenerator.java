package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Invoice Generator of the billing domain, as its callers use it.
 */
public class InvoiceGenerator extends AbstractInvoiceGenerator_OldMechanism {

	private static final long serialVersionUID = 1L;


	public InvoiceGenerator() {
	}

	public ArrayList calculateDeliveries(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, Customer customer, java.sql.Date date, java.sql.Date date2) {
		return null; // GENERATED: needs its rule
	}

	public void generateClientExcessAmountInvoices(ProxyCallbackProgressListener proxyCallbackProgressListener, ArrayList arrayList, java.sql.Date date) {
		// GENERATED: needs its rule
	}

	public ArrayList generateDirectClientInvoicesForBatches(CallbackObject callbackObject, BusinessUnit businessUnit, ArrayList arrayList, java.sql.Date date, String text) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList generateDirectEUInvoices(CallbackObject callbackObject, BusinessUnit businessUnit, ArrayList arrayList, int number, boolean flag, String text) {
		return null; // GENERATED: needs its rule
	}

	public boolean generateDirectEUInvoicesForDeliveryNotes(CallbackObject callbackObject, boolean flag, BusinessUnit businessUnit, ArrayList arrayList, java.sql.Date date, String text, int number, long id) {
		return false; // GENERATED: needs its rule
	}

	public ArrayList generateInvoices(long id, Object value, BusinessUnit businessUnit, Cluster cluster, InvoiceFrequency invoiceFrequency, int number, long id2, boolean flag, java.sql.Date date, java.sql.Date date2, java.sql.Date date3, java.sql.Date date4, boolean flag2, java.sql.Date date5, java.sql.Date date6, boolean flag3, boolean flag4, int number2, boolean flag5, int number3, long id3, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, Object value2, Object value3, Object value4, boolean flag13, Object value5, Object value6, Object value7, Object value8, Object value9, boolean flag14, ScheduledProcessLogFile scheduledProcessLogFile, ScheduledProcessLogFile scheduledProcessLogFile2, ScheduledProcessLogFile scheduledProcessLogFile3, ScheduledProcessLogFile scheduledProcessLogFile4, ScheduledProcessLogFile scheduledProcessLogFile5, ScheduledProcessLogFile scheduledProcessLogFile6, Object value10) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList generateInvoices(CallbackObject callbackObject, BusinessUnit businessUnit, Cluster cluster, InvoiceFrequency invoiceFrequency, long id, long id2, boolean flag, java.sql.Date date, java.sql.Date date2, java.sql.Date date3, java.sql.Date date4, boolean flag2, java.sql.Date date5, java.sql.Date date6, boolean flag3, boolean flag4, int number, boolean flag5, long id3, long id4, boolean flag6, boolean flag7, boolean flag8, Boolean booleanValue, boolean flag9, String text, boolean flag10, boolean flag11, RouteControl routeControl, RouteStop routeStop, Stop stop, boolean flag12, java.sql.Date date7) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList generateInvoices(ProxyCallbackProgressListener proxyCallbackProgressListener, BusinessUnit businessUnit, Cluster cluster, InvoiceFrequency invoiceFrequency, long id, long id2, boolean flag, java.sql.Date date, Object value, Object value2, java.sql.Date date2, boolean flag2, Object value3, Object value4, boolean flag3, boolean flag4, int number, boolean flag5, long id3, long id4, boolean flag6, boolean flag7, boolean flag8, Boolean booleanValue, boolean flag9, String text, boolean flag10, boolean flag11, Object value5, Object value6, Object value7, boolean flag12, Object value8, Object value9, Object value10, Object value11, Object value12, Object value13) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList generateSalesNotesDirectEUInvoices(CallbackObject callbackObject, ArrayList arrayList, java.sql.Date date, String text) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList processCustomer(ProxyCallbackProgressListener proxyCallbackProgressListener, Customer customer, BusinessUnit businessUnit, Date date, Object value, Object value2, Object value3, boolean flag, java.sql.Date date2, java.sql.Date date3, int number, ArrayList arrayList, ArrayList arrayList2, int number2, ArrayList arrayList3, ScheduledProcessLogFile scheduledProcessLogFile, ScheduledProcessLogFile scheduledProcessLogFile2, ScheduledProcessLogFile scheduledProcessLogFile3, boolean flag2, boolean flag3, int number3, int number4, int number5, int number6, Object value4, Object value5, boolean flag4, int number7, boolean flag5, int number8, int number9, boolean flag6, boolean flag7, Object value6, Object value7, boolean flag8, boolean flag9, boolean flag10, Object value8, boolean flag11, Object value9, Object value10, Object value11, Object value12, Object value13, Object value14) {
		return null; // GENERATED: needs its rule
	}

	public void updateHashMapTurnoverGroups(HashMap hashMap, InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}

	public void writeLogMissingPrices(ScheduledProcessLogFile scheduledProcessLogFile, InvoiceHeader invoiceHeader, InvoiceLine invoiceLine) {
		// GENERATED: needs its rule
	}
}
