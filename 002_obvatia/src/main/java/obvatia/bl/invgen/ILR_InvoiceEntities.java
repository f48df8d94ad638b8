package obvatia.bl.invgen;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.garment.IPDStatusQuoHeader;
import obvatia.exceptions.ServerArchipelException;

/**
 * Status quo values of one customer's invoice run that the rent lines (iLR: invoice line rent)
 * invoiced in advance read: the status quo subtypes to select and the year and week of the last
 * status quo of items (type 1) and mats (type 7) in circulation.
 * Subtypes of a status quo header: 0 regular, 1 reference (dated on a month end), 2 combined, which
 * counts as both (see PDStatusQuoHeader.existsStatusQuoForDate).
 */
public class ILR_InvoiceEntities implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SQ_SUBTYPE_REGULAR = 0;
	public static final int SQ_SUBTYPE_REFERENCE = 1;
	public static final int SQ_SUBTYPE_COMBINED = 2;

	private static final int SQ_TYPE_ITEMS = 1;
	private static final int SQ_TYPE_MATS = 7;

	private final ArrayList<Integer> sqSubTypesRegularOrCombined = new ArrayList<>(Arrays.asList(SQ_SUBTYPE_REGULAR, SQ_SUBTYPE_COMBINED));
	private final ArrayList<Integer> sqSubTypesReferenceOrCombined = new ArrayList<>(Arrays.asList(SQ_SUBTYPE_REFERENCE, SQ_SUBTYPE_COMBINED));

	// 0 while no status quo is found: no status quo has week 0, so nothing is selected in advance
	private int lastYearSQItemsInCirculation;
	private int lastWeekSQItemsInCirculation;
	private int lastYearSQMats;
	private int lastWeekSQMats;

	public ArrayList<Integer> getSqSubTypesRegularOrCombined() {
		return sqSubTypesRegularOrCombined;
	}

	public ArrayList<Integer> getSqSubTypesReferenceOrCombined() {
		return sqSubTypesReferenceOrCombined;
	}

	public int getLastYearSQItemsInCirculation() {
		return lastYearSQItemsInCirculation;
	}

	public int getLastWeekSQItemsInCirculation() {
		return lastWeekSQItemsInCirculation;
	}

	public int getLastYearSQMats() {
		return lastYearSQMats;
	}

	public int getLastWeekSQMats() {
		return lastWeekSQMats;
	}

	/**
	 * Decides whether the reference status quo applies to the period and keeps the year and week of
	 * the last status quo of items and of mats in circulation of the period with the subtypes that
	 * apply. A reference status quo is dated on a month end, so it applies to a monthly invoice
	 * frequency that has a reference (or combined) status quo of items in the period; otherwise the
	 * regular (or combined) ones apply. With usePrevSQ, a type without a status quo in the period
	 * takes the last one before the period.
	 *
	 * @return true when the reference (or combined) subtypes apply
	 */
	public boolean isUseReferenceSQItems(AbstractCustomerInvoiceGenerator<?> cig, BusinessUnit invoiceBU, java.util.Date fromDate,
			java.util.Date toDate, boolean usePrevSQ, InvoiceFrequency invoiceFrequency) throws ServerArchipelException {
		IPDStatusQuoHeader pdStatusQuoHeader = Main.getBean(IPDStatusQuoHeader.class);
		// zero leaves the invoice business unit unfiltered
		long invoiceBUID = invoiceBU != null && cig.getSettingOrModule().isCheckInvoicedBU() ? invoiceBU.getID() : 0;
		Date from = toSQLDate(fromDate);
		Date to = toSQLDate(toDate);

		boolean useReference = invoiceFrequency != null && invoiceFrequency.isMonthly()
				&& pdStatusQuoHeader.getLastSQForSQType(SQ_TYPE_ITEMS, invoiceBUID, from, to, sqSubTypesReferenceOrCombined) != null;
		ArrayList<Integer> subTypes = useReference ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined;

		StatusQuoHeader items = getLastSQ(pdStatusQuoHeader, SQ_TYPE_ITEMS, invoiceBUID, from, to, usePrevSQ, subTypes);
		lastYearSQItemsInCirculation = items != null ? items.getYear() : 0;
		lastWeekSQItemsInCirculation = items != null ? items.getWeek() : 0;
		StatusQuoHeader mats = getLastSQ(pdStatusQuoHeader, SQ_TYPE_MATS, invoiceBUID, from, to, usePrevSQ, subTypes);
		lastYearSQMats = mats != null ? mats.getYear() : 0;
		lastWeekSQMats = mats != null ? mats.getWeek() : 0;

		cig.write_debugMessage(3, "SQ in advance from " + from + " to " + to + (useReference ? ": reference" : ": regular")
				+ " status quo, items " + lastYearSQItemsInCirculation + "/" + lastWeekSQItemsInCirculation
				+ ", mats " + lastYearSQMats + "/" + lastWeekSQMats);
		return useReference;
	}

	private static StatusQuoHeader getLastSQ(IPDStatusQuoHeader pdStatusQuoHeader, int sqType, long invoiceBUID, Date from, Date to,
			boolean usePrevSQ, ArrayList<Integer> subTypes) throws ServerArchipelException {
		StatusQuoHeader header = pdStatusQuoHeader.getLastSQForSQType(sqType, invoiceBUID, from, to, subTypes);
		if (header == null && usePrevSQ && to != null)
			header = pdStatusQuoHeader.getLastSQForSQType(sqType, invoiceBUID, new Date(0), to, subTypes);
		return header;
	}

	private static Date toSQLDate(java.util.Date date) {
		return date == null || date instanceof Date ? (Date) date : new Date(date.getTime());
	}
}
