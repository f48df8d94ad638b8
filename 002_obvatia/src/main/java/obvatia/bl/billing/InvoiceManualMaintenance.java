package obvatia.bl.billing;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The maintenance of invoices by hand (lines added, adjusted or removed): the old mechanism's
 * generator, whose line types, settings and currency rules it uses.
 */
@Service
@Scope(value = "prototype")
public class InvoiceManualMaintenance extends InvoiceGenerator {

	private static final long serialVersionUID = 1L;

	private Currency customerInvoiceCurrency;
	private Currency plantCountryCurrency;

	public InvoiceManualMaintenance() {
	}

	public Currency getCustomerInvoiceCurrency() {
		return customerInvoiceCurrency;
	}

	public void setCustomerInvoiceCurrency(Currency customerInvoiceCurrency) {
		this.customerInvoiceCurrency = customerInvoiceCurrency;
	}

	/** the code and description of the line's item in the customer's and the plant's language */
	public ArrayList getInvoiceLineCodeAndDescription(int type, long itemID, long plpcID, long customerID) throws ServerArchipelException {
		Customer customer = new Customer(customerID);
		pdCustomer.load(customer);
		long customerLanguageID = customer.getLanguage() != null ? customer.getLanguage().getID() : -1L;
		long plantLanguageID = plantLanguage != null ? plantLanguage.getID() : -1L;
		return pdInvoiceLine.getInvoiceLineCodeAndDescription(type, itemID, plpcID, customerLanguageID, plantLanguageID);
	}

	/** whether the plant defines the minimum invoice amount line type (17) */
	public boolean isMinInvAmountInvoiceLineTypeDefinedForPlant() {
		return isInvoiceLineTypeDefined(17);
	}

	/**
	 * The next free line number of the line type on the invoice, in the blocks the generator numbers
	 * lines in: tax lines (18) from 9500, minimum amount (17) and special charge (16) lines in the
	 * blocks 8000 and 9000 (the one first in the plant's sequence gets 8000), other lines below 8000.
	 */
	public int getNextLineNumber(long invoiceHeaderID, int lineType) throws ServerArchipelException {
		int startMin = invoiceLineSequences[17] < invoiceLineSequences[16] ? 8000 : 9000;
		int startSpecial = startMin == 8000 ? 9000 : 8000;
		if (lineType == 18) {
			return pdInvoiceLine.getMaxLineNumber(invoiceHeaderID, 9499, 10000);
		}
		if (lineType == 17 || lineType == 16) {
			int start = lineType == 17 ? startMin : startSpecial;
			return pdInvoiceLine.getMaxLineNumber(invoiceHeaderID, start - 1, start == 8000 ? 9000 : 9500);
		}
		return pdInvoiceLine.getMaxLineNumber(invoiceHeaderID, 0, 8000);
	}

	public Currency getPlantCountryCurrency() {
		return plantCountryCurrency;
	}

	public void setPlantCountryCurrency(Currency plantCountryCurrency) {
		this.plantCountryCurrency = plantCountryCurrency;
	}

	/** with invoice currencies, the rounding of the invoice total is the customer's currency's */
	public void setRoundTotalAmntInvoice(Customer customer) {
		if (hasInvoiceCurrency) {
			roundTotalAmntInvoice = customer.getCurrency().getRoundingMethod();
		}
	}

	public boolean isSettlementActive() throws ServerArchipelException {
		return AppServer.getInstance().isSettlementActive(session);
	}

