/*
 * Bills underuse for a customer product entry (PLPC). A minimum quantity is derived from rental or
 * in-circulation quantities and the PLPC's minimum turnaround, the wash quantity already billed is
 * subtracted, and any shortfall becomes an invoice line of subtype 6 with cost center rows per
 * year-week. doGeneratePeriodicalLines drives the work: determineDataUnderuse resets the shared
 * fields startUnderUse, endUnderUse and monthEnd, and determinePrice stores the rent price and
 * discount on the PLPC. The underuse method setting then picks createUNDERUSELine,
 * createUNDERUSELinePerWeekUnderuse4 or createUNDERUSELinePerWeek. Those creators read the
 * header's invoice lines from a start index to the last existing line, and the method 4 ones move
 * endUnderUse, so the reset must come first on every call. Cost center report and invoice rows are
 * built through the ccrp and ccil helpers, and their totals become the line's amount and billed
 * quantity.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.CostReportExtraInfo;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.line.wash.InvoiceEntitiesWash;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance, which matters because the underuse
 * dates and flags live in fields between the steps of one run.
 */
@Service
@Scope("prototype")
public class InvoiceLineUnderuse extends AbstractInvoiceLineGenerator_PLPCbased
{

	/**
	 * Reads rental quantity amounts per customer product, both as one total and per year-week key.
	 */
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	/**
	 * Reads real quantities in circulation for PLPCs whose inventory billing type is 1.
	 */
	private IPDSQItemInCirculation pdSQItemInCirculation;
	/**
	 * Reads wash quantities billed on invoices within a period, as one total or per year-week.
	 */
	private IPDInvoiceHeader pdInvoiceHeader;

	private java.sql.Date endUnderUse; // end of the underuse period
	private java.sql.Date startUnderUse; // start of the underuse period

	/**
	 * Count of the header's invoice lines, refreshed by determineDataUnderuse on each call.
	 */
	private int cSize;
	private int lastLineIndex;
	/**
	 * True only when method 1 applies and shouldBillUnderUse finds that this invoice closes the
	 * month; method 1 lines are created only then.
	 */
	private boolean monthEnd;
	
	/**
	 * Source of the rent price and discount lists; determinePrice calls it directly, so it must be
	 * set through the setter before doGeneratePeriodicalLines runs.
	 */
	private InvoiceEntitiesWash invoiceEntityWash;
	
	public InvoiceEntitiesWash getInvoiceEntityWash() {
		return invoiceEntityWash;
	}

	public void setInvoiceEntityWash(InvoiceEntitiesWash invoiceEntityWash) {
		this.invoiceEntityWash = invoiceEntityWash;
	}

	@Override
	protected String getClassName() {
		return null;
	}

	/**
	 * Constructor
	 */
	InvoiceLineUnderuse()
	{
		super(1, 6);
	}

