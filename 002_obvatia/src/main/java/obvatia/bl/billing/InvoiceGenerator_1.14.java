package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.customer.IPDCustomerProductTogDef;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Invoice generator that adds sales-order transport cost and general sales-order discount lines on
 * top of InvoiceGeneratorInAdvance.
 */
@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance
{
    // properties
    
    private IPDCustomerProductTogDef pdCustomerProductTogDef = null;
    private IPDTurnoverGroup pdTurnoverGroup = null;
    
    
    // methods

    @SuppressWarnings("unchecked")
    protected void createSALESOrderPostageTransportCostInvoiceLines(
            ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
            ArrayList salesAndCreditNotesLines, Date startDate, Date endDate) throws ServerArchipelException
	{
		showDebugMessage(proxyPL, logProcessing, 2, "Create SALES ORDER TRANSPORT COST LINE ");
		if ((salesAndCreditNotesLines != null) && (salesAndCreditNotesLines.size() != 0))
		{			
			double		mTransportCost = 0.0;
            double		mChargeTransportCost = 0.0;
            double		mWeight = 0.0;
            double		mUnitPrice = 0.0;
            double		mNetSalesOrderAmount = 0.0;
            DeliveryTerm	mDeliveryTerm = null;
            double		mMaxNetOrderValue = 0.0;
            
            
            ArrayList costCenterReportLines = new ArrayList();
            ArrayList costCenterInvoiceLines = new ArrayList();
            
            
            ArrayList workOrdersID = new ArrayList();
            ArrayList workOrders = new ArrayList();
            ArrayList packingNotes = new ArrayList();
            
            
            Iterator it = salesAndCreditNotesLines.iterator();
            
            while (it.hasNext())
            {
                // Every element must be a WorkOrderLine; anything else throws ClassCastException.
                WorkOrderLine wol = (WorkOrderLine) it.next();
                
                // The primitive ID is autoboxed to Long here, so the contains check matches the
                // Long values added below and each order ID is kept once.
                if (!workOrdersID.contains(wol.getWorkOrder().getID()))
                {
                    workOrdersID.add(Long.valueOf(wol.getWorkOrder().getID()));
                }
                
                if (!workOrders.contains(wol.getWorkOrder()))
                {
                    workOrders.add(wol.getWorkOrder());
                }
            }
            
            // Only the IDs are sent to the query; the work order objects are kept so the packing
            // note's sales note can be swapped back for them.
            packingNotes = (ArrayList) pdPackingNote.getPackingNotesForTransportCost(workOrdersID, startDate, endDate);
            
            Iterator it2 = packingNotes.iterator();
            
			while (it2.hasNext())
			{
                PackingNote pn = (PackingNote) it2.next();
                WorkOrder wo = pn.getSalesNote();
                
				// Replaces the sales note from the packing note with the instance gathered from
				// the invoice lines, so every later read uses those work order objects.
				wo = getWO(workOrders, wo.getID());
				
                mWeight = garmentService.getSalesOrderLinesWeight(wo.getID());
                
				// -999 means no transport costs are set on the sales order itself
				if (wo.getTransportCosts() != -999.0D)
				{
					mTransportCost = wo.getTransportCosts(); 
				}
				else
				{
					mTransportCost = garmentService.getSalesOrderTransportCosts(wo.getID(), -1L);
				}
				
				// The unit price is looked up for the current system date, not for the delivery or
				// invoice period.
				mUnitPrice = garmentService.getSalesOrderDeliveryTermUnitPrice(wo.getID(), mWeight, new Date(System.currentTimeMillis()));
				
				double salesOrderLinesTotalAmount = garmentService.getSalesOrderLinesTotalAmount(wo.getID());
				double salesOrderLinesTotalDiscount = garmentService.getSalesOrderLinesTotalDiscount(wo.getID());
				double salesOrderLinesEmblemTotalAmount = garmentService.getSalesOrderLinesEmblemTotalAmount(wo.getID());
				double salesOrderLinesEmblemTotalDiscount = garmentService.getSalesOrderLinesEmblemTotalDiscount(wo.getID(), -1L);
				
				// Net goods value before the general discount, e.g. (200 - 20) + (50 - 10) = 220.
				double subTotal1 = (salesOrderLinesTotalAmount-salesOrderLinesTotalDiscount) + (salesOrderLinesEmblemTotalAmount-salesOrderLinesEmblemTotalDiscount);
				
				// With 10 percent: 220 * 10 / 100 = 22, so subTotal2 = 198, and with transport 15
				// the net order amount is 213.
				double mGeneralOrderDiscount = subTotal1 * wo.getDiscountPercentage() / 100.0D;
				
				double subTotal2 = subTotal1 - mGeneralOrderDiscount;
								
				mNetSalesOrderAmount = subTotal2 + mTransportCost;
				
				
				// The delivery term is loaded only when the order has one with a non-zero ID;
				// otherwise mDeliveryTerm and mMaxNetOrderValue keep their current values.
				if ((wo.getDeliveryTerms() != null) && (wo.getDeliveryTerms().getID() != 0L))
				{
					mDeliveryTerm = wo.getDeliveryTerms();
					
					pdDeliveryTerm.load(mDeliveryTerm);
					mMaxNetOrderValue = mDeliveryTerm.getMaxNetOrderValue();
				}
				
				// Transport is charged only while the net amount, transport included, is not above
				// the term's maximum; e.g. 213 against a maximum of 250 charges 15.
				if (mNetSalesOrderAmount > mMaxNetOrderValue)
				{
					mChargeTransportCost = 0.0;
				}
				else
				{
					mChargeTransportCost = mTransportCost;
				}
				
				showDebugMessage(proxyPL, logProcessing, 2, "Process PackingNote= "+pn.getNoteNumber() +", SalesNote= "+wo.getWorkOrderNumber());
				showDebugMessage(proxyPL, logProcessing, 4, "DeliveryTerm= "+(mDeliveryTerm != null ? mDeliveryTerm.getCode() :"")+", MaxNetOrderValue= "+mMaxNetOrderValue+", OrderWeight= "+mWeight+", PrintDate= "+wo.getRequestDate()+", UnitPrice= "+mUnitPrice+", NetSalesOrderAmount= "+mNetSalesOrderAmount+", CalculatedTransportCosts= "+mChargeTransportCost);
				
				if (mNetSalesOrderAmount > mMaxNetOrderValue)
				{
					showDebugMessage(proxyPL, logProcessing, 2, "No postage/transport costs may be charged because the total order value exceeds the maximum amount as defined for the delivery term");
				}
								
				// A zero or negative transport cost creates no invoice line.
				if (mChargeTransportCost > 0.0D)
				{
					InvoiceLine invLine = createVariousInvoiceLine(proxyPL, logProcessing,
						invoiceLineTypes[16],
						invoiceHeader, (mDeliveryTerm != null ? mDeliveryTerm.getCode() : ""),
						(mDeliveryTerm != null  && mDeliveryTerm.getDescription(session.getCurrentLanguage()) != null ? mDeliveryTerm.getDescription(session.getCurrentLanguage()).getDescription() : ""),
						mWeight, 0.0D, 0.0D,
						ABSUtil.round(mChargeTransportCost, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
						mUnitPrice, invoiceHeader.getInvoiceBusinessUnit().getID(), "");
					
					// Cost center totals use the packing note's delivery week and the year of that
					// week, so deliveries in a week spanning New Year fall into the right week.
					insertOrUpdateCostCenterReport(costCenterReportLines, wo.getDistributionPoint().getCostCenter(), ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate()), ABSUtil.getWeekNumber(pn.getDeliveryDate()), mWeight,mChargeTransportCost);					
					insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, wo.getDistributionPoint().getCostCenter(), mWeight,mChargeTransportCost);										
					// The subtype must stay 2 to match the "16*2" tax key looked up below.
					invLine.setInvoiceLineSubType(2L);
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					invLine.setRemark("Sales Order# "+wo.getWorkOrderNumber()+", first delivery via Delivery Note# "+pn.getNoteNumber());

					TaxGroup taxGroup = null;
		    		TaxGroup[] taxGroups =  getTaxGroupPerInvoiceLineType(null, invoiceHeader.getCustomer().getID(), invoiceHeader.getCustomer().getCountry().getID());
		    		
		    		Hashtable<String, TaxGroup> taxGroupPerInvoiceLineSubtype = (Hashtable<String, TaxGroup>) pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
					if (taxGroupPerInvoiceLineSubtype!=null && taxGroupPerInvoiceLineSubtype.size()>0)
					{
						// The key is the invoice line type index and subtype joined by "*".
						String key = "16*2";
						taxGroup = taxGroupPerInvoiceLineSubtype.get(key);
					}
					// Falls back to the tax group of line type 16 when there is no
					// subtype-specific one.
					if (taxGroup==null)
						taxGroup = taxGroups[16];
					
					invLine.setTaxGroup(taxGroup);
				}
			}
		}
		else
		{
			showDebugMessage(proxyPL, logProcessing, 2, "No postage/transport costs found to be charged ");
		}
	}

    
    
    
    
    
    @SuppressWarnings("unchecked")
    protected void createSALESOrderDiscountInvoiceLines(
            ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
            ArrayList salesAndCreditNotesLines, Date startDate, Date endDate
            , ArrayList deliveryNotesIDs) throws ServerArchipelException
	{
		showDebugMessage(proxyPL, logProcessing, 2, "Create GENERAL SALES ORDER DISCOUNT LINE ");
		if ((salesAndCreditNotesLines != null) && (salesAndCreditNotesLines.size() != 0))
		{		
			ArrayList costCenterReportLines = new ArrayList();
	        ArrayList costCenterInvoiceLines = new ArrayList();
	        
	        
	        boolean buChanged = false,
			productChanged = false,
			percentageChanged = false,
            costCenterChanged = false,
            deliveryDayChanged = false;
	        
	        
			long prevBU_id = -1,
			prevProd_id = -1,
			prevCostCenter_id = -1;
			
			// The previous values start as -1 or 0, so the first packing note line is compared
			// against these starting values.
			double prevPercentage = 0.0,
			discount = 0.0;
			
			int prevWeek = 0;
			int prevYear = 0;
			
			String descr = null;
			
			ArrayList workOrders = new ArrayList();
			List<PackingNoteLine> packingNoteLines = new ArrayList<PackingNoteLine>();
			
			
			Iterator it = salesAndCreditNotesLines.iterator();
            
            while (it.hasNext())
            {            	
                WorkOrderLine wol = (WorkOrderLine) it.next();
                
                long woID = wol.getWorkOrder().getID();
                
                // Only orders with a positive discount percentage are queried; others cannot
                // produce a discount line.
                if (!workOrders.contains(woID) && (wol.getWorkOrder().getDiscountPercentage() > 0.0))
                {
                    workOrders.add(Long.valueOf(woID));
                }
            }
            
            // The query is skipped when no order qualifies, leaving packingNoteLines empty.
            if (workOrders != null && workOrders.size() > 0)
            {
	        	packingNoteLines = (List<PackingNoteLine>) pdPackingNoteLine.getPackingNoteLinesForSalesOrderDiscount(workOrders, startDate, endDate, deliveryNotesIDs);
            }
            
			if ((packingNoteLines != null) && (packingNoteLines.size() != 0))
			{			
				it = packingNoteLines.iterator();
				
				while (it.hasNext()) 
				{
					PackingNoteLine pnl = (PackingNoteLine)it.next();
					
					loadProductFromList(pnl.getProduct());
					
					buChanged = pnl.getPackingNote().getProcessBU().getID() == prevBU_id;
					productChanged = pnl.getProduct().getID() == prevProd_id;
					percentageChanged = pnl.getTaxPercentage() == prevPercentage;
					costCenterChanged = pnl.getPackingNote().getDistributionPoint().getCostCenter().getID() == prevCostCenter_id;
					deliveryDayChanged = (ABSUtil.getWeekNumber(pnl.getPackingNote().getDeliveryDate()) != prevWeek) || (prevYear != ABSUtil.getYearNumber(pnl.getPackingNote().getDeliveryDate()));
					
	                // The line's percentage applied to its amount, e.g. 150 * 10 / 100 = 15.00 in
	                // the currency's decimals.
	                discount = ABSUtil.round(pnl.getAmount() * (pnl.getTaxPercentage() / 100.0), invoiceHeader.getCurrency().getDecimals());
					
					if (buChanged || productChanged || percentageChanged || costCenterChanged || deliveryDayChanged)
					{
						// Each generated line gets its own cost center lists, so totals are not
						// shared between lines.
						costCenterReportLines = new ArrayList();
				        costCenterInvoiceLines = new ArrayList();
				        
				        showDebugMessage(proxyPL, logProcessing, 2, "Process Discount Percentage="+pnl.getTaxPercentage()+", Product="+pnl.getProduct().getCode()+", Amount="+pnl.getAmount()+", Discount="+discount);
				        
						// Lines with a zero discount are only logged.
						if (discount > 0.00)
						{
							descr = null;
							
							// The description falls back from the customer language to the plant
							// language, and stays null when neither exists.
							DescriptionObject dObj = (DescriptionObject)pnl.getProduct().getDescription(invoiceHeader.getCustomer().getLanguage());
							
							if (dObj == null)
							{
								dObj = (DescriptionObject)pnl.getProduct().getDescription(plantLanguage);
							}
							
							if (dObj != null)
							{
								descr = dObj.getDescription();
							}
							
							InvoiceLine invLine = createVariousInvoiceLine(proxyPL, logProcessing,
								invoiceLineTypes[5],
								invoiceHeader, pnl.getProduct().getCode(),
								descr,
								0.0D, pnl.getAmount(), pnl.getTaxPercentage(),
								ABSUtil.round(-discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), pnl.getPackingNote().getProcessBU().getID());
							
							TurnoverGroup tg = (TurnoverGroup)pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(
								5L,
								5);
							
							// set turnover group //
							if (tg != null)
							{
								invLine.setTurnoverGroup(tg);
							}
							else
							{
								// Without a turnover group for subtype 5, the default group at
								// index 5 is used.
								invLine.setTurnoverGroup(turnoverGroups[5]);
							}
							
							// Assign amount per customer turnover group and corresponding bu //
							invLine.setAmountPerCustomerTurnoverGroupAndBU((HashMap) pdCustomerProductTogDef.getCustomerProductTogForInvoiceLine(invoiceHeader.getCustomer().getID(), pnl.getProduct().getID(), invLine.getInvoiceLineType().getID(), invLine.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals(), invLine.getInvoiceLineSubType(), invLine.getAllInvoiceLineActivities(), invLine));					
			
							// Check if there is an InvoiceLineAmount // 
							if (invLine.getAmountPerCustomerTurnoverGroupAndBU() == null && invLine.getTurnoverGroup() != null)
			    			{
			    				// Uses the line's processing business unit and falls back to the
			    				// session's current one.
			    				long buID = -1;
			    				
			    				if (invLine.getProcessingBusinessUnit() != null)
			    					buID = invLine.getProcessingBusinessUnit().getID();
			    				else
			    					buID = session.getCurrentBusinessUnit().getID();
			    				
			    				HashMap map = new HashMap(1);
			    				// The key is the turnover group ID and business unit ID joined by
			    				// "||", holding the whole line amount.
			    				map.put(invLine.getTurnoverGroup().getID()+"||"+buID, invLine.getAmount());
			    				
			    				invLine.setAmountPerCustomerTurnoverGroupAndBU(map);
			    			}
		    
							if (costCenterChanged || deliveryDayChanged)
							{
								insertOrUpdateCostCenterReport(costCenterReportLines, pnl.getPackingNote().getDistributionPoint().getCostCenter(), ABSUtil.getYearNumberOfWeek(pnl.getPackingNote().getDeliveryDate()), ABSUtil.getWeekNumber(pnl.getPackingNote().getDeliveryDate()), 0.0,ABSUtil.round(-discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));					
							}
							
							if (costCenterChanged || deliveryDayChanged)
							{
								insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, pnl.getPackingNote().getDistributionPoint().getCostCenter(), 0.0,ABSUtil.round(-discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
							}
							
							// The subtype must stay 5 to match the "5*5" tax key and the customer
							// specific tax type lookup.
							invLine.setInvoiceLineSubType(5L);
							invLine.setAllCostCenterReportLines(costCenterReportLines);
							invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
							
							// Get applicable taxgroup for this product //
							TaxGroup taxGroup = null;
							int taxxType =  getTaxTypeForCustomerSpecificTax(invLine.getInvoiceLineType().getID(), invLine.getInvoiceLineSubType());
							taxGroup = getApplicableTaxGroup(2, pnl.getProduct().getID(), taxableCountry.getID(), invoiceHeader.getCustomer().getID(), taxxType, null);
							// If no customer specific tax found get the default one
							if (taxGroup == null)
							{
								   TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(null, invoiceHeader.getCustomer().getID(), invoiceHeader.getCustomer().getCountry().getID());
								   
						    	   Hashtable<String, TaxGroup> taxGroupPerInvoiceLineSubtype = (Hashtable<String, TaxGroup>) pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
						    	   if (taxGroupPerInvoiceLineSubtype!=null && taxGroupPerInvoiceLineSubtype.size()>0)
								   {
									    String key = "5*5";
									    taxGroup = taxGroupPerInvoiceLineSubtype.get(key);
								   }
								   if (taxGroup==null)
									   taxGroup = taxGroups[5];
							}
							
							invLine.setTaxGroup(taxGroup);
						}
					}
					
					// The previous values are updated after every packing note line, including
					// those that produced no invoice line.
					prevBU_id = pnl.getPackingNote().getProcessBU().getID();
					prevProd_id = pnl.getProduct().getID();
					prevPercentage = pnl.getTaxPercentage();
					prevCostCenter_id = pnl.getPackingNote().getDistributionPoint().getCostCenter().getID();
					prevWeek = ABSUtil.getWeekNumber(pnl.getPackingNote().getDeliveryDate());
					prevYear = ABSUtil.getYearNumber(pnl.getPackingNote().getDeliveryDate());
				}
			}
			else
			{
				showDebugMessage(proxyPL, logProcessing, 2, "No general sales order discount found to be generated");
			}
		}
		else
		{
			showDebugMessage(proxyPL, logProcessing, 2, "No general sales order discount found to be granted ");
		}
	}
    
    
   
    

    /**
     * Shortcut that calls the full overload with false and null for the remaining options.
     */
    protected ArrayList<PackingNote> createSALESInvoiceLinesFromWO(
            ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
            ArrayList salesAndCreditNotesLines,
            ArrayList salesAndCreditNotesInvoiced) throws ServerArchipelException
    {
        return createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, salesAndCreditNotesInvoiced, false, null, null, null);
    }
    
    
}
