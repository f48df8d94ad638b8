package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {
	protected long crtTemporarDummyID=1;

	protected void createRESIDENTIAL_WASHInvoiceLines(ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList cdnLines,
			ArrayList processedCDNLines,ArrayList custActivities) throws ServerArchipelException {
		ArrayList wPriceLists=pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 1,invoiceHeader.getEndDate(),true);
		ArrayList wDiscountLists=pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 1,invoiceHeader.getEndDate(),false);

		//wash product list
		if (plpcLines==null || plpcLines.size()==0) return;//no wash product list defined
		if (cdnLines==null || cdnLines.size()==0) return;//no client delivery notes
		ProductListPerCustomer plpc=null;
		Iterator it=plpcLines.iterator();
		//create invoice lines for one product (InvoiceLine (product line))
		while (it.hasNext()) {
			plpc=(ProductListPerCustomer)it.next();
			if (!plpc.shouldInvoice(26, 0)) continue;
			
			showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PLPC "+plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+plpc.getFinishingMethod().getCode());

			// A size code of "*" means the PLPC covers all sizes: dummy PLPCs are built from the
			// delivery note lines first and billed, which consumes those lines before the generic
			// PLPC itself is billed below.
			if (plpc.getSizeDefinition().getCode().equals("*")) {
				ArrayList dummyPLPCs=getDummyPLPCLinesFromCDNLines(proxyPL,logProcessing,invoiceHeader, plpc, cdnLines, wPriceLists, wDiscountLists);
				if (dummyPLPCs!=null) {
					Iterator itDummy=dummyPLPCs.iterator();
					while(itDummy.hasNext()) {
						ProductListPerCustomer dummyPLPC=(ProductListPerCustomer)itDummy.next();
						createRESIDENTIAL_WASHInvoiceLine(proxyPL,logProcessing,invoiceHeader, dummyPLPC, cdnLines, processedCDNLines, false);
					}
				}
			}
			
			// The price is looked up with price type 4 when price usage is 1, otherwise with type
			// 1, and is stored in slot 1, the slot read back when the invoice line is built.
			plpc.setCurrentPrice(1, pdPrices.findWashPrice(plpc.getPriceUsage()==1?4:1,invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(),false,plpc.getID()));// search for price (INVOICE)
			plpc.setCurrentDiscount(1, pdPrices.findDiscount(1,wDiscountLists, plpc, invoiceHeader.getEndDate(), plpc.getProduct()!=null && plpc.getProduct().getTypeOfMerchandise()!=1));

			createRESIDENTIAL_WASHInvoiceLine(proxyPL,logProcessing,invoiceHeader, plpc, cdnLines, processedCDNLines, false);
		}
		
		//from cdn add PRODUCTS not in PLPC
		ProductListPerCustomer dummyPLPC=getDummyPLPCfromCDN(cdnLines,invoiceHeader.getCustomer(),invoiceHeader.getEndDate(),wPriceLists,wDiscountLists,5,custActivities);
		// This loop only ends because each matching createRESIDENTIAL_WASHInvoiceLine call removes
		// lines from cdnLines; when the returned PLPC has customer ID -1 nothing is removed here,
		// so getDummyPLPCfromCDN must stop returning it on its own or the loop never ends.
		while (dummyPLPC!=null) {
			if(dummyPLPC.getCustomerID()==-1l){
				showDebugMessage(proxyPL, logProcessing, 2, "PRODUCT "+dummyPLPC.getProduct().getCode()+", "+dummyPLPC.getSizeDefinition().getCode()+", "+dummyPLPC.getFinishingMethod().getCode()+" "+
						"will not be invoiced: Activity is separate or with different frequency");
			}else{
				showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PRODUCTS NOT IN PLPC "+dummyPLPC.getProduct().getCode()+", "+dummyPLPC.getSizeDefinition().getCode()+", "+dummyPLPC.getFinishingMethod().getCode());

				createRESIDENTIAL_WASHInvoiceLine(proxyPL,logProcessing,invoiceHeader, dummyPLPC, cdnLines,processedCDNLines, true);
			}
			dummyPLPC=getDummyPLPCfromCDN(cdnLines,invoiceHeader.getCustomer(),invoiceHeader.getEndDate(),wPriceLists,wDiscountLists,5,custActivities);
		}
	}
				
	protected void createRESIDENTIAL_WASHInvoiceLine(ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,ArrayList cdnLines,ArrayList processedCDNLines,boolean dummyPlpc) throws ServerArchipelException {
		if (cdnLines==null || cdnLines.size()==0) return;//no client delivery notes
		
		ArrayList costCenterReportLines=new ArrayList();
		ArrayList costCenterInvoiceLines=new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU=new ArrayList();
		
		Hashtable costCenterInvoiceLinesPerBudget=new Hashtable();
		Hashtable costCenterReportLinesPerBudget=new Hashtable();
		
		ClientDeliveryNoteLine cdnl=null;
		boolean useBudget=false;
		//first we see if we have a budget defined for this plpc
		if (plpc.getBudgetUsage()==2 && plpc.getCustomerBudegetDef()!=null) {
			CustomerBudgetDefinition budget=plpc.getCustomerBudegetDef();
			if (ABSUtil.compareSQLDates(budget.getStartDate(),invoiceHeader.getEndDate())<=0 && ABSUtil.compareSQLDates(budget.getEndDate(),invoiceHeader.getEndDate())>=0 && budget.isUsedForInvoicing()) useBudget=true;
		}
		
		HashMap cprocessedHash=new HashMap();//processed delivery note lines per budget code
		Iterator it=cdnLines.iterator();
		DistributionPoint dp;
		CostCenter cc;
		while(it.hasNext()){
			cdnl=(ClientDeliveryNoteLine)it.next();
			// A line is taken only if it matches the PLPC's product, size and finishing method and
			// either the PLPC was active on the delivery date or the PLPC is a dummy, since dummy
			// PLPCs are billed regardless of their active period.
			if (lineBelongToPLPC(plpc, cdnl.getProduct(), cdnl.getSizeDefinition(), cdnl.getFinishingMethod()) && (plpc.isActive(cdnl.getClientDeliveryNote().getDeliveryDate()) || dummyPlpc)){
				dp=pdClient.getDipAndCC(cdnl.getClientDeliveryNote().getClient().getID());
				cc=dp.getCostCenter();
				showDebugMessage(proxyPL, logProcessing, 3, "ClientDeliveryNoteLineID="+cdnl.getID()+", CostCenterID="+cc.getID());
				int year=ABSUtil.getYearNumberOfWeek(cdnl.getClientDeliveryNote().getDeliveryDate());
				int week=ABSUtil.getWeekNumber(cdnl.getClientDeliveryNote().getDeliveryDate());
				
				// An empty budget code groups every unbudgeted line under one invoice line; each
				// non-empty code gets its own invoice line further down.
				String budgetCode="";
				if (useBudget){
					//see if client needs budget, in that case we do not use budget department here
					if (cdnl.isNoDepartmentBudget()){
						budgetCode="";
					}else{
						//a distribution point listed without budget does not use the budget
						budgetCode=plpc.getCustomerBudegetDef().getCode();				
						if (!budgetCode.equals("")){
							ArrayList<PLPCDistribPointNoBudget> list=plpc.getAllPLPCDistribPointNoBudget();
							if (list!=null){
								Iterator iterator = list.iterator();
								while (iterator.hasNext()) {
									PLPCDistribPointNoBudget plpcDistribPointNoBudget = (PLPCDistribPointNoBudget) iterator.next();
									// A distribution point listed as having no budget falls back
									// to the empty code even when the PLPC budget applies.
									if (dp.equals(plpcDistribPointNoBudget.getDistributionPoint())){
										budgetCode="";
										break;
									}
								}
							}
						}
					}					
				}
				
				// When clientInvoicedBasedOn is 0, quantities are the counted plus scanned items
				// going out and are reported by the week of the delivery date; otherwise they are
				// the counted plus scanned items coming in, reported by the batch year and week.
				if (clientInvoicedBasedOn==0){
					insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget,cc, year, week, cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut(), budgetCode);
					insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget,cc, cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut(),false, budgetCode);
				}else{
					insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget,cc, cdnl.getClientDeliveryNote().getBatch().getYear(), cdnl.getClientDeliveryNote().getBatch().getWeek(), cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn(), budgetCode);
					insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget,cc, cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn(), false, budgetCode);
				}
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, 
						cdnl.getClientDeliveryNote().getProcessBU(), 
						cdnl.getClientDeliveryNote().getDeliveryDate(), 
						clientInvoicedBasedOn==0?cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut():cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn());
				// Removing the line from cdnLines through the iterator is what keeps it from being
				// billed again by a later PLPC, a dummy PLPC or the "products not in PLPC" pass;
				// without it the same delivery note line could end up on two invoice lines.
				it.remove();
				cdnl.setCostCenter(cc);
				ArrayList cprocessed=(ArrayList)cprocessedHash.get(budgetCode);
				if (cprocessed!=null){
					cprocessed.add(cdnl);
				}else{
					cprocessed=new ArrayList();
					cprocessed.add(cdnl);
					cprocessedHash.put(budgetCode,cprocessed);
				}
			}
		}
		// If no delivery note line matched, no invoice line is created for this PLPC.
		if (costCenterReportLinesPerBudget==null || costCenterReportLinesPerBudget.size()==0) return;
		double price,discount,quantity,notRoundedAmount;	
		Iterator itCostCenterReportLinesPerBudget=costCenterReportLinesPerBudget.keySet().iterator();
		while(itCostCenterReportLinesPerBudget.hasNext()){
			String budget=(String)itCostCenterReportLinesPerBudget.next();
			costCenterReportLines=(ArrayList)costCenterReportLinesPerBudget.get(budget);
			costCenterInvoiceLines=(ArrayList)costCenterInvoiceLinesPerBudget.get(budget);
			price=plpc.getCurrentPriceValue(1);
			discount=plpc.getCurrentDiscountValue(1);
			// Amounts are worked at two more decimals than the currency's invoice precision, for
			// example 4 decimals for a currency invoiced with 2, so rounding happens later.
			quantity=processCostCenterReport(costCenterReportLines,price,discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor());
			notRoundedAmount=0;
			// A price of -999 means no price was found: the amount stays 0 and the delivery note
			// lines get a null price.
			if (price!=-999) notRoundedAmount=processCostCenterInvoice(costCenterInvoiceLines,price,discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor());
	
			// The per-business-unit activity list covers every budget code of this PLPC, so it is
			// recomputed and attached to each budget's invoice line.
			processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU,price,discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor());
			
			InvoiceLine invLine=createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[26], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), 
					plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), 
					price,discount,quantity,0,0L,notRoundedAmount,plpc.getProcessBU_ID(), 0, budget,plpc);
			// Each generated line gets a fresh temporary ID from this per-generator counter, so
			// lines can be told apart before they are saved.
			invLine.setTemporarDummyID(this.crtTemporarDummyID++);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			boolean hasMoreBU=hasMoreBU(invoiceLineActivitiesPerProcBU);
			if (hasMoreBU) createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
			ArrayList cprocessed=(ArrayList)cprocessedHash.get(budget);
			if (cprocessed!=null && cprocessed.size()>0){
				it=cprocessed.iterator();
				long processBU_ID=-1;
				while (it.hasNext()) {
					cdnl=(ClientDeliveryNoteLine)it.next();
					cdnl.setInvoiceLine(invLine);
					cdnl.setPrice(price==-999?null:price);			
					processedCDNLines.add(cdnl);
					// The processing business unit is taken from the first line whose ID is
					// neither -1 nor 0; once a real ID is found it is kept.
					if (processBU_ID==-1 || processBU_ID==0) processBU_ID=cdnl.getClientDeliveryNote().getProcessBU().getID(); 
				}
				invLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
			}
		}		
		costCenterReportLines=null;	costCenterInvoiceLines=null;	cprocessedHash=null;
	}
	
	/**
	 * Same flow as createRESIDENTIAL_WASHInvoiceLines, but the price and discount lists come from
	 * the caller and clientCategoryID is passed through to each line.
	 */
	protected void createRESIDENTIAL_WASH_Client_InvoiceLines(ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList cdnLines,
			ArrayList processedCDNLines, ArrayList wPriceLists, ArrayList wDiscountLists,ArrayList custActivities,long clientCategoryID) throws ServerArchipelException {
		//wash product list
		if (plpcLines==null || plpcLines.size()==0) return;//no wash product list defined
		if (cdnLines==null || cdnLines.size()==0) return;//no client delivery notes
		ProductListPerCustomer plpc=null;
		//create invoice lines for one product (InvoiceLine (product line))
		Iterator it=plpcLines.iterator();
		while (it.hasNext()) {
			plpc=(ProductListPerCustomer)it.next();
			if (!plpc.shouldInvoice(26, 0)) continue;
			
			showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PLPC "+plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+plpc.getFinishingMethod().getCode());

			if (plpc.getSizeDefinition().getCode().equals("*")) {
				ArrayList dummyPLPCs=getDummyPLPCLinesFromCDNLines(proxyPL,logProcessing,invoiceHeader, plpc, cdnLines, wPriceLists, wDiscountLists);
				if (dummyPLPCs!=null) {
					Iterator itDummy=dummyPLPCs.iterator();
					while(itDummy.hasNext()) {
						ProductListPerCustomer dummyPLPC=(ProductListPerCustomer)itDummy.next();
						createRESIDENTIAL_WASH_Client_InvoiceLine(proxyPL,logProcessing,invoiceHeader, dummyPLPC, cdnLines, processedCDNLines, clientCategoryID, false);
					}
				}
			}
			
			plpc.setCurrentPrice(1, pdPrices.findWashPrice(plpc.getPriceUsage()==1?4:1,invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(),false,plpc.getID()));// search for price (INVOICE)
			plpc.setCurrentDiscount(1, pdPrices.findDiscount(1,wDiscountLists, plpc, invoiceHeader.getEndDate(),plpc.getProduct()!=null && plpc.getProduct().getTypeOfMerchandise()!=1));

			createRESIDENTIAL_WASH_Client_InvoiceLine(proxyPL,logProcessing,invoiceHeader, plpc, cdnLines, processedCDNLines, clientCategoryID, false);
		}
		
		//from cdn add PRODUCTS not in PLPC
		ProductListPerCustomer dummyPLPC=getDummyPLPCfromCDN(cdnLines,invoiceHeader.getCustomer(),invoiceHeader.getEndDate(),wPriceLists,wDiscountLists,5,custActivities);
		while (dummyPLPC!=null) {
			if(dummyPLPC.getCustomerID()==-1l){
				showDebugMessage(proxyPL, logProcessing, 2, "PRODUCT "+dummyPLPC.getProduct().getCode()+", "+dummyPLPC.getSizeDefinition().getCode()+", "+dummyPLPC.getFinishingMethod().getCode()+" "+
						"will not be invoiced: Activity is separate or with different frequency");
			}else{
				showDebugMessage(proxyPL, logProcessing, 2, "PROCESS PRODUCTS NOT IN PLPC "+dummyPLPC.getProduct().getCode()+", "+dummyPLPC.getSizeDefinition().getCode()+", "+dummyPLPC.getFinishingMethod().getCode());

				createRESIDENTIAL_WASH_Client_InvoiceLine(proxyPL,logProcessing,invoiceHeader, dummyPLPC, cdnLines,
						processedCDNLines, clientCategoryID, true);
			}
			// Termination relies on the same line removal as the loop above.
			dummyPLPC=getDummyPLPCfromCDN(cdnLines,invoiceHeader.getCustomer(),invoiceHeader.getEndDate(),wPriceLists,wDiscountLists,5,custActivities);
		}
	}

}
