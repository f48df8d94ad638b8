package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

	/**
	 * Builds one rent-emblem invoice line per emblem template from the status quo records matching
	 * the customer product list. Matched records are normally removed from sqItemLines, so later
	 * callers see only what is left.
	 */
	protected void createEMBLEMRENTInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
		InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList sqItemLines) throws ServerArchipelException {
		// Empty or null inputs add no invoice lines.
		if (plpcLines == null || plpcLines.size() == 0) return;
		if (sqItemLines == null || sqItemLines.size() == 0) return;
		
		Iterator it, itLines;
		Hashtable ccrQuantities = new Hashtable(), cciQuantities = new Hashtable();
		Hashtable ilaPerProcessBU = new Hashtable();
		ArrayList costCenterReportLines, costCenterInvoiceLines, invoicelineActivitiesPerProcBU;
		Date lastDateFromWeekBeforeEndDate;
		InvoiceLine invLine;
		ProductListPerCustomer plpc;
		DTOSQItemsInCirculation sqItemInCirculation;
		EmblemTemplate et;
		double price, quantity, notRoundedAmount;
		long qtyToAdd;
		int maxYear, maxWeek;
		long processBU_ID = -1;
		GenericPrice currentPrice;
		boolean considerThisRecord;
		
		it = plpcLines.iterator();
		while (it.hasNext()) {
			plpc = (ProductListPerCustomer)it.next();
			itLines = sqItemLines.iterator();
			while (itLines.hasNext()) {
				sqItemInCirculation = (DTOSQItemsInCirculation)itLines.next();
				// A product-list size code of "*" matches every size definition of the same
				// product and finishing method.
				if (sqItemInCirculation.getEmblemTemplate() != null && sqItemInCirculation.getEmblemTemplate().isRentEmblem() &&
					plpc.getProduct().getID() == sqItemInCirculation.getProductID() &&
					(plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefID() ||
					 plpc.getSizeDefinition().getCode().equals("*")) &&
					plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethodID()){
					considerThisRecord = true;
					// For frequency 115 or a monthly price, only the status quo of the last week
					// ending before the invoice end date counts. Older weeks are skipped but still
					// follow the removal rule below.
					if (invoiceHeader.getInvoiceFrequency().getID() == 115L ||
						isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
						lastDateFromWeekBeforeEndDate = ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());
						maxYear = ABSUtil.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
						maxWeek = ABSUtil.getWeekNumber(lastDateFromWeekBeforeEndDate);
						considerThisRecord = maxYear == sqItemInCirculation.getStatusQuoHeader().getYear() && maxWeek == sqItemInCirculation.getStatusQuoHeader().getWeek();
						if (considerThisRecord) 
							showDebugMessage(proxyPL, logProcessing, 3, "Product=" + plpc.getProduct().getCode() + ", SizeDef=" + plpc.getSizeDefinition().getCode() + ", FinMeth=" +
								plpc.getFinishingMethod().getCode() + ", EmblemTemplate=" + sqItemInCirculation.getEmblemTemplate().getCode() +
								", MaxSQYear=" + maxYear + ", MaxSQWeek=" + maxWeek);
					}
					if (considerThisRecord) {
						// The process business unit comes from the first counted record. Both -1
						// and 0 are treated as not yet set.
						if (processBU_ID == -1 || processBU_ID == 0L)
							processBU_ID = sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnitID();
						qtyToAdd = sqItemInCirculation.getQtyRentEmblem();
						// Items beyond their lifetime are billed only when the product has a
						// positive percentage after depreciation.
						if (plpc.getPercentageAfterDepreciation() > 0)
							qtyToAdd += sqItemInCirculation.getBeyondLifeTimeCirc();
						// All three tables are filled together under the same emblem template key,
						// so every key in ccrQuantities is also present in the other two.
						costCenterReportLines = (ArrayList)ccrQuantities.get(sqItemInCirculation.getEmblemTemplate());
						if (costCenterReportLines == null) {
							costCenterReportLines = new ArrayList();  
							ccrQuantities.put(sqItemInCirculation.getEmblemTemplate(), costCenterReportLines);
						}
						insertOrUpdateCostCenterReport(costCenterReportLines, new CostCenter(sqItemInCirculation.getCostCenterID()), sqItemInCirculation.getStatusQuoHeader().getYear(),
							sqItemInCirculation.getStatusQuoHeader().getWeek(), qtyToAdd);
						
						costCenterInvoiceLines = (ArrayList)cciQuantities.get(sqItemInCirculation.getEmblemTemplate());
						if (costCenterInvoiceLines == null) {
							costCenterInvoiceLines = new ArrayList();  
							cciQuantities.put(sqItemInCirculation.getEmblemTemplate(), costCenterInvoiceLines);
						}
						insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, new CostCenter(sqItemInCirculation.getCostCenterID()), qtyToAdd);
						
						invoicelineActivitiesPerProcBU = (ArrayList)ilaPerProcessBU.get(sqItemInCirculation.getEmblemTemplate());
						if (invoicelineActivitiesPerProcBU == null) {
							invoicelineActivitiesPerProcBU = new ArrayList();   
							ilaPerProcessBU.put(sqItemInCirculation.getEmblemTemplate(), invoicelineActivitiesPerProcBU);
						}
						insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, new BusinessUnit(sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnitID()),
							null, sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), qtyToAdd, 0.0);
					}
					// When both conditions hold, the record stays in the list and can be counted
					// again for a later product-list line. Otherwise it is removed, so only one
					// product-list line consumes it.
					if (invoiceHeader.getInvoiceFrequency().getID() == 115L && isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
						continue;
					itLines.remove();
				}
			}
		}
		Enumeration enumIter = ccrQuantities.keys();
		while (enumIter.hasMoreElements()) {
			et = (EmblemTemplate)enumIter.nextElement();
			costCenterReportLines = (ArrayList)ccrQuantities.get(et);
			costCenterInvoiceLines = (ArrayList)cciQuantities.get(et);
			invoicelineActivitiesPerProcBU = (ArrayList)ilaPerProcessBU.get(et);
			currentPrice = pdPrices.findPrice(8, et, invoiceHeader.getEndDate());
			// -999.0 marks a missing price
			price = currentPrice == null ? -999.0 : currentPrice.getPrice();
			if (invoiceHeader.getInvoiceFrequency().getID() == 115L) 
				price = transformInMonthlyPriceOnlyWhenMonthlyPriceIsShownInsteadOfWeekly(price, invoiceHeader, 4.33);
			// Two extra decimals beyond the currency's invoice decimals keep the intermediate
			// rounding finer than the final amount.
			quantity = processCostCenterReport(costCenterReportLines, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1);
			showDebugMessage(proxyPL, logProcessing, 4, "Emblem Template=" + et.getCode() + ", Qty=" + quantity + ", Price" +
				(invoiceHeader.getInvoiceFrequency().getID() == 115L ? "/month=" : "=") + price);
			notRoundedAmount = 0;
			// Without a price, the amount stays 0 while the quantity is still reported.
			if (price != -999.0) {
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, 0.0,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1);
			}
			// The split per process business unit is computed only when more than one unit is
			// involved.
			if (invoicelineActivitiesPerProcBU.size() > 1) {
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0.0,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1);
			}
			// The invoice line carries processBU_ID from the first counted record, even when
			// several units contributed.
			invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[19], invoiceHeader, null, null, null, et.getCode(), et.getDescription(),
				0, 0, price, 0.0, quantity, 0, 0L, notRoundedAmount, processBU_ID, 0, "");
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU);
			if (hasMoreBU) 
				createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
			
		}
		ilaPerProcessBU.clear();
		ccrQuantities.clear();
		cciQuantities.clear();
		ilaPerProcessBU = null;
		ccrQuantities = null;
		cciQuantities = null;
	}
}
