package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.Client;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {

	private transient IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	
	private transient IPDInvoiceHeader pdInvoiceHeader;

	private transient IPDInvoiceLine pdInvoiceLine;

	private transient IPDSoilTicket pdSoilTicket;
		
	private transient IPDCurrency pdCurrency;

	@AbsTransactional(doCommit=true)
	public void adjustInvoiceHeader(InvoiceHeader obj) throws ServerArchipelException {
		long previousAdjReasonID = 0;
		InvoiceManualMaintenance invoiceManualMaintenance;

		//read the stored adjustment reason before it is overwritten by store
		previousAdjReasonID = HelperService.getIDByCode("INVOICEHEADER", "INVOICEHEADER_ID", "ADJUSTMENTREASON_ID", obj.getID());
		pdInvoiceHeader.store(obj);
		
		InvoiceHeader invoiceHeader = (InvoiceHeader)obj;
		
		// consolidated invoice
		boolean updateCreditSqueezeAmount = !invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice();
		
		// This runs only when an adjustment reason is set for the first time. Existing line
		// adjustments are removed and the route control for this invoice number is cleared.
		// Replacing one reason with another skips this step.
		if(previousAdjReasonID == 0 &&  invoiceHeader.getAdjustmentReason() != null) {
			pdInvoiceLine.removeAllInvoiceLineAdjustments(invoiceHeader.getID());
			pdSoilTicket.updateRouteControl(invoiceHeader.getInvoiceNumber(), null, null);
		}
		
		// When the header has no line collection, the method returns here and the header amounts
		// below are not updated.
		if (invoiceHeader.getInvoiceLines() == null)
			return;

		InvoiceLine invLine = null;

		invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
		invoiceManualMaintenance.refreshDBInfoForManualIH();
		boolean autoRecalculate = AppServer.getBooleanSettingValue("SETTLEMENTAUTORECALC");
		
		//check for new or updated invoice lines
		Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator();
		InvoiceLine newInvoiceLine = null;
		// When an adjustment reason is present, no lines are stored or created, but the header
		// amounts are still recalculated.
		if (invoiceHeader.getAdjustmentReason() == null) {
			while (itInvLines.hasNext()) {
				invLine = ((InvoiceLine)itInvLines.next());
				newInvoiceLine = null;
	
				// Only new lines are inserted: flag 'I', or flag 'U' with a negative ID, which is
				// a line not yet saved. Any other 'U' line is just stored, and other flags are
				// left alone.
				if (invLine.getDbFlag() != 'I' && (invLine.getDbFlag() != 'U' || invLine.getID() >= 0))
				{
					//existing lines are only stored
					if (invLine.getDbFlag() == 'U')
						pdInvoiceLine.store(invLine);
					continue;
				}
				
				// When the SETTLEMENTAUTORECALC setting is off, new lines go through the
				// manual-maintenance add methods. Only product and various lines are handled
				// there, and other line types are skipped.
				if (!autoRecalculate)
				{
					if (invLine instanceof InvoiceLineProduct)
						invoiceManualMaintenance.addManualInvoiceLineProduct((InvoiceLineProduct)invLine, false, false, false);
					if (invLine instanceof InvoiceLineVarious)
						invoiceManualMaintenance.addManualInvoiceLineVarious((InvoiceLineVarious)invLine, false, false, false);
					continue;
				}
				
				// With auto recalculation on, the line gets the next free number for its line type
				// on this header and is then created directly.
				int lineNumber = invoiceManualMaintenance.getNextLineNumber(invoiceHeader.getID(), invLine.getInvoiceLineType().getType());
				invLine.setLineNumber(lineNumber);
	
				pdInvoiceLine.create(invLine);
			}
		}
		// Credit squeeze is updated only when the debtor is not billed on a consolidated invoice.
		pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceHeader, true, false, false, updateCreditSqueezeAmount);
	}
	
	public InvoiceHeader getVirtualInvoiceHeader(InvoiceLine changedInvoiceLine, boolean newLine) throws ServerArchipelException {
		InvoiceManualMaintenance invoiceManualMaintenance;

		invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
		invoiceManualMaintenance.refreshDBInfoForManualIH();
		
		if (changedInvoiceLine.getInvoiceHeader().getCustomer().getStates() != null)
			invoiceManualMaintenance.loadStatesTaxGroup(changedInvoiceLine.getInvoiceHeader().getCustomer().getStates());
		
		return invoiceManualMaintenance.getVirtualInvoiceHeader(changedInvoiceLine, newLine);
	}
	public InvoiceHeader getVirtualInvoiceHeaderAddedInvoiceLine(ArrayList<InvoiceLine> changedInvoiceLines, boolean newLine) throws ServerArchipelException {
		InvoiceManualMaintenance invoiceManualMaintenance;
		InvoiceHeader ih = null;
		
		invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
		invoiceManualMaintenance.refreshDBInfoForManualIH();
		
		boolean newObjAdded = false;
		
		for (InvoiceLine changedInvoiceLine : changedInvoiceLines)
		{
			// From the second line on, each line is attached to the virtual header built so far,
			// so the changes add up on one header.
			if (ih != null)
				changedInvoiceLine.setInvoiceHeader(ih);
			if (changedInvoiceLine.getInvoiceHeader().getCustomer().getStates() != null)
				invoiceManualMaintenance.loadStatesTaxGroup(changedInvoiceLine.getInvoiceHeader().getCustomer().getStates());
			ih = invoiceManualMaintenance.getVirtualInvoiceHeader(changedInvoiceLine, newLine);
			if (!newObjAdded) {
				// The first changed line is put at index 0 of the first virtual header. The remove
				// after the loop takes index 0 off the header that is returned. If the list is
				// empty, null is returned.
				ih.getInvoiceLines().add(0, changedInvoiceLine);
				newObjAdded  = true;
			}				
		}
		
		if (newObjAdded)
			ih.getInvoiceLines().remove(0);

		return ih;
	}
	
	public PersistentObject getInvoiceLine(long id) throws ServerArchipelException {
		return billingService.getInvoiceLine(id);
	}
	
	public PersistentObject getInvoiceLineForLossCharge(long wiID) throws ServerArchipelException {
		long invId;
		invId = pdInvoiceLine.getInvoiceLineForLossCharge(wiID);

		// The lookup result means: a positive value is a line ID to load, 0 means no line, and -1
		// returns a placeholder product line with ID -1. Any other value returns null.
		if (invId > 0)
			return billingService.getInvoiceLine(invId);
		if (invId == 0)
			return null;
	
		if (invId == -1)
			return (new InvoiceLineProduct(-1L));

		return null;
	}
	
	public PersistentObject getInvoiceLineExcessAmount(long id) throws ServerArchipelException {
		try {
	        InvoiceLine obj = new InvoiceLineExcessAmount(id);
	    	pdInvoiceLine.load(obj);
	    	return (PersistentObject)obj;
		} catch (Exception ex) {
			// Load failures are only logged, and the caller gets null.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
 		}
		return null;
	}
	
	@AbsTransactional(doCommit=true)
	public void deleteInvoiceLineWithUpdatingAmounts(InvoiceLine invoiceLine, boolean updateMinInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException {
		try {
			InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
				
			InvoiceHeader invoiceHeader = invoiceLine.getInvoiceHeader();

			invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceHeader.getCustomer().getID());
			if (invoiceHeader.getCustomer().getStates() != null)
				invoiceManualMaintenance.loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());

			boolean isPWBClientInvoice = invoiceHeader.getInvoiceHeaderClient() != null;

			if (!invoiceManualMaintenance.isSettlementActive()) {
				// The cost center must be read before the remove below, because the row no longer
				// exists afterwards.
				invoiceLine.setCostCenter(pdInvoiceLine.getCostCenter(invoiceLine.getID()));
			}
			pdInvoiceLine.remove(invoiceLine.getID());

			Currency plantCountryCurrency = null;
			Currency customerInvoiceCurrency = null;
			ArrayList<Currency> currencies = null;
			
			// The currencies list stays null unless the INVOICECURRENCY module is active. When it
			// is built, it holds the invoice, customer-invoice and plant currencies, in that
			// order.
			if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
				invoiceManualMaintenance.setRoundTotalAmntInvoice(invoiceHeader.getCustomer());
				customerInvoiceCurrency = invoiceHeader.getCustomer().getInvoiceCurrency();
				plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(invoiceHeader.getInvoiceBusinessUnit().getID());
				
				invoiceManualMaintenance.setCustomerInvoiceCurrency(customerInvoiceCurrency);
				invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
				
				currencies = new ArrayList<Currency>();
				currencies.add(invoiceHeader.getCurrency());
				currencies.add(customerInvoiceCurrency);
				currencies.add(plantCountryCurrency);
			}			

    		boolean updateCreditSqueezeAmount = true;
    		// Client invoices always update credit squeeze. Others skip it only when the debtor is
    		// consolidated and the header is added to the consolidated invoice.
    		if (!isPWBClientInvoice)
    			updateCreditSqueezeAmount = updateCreditSqueezeAmount && (!invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice() || !invoiceHeader.isAddtoConsolidatedInv());
    		
    		// Tax lines are recalculated only when credit squeeze is updated, the header is not
    		// converted from legacy, and the plant defines a tax line type.
    		boolean updateTaxLines = updateCreditSqueezeAmount &&
    				!invoiceHeader.isConvertedFromLegacy() && 
    				invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant();
    		
    		//the deleted line no longer contributes any amount to the dependent lines
    		invoiceLine.setAmount(0);
    		invoiceLine.setAdjustmentAmount(0);

    		invoiceLine.setAdjustmentReason(null);
			
			// A concurrent change makes this throw RecordChangedException. The catch below
			// rethrows it with the localized msgInvoiceChanged text, keeping the update info.
			pdInvoiceHeader.checkTimestamp(invoiceHeader);
			
			
    		// Special charges are reloaded from storage for the customer before the percentage,
    		// applied-to and amount-dependent charge lines are recalculated. This order matters,
    		// because the later updates read the earlier results.
    		if (!isPWBClientInvoice && updateSpecialCharges && invoiceManualMaintenance.isSpecialChargeInvoiceLineTypeDefinedForPlant()) {
				invoiceHeader.getCustomer().setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID()));
				invoiceLine.setAllSpecialCharges(invoiceManualMaintenance.getSpecialChargeCollection(invoiceLine));
				ArrayList specialChargePriceLists = Main.getBean(PricesPDHelper.class).getAllActivePriceLists(invoiceHeader.getCustomer(), 10, invoiceHeader.getEndDate(), true);
					invoiceManualMaintenance.updatePercentageSpecialChargeLines(invoiceHeader, invoiceLine.getAllSpecialCharges(), invoiceLine.getAmount(), true, updateTaxLines, specialChargePriceLists, currencies);

					invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceHeader, true, updateTaxLines, specialChargePriceLists);
	
					invoiceManualMaintenance.updateSpecialChargeInvoiceLineInvAmtDependent(invoiceHeader, true, updateTaxLines, specialChargePriceLists);
			}
    		// Deleting a line of type 17 does not trigger the minimum invoice amount update.
    		if (updateMinInvoiceAmount && invoiceLine.getInvoiceLineType().getType() != 17 && invoiceManualMaintenance.isMinInvAmountInvoiceLineTypeDefinedForPlant()) {
	    			invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoiceHeader, true, updateTaxLines, false, false, currencies);
	    	}
			
    		// Lines of type 18 and lines without a tax group leave the tax lines untouched.
    		if (!isPWBClientInvoice && updateTaxLines && invoiceLine.getInvoiceLineType().getType() != 18 && invoiceLine.getTaxGroup() != null) {
    			CostCenter oldCostCenter = null;
    			// For a line of type 15, its own cost center is passed so the matching tax line
    			// can be found.
    			if (invoiceLine.getInvoiceLineType().getType() == 15 && ((InvoiceLineVarious)invoiceLine).getCostCenter() != null)
    				oldCostCenter = ((InvoiceLineVarious)invoiceLine).getCostCenter();
    			invoiceManualMaintenance.updateTaxGroupLines(invoiceLine, true, !invoiceHeader.isConvertedFromLegacy(), oldCostCenter, currencies);
    		}
			pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceLine.getInvoiceHeader(), true, true, true, updateCreditSqueezeAmount);

			if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
				// The header is reloaded after its amounts are stored, so the currency rows are
				// built from the updated totals.
				pdInvoiceHeader.load(invoiceHeader);	
				invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceHeader, false);
			}			
							
		} catch (RecordChangedException ex) {
			throw new RecordChangedException(ex.getPOUpdateInfo(), getResourceBundle().getString("msgInvoiceChanged"));
		}

	}
	
	public boolean isInvoiceLineTypeDefinedForPlant(int type) throws ServerArchipelException {
		return isInvoiceLineTypeDefinedForPlant(type, true);
	}
	
	public boolean isInvoiceLineTypeDefinedForPlant(int type, boolean refresh) throws ServerArchipelException {
		return billingService.isInvoiceLineTypeDefinedForPlant(type, refresh);
	}

	public boolean shouldAddMinInvAmountLine(InvoiceLine invoiceLine, boolean isCalledForDelete) throws ServerArchipelException {
		
		Customer customer = invoiceLine.getInvoiceHeader().getCustomer();
		InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
		invoiceManualMaintenance.refreshDBInfoForManualIH(customer.getID());
		
		if (!invoiceManualMaintenance.isMinInvAmountInvoiceLineTypeDefinedForPlant())
			return false;

		// Client invoices take the minimum from the client's invoice category. All other invoices
		// use the customer's minimum for this header.
		double minInvoiceAmountPerCustomer = 0.0;
		
		if (invoiceLine.getInvoiceHeader().getInvoiceHeaderClient() == null)
			minInvoiceAmountPerCustomer = customer.getMinimumInvoiceAmount(invoiceLine.getInvoiceHeader());
		else {
			Client client = invoiceLine.getInvoiceHeader().getInvoiceHeaderClient().getClient();
			minInvoiceAmountPerCustomer = client.getBillingInfo().getInvoiceCategory().getMinInvoiceAmount();
		}
	
		// A minimum of zero or less, or one already met by this line's amount, never needs a
		// minimum-amount line.
		if (minInvoiceAmountPerCustomer <= 0 || minInvoiceAmountPerCustomer <= invoiceLine.getAmount())
			return false;

		return pdInvoiceLine.shouldAddMinInvAmountLine(minInvoiceAmountPerCustomer, invoiceLine, isCalledForDelete);		
	}
	
	@Override
	public double getSumOfInvoiceLineAmountsOrAdjustments(long invoiceHeaderID) throws ServerArchipelException {
		return pdInvoiceLine.getSumOfAmountsOrAdjustments(invoiceHeaderID);
	}
}
