package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance
{
	protected long crtTemporarDummyID = 1;
	
	/*
	 * Builds the weighing invoice lines from weighing tickets, delivery notes
	 * and client delivery notes, one invoice line group per weighing category.
	 */
	@SuppressWarnings("deprecation")
	protected void createWEIGHTInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, 
											InvoiceHeader invoiceHeader, ArrayList wCategPerCust, 
											ArrayList weighingTickets, ArrayList deliveryNotes, ArrayList cdnHeaders, 
											boolean soil, ArrayList transferDeliveryNotes) 
					throws ServerArchipelException
	{
		boolean useDeliveryDate = soil && AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHARGESOILWGHTONDELDATE");
		boolean checkInternalBusinessUnit = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "INTERNALBUSINESSUNIT") == 1;
		if (wCategPerCust == null || wCategPerCust.size() <= 0) return;

		WeighingCategory wCategory = null;
		double price = 0;
		double discount = 0;
		double soilPerc = 0;
		int invoiceMethod = 0;
		Hashtable costCenterInvoiceLinesPerBudget = new Hashtable();
		Hashtable costCenterReportLinesPerBudget = new Hashtable();
		ArrayList processedCDNHeaders = new ArrayList();
		long processBU_ID = -1;
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		boolean useBudget = false;
		for (Iterator it = wCategPerCust.iterator(); it.hasNext(); )
		{
			WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) it.next();
			showDebugMessage(proxyPL, logProcessing, 2, "TRY " + wcpc.getWeighingCategory().getCode() + ", invoice method=" + wcpc.getInvoiceMethod());
			// Soil runs take only invoice methods 2 and 4, and non-soil runs take only method 3.
			// All other entries are ignored.
			if ((soil && (wcpc.getInvoiceMethod() == 2 || wcpc.getInvoiceMethod() == 4)) || (!soil && wcpc.getInvoiceMethod() == 3))
			{
				useBudget = false;
				String budgetCode = "";
				// A budget is applied only when budget usage is 2 and the invoice end date lies
				// within the budget's start and end dates (both inclusive). The budget must also
				// be marked as used for invoicing.
				if (wcpc.getBudgetUsage() == 2 
					 && wcpc.getCustomerBudgetDef() != null)
				{
					CustomerBudgetDefinition budget = wcpc.getCustomerBudgetDef();
					if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0
						 && ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0
						 && budget.isUsedForInvoicing())
					{
						useBudget = true;
						budgetCode = wcpc.getCustomerBudgetDef().getCode();
					}
				}
				
				// Totals build up across consecutive entries that share a weighing category.
				// Entries for one category must be adjacent in wCategPerCust, otherwise the
				// category gets more than one invoice line.
				if (wCategory == null) 
				{
					wCategory = wcpc.getWeighingCategory();
					showDebugMessage(proxyPL, logProcessing, 2, "PROCESS " + wCategory.getCode() + ", invoice method=" + wcpc.getInvoiceMethod());
					price = wcpc.getCurrentPriceValue(5);
					discount = wcpc.getCurrentDiscountValue(5);
					if (!soil) soilPerc = wcpc.getSoilPercentage();
					invoiceMethod = wcpc.getInvoiceMethod();
				} else if (wCategory.getID() != wcpc.getWeighingCategory().getID())
				{
					createWEIGHTInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[soil ? 3 : 4], invoiceHeader, wCategory, 
							 								price, discount, 0, costCenterReportLinesPerBudget, costCenterInvoiceLinesPerBudget, 
							 								processedCDNHeaders, null, invoiceLineActivitiesPerProcBU, processBU_ID);
					wCategory = wcpc.getWeighingCategory();
					price = wcpc.getCurrentPriceValue(5);
					discount = wcpc.getCurrentDiscountValue(5);
					invoiceMethod = wcpc.getInvoiceMethod();
					if (!soil) soilPerc = wcpc.getSoilPercentage();
					costCenterInvoiceLinesPerBudget = new Hashtable();
					costCenterReportLinesPerBudget = new Hashtable();
					invoiceLineActivitiesPerProcBU = new ArrayList();
					processedCDNHeaders.clear();
					showDebugMessage(proxyPL, logProcessing, 2, "PROCESS " + wCategory.getCode() + ", invoice method=" + wcpc.getInvoiceMethod());
				}
				
				if (weighingTickets != null) 
				{
					for (Iterator itWT = weighingTickets.iterator(); itWT.hasNext(); )
					{
						WeighingTicket wt = (WeighingTicket) itWT.next();
						// A ticket is skipped when invoice method 4 is set and its origin is not
						// 2, when this customer category is not active on the weighing date, or
						// when it has no lines.
						if (((invoiceMethod == 4
									&& wt.getOrigin() != 2) || 
							 		!wcpc.isActive(wt.getWeighingDate())) || 
							 wt.getWeighingTicketLines() == null) continue;
						
						for (Iterator itWTLines = wt.getWeighingTicketLines().iterator(); itWTLines.hasNext(); )
						{
							WeighingTicketLine wtLine = (WeighingTicketLine) itWTLines.next();
							if (wtLine.getWeighingCategory().getID() == wCategory.getID())
							{
								if (processBU_ID == -1) processBU_ID = wt.getProcessBU().getID();
  							showDebugMessage(proxyPL, logProcessing, 3, "WT=" + wt.getTicketNumber() 
  								  + ", QTY=" + (wtLine.getGrossWeight() - wtLine.getTareWeight())
  								  + ", procBU=" + wt.getProcessBU().getID());
								
								CostCenter cc = null;
								if (wtLine.getDistributionPoint() == null) 
									cc = wtLine.getDepartment().getCostCenter();
								else cc = wtLine.getDistributionPoint().getCostCenter();
								Date deliveryDate = useDeliveryDate ? wt.getDeliveryDate() : wt.getWeighingDate();
								int year = ABSUtil.getYearNumberOfWeek(deliveryDate);
								int week = ABSUtil.getWeekNumber(deliveryDate);
								// A ticket line flagged as having no department budget is booked
								// under the empty budget code, even when the customer budget
								// applies.
								if (useBudget && !wtLine.isNoDepartmentBudget()) 
									 budgetCode = wcpc.getCustomerBudgetDef().getCode();
								else budgetCode = "";
								insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, 
																year, week,  
								 								(wtLine.getGrossWeight() - wtLine.getTareWeight()),
								 								budgetCode);
								insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, 
																wtLine.getGrossWeight() - wtLine.getTareWeight(), true, budgetCode);
								if (checkInternalBusinessUnit || hasWeekStatistics)
									insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, wt.getProcessBU(), 
														 useDeliveryDate ? wt.getDeliveryDate() : wt.getWeighingDate(), 
								 						 (wtLine.getGrossWeight() - wtLine.getTareWeight()));
								// Matched ticket lines are removed from the caller's ticket list.
								// A later entry for the same category, for example one valid in
								// another period, therefore cannot count the same weight twice.
								itWTLines.remove();
							}
						}
					}
				}
				// Delivery notes count for non-soil runs, and for soil runs only under invoice
				// method 4.
				if (deliveryNotes != null && (!soil || (soil && invoiceMethod == 4)))
				{
					// processBU_ID is reset here, so the first matching note sets it again.
					processBU_ID = -1;
					for (Iterator itPN = deliveryNotes.iterator(); itPN.hasNext(); )
					{
						PackingNote pn = (PackingNote) itPN.next();
						// Free-of-charge notes, notes outside the active period and notes without
						// containers are rejected. Origin 8 notes count only for soil and all
						// other origins only for non-soil.
						boolean acceptPN = pn.getFreeOfChargeReason() == null && wcpc.isActive(pn.getDeliveryDate()) && pn.getAllPNContainers() != null && pn.getAllPNContainers().size() != 0;
						if (!soil)
						{
							acceptPN = acceptPN && pn.getOrigin() != 8;
						} else acceptPN = acceptPN && pn.getOrigin() == 8;
						
						if (!acceptPN)
						{
							showDebugMessage(proxyPL, logProcessing, 4, "Not accepted PN=" + pn.getNoteNumber() + 
									(pn.getFreeOfChargeReason() != null ? " has FreeOfChargeReason=" : "") + 
									", WCPC is " + (!wcpc.isActive(pn.getDeliveryDate()) ? "not" : "") + " active on " + pn.getDeliveryDate() + ", origin=" + pn.getOrigin() + 
									", no of PNContainers=" + (pn.getAllPNContainers() != null ? pn.getAllPNContainers().size() : 0));
							continue;
						}
						
						// The IDs of accepted origin 8 notes are returned to the caller through
						// transferDeliveryNotes.
						if (transferDeliveryNotes != null && pn.getOrigin() == 8)
							transferDeliveryNotes.add(Long.valueOf(pn.getID()));
					
						if (useBudget) budgetCode = wcpc.getCustomerBudgetDef().getCode();
						else budgetCode = "";
						for (Iterator itPNC = pn.getAllPNContainers().iterator(); itPNC.hasNext(); )
						{
							PackingNoteContainer pnc = (PackingNoteContainer) itPNC.next();
							if (pnc.getWeighingCategory() != null && pnc.getWeighingCategory().getID() == wCategory.getID())
							{
								if (processBU_ID == -1) processBU_ID = pn.getProcessBU().getID();
  							showDebugMessage(proxyPL, logProcessing, 3, "PN=" + pn.getNoteNumber() 
  								  + ", QTY=" + (pnc.getGrossWeight() - pnc.getTareWeight())
  								  + ", procBU=" + pn.getProcessBU().getID());
								insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, pn.getDistributionPoint().getCostCenter(), 
										ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate()), ABSUtil.getWeekNumber(pn.getDeliveryDate()), 
										pnc.getGrossWeight() - pnc.getTareWeight(), budgetCode);
								insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, pn.getDistributionPoint().getCostCenter(), 
										pnc.getGrossWeight() - pnc.getTareWeight(), true, budgetCode);
								if (checkInternalBusinessUnit || hasWeekStatistics)
									insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, pn.getProcessBU(), 
										pn.getDeliveryDate(), pnc.getGrossWeight() - pnc.getTareWeight());
							}
						}
					}
				}
				
				if (cdnHeaders != null && !cdnHeaders.isEmpty() && soil)
				{
				  processBU_ID = -1;
					for (Iterator itCDN = cdnHeaders.iterator(); itCDN.hasNext(); )
					{
						ClientDeliveryNote pn = (ClientDeliveryNote) itCDN.next();
						boolean acceptPN = wcpc.isActive(pn.getDeliveryDate());
						if (!acceptPN)
						{
							showDebugMessage(proxyPL, logProcessing, 4, "Not accepted CDN=" + pn.getNoteNumber());
							continue;
						}
						if (pn.getWeighingCategory() != null && pn.getWeighingCategory().getID() == wCategory.getID())
						{						  
							if (processBU_ID == -1) processBU_ID = pn.getProcessBU().getID();
  						showDebugMessage(proxyPL, logProcessing, 3, "CDN=" + pn.getNoteNumber() 
  						  + ", QTY=" + (pn.getGrossWeight() - pn.getTareWeight())
  						  + ", procBU=" + pn.getProcessBU().getID());
							CostCenter cc = pdClient.getDipAndCC(pn.getClient().getID()).getCostCenter();
							if (useBudget) budgetCode = wcpc.getCustomerBudgetDef().getCode();
							else budgetCode = "";
							insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, 
								ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate()), ABSUtil.getWeekNumber(pn.getDeliveryDate()), 
								pn.getGrossWeight() - pn.getTareWeight(), budgetCode);
							insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc, 
									pn.getGrossWeight() - pn.getTareWeight(), true, budgetCode);
							if (checkInternalBusinessUnit || hasWeekStatistics)
								insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, pn.getProcessBU(), 
									pn.getDeliveryDate(), pn.getGrossWeight() - pn.getTareWeight());
							// Matched client delivery notes are kept so they can receive the
							// invoice line and weight price once the line is created.
							processedCDNHeaders.add(pn);
						}
					}
				}
			}
		}
		if (wCategory != null) 
		{
			// The final category is flushed here because the loop flushes only when the category
			// changes.
			createWEIGHTInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[soil ? 3 : 4], invoiceHeader, wCategory, 
							 								price, discount, 0, costCenterReportLinesPerBudget, costCenterInvoiceLinesPerBudget, 
							 								processedCDNHeaders, null, invoiceLineActivitiesPerProcBU, processBU_ID);
			// set invoice line and weight price to cdn
			if (processedCDNHeaders != null && processedCDNHeaders.size() > 0)
			{
				for (Iterator it = processedCDNHeaders.iterator(); it.hasNext(); )
				{
					ClientDeliveryNote procCdn = (ClientDeliveryNote) it.next();
					// The results are copied back onto the matching element of cdnHeaders, which
					// is found through indexOf and therefore through equals.
					ClientDeliveryNote cdn = (ClientDeliveryNote) cdnHeaders.get(cdnHeaders.indexOf(procCdn));
					cdn.setInvoiceLine(procCdn.getInvoiceLine());
					cdn.setWeightPrice(procCdn.getWeightPrice());
				}
			}
		}
				
	}
	
	
	protected void createWEIGHTInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, 
															  InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, 
																WeighingCategory wCategory, double price, double discount, 
																double soilPerc, Hashtable costCenterReportLinesPerBudget, 
																Hashtable costCenterInvoiceLinesPerBudget, ArrayList processedCDNHeaders, 
																InventoryCategory ic, ArrayList invoiceLineActivitiesPerProcBU, long processBU_ID) 
							throws ServerArchipelException
	{
		// -999 means "no price". In that case the net-price conversion is skipped and amounts are
		// left unset further down.
		if ((isNETPRICEONINVOICE && price != -999)) 
		{
			// With net prices on the invoice, the discount is folded into the price and then set
			// to 0 so it is not applied again.
			price = getNETPrice(price, discount, invoiceHeader.getCustomer().getCurrency().getDecimals());
			discount = 0;
		}
		if (wCategory != null)
		{
			// Categories with weighting use 1 and a registration unit round to that unit's
			// decimals. All others use weightDecimals.
			int decimals = (wCategory.getWeightingUse() == 1 && wCategory.getRegistrationUnit() != null) ? 
													wCategory.getRegistrationUnit().getDecimals() : weightDecimals;
			
			// With no report lines, no invoice line is created and the processed client delivery
			// notes are left unassigned.
			if (costCenterReportLinesPerBudget == null || costCenterReportLinesPerBudget.size() == 0) return;
			
			for (Iterator itCostCenterReportLinesPerBudget = costCenterReportLinesPerBudget.keySet().iterator(); 
						itCostCenterReportLinesPerBudget.hasNext(); )
			{
				String budget = (String) itCostCenterReportLinesPerBudget.next();
				ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerBudget.get(budget);
				ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerBudget.get(budget);

				// One invoice line is created per budget code. Budgets without report lines are
				// skipped.
				if (costCenterReportLines == null || costCenterReportLines.size() == 0) continue;

				showDebugMessage(proxyPL, logProcessing, 4, "soilPerc=" + soilPerc);
				double quantity = 0;
				for (Iterator it = costCenterReportLines.iterator(); it.hasNext(); )
				{
					CostCenterReport costReportInfo = (CostCenterReport) it.next();
					// Each quantity is rounded first, and the line total is summed from these
					// rounded values before the soil percentage is added. Example: 200 kg with
					// soilPerc 5 gives 200 × 105 / 100 = 210 kg.
					costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity(), decimals));
					quantity += costReportInfo.getQuantity();
					costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity() * (100 + soilPerc) / 100, decimals));
					if (price != -999)
						costReportInfo.setAmount(ABSUtil.round(price * costReportInfo.getQuantity() 
													* (100 - discount) / 100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				}
				for (Iterator it = costCenterInvoiceLines.iterator(); it.hasNext(); )
				{
					CostCenterInvoiceLine costReportInfo = (CostCenterInvoiceLine) it.next();
					costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity() * (100 + soilPerc) / 100, decimals));
					if (price != -999)
						costReportInfo.setAmount(ABSUtil.round(price * costReportInfo.getQuantity() 
																	* (100 - discount) / 100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				}
				
				// The line quantity is the rounded sum scaled by the soil percentage. Because of
				// separate rounding it can differ slightly from the sum of the per-cost-center
				// quantities.
				InvoiceLine invLine = createWeighingInvoiceLine(proxyPL, logProcessing, invoiceLineType, invoiceHeader, wCategory, price, discount, 
												ABSUtil.round(quantity * (100 + soilPerc) / 100, decimals), processBU_ID, budget);
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				// Each created line takes the next temporary ID from a counter held per generator
				// instance.
				invLine.setTemporarDummyID(crtTemporarDummyID ++);
				if (ic != null)
				{
					invLine.setInventoryCategoryCode(ic.getCategoryCode());
					invLine.setInventoryCategoryID(ic.getID());
				}
				
				// Activity amounts are calculated with two more decimals than invoice amounts.
				processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 
										1);
				// Activities per process business unit are attached only when more than one unit
				// is involved.
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
				if (hasMoreBU)
				{
					createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
				}

				// save data for processed CDN
				for (Iterator itCDN = processedCDNHeaders.iterator(); itCDN.hasNext(); )
				{
					ClientDeliveryNote cdn = (ClientDeliveryNote) itCDN.next();
					cdn.setInvoiceLine(invLine);
					cdn.setWeightPrice(price);
				}
			}
		}
	}
	
}
