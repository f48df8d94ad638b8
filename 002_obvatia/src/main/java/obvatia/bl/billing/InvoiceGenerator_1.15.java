package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance
{

	private void updateInvoiceHeaderOnPackingNoteLineForSales(InvoiceHeader invoiceHeader, ArrayList deliveryNotes)
	{
		if(deliveryNotes != null && deliveryNotes.size() > 0)
		{
			Iterator itDN = deliveryNotes.iterator();
			while(itDN.hasNext())
			{
				PackingNote packingNote = (PackingNote) itDN.next();
				ArrayList pnlines = packingNote.getAllPackingNoteLines();
				// Notes without lines keep their existing line ID list untouched.
				if(pnlines==null || pnlines.size()<=0) continue;
				Iterator itLines = pnlines.iterator();
				ArrayList pnlIdToAdd = new ArrayList();
				while(itLines.hasNext())
				{
					PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
					pnLine.setInvoiceHeader(invoiceHeader);
					pnlIdToAdd.add(Long.valueOf(pnLine.getID()));
				}
				packingNote.setPackingNoteLinesIds(pnlIdToAdd);
			}
		}
	}

	protected ArrayList<PackingNote> createSALESInvoiceLinesFromWO(ProxyCallbackProgressListener proxyPL,
										ScheduledProcessLogFile logProcessing,
										InvoiceHeader invoiceHeader, 
										ArrayList salesAndCreditNotesLines,
										ArrayList salesAndCreditNotesInvoiced,
										boolean forSalesOrder,
										ArrayList gshForSalesOrderLinesInvoiced,
										ArrayList gshForSalesOrderLineEmblemsInvoiced,
										ArrayList deliveryNotes)
	throws ServerArchipelException
	{
		if(salesAndCreditNotesLines == null || salesAndCreditNotesLines.size()== 0)
		{
			showDebugMessage(proxyPL, logProcessing, 2, "No sales line from Sales/Credit Notes found to be created ");
			// Returns null rather than an empty list, and the given delivery notes are not stamped
			// when there are no lines.
			return null;
		}
		boolean checkInternalBusinessUnit = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "INTERNALBUSINESSUNIT") == 1;
		
		showDebugMessage(proxyPL, logProcessing, 2, "PROCESS SALES AND CREDIT NOTES ");
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		
		// For Sales and Credit Notes
		// Create invoice lines and fill cost center report eling.
		Hashtable costCenterReportLinesPerProductSizePrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerProductSizePrice = new Hashtable();
		Hashtable invoiceLineActivitiesPerProductSizePrice = new Hashtable(); // used in connection with costCenterInvoiceLinesPerProductSizePrice
		
		double billQty = 0;
		double amount = 0;
		long invoiceLineSubType = 0;
		Date salesDate =  null;
		int prevWorkOrderNumber = -1;
		// Used for SALES ORDER
		ArrayList workOrders = null;
		Iterator it = salesAndCreditNotesLines.iterator();
		while ( it.hasNext() )
		{
			// Fresh lists per work order line so each invoice line owns only its own cost-center
			// entries.
			costCenterReportLines = new ArrayList();
			costCenterInvoiceLines = new ArrayList();
			WorkOrderLine wol = (WorkOrderLine) it.next();
			
			if(workOrders == null) workOrders = new ArrayList();
			// The check tests the raw ID while a Long is stored, so its result depends on how
			// contains compares the two; the list feeds the later packing-note lookup, where
			// repeats only widen the query.
			if(!workOrders.contains(wol.getWorkOrder().getID())) workOrders.add(Long.valueOf(wol.getWorkOrder().getID()));
			
			salesDate = wol.getWorkOrder().getCompletionDate();

			// Load Refs
			loadProductFromList(wol.getProduct());
			loadSizeDefinitionFromList(wol.getSizeDefinition());
			loadFinishingMethodFromList(wol.getFinishingMethod());
			
			// GET BILL QUANTITY - Get the filled quantity of the Sales Note
			String supplMsg = "";
			if ( wol.getWorkOrder().getOrigin() == 6)
			{
				invoiceLineSubType = 17L;
				supplMsg = " SALES NOTE=";
				billQty = wol.getQuantityFilled();
			}
			else if(wol.getWorkOrder().getOrigin() == 7)
			{
				invoiceLineSubType = 18L;
				supplMsg = " CREDIT NOTE=";
				// With trade enabled the returned quantity stays positive; otherwise it is negated
				// so credit-note amounts come out negative.
				if(hasTrade)
					billQty =  wol.getQuantityReturned();
				else
					billQty =  - wol.getQuantityReturned();
			}

			// SHOW DEBUG MESSAGE
			if (prevWorkOrderNumber != wol.getWorkOrder().getWorkOrderNumber())
				showDebugMessage(proxyPL, logProcessing, 3, "PROCESS " + supplMsg + wol.getWorkOrder().getWorkOrderNumber() + ", Sales Date=" + salesDate);
			
			ProductListPerCustomer plpc = null;
			// GET THE PRODUCT LIST PER CUSTOMER - Get the known prod/size/priceFact/price
			try
			{
				updateStrDescription(wol.getProduct(), invoiceHeader.getCustomer().getLanguage());
				updateStrDescription(wol.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage());
				updateStrDescription(wol.getFinishingMethod(), invoiceHeader.getCustomer().getLanguage());
				// Fill the product group description using the product group
				fillPGDescription(invoiceHeader.getCustomer(), wol.getProduct().getProductGroup());
				plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getEndDate(), invoiceHeader.getCustomer().getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
			}
			catch(Exception e){};
			// The finishing method's price factor is forced to 1 before the line is created, so
			// only the customer price list's factor (via plpc) can scale the price.
			wol.getFinishingMethod().setPriceFactor(1);		
			
			prevWorkOrderNumber = (int) wol.getWorkOrder().getWorkOrderNumber();
			double netSalesPrice = -999;
			// CALCULATE AMOUNT if Sale Note or Credit Note
			if ( wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7)
			{
				// calculate net salesPrice
				netSalesPrice = ABSUtil.round(wol.getSalesPrice()*((100.0-wol.getDiscount())/100.0), invoiceHeader.getCurrency().getDecimals());
			}
			// SHOW DEBUG MESSAGE
			showDebugMessage(proxyPL, logProcessing, 4, "Product=" + wol.getProduct().getCode() + ", SizeDef=" + wol.getSizeDefinition().getCode() + ", FinMeth=" + wol.getFinishingMethod().getCode() + ", BilledQty=" + billQty + ", SalesPrice=" + (wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7?netSalesPrice:wol.getSalesPrice()));

			// CALCULATE AMOUNT if Sale Note nor Credit Note
			if ( wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7)
			{
				// Origin 6 (sales note) and 7 (credit note) are priced at the discounted net
				// price; any other origin uses the raw sales price with no discount, and billQty
				// keeps its value from the previous line because neither branch above assigns it.
				amount = billQty * netSalesPrice;
			}
			else
			{
				amount = billQty * wol.getSalesPrice();
			}
			// Round the amount
			amount = ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			insertOrUpdateCostCenterReport(costCenterReportLines,
										   wol.getWorkOrder().getDistributionPoint().getCostCenter(),
								   		   ABSUtil.getYearNumberOfWeek(salesDate),
								   		   ABSUtil.getWeekNumber(salesDate),
								   		   billQty,
								   		   amount);
			insertOrUpdateCostCenterInvoice(costCenterInvoiceLines,
										   wol.getWorkOrder().getDistributionPoint().getCostCenter(),
								   		   billQty,
								   		   amount);
			if(checkInternalBusinessUnit || hasWeekStatistics)
			{
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
															 wol.getWorkOrder().getBusinessUnit(),
															 null,//costcentre
															 ABSUtil.getYearNumberOfWeek(salesDate),
													   		 ABSUtil.getWeekNumber(salesDate),
													   		 billQty,
													   		 amount);
			}
			// billQty is replaced by the quantity returned from the cost-center report pass, and
			// that value is what the invoice line records.
			billQty = processCostCenterReport(costCenterReportLines, 
											  (wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7?netSalesPrice:wol.getSalesPrice()),
											  0.0,
											  invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, // maximum decimals,
											  (plpc != null ? plpc.getFinishingMethod().getPriceFactor() : 1));
			double notRoundedAmount = 0;
			// -999 marks "no net price computed"; when the price equals it the cost-center invoice
			// pass is skipped and the line is created with a not-rounded amount of 0.
			if((wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7?netSalesPrice:wol.getSalesPrice())!=-999)
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines,
														(wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7?netSalesPrice:wol.getSalesPrice()),
														0.0,
														invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, // maximum decimals,
														(plpc != null ? plpc.getFinishingMethod().getPriceFactor() : 1));

			// CREATE INVOICE LINE - Create Invoice Line with Product, Size and Finishing Method
			InvoiceLine invLine = createProductInvoiceLine(proxyPL, logProcessing,
							 				  invoiceLineTypes[5],
							 				  invoiceHeader,
							 				  wol.getProduct(),
							 				  wol.getSizeDefinition(),
							 				  wol.getFinishingMethod(),
							 				  (plpc != null ? plpc.getCustomCode() : null),
							 				  (plpc != null ? plpc.getCustomDescription() : null),
							 				  0,//qtyFactor,
							 				  0,//qtyCollected,
									  		  (wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7?netSalesPrice:wol.getSalesPrice()),
									  		  0.0,//buyingCost,
									  		  billQty,
									  		  (int)billQty,
									  		  0L,
									  		  notRoundedAmount,
									  		  wol.getWorkOrder().getBusinessUnit().getID(),
											  0,
									  		  "",//emblem description
									  		  plpc);

			// round the amount
			invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

			boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
			if(hasMoreBU)
				createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,invLine);
			
			invLine.setInvoiceLineSubType(invoiceLineSubType);

			// Sales-order runs record garment sales history IDs per line instead of marking the
			// work order as invoiced.
			if(!forSalesOrder)
			{
				if(!salesAndCreditNotesInvoiced.contains(wol.getWorkOrder()))
					salesAndCreditNotesInvoiced.add(wol.getWorkOrder());
			}
			else
			{
				ArrayList<Long> arGarmentSalesHistory = wol.getGarmentSalesHistoryIDs();
				Iterator<Long> iterator = arGarmentSalesHistory.iterator();
				while(iterator.hasNext())
				{
					long gshID = iterator.next();
					DTOGarmentSalesHistory dto = new DTOGarmentSalesHistory(gshID);
					// The cost center is attached only when both distribution point and cost
					// center exist; the history entry is still recorded without it.
					if(wol.getWorkOrder().getDistributionPoint()!=null && wol.getWorkOrder().getDistributionPoint().getCostCenter()!=null)
						dto.setCostCenterID(wol.getWorkOrder().getDistributionPoint().getCostCenter().getID());
					if(!gshForSalesOrderLinesInvoiced.contains(dto))
						gshForSalesOrderLinesInvoiced.add(dto);
				}
			}

			costCenterReportLines = null;
			costCenterInvoiceLines = null;
			// This is set to null after the first line and never re-created, so the activities
			// call at 172 and hasMoreBU at 221 receive null for every later line.
			invoiceLineActivitiesPerProcBU=null;

			// emblems
			if(settingEmblemsOnSalesNote==1
			   && wol.getAllEmblems()!=null
			   && wol.getAllEmblems().size()>0)
			   {
				   Iterator itEmblems = wol.getAllEmblems().iterator();
				   double netSalesPriceEmblem = -999;
				   while(itEmblems.hasNext())
				   {
					   WorkOrderLineEmblem wole = (WorkOrderLineEmblem)itEmblems.next();
					   // Emblems take the discount of their parent work order line, not one of
					   // their own, rounded to the currency's price decimals like the line's net
					   // price.
					   netSalesPriceEmblem = ABSUtil.round(wole.getSalesPrice()*((100.0-wol.getDiscount())/100.0), invoiceHeader.getCurrency().getDecimals());
					   // Emblems lacking product or size are not priced into the accumulators, yet
					   // their garment sales history IDs are still collected below.
					   if(wole.getProduct()!=null && wole.getSizeDefinition()!=null)
					   {
						   // Emblem figures accumulate across all lines by product, size and price
						   // and become invoice lines only after the loop.
						   insertOrUpdateCostCenterReportHT(costCenterReportLinesPerProductSizePrice,
															wol.getWorkOrder().getDistributionPoint().getCostCenter(),
															ABSUtil.getYearNumberOfWeek(salesDate),
															ABSUtil.getWeekNumber(salesDate),
															wole.getQtyIssued(),
															wole.getQtyIssued()*netSalesPriceEmblem,
															netSalesPriceEmblem,
															wole.getProduct().getID(),
															wole.getSizeDefinition().getID()
															);

						   insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerProductSizePrice,
															wol.getWorkOrder().getDistributionPoint().getCostCenter(),
															wole.getQtyIssued(),
															netSalesPriceEmblem,
															wole.getQtyIssued(),
															wole.getProduct().getID(),
															wole.getSizeDefinition().getID()
															);
						if(checkInternalBusinessUnit || hasWeekStatistics)
						{
						   insertOrUpdateInvoiceLineActivitiesPeProductSizePrice(invoiceLineActivitiesPerProductSizePrice,
																				 wol.getWorkOrder().getBusinessUnit(),
																				 (invoiceHeader.getCustomer().getSplitInvoices() == 2?wol.getWorkOrder().getDistributionPoint().getCostCenter():null),
																				 ABSUtil.getYearNumberOfWeek(salesDate),
																				 ABSUtil.getWeekNumber(salesDate),
																				 wole.getQtyIssued(),
																				 wole.getQtyIssued()*netSalesPriceEmblem,
																				 netSalesPriceEmblem,
																				 wole.getProduct().getID(),
																				 wole.getSizeDefinition().getID());
						}
					   }
					   if(forSalesOrder)
						{
							ArrayList<Long> arGarmentSalesHistory = wole.getGarmentSalesHistoryIDs();
							Iterator<Long> iterator = arGarmentSalesHistory.iterator();
							while(iterator.hasNext())
							{
								long gshID = iterator.next();
								if(!gshForSalesOrderLineEmblemsInvoiced.contains(gshID))
									gshForSalesOrderLineEmblemsInvoiced.add(gshID);
							}
						}
				   }
			   }
		}
		// Emblem lines are created once, with the sub type of the last processed work order line.
		if(settingEmblemsOnSalesNote==1
		   && costCenterReportLinesPerProductSizePrice.size()>0 && costCenterInvoiceLinesPerProductSizePrice.size()>0)
		{
			createSALESInvoiceLineForWOLE(proxyPL,logProcessing, invoiceHeader, costCenterReportLinesPerProductSizePrice, costCenterInvoiceLinesPerProductSizePrice,invoiceLineSubType,invoiceLineActivitiesPerProductSizePrice);
			costCenterReportLinesPerProductSizePrice.clear();
			costCenterInvoiceLinesPerProductSizePrice.clear();
		}
		// Retrieve the attached shipping and discounts line after all sales and creditnotes lines has been saved
		if(deliveryNotes==null && workOrders!=null && workOrders.size()>0)
		{
			List<PackingNoteLine> packingNoteLines = pdPackingNoteLine.getPackingNoteLinesForSalesOrderDiscount(workOrders, invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), null);
			if(packingNoteLines!=null && packingNoteLines.size()>0)
			{
				deliveryNotes = new ArrayList();
				for(PackingNoteLine pnl : packingNoteLines)
				{
					// Registers the line on its packing note so the note's ID list includes it
					// when lines are stamped with this invoice.
					pnl.getPackingNote().addPackingNoteLineID(pnl);
					if(!deliveryNotes.contains(pnl.getPackingNote())) deliveryNotes.add(pnl.getPackingNote());
				}
			}
		}
		// Every line of every delivery note is stamped with this invoice, and each note's line ID
		// list is replaced by the IDs of those lines.
		updateInvoiceHeaderOnPackingNoteLineForSales(invoiceHeader, deliveryNotes);
		return deliveryNotes;
	}
	
	private static class MyDistributionPointComparator implements Comparator
	{
		/**
	     * Compares two distribution points by the ID of their cost center.
	     */
		@Override
		public int compare (Object inO1, Object inO2)
		{
			DistributionPoint dip1 = (DistributionPoint)inO1;
			DistributionPoint dip2 = (DistributionPoint)inO2;
			// Both distribution points must have a cost center; equal IDs compare as 0 so sorting
			// keeps cost-center groups together.
			if (dip1.getCostCenter().getID() == dip2.getCostCenter().getID())
				return 0;
			else if (dip1.getCostCenter().getID() < dip2.getCostCenter().getID())
				return -1;
			else
				return 1;
		}				
	}
}
