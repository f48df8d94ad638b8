package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Generates invoices
 * 
 * 
 */
@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

	protected long crtTemporarDummyID = 1;

	// ---------------------- WASH ------------------------------------------

	protected void createWASHorSALESInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList deliveryNotes, ArrayList cdnLines, ArrayList processedCDNLines,
			boolean checkDeliveryDate, boolean checkFreeOfCharge, Hashtable allActiveWASHPricesPerDate, Hashtable allActiveSALESPricesPerDate,
			ArrayList onSiteInventoryForUpdate) throws ServerArchipelException {
		
		boolean invoiceLineBasedOnSoil = false;
		boolean invoiceLineCreated = false;
		int deliveredQty = 0;
		int qtySoiled = 0;
		
		// Type of merchandise 3, or a "charge only for COG" value of 4, makes this product a sales
		// line rather than a wash line.
		boolean wash = plpc.getProduct().getTypeOfMerchandise() != 3 && plpc.getChargeWashesOnlyForCOG() != 4;

		//NOTE: as we have a single plpc, the createWashNoDelivery is true or false (for that plpc only)
		boolean createWashNoDelivery = wash && (hasModuleOutScanNoDelivery && plpc.getBillingMethod() == 3 || 
				isCustomerEUT && (plpc.getBillingMethod() == 3 || plpc.getBillingMethod() == 4)) && plpc.getProduct().getTypeOfMerchandise() != 3;
		boolean allowSales = wash && plpc.getBillingMethod() == 4 && plpc.getAllowSales() == 1;
		
		ArrayList distinctCostCenters = new ArrayList();

		if (invoiceHeader.getCustomer().getSplitInvoices() != 2
				&& freeOfChargeInCplPerDate == false) {
			showDebugMessage(proxyPL, logProcessing, 3, "QTY FREE OF CHARGE =" + plpc.getQtyFreeOfCharge());
		}

		// Lines are built only when the matching invoice line type exists (2 for wash, 5 for
		// sales). The first part of the test also passes for a non-wash product when neither heavy
		// soil nor free clean change is active.
		if ((!wash && !hasHeavySoil && !hasFreeCleanChange) || isInvoiceLineTypeDefined(2)) { 
			if ((wash && !allowSales) || isInvoiceLineTypeDefined(5)) {
				int chargeOnlyCog = plpc.getChargeWashesOnlyForCOG();
				// In wash-no-delivery mode the charge-only-COG setting decides the line kinds:
				// values 1 and 3 give a COG line, and every value except 3 gives a LOG line.
				boolean createWashCOGLine = createWashNoDelivery ? (chargeOnlyCog == 3 || chargeOnlyCog == 1)
						: (wash && plpc.isCOGEnabled(ssCogEnabled));
				boolean createWashLOGLine = createWashNoDelivery ? chargeOnlyCog != 3
						: (!wash || plpc.isLOGEnabled());

				// With heavy soil, a plpc that should not be invoiced for type 2 loses its LOG
				// line. This applies only to billing methods above 0, except method 4.
				if (hasHeavySoil && !plpc.shouldInvoice(2, 0, hasUnderUse, ssCogEnabled, ssChargeWashChangesWeek) && plpc.getBillingMethod() > 0
						&& plpc.getBillingMethod() != 4) {
					createWashLOGLine = false;
				}

				// Find prices
				GenericWashPrice gwp = null;
				GenericWashPrice gwpCOG = null;

				if (wash) {
					showDebugMessage(proxyPL, logProcessing, 3,
							"createWashCOGLine=" + createWashCOGLine + ", createWashLOGLine=" + createWashLOGLine);
				}

				Hashtable costCenterReportLinesPerPricePerSize = new Hashtable();
				Hashtable costCenterInvoiceLinesPerPricePerSize = new Hashtable();
				Hashtable costCenterReportLinesCOGPerPrice = null;
				Hashtable costCenterInvoiceLinesCOGPerPrice = null;
				Hashtable costCenterReportLinesHeavySoilPerPrice = null;
				Hashtable costCenterInvoiceLinesHeavySoilPerPrice = null;

				Hashtable costCenterReportLinesSoldPerPrice = new Hashtable();
				Hashtable costCenterInvoiceLinesSoldPerPrice = new Hashtable();

				Hashtable costCenterReportLinesFreeCleanChange = null;
				Hashtable costCenterInvoiceLinesFreeCleanChange = null;

				Hashtable invoicelineActivitiesPerProcBU_COGPerPrice = null;
				Hashtable invoicelineActivitiesPerProcBU_HeavySoilPerPrice = null;
				Hashtable invoicelineActivitiesPerProcBU_SoldPerPrice = new Hashtable();
				
				Hashtable invoicelineActivitiesPerProcBU_PerPricePerSize = new Hashtable();
				Hashtable invoicelineActivitiesPerProcBU_FreeCleanChange = new Hashtable();
				
				if (hasHeavySoil) {
					costCenterReportLinesHeavySoilPerPrice = new Hashtable();
					costCenterInvoiceLinesHeavySoilPerPrice = new Hashtable();
					invoicelineActivitiesPerProcBU_HeavySoilPerPrice = new Hashtable();
				}

				if (hasFreeCleanChange) {
					costCenterReportLinesFreeCleanChange = new Hashtable();
					costCenterInvoiceLinesFreeCleanChange = new Hashtable();
					invoicelineActivitiesPerProcBU_FreeCleanChange = new Hashtable();
				}

				costCenterReportLinesCOGPerPrice = new Hashtable();
				costCenterInvoiceLinesCOGPerPrice = new Hashtable();
				invoicelineActivitiesPerProcBU_COGPerPrice = new Hashtable();

				// The COG price is looked up only when the price determination method is 0. Price
				// usage 1 selects price kind 4, otherwise kind 2. gwp uses kind 1 and also needs
				// COG to be enabled.
				if (invoicePriceDeterminationMethod == 0) {
					gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4 : 2, invoiceHeader
							.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
							invoiceHeader.getEndDate(), true, plpc.getID());
				}

				if (plpc.isCOGEnabled(ssCogEnabled) && invoicePriceDeterminationMethod == 0) {
					gwp = pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4
							: 1, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc
							.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), false, plpc.getID());
				}

				// Process on-site inventory with "based on soil" = true
				if (wash && plpc.isInvWashBasedOnSoil() && plpc.getBillingMethod() == 3 && !createWashNoDelivery && recOnSiteInventory) {
					double price = 0;

					ArrayList onSiteInventory = plpc.getOnSiteInventoryAdjustmentLines();

					if (onSiteInventory != null && onSiteInventory.size() > 0) {
						CostCenter ccPrevious = null, cc = null;
						Date inventoryDate = null;
						SizeDefinition sizeDefBasis = null;
						DistributionPoint distributionPointBasis = null;
						OnSiteInventoryAdjustment onSite;
						for (Iterator onSiteInventoryIt = onSiteInventory.iterator(); onSiteInventoryIt.hasNext();) {
							onSite = (OnSiteInventoryAdjustment) onSiteInventoryIt.next();

							cc = onSite.getProductListPerDistribPoint().getDistributionPoint().getCostCenter();

							// Consecutive adjustments merge into one soiled total while they share
							// the same distribution point and either the same cost center or a
							// different inventory date than the previous group. A cost center
							// change on the same date, or any distribution point change, flushes
							// the previous group through createWashBasedOnSoil first.
							if (ccPrevious != null
									&& (ccPrevious.getID() == cc.getID() || ABSUtil.compareSQLDates(onSite.getInventoryDate(), inventoryDate) != 0)
									&& distributionPointBasis.equals(onSite.getProductListPerDistribPoint().getDistributionPoint())) {
								qtySoiled += onSite.getQuantity();
							} else {
								if (ccPrevious != null) {
									createWashBasedOnSoil(proxyPL, logProcessing, ccPrevious, plpc, distributionPointBasis, qtySoiled, deliveredQty, 
											sizeDefBasis, costCenterReportLinesPerPricePerSize,	costCenterInvoiceLinesPerPricePerSize, 
											inventoryDate, price, distinctCostCenters);
								}

								qtySoiled = onSite.getQuantity();
								distributionPointBasis = onSite.getProductListPerDistribPoint().getDistributionPoint();
								sizeDefBasis = plpc.getSizeDefinition();

								// New qty soiled and new cost center then find
								// price to
								// fill in hashtables
								if (ABSUtil.compareSQLDates(onSite.getInventoryDate(), inventoryDate) != 0) {
									// find price
									Date priceDate;
									
									// Method 2 prices by the exact inventory date; any other
									// method prices by the last day of that week. The date must
									// match a key of allActiveWASHPricesPerDate exactly, or the
									// lookup misses.
									if (invoicePriceDeterminationMethod == 2)
										priceDate = onSite.getInventoryDate();
										else
										priceDate = ABSUtil.getDateLastDayOfWeek(onSite.getInventoryDate());
										
									Double dPrice = (Double) allActiveWASHPricesPerDate.get(priceDate);
									// A date with no active wash price gets the price -999. The
									// overload that builds invoice lines tests for exactly this
									// value and leaves the line amount at 0 instead of pricing it.
									price = dPrice != null ? dPrice.doubleValue() : -999;
								}

								inventoryDate = onSite.getInventoryDate();

								// deliveredQty is recomputed for every new group, and the value is
								// passed to createWashBasedOnSoil when that group is flushed.
								deliveredQty = calculateAmount(proxyPL, logProcessing, deliveryNotes, deliveredQty, distinctCostCenters, plpc);

								ccPrevious = cc;
								
								if (!distinctCostCenters.contains(ccPrevious))
									distinctCostCenters.add(ccPrevious);

							}

							// Every adjustment, whether merged or starting a new group, is queued
							// for update by the caller.
							onSiteInventoryForUpdate.add(onSite);
						}

						// The final group is never flushed inside the loop, so it is handled here.
						// Only this last call sets invoiceLineBasedOnSoil, and invoiceLineCreated
						// becomes true whenever at least one adjustment was seen.
						if (ccPrevious != null) {
							invoiceLineBasedOnSoil = createWashBasedOnSoil(proxyPL, logProcessing, ccPrevious, plpc, distributionPointBasis, qtySoiled, deliveredQty,
									sizeDefBasis, costCenterReportLinesPerPricePerSize, costCenterInvoiceLinesPerPricePerSize, inventoryDate, price,
									distinctCostCenters);
							invoiceLineCreated = true; //invoiceline must be created
						}
					} else {
						// With no on-site adjustments the delivered amount is still calculated,
						// but the result is discarded here.
						calculateAmount(proxyPL, logProcessing, deliveryNotes, deliveredQty, distinctCostCenters, plpc);
					}
				}


				// Create invoice lines!!!
				createWASHorWASHNODELIVERYInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpc, deliveryNotes, cdnLines, processedCDNLines, checkDeliveryDate,
						checkFreeOfCharge, allActiveWASHPricesPerDate, allActiveSALESPricesPerDate, invoiceLineCreated, distinctCostCenters, false, createWashCOGLine,
						createWashLOGLine, wash, invoiceLineBasedOnSoil, gwp, gwpCOG, costCenterReportLinesPerPricePerSize, costCenterInvoiceLinesPerPricePerSize,
						costCenterReportLinesCOGPerPrice, costCenterInvoiceLinesCOGPerPrice, costCenterReportLinesHeavySoilPerPrice,
						costCenterInvoiceLinesHeavySoilPerPrice, onSiteInventoryForUpdate, invoicelineActivitiesPerProcBU_COGPerPrice,
						invoicelineActivitiesPerProcBU_HeavySoilPerPrice, invoicelineActivitiesPerProcBU_PerPricePerSize, costCenterReportLinesSoldPerPrice,
						costCenterInvoiceLinesSoldPerPrice, invoicelineActivitiesPerProcBU_SoldPerPrice, costCenterReportLinesFreeCleanChange,
						costCenterInvoiceLinesFreeCleanChange, invoicelineActivitiesPerProcBU_FreeCleanChange);
				
				if (createWashNoDelivery) {
					createWASHorWASHNODELIVERYInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpc, deliveryNotes, cdnLines, processedCDNLines, checkDeliveryDate,
							checkFreeOfCharge, allActiveWASHPricesPerDate, allActiveSALESPricesPerDate, invoiceLineCreated, distinctCostCenters, true, createWashCOGLine,
							createWashLOGLine, wash, invoiceLineBasedOnSoil, gwp, gwpCOG, costCenterReportLinesPerPricePerSize, costCenterInvoiceLinesPerPricePerSize,
							costCenterReportLinesCOGPerPrice, costCenterInvoiceLinesCOGPerPrice, costCenterReportLinesHeavySoilPerPrice,
							costCenterInvoiceLinesHeavySoilPerPrice, onSiteInventoryForUpdate, invoicelineActivitiesPerProcBU_COGPerPrice,
							invoicelineActivitiesPerProcBU_HeavySoilPerPrice, invoicelineActivitiesPerProcBU_PerPricePerSize, costCenterReportLinesSoldPerPrice,
							costCenterInvoiceLinesSoldPerPrice, invoicelineActivitiesPerProcBU_SoldPerPrice, costCenterReportLinesFreeCleanChange,
							costCenterInvoiceLinesFreeCleanChange, invoicelineActivitiesPerProcBU_FreeCleanChange);	
				}
			}
		}
	}

	protected void createWASHorSALESInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			ArrayList costCenterInvoiceLines, ArrayList costCenterReportLines, InvoiceHeader invoiceHeader, double price, double discount1,
			ProductListPerCustomer plpc, boolean invoiceLineBasedOnSoil, boolean createWashNoDelivery, boolean wash, int qtySoiled, int deliveredQty, 
			double sprice, Double cdnSalesPrice, ArrayList processedCDNLines, ArrayList cProcessedCDNLines, 
			ArrayList invoicelineActivitiesPerProcBU, String budget) throws ServerArchipelException {
		
		Iterator it1;		
		ClientDeliveryNoteLine cdnLine;
		double notRoundedAmount;
		InvoiceLine invLine;
		
		double quantity = processCostCenterReport(costCenterReportLines, price, discount1, 
				invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
		
		double deliveredFromCostCenterinvoiceline = getDeliveredAmountCostCenterInvoiceLine(costCenterInvoiceLines);
		// Document types 4 and 5, or the zeroLines setting, force a line even when the quantity is
		// zero.
		boolean zeroLinesOrRevenue = zeroLines || invoiceHeader.getDocumentType() == 4 || 
		invoiceHeader.getDocumentType() == 5; 
			
		// Create invoice line if qty has made something
		if (quantity != 0 || zeroLinesOrRevenue) {
			notRoundedAmount = 0;

			if (price != -999)
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, discount1, 
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

			// Line type index 2 is used for wash and 5 for sales. The delivered quantity is 0 for
			// wash-no-delivery, the soil-based delivered amount for soil lines, and otherwise the
			// cost center invoice total truncated to int.
			invLine = createProductInvoiceLine(
					proxyPL,
					logProcessing,
					invoiceLineTypes[wash ? 2 : 5],
					invoiceHeader,
					plpc.getProduct(),
					plpc.getSizeDefinition(),
					plpc.getFinishingMethod(),
					plpc.getCustomCode(),
					plpc.getCustomDescription(),
					plpc.getBillingMethod(),
					plpc.getSoilCountMethod(),
					price,
					discount1,
					quantity,
					createWashNoDelivery ? 0
							: (invoiceLineBasedOnSoil ? deliveredQty : (int) deliveredFromCostCenterinvoiceline),
					0L,
					notRoundedAmount,
					plpc.getProcessBU_ID(),
					qtySoiled/*soiledQty*/,
					budget,
					plpc);
			
			if (createWashNoDelivery) {
				invLine.setInvoiceLineSubType(41L);
			}

			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			// Each new line gets a temporary ID from the instance counter, unique within this
			// generator.
			invLine.setTemporarDummyID(crtTemporarDummyID++);

			// If both flags are set, this assignment runs after the one for wash-no-delivery, so
			// subtype 39 replaces 41.
			if (invoiceLineBasedOnSoil)
				invLine.setInvoiceLineSubType(39L);

			// Delivery note lines are linked only when the line price equals the sales price,
			// compared as exact doubles. The linked lines are then added to processedCDNLines.
			if (price == sprice && cProcessedCDNLines.size() > 0) {
				it1 = cProcessedCDNLines.iterator();
				while (it1.hasNext()) {
					cdnLine = (ClientDeliveryNoteLine) it1.next();
					cdnLine.setInvoiceLine(invLine);
					cdnLine.setPrice(cdnSalesPrice);
				} 
				processedCDNLines.addAll(cProcessedCDNLines);
			}

			boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU);

			if (invoicelineActivitiesPerProcBU != null && invoicelineActivitiesPerProcBU.size() >= 1) {
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, discount1,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				
				if (hasMoreBU)
					createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);

				// The line takes the business unit of the first activity. Separate activity
				// records are created only when there is more than one business unit.
				invLine.setProcessingBusinessUnit(((InvoiceLineActivity) invoicelineActivitiesPerProcBU.get(0)).getProcessingBusinessUnit());
			}
		}

	}

	/**
	 * Adds the soiled quantity of one cost center and distribution point to the
	 * report and invoice hashtables, keyed by size definition and distribution point.
	 * 
	 * @return whether the invoice line is based on soil; false if an error occurred
	 */
	private boolean createWashBasedOnSoil(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, CostCenter ccPrevious, ProductListPerCustomer plpc, DistributionPoint distributionPointBasis,
			int qtySoiled, int deliveredQty, SizeDefinition sizeDefBasis,
			Hashtable costCenterReportLinesPerPricePerSize, Hashtable costCenterInvoiceLinesPerPricePerSize, Date dateReceiving, double price,
			ArrayList distinctCostCenters) {
		try {
			showDebugMessage(proxyPL, logProcessing, 3, "Invoicing wash based on soil for "
					+ ", Product=" + plpc.getProduct().getCode()
					+ ", SizeDef=" + plpc.getSizeDefinition().getCode()
					+ ", FinishingMethod=" + plpc.getFinishingMethod().getCode()
					+ ", DistrPointID=" + distributionPointBasis.getID()
					+ ", CostCenterID=" + ccPrevious.getID() + ", QTY=" + qtySoiled + ", DeliveredAmount=" + deliveredQty 
					+ ", dateReceiving=" + dateReceiving);

			// Lines are keyed by size definition plus distribution point. Existing per-price
			// tables are reused, so repeated calls for the same key accumulate into them.
			ObjectKeyValueForSDL objectKeyValueForSDL = new ObjectKeyValueForSDL(sizeDefBasis, distributionPointBasis);

			Hashtable costCenterReportLinesPerPrice = (Hashtable) costCenterReportLinesPerPricePerSize.get(objectKeyValueForSDL);

			if (costCenterReportLinesPerPrice == null)
				costCenterReportLinesPerPrice = new Hashtable();

			Hashtable costCenterInvoiceLinesPerPrice = (Hashtable) costCenterInvoiceLinesPerPricePerSize.get(objectKeyValueForSDL);

			if (costCenterInvoiceLinesPerPrice == null)
				costCenterInvoiceLinesPerPrice = new Hashtable();
			
			insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesPerPrice, ccPrevious, dateReceiving, qtySoiled, price, "");
			
			// nu se aplica discount-ul
			insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice, ccPrevious, qtySoiled, price,
					deliveredQty > 0 ? deliveredQty : qtySoiled, true, false, 0, "");

			costCenterReportLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterReportLinesPerPrice);
			costCenterInvoiceLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterInvoiceLinesPerPrice);

			if (!distinctCostCenters.contains(ccPrevious))
				distinctCostCenters.add(ccPrevious);

		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return false;
		}
		// invoiceline based on soil
		return plpc.isInvWashBasedOnSoil();
	}
	
	
}
