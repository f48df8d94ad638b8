package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.customer.PricesPDHelper;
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

	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDInvoiceLine pdInvoiceLine;
	private transient IPDCurrency pdCurrency;
	private transient IPDInvoiceHeaderCurrency pdInvoiceHeaderCurrency;
	private transient IPDCurrencyExchangeRate pdCurrencyExchangeRate;
	
	@AbsTransactional(doCommit = true)
	public ArrayList addManualInvoiceHeader(InvoiceHeader obj, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges,
			boolean updateRCSettlementStatus, BusinessUnit invoiceBU) throws ServerArchipelException {
		InvoiceHeader invoiceHeader = (InvoiceHeader) obj;
		boolean isPWBClientInvoice = invoiceHeader.getInvoiceHeaderClient() != null;
		boolean throwWarningException = false;
		String errorMsg = null;
		InvoiceManualMaintenance invoiceManualMaintenance = (InvoiceManualMaintenance) Main.getBean(InvoiceManualMaintenance.class);
		invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceHeader.getCustomer().getID());
		
		if(invoiceBU == null) {
			invoiceManualMaintenance.fillManualInvoiceHeaderInfo(invoiceHeader);
		} else {
			invoiceManualMaintenance.fillManualInvoiceHeaderInfo(invoiceHeader, invoiceBU);
		}
		
		if (invoiceHeader.getCustomer().getStates() != null) {
			invoiceManualMaintenance.loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());
		}

		invoiceHeader.setContainResidentialService(isPWBClientInvoice ? 1 : 0);
		boolean updateCreditSqueeze = true;
		// Client invoices always update credit squeeze. Other invoices skip it when the debtor
		// bills consolidated and this invoice is added to the consolidated one. Tax lines are only
		// updated when credit squeeze is updated.
		if (!isPWBClientInvoice) {
			updateCreditSqueeze = updateCreditSqueeze && !(invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice()
					&& invoiceHeader.isAddtoConsolidatedInv());
		}
		
		boolean updateTaxLines = updateCreditSqueeze && invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant();
		
		if (invoiceHeader.getRouteControl() != null) {
			Stop stop = billingService.getStopForRouteControlAndCustomer(invoiceHeader.getCustomer(), invoiceHeader.getRouteControl());
			if (stop == null) {
				errorMsg = getResourceBundle().getString("msgCustomer") + " " + invoiceHeader.getCustomer().getNumber() + " "
						+ getResourceBundle().getString("msgDoesNotHaveActiveStop");
			} else {
				// Status 1 keeps the invoice but detaches it from the route, stop and route stop,
				// and the warning is returned to the caller. Status 2 means the stop was moved,
				// and the whole invoice is refused.
				if (stop.getStatus() == 1) {
					errorMsg = getResourceBundle().getString("msgBilling4") + " " + stop.getStopNumber() + " "
							+ getResourceBundle().getString("msgBilling5") + " "
							+ invoiceHeader.getRouteControl().getRoute().getRouteNumber() + "/" + invoiceHeader.getRouteControl().getDrivingDate() + " "
							+ getResourceBundle().getString("msgBilling6") + " " + invoiceHeader.getCustomer().getNumber() + " "
							+ getResourceBundle().getString("msgBilling12");
					throwWarningException = true;
					invoiceHeader.setRouteControl(null);
					invoiceHeader.setStop(null);
					invoiceHeader.setRouteStop(null);
				} else {
					if (stop.getStatus() == 2) {
						errorMsg = getResourceBundle().getString("msgBilling2") + " "
								+ stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber() + " "
								+ stop.getMoveToStop().getRouteControl().getRoute().getDescription() + " "
								+ getResourceBundle().getString("msgBilling3") + " "
								+ stop.getMoveToStop().getRouteControl().getDrivingDate() + " " + ". "
								+ getResourceBundle().getString("msgBilling9");
						throw new ServerArchipelException(errorMsg);
					} else {
						invoiceHeader.setStop(stop);
					}
				}
			}
		}

		boolean withExtraInfoSet = true;
		Currency currency = null;
		Currency plantCountryCurrency = null;
		Currency customerInvoiceCurrency = null;
		if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
			plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(invoiceHeader.getInvoiceBusinessUnit().getID());
			customerInvoiceCurrency = invoiceHeader.getCustomer().getInvoiceCurrency();
			currency = invoiceHeader.getCurrency();
			
			invoiceManualMaintenance.setCustomerInvoiceCurrency(customerInvoiceCurrency);
			invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
			
			// When the invoice currency differs from the plant's currency, a rate for the invoice
			// date must exist before anything is written. Otherwise the call fails without
			// creating the header. currency must be non-null when the module is on.
			if (!plantCountryCurrency.equals(currency)) {
				ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(currency.getID(), 
						plantCountryCurrency.getID(), invoiceHeader.getInvoiceDate());
				
				if (exchangeRateValues.isEmpty()) {
					errorMsg = "No exchangeRate for plantCountryCurrency";
					throw new ServerArchipelException(errorMsg);
				}
			}
	
			if (customerInvoiceCurrency != null && !customerInvoiceCurrency.equals(currency)) {
				ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(currency.getID(), 
						customerInvoiceCurrency.getID(), invoiceHeader.getInvoiceDate());
				
				if (exchangeRateValues.isEmpty()) {
					errorMsg = "No exchangeRate for currency : " + customerInvoiceCurrency.getCode();
					throw new ServerArchipelException(errorMsg);
				}
			}
		}
		
		// The header is persisted here, and every line below relies on the generated ID being set
		// on the object.
		long id = pdInvoiceHeader.create(withExtraInfoSet, invoiceHeader);
		invoiceHeader.setID(id);
		
		// Active special charge price lists of the customer
		ArrayList specialChargePriceLists = ((PricesPDHelper) Main.getBean(PricesPDHelper.class)).getAllActivePriceLists(
				invoiceHeader.getCustomer(), 10, invoiceHeader.getEndDate(), true);
		
		if (updateSpecialCharges) {
			invoiceManualMaintenance.updateFixedAmountSpecialChargeLines(invoiceHeader, true, updateTaxLines, specialChargePriceLists);
		}
		/* We first add Product lines and various lines and then we will calculate Special Charges */
		if (obj.getInvoiceLines() != null) {
			Iterator itInvLines = obj.getInvoiceLines().iterator();
			while (itInvLines.hasNext()) {
				InvoiceLine invLine = (InvoiceLine) itInvLines.next();
				if (invLine instanceof InvoiceLineProduct) {
					invoiceManualMaintenance.addManualInvoiceLineProduct((InvoiceLineProduct) invLine, updateForMinimumInvoiceAmount,
							updateTaxLines, false);
					if (updateSpecialCharges && !isPWBClientInvoice) {
						invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(invLine, true, updateTaxLines, specialChargePriceLists);
					}
				}
				if (invLine instanceof InvoiceLineVarious) {
					invoiceManualMaintenance.addManualInvoiceLineVarious((InvoiceLineVarious) invLine, updateForMinimumInvoiceAmount,
							updateTaxLines, false);
					if (updateSpecialCharges && !isPWBClientInvoice) {
						invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(invLine, true, updateTaxLines, specialChargePriceLists);
					}
				}
			}
		}

		if (updateSpecialCharges && !isPWBClientInvoice) {
			invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceHeader, true, updateTaxLines, specialChargePriceLists);
			invoiceManualMaintenance.updateSpecialChargeInvoiceLineInvAmtDependent(invoiceHeader, true, updateTaxLines, specialChargePriceLists);
		}

		if (updateForMinimumInvoiceAmount) {
			invoiceManualMaintenance.updateMinimumInvoiceAmountLines(obj, true, updateTaxLines, false, true, null);
		}

		pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceHeader, true, true, true, updateCreditSqueeze);

		if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
			// Reloading refreshes amounts written by updateInvoiceHeaderAmounts. The load may
			// replace the currency, so the currency captured before the load is put back before
			// the header currency records are built.
			pdInvoiceHeader.load(invoiceHeader);
			invoiceHeader.setCurrency(currency);
			invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceHeader, true);
		}

		// The result is a positional list: index 0 is the new id (Long), index 1 is the warning or
		// null, and index 2 is the invoice business unit.
		ArrayList idAndMsg = new ArrayList();
		// The message is only returned for the detached-stop warning (status 1). A missing active
		// stop only leaves errorMsg set and is cleared here, so the invoice is created silently.
		if (!throwWarningException) {
			errorMsg = null;
		}
		idAndMsg.add(Long.valueOf(id));
		idAndMsg.add(errorMsg);
		idAndMsg.add(invoiceHeader.getInvoiceBusinessUnit());

		return idAndMsg;
	}
	
	
	public InvoiceLine getPSFMInfoForInvoiceLine(InvoiceLine invLine, InvoiceLine newInvoiceLine) throws ServerArchipelException {
		billingService.fillPSFMInfoForInvoiceLine(invLine, newInvoiceLine);
		return newInvoiceLine;
	}
	
	
	@AbsTransactional(doCommit = true)
	public long addManualCreditInvoiceHeader(ArrayList invoiceHeaders, boolean restoreCutOff, ArrayList invoiceComments)
			throws ServerArchipelException {

		long id = -1;
		ArrayList temp = new ArrayList(); 
		Iterator itH1 = invoiceHeaders.iterator();
		
		boolean restoreCutOffDate = false;
		String invoiceRemark = null;
		String internalRemark = null;
		
		while (itH1.hasNext()) {

			InvoiceHeader originalInvoiceHeader = (InvoiceHeader) itH1.next();
			restoreCutOffDate = originalInvoiceHeader.isAlreadyPaid();
			invoiceRemark = originalInvoiceHeader.getInvoiceComments();
			internalRemark = originalInvoiceHeader.getInternalRemark();
			
			// Loading overwrites the caller's in-memory fields. The alreadyPaid flag, invoice
			// comments and internal remark are saved before the load and restored after it, so the
			// caller's choices survive.
			pdInvoiceHeader.load(originalInvoiceHeader);
			originalInvoiceHeader.setAlreadyPaid(restoreCutOffDate);
			originalInvoiceHeader.setInvoiceComments(invoiceRemark);
			originalInvoiceHeader.setInternalRemark(internalRemark);
			
			temp.add(originalInvoiceHeader);
		}
		
		// Keep only one invoice of each group of split-up invoices
		ArrayList splitInvoicesToRemove = new ArrayList();

		for (int i = 0; i < temp.size(); i++) {
			// Pairwise scan over the loaded headers: for each split-up pair (i, j), j is marked
			// for removal unless i or j is already marked, so one member of each group survives.
			// Duplicates in the input are compared too.
			for (int j = 0; j < temp.size(); j++) {
				if (billingService.isSplitUpInvoice((InvoiceHeader) temp.get(i), (InvoiceHeader) temp.get(j))) {
					if (!splitInvoicesToRemove.contains(temp.get(j)) && !splitInvoicesToRemove.contains(temp.get(i)))
						splitInvoicesToRemove.add(temp.get(j));
				}
			}
		}
		if (splitInvoicesToRemove.size() > 0)
			temp.removeAll(splitInvoicesToRemove);
		Iterator itH = temp.iterator();
		ArrayList comments = new ArrayList();
		while (itH.hasNext()) {
			InvoiceHeader originalInvoiceHeader = (InvoiceHeader) itH.next();

			comments.clear();
			comments.add(originalInvoiceHeader.getInvoiceComments());
			// getInternalRemark() must not be null here, or toString() throws.
			comments.add(originalInvoiceHeader.getInternalRemark().toString());

			// A header whose ID equals its parent ID is the parent of a consolidated invoice. Its
			// children are credited first, each with its own rewritten comments, and the parent is
			// credited after them, so the returned id is the parent's credit note.
			if (originalInvoiceHeader.getID() == originalInvoiceHeader.getParentInvoiceHeaderID()) {
				// Consolidated parent invoice: a credit note is made for each child as well
				ArrayList childInvoices = pdInvoiceHeader.getChildsOfConsolidatedInvoice(originalInvoiceHeader.getID());
				if (childInvoices != null && childInvoices.size() > 0) {
					Iterator it = childInvoices.iterator();
					while (it.hasNext()) {
						long childInvoiceID = ((Long) it.next()).longValue();
						// each child id is followed by a second value that is not used here
						it.next();
						InvoiceHeader originalChildInvoiceHeader = new InvoiceHeader(childInvoiceID);
						pdInvoiceHeader.load(originalChildInvoiceHeader);

						ArrayList childComments = new ArrayList();

						// replaceAll treats the parent invoice number as a regular expression.
						// With purely numeric invoice numbers this is a literal match, so every
						// occurrence of the parent number in the copied remark becomes the child
						// number.
						String invoiceCommentsChild = originalInvoiceHeader.getInvoiceComments().replaceAll(
								String.valueOf(originalInvoiceHeader.getInvoiceNumber()),
								String.valueOf(originalChildInvoiceHeader.getInvoiceNumber()));
						String internalCommentsChild = originalInvoiceHeader.getInternalRemark().toString()
								.replaceAll(String.valueOf(originalInvoiceHeader.getInvoiceNumber()),
										String.valueOf(originalChildInvoiceHeader.getInvoiceNumber()));

						childComments.add(invoiceCommentsChild);
						childComments.add(internalCommentsChild);

						billingService.addManualCreditInvoiceHeaderAndAddInvoices(originalChildInvoiceHeader,
								originalInvoiceHeader.isAlreadyPaid(), true, childComments);
					}
				}
				id = billingService.addManualCreditInvoiceHeaderAndAddInvoices(originalInvoiceHeader,
						originalInvoiceHeader.isAlreadyPaid(), false, comments);
			} else {
				// All other cases, including consolidated children: only the selected invoice is credited
				id = billingService.addManualCreditInvoiceHeaderAndAddInvoices(originalInvoiceHeader,
						originalInvoiceHeader.isAlreadyPaid(), true, comments);
			}
		}
		// Returns the id of the last credit note created, in iteration order. It is -1 when no
		// headers were given.
		return id;
	}

	@AbsTransactional(doCommit = true)
	public void updateManualInvoiceLine(InvoiceLine obj, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges,
			boolean updateTaxLines, boolean updateCreditSqueezeAmount) throws ServerArchipelException {
		try {
			InvoiceLine invoiceLine = obj;
			InvoiceManualMaintenance invoiceManualMaintenance = (InvoiceManualMaintenance) Main.getBean(InvoiceManualMaintenance.class);
			invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceLine.getInvoiceHeader().getCustomer().getID());
			if (invoiceLine.getInvoiceHeader().getCustomer().getStates() != null) {
				invoiceManualMaintenance.loadStatesTaxGroup(invoiceLine.getInvoiceHeader().getCustomer().getStates());
			}
			// Fails with RecordChangedException if the header changed since it was read. The catch
			// below rethrows it with the invoice-changed message.
			pdInvoiceHeader.checkTimestamp(invoiceLine.getInvoiceHeader());
			boolean isPWBClientInvoice = (invoiceLine.getInvoiceHeader().getInvoiceHeaderClient() != null);
			CostCenter oldCostCenter = null;
			// Only for type 15 lines outside settlement: if the stored cost center differs from
			// the new one, the old cost center info is deleted before the store. The old value is
			// kept for the tax group update.
			if (!isPWBClientInvoice && !invoiceManualMaintenance.isSettlementActive() && invoiceLine.getInvoiceLineType().getType() == 15) {
				oldCostCenter = pdInvoiceLine.getCostCenter(invoiceLine.getID());
				if (oldCostCenter != null && invoiceLine.getCostCenter() != null && !oldCostCenter.equals(invoiceLine.getCostCenter())) {
					pdInvoiceLine.deleteCostCenterInfo(invoiceLine.getID());
				}
			}
			pdInvoiceLine.store(invoiceLine);

			Currency plantCountryCurrency = null;
			Currency customerInvoiceCurrency = null;
			ArrayList<Currency> currencies = null;
			if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
				customerInvoiceCurrency = invoiceLine.getInvoiceHeader().getCustomer().getInvoiceCurrency();
				plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(invoiceLine.getInvoiceHeader().getInvoiceBusinessUnit().getID());
				invoiceManualMaintenance.setRoundTotalAmntInvoice(invoiceLine.getInvoiceHeader().getCustomer());
				invoiceManualMaintenance.setCustomerInvoiceCurrency(customerInvoiceCurrency);
				invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
				
				// The list position is the currency type passed on: 0 is the invoice currency, 1
				// the customer invoice currency and 2 the plant currency. Null entries are
				// skipped, but positions stay fixed, so the loop always runs over indexes 0 to 2.
				currencies = new ArrayList<Currency>();
				currencies.add(invoiceLine.getInvoiceHeader().getCurrency());
				currencies.add(customerInvoiceCurrency);
				currencies.add(plantCountryCurrency);

				for (int i=0;i<=2;i++) {
					Currency currency = currencies.get(i);
					if (currency!=null) {
						boolean sameCurrency = currency.equals(invoiceLine.getInvoiceHeader().getCurrency());
                        InvoiceHeaderCurrency ihc =  new InvoiceHeaderCurrency(invoiceLine.getInvoiceHeader().getID());
                        ihc.setCurrency(currency);
                        ihc.setInvoiceCurrencyType(i);
                        pdInvoiceHeaderCurrency.load(ihc);
                        // Takes the rate stored on the header currency record of the same type, so
                        // line amounts use the header's rate rather than a fresh one.
                        currency.setExchangeRate(ihc.getExchangeRate());
                        invoiceManualMaintenance.createOrUpdateInvoiceLineCurrency(invoiceLine, false, currency, i, sameCurrency);
					}
				}
			}
			
			if (!isPWBClientInvoice) {
				if (!invoiceManualMaintenance.isSettlementActive()) {
					if (invoiceLine.getCostCenter() != null) {
						invoiceManualMaintenance.createCostCenterRecords(invoiceLine);
					}
				}
				invoiceLine.setAllSpecialCharges(invoiceManualMaintenance.getSpecialChargeCollection(invoiceLine));
				if (updateSpecialCharges) {
					// Active special charge price lists of the customer
					ArrayList specialChargePriceLists = ((PricesPDHelper) Main.getBean(PricesPDHelper.class)).getAllActivePriceLists(
							invoiceLine.getInvoiceHeader().getCustomer(), 10,
							invoiceLine.getInvoiceHeader().getEndDate(), true);
					invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(invoiceLine, true, updateTaxLines, specialChargePriceLists);
					invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceLine.getInvoiceHeader(), true,
							updateTaxLines, specialChargePriceLists);
					invoiceManualMaintenance.updateSpecialChargeInvoiceLineInvAmtDependent(invoiceLine.getInvoiceHeader(), true,
							updateTaxLines, specialChargePriceLists);
				}
			}
			if (updateForMinimumInvoiceAmount) {
				invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoiceLine.getInvoiceHeader(), true, updateTaxLines, false, false, currencies);
			}
			// Cost center records are written again after the minimum invoice amount update, the
			// same as the step before special charges.
			if (!isPWBClientInvoice) {
				if (!invoiceManualMaintenance.isSettlementActive()) {
					if (invoiceLine.getCostCenter() != null) {
						invoiceManualMaintenance.createCostCenterRecords(invoiceLine);
					}
				}
			}

			if (updateTaxLines) {
				invoiceManualMaintenance.updateTaxGroupLines(invoiceLine, true, true, oldCostCenter, currencies);
			}

			pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceLine.getInvoiceHeader(), true, true, true, updateCreditSqueezeAmount);

			// updating object in memory.
			InvoiceHeader invoiceHeader = invoiceLine.getInvoiceHeader();

			if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
				pdInvoiceHeader.load(invoiceHeader);
				invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceHeader, false);
			}
		} catch (RecordChangedException ex) {
			throw new RecordChangedException(ex.getPOUpdateInfo(), getResourceBundle().getString("msgInvoiceChanged"));
		}
	}

}
