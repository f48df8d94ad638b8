package obvatia.bl.invgen.cust;

import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.AbstractInvoiceGenerator;
import obvatia.bl.invgen.InvoiceEntities;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.customer.DeliveryDay;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/**
 * Customer Invoice_Utillity Bean of the cust domain, as its callers use it.
 */
public class CustomerInvoice_UtillityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	protected IPDRouteStop pdRouteStop;


	public CustomerInvoice_UtillityBean() {
	}

	/** true when the date is the customer's first garment billing day ('B') of its week */
	public boolean isFirstOfWeekBilledGarmentOnDate(Date date, Customer customer) throws ServerArchipelException {
		return isFirstOfWeekTypeOnDate(date, customer.getGarmentDeliveryDays(), 'B', customer.getID());
	}

	/** true when the date is the customer's first linen billing day ('B') of its week */
	public boolean isFirstOfWeekBilledLinenOnDate(Date date, Customer customer) throws ServerArchipelException {
		return isFirstOfWeekTypeOnDate(date, customer.getLinenDeliveryDays(), 'B', customer.getID());
	}

	/**
	 * True when the date's weekday is a delivery day of the type and no earlier day of that type
	 * in the same week has a route stop of the customer; false without delivery days.
	 */
	private boolean isFirstOfWeekTypeOnDate(Date invoiceDate, ArrayList<?> deliveryDays, char deliveryType, long customerID)
			throws ServerArchipelException {
		if (deliveryDays == null || deliveryDays.isEmpty()) {
			return false;
		}
		int dayNumber = ABSUtil.getABSDayOfWeek(invoiceDate);
		boolean isThisType = false;
		boolean isFirst = true;
		for (Object o : deliveryDays) {
			DeliveryDay deliveryDay = (DeliveryDay) o;
			// of several entries of the day, the last one decides its type
			if (deliveryDay.getDayNumber() == dayNumber) {
				isThisType = deliveryDay.getDeliveryType() == deliveryType;
			}
			if (deliveryDay.getDayNumber() < dayNumber && deliveryDay.getDeliveryType() == deliveryType) {
				Date date = ABSUtil.getDatePlusDays(invoiceDate, -(dayNumber - deliveryDay.getDayNumber()));
				if (pdRouteStop.checkIfExistsRouteStop(-1, date, -1, customerID, deliveryDay.getDayNumber())) {
					isFirst = false;
				}
			}
		}
		return isThisType && isFirst;
	}

	/** the log label of a client delivery note's origin */
	public String getOriginForCDN(int number) {
		switch (number) {
		case 1: return "ORIGIN_MANUAL";
		case 2: return "ORIGIN_SOIL_RECEIVING_SCAN_WASH";
		case 3: return "ORIGIN_SOIL_RECEIVING_SCAN_BULK";
		case 4: return "ORIGIN_OUTSCAN";
		case 5: return "ORIGIN_CONVERSION";
		case 6: return "ORIGIN_SOIL_RECEIVING_RETURN_TO_OWNER";
		default: return "unknown origin";
		}
	}

	public ArrayList calculateDeliveries(CustomerInvoiceGeneratorPeriodical customerInvoiceGeneratorPeriodical, Customer customer, java.util.Date date, java.util.Date date2) {
		return null; // GENERATED: needs its rule
	}

	public Date calculateMinInvoicedTillDate(ArrayList arrayList) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList<PackingNote> findDeliveryNotesToInvoice(CustomerInvoiceGeneratorPeriodical customerInvoiceGeneratorPeriodical, InvoiceHeader invoiceHeader, ArrayList<CustomerActivities> arrayList) {
		return null; // GENERATED: needs its rule
	}

	public Collection findWeighingTicketsToInvoice(CustomerInvoiceGeneratorPeriodical customerInvoiceGeneratorPeriodical, Customer customer, int number, boolean flag, Date date, Date date2, Object value, boolean flag2, ArrayList<CustomerActivities> arrayList) {
		return null; // GENERATED: needs its rule
	}

	public void prepareDeliveryNoteLines(CustomerInvoiceGeneratorPeriodical customerInvoiceGeneratorPeriodical, ArrayList<ProductListPerCustomer> arrayList, ArrayList<PackingNote> arrayList2, boolean flag) {
		// GENERATED: needs its rule
	}

	public void setGarmentRentStop(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, AbstractInvoiceGenerator<?> invoiceGenerator) {
		// GENERATED: needs its rule
	}

	public void defineSkipVariables(InvoiceParametersForCustomerDTO parameters, InvoiceEntities invoiceEntities,
			InvoiceSettingAndModulesReader settingsAndModules, java.util.Date invoiceDate) {
		// GENERATED: needs its rule
	}
}
