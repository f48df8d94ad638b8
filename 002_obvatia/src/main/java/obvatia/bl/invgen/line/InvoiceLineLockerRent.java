/*
 * Gathers locker-rent quantities into groups keyed by price and turns each group into one invoice
 * line, or one per cost center when the invoice is split. doGeneratePeriodicalLines reads the
 * helper dates or the status-quo wearer lines, prices them, and feeds each quantity through add
 * into a group's three lists. Once every group is filled, it passes each group to createLine,
 * which prices the lists and builds the line. Every line gets the same processing business unit:
 * the customer's default unit for charge rent 1, otherwise the unit of the first status-quo header
 * that has lockers in use.
 */
package obvatia.bl.invgen.line;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.SQWearer;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.customer.IPDCustomerLockerPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Locker rent lines (type 20), one per locker rent price (and per cost center when the invoice is
 * split per cost center). Charge rent 1 bills the customer's fixed number of lockers for every
 * day of the invoice (on demand and monthly: once), on the invoice's cost center; charge rent 2
 * and 3 bill the lockers in use of the wearers' status quo (on demand and monthly: of the last
 * week only). The price is the customer's locker rent price on the invoice's end date, or per day
 * or week unless the price is fixed on the first invoice (price determination 0); on demand it is
 * per month.
 */
