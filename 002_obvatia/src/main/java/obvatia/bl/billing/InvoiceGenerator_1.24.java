package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.SQLease;
import obvatia.bl.garment.SQStockCharge;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

	protected long crtTemporarDummyID = 1;
	protected ClientDeliveryNote latestClientDeliveryNote;
	protected boolean customerIsCappedClientInvoice;
	protected Hashtable allInventoryCategory;
	
	/**
	 * Builds weight invoice lines for weighing categories whose invoice method is 2, using notes
	 * whose own weighing category matches and whose delivery date the category accepts. Returns
	 * with no lines when either input list is null or empty. Matched notes are appended to
	 * processedCDNHeaders, and latestClientDeliveryNote is moved forward to the newest delivery
	 * date seen.
	 */
	protected void createRESIDENTIAL_WEIGHTInvoiceLines(
			ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader,
            ArrayList wCategPerCust,
            ArrayList cdnHeaders,
            ArrayList processedCDNHeaders,
            long clientCategoryID)
	throws ServerArchipelException {
		if (wCategPerCust == null ||
				wCategPerCust.size()<=0) {
			return;
		}
		if (cdnHeaders == null ||
				cdnHeaders.size()<=0) {
			return;
		}
		double minInvAmtWeight = invoiceHeader.getInvoiceHeaderClient()
								 .getClient()
								 .getBillingInfo().
								 getInvoiceCategory().
								 getMinimumInvoiceWeight();
		showDebugMessage(proxyPL, logProcessing, 3, "Min Inv Amt Weight of the inv categ= " + minInvAmtWeight);
		WeighingCategory wCategory = null;
		double price = 0.0;
		double discount = 0.0;
		double billeqQty = 0.0;
		double deliveredQty = 0.0;
		InventoryCategory ic = null;
		if (invoiceHeader.getDocumentType() == 3 &&
				customerIsCappedClientInvoice &&
				allInventoryCategory != null && 
				allInventoryCategory.size()>0 &&
				clientCategoryID > 0) {
			// The lookup key is client category, 4 and -1 joined by "*", e.g. category 7 gives
			// "7*4*-1". ic stays null unless the document type is 3, the customer is a capped
			// client invoice and a category ID above zero is given.
			ic = (InventoryCategory) allInventoryCategory.get("" + clientCategoryID + 
					  						"*" + 
					  						4 + 
					  						"*" + 
					  						"-1");
		}
		Iterator it = wCategPerCust.iterator();
		long processBU_ID = -1;
		Hashtable costCenterInvoiceLinesPerBudget = new Hashtable();
		Hashtable costCenterReportLinesPerBudget = new Hashtable();
		boolean useBudget = false;
		String budgetCode = "";
		while (it.hasNext()) {
			WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) it.next();
			showDebugMessage(proxyPL, 
					logProcessing, 
					2, "TRY " + wcpc.getWeighingCategory().getCode() + ", invoice method=" + wcpc.getInvoiceMethod());
			if (wcpc.getInvoiceMethod() != 2) {
				continue;
			} 
			useBudget = false;
			budgetCode = "";
			// A budget applies only when usage is 2, it is flagged for invoicing and its date
			// range covers the invoice end date; otherwise the line carries an empty budget code.
			if (wcpc.getBudgetUsage() == 2 &&
					wcpc.getCustomerBudgetDef() != null) {
				CustomerBudgetDefinition budget = wcpc.getCustomerBudgetDef();
				if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0 &&
						ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0 &&
						budget.isUsedForInvoicing()) {
					useBudget = true;
					budgetCode = wcpc.getCustomerBudgetDef().getCode();
				}
			}
			// A weighing category change flushes the totals gathered for the previous category
			// into one line before the new category's price and discount overwrite price and
			// discount. The check reads wCategory, which is set only after a note matched, so a
			// category with no accepted notes never triggers a flush.
			if (wCategory != null &&
					wCategory.getID() != 
						wcpc.getWeighingCategory().getID()) {
				//create previous
				if ((processBU_ID == -1 ||
						processBU_ID == 0) && 
						processedCDNHeaders.size() > 0) {
					processBU_ID = ((ClientDeliveryNote) processedCDNHeaders.get(0)).getProcessBU().getID();
				}
				if (hasWeekStatistics) {
					createWEIGHTInvoiceLine(proxyPL, 
							logProcessing, 
							invoiceLineTypes[3], 
							invoiceHeader, 
							wCategory, 
							price, 
							discount, 
							0, 
							costCenterReportLinesPerBudget,
							costCenterInvoiceLinesPerBudget,
							processedCDNHeaders,
							ic,
							null, processBU_ID);
				} else {
					InvoiceLine invLine = createWeighingInvoiceLine(
								proxyPL, 
								logProcessing, 
								invoiceLineTypes[3], 
								invoiceHeader, 
								wCategory, 
								price, 
								discount, 
								ABSUtil.round(billeqQty, weightDecimals), processBU_ID,
								budgetCode);
					((InvoiceLineProduct) invLine).setDeliveredQty(ABSUtil.round(deliveredQty, weightDecimals));
					invLine.setTemporarDummyID(crtTemporarDummyID++);
					if (ic != null) {
						invLine.setInventoryCategoryCode(ic.getCategoryCode());
						invLine.setInventoryCategoryID(ic.getID());
					}
					//Set the invoice line as the residue of all CDN
					ArrayList copyProcessedCDNHeaders = new ArrayList(processedCDNHeaders);
					Iterator itCDN = copyProcessedCDNHeaders.iterator();
					while (itCDN.hasNext()) {
						ClientDeliveryNote cdn = (ClientDeliveryNote) itCDN.next();
						cdn.setInvoiceLine(invLine);
						cdn.setWeightPrice(price);
						processedCDNHeaders.add(cdn);
					}
				}
				billeqQty = 0.0;
				deliveredQty = 0.0;
			}
			
			price = wcpc.getCurrentPriceValue(5);
			discount = wcpc.getCurrentDiscountValue(5);

			showDebugMessage(proxyPL, 
					logProcessing, 
					2, "PROCESS " + wcpc.getWeighingCategory().getCode() + ", invoice method=" + wcpc.getInvoiceMethod());
			Iterator itCDN = cdnHeaders.iterator();
			while (itCDN.hasNext()) {
				ClientDeliveryNote pn = (ClientDeliveryNote) itCDN.next();
				boolean acceptPN = wcpc.isActive(pn.getDeliveryDate());
				if (!acceptPN) {
					showDebugMessage(proxyPL, 
							logProcessing, 
							4, "Not accepted CDN=" + pn.getNoteNumber() + ", delivery date =" + pn.getDeliveryDate());
					continue;
				}
				// billeqQty is reset for every note and then set to that note's weight alone, so
				// only the last matching note's billable weight survives to the line.
				// deliveredQty, by contrast, keeps adding across notes until the flush.
				billeqQty = 0.0;
				if (pn.getWeighingCategory() != null &&
						pn.getWeighingCategory().getID() == 
							wcpc.getWeighingCategory().getID()) {
					// The billable weight is the net weight raised to the invoice category's
					// minimum, e.g. gross 12.0, tare 2.0, minimum 15.0 gives 15.0 billed while
					// 10.0 is added to deliveredQty.
					billeqQty = Math.max(pn.getGrossWeight() - pn.getTareWeight(), 
										 minInvAmtWeight);
					deliveredQty += pn.getGrossWeight() - pn.getTareWeight();
					showDebugMessage(proxyPL, 
							logProcessing, 
							3, "CDN=" + pn.getNoteNumber() + ", QTY=" + billeqQty);

					int year = ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate());
					int week = ABSUtil.getWeekNumber(pn.getDeliveryDate());
					if (hasWeekStatistics) {
						CostCenter cc = pdClient.getDipAndCC(pn.getClient().getID()).getCostCenter();
						if (clientInvoicedBasedOn == 0) {
							insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, year, week, billeqQty, budgetCode);
						} else {
							//the batch year and week are the week during production
							insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, pn.getBatch().getYear(), pn.getBatch().getWeek(), billeqQty, budgetCode);
						}
						insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, billeqQty, true, budgetCode);
					}
					processedCDNHeaders.add(pn);
					//Keep the latest cdn
					if (latestClientDeliveryNote == null ||
							ABSUtil.compareSQLDates(latestClientDeliveryNote.getDeliveryDate(), pn.getDeliveryDate()) < 0) {
						latestClientDeliveryNote = pn;
					}
					wCategory = wcpc.getWeighingCategory();
				}
			}
		}
		
		//Final processing
		if (wCategory != null) {
			if ((processBU_ID == -1 ||
					processBU_ID == 0) && 
					processedCDNHeaders.size() > 0) {
				processBU_ID = ((ClientDeliveryNote) processedCDNHeaders.get(0)).getProcessBU().getID();
			}
			
			if (hasWeekStatistics) {
				createWEIGHTInvoiceLine(proxyPL, 
						logProcessing, 
						invoiceLineTypes[3], 
						invoiceHeader, 
						wCategory, 
						price, 
						discount, 
						0, 
						costCenterReportLinesPerBudget,
						costCenterInvoiceLinesPerBudget,
						processedCDNHeaders,
						ic,
						null, processBU_ID);
			} else {
				InvoiceLine invLine = createWeighingInvoiceLine(
						proxyPL, 
						logProcessing, 
						invoiceLineTypes[3], 
						invoiceHeader, 
						wCategory, 
						price, 
						discount, 
						ABSUtil.round(billeqQty, weightDecimals), wCategory.getProcessBU_ID(),
						budgetCode);
				((InvoiceLineProduct) invLine).setDeliveredQty(ABSUtil.round(deliveredQty, weightDecimals));
				invLine.setTemporarDummyID(crtTemporarDummyID++);
				if (ic != null) {
					invLine.setInventoryCategoryCode(ic.getCategoryCode());
					invLine.setInventoryCategoryID(ic.getID());
				}
				//Set the invoice line as the residue of all CDN
				Iterator itCDN = processedCDNHeaders.iterator();
				while (itCDN.hasNext()) {
					ClientDeliveryNote cdn = (ClientDeliveryNote) itCDN.next();
					cdn.setInvoiceLine(invLine);
					cdn.setWeightPrice(price);
				}
			}
		}
	}

	/**
	 * Builds one lease line for a product, size and price group. A failed customer product list
	 * lookup is only logged; the line then falls back to an empty list entry on the current
	 * business unit, and blank custom code or description fall back to the product's own.
	 */
	protected void createLEASEInvoiceLine(
			ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, 
			Product product, 
			SizeDefinition sizeDefinition,
			ArrayList costCenterReportLines,
			ArrayList costCenterInvoiceLines,
            ArrayList invoiceLineActivitiesPerProcBU,
            int billQty,
            double price)
	throws ServerArchipelException {
		ProductListPerCustomer plpc = null;
		try {
			updateStrDescription(product, invoiceHeader.getCustomer().getLanguage());
			fillPGDescription(invoiceHeader.getCustomer(), product.getProductGroup());
			updateStrDescription(sizeDefinition, invoiceHeader.getCustomer().getLanguage());

			plpc = pdProductListPerCustomer.getProductListPerCustomer(
					invoiceHeader.getEndDate(), 
					invoiceHeader.getCustomer().getID(), 
					product.getID(), 
					sizeDefinition.getID(), 
					-1,
					5);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		if (plpc == null) {
			//Use the default values of the product
			showWarningMessage(proxyPL, 
					logProcessing, 
					"\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": LEASE Product list per customer not found for : Product " + product.getCode() + ", Size " + sizeDefinition.getCode());
			plpc = new ProductListPerCustomer();
			plpc.setProcessBU_ID(session.getCurrentBusinessUnit().getID());
		} else {
			plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID()));
		}
		if (plpc.getCustomCode() == null ||
				plpc.getCustomCode().trim().equals("")) {
			plpc.setCustomCode(product.getCode());
		}
		if (plpc.getCustomDescription()==null || 
				plpc.getCustomDescription().trim().equals("")) {
			plpc.setCustomDescription(product.getStrDescription());
		}
		
		InvoiceLineProduct invLine = createProductInvoiceLine(
				proxyPL, logProcessing, invoiceLineTypes[22], invoiceHeader, 
				product, sizeDefinition, null, 
				plpc.getCustomCode(), plpc.getCustomDescription(), 
				5, 0, price, 
				0.0, billQty, 
				billQty, 0, plpc.getProcessBU_ID());
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		
		// Activity amounts use two more decimals than the currency's invoice amounts.
		processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
        boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
        // Per-BU activity lines are attached only when the quantities span more than one
        // processing BU.
        if (hasMoreBU) {
            createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
        }
	}

	/**
	 * Create all invoice lines regarding to the lease headers.
	 */
	protected void createLEASEInvoiceLines(
			ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, 
			ArrayList sqLeaseLines)
	throws ServerArchipelException {
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		int billQty = 0;
		Product previousProduct = null;
		SizeDefinition previousSizeDefinition = null;
		// -999 marks that no lease line has been seen yet, so the first line always starts a
		// group.
		double previousPrice = -999;
		boolean newProductOrSizeOrPrice = false;
		Iterator it = sqLeaseLines.iterator();
		while (it.hasNext()) {
			SQLease sqLease = (SQLease) it.next();
			loadProductFromList(sqLease.getProduct());
			loadSizeDefinitionFromList(sqLease.getSizeDefinition());
			newProductOrSizeOrPrice = false;
			/*
			 * Compare with the previous product, sizeDefinition and price
			 * in order to create the invoice line.
			 * All lease lines attached must have the same product, sizeDefinition and price. 
			 */
			if (previousProduct == null ||
					!previousProduct.equals(sqLease.getProduct())) {
				newProductOrSizeOrPrice = true;
			}
			if (previousSizeDefinition == null ||
					!previousSizeDefinition.equals(sqLease.getSizeDefinition())) {
				newProductOrSizeOrPrice = true;
			}
			if (previousPrice == -999 || 
					previousPrice != sqLease.getPrice()) {
				newProductOrSizeOrPrice = true;
			}
			if (newProductOrSizeOrPrice) {
				//Create invoice line and reset the temporary lists for cost centers
				if (previousProduct != null &&
						previousSizeDefinition != null &&
						previousPrice != -999) {
					createLEASEInvoiceLine(proxyPL, logProcessing, invoiceHeader, previousProduct, previousSizeDefinition, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, billQty, previousPrice);
				}
				//Reset - start
				costCenterReportLines = new ArrayList();
				costCenterInvoiceLines = new ArrayList();
				billQty = 0;
				//Reset - end
			}
			//Accumulate the temporary lists.
			DistributionPoint dip = sqLease.getDistributionPoint();
			if (dip == null &&
					sqLease.getWearerEmployment() != null) {
				dip = sqLease.getWearerEmployment().getDistributionPoint();
			}
			
			showDebugMessage(proxyPL, 
					logProcessing, 
					2, "PROCESS " + "Product=" + sqLease.getProduct().getCode() + ", SizeDef=" + sqLease.getSizeDefinition().getCode() + ", LeasePrice=" + sqLease.getPrice() + ", QTY=" + sqLease.getQuantity());
			showDebugMessage(proxyPL, 
					logProcessing, 
					3, " DistributionPointID=" + (dip!=null?(""+dip.getID()):"null"));
			
			//Process
			if ((sqLease.getQuantity() != 0) 
					&& (dip != null)) {
				createCCLines(dip.getCostCenter(),
                        		costCenterReportLines, 
                        		costCenterInvoiceLines,
                			sqLease.getStatusQuoHeader().getYear(),
                			sqLease.getStatusQuoHeader().getWeek(),
                			sqLease.getQuantity(),
                			sqLease.getQuantity(),
                			true);
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
	    				sqLease.getStatusQuoHeader().getProcessBusinessUnit(),
	    				null,
	    				sqLease.getStatusQuoHeader().getYear(),
	    				sqLease.getStatusQuoHeader().getWeek(),
	    				sqLease.getQuantity(),
	    				0
				);
				billQty += sqLease.getQuantity();
			} else {
				//Skip the line
				it.remove();
			}
			previousProduct = sqLease.getProduct();
			previousSizeDefinition = sqLease.getSizeDefinition();
			previousPrice = sqLease.getPrice();
		}
		//Final processing
		if (previousProduct != null &&
				previousSizeDefinition != null &&
				previousPrice != -999) {
			createLEASEInvoiceLine(proxyPL, logProcessing, invoiceHeader, previousProduct, previousSizeDefinition, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, billQty, previousPrice);
		}
	}

	/**
	 * Builds a single stock charge line for all status quo lines, priced at the customer's stock
	 * charge price valid at the invoice end date. When no price is found it warns and bills at
	 * 0.0.
	 */
	protected void createSTOCK_CHARGELine(
			ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing,
            InvoiceHeader invoiceHeader, 
            ArrayList sqStockChargeLines,
            CostCenter defaultCostCenter)
	throws ServerArchipelException {
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		double price = 0.0;
		double billQty = 0.0;
		IPOPrice poPrice = pdCustomerStockChargePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
		if (poPrice == null) {
			showWarningMessage(proxyPL, 
					logProcessing, 
					"\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Customer stock charge price not found. ");
		} else {
			price = poPrice.getPrice();
			showDebugMessage(proxyPL, 
					logProcessing, 
					2, "Customer stock charge price=" + price);
		}
		BusinessUnit processBU = null;
		Iterator it = sqStockChargeLines.iterator();
		while (it.hasNext()) {
			SQStockCharge sqStockCharge = (SQStockCharge) it.next();

			showDebugMessage(proxyPL, 
					logProcessing, 
					3, "SQYear=" + sqStockCharge.getStatusQuoHeader().getYear() + ", " + 
								  "SQWeek=" + sqStockCharge.getStatusQuoHeader().getWeek() + ", " + 
								  "ProcessBU_ID=" + sqStockCharge.getStatusQuoHeader().getProcessBusinessUnit().getID() + ", " + 
								  "QTY=" + sqStockCharge.getQuantity());

			// processBU keeps the first line's processing BU but is not passed on; the line is
			// created on the current business unit.
			if (processBU == null) {
				processBU = sqStockCharge.getStatusQuoHeader().getProcessBusinessUnit();
			}
			insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
                		sqStockCharge.getStatusQuoHeader().getProcessBusinessUnit(),
                		defaultCostCenter,
                		sqStockCharge.getStatusQuoHeader().getYear(),
                		sqStockCharge.getStatusQuoHeader().getWeek(),
                		sqStockCharge.getQuantity(),
                		false
        	);
			createCCLines(defaultCostCenter, 
					costCenterReportLines, 
					costCenterInvoiceLines,
					sqStockCharge.getStatusQuoHeader().getYear(),
					sqStockCharge.getStatusQuoHeader().getWeek(),
					sqStockCharge.getQuantity());
			billQty += sqStockCharge.getQuantity();
		}
		InvoiceLine invLine = createVariousInvoiceLine(proxyPL, 
				logProcessing, 
				invoiceLineTypes[23], 
				invoiceHeader, "", 
				getInvLineDescription(invoiceLineTypes[23],
						invoiceHeader.getCustomer().getLanguage()), 
				billQty, 
				0, 
				0.0, 
				price * billQty, 
				session.getCurrentBusinessUnit().getID());
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		
		processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
        boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
        if (hasMoreBU) {
            createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
        }
	}
}
