package obvatia.bl.invgen.line.rent;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Rent Sdl of the rent domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSdl extends AbstractInvoiceLineRentGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineRentSdl() {
	}

	public ArrayList getDummyPLPCLinesFromSDL_NeglectPricesAndDates(InvoiceHeader invoiceHeader, ProductListPerCustomer productListPerCustomer, ArrayList arrayList) {
		return null; // GENERATED: needs its rule
	}

	public void createRENTInAdvanceCorrectionInvoiceLinesFromSDL(InvoiceHeader invoiceHeader, ProductListPerCustomer productListPerCustomer, ArrayList arrayList, ArrayList arrayList2, boolean flag, HashMap hashMap, int number, int number2, int number3, int number4, ArrayList arrayList3) {
		// GENERATED: needs its rule
	}

	/**
	 * Gives each standard delivery line its rent weeks (per year) between the dates, within its
	 * active period up to the end of the week before its inactive date; a line without active
	 * weeks there is taken off the list (the same rule as the old mechanism's).
	 */
	public void fillDeliveryWeeksPerYear(ArrayList stdDelLines, Date startDate, Date endDate) throws ServerArchipelException {
		if (stdDelLines == null) {
			return;
		}
		try {
			for (Iterator it = stdDelLines.iterator(); it.hasNext();) {
				StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
				Date minDate = ABSUtil.getMaxDate(startDate, sdl.getDateActive() != null ? sdl.getDateActive() : ABSUtil.getABSMinDate());
				Date maxDate = ABSUtil.getPrevEndOfWeekBeforeDate(ABSUtil.getMinDate(endDate,
						sdl.getDateInactive() != null ? sdl.getDateInactive() : ABSUtil.getABSMaxDate()));
				if (ABSUtil.compareSQLDates(minDate, maxDate) > 0) {
					it.remove();
					continue;
				}
				int startYear = ABSUtil.getYearNumberOfWeek(minDate);
				int startWeek = ABSUtil.getWeekNumber(minDate);
				int endYear = ABSUtil.getYearNumberOfWeek(maxDate);
				int endWeek = ABSUtil.getWeekNumber(maxDate);
				ArrayList deliveryYears = new ArrayList();
				if (startYear == endYear) {
					deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(startYear, startWeek, endWeek));
				} else {
					deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(startYear, startWeek, ABSUtil.getWeeksInYear(startYear)));
					for (int year = startYear + 1; year <= endYear - 1; year++) {
						deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(year, 1, ABSUtil.getWeeksInYear(year)));
					}
					deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(endYear, 1, endWeek));
				}
				sdl.setAllDeliveryWeeksPerYear(deliveryYears);
			}
		} catch (Exception e) {
			// a failure stops the lines that are left, as in the old mechanism
			ExceptionHandlerServer.handle(e);
		}
	}
}