	/**
	 * lastLineIndex is the first invoice line scanned for billed wash quantities; the last line
	 * scanned is the final line present before any underuse line is added.
	 */
	public void doGeneratePeriodicalLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, int lastLineIndex) throws ServerArchipelException
	{
		boolean hasUnderUse = settingsAndModules.hasUnderUseModule();
		int underUseMethod = settingsAndModules.getUnderUseMethod();
		boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();

		// Runs even when no underuse applies, so the fields never carry dates or the month-end
		// flag over from an earlier PLPC or invoice.
		determineDataUnderuse(invoiceHeader, hasUnderUse, underUseMethod, directInvoiceAllServices);

		// Only PLPCs with billing method 2 on invoices whose type is not 4 get underuse;
		// everything else ends here with the fields just reset.
		if (hasUnderUse && plpc.getBillingMethod() == 2 && invoiceHeader.getInvoiceType() != 4)
		{
			// Counted before any underuse line is added, so cSize-1 is the last line generated so
			// far; with 10 lines and lastLineIndex 7 the creators scan indexes 7 to 9, and an
			// empty list gives -1 so their loops do not run.
			int cSize = (invoiceHeader.getInvoiceLines() == null ? 0 : invoiceHeader.getInvoiceLines().size());
			
			// Must come before the creators, which read slot 2 of the PLPC's current price and
			// discount.
			determinePrice( plpc, invoiceHeader, invoiceEntityWash);
			// Method 1 bills only at month end, method 3 on every invoice, and method 4 here only
			// when services are not invoiced directly; the three conditions exclude one another,
			// so at most one creator runs.
			if (((underUseMethod == 1 && monthEnd)
				   || underUseMethod == 3)
			   || (underUseMethod == 4 && !directInvoiceAllServices))
			{
				createUNDERUSELine( invoiceHeader, plpc, lastLineIndex, cSize-1);
			}
			
			if (underUseMethod == 4 && directInvoiceAllServices)
			{
				// version 4 of underuse calculation
				createUNDERUSELinePerWeekUnderuse4(invoiceHeader, plpc, lastLineIndex, cSize-1);
			}
			
			if (underUseMethod == 2)
			{
				createUNDERUSELinePerWeek( invoiceHeader, plpc, lastLineIndex, cSize-1);
			}
		}
	} 
	
	/**
	 * Looks up the rent price and discount lists active for the header, picks the type 2 entries
	 * for the PLPC at the invoice end date, and stores both on the PLPC under slot 2.
	 */
	private void determinePrice(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntitiesWash invoiceEntityWash) throws ServerArchipelException 
	{
		ArrayList rPriceLists = invoiceEntityWash.getRentPriceList(invoiceHeader);
		ArrayList rDiscountLists = invoiceEntityWash.getRentDiscountPriceList(invoiceHeader);
		
		// A null price list is logged as count -1.
		custInvGen.write_debugMessage(3,
				"Number of Rent Price Lists active at " + invoiceHeader.getEndDate() +"="+(rPriceLists == null ? -1 : rPriceLists.size()));
		
		plpc.setCurrentPrice(2, pdPrices.findPrice(2, rPriceLists, plpc, invoiceHeader.getEndDate()));
		plpc.setCurrentDiscount(2, pdPrices.findDiscount(2, rDiscountLists, plpc, invoiceHeader.getEndDate()));
	}
	
	/** Determines the underuse period for the current invoice and,
	 * for monthly underuse, whether underuse has to be billed on it.
	 * @param invoiceHeader
	 * @param hasUnderUse
	 * @param underUseMethod 
	 * @param directInvoiceAllServices 
	 */
	private void determineDataUnderuse(InvoiceHeader invoiceHeader, boolean hasUnderUse, int underUseMethod, boolean directInvoiceAllServices)
	{

		// Start stays null unless a branch below sets it; end defaults to the invoice end date and
		// may later be moved back by the method 4 creators.
		startUnderUse 	= null;
		endUnderUse		= invoiceHeader.getEndDate();
		monthEnd 		= false;

		// Dates are set only when the module is on, either the invoice frequency ID is not 0 or
		// all services are invoiced directly, and the invoice type is not 4.
		if (hasUnderUse && (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices)
		    && invoiceHeader.getInvoiceType() != 4)
		{
			if (underUseMethod == 1)
			{
				// For method 1 the start is the first day of the month holding the invoice start,
				// set only when this invoice closes the month.
				monthEnd = this.shouldBillUnderUse(invoiceHeader);
				if (monthEnd)
				{
					this.startUnderUse = ABSUtil.getDateFirstDayOfMonth(invoiceHeader.getStartDate());
					custInvGen.write_debugMessage(
							3,
							"Start UnderUse(Monthly underuse calculation)="
									+ ABSUtil.getDefaultDateFormat().format(
											this.startUnderUse));
				}
			}
			else if (underUseMethod == 2)
			{
				// Method 2 works from the invoice dates themselves, so startUnderUse stays null
				// here.
				if (invoiceHeader.getInvoiceFrequency().isWeekly())
				{
				// Start UnderUse not set since it is not going to be used for weekly calculation
				custInvGen.write_debugMessage(3,
						"Start UnderUse(Weekly underuse calculation)=");
				}
			} 
			else if (underUseMethod == 4)
			{	
				// Method 4 starts on the first day of the week holding the invoice start; the wash
				// billed lookups use this as their period start. Method 3 sets no start.
				this.startUnderUse = ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getStartDate());
				custInvGen.write_debugMessage(3,
						"Start UnderUse(Weekly underuse calculation for linen and garments)="
								+ ABSUtil.getDefaultDateFormat().format(
										this.startUnderUse));
			}
		}
		this.cSize = (invoiceHeader.getInvoiceLines() == null ? 0
				: invoiceHeader.getInvoiceLines().size());
	}

	/**
	 * Create one Invoice Line for UNDERUSE
	 * 
	 * @param invoiceHeader
	 *            : invoice header
	 * @param plpc
	 *            : current PLPC
	 * @param fromIndex
	 * @param toIndex
	 * @throws ServerArchipelException 
	 */
	private void createUNDERUSELine(InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc, int fromIndex, int toIndex) throws ServerArchipelException
	{
		int underUseMethod = settingsAndModules.getUnderUseMethod();
		int invoiceInactiveCPLProducts = settingsAndModules.getInvoiceInactiveCPLProducts();
		custInvGen.write_debugMessage(3,
				"Create UNDERUSE Line");
		double price = plpc.getCurrentPriceValue(2);
		double discount = plpc.getCurrentDiscountValue(2);
		ArrayList distributionPoints = null;
		
		// A zero minimum turnaround means no underuse is billed for this PLPC.
		if (plpc.getMinimumTurnAround() == 0)
		{
			custInvGen.write_debugMessage(
					3,
					"UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
			return;
		}
		
		// Split invoices value 2 or method 4 means one pass per active distribution point of the
		// customer, each with its own cost center.
		if ( invoiceHeader.getCustomer().getSplitInvoices() == 2 || underUseMethod == 4 )
		{ // if invoicing happens by distribution point -OR- if underuse is calculated per distributionpoint/costcenter 
		  // we need to collect 1 invoice line for every distribution point
			distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), 
					-1, -1, -1, -1, -1, -1, -1, -1);
		}
		// With no distribution points, a single placeholder point carrying the header's cost
		// center lets the loop run once.
		if ( distributionPoints == null || distributionPoints.size() < 1 )
		{ // since we might be in a situation where the distribution points table is empty
			distributionPoints = new ArrayList();
			DistributionPoint ds = new DistributionPoint();
			ds.setCostCenter(invoiceHeader.getCostCenter());
			distributionPoints.add(ds);
		}
		
		// For method 4, when the invoice does not end on the last day of its week, the period ends
		// the day before the invoice end; the field stays moved until determineDataUnderuse resets
		// it.
		if(underUseMethod == 4 
				&& ABSUtil.compareSQLDates(this.endUnderUse,  ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate())) != 0)
			this.endUnderUse = ABSUtil.getPrevDayBeforeDate(invoiceHeader.getEndDate(), 1);
		
		// Year and week label every cost center report row written here; method 4 takes them from
		// the possibly moved end date.
		int year = ABSUtil.getYearNumberOfWeek( underUseMethod == 4 ? this.endUnderUse : invoiceHeader.getEndDate());
		int week = ABSUtil.getWeekNumber(underUseMethod == 4 ? this.endUnderUse : invoiceHeader.getEndDate());
		
		// Shared across points: for method 4 without split invoicing, the first point that yields
		// a line creates it and later points add cost center rows to it.
		InvoiceLineProduct invLine = null;
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		
		Iterator distPointIt = distributionPoints.iterator();
		
		while( distPointIt.hasNext() )
		{
			// Reset per point; the method 4 CPL branch fills it and the extra info step reads it
			// later.
			HashMap rentQtyPerYearWeek = null;
			DistributionPoint dp = (DistributionPoint) distPointIt.next();
			CostCenter firstCostCenter = dp.getCostCenter();
		
			if (underUseMethod == 4)
			{
				int qty = 0;
				
				// Inventory billing type 1 counts real items in circulation for this point from
				// the invoice start to the underuse end.
				if(plpc.getInventoryBillingType() == 1)
				{
					qty = pdSQItemInCirculation.getRealQtyInCirculationPerPLPC(plpc,  invoiceHeader.getStartDate(), this.endUnderUse, dp.getID());
					// A result of -999 from the circulation lookup skips this point.
					if(qty == -999)
					{
						custInvGen.write_debugMessage(3,
								"UNDERUSE Line not created; no SQ item in circulation found in period: " + invoiceHeader.getStartDate() + "," + this.endUnderUse
						                + (  underUseMethod == 4 
						                     && invoiceHeader.getCustomer().getSplitInvoices() != 2
						                  ? " for CostCenterID " + firstCostCenter.getID()
						                  : ""
						                  )
						              );
						continue;
					}
				}
				else // not inventory based
				{
					// No CPL lines ends the whole method, so the remaining points and the final
					// total step are not processed.
					ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), false, invoiceInactiveCPLProducts);
					
					if (standardDeliveryLines == null || standardDeliveryLines.size() == 0)
					{
						custInvGen.write_debugMessage(
								3,
								"UNDERUSE Line not created; No CPL lines active");
						return;
					}
					
					// Rental quantities per year-week key for this point, from the invoice start
					// to the underuse end.
					rentQtyPerYearWeek = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getStartDate(), this.endUnderUse, dp.getID(), true, false, false,
							standardDeliveryLines, false);
				
					// An empty result skips only this point.
					if (rentQtyPerYearWeek == null || rentQtyPerYearWeek.size() <= 0)
					{
						custInvGen.write_debugMessage(
								3,
								"UNDERUSE Line not created; no rental quantities found in period: " + invoiceHeader.getStartDate() + ","
										+ this.endUnderUse
								        + (  underUseMethod == 4 
					                      && invoiceHeader.getCustomer().getSplitInvoices() != 2
					                    ? " for CostCenterID " + firstCostCenter.getID()
					                    : ""
					                    )
										);
						continue;
					}
					
					// Weekly rental quantities add up to the point's quantity; for example
					// {202401: 10, 202402: 12} gives 22.
					Iterator itRQAPerYearWeek = rentQtyPerYearWeek.keySet().iterator();

					while (itRQAPerYearWeek.hasNext())
					{
						Long yearWeek = (Long) itRQAPerYearWeek.next();
						long rentalQty = ((Long) rentQtyPerYearWeek
								.get(yearWeek)).longValue();
						custInvGen.write_debugMessage(
								3,
								"UNDERUSE yearweek/ qty:  " + yearWeek + "/"
										+ rentalQty);
						qty += rentalQty;
					}
				}
				// getMinQuantityToInvoice below reads this value.
				plpc.setInventoryInCirc(qty);
			}
			else
			{
				// Other methods take the rental amount at the invoice end date, for this point
				// only under split invoicing and otherwise with -1 for all points.
				plpc.setInventoryInCirc( 
						pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), 
								plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), 
								invoiceHeader.getCustomer().getSplitInvoices() != 2 ? -1 : dp.getID() )
						);
			}
				/* use minimum qty to invoice from PLPC */
				
				long quantity = plpc.getMinQuantityToInvoice(
						underUseMethod,
						ABSUtil.getNoWeeksInBetween(invoiceHeader.getStartDate(),
								invoiceHeader.getEndDate()));
				
				// The minimum just derived uses the inventory in circulation stored above, the
				// method, and the number of weeks between invoice start and end.
				custInvGen.write_debugMessage(4, "Min Turn Around="+plpc.getMinimumTurnAround()
						+ " applied on "
						+ plpc.getInventoryInCirc()
						+ (  underUseMethod == 4 
		                   && invoiceHeader.getCustomer().getSplitInvoices() != 2
						? " for CostCenterID " + firstCostCenter.getID()
						: ""
						));
				custInvGen.write_debugMessage(4, "Min quantity="+quantity);
				
				// Wash quantity already billed, which counts against the minimum.
				long billQty = 0;
				
				for(int i = fromIndex; i <= toIndex; i++)
				{
					InvoiceLine invoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(i);
					
					// Without split invoicing and outside method 4, each line's whole billed
					// quantity counts, and the cost center comes from the line's first report row,
					// so the last line scanned decides it.
					if(invoiceHeader.getCustomer().getSplitInvoices() != 2
					   && underUseMethod != 4)
					{
						billQty += invoiceLine.getBilledQty();
						firstCostCenter = ((CostCenterReport)invoiceLine.getAllCostCenterReportLines().get(0)).getCostCenter();
					}
					else
					{
						// Otherwise only report rows for this point's cost center count.
						ArrayList costCenterReports = invoiceLine.getAllCostCenterReportLines();
						
						if( costCenterReports != null && costCenterReports.size() > 0)
						{
							Iterator it = costCenterReports.iterator();
							
							while( it.hasNext() )
							{
								CostCenterReport costLine = (CostCenterReport) it.next();
								
								if (costLine.getCostCenter().getID() == firstCostCenter.getID())
								{
									if(underUseMethod == 4)
									{
										// Here we need to check if the billed qty which we take into account belongs to this underuse invoice period...
										Date dateCostCenterReport = ABSUtil.getLastWeekDate(costLine.getYear(), costLine.getWeek());
										// A row counts only when endUnderUse is on or after the
										// last date of the row's week.
										if(ABSUtil.compareSQLDates(this.endUnderUse, dateCostCenterReport) >= 0)
											billQty += costLine.getQuantity();
									}
									else
										billQty += costLine.getQuantity();
								}
							}
						}
					}
				}
				// Falls back to the header's cost center when neither the point nor the scan
				// supplied one.
				if (firstCostCenter == null) firstCostCenter = invoiceHeader.getCostCenter();
				custInvGen.write_debugMessage(4, "Bill quantity for WASH on this invoice="+billQty);
				
			// The fifth argument is true when the PLPC's size is not the special size ID; the
			// period runs from startUnderUse to endUnderUse for this cost center.
			if ( underUseMethod == 4 )
			{
				// select also existing bill qty for wash in relevant period
				billQty += pdInvoiceHeader.getWashBilledQuantity(invoiceHeader.getCustomer().getID(),
						   		 plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
						   		 plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID(),
						   		 this.startUnderUse, this.endUnderUse, firstCostCenter.getID(), underUseMethod == 4 );
				
				custInvGen.write_debugMessage(4, "Total bill quantity for WASH in underuse period="+billQty);
				
			}
		
			// A negative billed total counts as none for method 4.
			if ( (underUseMethod == 4) && billQty < 0)
				billQty = 0;
			
			// Shortfall: a minimum of 30 with 18 billed leaves 12 to bill as underuse.
			quantity -= billQty;
			custInvGen.write_debugMessage(4, "Qty invoiced for underuse(Min quantity - Total bill quantity for WASH in underuse period) ="+quantity);
			boolean createZeroAmountLine = false;
			// Method 4 still writes a line when nothing is short, at quantity 0, and a -999 price
			// becomes 0 so the amount steps below, which skip a -999 price, use 0.
			if (underUseMethod == 4 && quantity <=0)
			{
				createZeroAmountLine = true;
				quantity = 0;
				custInvGen.write_debugMessage(4, "Qty is put to 0 ="+quantity);
				if(price == -999.0)
					price = 0.0;
			}
			double notRoundAmount = 0;
			// Methods 1 and 3 write nothing once the minimum is met.
			if( (quantity > 0) || createZeroAmountLine  ) // underuse can NOT be negative
			{	
				// A later point under method 4 without split invoicing adds its rows to the line
				// created earlier instead of creating a new line.
				if( underUseMethod == 4 && invoiceHeader.getCustomer().getSplitInvoices() != 2 && invLine != null )
				{	
					costCenterReportLines = invLine.getAllCostCenterReportLines();
					costCenterInvoiceLines = invLine.getAllCostCenterInvoiceLines();
					int priceFactor = 1;
					// The finishing method's price factor divides the price when it is positive;
					// otherwise the factor is 1.
					if (plpc.getFinishingMethod()!= null && plpc.getFinishingMethod().getPriceFactor()>0)
						priceFactor = plpc.getFinishingMethod().getPriceFactor();
					// Quantity times price per factor, less the discount percent: 12 × (5.00 / 1)
					// × (100 − 10) / 100 = 54.00; a -999 price leaves the amount at 0.
					if(price != -999.0)
						notRoundAmount = (quantity*(price/priceFactor) * (100-discount)) / 100;
						
					// Rows get the amount rounded to the currency's invoice decimals.
					ccrp.insertOrUpdateCostCenterReport( costCenterReportLines, firstCostCenter,  year, week, quantity, ABSUtil.round( notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) );
					ccil.insertOrUpdateCostCenterInvoice( costCenterInvoiceLines, firstCostCenter, quantity, ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), invLine.getDeliveredQty(), false );
				}
				else
				{
					// New line of the second configured line type; inventory in circulation is
					// recorded on it only for method 3.
					invLine = createProductInvoiceLine(
							(InvoiceLineType) invoiceEntities.getInvoiceLineTypes().get(1), 
							invoiceHeader, 
							plpc.getProduct(), 
							plpc.getSizeDefinition(), 
							plpc.getFinishingMethod(), 
							plpc.getCustomCode(), 
							plpc.getCustomDescription(), 
							plpc.getBillingMethod(), 
							plpc.getSoilCountMethod(), 
							price, 				// Price 
							discount, 			// Discount
							quantity, 			// Quantity 
							0, 			// periodical
							(underUseMethod == 3) ? plpc.getInventoryInCirc() : 0, // InventoryInCirculation
							notRoundAmount, 					// NotRoundAmount 
							plpc.getProcessBU_ID(), 
							0,
							"", 
							plpc,
							0,
							0.0
							); 
					
					// Fresh row lists, so the new line's rows hold only the current cost center,
					// priced with the line's own amount.
					costCenterReportLines = new ArrayList();
					costCenterInvoiceLines = new ArrayList();
			
					ccrp.insertOrUpdateCostCenterReport( costCenterReportLines, firstCostCenter, year, week, quantity, invLine.getAmount());
					ccil.insertOrUpdateCostCenterInvoice( costCenterInvoiceLines, firstCostCenter, quantity, invLine.getAmount(), invLine.getDeliveredQty(), false );
				}

				// The minimum is recovered as shortfall plus billed, e.g. 12 + 18 = 30; for a
				// method 4 line clamped to 0 it equals the billed quantity.
				invLine.setInvoiceLineSubType(6L);
				invLine.setMinQuantity(quantity + billQty);
				// For a reused line these are the same lists fetched from it above.
				invLine.setAllCostCenterReportLines( costCenterReportLines );
				invLine.setAllCostCenterInvoiceLines( costCenterInvoiceLines );

				if(underUseMethod == 4)
				{
					// Extra info covers at most five weeks: from the later of the invoice start
					// and endUnderUse minus five weeks.
					Date startDateForILA = ABSUtil.compareSQLDates(invoiceHeader.getStartDate(), ABSUtil.getDatePlusWeeks(this.endUnderUse, -5)) < 0 ? ABSUtil.getDatePlusWeeks(this.endUnderUse, -5) : invoiceHeader.getStartDate();
					ArrayList costReportExtraInfoLines = invLine.getAllCostReportExtraInfoLines();
					
					if(costReportExtraInfoLines == null)
						costReportExtraInfoLines = new ArrayList();
					
					if(plpc.getInventoryBillingType() == 1)
					{
						ArrayList sqItemForLast5Weeks = pdSQItemInCirculation.getAllRealQtyInCirculationPerPLPC(plpc,startDateForILA, this.endUnderUse, dp.getID());
						
						if(sqItemForLast5Weeks != null)
						{
							// Element 1 of the lookup result holds the circulation items.
							sqItemForLast5Weeks = (ArrayList) sqItemForLast5Weeks.get(1);
							int yearweek = 0;
							Iterator it = sqItemForLast5Weeks.iterator();
							CostReportExtraInfo crei = null;
							while(it.hasNext()){
								SQItemInCirculation sqItem = (SQItemInCirculation) it.next();
								// Consecutive items with the same year-week merge into one entry
								// whose standard quantity sums beyond-lifetime and
								// rented-per-piece counts; a week that reappears after another
								// week starts a new entry.
								if( yearweek == 0 || yearweek != sqItem.getYearWeek())
								{
									if(crei != null) costReportExtraInfoLines.add( crei );
									crei = new CostReportExtraInfo(firstCostCenter.getID());
									crei.setInvoiceLine(invLine);
									// Year-week 202411 splits into year 2024 and week 11.
									crei.setYear(sqItem.getYearWeek() / 100);
									crei.setWeek(sqItem.getYearWeek() % 100);
									crei.setStandardQuantity(sqItem.getBeyondLifeTimeCirc() + sqItem.getQtyRentedPerPiece());		
									yearweek = sqItem.getYearWeek();
								}
								else	if ( yearweek == sqItem.getYearWeek() )
							             crei.setStandardQuantity(crei.getStandardQuantity() + sqItem.getQtyRentedPerPiece() +  sqItem.getBeyondLifeTimeCirc());	
							}
							// The last open entry is added after the loop ends.
							if(crei != null)costReportExtraInfoLines.add( crei );	
							invLine.setAllCostReportExtraInfoLines( costReportExtraInfoLines );
						}
					}
					else
					{
						// Counts new entries; at most five are added for this point.
						int i = 1;
						
						// Newest year-weeks first, taken from this point's rental map.
						ArrayList rentQtyPerYearWeekKeySet = new ArrayList(rentQtyPerYearWeek.keySet());
						
						Collections.sort(rentQtyPerYearWeekKeySet);
						Collections.reverse(rentQtyPerYearWeekKeySet);
						Iterator itRQAPerYearWeek = rentQtyPerYearWeekKeySet.iterator();
						
						while (itRQAPerYearWeek.hasNext() && i < 6 )
						{
							Long yearWeek = (Long) itRQAPerYearWeek.next();

							if (Long.parseLong(ABSUtil.getYYWK(startDateForILA)) <= yearWeek && yearWeek >= Long.parseLong(ABSUtil.getYYWK(this.endUnderUse)))
							{
								boolean alreadyExists = false;
								
								// An entry already present for this cost center and week gets the
								// rental quantity added instead of a second entry; such merges do
								// not count toward the five.
								for(int idx=0;idx<costReportExtraInfoLines.size();idx++)
								{
									CostReportExtraInfo creiOld = (CostReportExtraInfo) costReportExtraInfoLines.get(idx);
									if(creiOld.getID() == firstCostCenter.getID() && creiOld.getYear() == (int)(yearWeek/100)
											&& creiOld.getWeek() == (int)(yearWeek%100))
									{
										creiOld.setStandardQuantity( creiOld.getStandardQuantity() + ((Long) rentQtyPerYearWeek.get(yearWeek)).longValue());
										alreadyExists = true;
									}
								}
								if(!alreadyExists)
								{
									CostReportExtraInfo crei = new CostReportExtraInfo(firstCostCenter.getID());
									crei.setInvoiceLine(invLine);
									crei.setYear((int)(yearWeek / 100));
									crei.setWeek((int)(yearWeek % 100));
									crei.setStandardQuantity( ((Long) rentQtyPerYearWeek.get(yearWeek)).longValue() );
									i++;
									costReportExtraInfoLines.add( crei);
								}
							}
						}
						invLine.setAllCostReportExtraInfoLines( costReportExtraInfoLines );
					}
				}
			}
		}
		/* billed amount should depend on the billed qty */

		if(underUseMethod == 4 && (invoiceHeader.getCustomer().getSplitInvoices() != 2) && invLine != null)
		{		
			// Amounts are processed at two decimals more than the invoice uses, and the total is
			// then rounded to invoice decimals.
			ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+ 2, plpc.getFinishingMethod().getPriceFactor(), 1);
	 		
			invLine.setAmount(ABSUtil.round(ccil.getTotalAmountCostCenterInvoiceLine( costCenterInvoiceLines ), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			// Billed quantity is the sum of the report row quantities.
			invLine.setBilledQty( ccrp.getTotalQuantityCostCenterReport( costCenterReportLines ));
		}
	}	
	
	/**
	 * Method 4 with direct invoicing: per distribution point and year-week, the minimum is the
	 * rental quantity times the turnaround percent less the wash billed for that week, and each
	 * week becomes a cost center row on one shared line.
	 */
	protected void createUNDERUSELinePerWeekUnderuse4(InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc, int fromIndex, int toIndex) throws ServerArchipelException
	{
		int invoiceInactiveCPLProducts = settingsAndModules.getInvoiceInactiveCPLProducts();
		int underUseMethod = settingsAndModules.getUnderUseMethod();
		custInvGen.write_debugMessage(3,"Create UNDERUSE Line");
		double price = plpc.getCurrentPriceValue(2);
		double discount = plpc.getCurrentDiscountValue(2);
		// Helpers are fetched from the application context for this call.
		CostCenterReportProcess ccrp = (CostCenterReportProcess) Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = (CostCenterInvoiceLineProcess) Main.getBean(CostCenterInvoiceLineProcess.class);
		if (plpc.getMinimumTurnAround() == 0)
		{
			custInvGen.write_debugMessage(3,"UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
			return;
		}
		// Always one pass per distribution point here, whatever the split invoices setting.
		ArrayList distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), 
				-1, -1, -1, -1, -1, -1, -1, -1);
		
		if ( distributionPoints == null || distributionPoints.size() < 1 )
		{ // no distribution points: fall back to the cost center of the invoice
			distributionPoints = new ArrayList();
			DistributionPoint ds = new DistributionPoint();
			ds.setCostCenter(invoiceHeader.getCostCenter());
			distributionPoints.add(ds);
		}
		
		// Same end-of-week shift as in createUNDERUSELine.
		if(ABSUtil.compareSQLDates(this.endUnderUse,  ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate())) != 0)
			this.endUnderUse = ABSUtil.getPrevDayBeforeDate(invoiceHeader.getEndDate(), 1);
		
		InvoiceLineProduct invLine = null;
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		
		HashMap rentQtyPerYearWeek = null;
		// Collects rental quantities of every point for the extra info step; values are copied
		// before the weekly minimums replace them, so raw quantities are kept, and a week seen for
		// several points keeps the last point's value.
		Hashtable rentQtyPerYearWeekForILA = new Hashtable();
		Iterator distPointIt = distributionPoints.iterator();
		
		while( distPointIt.hasNext() )
		{
			// Billed wash per year-week, built fresh for each point.
			Hashtable delQtysPerYearWeek = new Hashtable();
			DistributionPoint dp = (DistributionPoint) distPointIt.next();
			CostCenter firstCostCenter = dp.getCostCenter();
		
			if ( plpc.getInventoryBillingType() == 1)
			{				
				// Circulation items are looked up by the cost center's ID.
				ArrayList sqItems = pdSQItemInCirculation.getAllRealQtyInCirculationPerPLPC(plpc, invoiceHeader.getStartDate(), this.endUnderUse, firstCostCenter.getID());
				
				// A missing result or item list skips this point.
				if(sqItems == null || (ArrayList) sqItems.get(1) == null )
				{
					custInvGen.write_debugMessage(3,
							"UNDERUSE Line not created; no SQ item in circulation found in period: " + invoiceHeader.getStartDate() + "," + this.endUnderUse
					                + " for CostCenterID " + firstCostCenter.getID());
					continue;
				}
				
				sqItems = (ArrayList) sqItems.get(1);				
				rentQtyPerYearWeek = new HashMap();
				
				Iterator it = sqItems.iterator();
				
				while(it.hasNext())
				{
					SQItemInCirculation sqItem = (SQItemInCirculation)it.next();
					
					// keys are read back as Long
					long yearWeek  = sqItem.getYearWeek();
					
					// Items of the same week add up; items with 3 + 5 and 2 + 0 give 10.
					if(rentQtyPerYearWeek.containsKey(yearWeek))
						rentQtyPerYearWeek.put(yearWeek, (Long) rentQtyPerYearWeek.get(yearWeek) + sqItem.getBeyondLifeTimeCirc() + sqItem.getQtyRentedPerPiece());
					else
						rentQtyPerYearWeek.put(yearWeek, (long) (sqItem.getBeyondLifeTimeCirc() + sqItem.getQtyRentedPerPiece()));						
				}
			}
			else
			{  // CPL based
				ArrayList<StandardDeliveryLine> standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), 
						false, invoiceInactiveCPLProducts);
				
				if (standardDeliveryLines == null || standardDeliveryLines.size() == 0)
				{
					custInvGen.write_debugMessage(3,"UNDERUSE Line not created; No CPL lines active");
					// No CPL lines ends the whole method, including the final totals.
					return;
				}
				
				rentQtyPerYearWeek = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), 
																					plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), 
																					invoiceHeader.getStartDate(), this.endUnderUse, dp.getID(), true, false, false,
																					standardDeliveryLines, false);
				
				if (rentQtyPerYearWeek == null || rentQtyPerYearWeek.size() <= 0)
				{
					custInvGen.write_debugMessage(3,"UNDERUSE Line not created; no rental quantities found in period: " 
								+ invoiceHeader.getStartDate() + "," + this.endUnderUse + (  underUseMethod == 4 
			                      && invoiceHeader.getCustomer().getSplitInvoices() != 2
			                    ? " for CostCenterID " + firstCostCenter.getID()
			                    : ""
			                    ));
					continue;
				}
			}
			rentQtyPerYearWeekForILA.putAll(rentQtyPerYearWeek);
			Iterator it = rentQtyPerYearWeek.keySet().iterator();
			
			// Replacing values for existing keys is no structural change, so the keySet iterator
			// stays valid.
			while (it.hasNext()){
				Long yearWeek = (Long) it.next();
				// Rental 37 at an 80 percent turnaround gives 29.6, which roundUp turns into the
				// weekly minimum.
				double minQty =  (1.0 * ((Long) rentQtyPerYearWeek.get(yearWeek)).longValue() * plpc.getMinimumTurnAround());
				minQty = minQty / 100; /* min turn around is a percentage */
				long minQtyPerWeek = ABSUtil.roundUp(minQty);
				custInvGen.write_debugMessage(4, "Min Turn Around="+plpc.getMinimumTurnAround()
											+ " applied on rentQty=" + ((Long) rentQtyPerYearWeek.get(yearWeek)).longValue() 
											+ " per yearWeek=" + yearWeek 
											+ " for CostCenterID="+firstCostCenter.getID()
											+ "; Min quantity="+minQty);
				
				rentQtyPerYearWeek.put(yearWeek, minQtyPerWeek);
			}
			// Iterate trough all invoice lines
			for(int i = fromIndex; i <= toIndex; i++)
			{
				InvoiceLine invoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(i);
				
				// Quantities are rounded up before being summed into their week.
				ArrayList costCenterReports = invoiceLine.getAllCostCenterReportLines();					
				if( costCenterReports != null && costCenterReports.size() > 0)
				{
					Iterator it1 = costCenterReports.iterator();
					
					while( it1.hasNext() )
					{
						CostCenterReport costLine = (CostCenterReport) it1.next();
						// for current costCenter
						if (costLine.getCostCenter().getID() == firstCostCenter.getID())
						{													
							// Here we need to check if the billed qty which we take into account belongs to this underuse invoice period...
							Date dateCostCenterReport = ABSUtil.getLastWeekDate(costLine.getYear(), costLine.getWeek());
							if(ABSUtil.compareSQLDates(this.endUnderUse, dateCostCenterReport) >= 0)
							{
								// Keys use year × 100 + week, matching the rental map: 2024 and 11
								// give 202411.
								Long thisYearWeek = (long)(costLine.getYear() * 100 + costLine.getWeek());
								if(delQtysPerYearWeek.containsKey(thisYearWeek))
									delQtysPerYearWeek.put(thisYearWeek, (Long) delQtysPerYearWeek.get(thisYearWeek) + ABSUtil.roundUp(costLine.getQuantity()));
								else
									delQtysPerYearWeek.put(thisYearWeek, ABSUtil.roundUp(costLine.getQuantity()));
							}
						}
					}
				}
			}
			
			// The map built from this invoice is passed in and the returned map replaces it.
			delQtysPerYearWeek = pdInvoiceHeader.getWashBilledQuantityPerYearWeek(invoiceHeader.getCustomer().getID(),
			   		 plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
			   		 plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID(), this.startUnderUse,
			   		 this.endUnderUse, firstCostCenter.getID(), delQtysPerYearWeek );
			
			it =  rentQtyPerYearWeek.keySet().iterator();
			
			while(it.hasNext()){
				
				Long yearWeek = (Long) it.next();				
				
				// Only positive billed quantities reduce the week's minimum, e.g. 30 − 18 = 12.
				if(delQtysPerYearWeek.containsKey(yearWeek) && (Long)delQtysPerYearWeek.get(yearWeek) > 0)
						rentQtyPerYearWeek.put(yearWeek, (Long) rentQtyPerYearWeek.get(yearWeek) - (Long)delQtysPerYearWeek.get(yearWeek) );
				
				double quantity = ((Long) rentQtyPerYearWeek.get(yearWeek)).longValue();
				
				// A week billed beyond its minimum, e.g. 30 − 40, is billed at 0.
				if( quantity < 0 )
				{ // underuse can NOT be negative
					quantity = 0;
					if(price == -999.0)
						price = 0.0;
				}
				
				// The first week with data creates the line; every later week and point adds rows
				// to it.
				if ( invLine != null)
				{
					costCenterReportLines = invLine.getAllCostCenterReportLines();
					costCenterInvoiceLines = invLine.getAllCostCenterInvoiceLines();
					int priceFactor = 1;
					if (plpc.getFinishingMethod()!= null && plpc.getFinishingMethod().getPriceFactor()>0)
						priceFactor = plpc.getFinishingMethod().getPriceFactor();
					double notRoundAmount = 0;
					// Same amount formula as createUNDERUSELine: quantity × price / factor × (100
					// − discount) / 100.
					if(price != -999.0)
						notRoundAmount = (quantity*(price/priceFactor) * (100-discount)) / 100;
						
					ccrp.insertOrUpdateCostCenterReport( costCenterReportLines, firstCostCenter, (int)(yearWeek / 100),
														 (int)(yearWeek % 100), quantity, 
														 ABSUtil.round( notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) );
					ccil.insertOrUpdateCostCenterInvoice( costCenterInvoiceLines, firstCostCenter, quantity, 
														  ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 
														  invLine.getDeliveredQty(), false );
				}
				else
				{
					// The new line starts with zero inventory in circulation and zero unrounded
					// amount; its own amount prices the first week's rows.
					invLine = createProductInvoiceLine(
						(InvoiceLineType) invoiceEntities.getInvoiceLineTypes().get(1), 
						invoiceHeader, 
						plpc.getProduct(), 
						plpc.getSizeDefinition(), 
						plpc.getFinishingMethod(), 
						plpc.getCustomCode(), 
						plpc.getCustomDescription(), 
						plpc.getBillingMethod(), 
						plpc.getSoilCountMethod(), 
						price, 				// Price 
						discount, 			// Discount
						quantity, 			// Quantity 
						0, 
						0, // inventoryInCirc
						0.0, 					// NotRoundAmount 
						plpc.getProcessBU_ID(), 
						0,
						"", 
						plpc,
						0,
						0.0); 
					
					costCenterReportLines = new ArrayList();
					costCenterInvoiceLines = new ArrayList();
			
					ccrp.insertOrUpdateCostCenterReport( costCenterReportLines, firstCostCenter, (int)(yearWeek / 100), 
							(int)(yearWeek % 100), quantity, invLine.getAmount());
					ccil.insertOrUpdateCostCenterInvoice( costCenterInvoiceLines, firstCostCenter, 
							quantity, invLine.getAmount(), invLine.getDeliveredQty(), false );
					
					invLine.setInvoiceLineSubType(6L);
					invLine.setAllCostCenterReportLines( costCenterReportLines );
					invLine.setAllCostCenterInvoiceLines( costCenterInvoiceLines );
				}
				// The logged value is the map entry before any clamping to 0.
				custInvGen.write_debugMessage(4, "Underuse qty="+rentQtyPerYearWeek.get(yearWeek) 
													+ " per yearWeek=" + yearWeek 
													+ " for CostCenterID="+firstCostCenter.getID());
			}
			// Extra info is added per point once a line exists.
			if ( invLine != null)
			{	
				ArrayList costReportExtraInfoLines = invLine.getAllCostReportExtraInfoLines();
				boolean existsAlreadyCostCenterExtraInfo = false;
				
				// The merge search below runs only when the line already had entries.
				if(costReportExtraInfoLines == null)
					costReportExtraInfoLines = new ArrayList();
				else
					existsAlreadyCostCenterExtraInfo = true;
				
				Date startDateForILA = ABSUtil.compareSQLDates(invoiceHeader.getStartDate(), ABSUtil.getDatePlusWeeks(this.endUnderUse, -5)) < 0 ? ABSUtil.getDatePlusWeeks(this.endUnderUse, -5) : invoiceHeader.getStartDate();
				
				int i = 1;
				
				// Reads the raw rental quantities of all points processed so far, newest week
				// first, and attaches them to this point's cost center.
				ArrayList rentQtyPerYearWeekKeySet = new ArrayList(rentQtyPerYearWeekForILA.keySet());
				
				Collections.sort(rentQtyPerYearWeekKeySet);
				Collections.reverse(rentQtyPerYearWeekKeySet);
				Iterator itRentQtyYearWeek = rentQtyPerYearWeekKeySet.iterator();
				
				while ( itRentQtyYearWeek.hasNext() && i < 6 )
				{					
					Long yearWeek = (Long) itRentQtyYearWeek.next();

					if (Long.parseLong(ABSUtil.getYYWK(startDateForILA)) <= yearWeek && yearWeek >= Long.parseLong(ABSUtil.getYYWK(this.endUnderUse)))
					{
						boolean alreadyExists = false;
						if(existsAlreadyCostCenterExtraInfo)
						{ 
							for(int idx=0;idx<costReportExtraInfoLines.size();idx++)
							{
								CostReportExtraInfo creiOld = (CostReportExtraInfo) costReportExtraInfoLines.get(idx);
								if(creiOld.getID() == firstCostCenter.getID() 
										&& creiOld.getYear() == (int)(yearWeek/100)
										&& creiOld.getWeek() == (int)(yearWeek%100))
								{
									creiOld.setStandardQuantity( creiOld.getStandardQuantity() + ((Long) rentQtyPerYearWeekForILA.get(yearWeek)).longValue());
									alreadyExists = true;
								}
							}
						}
						// New entries count toward the limit of five per point.
						if(!alreadyExists)
						{
							CostReportExtraInfo crei = new CostReportExtraInfo(firstCostCenter.getID());
							crei.setInvoiceLine(invLine);
							crei.setYear((int)(yearWeek / 100));
							crei.setWeek((int)(yearWeek % 100));
							crei.setStandardQuantity( ((Long) rentQtyPerYearWeekForILA.get(yearWeek)).longValue() );
							i++;
							costReportExtraInfoLines.add( crei);
						}
					}
				}
				
				invLine.setAllCostReportExtraInfoLines( costReportExtraInfoLines );
			}
		}
		// Final totals are summed over the shared line's rows, without the rounding step used in
		// createUNDERUSELine.
		if(invLine != null)
		{		
			invLine.setAmount(ccil.getTotalAmountCostCenterInvoiceLine( costCenterInvoiceLines));
			invLine.setBilledQty( ccrp.getTotalQuantityCostCenterReport( costCenterReportLines ));
		}
	}

	/**
	 * Method 2: weekly minimums for all points over the invoice start to the end of the invoice
	 * end week are summed, compared with this invoice's billed wash, and the shortfall is spread
	 * over the weeks on one new line.
	 */
	protected void createUNDERUSELinePerWeek(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, int fromIndex, int toIndex) throws ServerArchipelException
	{
		CostCenterReportProcess ccrp = (CostCenterReportProcess) Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = (CostCenterInvoiceLineProcess) Main.getBean(CostCenterInvoiceLineProcess.class);
		
		custInvGen.write_debugMessage(3, "Create UNDERUSE Line ");
		
		if (plpc.getMinimumTurnAround() == 0)
		{
			custInvGen.write_debugMessage(3, "UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
			return;			
		}
		custInvGen.write_debugMessage(4, "Min Turn Around="+plpc.getMinimumTurnAround());
			
		double price = plpc.getCurrentPriceValue(2);
		double discount = plpc.getCurrentDiscountValue(2);
		Date startDateUnderUse = invoiceHeader.getStartDate();
		// The period ends on the last day of the week holding the invoice end.
		Date endDateUnderUse = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate());
		custInvGen.write_debugMessage(4, "Determine rental quantities in period: "+startDateUnderUse+","+endDateUnderUse);
		HashMap rentQtyPerYearWeek = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), 
																			plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), 
																			startDateUnderUse, endDateUnderUse, -1, false );	
		if (rentQtyPerYearWeek != null && rentQtyPerYearWeek.size()>0)
		{
			Hashtable minQtysPerYearWeek = new Hashtable();
			Hashtable delQtysPerYearWeek = new Hashtable();
			long sumAllMinQtys = 0;
			long lastYearWeek = 0;
			Iterator it = rentQtyPerYearWeek.keySet().iterator();
			while (it.hasNext())
			{
				Long yearWeek = (Long) it.next();
				// A rental of 40 at a 75 percent turnaround gives 30; the sum covers all weeks,
				// and lastYearWeek tracks the greatest key.
				double qty =  (1.0 * ((Long) rentQtyPerYearWeek.get(yearWeek)).longValue() * plpc.getMinimumTurnAround());
				qty = qty / 100; /* min turn around is a percentage */
				long minQtyPerWeek = ABSUtil.roundUp(qty);
				rentQtyPerYearWeek.put(yearWeek, minQtyPerWeek);
				minQtysPerYearWeek.put(yearWeek, minQtyPerWeek);
				sumAllMinQtys += minQtyPerWeek;
				if (lastYearWeek < yearWeek)
					lastYearWeek = yearWeek;
			}
			
			long qtyDelivered = 0;
			CostCenter firstCostCenter = null;

			StringBuilder sbDelQtysPerWeek = new StringBuilder("DeliveredQtys/yearweek: ");
			
			for(int i = fromIndex; i <= toIndex; i++)
			{
				InvoiceLine invoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(i);
				// Each scanned line's whole billed quantity counts toward the total.
				qtyDelivered += invoiceLine.getBilledQty();
				
				// The cost center comes from the first report row of the first scanned line.
				if (firstCostCenter == null)
					firstCostCenter = ((CostCenterReport)invoiceLine.getAllCostCenterReportLines().get(0)).getCostCenter();
				Iterator itCC = invoiceLine.getAllCostCenterReportLines().iterator();
				while (itCC.hasNext())
				{
					CostCenterReport costCenterReport = (CostCenterReport) itCC.next();
					Long yearWeek = (long) (costCenterReport.getYear() * 100 + costCenterReport.getWeek());
					sbDelQtysPerWeek.append(costCenterReport.getQuantity() + "/" +yearWeek+"; ");
					// Each report row's rounded-up quantity is subtracted from its week's minimum;
					// a week without rental gets a negative entry, and it can also become the last
					// week.
					if (rentQtyPerYearWeek.containsKey(yearWeek))
						rentQtyPerYearWeek.put(yearWeek, (Long) rentQtyPerYearWeek.get(yearWeek) - (ABSUtil.roundUp(costCenterReport.getQuantity())));
					else
						rentQtyPerYearWeek.put(yearWeek, -1 * (ABSUtil.roundUp(costCenterReport.getQuantity())));
					
					// Delivered quantities per week are kept for the report rows written below.
					if (delQtysPerYearWeek.containsKey(yearWeek))
						delQtysPerYearWeek.put(yearWeek, (Long) delQtysPerYearWeek.get(yearWeek) + (ABSUtil.roundUp(costCenterReport.getQuantity())));
					else
						delQtysPerYearWeek.put(yearWeek, (ABSUtil.roundUp(costCenterReport.getQuantity())));
					if (lastYearWeek < yearWeek)
						lastYearWeek = yearWeek;
				}
			}
			
			if (firstCostCenter == null)
				firstCostCenter = invoiceHeader.getCostCenter();
			
			custInvGen.write_debugMessage(4, sbDelQtysPerWeek.toString());
			
			custInvGen.write_debugMessage(3, "Sum of all min qtys per weeks="+sumAllMinQtys
					+";Bill qty on this invoice="+qtyDelivered
					+"==> Underuse qty="+ (sumAllMinQtys-qtyDelivered));
			
			// No line when the total billed meets the summed minimums, even if single weeks are
			// short.
			if (sumAllMinQtys - qtyDelivered <= 0)
			{
				custInvGen.write_debugMessage(3,"UNDERUSE Line not created; Underuse qty < 0 ("+(sumAllMinQtys - qtyDelivered)+")!");
				return;
			}
			
			// A quantity despite its name: minimums of 40 less 30 billed give 10.
			long underuseTotalAmt = sumAllMinQtys - qtyDelivered;
			long underusePositiveAmt = 0;
		
			// Sum of the weeks still short, used as the divisor when the total is spread.
			Iterator itR = rentQtyPerYearWeek.keySet().iterator();
			while (itR.hasNext())
			{
				Long yearWeek = (Long) itR.next();
				long underuseQtyPerWeek = (Long) rentQtyPerYearWeek.get(yearWeek);
				if (underuseQtyPerWeek > 0)
					underusePositiveAmt += underuseQtyPerWeek;
			}
			
			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			
			long qtyAlreadyBilled = 0;
			
			Iterator itCC = rentQtyPerYearWeek.keySet().iterator();
			while (itCC.hasNext())
			{
				Long yearWeek = (Long) itCC.next();
				
				// The last week is skipped here and receives the remainder below.
				if (yearWeek == lastYearWeek)
					continue;
				long underuseQtyPerWeek = ((Long) rentQtyPerYearWeek.get(yearWeek)).longValue();
				// Long arithmetic truncates before Math.round, so 7 × 10 / 12 gives 5; weeks that
				// are not short get 0.
				underuseQtyPerWeek = Math.round(underuseQtyPerWeek * underuseTotalAmt / underusePositiveAmt );
				if (underuseQtyPerWeek <=0)
					underuseQtyPerWeek = 0;
				qtyAlreadyBilled += underuseQtyPerWeek;
				long minQtyPerWeek = 0;
				if ((Long) minQtysPerYearWeek.get(yearWeek) != null)
					minQtyPerWeek = (Long) minQtysPerYearWeek.get(yearWeek);
				long delQtyPerWeek = 0;
				if ((Long) delQtysPerYearWeek.get(yearWeek) != null)
					delQtyPerWeek =  (Long) delQtysPerYearWeek.get(yearWeek);				
				ccrp.insertOrUpdateCostCenterReport_UnderuseUK( costCenterReportLines, firstCostCenter, (int)(yearWeek / 100), (int)(yearWeek % 100), underuseQtyPerWeek, minQtyPerWeek, delQtyPerWeek );
				ccil.insertOrUpdateCostCenterInvoice( costCenterInvoiceLines, firstCostCenter, underuseQtyPerWeek);
			}
			
			// The remainder makes the weekly rows add up to the total: 10 − (5 + 1) = 4.
			long underuseQtyPerLastWeek = underuseTotalAmt - qtyAlreadyBilled;
			
			long minQtyPerLastWeek = 0;
			if (minQtysPerYearWeek.get(lastYearWeek) != null)
				minQtyPerLastWeek = (Long) minQtysPerYearWeek.get(lastYearWeek);
			long delQtyPerYearWeek = 0;
			if (delQtysPerYearWeek.get(lastYearWeek) != null)
				delQtyPerYearWeek =  (Long) delQtysPerYearWeek.get(lastYearWeek);

			ccrp.insertOrUpdateCostCenterReport_UnderuseUK( costCenterReportLines, firstCostCenter, (int)(lastYearWeek / 100), (int)(lastYearWeek % 100), underuseQtyPerLastWeek,  minQtyPerLastWeek, delQtyPerYearWeek);
			double notRoundAmount = 0;
			if(price != -999.0)
				notRoundAmount = ((underuseTotalAmt) * price) * (100-discount) / 100;
			ccil.insertOrUpdateCostCenterInvoice( costCenterInvoiceLines, firstCostCenter, 
					underuseQtyPerLastWeek, notRoundAmount, false);
			// The line quantity comes from processing the report rows at two extra decimals with
			// the price factor.
			double quantity = ccrp.processCostCenterReport( costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+ 2, plpc.getFinishingMethod().getPriceFactor());
 			double notRoundedAmount = 0;
 			if(price != -999.0)
 				notRoundedAmount = ccil.processCostCenterInvoice( costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+ 2, plpc.getFinishingMethod().getPriceFactor(), 1);
			
			InvoiceLineProduct invLine = createProductInvoiceLine(
					(InvoiceLineType) invoiceEntities.getInvoiceLineTypes().get(1), 
					invoiceHeader, 
					plpc.getProduct(), 
					plpc.getSizeDefinition(), 
					plpc.getFinishingMethod(), 
					plpc.getCustomCode(), 
					plpc.getCustomDescription(), 
					plpc.getBillingMethod(), 
					plpc.getSoilCountMethod(), 
					price, 				// Price 
					discount, 			// Discount
					quantity, 			// Quantity 
					0, 
					0L, 
					notRoundedAmount,	// NotRoundAmount
					plpc.getProcessBU_ID(), 
					0,
					"",
					plpc, 
					0,
					0.0
					); 
			
			invLine.setInvoiceLineSubType(6L);
			// The minimum recorded is the sum of the weekly minimums.
			invLine.setMinQuantity(sumAllMinQtys);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			
			rentQtyPerYearWeek.clear();
			rentQtyPerYearWeek = null;
			minQtysPerYearWeek.clear();
			minQtysPerYearWeek = null;
			delQtysPerYearWeek.clear();
			delQtysPerYearWeek = null;
		}
		else
		{
			custInvGen.write_debugMessage(3,"UNDERUSE Line not created; no rental quantities found in period: " 
																								+ startDateUnderUse + "," + endDateUnderUse);
		}

	}
	
	/** check if at current invoice the monthly underuse needs to be billed or not.
	 * returns true in case:
	 * - there is no invoice header
	 * - the invoice ends in the week that closes the month
	 */
	protected boolean shouldBillUnderUse(InvoiceHeader invoiceHeader)
	{
		if (invoiceHeader == null)
			return true;

		// Works from the first day of the week holding the invoice end.
		Date endDate = ABSUtil.getDateFirstDayOfWeek(invoiceHeader
				.getEndDate());
		int month1 = ABSUtil.getMonthNumber(endDate);
		int month2 = ABSUtil.getMonthNumber(ABSUtil.getDatePlusDays(endDate, 7));
		int month3 = ABSUtil.getMonthNumber(ABSUtil.getDatePlusDays(endDate, 14));
		// When that day and the days 7 and 14 later share one month, the month does not end in
		// this span and nothing is billed.
		if (month1 == month2 && month2 == month3 )
			return false;

		// Last day of the month holding that week start.
		Date lastDayOfMonth = ABSUtil.getDateLastDayOfMonth(endDate);
		int week1 = ABSUtil.getWeekNumber(lastDayOfMonth);
		int week2 = ABSUtil.getWeekNumber(invoiceHeader.getEndDate());
		
		// If the month's last day falls in the invoice's end week, bill when its ABS day of week
		// is 3 or more; if it falls in the following week, bill now when that day is below 3, so a
		// month ending early in a week is billed one invoice ahead.
		if (week1 == week2)
			{
			if(ABSUtil.getABSDayOfWeek(lastDayOfMonth) >= 3)
				return true;
			}
		else if(week1 == week2+1)
			{
			if(ABSUtil.getABSDayOfWeek(lastDayOfMonth) < 3)
				return true;
			}

		return false;
	}

	@Override
	protected void doGenerateDirectLines(ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// no direct lines for underuse
	}
}
