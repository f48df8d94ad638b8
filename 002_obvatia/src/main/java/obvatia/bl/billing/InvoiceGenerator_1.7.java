package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance{

	protected long crtTemporarDummyID=1;

	protected ClientDeliveryNote latestClientDeliveryNote;
	protected boolean customerIsCappedClientInvoice;
	protected Hashtable allInventoryCategory;

	protected void createRESIDENTIAL_WASH_Client_InvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList cdnLines, ArrayList processedCDNLines, long clientCategoryID, boolean dummyPLPC)
	throws ServerArchipelException {
		if (cdnLines==null || cdnLines.size()==0)
			return;
		double	quantity = 0;
		HashMap cprocessedHash = new HashMap();
		ArrayList allProcessedCDN = new ArrayList();

		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		Hashtable costCenterInvoiceLinesPerBudget = new Hashtable();
		Hashtable costCenterReportLinesPerBudget = new Hashtable();
		InventoryCategory ic = null;
		boolean useBudget = false;
		if (hasTextileControlling){
			// budget usage 2: budget taken from the customer budget definition
			if (plpc.getBudgetUsage()==2 && plpc.getCustomerBudegetDef()!=null){
				CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
				// The budget applies only if its validity range covers the invoice end date, with
				// both ends inclusive.
				if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate())<=0 && ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate())>=0)
					useBudget=true;
			}
		}
		long processBU_ID=-1;
		InvoiceLine invLine = null;
		// -999 marks "no price found". It is checked before computing amounts and turns into a
		// null price on the delivery note lines.
		double price=-999,discount=0;
		for (Iterator it = cdnLines.iterator(); it.hasNext(); ){
			ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();
			String budgetCode = "";
			if (lineBelongToPLPC(plpc, cdnl.getProduct(), cdnl.getSizeDefinition(), cdnl.getFinishingMethod()) &&
					(plpc.isActive(cdnl.getClientDeliveryNote().getDeliveryDate()) || dummyPLPC)){
				// Takes the process BU of the first matching line. 0 is treated as unset like -1,
				// so a later line can still fill it.
				if (processBU_ID==-1 || processBU_ID==0)
					processBU_ID = cdnl.getClientDeliveryNote().getProcessBU().getID();
				if (hasWeekStatistics){
					DistributionPoint dp = pdClient.getDipAndCC(cdnl.getClientDeliveryNote().getClient().getID());
					if (hasTextileControlling && useBudget){
						if (cdnl.isNoDepartmentBudget()){
							budgetCode = "";
						}else{
							budgetCode = plpc.getCustomerBudegetDef().getCode();
						}
						// A distribution point in the PLPC's no-budget list overrides the budget
						// code, and the first match is enough.
						if (!budgetCode.equals("")){
							ArrayList list = plpc.getAllPLPCDistribPointNoBudget();
							if (list!=null){
								for (Iterator it2 = list.iterator(); it2.hasNext(); ){
									PLPCDistribPointNoBudget plpcDistribPointNoBudget = (PLPCDistribPointNoBudget) it2.next();
									if (dp.equals(plpcDistribPointNoBudget.getDistributionPoint())){
										budgetCode = "";
										break;
									}
								}
							}
						}
					}
					int year = ABSUtil.getYearNumberOfWeek(cdnl.getClientDeliveryNote().getDeliveryDate());
					int week = ABSUtil.getWeekNumber(cdnl.getClientDeliveryNote().getDeliveryDate());
					CostCenter cc = dp.getCostCenter();
					showDebugMessage(proxyPL, logProcessing, 3, "ClientDeliveryNoteLineID="+cdnl.getID()+", countedAndScannedOut="+(cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut())+", countedAndScannedIn="+(cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn())+", CostCenterID="+cc.getID());
					// 0: invoiced on the quantities sent out, otherwise on the quantities received
					if (clientInvoicedBasedOn==0){
						insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, year, week, cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut(),budgetCode);
						insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut(), false,budgetCode);
					}else{
						insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, cdnl.getClientDeliveryNote().getBatch().getYear(), cdnl.getClientDeliveryNote().getBatch().getWeek(), cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn(),budgetCode);
						insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn(), false,budgetCode);
					}
					insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, cdnl.getClientDeliveryNote().getProcessBU(),
							cdnl.getClientDeliveryNote().getDeliveryDate(),
							 clientInvoicedBasedOn==0?
									 (double)(cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut()):cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn());

				}else
					quantity += clientInvoicedBasedOn==0?cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut():cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn();
				// Tracks the most recently delivered note across all calls, because the field is
				// never reset in this method. On equal dates the first one seen is kept.
				if (latestClientDeliveryNote==null || ABSUtil.compareSQLDates(latestClientDeliveryNote.getDeliveryDate(), cdnl.getClientDeliveryNote().getDeliveryDate())<0)
					latestClientDeliveryNote = cdnl.getClientDeliveryNote();
				// Consumes the matched line from the caller's list, so later PLPCs and the
				// dummy-PLPC pass in createSALES_Client_InvoiceLines never see it again. Removal
				// goes through the iterator; calling cdnLines.remove here would throw
				// ConcurrentModificationException.
				it.remove();
				allProcessedCDN.add(cdnl);
				// Lines are grouped by budget code so each invoice line created per budget below
				// gets only its own delivery note lines. Lines without a budget, including those
				// at an excluded distribution point, share the "" key.
				ArrayList cprocessed = (ArrayList)cprocessedHash.get(budgetCode);
				if (cprocessed!=null)
					cprocessed.add(cdnl);
				else{
					cprocessed = new ArrayList();
					cprocessed.add(cdnl);
					cprocessedHash.put(budgetCode, cprocessed);
				}
			}
		}
		//WEEK STATISTICS
		if (hasWeekStatistics && costCenterReportLinesPerBudget!=null && costCenterReportLinesPerBudget.size()!=0){
			for (Iterator itCostCenterReportLinesPerBudget = costCenterReportLinesPerBudget.keySet().iterator();itCostCenterReportLinesPerBudget.hasNext(); ){
				String budget = (String) itCostCenterReportLinesPerBudget.next();
				costCenterReportLines = (ArrayList) costCenterReportLinesPerBudget.get(budget);
				costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerBudget.get(budget);
				price = plpc.getCurrentPriceValue(1);
				discount = plpc.getCurrentDiscountValue(1);
				// This condition is always true inside this branch. The scale passed is the
				// invoice decimals + 2, e.g. 2 decimals gives intermediate amounts with 4
				// decimals.
				if (hasWeekStatistics)
					processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				// The quantity is recomputed from the cost center report lines of this budget,
				// replacing the running total.
				quantity = processCostCenterReport(costCenterReportLines, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount=0;
				if (price!=-999)
					notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());


				invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[26], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, 0, 0, notRoundedAmount, processBU_ID, 0, budget, plpc);
				// Gives each generated line a unique temporary ID through the instance-wide
				// counter, which keeps increasing across calls.
				invLine.setTemporarDummyID(crtTemporarDummyID++);
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				if (hasWeekStatistics){
					// Per-BU activities are attached only when more than one processing BU took
					// part. A single BU is already carried by processBU_ID.
					boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
					if (hasMoreBU){
						createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,invLine);
					}
				}

				// The inventory category key is "<clientCategoryID>*0*<productID>". Note that ic
				// is not cleared between budgets, so a value found once stays for the later ones.
				if (invoiceHeader.getDocumentType()==3){
					if (customerIsCappedClientInvoice && allInventoryCategory!=null && allInventoryCategory.size()>0 && clientCategoryID>0)
						ic = (InventoryCategory)allInventoryCategory.get(clientCategoryID+"*"+0+"*"+plpc.getProduct().getID());
				}
				if (ic!=null){
					invLine.setInventoryCategoryID(ic.getID());
					invLine.setInventoryCategoryCode(ic.getCategoryCode());
				}

				ArrayList cprocessed = (ArrayList)cprocessedHash.get(budget);
				if (cprocessed!=null && cprocessed.size()>0){
					for (Iterator it = cprocessed.iterator(); it.hasNext(); ){
						ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();
						cdnl.setInvoiceLine(invLine);
						cdnl.setPrice(price==-999?null:Double.valueOf(price));
						processedCDNLines.add(cdnl);
					}
				}
			}
		}

		//END WEEK STATISTICS
		else if (quantity>0){
			price = plpc.getCurrentPriceValue(1);
			discount = plpc.getCurrentDiscountValue(1);
			double notRoundedAmount=0;
			// Only reached when quantity > 0. A non-positive total produces no invoice line, and
			// the consumed lines are not added to processedCDNLines.
			if (costCenterReportLines!=null && costCenterReportLines.size()>0){
				quantity = processCostCenterReport(costCenterReportLines, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				if (price!=-999)
					notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
			}else
				notRoundedAmount = ABSUtil.round(((double)price/plpc.getFinishingMethod().getPriceFactor())*(double)quantity*(100-discount)/100, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[26], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, 0, 0, notRoundedAmount, processBU_ID, 0,"", plpc);
			invLine.setTemporarDummyID(crtTemporarDummyID++);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

			if (invoiceHeader.getDocumentType()==3){
				if (customerIsCappedClientInvoice && allInventoryCategory!=null && allInventoryCategory.size()>0 && clientCategoryID>0)
					ic = (InventoryCategory)allInventoryCategory.get(clientCategoryID+"*"+0+"*"+plpc.getProduct().getID());
			}
			if (ic!=null){
				invLine.setInventoryCategoryID(ic.getID());
				invLine.setInventoryCategoryCode(ic.getCategoryCode());
			}
			for (Iterator it = allProcessedCDN.iterator(); it.hasNext(); ){
				ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();
				cdnl.setInvoiceLine(invLine);
				cdnl.setPrice(price==-999?null:Double.valueOf(price));
				processedCDNLines.add(cdnl);
			}
		}

		// Clears only the local references. The invoice line keeps the lists that were set on it.
		costCenterReportLines = null;
		costCenterInvoiceLines = null;
	}

	/**
	 * Creates the sales invoice lines for the customer's product list and then for
	 * delivered products that are not in that list.
	 */
	protected void createSALES_Client_InvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList cdnLines, ArrayList processedCDNLines, ArrayList wPriceLists, ArrayList wDiscountLists, ArrayList custActivities, long clientCategoryID)
	throws ServerArchipelException {
		if (plpcLines==null || plpcLines.size()==0)
			return;
		if (cdnLines==null || cdnLines.size()==0)
			return;
		ProductListPerCustomer plpc=null;
		InventoryCategory ic = null;
		if (invoiceHeader.getDocumentType()==3){
			if (customerIsCappedClientInvoice && allInventoryCategory!=null && allInventoryCategory.size()>0 && clientCategoryID>0)
				ic = (InventoryCategory)allInventoryCategory.get(clientCategoryID+"*"+3+"*-1");
		}
		for (Iterator it=plpcLines.iterator(); it.hasNext(); ){
			plpc = (ProductListPerCustomer)it.next();
			// Skips PLPCs that should not be invoiced for invoice type 5 at this moment.
			if (!plpc.shouldInvoice(5, 0))
				continue;
			showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PLPC "+plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+plpc.getFinishingMethod().getCode());
			// A size of "*" is a wildcard. Dummy PLPCs per concrete size are built from the
			// delivered lines and invoiced first, and after that the wildcard PLPC itself is
			// processed as well.
			if (plpc.getSizeDefinition().getCode().equals("*")){
				ArrayList dummyPLPCs = getDummyPLPCLinesFromCDNLines(proxyPL, logProcessing, invoiceHeader, plpc, cdnLines, wPriceLists, wDiscountLists);
				if (dummyPLPCs!=null){
					for (Iterator itDummy = dummyPLPCs.iterator(); itDummy.hasNext(); ){
						ProductListPerCustomer dummyPLPC = (ProductListPerCustomer)itDummy.next();
						createSALES_Client_InvoiceLine(proxyPL, logProcessing, invoiceHeader, dummyPLPC, cdnLines, processedCDNLines, ic, false);
					}
				}
			}
			// The current sales price and discount are stored in slot 4 of the PLPC before the
			// line is created, which reads them from there.
			plpc.setCurrentPrice(4, pdPrices.findSalesPrice(invoiceHeader.getCustomer().getID(), plpc, invoiceHeader.getStartDate(), invoiceHeader.getEndDate()));
			plpc.setCurrentDiscount(4, pdPrices.findDiscount(4, wDiscountLists, plpc, invoiceHeader.getEndDate(), (plpc.getProduct()!=null && plpc.getProduct().getTypeOfMerchandise()!=1)));

			createSALES_Client_InvoiceLine(proxyPL, logProcessing, invoiceHeader, plpc, cdnLines, processedCDNLines, ic, false);

		}
		// Loops until no dummy PLPC can be built. Each pass must consume delivery note lines or
		// set them aside, or the same PLPC comes back and the loop never ends.
		for (plpc = getDummyPLPCfromCDN(cdnLines, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(), wPriceLists, wDiscountLists, 5, custActivities); 
			plpc!=null; plpc = getDummyPLPCfromCDN(cdnLines, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(), wPriceLists, wDiscountLists, 5, custActivities)){
			// A customer ID of -1 marks a product whose activity has a different frequency, so it
			// is logged and not invoiced.
			if (plpc.getCustomerID()==-1){
				showDebugMessage(proxyPL, logProcessing, 2, "PRODUCT "+plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+plpc.getFinishingMethod().getCode()+" "+"will not be invoiced: Activity with different frequency");
				continue;
			}
			else
				showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PRODUCTS NOT IN PLPC "+plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+plpc.getFinishingMethod().getCode());
			createSALES_Client_InvoiceLine(proxyPL, logProcessing, invoiceHeader, plpc, cdnLines, processedCDNLines, ic, true);
			continue;

		}
	}

	/**
	 * Returns true when the activities name at least two different processing BUs. As a side
	 * effect, activities without a BU get the session's current BU.
	 */
	protected boolean hasMoreBU(ArrayList invoiceLineActivitiesPerProcBU){
		if (invoiceLineActivitiesPerProcBU==null)
			return false;
		Iterator it = invoiceLineActivitiesPerProcBU.iterator();
		InvoiceLineActivity ilA=null;
		BusinessUnit procBU=null;
		boolean hasMore=false;
		while (it.hasNext()){
			ilA = (InvoiceLineActivity)it.next();
			if (ilA.getProcessingBusinessUnit()==null)
				ilA.setProcessingBusinessUnit(session.getCurrentBusinessUnit());
			if (procBU==null)
				procBU = ilA.getProcessingBusinessUnit();
			else
				if (procBU.getID()!=ilA.getProcessingBusinessUnit().getID())
					hasMore=true;
		}
		return hasMore;
	}


	/**
	 * The list must not be empty: it[next] throws NoSuchElementException otherwise. Returns the BU
	 * of the first activity only.
	 */
	protected BusinessUnit getUniqueProcessBU(ArrayList invoiceLineActivitiesPerProcBU){
		Iterator it = invoiceLineActivitiesPerProcBU.iterator();
		InvoiceLineActivity ilA = (InvoiceLineActivity)it.next();
		BusinessUnit procBU = ilA.getProcessingBusinessUnit();
		return procBU;
	}
}
