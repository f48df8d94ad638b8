package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/** The Class InvoiceGenerator_1. */
@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance{

	
	
	/**
	 * Creates the prep charge and emblem invoice lines.
	 *
	 * @param proxyPL the progress listener
	 * @param logProcessing the process log file
	 * @param invoiceHeader the invoice header
	 * @param issueLines the issue lines
	 * @param emblemHistories the emblem histories
	 * @param customer the customer
	 * @throws ServerArchipelException the server archipel exception
	 */
	protected void createEMBLEMInvoiceLines(ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader,ArrayList issueLines, ArrayList emblemHistories,Customer customer) throws ServerArchipelException
	{
		// The method returns early only when both lists are empty; either one alone is still
		// processed.
		if (issueLines==null || issueLines.size()==0)
			if (emblemHistories==null || emblemHistories.size()==0)
				return;
		
		if (issueLines!=null && issueLines.size()!=0)
		{
		ArrayList distinctCostCenters = new ArrayList();
		
		double billQty=0;
		
		double amount=0;
		// Prep charges are free until the customer's active date plus its no-prep-charge days;
		// earlier lines get status 4 below.
		Date endFreeDate = ABSUtil.getDatePlusDays(invoiceHeader.getCustomer().getDateActive(), invoiceHeader.getCustomer().getDaysNoPrepCharge());
		showDebugMessage(proxyPL,logProcessing,2,"End Free Date=" + endFreeDate);
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		boolean priceNull=false;
		BusinessUnit processBU=null;
		IPOPrice poPrice;
		double price;
		Iterator it = issueLines.iterator();
		while (it.hasNext())
		{
			IssueHistory ih = (IssueHistory)it.next();
			if (processBU==null)
				processBU=ih.getProcessBusinessUnit();
			// A line without a reason code is priced with reason ID -1.
			poPrice = pdCustomerPrepCharge.getActualPrice(invoiceHeader.getCustomer().getID(),invoiceHeader.getEndDate(),ih.getReasonCode()==null?-1:ih.getReasonCode().getID());
			// -999 marks a missing prep-charge price; it is kept only where the status branches
			// below leave it unchanged.
			price=poPrice==null?-999:poPrice.getPrice();	
			// issue lines with status 1 or 2 keep their status
			if (ih.getIssueStatus()==1 ||ih.getIssueStatus()==2)
			{
				// Lines with status 1 or 2 keep their status, but a missing price is stored as 0
				// instead of -999.
				if (poPrice==null)
					price=0;	
			}
			else
			{
				// Status assignment order matters: a disallowed reason (3) wins over the free
				// period (4), which wins over a missing price (5). Only a status 0 line can become
				// 3.
				if (ih.getReasonCode().isAllowPrepCharges()==false&&ih.getIssueStatus()==0)
					ih.setIssueStatus(3);
				else
				if (ABSUtil.compareSQLDates(exportProteus==false?ih.getAssignDate():ih.getInCircDate() ,endFreeDate)<0)
					ih.setIssueStatus(4);
				else
					if (poPrice==null)
						ih.setIssueStatus(5);
					else //price is fine: reset a status 5 line to status 0
						if (ih.getIssueStatus()==5)
							ih.setIssueStatus(0);
			}

			// A status 3 line with no price stores 0 rather than -999.
			if (ih.getIssueStatus()==3&&poPrice==null)
				price=0;
			ih.setPrepCharge(price);
			// Without a price the amount is 0; otherwise price times quantity, rounded to the
			// currency's decimals. Example: 1.25 * 3 with 2 decimals gives 3.75.
			ih.setAmount(poPrice==null?0:ABSUtil.round(price*ih.getQuantity(),invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			showDebugMessage(proxyPL,logProcessing,6,"IssueHistoryID=" + ih.getID() + ", QTY=" + ih.getQuantity()+ ", price=" + price + ", ReasonCodeID=" + (ih.getReasonCode()==null?-999:ih.getReasonCode().getID())  + ", STATUS=" + ih.getIssueStatus()+ ", ASSIGNDATE=" + (exportProteus==false?ih.getAssignDate():ih.getInCircDate())	+ " ON BusinessUnit_ID= " + processBU.getID());
			// Only status 0 lines are billed and added to the cost-center and business-unit
			// aggregates.
			if (ih.getIssueStatus()==0)
			{
				insertOrUpdateCostCenterReport(costCenterReportLines,ih.getDistributionPoint().getCostCenter(),ABSUtil.getYearNumberOfWeek(exportProteus==false?ih.getAssignDate():ih.getInCircDate()),ABSUtil.getWeekNumber(exportProteus==false?ih.getAssignDate():ih.getInCircDate()),ih.getQuantity(),ih.getAmount());
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines,ih.getDistributionPoint().getCostCenter(),ih.getQuantity(),ih.getAmount());
				// The cost center is passed only when invoices are split per cost center (2), so
				// activities can be extracted per cost center later. The week here always comes
				// from the assign date.
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, ih.getProcessBusinessUnit(), invoiceHeader.getCustomer().getSplitInvoices()!=2?null:ih.getDistributionPoint().getCostCenter(), ABSUtil.getYearNumberOfWeek(ih.getAssignDate()), ABSUtil.getWeekNumber(ih.getAssignDate()), ih.getQuantity(), ih.getAmount());
				amount+=ih.getAmount();
				billQty+=ih.getQuantity();
				if (existsCostCenter(distinctCostCenters,ih.getDistributionPoint().getCostCenter().getID())==false)
					distinctCostCenters.add(ih.getDistributionPoint().getCostCenter());
			}
			// One unpriced line is enough to flag the whole prep-charge invoice line with price
			// -999.
			if (price==-999)
				priceNull=true;
		}
		// Split mode 2 gives one invoice line per distinct cost center; any other value gives a
		// single line.
		if (invoiceHeader.getCustomer().getSplitInvoices()!=2)
		{
			// No invoice line is created when nothing was billed.
			if (billQty!=0)
			{
				InvoiceLine invLine= createVariousInvoiceLine(proxyPL,logProcessing,invoiceLineTypes[12],invoiceHeader, "PREP CHARGE",
						getInvLineDescription(invoiceLineTypes[12],invoiceHeader.getCustomer().getLanguage())
						,billQty,0.0,0.0,
				ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()),processBU.getID());
				// Subtype 9 is the prep-charge line; emblem lines below use 10.
				invLine.setInvoiceLineSubType(9L);
				invLine.setPrice(priceNull?-999:0);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
			// Per-business-unit activities are attached only when hasMoreBU reports true.
			if (hasMoreBU)
				createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
			}
		}else
		{
			//per cost center -> id=2;
			Iterator itCC = distinctCostCenters.iterator();
			while (itCC.hasNext())
			{
				CostCenter costCenter = (CostCenter)itCC.next();
				ArrayList costCenterReportLinesSplit = extractCostCenterReport(costCenterReportLines, costCenter.getID());
				ArrayList costCenterInvoiceLinesSplit = extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
				ArrayList invoiceLineActivitiesPerProcBUSplit = extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());
				if (costCenterReportLinesSplit!=null&&costCenterReportLinesSplit.size()>0)
				{
			// The quantity is recomputed from this cost center's report lines, overwriting the
			// overall total.
			billQty =processCostCenterReport(costCenterReportLinesSplit,0.0,0.0,0,false,0);
			if (billQty!=0)
			{
				InvoiceLine invLine= createVariousInvoiceLine(proxyPL,logProcessing,invoiceLineTypes[12],invoiceHeader,"PREP CHARGE",
				getInvLineDescription(invoiceLineTypes[12],invoiceHeader.getCustomer().getLanguage())
				,billQty,0.0,0.0,
				ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()),processBU.getID());
				invLine.setInvoiceLineSubType(9L);
				invLine.setPrice(priceNull?-999:0);
				invLine.setAllCostCenterReportLines(costCenterReportLinesSplit);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplit);
				if (hasMoreBU)
					createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplit, invLine);
			}
				}
			}
		}
		
	
		costCenterReportLines = null;
		costCenterInvoiceLines=null;
		invoiceLineActivitiesPerProcBU=null;
		}
		
		if (emblemHistories!=null && emblemHistories.size()!=0)
		{
		double price=0;
		int billQty=0;
		double amount=0;
		// Emblem specification 1 or 3 produces one invoice line per emblem type; any other value
		// produces a single line.
		boolean detailed = (customer.getEmblemSpecification()==3 || customer.getEmblemSpecification()==1);
		Iterator it = emblemHistories.iterator();
		// emblem histories grouped per emblem type and per emblem charge
		Hashtable [] prices = new Hashtable[4];
		for (int i=0;i<4;i++)
			prices[i]= new Hashtable();
		ArrayList costCenterReportLines_OTHER = new ArrayList();
		ArrayList costCenterInvoiceLines_OTHER = new ArrayList();
		ArrayList costCenterReportLines_COMPANY = new ArrayList();
		ArrayList costCenterInvoiceLines_COMPANY = new ArrayList();
		ArrayList costCenterReportLines_NAME = new ArrayList();
		ArrayList costCenterInvoiceLines_NAME = new ArrayList();
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU_OTHER = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU_COMPANY = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU_NAME = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		while (it.hasNext())
		{
			EmblemHistory eh = (EmblemHistory)it.next();
			// A history without both product and size is priced through its template line. One
			// with no template line either is skipped with a warning.
			if (eh.getEmblemProduct()==null || eh.getSizeDefinition()==null)
			{
				if (eh.getEmblemTemplateLine()==null)
				{
					showWarningMessage(proxyPL,logProcessing,"\t\tCustomer " + customer.getNumber() + ": Emblem History line is neither product nor emblem template !");
					continue;
				}
				// The template line gets a new template that holds only this customer before the
				// type 7 price lookup.
				eh.getEmblemTemplateLine().setEmblemTemplate(new EmblemTemplate());
				eh.getEmblemTemplateLine().getEmblemTemplate().setCustomer(customer);
				GenericPrice gp = pdPrices.findPrice(7,eh.getEmblemTemplateLine(),invoiceHeader.getInvoiceDate());
				eh.setEmblemCharge(gp==null?-999:gp.getPrice());
				
			}
			else
			{
				// A temporary template line is built, so the history's own template line is not
				// changed by the lookup.
				EmblemTemplateLine etl = new EmblemTemplateLine();
				if (eh.getEmblemTemplateLine()!=null)
					etl.setID(eh.getEmblemTemplateLine().getID());
				etl.setEmblemTemplate(new EmblemTemplate());
				etl.getEmblemTemplate().setCustomer(customer);
				etl.setProduct(new Product(eh.getEmblemProduct().getID()));
				etl.setSizeDefinition(eh.getSizeDefinition());
				GenericPrice gp = pdPrices.findPrice(7,etl,invoiceHeader.getInvoiceDate());
				showDebugMessage(proxyPL,logProcessing,4,"general price for " + eh.getEmblemProduct().getID() + " size " + eh.getSizeDefinition().getID()
				+ " is " + gp
				);

				eh.setEmblemCharge(gp==null?-999:gp.getPrice());
			}
			// The charge, autoboxed to Double, is the key, so every unpriced history shares the
			// -999 group.
			ArrayList al = (ArrayList)prices[eh.getEmblemType()].get(eh.getEmblemCharge());
			if (al==null)
			{
				al = new ArrayList();
				prices[eh.getEmblemType()].put(eh.getEmblemCharge(),al);
			}
			// a missing price is marked with -999
			if (eh.getEmblemCharge()==-999)
				price=-999;
			
			// Only status 0 histories enter the price groups, but every history gets an amount.
			if (eh.getStatus()==0)
			al.add(eh);
			// An unpriced history gets amount 0, so it adds quantity but no money.
			if (eh.getEmblemCharge()==-999)
				eh.setAmount(0);
			else
				eh.setAmount(ABSUtil.round(eh.getEmblemCharge()*eh.getQuantity(),invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			if (eh.getStatus()==0)
			{
				// In detailed mode each emblem type keeps its own aggregates; types outside 1 to 3
				// are counted in the totals but get no aggregates.
				if (detailed)
				{
					// emblem types: 3 = other, 1 = company, 2 = name
					if (eh.getEmblemType()==3)
					{
				insertOrUpdateCostCenterReport(costCenterReportLines_OTHER,eh.getDistributionPoint().getCostCenter(),ABSUtil.getYearNumberOfWeek(eh.getIssueDate()),ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_OTHER,eh.getDistributionPoint().getCostCenter(),eh.getQuantity(),eh.getAmount());
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU_OTHER, eh.getBusinessUnit(), null, ABSUtil.getYearNumberOfWeek(eh.getIssueDate()), ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
					}
					else
					if (eh.getEmblemType()==1)
					{
						insertOrUpdateCostCenterReport(costCenterReportLines_COMPANY,eh.getDistributionPoint().getCostCenter(),ABSUtil.getYearNumberOfWeek(eh.getIssueDate()),ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
						insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_COMPANY,eh.getDistributionPoint().getCostCenter(),eh.getQuantity(),eh.getAmount());
						insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU_COMPANY, eh.getBusinessUnit(), null, ABSUtil.getYearNumberOfWeek(eh.getIssueDate()), ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
					}
					else
					if (eh.getEmblemType()==2)
					{

						insertOrUpdateCostCenterReport(costCenterReportLines_NAME,eh.getDistributionPoint().getCostCenter(),ABSUtil.getYearNumberOfWeek(eh.getIssueDate()),ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
						insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_NAME,eh.getDistributionPoint().getCostCenter(),eh.getQuantity(),eh.getAmount());
						insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU_NAME, eh.getBusinessUnit(), null, ABSUtil.getYearNumberOfWeek(eh.getIssueDate()), ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
					}
				}
				else
				{
				insertOrUpdateCostCenterReport(costCenterReportLines,eh.getDistributionPoint().getCostCenter(),ABSUtil.getYearNumberOfWeek(eh.getIssueDate()),ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines,eh.getDistributionPoint().getCostCenter(),eh.getQuantity(),eh.getAmount());
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, eh.getBusinessUnit(), null, ABSUtil.getYearNumberOfWeek(eh.getIssueDate()), ABSUtil.getWeekNumber(eh.getIssueDate()),eh.getQuantity(),eh.getAmount());
				}
			billQty+=eh.getQuantity();
			amount+=eh.getAmount();
			}
		}
		if (detailed)
		{
			boolean hasElem=false;
			// Quantity and amount are reset per type and rebuilt from the price groups, replacing
			// the totals from the loop above.
			for (int i=0;i<4;i++)
			{
				Enumeration iter = prices[i].keys();
			hasElem=false;
			billQty=0;
			amount=0;
			while(iter.hasMoreElements())
			{
				hasElem=true;
				Double dPrice = (Double)iter.nextElement();
				ArrayList al =(ArrayList)prices[i].get(dPrice);
				Iterator it2 = al.iterator();
				while (it2.hasNext())
				{
					EmblemHistory eh = (EmblemHistory)it2.next();

					billQty+=eh.getQuantity();
					amount+=eh.getAmount();
				}
			}
			// A type with an empty table gets no line. For type 0 the description stays null.
			if (hasElem==true)
			{
				String description=null;
				if (i==3)
					description=res.getString("txtOtherEmblems");
				else
					if (i==1)
						description=res.getString("txtCompanyEmblems");
					else
						if (i==2)
							description=res.getString("txtNameEmblems");
				// A type whose rounded amount is 0 gets no invoice line, even when it has
				// quantity.
				if (ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals())==0)
					continue;
				InvoiceLine invLine= createVariousInvoiceLine(proxyPL,logProcessing,invoiceLineTypes[12],invoiceHeader, "EMBLEM",
				description
				,billQty,0.0,0.0,
				ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()),session.getCurrentBusinessUnit().getID());
				invLine.setInvoiceLineSubType(10L);
				invLine.setPrice(price);
				if (i==3)
				{
					invLine.setAllCostCenterReportLines(costCenterReportLines_OTHER);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines_OTHER);
					boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU_OTHER);
					if (hasMoreBU)
						createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU_OTHER, invLine);
				}
				else
					if (i==1)
					{
						invLine.setAllCostCenterReportLines(costCenterReportLines_COMPANY);
						invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines_COMPANY);
						boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU_COMPANY);
						if (hasMoreBU)
							createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU_COMPANY, invLine);
					}
					else
						if (i==2)
						{
							invLine.setAllCostCenterReportLines(costCenterReportLines_NAME);
							invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines_NAME);
							boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU_NAME);
							if (hasMoreBU)
								createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU_NAME, invLine);

						}
			}
			}
		}
		else
		{
			// In non-detailed mode a single line is created only for a nonzero rounded amount.
			if (ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals())!=0)
			{
		InvoiceLine invLine= createVariousInvoiceLine(proxyPL,logProcessing,invoiceLineTypes[12],invoiceHeader, "EMBLEM",
		getInvLineDescription(invoiceLineTypes[12],invoiceHeader.getCustomer().getLanguage())
		,billQty,0.0,0.0,
		ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()),session.getCurrentBusinessUnit().getID());
		invLine.setInvoiceLineSubType(10L);
		invLine.setPrice(price);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
		if (hasMoreBU)
			createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
			}
		}
		costCenterReportLines_OTHER  = null;
		costCenterInvoiceLines_OTHER  = null;
		costCenterReportLines_COMPANY=null;
		costCenterInvoiceLines_COMPANY=null;
		costCenterReportLines_NAME=null;
		costCenterInvoiceLines_NAME=null;
		costCenterReportLines=null;
		costCenterInvoiceLines=null;
}
	}
	
}
