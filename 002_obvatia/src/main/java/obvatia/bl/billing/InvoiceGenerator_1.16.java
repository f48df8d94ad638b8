package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ProductSizePrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Kept only for existing callers. It builds SALES invoice lines per price or per
 * product/size/price, optionally split by cost center through the customer's distribution points.
 */
@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

	/**
	 * Orders distribution points by the ID of their cost center so that points sharing a cost
	 * center end up next to each other.
	 */
	private static class MyDistributionPointComparator
		implements Comparator {
	    public int compare(Object o1, Object o2) {
	      DistributionPoint dip1 = (DistributionPoint) o1;
	      DistributionPoint dip2 = (DistributionPoint) o2;
	
	      // Equal cost center IDs compare as 0, and Collections.sort is stable, so points of the
	      // same cost center keep their relative order.
	      if (dip1.getCostCenter().getID() == dip2.getCostCenter().getID()) {
	        return 0;
	      } else {
	        return (dip1.getCostCenter().getID() < dip2.getCostCenter().getID()) ? -1 : 1;
	      }
	    }
	}

	/**
	 * Prepare the data before calling the create product invoice line method
	 * <p>
	 * @param proxyPL IN ProxyPL
	 * @param logProcessing IN ScheduledProcessLog
	 * @param invoiceHeader IN InvoiceHeader
	 * @param product IN Product
	 * @param costCenterReportLinesPerPrice IN Hashtable <Double, ArrayList<CostCenterReportLine>>
	 * @param costCenterInvoiceLinesPerPrice IN Hashtable <Double, ArrayList<CostCenterInvoiceLine>>
	 * @param remark IN String added to the remark of the line, if not empty
	 * @param invoiceLineSubType IN long the subtype of the line
	 * @param oneGSHFoundWithoutAPrice IN boolean 
	 * @param processBU_ID PARAM long, defining the processing BU to book with
	 * @param invoiceLineActivitiesPerProcBU  ArrayList<InvoiceLineActivity>
	 * @throws ServerArchipelException
	 */
	protected void createSALESInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
		InvoiceHeader invoiceHeader, Product product, Hashtable costCenterReportLinesPerPrice, Hashtable costCenterInvoiceLinesPerPrice,
		String remark, long invoiceLineSubType, boolean oneGSHFoundWithoutAPrice, long processBU_ID,  ArrayList invoiceLineActivitiesPerProcBU)
		throws ServerArchipelException {
	
		// Variable definition
		ArrayList costCenterReportLines = null;
		ArrayList costCenterInvoiceLines = null;
		Double dPrice = null;
		double price = 0.0;
		double billQuantity = 0.0;
		double amount = 0.0;
	
		InvoiceLine invLine = null;
	
		ArrayList distributionPoints = null;
		ArrayList processedCostCenter = new ArrayList();
		ArrayList costCenterReportLinesSplit = null;
		ArrayList costCenterInvoiceLinesSplit = null;
		long prevCostCenter_ID = -1;
	
		updateStrDescription(product, invoiceHeader.getCustomer().getLanguage());
		fillPGDescription(invoiceHeader.getCustomer(), product.getProductGroup()); 
	
		// Split mode 2 is the only mode that splits by cost center. The distribution points are
		// loaded once, before the loop over the prices.
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
			distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection( invoiceHeader.getCustomer().getID(),
				-1,-1,-1,-1,-1,-1,-1,-1);
		}
	
		// Hashtable key order is unspecified, so the order in which lines are created per price is
		// not fixed.
		Iterator it = costCenterReportLinesPerPrice.keySet().iterator();
		while (it.hasNext()) {
			dPrice = (Double) it.next();
	
			costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(dPrice);
			costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(dPrice);
	
			// Splitting only on Cost Center splitting by distribution point
			if (invoiceHeader.getCustomer().getSplitInvoices() == 2 && distributionPoints != null && distributionPoints.size() > 1) {
				// Process the cost centers in order of their ID
				Collections.sort(distributionPoints, new MyDistributionPointComparator());
	
				Iterator itCC = distributionPoints.iterator();
				prevCostCenter_ID = -1;
				while (itCC.hasNext()) {
					CostCenter costCenter = ((DistributionPoint) itCC.next()).getCostCenter();
	
					// CostCenter instances are matched with equals, so a cost center reached
					// through several distribution points is billed only once per call.
					if (!processedCostCenter.contains(costCenter)) { // If we have more then one distribution point on a cost center it would be processed multiple times
						costCenterReportLinesSplit = extractCostCenterReport(costCenterReportLines, costCenter.getID());
						costCenterInvoiceLinesSplit = extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
	
						if (costCenterReportLinesSplit != null && costCenterReportLinesSplit.size() > 0) {
							billQuantity = processCostCenterReport(costCenterReportLinesSplit, 0.0, 0.0, 0, false, 0);
							if (billQuantity != 0.0) {
								// Together with the sort, this skips a distribution point whose
								// cost center equals the one just handled.
								if (prevCostCenter_ID != costCenter.getID()) { // If we have more then one distribution point on a cost center it would be processed in a double loop
									amount = getTotalAmountCostCenterReport(costCenterReportLinesSplit);
									price = 0.0;
									if (oneGSHFoundWithoutAPrice) {
										// When a GSH was found without a price, the line carries
										// -999.0 instead of 0.0 as its price; the amount still
										// comes from the report lines.
										price = -999.0;
									}
									
									invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[5], invoiceHeader, product,
										null, null, null, null, 0, 0, price, 0.0, billQuantity, (int) billQuantity, 0, amount,processBU_ID);
									if (!remark.equals("")){
										// The remark is expected to start with a separator
										// character, which substring(1) drops before the resource
										// prefix is added. An empty remark adds nothing; a null
										// remark is not allowed.
										invLine.setRemark(res.getString(" invLine_Remark1")+remark.substring(1));						
									}
									// Round the amount to the precision of the currency
									invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
									invLine.setAllCostCenterReportLines(costCenterReportLinesSplit);
									invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);
									invLine.setInvoiceLineSubType(invoiceLineSubType);
									
									// Align the amounts of the activities with the billed amount of the line
		 							boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
									if (invoiceLineActivitiesPerProcBU != null && invoiceLineActivitiesPerProcBU.size() >= 1) {
									 	InvoiceLineActivity ilA = null;
									 	it = invoiceLineActivitiesPerProcBU.iterator();
									 	double sumAmount = 0;
									 	while(it.hasNext()) {
									 		ilA = (InvoiceLineActivity) it.next();
									 		// only with one processing businessUnit the activity of the invoice businessUnit is dropped
									 		if(! hasMoreBU && invoiceHeader.getInvoiceBusinessUnit() != null && ilA.getProcessingBusinessUnit().getID() == invoiceHeader.getInvoiceBusinessUnit().getID()){
								 				// With a single processing business unit, the
								 				// activity of the invoice business unit is removed
								 				// from the caller's list itself, not from a copy.
								 				it.remove();
											}
									 		else{ // round the remaining activities
									 			ilA.setAmount(ABSUtil.round(ilA.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
									 			sumAmount += ilA.getAmount();
								 				ilA.setInvoiceLine(invLine);	
									 		}			
								 		}	
									 	// add the rounding rest to the last activity
								 		if(ilA != null) {
									 		// The activities are rounded one by one, so their sum
									 		// can drift from the rounded line amount. The
									 		// difference goes to the last activity. Example with 2
									 		// decimals: line 10.00, three activities of 3.333
									 		// round to 3.33 each, sum 9.99, balance 0.01, last
									 		// activity becomes 3.34.
									 		double balance = invLine.getAmount() - sumAmount;
									 		ilA.setAmount(ABSUtil.round(ilA.getAmount()+balance, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
								 		}
								 		invLine.setAllInvoiceLineActivities(invoiceLineActivitiesPerProcBU);
								 	}							
								}
							}
						}
	
						// The cost center is marked as processed even when it produced no line, so
						// it is not extracted again.
						processedCostCenter.add(costCenter);
					}
					// This is updated for every distribution point, including skipped ones, so
					// consecutive points of one cost center compare equal.
					prevCostCenter_ID = costCenter.getID();
				}
			} else { // no cost center splitting
				// Evaluate all the report Lines
				billQuantity = getTotalQuantityCostCenterReport(costCenterReportLines);
				// A price whose report lines total zero quantity produces no invoice line and
				// leaves the activities untouched.
				if (billQuantity != 0.0) {
					amount = getTotalAmountCostCenterReport(costCenterReportLines);
					price = 0.0;
					if (oneGSHFoundWithoutAPrice) {
						price = -999.0;
					}
					ProductListPerCustomer plpc = null;
					// Any failure while looking up the customer product list is ignored; the line
					// is then created without a custom code or description.
					try {
						plpc = pdProductListPerCustomer.getPLPCWithFirstFinishingMethod(invoiceHeader.getCustomer().getID(), product.getID(), -1);
					} catch (Exception e) {
						plpc = null;
					}
					invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[5], invoiceHeader, product, null, null,
						(plpc != null ? plpc.getCustomCode() : null), (plpc != null ? plpc.getCustomDescription() : null), 0, 0, price, 0.0, billQuantity, (int) billQuantity, 0, amount, processBU_ID);
					if (!remark.equals("")){
						invLine.setRemark(res.getString(" invLine_Remark1")+remark.substring(1));						
					}
					// Round the amount to the precision of the currency
					invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					invLine.setInvoiceLineSubType(invoiceLineSubType);
	
					// Align the amounts of the activities with the billed amount of the line
		 			boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
					if (invoiceLineActivitiesPerProcBU != null && invoiceLineActivitiesPerProcBU.size() >= 1) {
					 	InvoiceLineActivity ilA = null;
					 	it = invoiceLineActivitiesPerProcBU.iterator();
					 	double sumAmount = 0;
					 	while(it.hasNext()) {
					 		ilA = (InvoiceLineActivity) it.next();
					 		// If hasMoreBU keep the original amount and do the booking to more then one BU
					 		if(! hasMoreBU && invoiceHeader.getInvoiceBusinessUnit() != null && ilA.getProcessingBusinessUnit().getID() == invoiceHeader.getInvoiceBusinessUnit().getID()){
				 				it.remove();
				 			} else { // Round
					 			ilA.setAmount(ABSUtil.round(ilA.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					 			sumAmount += ilA.getAmount();
				 				ilA.setInvoiceLine(invLine);	
					 		}			
				 		}
				 		
				 		// add the rounding rest to the last activity
				 		if(ilA != null) {
					 		double balance = invLine.getAmount() - sumAmount;
					 		ilA.setAmount(ABSUtil.round(ilA.getAmount()+balance, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				 		}
				 		
				 		invLine.setAllInvoiceLineActivities(invoiceLineActivitiesPerProcBU);
				 	}			
				}
			}
	
			// These are reset so that no list from one price carries over to the next key.
			costCenterReportLines = null;
			costCenterInvoiceLines = null;
		}
	}

	/**
	 * Prepare the data before calling the create product invoice line method
	 * <p>
	 * @param proxyPL IN ProxyPL
	 * @param logProcessing IN ScheduledProcessLog
	 * @param invoiceHeader IN InvoiceHeader
	 * @param costCenterReportLinesPerProductSizePrice IN Hashtable <ProductSizePrice, ArrayList<CostCenterReportLine>>
	 * @param costCenterInvoiceLinesPerProductSizePrice IN Hashtable <ProductSizePrice, ArrayList<CostCenterInvoiceLine>>
	 * @param invoiceLineSubType IN long the subtype of the line
	 * @param invoiceLineActivitiesPerProductSizePrice IN Hashtable product/size ArrayList<InvoiceLineActivities>
	 * @throws ServerArchipelException
	 */
	protected void createSALESInvoiceLineForWOLE(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
		InvoiceHeader invoiceHeader, Hashtable costCenterReportLinesPerProductSizePrice, Hashtable costCenterInvoiceLinesPerProductSizePrice, long invoiceLineSubType, 
		Hashtable invoiceLineActivitiesPerProductSizePrice) throws ServerArchipelException {

		ProductSizePrice psp = null;
		Product product = null;
		SizeDefinition size = null;
		double price = 0.0;
		ArrayList costCenterReportLines = null;
		ArrayList costCenterInvoiceLines = null;
		ArrayList invoiceLineActivitiesPerProcBU = null;
		// Variable definition
		double billedQuantity = 0.0;
		double amount = 0.0;

		InvoiceLine invLine = null;

		ArrayList distributionPoints = null;
		ArrayList processedCostCenter = new ArrayList();
		ArrayList costCenterReportLinesSplit = null;
		ArrayList costCenterInvoiceLinesSplit = null;
		ArrayList invoiceLineActivitiesPerProcBUSplit = null;
		long prevCostCenter_ID = -1;

		// Same flow as createSALESInvoiceLine, but keyed by product, size and price. It books with
		// the session's current business unit instead of a passed one.
		showDebugMessage(proxyPL, logProcessing, 3, "create SALES Invoice Line For WOL Emblem ");
		
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
			distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection( invoiceHeader.getCustomer().getID(), -1,-1,-1,-1,-1,-1,-1,-1);
		}

		Iterator it = costCenterReportLinesPerProductSizePrice.keySet().iterator(); 
		while (it.hasNext()) {
			
			psp = (ProductSizePrice) it.next();
			// The price comes from the key itself, not from the report lines.
			price = psp.getPrice();
			
			// load the Product Size definition
			product = new Product(psp.getProduct_ID());
			size = new SizeDefinition(psp.getSizeDefinition_ID());
			loadProductFromList(product);
			loadSizeDefinitionFromList(size);
			
			updateStrDescription(product, invoiceHeader.getCustomer().getLanguage());
			updateStrDescription(size, invoiceHeader.getCustomer().getLanguage());
			
			costCenterReportLines = (ArrayList) costCenterReportLinesPerProductSizePrice.get(psp);
			costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerProductSizePrice.get(psp);
			invoiceLineActivitiesPerProcBU = (ArrayList) invoiceLineActivitiesPerProductSizePrice.get(psp);
	
			// Splitting only on Cost Center splitting by distribution point
			if (invoiceHeader.getCustomer().getSplitInvoices() == 2 && distributionPoints != null && distributionPoints.size() > 1) {
				// Process the cost centers in order of their ID
				Collections.sort(distributionPoints, new MyDistributionPointComparator());
	
				Iterator itCC = distributionPoints.iterator();
				prevCostCenter_ID = -1;
				while (itCC.hasNext()) {
					CostCenter costCenter = ((DistributionPoint) itCC.next()).getCostCenter();
	
					if (!processedCostCenter.contains(costCenter)) { // If we have more then one distribution point on a cost center it would be processed multiple times
						costCenterReportLinesSplit = extractCostCenterReport(costCenterReportLines, costCenter.getID());
						costCenterInvoiceLinesSplit = extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
						// split the invoice line activities by cost center
						invoiceLineActivitiesPerProcBUSplit = extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());
	
						if (costCenterReportLinesSplit != null && costCenterReportLinesSplit.size() > 0) {
							billedQuantity = processCostCenterReport(costCenterReportLinesSplit, 0.0, 0.0, 0, false, 0);
							if (billedQuantity != 0.0) {
								if (prevCostCenter_ID != costCenter.getID()) { // If we have more then one distribution point on a cost center it would be processed in a double loop
									amount = getTotalAmountCostCenterReport(costCenterReportLinesSplit);
									
									// create the invoiceLine
									invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[5], invoiceHeader, 
											product, size, null, null, null,
											0, 0, price, 0.0, billedQuantity, (int) billedQuantity, 0, amount,session.getCurrentBusinessUnit().getID());
									// Round the amount to the precision of the currency
									invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals())); 
									invLine.setAllCostCenterReportLines(costCenterReportLinesSplit);
									invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);
									
									// only create the activities if we have more then one BU
									boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplit);
									// Activities are attached only when more than one business
									// unit is involved. With a single one, the line has no
									// activity records.
									if(hasMoreBU) {
										createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplit, invLine);	
									}
									invLine.setInvoiceLineSubType(invoiceLineSubType);
								}
							}
						}
						processedCostCenter.add(costCenter);
					}
					prevCostCenter_ID = costCenter.getID();
				}
			} else { // no cost center splitting
				// Evaluate all the report Lines
				billedQuantity = getTotalQuantityCostCenterReport(costCenterReportLines);
				if (billedQuantity != 0.0) {
					amount = getTotalAmountCostCenterReport(costCenterReportLines);
					
					// size.getCode() is evaluated here, so the size definition must have been
					// loaded.
					showDebugMessage(proxyPL, logProcessing, 4,
		 			   "Product=" + product.getCode() +", SizeDef=" + size.getCode() +", BilledQty=" + billedQuantity + ", SalesPrice=" + price);
					
					// create the invoiceLine
					invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[5], invoiceHeader, 
							product, size, null,
							null, null, 0, 0, price, 0.0, billedQuantity, (int) billedQuantity, 0,  amount,session.getCurrentBusinessUnit().getID());
					
					// Round the amount to the precision of the currency
					invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals())); 
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					
					// only create the activities if we have more then one BU
					boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
					if(hasMoreBU) {
						createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);	
					}
					invLine.setInvoiceLineSubType(invoiceLineSubType);
				}
			}
	
			costCenterReportLines = null;
			costCenterInvoiceLines = null;
		}
	}

	
}