	/**
	 * The special charges of the customer that apply to the line, chosen as the generator attaches
	 * them to the lines of an invoice (line type, product and finishing method, weighing category).
	 */
	public ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine) throws ServerArchipelException {
		InvoiceHeader invoiceHeader = invoiceLine.getInvoiceHeader();
		ArrayList lines = invoiceHeader.getInvoiceLines();
		ArrayList lineOnly = new ArrayList();
		lineOnly.add(invoiceLine);
		invoiceLine.setAllSpecialCharges(null);
		invoiceHeader.setInvoiceLines(lineOnly);
		try {
			attachSpecialChargesToInvoiceLines(invoiceHeader, false);
		} finally {
			invoiceHeader.setInvoiceLines(lines);
		}
		return invoiceLine.getAllSpecialCharges() != null ? invoiceLine.getAllSpecialCharges() : new ArrayList();
	}

	/** whether the plant defines the special charge line type (16) */
	public boolean isSpecialChargeInvoiceLineTypeDefinedForPlant() {
		return isInvoiceLineTypeDefined(16);
	}

	/** whether the plant defines the tax line type (18) */
	public boolean isTaxInvoiceLineTypeDefinedForPlant() {
		return isInvoiceLineTypeDefined(18);
	}

	/**
	 * The invoice as it would be after the change of the line, nothing stored: the percentage
	 * special charge lines, the minimum amount line and the tax lines of the header worked out
	 * again from the amounts (or adjusted amounts) of its lines and, when new, of the line, which
	 * the caller keeps apart (the header's lines stay without it).
	 */
	public InvoiceHeader getVirtualInvoiceHeader(InvoiceLine invoiceLine, boolean newLine) {
		InvoiceHeader invoiceHeader = invoiceLine.getInvoiceHeader();
		if (invoiceHeader.getInvoiceLines() == null) {
			invoiceHeader.setInvoiceLines(new ArrayList());
		}
		ArrayList<InvoiceLine> lines = new ArrayList<InvoiceLine>(invoiceHeader.getInvoiceLines());
		if (newLine && !lines.contains(invoiceLine)) {
			lines.add(invoiceLine);
		}
		int decimals = roundTotalAmntInvoice == 3 ? 0 : invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		// first the charges over ordinary lines, then the charge applied to other special charges
		for (int pass = 0; pass < 2; pass++) {
			for (InvoiceLine chargeLine : lines) {
				if (typeOf(chargeLine) != 16 || !(chargeLine instanceof InvoiceLineVarious)
						|| ((InvoiceLineVarious) chargeLine).getPercentage() == 0 || chargesChargeLines(lines, chargeLine) != (pass == 1)) {
					continue;
				}
				double overAmount = 0;
				for (InvoiceLine line : lines) {
					if (line != chargeLine && line.isExtend() && hasCharge(line, chargeLine.getCode())) {
						overAmount += value(line);
					}
				}
				((InvoiceLineVarious) chargeLine).setOverAmount(overAmount);
				setValue(chargeLine, ABSUtil.round(overAmount * ((InvoiceLineVarious) chargeLine).getPercentage() / 100, decimals));
			}
		}
		for (InvoiceLine minLine : lines) {
			if (typeOf(minLine) == 17) {
				double minAmount = minimumAmount(invoiceHeader, false);
				double amount = 0;
				for (InvoiceLine line : lines) {
					if (typeOf(line) != 17 && line.isExtend() && line.isSubjectToMinimum()) {
						amount += value(line);
					}
				}
				setValue(minLine, amount < 0 || amount >= minAmount ? 0 : ABSUtil.round(minAmount - amount, decimals));
			}
		}
		for (InvoiceLine taxLine : lines) {
			if (typeOf(taxLine) != 18 || !(taxLine instanceof InvoiceLineVarious)) {
				continue;
			}
			double overAmount = 0;
			for (InvoiceLine line : lines) {
				if (typeOf(line) != 18 && line.isExtend() && line.getTaxGroup() != null && line.getTaxGroup().getCode() != null
						&& line.getTaxGroup().getCode().equals(taxLine.getCode())) {
					overAmount += value(line);
				}
			}
			((InvoiceLineVarious) taxLine).setOverAmount(overAmount);
			setValue(taxLine, ABSUtil.round(overAmount * ((InvoiceLineVarious) taxLine).getPercentage() / 100, decimals));
		}
		return invoiceHeader;
	}

	/**
	 * Stores a product line added by hand (see {@link #addManualInvoiceLine}). The minimum amount
	 * lines are updated by the callers afterwards, so updateForMinimumInvoiceAmount is not read here.
	 */
	public InvoiceLineProduct addManualInvoiceLineProduct(InvoiceLineProduct invoiceLineProduct, boolean updateForMinimumInvoiceAmount,
			boolean updateTaxLines, boolean invoiceCurrency) throws ServerArchipelException {
		addManualInvoiceLine(invoiceLineProduct, updateTaxLines, invoiceCurrency);
		return invoiceLineProduct;
	}

	/** Stores a various line added by hand, as {@link #addManualInvoiceLineProduct}. */
	public InvoiceLineVarious addManualInvoiceLineVarious(InvoiceLineVarious invoiceLineVarious, boolean updateForMinimumInvoiceAmount,
			boolean updateTaxLines, boolean invoiceCurrency) throws ServerArchipelException {
		addManualInvoiceLine(invoiceLineVarious, updateTaxLines, invoiceCurrency);
		return invoiceLineVarious;
	}

	/**
	 * A line added by hand: extended as the generator's lines (its amount counts in the invoice's
	 * totals, taxes and special charges), filled as {@link #fillVirtualInvoiceLineManual} fills it,
	 * numbered in its line type's block, stored with its special charges and cost center; with
	 * invoice currencies its amounts in the invoice's currencies at the invoice's rates; then the tax
	 * line of its tax group when updateTaxLines.
	 */
	private void addManualInvoiceLine(InvoiceLine invoiceLine, boolean updateTaxLines, boolean invoiceCurrency) throws ServerArchipelException {
		InvoiceHeader invoiceHeader = invoiceLine.getInvoiceHeader();
		invoiceLine.setExtend(true);
		fillVirtualInvoiceLineManual(invoiceLine);
		if (invoiceLine.getLineNumber() <= 0) {
			invoiceLine.setLineNumber(getNextLineNumber(invoiceHeader.getID(), typeOf(invoiceLine)));
		}
		invoiceLine.setID(pdInvoiceLine.create(invoiceLine));
		if (invoiceLine.getCostCenter() != null && !isSettlementActive()) {
			createCostCenterRecords(invoiceLine);
		}
		if (invoiceCurrency) {
			createLineCurrencies(invoiceLine, currencies(invoiceHeader));
		}
		if (updateTaxLines) {
			updateTaxGroupLines(invoiceLine, true, true, null, invoiceCurrency ? currencies(invoiceHeader) : null);
		}
	}

	/** books the whole line on its cost center (stored with the line) */
	public void createCostCenterRecords(InvoiceLine invoiceLine) {
		Main.getBean(CostCenterReportProcess.class).createDefaultCostCenterRecords(invoiceLine, invoiceLine.getCostCenter());
	}

	/** as {@link #fillManualInvoiceHeaderInfo(InvoiceHeader, BusinessUnit)} for the session's business unit */
	public void fillManualInvoiceHeaderInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		fillManualInvoiceHeaderInfo(invoiceHeader, session.getCurrentBusinessUnit());
	}

	/**
	 * A new invoice made by hand gets what the generator gives a new invoice of the customer
	 * (status, payment terms, collection type, contact person, contract, period numbers), on the
	 * business unit; what was entered by hand (address, frequency, currency, comments, purchase
	 * order) is kept.
	 */
	public void fillManualInvoiceHeaderInfo(InvoiceHeader invoiceHeader, BusinessUnit businessUnit) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		pdCustomer.loadCustomerInfoForInvoice(customer);
		Date invoiceDate = invoiceHeader.getInvoiceDate() != null ? invoiceHeader.getInvoiceDate() : new Date(System.currentTimeMillis());
		Date startDate = invoiceHeader.getStartDate() != null ? invoiceHeader.getStartDate() : invoiceDate;
		Date endDate = invoiceHeader.getEndDate() != null ? invoiceHeader.getEndDate() : invoiceDate;
		Address address = invoiceHeader.getAddress() != null ? invoiceHeader.getAddress() : customer.getInvoiceAddress();
		InvoiceFrequency frequency = invoiceHeader.getInvoiceFrequency() != null ? invoiceHeader.getInvoiceFrequency() : customer.getInvoiceFrequency();
		InvoiceHeader generated = createInvoiceHeader(customer, address, frequency, invoiceHeader.getRouteControl(), invoiceHeader.getRouteStop(),
				invoiceHeader.getStop(), businessUnit, invoiceHeader.getInvoiceType(), startDate, endDate, invoiceDate, invoiceHeader.getCluster(),
				null, null);
		invoiceHeader.setInvoiceBusinessUnit(businessUnit);
		invoiceHeader.setInvoiceDate(invoiceDate);
		invoiceHeader.setStartDate(startDate);
		invoiceHeader.setEndDate(endDate);
		invoiceHeader.setAddress(address);
		invoiceHeader.setHouseNumber(address.getHouseNr());
		invoiceHeader.setHouseNumberExt(address.getHouseNrExt());
		invoiceHeader.setInvoiceFrequency(frequency);
		invoiceHeader.setStatus(generated.getStatus());
		invoiceHeader.setDebtor(generated.getDebtor());
		invoiceHeader.setStartWeek(generated.getStartWeek());
		invoiceHeader.setEndWeek(generated.getEndWeek());
		invoiceHeader.setStartMonth(generated.getStartMonth());
		invoiceHeader.setEndMonth(generated.getEndMonth());
		invoiceHeader.setStartYear(generated.getStartYear());
		invoiceHeader.setEndYear(generated.getEndYear());
		invoiceHeader.setOriginalCollectionType(generated.getOriginalCollectionType());
		invoiceHeader.setRealCollectionType(generated.getRealCollectionType());
		invoiceHeader.setCreditLimitPerc(generated.getCreditLimitPerc());
		invoiceHeader.setPaymentDiscountDays(generated.getPaymentDiscountDays());
		invoiceHeader.setNetPaymentDays(generated.getNetPaymentDays());
		invoiceHeader.setPaymentDiscount(generated.getPaymentDiscount());
		invoiceHeader.setPaymentTermsDueDate(generated.getPaymentTermsDueDate());
		invoiceHeader.setParentInvoiceHeaderID(generated.getParentInvoiceHeaderID());
		invoiceHeader.setInvoiceHeaderUS(generated.getInvoiceHeaderUS());
		if (invoiceHeader.getDocumentType() == 0) {
			invoiceHeader.setDocumentType(generated.getDocumentType());
		}
		if (invoiceHeader.getContactPerson() == null) {
			invoiceHeader.setContactPerson(generated.getContactPerson());
		}
		if (invoiceHeader.getDeliveryAddress() == null) {
			invoiceHeader.setDeliveryAddress(generated.getDeliveryAddress());
		}
		if (invoiceHeader.getCurrency() == null) {
			invoiceHeader.setCurrency(generated.getCurrency());
		}
		if (invoiceHeader.getInvoiceComments() == null) {
			invoiceHeader.setInvoiceComments(generated.getInvoiceComments());
		}
		if (invoiceHeader.getPurchaseOrder() == null) {
			invoiceHeader.setPurchaseOrder(generated.getPurchaseOrder());
		}
		if (invoiceHeader.getCluster() == null) {
			invoiceHeader.setCluster(generated.getCluster());
		}
	}

	/**
	 * A line entered by hand, filled as the generator fills its lines: its plant line type, the
	 * amount from quantity, price and discount when it has a price, the tax group of its kind when
	 * it has none, and its special charges.
	 */
	public InvoiceLine fillVirtualInvoiceLineManual(InvoiceLine invoiceLine) throws ServerArchipelException {
		InvoiceLineType lineType = invoiceLineTypes[typeOf(invoiceLine)];
		if (lineType != null) {
			invoiceLine.setInvoiceLineType(lineType);
		}
		InvoiceHeader invoiceHeader = invoiceLine.getInvoiceHeader();
		if (invoiceLine.getPrice() != 0 && invoiceLine.getBilledQty() != 0) {
			int priceFactor = invoiceLine instanceof InvoiceLineProduct && ((InvoiceLineProduct) invoiceLine).getPriceFactor() > 0
					? ((InvoiceLineProduct) invoiceLine).getPriceFactor() : 1;
			invoiceLine.setAmount(ABSUtil.round(invoiceLine.getPrice() / priceFactor * invoiceLine.getBilledQty()
					* (100 - invoiceLine.getDiscountPercentage()) / 100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		}
		ArrayList lines = invoiceHeader.getInvoiceLines();
		ArrayList lineOnly = new ArrayList();
		lineOnly.add(invoiceLine);
		if (invoiceLine.getTaxGroup() == null) {
			invoiceHeader.setInvoiceLines(lineOnly);
			try {
				attachTaxesToInvoiceLines(null, null, invoiceHeader);
			} finally {
				invoiceHeader.setInvoiceLines(lines);
			}
		}
		if (invoiceLine.getAllSpecialCharges() == null && invoiceHeader.getInvoiceHeaderClient() == null && isSpecialChargeInvoiceLineTypeDefinedForPlant()) {
			invoiceLine.setAllSpecialCharges(getSpecialChargeCollection(invoiceLine));
		}
		return invoiceLine;
	}

	/** loads the plant, its invoice line types, the statuses and the turnover groups for the maintenance */
	public void refreshDBInfoForManualIH() throws ServerArchipelException {
		initializeGeneralData(null, null, true);
	}

	/** as {@link #refreshDBInfoForManualIH()}, then the rounding of the invoice total for the customer */
	public void refreshDBInfoForManualIH(long customerID) throws ServerArchipelException {
		refreshDBInfoForManualIH();
		Customer customer = new Customer(customerID);
		pdCustomer.load(customer);
		setRoundTotalAmntInvoice(customer);
	}

	/**
	 * The fixed special charges of the customer billed once per invoice (frequency 3) get their line
	 * on the invoice, at the price list's price or the charge's amount. The callers pass true for
	 * stored, the lines are always stored.
	 */
	public void updateFixedAmountSpecialChargeLines(InvoiceHeader invoiceHeader, boolean stored, boolean updateTaxLines, ArrayList specialChargePriceLists)
			throws ServerArchipelException {
		if (!isSpecialChargeInvoiceLineTypeDefinedForPlant() || invoiceHeader.getInvoiceHeaderClient() != null) {
			return;
		}
		ArrayList customerCharges = attachSpecialChargesToInvoiceLinesJustDelFee(invoiceHeader);
		if (customerCharges == null) {
			return;
		}
		for (Iterator it = customerCharges.iterator(); it.hasNext();) {
			CustomerSpecialCharge charge = (CustomerSpecialCharge) it.next();
			if (charge.isFixedAmount() && charge.getFrequency() == 3 && !dependsOnInvoiceTotal(charge)) {
				createOrUpdateChargeLine(invoiceHeader, charge, specialChargePriceLists, updateTaxLines, currencies(invoiceHeader));
			}
		}
	}

	/**
	 * The minimum amount line (17) of the invoice: the customer's (direct) minimum, or the client's
	 * invoice category's, less the extended lines subject to the minimum; the line is made, changed
	 * or removed to that amount, and the tax line of its tax group follows when updateTaxLines. A
	 * new header (newHeader) has no minimum line yet. Its amounts in the invoice's currencies are
	 * made by the callers' pass over the invoice (createOrUpdateInvoiceHeaderCurrencyWithLines), so
	 * currencies is not read here. The callers pass true for stored.
	 */
	public void updateMinimumInvoiceAmountLines(InvoiceHeader invoiceHeader, boolean stored, boolean updateTaxLines, boolean direct,
			boolean newHeader, Object currencies) throws ServerArchipelException {
		if (!isMinInvAmountInvoiceLineTypeDefinedForPlant()) {
			return;
		}
		double minAmount = minimumAmount(invoiceHeader, direct);
		InvoiceLineVarious minLine = null;
		double amount = 0;
		boolean subjectLines = false;
		for (Iterator it = storedLines(invoiceHeader).iterator(); it.hasNext();) {
			InvoiceLine line = (InvoiceLine) it.next();
			if (typeOf(line) == 17) {
				if (!newHeader && line instanceof InvoiceLineVarious) {
					minLine = (InvoiceLineVarious) line;
					minLine.setInvoiceHeader(invoiceHeader);
				}
			} else if (line.isExtend() && line.isSubjectToMinimum()) {
				amount += line.getAmount();
				subjectLines = true;
			}
		}
		double missing = ABSUtil.round(minAmount - amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
		if (minAmount <= 0 || amount < 0 || !subjectLines || missing <= 0) {
			if (minLine != null) {
				pdInvoiceLine.remove(minLine.getID());
				minLine.setAmount(0);
				if (updateTaxLines && minLine.getTaxGroup() != null) {
					updateTaxGroupLines(minLine, true, true, null, null);
				}
			}
			return;
		}
		if (minLine != null) {
			pdInvoiceLine.updateAmount(minLine.getID(), missing);
			minLine.setAmount(missing);
		} else {
			Customer customer = invoiceHeader.getCustomer();
			minLine = newVariousLine(invoiceHeader, 17, res.getString("MIN"),
					getInvLineDescription(invoiceLineTypes[17], customer.getLanguage()), 0, 0, missing);
			TaxGroup[] taxGroupsOnCust = getTaxGroupPerInvoiceLineType(null, customer.getID(), customer.getCountry().getID(), true);
			Hashtable taxGroupPerSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry().getID());
			TaxGroup taxGroup = taxGroupsOnCust[17];
			if (taxGroup == null && taxGroupPerSubtype != null) {
				taxGroup = (TaxGroup) taxGroupPerSubtype.get("17*" + minLine.getInvoiceLineSubType());
			}
			if (taxGroup == null) {
				taxGroup = getTaxGroupPerInvoiceLineType(null, -1L)[17];
			}
			minLine.setTaxGroup(taxGroup);
			minLine.setID(pdInvoiceLine.create(minLine));
		}
		if (updateTaxLines && minLine.getTaxGroup() != null) {
			updateTaxGroupLines(minLine, true, true, null, null);
		}
	}

	/**
	 * The percentage special charges of a line (the charge applied to other charges apart) get their
	 * line on the invoice, or it is worked out again over all the lines that carry the charge. A
	 * line of zero amount makes no new charge line. The callers pass true for stored.
	 */
	public void updatePercentageSpecialChargeLines(InvoiceHeader invoiceHeader, ArrayList specialCharges, double amount, boolean stored,
			boolean updateTaxLines, ArrayList specialChargePriceLists, ArrayList<Currency> currencies) throws ServerArchipelException {
		if (specialCharges == null || specialCharges.isEmpty() || !isSpecialChargeInvoiceLineTypeDefinedForPlant()) {
			return;
		}
		ArrayList customerCharges = attachSpecialChargesToInvoiceLinesJustDelFee(invoiceHeader);
		for (Iterator it = specialCharges.iterator(); it.hasNext();) {
			CustomerSpecialCharge charge = customerCharge(customerCharges, ((SpecialCharge) it.next()).getCode());
			if (charge == null || charge.isFixedAmount() || charge.equals(spChargeAppliedToSpecialCharge)) {
				continue;
			}
			if (amount != 0 || pdInvoiceLine.getSpecialChargeInvoiceLine(charge.getCode(), invoiceHeader.getID()) != null) {
				createOrUpdateChargeLine(invoiceHeader, charge, specialChargePriceLists, updateTaxLines, currencies);
			}
		}
	}

	/**
	 * The line of the charge that the plant applies to the special charge lines (the customer's
	 * charge of line type 16) is worked out again over the charge lines. The callers pass true for
	 * stored.
	 */
	public void updateSpChargeAppliedToSpecialChargeInvLine(InvoiceHeader invoiceHeader, boolean stored, boolean updateTaxLines,
			ArrayList specialChargePriceLists) throws ServerArchipelException {
		if (!isSpecialChargeInvoiceLineTypeDefinedForPlant()) {
			return;
		}
		attachSpecialChargesToInvoiceLinesJustDelFee(invoiceHeader);
		if (spChargeAppliedToSpecialCharge instanceof CustomerSpecialCharge && !spChargeAppliedToSpecialCharge.isFixedAmount()) {
			createOrUpdateChargeLine(invoiceHeader, (CustomerSpecialCharge) spChargeAppliedToSpecialCharge, specialChargePriceLists,
					updateTaxLines, currencies(invoiceHeader));
		}
	}

	/**
	 * The charges of the customer that hold only while the invoice amount lies between their minimum
	 * and maximum invoice amount: the charge line is made (or worked out again) while the amount of
	 * the invoice lies strictly between them, and removed otherwise. The callers pass true for
	 * stored.
	 */
	public void updateSpecialChargeInvoiceLineInvAmtDependent(InvoiceHeader invoiceHeader, boolean stored, boolean updateTaxLines,
			ArrayList specialChargePriceLists) throws ServerArchipelException {
		if (!isSpecialChargeInvoiceLineTypeDefinedForPlant() || invoiceHeader.getInvoiceHeaderClient() != null) {
			return;
		}
		ArrayList customerCharges = attachSpecialChargesToInvoiceLinesJustDelFee(invoiceHeader);
		if (customerCharges == null) {
			return;
		}
		for (Iterator it = customerCharges.iterator(); it.hasNext();) {
			CustomerSpecialCharge charge = (CustomerSpecialCharge) it.next();
			if (!dependsOnInvoiceTotal(charge)) {
				continue;
			}
			double overAmount = pdInvoiceLine.getOverAmountForInvAmtDependentSpecialCharge(invoiceHeader.getID(), charge.getCode());
			boolean applies = (charge.getMinInvoiceAmount() == -999 || overAmount > charge.getMinInvoiceAmount())
					&& (charge.getMaxInvoiceAmount() == -999 || overAmount < charge.getMaxInvoiceAmount());
			InvoiceLineVarious chargeLine = pdInvoiceLine.getSpecialChargeInvoiceLine(charge.getCode(), invoiceHeader.getID());
			if (applies) {
				createOrUpdateChargeLine(invoiceHeader, charge, specialChargePriceLists, updateTaxLines, currencies(invoiceHeader));
			} else if (chargeLine != null) {
				chargeLine.setInvoiceHeader(invoiceHeader);
				pdInvoiceLine.remove(chargeLine.getID());
				chargeLine.setAmount(0);
				if (updateTaxLines && chargeLine.getTaxGroup() != null) {
					updateTaxGroupLines(chargeLine, true, true, null, currencies(invoiceHeader));
				}
			}
		}
	}

	/** the percentage special charge lines of the line's special charges, as {@link #updatePercentageSpecialChargeLines} */
	public void updateSpecialChargesForInvoiceLine(InvoiceLine invoiceLine, boolean stored, boolean updateTaxLines, ArrayList specialChargePriceLists)
			throws ServerArchipelException {
		updatePercentageSpecialChargeLines(invoiceLine.getInvoiceHeader(), invoiceLine.getAllSpecialCharges(), invoiceLine.getAmount(), stored,
				updateTaxLines, specialChargePriceLists, currencies(invoiceLine.getInvoiceHeader()));
	}

	public void updateSpecialChargesForInvoiceLine(InvoiceLineProduct invoiceLineProduct, boolean stored, boolean updateTaxLines,
			ArrayList specialChargePriceLists) throws ServerArchipelException {
		updateSpecialChargesForInvoiceLine((InvoiceLine) invoiceLineProduct, stored, updateTaxLines, specialChargePriceLists);
	}

	/**
	 * The tax line (18) of the line's tax group, worked out again over the invoice's extended lines of
	 * that tax group (removed when it comes to zero); without one, createMissing makes it at the tax
	 * group's rate of the invoice's end date. Tax lines are per tax group, so the cost center that a
	 * line left (oldCostCenter) changes no amount. The amounts of tax lines in the invoice's
	 * currencies are made by the callers' pass over the invoice (createOrUpdateInvoiceHeaderCurrencyWithLines),
	 * so currencies is not read here. The callers pass true for stored.
	 */
	public void updateTaxGroupLines(InvoiceLine invoiceLine, boolean stored, boolean createMissing, CostCenter oldCostCenter,
			ArrayList<Currency> currencies) throws ServerArchipelException {
		InvoiceHeader invoiceHeader = invoiceLine.getInvoiceHeader();
		if (!isTaxInvoiceLineTypeDefinedForPlant() || invoiceLine.getTaxGroup() == null || !invoiceHeader.getCustomer().isTaxable()) {
			return;
		}
		String taxGroupCode = invoiceLine.getTaxGroup().getCode();
		InvoiceLineVarious taxLine = null;
		for (Iterator it = storedLines(invoiceHeader).iterator(); it.hasNext();) {
			InvoiceLine line = (InvoiceLine) it.next();
			if (typeOf(line) == 18 && line instanceof InvoiceLineVarious && taxGroupCode.equals(line.getCode())) {
				taxLine = (InvoiceLineVarious) line;
			}
		}
		if (taxLine == null) {
			if (!createMissing) {
				return;
			}
			TaxGroup taxGroup = pdTaxGroup.getTaxGroupForCode(taxGroupCode, invoiceHeader.getCustomer().getCountry().getID());
			double rate = taxGroup != null ? taxGroup.getActiveTaxRate(invoiceHeader.getEndDate()) : 0;
			if (rate == 0) {
				return;
			}
			taxLine = newVariousLine(invoiceHeader, 18, taxGroupCode, taxGroup.getDescription(), rate, 0, 0);
			taxLine.setID(pdInvoiceLine.create(taxLine));
		}
		taxLine.setInvoiceHeader(invoiceHeader);
		pdInvoiceLine.updateAmountForTaxInvoiceLine(taxLine, invoiceLine.getTaxType(), taxGroupCode, roundTotalAmntInvoice);
	}

	/**
	 * The line of the customer's special charge on the invoice: made when it has none (a fixed charge
	 * once at the price list's price or the charge's amount, a percentage charge at the price list's
	 * or the charge's percentage, carrying the charge applied to special charges), and for a
	 * percentage charge its amount worked out over the lines that carry the charge, within the
	 * minimum and maximum amount (the delegate removes a line with nothing to charge). Then the tax
	 * line of its tax group when updateTaxLines.
	 */
	private void createOrUpdateChargeLine(InvoiceHeader invoiceHeader, CustomerSpecialCharge charge, ArrayList specialChargePriceLists,
			boolean updateTaxLines, ArrayList<Currency> currencies) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		GenericSpecialChargePrice price = pdPrices.findSpecialChargePrice(specialChargePriceLists, charge, customer, invoiceHeader.getEndDate());
		InvoiceLineVarious chargeLine = pdInvoiceLine.getSpecialChargeInvoiceLine(charge.getCode(), invoiceHeader.getID());
		boolean created = chargeLine == null;
		if (created) {
			DescriptionObject description = charge.getDescription(customer.getLanguage());
			if (description == null) {
				description = charge.getDescription(plantLanguage);
			}
			String text = description != null ? description.getDescription() : charge.getCode();
			if (charge.isFixedAmount()) {
				double factor = price != null ? price.getPrice() : charge.getActiveAmount(invoiceHeader.getEndDate());
				chargeLine = newVariousLine(invoiceHeader, 16, charge.getCode(), text, 0, 1, factor);
				chargeLine.setPrice(factor);
			} else {
				double factor = price != null ? price.getPercentage() : charge.getActivePercentage(invoiceHeader.getEndDate());
				chargeLine = newVariousLine(invoiceHeader, 16, charge.getCode(), text, factor, 0, 0);
			}
			chargeLine.setSubjectToMinimum(chargeLine.isSubjectToMinimum() && charge.isIncludeInInvoiceMinimum());
			if (customer.isTaxable() && taxableCountry != null) {
				chargeLine.setTaxGroup(getApplicableTaxGroup(5, charge.getID(), taxableCountry.getID(), customer.getID(), 0, null));
			}
			if (spChargeAppliedToSpecialCharge != null && !spChargeAppliedToSpecialCharge.equals(charge)) {
				ArrayList applied = new ArrayList();
				applied.add(spChargeAppliedToSpecialCharge);
				chargeLine.setAllSpecialCharges(applied);
			}
			chargeLine.setID(pdInvoiceLine.create(chargeLine));
		}
		chargeLine.setInvoiceHeader(invoiceHeader);
		if (!charge.isFixedAmount()) {
			pdInvoiceLine.updateAmountForSpecialChargeInvoiceLine(chargeLine, charge, roundTotalAmntInvoice, price);
		}
		if (created) {
			createLineCurrencies(chargeLine, currencies);
		}
		if (updateTaxLines && chargeLine.getTaxGroup() != null) {
			updateTaxGroupLines(chargeLine, true, true, null, currencies);
		}
	}

	/** a new line without a product of the plant's line type, numbered in the type's block */
	private InvoiceLineVarious newVariousLine(InvoiceHeader invoiceHeader, int type, String code, String description, double percentage,
			double billedQty, double amount) throws ServerArchipelException {
		InvoiceLineType lineType = invoiceLineTypes[type];
		InvoiceLineVarious line = new InvoiceLineVarious();
		line.setInvoiceHeader(invoiceHeader);
		line.setInvoiceLineType(lineType);
		line.setCode(code);
		line.setDescription(description);
		line.setPercentage(percentage);
		line.setBilledQty(billedQty);
		line.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		line.setSubjectToMinimum(lineType.isIncludeInMinimumCalc());
		line.setExtend(true);
		line.setProcessingBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
		line.setLineNumber(getNextLineNumber(invoiceHeader.getID(), type));
		return line;
	}

	/**
	 * the amounts of a new line in the invoice's currencies (invoice, customer's invoice, plant's), at
	 * the invoice's stored rates (minimum and tax lines get theirs from the pass over the invoice)
	 */
	private void createLineCurrencies(InvoiceLine line, ArrayList<Currency> currencies) throws ServerArchipelException {
		if (currencies == null) {
			return;
		}
		InvoiceHeader invoiceHeader = line.getInvoiceHeader();
		for (int i = 0; i < currencies.size(); i++) {
			Currency currency = currencies.get(i);
			if (currency == null) {
				continue;
			}
			boolean sameCurrency = currency.equals(invoiceHeader.getCurrency());
			InvoiceHeaderCurrency ihc = new InvoiceHeaderCurrency(invoiceHeader.getID());
			ihc.setCurrency(currency);
			ihc.setInvoiceCurrencyType(i);
			pdInvoiceHeaderCurrency.load(ihc);
			currency.setExchangeRate(ihc.getExchangeRate());
			int type = typeOf(line);
			if (type == 17 || type == 18) {
				return;
			}
			if (type == 16 && line instanceof InvoiceLineVarious) {
				createOrUpdateInvoiceLineVariousCurrency((InvoiceLineVarious) line, true, currency, i, sameCurrency);
			} else {
				createOrUpdateInvoiceLineCurrency(line, true, currency, i, sameCurrency);
			}
		}
	}

	/** the invoice's currencies when invoice currencies are kept (the plant's currency is set), else null */
	private ArrayList<Currency> currencies(InvoiceHeader invoiceHeader) {
		if (plantCountryCurrency == null) {
			return null;
		}
		ArrayList<Currency> currencies = new ArrayList<Currency>();
		currencies.add(invoiceHeader.getCurrency());
		currencies.add(customerInvoiceCurrency);
		currencies.add(plantCountryCurrency);
		return currencies;
	}

	/** the minimum invoice amount: the client's invoice category's on a client invoice, else the customer's (direct) one */
	private static double minimumAmount(InvoiceHeader invoiceHeader, boolean direct) {
		if (invoiceHeader.getInvoiceHeaderClient() != null) {
			return invoiceHeader.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getMinInvoiceAmount();
		}
		return direct ? invoiceHeader.getCustomer().getDirectInvMinimumAmount() : invoiceHeader.getCustomer().getMinimumInvoiceAmount(invoiceHeader);
	}

	private ArrayList storedLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceHeader", 1, Long.valueOf(invoiceHeader.getID()), 9);
		ArrayList lines = pdInvoiceLine.getCollection(sc);
		return lines != null ? lines : new ArrayList();
	}

	/** a charge that only holds between a minimum and a maximum invoice amount (-999: not set) */
	private static boolean dependsOnInvoiceTotal(SpecialCharge charge) {
		return charge.getMinInvoiceAmount() != -999 || charge.getMaxInvoiceAmount() != -999;
	}

	private static CustomerSpecialCharge customerCharge(ArrayList customerCharges, String code) {
		if (customerCharges != null && code != null) {
			for (Iterator it = customerCharges.iterator(); it.hasNext();) {
				CustomerSpecialCharge charge = (CustomerSpecialCharge) it.next();
				if (code.equals(charge.getCode())) {
					return charge;
				}
			}
		}
		return null;
	}

	private static int typeOf(InvoiceLine line) {
		return line.getInvoiceLineType() != null ? line.getInvoiceLineType().getType() : 0;
	}

	private static boolean hasCharge(InvoiceLine line, String code) {
		if (line.getAllSpecialCharges() != null && code != null) {
			for (Iterator it = line.getAllSpecialCharges().iterator(); it.hasNext();) {
				if (code.equals(((SpecialCharge) it.next()).getCode())) {
					return true;
				}
			}
		}
		return false;
	}

	/** whether a special charge line charges other special charge lines (the charge applied to special charges) */
	private static boolean chargesChargeLines(ArrayList<InvoiceLine> lines, InvoiceLine chargeLine) {
		for (InvoiceLine line : lines) {
			if (line != chargeLine && typeOf(line) == 16 && hasCharge(line, chargeLine.getCode())) {
				return true;
			}
		}
		return false;
	}

	/** the amount of a line as the invoice totals take it: the adjusted amount when adjusted or without amount */
	private static double value(InvoiceLine line) {
		return line.getAdjustmentReason() != null || line.getAmount() == 0 ? line.getAdjustmentAmount() : line.getAmount();
	}

	private static void setValue(InvoiceLine line, double amount) {
		if (line.getAdjustmentReason() != null) {
			line.setAdjustmentAmount(amount);
		} else {
			line.setAmount(amount);
		}
	}
}
