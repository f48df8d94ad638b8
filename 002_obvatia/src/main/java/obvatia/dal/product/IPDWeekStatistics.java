/*
 * Declares the week statistics operations: filling them from invoice headers, removing them per
 * customer and reading them for export.
 */
package obvatia.dal.product;

import obvatia.bl.billing.DTOExportData;
import obvatia.bl.billing.WeekStatistics;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of WeekStatistics objects, implemented by PDWeekStatistics.
 */
public interface IPDWeekStatistics extends IPersistenceDelegate<WeekStatistics> {

	/**
	 * Takes a raw list of business unit IDs, a bill-to range and a single week and year.
	 */
	public DTOExportData getRecordsForExportWeekStatistics(ArrayList allBuIDs, long minBillTo, long maxBillTo, int rWeek, int year)
			throws ServerArchipelException;

	public void removeWeekStatisticsPerCustomer(long invoiceBU_id, long billToCust_id, long deltoCust_id)
			throws ServerArchipelException;

	/**
	 * The invoice headers arrive as a raw ArrayList.
	 */
	public void fillWeekStatistics(ArrayList invoiceHeaders, boolean revenueInvoices) throws ServerArchipelException;

	/**
	 * The per-week variant spans a from-week and year to a to-week and year.
	 */
	public DTOExportData getRecordsForExportWeekStatisticsPerWeek(ArrayList allBuIDs, long minBillTo, long maxBillTo, int fromWeek, int fromYear, int toWeek, int toYear)
			throws ServerArchipelException;
}