@Service
@Scope("prototype")
public class InvoiceLineLockerRent extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	/**
	 * Price source for getPrice, which passes 1 as the last argument, where the locker service
	 * generator passes 2.
	 */
	protected IPDCustomerLockerPrice pdCustomerLockerPrice;

	/** the lines of one price */
	private static class PriceGroup {
		/**
		 * add fills the three lists in step, and createLine hands them on together; in split mode
		 * they are cut up per cost center first.
		 */
		final ArrayList<CostCenterReport> reportLines = new ArrayList<>();
		final ArrayList<CostCenterInvoiceLine> invoiceLines = new ArrayList<>();
		final ArrayList<InvoiceLineActivity> activities = new ArrayList<>();
	}

	public InvoiceLineLockerRent() {
		// 20 is the same line type that createLine fetches from the invoice line types.
		super(20, 0);
	}

	public void doGeneratePeriodicalLines(CustomerInvoiceGeneratorPeriodical customerInvoiceGeneratorPeriodical, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		// Without helper dates nothing is billed, not even the status-quo rent of charge rent 2 or
		// 3.
		ArrayList<?> helperDates = invoiceEntities.getHelperDates();
		if (helperDates == null || helperDates.isEmpty()) {
			return;
		}
		long customerID = invoiceHeader.getCustomer().getID();
		long frequencyID = invoiceHeader.getInvoiceFrequency().getID();
		// Monthly is frequency 115 or any frequency that custInvGen reports as monthly price 1.
		boolean monthly = frequencyID == 115L || custInvGen.isMonthlyPrice1(frequencyID);
		boolean pricePerDate = settingsAndModules.getInvoicePriceDeterminationMethod() != 0;
		boolean split = invoiceHeader.getCustomer().getSplitInvoices() == 2;
		CostCenter defaultCostCenter = invoiceHeader.getCostCenter();
		CustomerLockerManagement lockers = invoiceHeader.getCustomer().getCustomerLockerManagement();
		// LinkedHashMap keeps the groups in the order their prices first appear, and lines are
		// numbered in that order.
		Map<Double, PriceGroup> groups = new LinkedHashMap<>();
		// -999 is the "no price" marker, the same value getPrice returns, so every unpriced
		// quantity lands in one group.
		double price = -999.0;
		long processBU_ID = -1;
		// One price for the whole invoice, taken at its end date, when prices are fixed (method 0)
		// or the invoice is monthly. For frequency 115 it goes through monthlyPrice with the
		// factor 4.33.
		if (!pricePerDate || monthly) {
			price = getPrice(customerID, invoiceHeader.getEndDate());
			if (frequencyID == 115L) {
				price = monthlyPrice(price, invoiceHeader, 4.33);
			}
		}
		if (lockers.getChargeRent() == 1) {
			processBU_ID = invoiceHeader.getCustomer().getDefaultBU().getID();
			BusinessUnit defaultBU = invoiceHeader.getCustomer().getDefaultBU();
			if (monthly) {
				// Monthly: the fixed number is billed once, dated on the last helper date.
				add(groups, price, defaultCostCenter, defaultBU, defaultCostCenter, (Date) helperDates.get(helperDates.size() - 1),
						lockers.getFixedNumberBank());
			} else {
				// Otherwise each helper date adds the fixed number again, repriced at that date
				// when prices vary per date.
				for (Object d : helperDates) {
					Date date = (Date) d;
					if (pricePerDate) {
						price = getPrice(customerID, date);
					}
					add(groups, price, defaultCostCenter, defaultBU, defaultCostCenter, date, lockers.getFixedNumberBank());
				}
			}
		}
		if (lockers.getChargeRent() == 2 || lockers.getChargeRent() == 3) {
			int maxYear = 0;
			int maxWeek = 0;
			if (monthly) {
				// Monthly: only the status quo of the week ending before the last helper date is
				// billed.
				Date lastWeekEnd = ABSUtil.getPrevEndOfWeekBeforeDate((Date) helperDates.get(helperDates.size() - 1));
				maxYear = ABSUtil.getYearNumberOfWeek(lastWeekEnd);
				maxWeek = ABSUtil.getWeekNumber(lastWeekEnd);
			}
			ArrayList<?> sqWearerLines = custInvGen.getInitialCollection(CustomerCollection.SQWEARERS);
			if (sqWearerLines == null || sqWearerLines.isEmpty()) {
				// With no status-quo lines the method returns before any line is created.
				return;
			}
			for (Object o : sqWearerLines) {
				SQWearer sqWearer = (SQWearer) o;
				int year = sqWearer.getStatusQuoHeader().getYear();
				int week = sqWearer.getStatusQuoHeader().getWeek();
				if (monthly && (year != maxYear || week != maxWeek)) {
					continue;
				}
				custInvGen.write_debugMessage(4, "BILLQTY=" + sqWearer.getLockersInUse() + ", year=" + year + ", week=" + week);
				if (sqWearer.getLockersInUse() == 0) {
					continue;
				}
				// Charge rent 1 already set the unit, so this only takes the first status-quo unit
				// when none is set.
				if (processBU_ID == -1 || processBU_ID == 0) {
					processBU_ID = sqWearer.getStatusQuoHeader().getProcessBusinessUnit().getID();
				}
				// The week is dated on its last day, built from the first day of the week of the
				// default Calendar, so the price and the report week follow that date.
				Date date = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDayClear(year, week, Calendar.getInstance().getFirstDayOfWeek()));
				if (pricePerDate && !monthly) {
					price = getPrice(customerID, date);
				}
				CostCenter cc = sqWearer.getDistributionPoint().getCostCenter();
				// The activity cost center is kept only when splitting, so unsplit activities
				// group per business unit alone.
				add(groups, price, cc, sqWearer.getStatusQuoHeader().getProcessBusinessUnit(), split ? cc : null, date, sqWearer.getLockersInUse());
			}
		}
		ArrayList<DistributionPoint> distributionPoints = new ArrayList<>();
		if (split) {
			for (Object o : pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(customerID, -1, -1, -1, -1, -1, -1, -1, -1)) {
				distributionPoints.add((DistributionPoint) o);
			}
			// Sorting by cost center ID gives split lines ascending cost-center order. Several
			// distribution points may share one cost center, which processedCostCenter skips.
			distributionPoints.sort((d1, d2) -> Long.compare(d1.getCostCenter().getID(), d2.getCostCenter().getID()));
		}
		for (Map.Entry<Double, PriceGroup> e : groups.entrySet()) {
			double groupPrice = e.getKey();
			PriceGroup g = e.getValue();
			// With one distribution point or fewer, a split invoice still gets one line per price.
			if (split && distributionPoints.size() > 1) {
				ArrayList<Long> processedCostCenter = new ArrayList<>();
				for (DistributionPoint dp : distributionPoints) {
					long ccID = dp.getCostCenter().getID();
					if (processedCostCenter.contains(ccID)) {
						continue;
					}
					processedCostCenter.add(ccID);
					ArrayList<CostCenterReport> reportSplit = extractCostCenterReport(g.reportLines, ccID);
					// A cost center with no rows at this price gets no line.
					if (!reportSplit.isEmpty()) {
						createLine(invoiceHeader, groupPrice, reportSplit, extractCostCenterInvoice(g.invoiceLines, ccID),
								extractILA_basedOnCostCenter(g.activities, ccID), processBU_ID);
					}
				}
			} else {
				createLine(invoiceHeader, groupPrice, g.reportLines, g.invoiceLines, g.activities, processBU_ID);
			}
		}
	}

	private void add(Map<Double, PriceGroup> groups, double price, CostCenter costCenter, BusinessUnit processBU, CostCenter activityCostCenter,
			Date date, int quantity) {
		// Prices are compared as Double keys, so quantities at 2.5 on different dates share one
		// group.
		PriceGroup g = groups.computeIfAbsent(price, k -> new PriceGroup());
		int year = ABSUtil.getYearNumberOfWeek(date);
		int week = ABSUtil.getWeekNumber(date);
		// The amount is passed as 0 here; quantities are priced later in createLine.
		ccrp.insertOrUpdateCostCenterReport(g.reportLines, costCenter, year, week, quantity, 0);
		ccil.insertOrUpdateCostCenterInvoice(g.invoiceLines, costCenter, quantity);
		insertOrUpdateInvoiceLineActivitiesPerProcBU(g.activities, processBU, activityCostCenter, year, week, quantity, 0);
	}

	/** a line of one price; a group without a price (-999) shows its quantity at amount 0 */
	private void createLine(InvoiceHeader invoiceHeader, double price, ArrayList<CostCenterReport> reportLines,
			ArrayList<CostCenterInvoiceLine> invoiceLines, ArrayList<InvoiceLineActivity> activities, long processBU_ID) {
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		// The quantity comes from the report lines at two more decimals than the invoice, with
		// price factor 1.
		double quantity = ccrp.processCostCenterReport(reportLines, price, 0, decimals + 2, 1);
		// Example: price 2.5 and quantity 40 give 100.0, rounded to the invoice decimals below; a
		// -999 group gets amount 0.
		double amount = price == -999.0 ? 0.0 : price * quantity;
		ccil.processCostCenterInvoice(invoiceLines, price, 0, decimals + 2, 1, 1);
		processInvoiceLineActivitiesPerProc(activities, price, 0, decimals + 2, 1);
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(20);
		InvoiceLineVarious invLine = createVariousInvoiceLine(lineType, invoiceHeader, res.getString("LOCKER_RENT"),
				getInvLineDescription(lineType, invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage()), quantity, 0.0, 0.0,
				ABSUtil.round(amount, decimals), price, processBU_ID, "", 0, 0, 0, 0);
		invLine.setPrice(price);
		// Line numbers are drawn in group order, then cost-center order.
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invLine.setAllCostCenterReportLines(reportLines);
		invLine.setAllCostCenterInvoiceLines(invoiceLines);
		// Activities per business unit are attached only when the activities span more than one
		// unit.
		if (hasMoreBU(activities)) {
			createInvoiceLineActivitiesPerProcBU(activities, invLine);
		}
	}

	private double getPrice(long customerID, Date date) throws ServerArchipelException {
		IPOPrice poPrice = pdCustomerLockerPrice.getActualPrice(customerID, date, 1);
		// A null price object becomes -999, the no-price group key.
		return poPrice == null ? -999.0 : poPrice.getPrice();
	}
}
