package obvatia.bl.invgen.line;

import java.util.Map;
import java.util.LinkedHashMap;
import obvatia.util.ABSUtil;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.customer.Customer;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLine;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.sql.Date;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Country;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDTaxDefinition;
import obvatia.dal.customer.IPDCountry;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.States;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorDownPayment;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Tax lines (type 18) and the tax groups of the other lines: the groups follow the tax
 * definition setting (US: per state; else the EU rules with the customer's own groups first).
 */
@Service
@Scope("prototype")
public class InvoiceLineTaxes extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	protected IPDCountry pdCountry;
	protected IPDStates pdStates;
	protected IPDCityCounty pdCityCounty;
	protected IPDTaxDefinition pdTaxDefinition;
	/** read once per generator */
	private Country taxableCountry;

	public InvoiceLineTaxes() {
		super(18, 0);
	}

	/**
	 * The taxes of a route control's direct invoice, when the plant defines tax lines: the tax
	 * groups of its lines, then the tax lines over them (after every line that is taxed).
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(18)) {
			return;
		}
		attachTaxesToInvoiceLines(custInvGen, invoiceHeader, invoiceEntities);
		createTAXInvoiceLines(custInvGen, invoiceHeader);
	}

	/**
	 * With US taxes (tax definition "US") and a customer in a state: the tax groups that the state
	 * allows, per invoice line type 1 to 34. Else null: every tax group is allowed.
	 */
	public HashMap<Integer, ArrayList<TaxGroup>> getStatesTaxGroups(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader, String text) throws ServerArchipelException {
		if (!"US".equals(text) || invoiceHeader.getCustomer().getStates() == null) {
			return null;
		}
		HashMap<Integer, ArrayList<TaxGroup>> allowed = new HashMap<>();
		for (int ilt = 1; ilt <= 34; ilt++) {
			allowed.put(ilt, pdTaxGroup.loadStatesTaxGroups(invoiceHeader.getCustomer().getStates().getID(), ilt));
		}
		return allowed;
	}

	/**
	 * The tax group of each defined invoice line type (1 to 34). US taxes: the group of the line
	 * type in the customer's country (else the taxable country), kept only when the state allows it
	 * (none without allowed groups or for line types without a tax type). Else: the customer's own
	 * group for the line type, else (unless only the customer's groups are asked) the group of the
	 * line type in the taxable country.
	 */
	public HashMap<Integer, TaxGroup> getTaxGroupPerInvoiceLineType(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroups, long customerID, long countryID, boolean onlyCustomerTax) throws ServerArchipelException {
		HashMap<Integer, TaxGroup> taxGroups = new HashMap<>();
		Map<Integer, InvoiceLineType> lineTypes = abstractCustomerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes();
		boolean us = "US".equals(abstractCustomerInvoiceGenerator.getSettingOrModule().getTaxDefinition());
		Country taxableCountry = getTaxableCountry();
		for (int i = 1; i <= 34; i++) {
			if (!abstractCustomerInvoiceGenerator.isInvoiceLineTypeDefined(i)) {
				continue;
			}
			InvoiceLineType lineType = lineTypes.get(i);
			TaxGroup taxGroup = null;
			if (us) {
				if (lineType.getTaxType() != 0 && allowedTaxGroups != null) {
					taxGroup = pdTaxGroup.getRelatedTaxGroup(4, lineType.getID(), countryID != -1 ? countryID : taxableCountry.getID());
					ArrayList<TaxGroup> allowed = allowedTaxGroups.get((int) lineType.getID());
					if (allowed == null || !allowed.contains(taxGroup)) {
						taxGroup = null;
					}
				}
			} else {
				taxGroup = getApplicableTaxGroup(abstractCustomerInvoiceGenerator, 4, lineType.getID(), taxableCountry != null ? taxableCountry.getID() : -1,
						customerID, 0, null, onlyCustomerTax);
			}
			taxGroups.put(i, taxGroup);
		}
		return taxGroups;
	}

	/**
	 * Outside US taxes the customer's own tax group comes first (and alone when only the
	 * customer's groups are asked); else the group of the taxable country, if there is one.
	 */
	public TaxGroup getApplicableTaxGroup(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, int type, long parentID, long taxableCountryID,
			long customerID, int taxType, Date endDate, boolean onlyCustomerTax) throws ServerArchipelException {
		if (!"US".equals(abstractCustomerInvoiceGenerator.getSettingOrModule().getTaxDefinition()) && customerID > 0) {
			TaxGroup custTaxGroup = pdTaxGroup.getRelatedTaxGroupPerCustomer(type, parentID, customerID, taxType, endDate);
			if (custTaxGroup != null || onlyCustomerTax) {
				return custTaxGroup;
			}
		}
		if (taxableCountryID > 0) {
			return pdTaxGroup.getRelatedTaxGroup(type, parentID, taxableCountryID);
		}
		return null;
	}

	/**
	 * The tax group of a product line of the line type: the product's (the customer's own first,
	 * outside US taxes), else the customer's group of the line type, else the line type's.
	 */
	public TaxGroup getProductTaxGroup(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, Customer customer, int lineType, long productID)
			throws ServerArchipelException {
		Country country = getTaxableCountry();
		TaxGroup taxGroup = getApplicableTaxGroup(abstractCustomerInvoiceGenerator, 2, productID, country != null ? country.getID() : -1,
				customer.getID(), getTaxTypeForCustomerSpecificTax(lineType, 0), null, false);
		if (taxGroup == null) {
			taxGroup = getTaxGroupPerInvoiceLineType(abstractCustomerInvoiceGenerator, null, customer.getID(), customer.getCountry().getID(), false)
					.get(lineType);
		}
		return taxGroup;
	}

	private Country getTaxableCountry() throws ServerArchipelException {
		if (taxableCountry == null) {
			taxableCountry = pdCountry.getTaxableCountry();
		}
		return taxableCountry;
	}

	/** The tax type of a customer's own taxes for the line type (and sub type); 0 when none. */
	public static int getTaxTypeForCustomerSpecificTax(long invoiceLineTypeID, long invoiceLineSubtype) {
		if (invoiceLineTypeID == 1L || invoiceLineTypeID == 22L || invoiceLineTypeID == 11L || invoiceLineTypeID == 30L) {
			return 1;
		}
		if (invoiceLineTypeID == 2L) {
			return invoiceLineSubtype == 15L ? 5 : 2;
		} else if (invoiceLineTypeID == 7L || invoiceLineTypeID == 8L || invoiceLineTypeID == 9L) {
			return 3;
		} else if (invoiceLineTypeID == 5L) {
			return 4;
		}
		return 0;
	}

	/** US taxes (tax definition "US"): the state's rules; else the EU rules. */
	public void attachTaxesToInvoiceLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		if ("US".equals(abstractCustomerInvoiceGenerator.getSettingOrModule().getTaxDefinition())) {
			attachTaxesToInvoiceLinesUS_NO_SC(abstractCustomerInvoiceGenerator, invoiceHeader);
		} else {
			attachTaxesToInvoiceLinesEU(abstractCustomerInvoiceGenerator, invoiceHeader, invoiceEntities);
		}
	}

	/**
	 * EU rules, for a taxable customer: product lines take the product's tax group (the customer's
	 * own first), weighing lines that of the weighing category, sales lines of sub type 5,
	 * miscellaneous (15) and special charge (16) lines keep theirs, other lines take the customer's
	 * group of the line type; the fall-backs are the group of the line type and sub type in the
	 * customer's country, then the group of the line type.
	 */
	public void attachTaxesToInvoiceLinesEU(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		Country taxableCountry = getTaxableCountry();
		if (!invoiceHeader.getCustomer().isTaxable() || taxableCountry == null || invoiceHeader.getInvoiceLines() == null
				|| invoiceHeader.getInvoiceLines().isEmpty()) {
			return;
		}
		HashMap<Integer, TaxGroup> taxGroups = getTaxGroupPerInvoiceLineType(abstractCustomerInvoiceGenerator, null, -1L, -1L, false);
		// the customer's own tax group of a line type comes before the others
		HashMap<Integer, TaxGroup> taxGroupsOnCust = getTaxGroupPerInvoiceLineType(abstractCustomerInvoiceGenerator, null, invoiceHeader.getCustomer().getID(), -1L, true);
		Hashtable<?, ?> taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
		for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
			InvoiceLineType lineType = invoiceLine.getInvoiceLineType();
			if (lineType == null) {
				continue;
			}
			int type = lineType.getType();
			TaxGroup taxGroup = null;
			boolean productBranch = lineType.getID() == 1L || lineType.getID() == 2L || type == 7 || type == 8
					|| (type == 5 && invoiceLine.getInvoiceLineSubType() != 5L) || type == 22 || type == 26 || type == 30;
			if (productBranch) {
				InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
				if (invoiceLineProduct.getProduct() != null) {
					int taxType = getTaxTypeForCustomerSpecificTax(lineType.getID(), invoiceLine.getInvoiceLineSubType());
					taxGroup = getApplicableTaxGroup(abstractCustomerInvoiceGenerator, 2, invoiceLineProduct.getProduct().getID(), taxableCountry.getID(),
							invoiceHeader.getCustomer().getID(), taxType, null, false);
				}
			} else if (type == 3 || type == 4) {
				InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
				taxGroup = getApplicableTaxGroup(abstractCustomerInvoiceGenerator, 3, invoiceLineProduct.getWeighingCategory().getID(), taxableCountry.getID(),
						invoiceHeader.getCustomer().getID(), 0, invoiceHeader.getEndDate(), false);
			} else if (type == 5 || type == 15 || type == 16) {
				taxGroup = invoiceLine.getTaxGroup();
			} else {
				taxGroup = taxGroupsOnCust.get(type);
			}
			if (taxGroup == null && taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
				taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(type + "*" + invoiceLine.getInvoiceLineSubType());
			}
			if (taxGroup == null) {
				taxGroup = taxGroups.get(type);
			}
			invoiceLine.setTaxGroup(taxGroup);
		}
	}

	/**
	 * US rules without special charges, for a taxable customer in a state: product lines take the
	 * product's group, weighing lines that of the weighing category, sales lines of sub type 5,
	 * miscellaneous and special charge lines keep theirs; a group that the state does not allow
	 * for the line type is dropped; lines without one take the group of the line type.
	 */
	private void attachTaxesToInvoiceLinesUS_NO_SC(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Country taxableCountry = getTaxableCountry();
		if (!invoiceHeader.getCustomer().isTaxable() || invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()
				|| invoiceHeader.getCustomer().getStates() == null || taxableCountry == null) {
			return;
		}
		HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroups = getStatesTaxGroups(abstractCustomerInvoiceGenerator, invoiceHeader, "US");
		HashMap<Integer, TaxGroup> taxGroups = getTaxGroupPerInvoiceLineType(abstractCustomerInvoiceGenerator, allowedTaxGroups, -1L,
				invoiceHeader.getCustomer().getCountry().getID(), false);
		for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
			InvoiceLineType lineType = invoiceLine.getInvoiceLineType();
			int type = lineType.getType();
			TaxGroup taxGroup = null;
			boolean productBranch = lineType.getID() == 1L || lineType.getID() == 2L || type == 7 || type == 8
					|| (type == 5 && invoiceLine.getInvoiceLineSubType() != 5L) || lineType.getID() == 22L || type == 26;
			if (productBranch) {
				InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
				if (invoiceLineProduct.getProduct() != null) {
					taxGroup = pdTaxGroup.getRelatedTaxGroup(2, invoiceLineProduct.getProduct().getID(), taxableCountry.getID());
				}
			} else if (type == 3 || type == 4) {
				InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
				taxGroup = pdTaxGroup.getRelatedTaxGroup(3, invoiceLineProduct.getWeighingCategory().getID(), taxableCountry.getID());
			} else if (type == 5 || type == 15 || type == 16) {
				taxGroup = invoiceLine.getTaxGroup();
			}
			setAllowedTaxGroup(invoiceLine, taxGroup, taxGroups, allowedTaxGroups);
		}
	}

	/**
	 * US rules for special charge lines (type 16) only: a line without a tax group takes the group
	 * of the line type; a group that the state does not allow is dropped.
	 */
	public void attachTaxesToInvoiceLinesUS_SC(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!invoiceHeader.getCustomer().isTaxable() || invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()
				|| invoiceHeader.getCustomer().getStates() == null || getTaxableCountry() == null
				|| abstractCustomerInvoiceGenerator.getSettingOrModule().getTaxDefinition() == null) {
			return;
		}
		HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroups = getStatesTaxGroups(abstractCustomerInvoiceGenerator, invoiceHeader, "US");
		HashMap<Integer, TaxGroup> taxGroups = getTaxGroupPerInvoiceLineType(abstractCustomerInvoiceGenerator, allowedTaxGroups, -1L,
				invoiceHeader.getCustomer().getCountry().getID(), false);
		for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
			if (invoiceLine.getInvoiceLineType().getType() == 16) {
				setAllowedTaxGroup(invoiceLine, invoiceLine.getTaxGroup(), taxGroups, allowedTaxGroups);
			}
		}
	}

	private static void setAllowedTaxGroup(InvoiceLine invoiceLine, TaxGroup taxGroup, HashMap<Integer, TaxGroup> taxGroups,
			HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroups) {
		ArrayList<TaxGroup> allowed = allowedTaxGroups.get((int) invoiceLine.getInvoiceLineType().getID());
		if (taxGroup == null) {
			invoiceLine.setTaxGroup(taxGroups.get(invoiceLine.getInvoiceLineType().getType()));
		} else if (allowed != null && allowed.contains(taxGroup)) {
			invoiceLine.setTaxGroup(taxGroup);
		} else {
			// the state allows no such group: the line has none
			invoiceLine.setTaxGroup(null);
		}
	}

	public void createTAXInvoiceLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if ("US".equals(abstractCustomerInvoiceGenerator.getSettingOrModule().getTaxDefinition())) {
			createTAXInvoiceLinesUS(abstractCustomerInvoiceGenerator, invoiceHeader);
			return;
		}
		// one tax line (type 18) per tax group of the extended lines: their total times the
		// group's rate on the invoice's end date, rounded to whole units with rounding method 3,
		// else to the currency's decimals; groups without a rate or without an amount get none
		Customer customer = invoiceHeader.getCustomer();
		if (!customer.isTaxable() || invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
			return;
		}
		LinkedHashMap<String, Double> amountPerTaxGroup = new LinkedHashMap<>();
		for (InvoiceLine line : invoiceHeader.getInvoiceLines()) {
			if (line.getTaxGroup() != null && line.isExtend()) {
				amountPerTaxGroup.merge(line.getTaxGroup().getCode(), line.getAmount(), Double::sum);
			}
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		boolean roundToUnits = abstractCustomerInvoiceGenerator.getSettingOrModule().getRoundTotalAmntInvoice() == 3;
		InvoiceLineType taxLineType = abstractCustomerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes().get(18);
		for (Map.Entry<String, Double> e : amountPerTaxGroup.entrySet()) {
			double overAmount = e.getValue();
			// Belgian debtors get the credit limit percentage off the taxed amount
			if (invoiceHeader.getDebtor() != null && invoiceHeader.getDebtor().getCountry() != null
					&& "BE".equals(invoiceHeader.getDebtor().getCountry().getCode()) && invoiceHeader.getCreditLimitPerc() != 0.0) {
				overAmount -= overAmount * invoiceHeader.getCreditLimitPerc() / 100.0;
			}
			TaxGroup taxGroup = pdTaxGroup.getTaxGroupForCode(e.getKey(), customer.getCountry().getID());
			if (taxGroup == null) {
				throw new ServerArchipelException(res.getString("Tax_group1") + " " + e.getKey() + " " + res.getString("not_defined1"));
			}
			double factor = taxGroup.getActiveTaxRate(invoiceHeader.getEndDate());
			if (factor == 0 || overAmount == 0) {
				continue;
			}
			double amount = ABSUtil.round(overAmount * factor / 100.0, roundToUnits ? 0 : decimals);
			InvoiceLineVarious taxLine = createVariousInvoiceLine(taxLineType, invoiceHeader, e.getKey(), taxGroup.getDescription(), 0, overAmount, 0,
					amount, factor, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0, 0, 0, 0);
			taxLine.setTaxGroup(taxGroup);
			taxLine.setLineNumber(abstractCustomerInvoiceGenerator.getInvoiceEntities().getAndIncrementLastLineNumber());
		}
	}

	/**
	 * US taxes, for a taxable customer in a state with a line of a taxed line type: per tax type
	 * (1 to 3, the tax type of the line types) of the extended lines with a tax group, the state's
	 * tax on their total less the tax groups the state suppresses, then the taxes of the city and
	 * of the county tax authority on the whole total, each at its rate of that tax type on the
	 * invoice date; a state line also without an amount when zero amount lines are kept, a city or
	 * county line only with a rate. Rounding method 3 rounds them to whole units.
	 */
	private void createTAXInvoiceLinesUS(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		ArrayList<InvoiceLine> lines = invoiceHeader.getInvoiceLines();
		if (!customer.isTaxable() || lines == null || lines.isEmpty() || customer.getStates() == null || getTaxableCountry() == null
				|| lines.stream().noneMatch(l -> l.getInvoiceLineType().getTaxType() > 0)) {
			return;
		}
		double[] amount = new double[4];
		double[] amountForState = new double[4];
		ArrayList<?> suppressed = pdTaxDefinition.getTaxGroupsToSuppress(customer.getStates());
		for (InvoiceLine line : lines) {
			if (line.isExtend() && line.getTaxGroup() != null) {
				int taxType = line.getInvoiceLineType().getTaxType();
				amount[taxType] += line.getAmount();
				if (suppressed == null || !suppressed.contains(line.getTaxGroup())) {
					amountForState[taxType] += line.getAmount();
				}
			}
		}
		pdStates.loadInfo(customer.getStates());
		if (customer.getCityTaxAuthority() != null) {
			pdCityCounty.load(customer.getCityTaxAuthority());
		}
		if (customer.getCountyTaxAuthority() != null) {
			pdCityCounty.load(customer.getCountyTaxAuthority());
		}
		InvoiceSettingAndModulesReader settings = abstractCustomerInvoiceGenerator.getSettingOrModule();
		boolean zeroLines = settings.isZeroLines();
		boolean zeroLinesOrRevenue = zeroLines || invoiceHeader.getDocumentType() == 4 || invoiceHeader.getDocumentType() == 5;
		String taxText = res.getString("Tax1");
		for (int taxType = 1; taxType <= 3; taxType++) {
			if (amountForState[taxType] != 0 || zeroLines) {
				States states = customer.getStates();
				createTaxLineUS(abstractCustomerInvoiceGenerator, invoiceHeader, states.getCode(), states.getCode() + " " + taxText,
						amountForState[taxType], states.getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate()), taxType, settings);
			}
			if (amount[taxType] != 0 || zeroLinesOrRevenue) {
				for (CityCounty authority : new CityCounty[] { customer.getCityTaxAuthority(), customer.getCountyTaxAuthority() }) {
					double rate = authority == null ? 0 : authority.getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
					if (rate != 0) {
						String description = authority.getName() + " " + taxText;
						String code = authority.getTaxAuthorityCode() != null ? authority.getTaxAuthorityCode()
								: description.length() >= 11 ? description.substring(0, 11) : description;
						createTaxLineUS(abstractCustomerInvoiceGenerator, invoiceHeader, code, description, amount[taxType], rate, taxType, settings);
					}
				}
			}
		}
	}

	/** one US tax line (type 18): the taxed amount times the rate */
	private void createTaxLineUS(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader, String code,
			String description, double overAmount, double rate, int taxType, InvoiceSettingAndModulesReader settings) {
		double amount = overAmount * rate / 100.0;
		if (settings.getRoundTotalAmntInvoice() == 3) {
			amount = ABSUtil.round(amount, 0);
		}
		InvoiceLineVarious taxLine = createVariousInvoiceLine(abstractCustomerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes().get(18),
				invoiceHeader, code, description, 0, overAmount, 0, amount, rate, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0, 0, 0, 0);
		taxLine.setTaxType(taxType);
		taxLine.setLineNumber(abstractCustomerInvoiceGenerator.getInvoiceEntities().getAndIncrementLastLineNumber());
	}

	public void createTAXInvoiceLinesForClientInvoice(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// a client invoice is taxed like a customer invoice
		createTAXInvoiceLines(abstractCustomerInvoiceGenerator, invoiceHeader);
	}
}
