package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

	protected void createUNDERUSELinePerWeek(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
											 ProductListPerCustomer plpc, int fromIndex, int toIndex, CostCenter defaultCostCenter)
			throws ServerArchipelException {
		showDebugMessage(proxyPL, logProcessing, 3, "Create UNDERUSE Line ");

		//if the plpc.minTurnAround is 0 => no UNDERUSE Line is created
		if (plpc.getMinimumTurnAround() == 0) {
			showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
			return;
		}
		showDebugMessage(proxyPL, logProcessing, 4, "Min Turn Around=" + plpc.getMinimumTurnAround());

		double price = plpc.getCurrentPriceValue(2);
		double discount = plpc.getCurrentDiscountValue(2);
		java.sql.Date startDateUnderUse = invoiceHeader.getStartDate();
		// The period is stretched to the end of the week holding the invoice end date, so the last
		// rental week is counted in full.
		java.sql.Date endDateUnderUse = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate());

		//first get the rental quantities from the InvoiceHeader period
		//Note: the quantities from db (repository) are multiply with 100 (for quick maths allright)
		showDebugMessage(proxyPL, logProcessing, 4, "Determine rental quantities in period: " + startDateUnderUse + "," + endDateUnderUse);
		//rentQtyPerYearWeek:
		//the key(long) is: year*100+week => e.g. 201121 is year2011,week21
		HashMap rentQtyPerYearWeek =
				pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition()
						.getID(), plpc.getFinishingMethod().getID(), startDateUnderUse, endDateUnderUse, -1L, false);

		if (rentQtyPerYearWeek != null && rentQtyPerYearWeek.size() > 0) {
			Hashtable minQtysPerYearWeek = new Hashtable();
			Hashtable delQtysPerYearWeek = new Hashtable();

			//Calculate MINIMUM QTY based on the minimum TurnAround in the certain rental period and further
			//subtract the delivered qties within the same rental period.
			//
			//the qty(long) is the rental qty per week:
			//NOTE:
			//The value is multiply with 100 (so in the table the decimals are shown)
			//As we keep here the entire value (including the decimals, we need to
			//divive by 100 the final values to procude the correct values to show on reports,invoices etc.
			long sumAllMinQtys = 0;
			// Holds the largest year*100+week key seen in rentals and deliveries. That week
			// receives the remainder so the weekly split adds up exactly.
			long lastYearWeek = 0;
			for (Iterator it = rentQtyPerYearWeek.keySet().iterator(); it.hasNext();) {
				Long yearWeek = (Long) it.next();
				//the rental qty per week: multiply with 100 (to keep decimals).
				double qty = (1.0 * ((Long) rentQtyPerYearWeek.get(yearWeek)) * plpc.getMinimumTurnAround());
				qty = (qty / 100);
				long minQtyPerWeek = ABSUtil.roundUp(qty);
				rentQtyPerYearWeek.put(yearWeek, minQtyPerWeek);
				minQtysPerYearWeek.put(yearWeek, minQtyPerWeek);
				sumAllMinQtys += minQtyPerWeek;
				//takes the last yearweek from rental...
				if (lastYearWeek < yearWeek) lastYearWeek = yearWeek;
			}

			//2.then subtract deliveries per week within the same period
			//get the sum of bills-line.qty : that's the total qty invoiced
			long qtyDelivered = 0;
			CostCenter firstCostCenter = null;
			StringBuilder sbDelQtysPerWeek = new StringBuilder("DeliveredQtys/yearweek: ");
			for (int i = fromIndex; i <= toIndex; i++) {
				InvoiceLine invoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(i);
				// Sums billed quantities for lines fromIndex through toIndex inclusive. These must
				// lie within the invoice's line list.
				qtyDelivered = (long) (qtyDelivered + invoiceLine.getBilledQty());
				//take the first costCenter to show in invoiceLine for UNDERUSE
				if (firstCostCenter == null) firstCostCenter = ((CostCenterReport) invoiceLine.getAllCostCenterReportLines().get(0)).getCostCenter();

				//determine in which week the deliveries are.
				for (Iterator itCC = invoiceLine.getAllCostCenterReportLines().iterator(); itCC.hasNext();) {
					CostCenterReport costCenterReport = (CostCenterReport) itCC.next();
					Long yearWeek = (long) (costCenterReport.getYear() * 100 + costCenterReport.getWeek());
					//for debugging purposes..
					sbDelQtysPerWeek.append(costCenterReport.getQuantity() + "/" + yearWeek + "; ");
					if (rentQtyPerYearWeek.containsKey(yearWeek))
						//the value is already multiply with 100 on the cost center report
						rentQtyPerYearWeek.put(yearWeek, (Long) rentQtyPerYearWeek.get(yearWeek) - ABSUtil.roundUp(costCenterReport.getQuantity()));
					else rentQtyPerYearWeek.put(yearWeek, -1L * ABSUtil.roundUp(costCenterReport.getQuantity()));
					//keep delivered quantity
					if (delQtysPerYearWeek.containsKey(yearWeek))
						delQtysPerYearWeek.put(yearWeek, (Long) delQtysPerYearWeek.get(yearWeek) + ABSUtil.roundUp(costCenterReport.getQuantity()));
					else delQtysPerYearWeek.put(yearWeek, ABSUtil.roundUp(costCenterReport.getQuantity()));
					//the last week also takes the delivery weeks into account
					if (lastYearWeek < yearWeek) lastYearWeek = yearWeek;
				}
			}
			//as well take the default cost center in case there was no delivery
			if (firstCostCenter == null) firstCostCenter = defaultCostCenter;

			showDebugMessage(proxyPL, logProcessing, 4, sbDelQtysPerWeek.toString());

			showDebugMessage(proxyPL, logProcessing, 3, "Sum of all min qtys per weeks=" + sumAllMinQtys + ";Bill qty on this invoice=" + qtyDelivered +
															  "==> Underuse qty=" + (sumAllMinQtys - qtyDelivered));

			//if the substraction is zero or negative => no UNDERUSE Line is created
			//in conclusion the Underuse qty is not allow to be "negative":
			//The quantity exceeding the minimum quantity in a given week will 
			//not be subtracted from the underuse quantity in subsequent weeks. 
			if (sumAllMinQtys - qtyDelivered <= 0) {
				showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; Underuse qty < 0 (" + (sumAllMinQtys - qtyDelivered) + ")!");
				return;
			}
			//---- initialization for ditribution of the underuse qty per week
			long underuseTotalAmt = (sumAllMinQtys - qtyDelivered);
			long underusePositiveAmt = 0;
			//sum up the positive underuse quantities per week
			for (Iterator itR = rentQtyPerYearWeek.keySet().iterator(); itR.hasNext();) {
				Long yearWeek = (Long) itR.next();
				long underuseQtyPerWeek = (Long) rentQtyPerYearWeek.get(yearWeek);
				
				
				if (underuseQtyPerWeek > 0)
				{
					underusePositiveAmt += underuseQtyPerWeek;
				}								
			}

			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			long qtyAlreadyBilled = 0;
			for (Iterator itCC = rentQtyPerYearWeek.keySet().iterator(); itCC.hasNext();) {
				Long yearWeek = (Long) itCC.next();
				//generate the lines for the weeks different from last week
				if (yearWeek == lastYearWeek) continue;

				long underuseQtyPerWeek = (Long) rentQtyPerYearWeek.get(yearWeek);
				
				//distribute the underuse total proportionally over the weeks
				underuseQtyPerWeek = Math.round(underuseQtyPerWeek*underuseTotalAmt/underusePositiveAmt);
				
				//in case the underuseQtyPerWeek is <0 (it can be negative as multiple weeks can be delivered within 1 invoice),
				//we force always to be 0.
				if (underuseQtyPerWeek <= 0) underuseQtyPerWeek = 0;
			
				qtyAlreadyBilled += underuseQtyPerWeek;
				
				long minQtyPerWeek = 0;
				if ((Long) minQtysPerYearWeek.get(yearWeek) != null) minQtyPerWeek = (Long) minQtysPerYearWeek.get(yearWeek);
				long delQtyPerWeek = 0;
				if ((Long) delQtysPerYearWeek.get(yearWeek) != null) delQtyPerWeek = (Long) delQtysPerYearWeek.get(yearWeek);

				//for the CostCenterReport operations the qty must be divided by 100
				insertOrUpdateCostCenterReport_UnderuseUK(costCenterReportLines, firstCostCenter, (int) (yearWeek / 100), (int) (yearWeek % 100), underuseQtyPerWeek,
						minQtyPerWeek, delQtyPerWeek);
				//for invoice op. on the Cost center, the amount aren't not used internally.
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, underuseQtyPerWeek);
			}
			//the last week is calculated from the difference at the end and assigned to this invoiceLine
			//this amount is the difference (to be sure that the sum is equal to underuseTotalAmt)
			long underuseQtyPerLastWeek = (underuseTotalAmt - qtyAlreadyBilled);
			long minQtyPerLastWeek = 0;
			//keep min and del qties for last week of underuse 
			//for "correct" reporting even that last week is negative or 0
			if (minQtysPerYearWeek.get(lastYearWeek) != null) minQtyPerLastWeek = (Long) minQtysPerYearWeek.get(lastYearWeek);
			long delQtyPerYearWeek = 0;
			if (delQtysPerYearWeek.get(lastYearWeek) != null) delQtyPerYearWeek = (Long) delQtysPerYearWeek.get(lastYearWeek);
			insertOrUpdateCostCenterReport_UnderuseUK(costCenterReportLines, firstCostCenter, (int) (lastYearWeek / 100), (int) (lastYearWeek % 100),
					underuseQtyPerLastWeek, minQtyPerLastWeek, delQtyPerYearWeek);
			double notRoundAmount = 0;
			// The amount uses the total underuse quantity and the discount percentage. Example:
			// qty 500, price 2.0, discount 10 gives 500*2.0*90/100 = 900. -999.0 means no price,
			// and the amount then stays 0.
			if (price != -999.0) notRoundAmount = underuseTotalAmt * price * (100 - discount) / 100;
			insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, underuseQtyPerLastWeek, notRoundAmount);

			//rounding and summing up the amounts are all done in the process methods
			double quantity = processCostCenterReport(costCenterReportLines, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc
					.getFinishingMethod().getPriceFactor());
			double notRoundedAmount = 0;
			// No amount is calculated when the price is undefined (-999.0), so the line keeps
			// amount 0.
			if (price != -999.0)
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc
						.getFinishingMethod().getPriceFactor());

			InvoiceLineProduct invLine =
					createProductInvoiceLine(proxyPL, logProcessing, this.invoiceLineTypes[1], invoiceHeader, plpc.getProduct(),
							plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
							plpc.getSoilCountMethod(), price, discount, quantity, 0, 0L, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc);
			// Subtype 6 marks this line as the underuse line.
			invLine.setInvoiceLineSubType(6L); //set the underuse flag on the new invoiceLine
			//note: the min qty is set here without scaling
			invLine.setMinQuantity(sumAllMinQtys);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

			rentQtyPerYearWeek.clear();
			rentQtyPerYearWeek = null;
			minQtysPerYearWeek.clear();
			minQtysPerYearWeek = null;
			delQtysPerYearWeek.clear();
			delQtysPerYearWeek = null;
		} else {
			showDebugMessage(proxyPL, logProcessing, 3, "UNDERUSE Line not created; no rental quantities found in period: " +
																					  startDateUnderUse + "," + endDateUnderUse);
		}

	}

	protected void createSALESInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
										   ArrayList salesHistoryLines) throws ServerArchipelException {
		// Null or empty sales history gives no sales lines.
		if (salesHistoryLines == null || salesHistoryLines.size() == 0) return;

		boolean checkInternalBusinessUnit =
				(AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "INTERNALBUSINESSUNIT") == 1);

		ArrayList salesPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 4, invoiceHeader.getEndDate(), true);

		showDebugMessage(proxyPL, logProcessing, 2, "Number of Sales Price Lists active at " + invoiceHeader.getEndDate() + " " + salesPriceLists.size());

		//load all dates active prices
		Hashtable allActiveSALESPriceListsPerDate = new Hashtable();
		ArrayList distinctDates = new ArrayList();
		
		java.sql.Date endOfWeek = invoiceHeader.getEndDate();
		//add the default price lists as the invoiceHeader.getEndDate()
		allActiveSALESPriceListsPerDate.put(endOfWeek, salesPriceLists);
		//order the items in salesHistUpdate per sales date!!!
		Collections.sort(salesHistoryLines, new InvoiceGeneratorBasic.SalesHistoryLinesComparator());
			
		for (Iterator it = salesHistoryLines.iterator(); it.hasNext();) {
			GarmentSalesHistory gsh = (GarmentSalesHistory) it.next();
			java.sql.Date auxiliarDate = new java.sql.Date(gsh.getSalesdate().getTime());
			// With determination method 2 the sales date is used as is; otherwise the end of its
			// week is used.
			if(invoicePriceDeterminationMethod!=2)
				auxiliarDate = ABSUtil.getDateLastDayOfWeek(auxiliarDate);
			
			//a date beyond the invoice end date is limited to the invoice end date
			endOfWeek = (ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), auxiliarDate) < 0 ? invoiceHeader.getEndDate(): auxiliarDate);
			// Price lists are loaded once per distinct capped date and cached for the second loop.
			if (!distinctDates.contains(endOfWeek)) {
				distinctDates.add(endOfWeek);
				//just to use an already loaded list in cache
				ArrayList activePriceLists = salesPriceLists;
				// With method 0 or invoice frequency 115, only the lists active at the invoice end
				// date are used.
				if (invoicePriceDeterminationMethod != 0
						&& invoiceHeader.getInvoiceFrequency().getID() != 115L)
				{
					//reload possible different active prices at this "endOfWeek" date
					activePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 4, endOfWeek, true);
				}
			
				allActiveSALESPriceListsPerDate.put(endOfWeek, activePriceLists);
			}			
		}

		Product product = null;
		SizeDefinition sizeDef = null;
		BusinessUnit processBU = null;
		java.sql.Date endWeekOfSalesDate = null;
		long invoiceLineSubType = 0;
		boolean oneGSHFoundWithoutAPrice = false;
		Hashtable costCenterReportLinesPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
		//keep data for ProcessTime invoiceLineActivities per process BU incl. cost center (per week)
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		String remark = "";
		double price = -999.0;
		//endOfWeek is already determined in upper loop
		java.sql.Date previousDate = endOfWeek;
		for (Iterator it = salesHistoryLines.iterator(); it.hasNext();) {
			GarmentSalesHistory gsh = (GarmentSalesHistory) it.next();
			loadProductFromList(gsh.getProduct());
			// A new price is needed when product or size changes, on the first row, or when the
			// week-based method finds a different week than the last priced one. Note that it is
			// computed before sizeDef and endWeekOfSalesDate are reassigned.
			boolean determineNewPrice = (product == null || sizeDef == null || endWeekOfSalesDate == null ||
										 !product.equals(gsh.getProduct()) || !sizeDef.equals(gsh.getSizeDefinition()) || 
										 //InvoicePriceDetermination=ON_WEEK/ON_BI_WEEK: we need to reload 
										 (
										  (invoicePriceDeterminationMethod!=0 &&
										   invoiceHeader.getInvoiceFrequency().getID()!=115L &&
										   ABSUtil.compareSQLDates(endWeekOfSalesDate, previousDate)!=0)));
			
			sizeDef = gsh.getSizeDefinition();
			endWeekOfSalesDate = endOfWeek;
			if (product == null || processBU == null) {
				product = gsh.getProduct();
				processBU = gsh.getProcessBusinessUnit();
				showDebugMessage(proxyPL, logProcessing, 2, "PROCESS " + gsh.getProduct().getCode() + " ON BusinessUnit_ID= " + processBU.getID());
			}
			// Invoice lines are grouped by product plus process business unit. A change in either
			// flushes the gathered cost center data into one line, so the sort order matters.
			if (product.getID() != gsh.getProduct().getID() || processBU.getID() != gsh.getProcessBusinessUnit().getID()) {
				//create the invoiceline for the gathered previous products
				createSALESInvoiceLine(proxyPL, logProcessing, invoiceHeader, product, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, remark,
						invoiceLineSubType, oneGSHFoundWithoutAPrice, processBU.getID(), invoiceLineActivitiesPerProcBU);
				remark = "";

				product = gsh.getProduct();
				processBU = gsh.getProcessBusinessUnit();
				costCenterReportLinesPerPrice = new Hashtable();
				costCenterInvoiceLinesPerPrice = new Hashtable();
				//initialize the array
				invoiceLineActivitiesPerProcBU = new ArrayList();
				showDebugMessage(proxyPL, logProcessing, 2, "PROCESS " + gsh.getProduct().getCode() + " ON BusinessUnit_ID= " + processBU.getID());
				oneGSHFoundWithoutAPrice = false;
			}
			if (determineNewPrice) {
				ArrayList activePriceLists = salesPriceLists;
				//determine date for which we will get the price
				java.sql.Date endOfWeekToGetPrice = invoiceHeader.getEndDate();
				
				if (
						//unless the price is determined on the first invoice or the invoice frequency is onDemand,
						//the price is determined again from the price lists active at the end of the sales week
						invoicePriceDeterminationMethod != 0 &&
						invoiceHeader.getInvoiceFrequency().getID() != 115L)
				{
					java.sql.Date saledate = new java.sql.Date(gsh.getSalesdate().getTime());
					java.sql.Date auxiliarDate = ABSUtil.getDateLastDayOfWeek(saledate);
					//a date beyond the invoice end date is limited to the invoice end date
					endOfWeekToGetPrice = (ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), auxiliarDate) < 0 ? invoiceHeader.getEndDate(): auxiliarDate);
					
					endWeekOfSalesDate = endOfWeekToGetPrice;
					// Always found in the cache, since the first loop stored the same capped
					// end-of-week date under the same conditions.
					activePriceLists = ((ArrayList) allActiveSALESPriceListsPerDate.get(endOfWeekToGetPrice));
				}

				//determine price based on invoice price determination in the sales price lists
				GenericPrice gPrice = null;
				if (activePriceLists != null) {
					ProductListPerCustomer plpc = new ProductListPerCustomer();
					plpc.setBillingMethod(4);
					plpc.setCustomerID(invoiceHeader.getCustomer().getID());
					plpc.setProduct(gsh.getProduct());
					plpc.setSizeDefinition(gsh.getSizeDefinition());
					gPrice = pdPrices.findPrice(4, activePriceLists, plpc, endOfWeekToGetPrice);
				}
				// -999.0 is the marker for no price found, and it flags the current line.
				price = (gPrice != null ? gPrice.getPrice() : -999.0);
				if (price == -999.0) oneGSHFoundWithoutAPrice = true;
				//keep the prev date
				previousDate = endOfWeekToGetPrice;
			}
			//If the sales price is NOT_DEFINED => set it to the price determined above
			if (gsh.getSalesPrice() == -999.0) {
				//update price and amount in the current Sales History
				gsh.setSalesPrice(price);
				double discount = gsh.getDiscountPercentage() == -999.0 ? 0 : gsh.getDiscountPercentage();
				gsh.setAmount(price == -999.0 ? 0 : ABSUtil.round(
						gsh.getSalesPrice() * gsh.getQuantity() * (100 - discount) / 100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			}
			//insert/update the costcenter report for these products
			showDebugMessage(proxyPL, logProcessing, 3, "SizeDefID=" + gsh.getSizeDefinition().getID() + ", QTY=" + gsh.getQuantity() + ", PRICE="
															  + (price == -999.0 ? "NULL" : "" + price));
			// Only status-0 rows are added to cost center data and activities, while price filling
			// above applies to every row.
			if (gsh.getStatus() == 0) {
				if (price == -999.0) {
					loadSizeDefinitionFromList(gsh.getSizeDefinition());
					// Unpriced product/size pairs are collected into the line remark.
					remark = remark + ",(" + gsh.getProduct().getCode() + "," + gsh.getSizeDefinition().getCode() + ")";
				}
				insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, gsh.getDistributionPoint().getCostCenter(),
						ABSUtil.getYearNumberOfWeek(gsh.getSalesdate()), ABSUtil.getWeekNumber(gsh.getSalesdate()), gsh.getQuantity(), gsh.getAmount(), 0.0);

				insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, gsh.getDistributionPoint().getCostCenter(), gsh.getQuantity(), gsh.getAmount(), 0.0);

				//start gather product qty/cc/yearwkNumber/wkNumber/qty
				//check whether invoice line activities should still be calculated for this GSH
				if (checkInternalBusinessUnit || hasWeekStatistics) {
					//add the GarmentSalesHistory.QTY to the proper array
					insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, gsh.getProcessBusinessUnit(),
							gsh.getDistributionPoint().getCostCenter(), ABSUtil.getYearNumberOfWeek(gsh.getSalesdate()), ABSUtil.getWeekNumber(gsh.getSalesdate()),
							gsh.getQuantity(), gsh.getAmount());
				}
			}
		}

		//create the last invoiceline
		createSALESInvoiceLine(proxyPL, logProcessing, invoiceHeader, product, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, remark,
				invoiceLineSubType, oneGSHFoundWithoutAPrice, processBU.getID(), invoiceLineActivitiesPerProcBU);

		salesPriceLists = null;
		allActiveSALESPriceListsPerDate.clear();
		allActiveSALESPriceListsPerDate = null;
		distinctDates = null;
		costCenterReportLinesPerPrice.clear();
		costCenterReportLinesPerPrice = null;
		costCenterInvoiceLinesPerPrice.clear();
		costCenterInvoiceLinesPerPrice = null;
		invoiceLineActivitiesPerProcBU.clear();
		invoiceLineActivitiesPerProcBU = null;
	}

	/**
	 * Returns the first work order with the given ID, or null if none matches.
	 */
	private WorkOrder getWO(ArrayList array, long WOid) {
		for (Iterator it = array.iterator(); it.hasNext();) {
			WorkOrder wo = (WorkOrder) it.next();
			if (wo.getID() == WOid) return wo;
		}
		return null;
	}
}
