package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection or lookup its own instance, so state held by one generation
 * run is not shared with another.
 */
@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {

	/**
	 * Pairs a calendar date with its close status for the helper-date list passed into packing
	 * note generation.
	 */
	public static class HelperDay {
		public Date date;
		public int closeStatus;
		
		HelperDay(Date date, int closeStatus) {
			this.date = date;
			this.closeStatus = closeStatus;
		}
	}
	
	/**
	 * Reuses the standard-delivery path by passing a null StandardDelivery and the customer's
	 * product list, so both sources share one generation routine.
	 */
	private ArrayList<PackingNote> processPLPC(ProxyCallbackProgressListener proxyPL, StandardDelivery stdDelivery, RouteControl routeControl, Route route,
			RouteStop rs, Stop stop, BusinessUnit processBU, Date deliveryDate,
			Time packDeadlineDate,	Date productionDate, boolean stdDelOnly, ArrayList<HelperDay> helperDates, 
			boolean firstDeliveryOfWeek,	boolean lastDeliveryOfWeek, String minPackingDepartmentCode, 
			String maxPackingDepartmentCode, PackingNote bulkPackingNote, boolean includeHolidayUsageFactor, 
			ProductListPerCustomer plpc, boolean fromExchangeCart, boolean isSplitByReference) 
					throws Exception {
		
		// Processes the customer's product list instead of a standard delivery.
		ArrayList<PackingNote> packingNotes = processStandardDelivery( proxyPL, null, routeControl, route,
				rs, stop, processBU, deliveryDate, packDeadlineDate,
				productionDate, stdDelOnly, helperDates, firstDeliveryOfWeek,
				lastDeliveryOfWeek, minPackingDepartmentCode,
				maxPackingDepartmentCode, bulkPackingNote, includeHolidayUsageFactor, plpc, false, 1, null, -1, null, null, fromExchangeCart, isSplitByReference);
		return packingNotes;
	}

	/**
	 * Overload for a plain standard delivery; callers that hold a product list go through
	 * processPLPC instead.
	 */
	private ArrayList<PackingNote> processStandardDelivery(
			ProxyCallbackProgressListener proxyPL, StandardDelivery stdDelivery, RouteControl routeControl,
			Route route, RouteStop rs, Stop stop, BusinessUnit processBU, Date deliveryDate,
			Time packDeadlineDate,	Date productionDate, boolean stdDelOnly, ArrayList<HelperDay> helperDates, 
			boolean firstDeliveryOfWeek,
			boolean lastDeliveryOfWeek, String minPackingDepartmentCode, 
			String maxPackingDepartmentCode, PackingNote bulkPackingNote, boolean includeHolidayUsageFactor, 
			int ssRestrictGeneratePN, boolean fromExchangeCart, boolean isSplitByReference)
			throws Exception {
		
		// Delegates to the full overload with no product list (null), so the standard delivery
		// alone drives the notes; ssRestrictGeneratePN is passed through, whereas processPLPC
		// passes -1 there.
		ArrayList<PackingNote> packingNotes = processStandardDelivery( proxyPL, stdDelivery, routeControl, route,
				rs, stop, processBU, deliveryDate, packDeadlineDate,
				productionDate, stdDelOnly, helperDates, firstDeliveryOfWeek,
				lastDeliveryOfWeek, minPackingDepartmentCode,
				maxPackingDepartmentCode, bulkPackingNote, includeHolidayUsageFactor, null, false, 1, null, ssRestrictGeneratePN, null, null, fromExchangeCart, isSplitByReference);
		return packingNotes;
	}
			
}
