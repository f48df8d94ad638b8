package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

	protected ClientDeliveryNote latestClientDeliveryNote;

    protected long crtTemporarDummyID = 1;
	
    
    /**
     * Turns the delivery note lines in cdnLines that match plpc into product invoice lines on
     * invoiceHeader, one per budget code. Matched lines are taken out of cdnLines and added to
     * processedCDNLines. Nothing happens for a null or empty list.
     */
    protected void createSALES_Client_InvoiceLine(ProxyCallbackProgressListener proxyPL, 
    		ScheduledProcessLogFile logProcessing, 
    		InvoiceHeader invoiceHeader, 
    		ProductListPerCustomer plpc, 
			ArrayList cdnLines, ArrayList processedCDNLines,
			InventoryCategory ic,
			boolean dummyPLPC) throws ServerArchipelException
	{
		if (null == cdnLines || 0 == cdnLines.size())
			return;
		
		// Internal business unit handling is on only when the plant setting equals exactly 1.
		boolean checkInternalBusinessUnit = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "INTERNALBUSINESSUNIT") == 1;
		
		//statistics data
		double quantity = 0; 
		
		HashMap cprocessedHash = new HashMap(); //temporar list for the processed cdnlines, when create the product invoiceline
		InvoiceLine invLine; 
		Iterator it;
		
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		Hashtable costCenterInvoiceLinesPerBudget = new Hashtable();//used for weekly statistics
		Hashtable costCenterReportLinesPerBudget = new Hashtable();//used for weekly statistics
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList(); //this list is used to create the invoice line activities
	
		boolean useBudget = false;
		String budgetCode = "";
		// A budget is considered only with textile controlling on and a budget usage of 2. It also
		// needs a budget definition.
		if (hasTextileControlling && plpc.getBudgetUsage() ==2 && plpc.getCustomerBudegetDef() != null)
		{
				CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
				// use budget when budget is active at the end of the invoice period,
				//   budget is marked to be used for invoicing and
				//   product has merchandise type 3
    		if( ABSUtil.compareSQLDates( budget.getStartDate(), invoiceHeader.getEndDate() ) <= 0 
					 && ABSUtil.compareSQLDates( budget.getEndDate(), invoiceHeader.getEndDate() ) >= 0  
					 	&&	budget.isUsedForInvoicing()
					 		&& plpc.getProduct().getTypeOfMerchandise() == 3)    				  	
			{		
			 	useBudget = true;
			 }
		}	
		
		for (it = cdnLines.iterator();it.hasNext();)
		{
			ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();
			// Because && binds tighter than ||, a dummy PLPC accepts every line, whatever its
			// product and whether the PLPC is active on the delivery date.
			if(lineBelongToPLPC(plpc, cdnl.getProduct(), cdnl.getSizeDefinition(), cdnl.getFinishingMethod()) &&
				(plpc.isActive(cdnl.getClientDeliveryNote().getDeliveryDate())) || dummyPLPC)
			{
				DistributionPoint dp = pdClient.getDipAndCC(cdnl.getClientDeliveryNote().getClient().getID());
				
				if (hasWeekStatistics)
				{						
					// The budget code is reset for each line so that a code from the previous line
					// does not carry over.
					budgetCode=""; // by default considered not budget
					if(hasTextileControlling && useBudget)
					{
						if (cdnl.isNoDepartmentBudget())
							budgetCode="";
						else 
						{
							budgetCode=plpc.getCustomerBudegetDef().getCode();
							// verify the distributionpoint is considered budget for that PLPC
							if(budgetCode.equals(""))
								;
							else 
							{
								 // Distribution points in this list are exempt from the budget,
								 // and their lines are billed under "".
								 ArrayList<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
								 if(list == null)
									 ; // no exceptions for plpc then the dp is budget
								 else 
									for(PLPCDistribPointNoBudget plpcDistribPointNoBudget : list)
									{
										if ( dp.equals ( plpcDistribPointNoBudget.getDistributionPoint() ) )// the cdnline/dp is not considered budget
										{
											budgetCode="";
											break;
										}
									}	 
							}
						}
					}
					
					int year = ABSUtil.getYearNumberOfWeek(cdnl.getClientDeliveryNote().getDeliveryDate());
					int week = ABSUtil.getWeekNumber(cdnl.getClientDeliveryNote().getDeliveryDate());
					CostCenter cc = dp.getCostCenter();

					showDebugMessage(proxyPL, logProcessing, 3, 
   		  			"ClientDeliveryNoteLineID=" + cdnl.getID() + 
   		  			", countedAndScannedOut=" + (cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut()) + 
   		  			", countedAndScannedIn="  + (cdnl.getQtyCountedIn() +  cdnl.getQtyScannedIn()) +
   		  			", CostCenterID=" + cc.getID());  
					  
					// A setting of 0 bills on the quantities counted and scanned out, by delivery
					// week. Any other value bills on the quantities counted and scanned in, by the
					// batch's year and week.
					if (clientInvoicedBasedOn == 0)
					{
						insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, year, week, cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut(), budgetCode);
						insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut(), false, budgetCode);
					}
					else
					{
						insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, cdnl.getClientDeliveryNote().getBatch().getYear(), 
								cdnl.getClientDeliveryNote().getBatch().getWeek(), cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn(), budgetCode);
						insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn(), false, budgetCode);
					}
				}
				else
				{
					// Without week statistics, only a plain total quantity is gathered and no
					// per-budget cost center data is built.
					if (clientInvoicedBasedOn == 0)
						quantity += cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut();
					else
						quantity += cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn();						
				}
				
				if (checkInternalBusinessUnit || hasWeekStatistics)
				{
					if (clientInvoicedBasedOn == 0)
					{
						insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, 
								cdnl.getClientDeliveryNote().getProcessBU(), cdnl.getClientDeliveryNote().getDeliveryDate(), 
								cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut());
					}
					else
					{
						insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, 
								cdnl.getClientDeliveryNote().getProcessBU(), null,
								cdnl.getClientDeliveryNote().getBatch().getYear(), cdnl.getClientDeliveryNote().getBatch().getWeek(), 
								cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn(), false);
					}
				}
				
				//set als possible end date
				if(null == latestClientDeliveryNote || ABSUtil.compareSQLDates(latestClientDeliveryNote.getDeliveryDate(), cdnl.getClientDeliveryNote().getDeliveryDate()) < 0 )
				{
					latestClientDeliveryNote = cdnl.getClientDeliveryNote();
				}
				// Removing the line from the caller's list means a line matched by this PLPC is
				// never offered to a later PLPC in the same run.
				it.remove(); //it remove the processed line			
				// Matched lines are grouped by budget code, with "" for non-budget lines, so each
				// group can later be linked to the invoice line created for that budget.
				ArrayList cprocessed = (ArrayList)cprocessedHash.get(budgetCode);
				if(null != cprocessed)
					cprocessed.add(cdnl);
				else
				{
					cprocessed = new ArrayList();
					cprocessed.add(cdnl);
					cprocessedHash.put(budgetCode,cprocessed);
				}	
			}
		}
		
		//call create invoice line
		if ( (hasWeekStatistics && null != costCenterReportLinesPerBudget && 0 != costCenterReportLinesPerBudget.size())
			|| quantity > 0)
		{
			// repeat for each budget
			Iterator itCostCenterReportLinesPerBudget = costCenterReportLinesPerBudget.keySet().iterator();
			while (itCostCenterReportLinesPerBudget.hasNext()) 
			{
				 String budget = (String) itCostCenterReportLinesPerBudget.next();
				 costCenterReportLines = (ArrayList) costCenterReportLinesPerBudget.get(budget);
				 costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerBudget.get(budget);
				 double price=plpc.getCurrentPriceValue(4);
				 double discount=plpc.getCurrentDiscountValue(4);
				 double notRoundedAmount = 0;
				 if (null != costCenterReportLines && costCenterReportLines.size() > 0)
				 {
				 	// Cost center calculations use two more decimals than the invoice currency, so
				 	// rounding happens only once, on the final amounts.
				 	quantity = processCostCenterReport(costCenterReportLines, price, discount, 
						invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				 	if (price != -999.0)
				 	{
				 		notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, discount, 
							invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				 	}
				 	if 	(hasWeekStatistics)
				 	{
				 		processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, discount, 
				 			invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				 	}
				 }
				 else
				 {
					//use the normal price and discount
					notRoundedAmount = ABSUtil.round((price / (plpc.getFinishingMethod().getPriceFactor()))* (double)quantity * (100 - discount) / 100.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			 	 }
				 invLine = createProductInvoiceLine(proxyPL, logProcessing,
						invoiceLineTypes[5], 
						invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), 
						plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), 
						plpc.getSoilCountMethod(), price, discount, quantity, 0, 0L, notRoundedAmount, plpc.getProcessBU_ID(), 0, budget, plpc);
				 
				 // The counter lives on the instance, so temporary IDs stay unique across every
				 // call made by this generator.
				 invLine.setTemporarDummyID(crtTemporarDummyID++);
				
				 //put costcenterinvoicelines/costcenterreportlines on invoice line
				 invLine.setAllCostCenterReportLines(costCenterReportLines);
				 invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				 
				 if (hasWeekStatistics)
				 {
				 	//insert the invoice line activities where is needed					 	
				 	boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
				 	if (hasMoreBU)
				 	{
					 	createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
				 	}
				 }
				 if(ic != null)
				 {
				 	invLine.setInventoryCategoryCode(ic.getCategoryCode());
				 	invLine.setInventoryCategoryID(ic.getID());
				 }
				 //set the temporary invoiceline to the related cdnlines + set the price
				 ArrayList cprocessed = (ArrayList)cprocessedHash.get(budget);
				 if(null != cprocessed)
				 {
					for (it = cprocessed.iterator();it.hasNext();)
					{
						ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();
						cdnl.setInvoiceLine(invLine);
						// A price of -999.0 means no price is set. It is stored as null on the
						// delivery line instead of as a number.
						cdnl.setPrice(price == -999.0 ? null : Double.valueOf(price));
						processedCDNLines.add(cdnl);
					}
				 }
				 boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
	 			 // hasMoreBU is computed again here because this block runs with or without week
	 			 // statistics.
	 			 if (null != invoiceLineActivitiesPerProcBU && invoiceLineActivitiesPerProcBU.size() >= 1)
				 {
				 	//already created at invLine 
				 	//filter the lines to create
				 	InvoiceLineActivity ilA = null; //used for last invline activity
				 	double sumAmount = 0;
				 	for (it = invoiceLineActivitiesPerProcBU.iterator();it.hasNext();)
				 	{
					 	ilA = (InvoiceLineActivity)it.next();
					 	// With only one processing business unit, and that unit being the
					 	// invoicing one, the activity is dropped because it adds nothing beyond
					 	// the invoice line itself.
					 	if (!hasMoreBU && 
						 	invoiceHeader.getInvoiceBusinessUnit() != null && 
							ilA.getProcessingBusinessUnit().getID() == invoiceHeader.getInvoiceBusinessUnit().getID())
					 	{
							it.remove();
						 	continue;
					 	}
						// Without a price, activities get a zero amount and stay out of sumAmount.
						if ( price != -999.0 ) {
							ilA.setAmount(	ABSUtil.round( price * (double)ilA.getBilledQty()
											* (100 - discount) / 100.0, 
											invoiceHeader.getCurrency().getInvoiceAmountDecimals()) );
							sumAmount += ilA.getAmount();
						} else
						{
							ilA.setAmount(0);
						}
					 	ilA.setInvoiceLine(invLine);
					}
				 	// Each activity amount is rounded separately, so their sum can drift from the
				 	// invoice line amount. The difference goes onto the last activity so the
				 	// activities add up exactly. For example, a line of 10.00 split three ways as
				 	// 3.33 + 3.33 + 3.33 leaves the last activity at 3.34.
				 	if(ilA != null)	
					ilA.setAmount(ABSUtil.round(ilA.getAmount() + (invLine.getAmount() - sumAmount), 
						invoiceHeader.getCurrency().getInvoiceAmountDecimals())); //add the invLine ammount difference to the last invline activities.
				 	invLine.setAllInvoiceLineActivities(invoiceLineActivitiesPerProcBU);
				 }
			}
		}
		costCenterReportLines=null;
		costCenterInvoiceLines=null;
	}

    /**
     * Decides whether under-use is billed for the invoiced week. The answer depends on where the
     * month end falls relative to that week. A null header always returns true.
     */
    protected boolean shouldBillUnderUse(InvoiceHeader invoiceHeader)
    {
    	if(invoiceHeader == null)
    		return true;
    	
    	// Snapping to the first day of the week makes the month checks below independent of the
    	// weekday of the end date.
    	Date endDate = ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getEndDate());
    	int crtMonth = ABSUtil.getMonthNumber(endDate);
    	// If the week start and the dates 7 and 14 days later all fall in the same month, no month
    	// end is near and the method returns false. For example, a week starting on the 3rd gives
    	// the 10th and the 17th, all in one month.
    	int month7 = ABSUtil.getMonthNumber(ABSUtil.getDatePlusDays(endDate, 7));
    	int month14 = ABSUtil.getMonthNumber(ABSUtil.getDatePlusDays(endDate, 14));
    	    	
    	if( !(crtMonth == month7 && month7 == month14) ) {
        	Date lastdayMonth = ABSUtil.getDateLastDayOfMonth(endDate);
        	int lastweekMonth = ABSUtil.getWeekNumber(lastdayMonth);
        	int week = ABSUtil.getWeekNumber(invoiceHeader.getEndDate());

        	// The month end falls inside the invoiced week, and it counts only when it is on ABS
        	// day 3 or later.
        	if (lastweekMonth == week) {
        		// the last day of the month falls in the invoiced week

        		if(ABSUtil.getABSDayOfWeek(lastdayMonth) >= 3) {
        			return true;
        		}
        	}
        	else {
        		// The month end falls in the following week, on an ABS day before 3, so this week
        		// is taken as the month's last billable week.
        		if (lastweekMonth == week + 1 && ABSUtil.getABSDayOfWeek(lastdayMonth) < 3) {
        			return true;
        		}        		
        	}
    	}
    	
    	return false;
    }
 }
