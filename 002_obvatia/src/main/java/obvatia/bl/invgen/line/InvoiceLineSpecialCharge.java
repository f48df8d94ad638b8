package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.pwb.IPDClient;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.bl.invgen.cust.ClientCollection;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.dal.customer.IPDCostCenterSpecialCharge;
import obvatia.dal.garment.IPDWearer;
import obvatia.util.ABSUtil;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.Stop;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.billing.IPDWCPCSpecialCharge;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineSpecialCharge extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	protected IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	protected IPDSpecialCharge pdSpecialCharge;
	protected IPDWCPCSpecialCharge pdWCPCSpecialCharge;
	protected IPDProductFinishingMethod pdProductFinishingMethod;
	protected IPDCostCenterSpecialCharge pdCostCenterSpecialCharge;
	protected IPDStop pdStop;
	protected IPDWearer pdWearer;
	protected IPDClient pdClient;

	/** the charge applied to the special charge lines (line type 16), set by attachSpecialChargesToInvoiceLines */
	protected SpecialCharge spChargeAppliedToSpecialCharge;
	/** the invoice lines each special charge charges, set by attachSpecialChargesToInvoiceLines */
	protected Hashtable invLinesCharged;

	public InvoiceLineSpecialCharge() {
		super(16, 0);
	}

	/**
	 * The special charge lines of a route control's (US) invoice, when the plant has the line type: the direct charges
	 * attached to the lines made before, as the EU invoices get them when they are saved.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(16)) {
			return;
		}
		ArrayList restrictedCustSpecialCharges = attachSpecialChargesToInvoiceLines(custInvGen, invoiceHeader, true);
		createSPECIALInvoiceLines(custInvGen, invoiceHeader.getCostCenter(), restrictedCustSpecialCharges, invoiceHeader,
				custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE));
	}

	/**
	 * Attaches the customer's applicable special charges to the invoice lines and keeps, per
	 * charge, the lines it charges (for createSPECIALInvoiceLines). Returns the customer's charges
	 * that are left for the charge lines (direct: frequencies 4 to 8; else all but 4), or null when
	 * there are none (the old mechanism's attachSpecialChargesToInvoiceLines).
	 */
	public ArrayList attachSpecialChargesToInvoiceLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader, boolean direct)
			throws ServerArchipelException {
		// with the URM database code a header without lines still loads its charges
		if (!settingsAndModules.isDatabasecodeURM() && (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty())) {
			return null;
		}
		ArrayList custSpecialCharges = pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID(), false, false, true);
		if (custSpecialCharges == null || custSpecialCharges.isEmpty()) {
			return null;
		}
		// the customer's charges applicable per invoice line type
		ArrayList[] invLineTypeCustSpecCharges = new ArrayList[35];
		for (InvoiceLineType lineType : invoiceEntities.getInvoiceLineTypes().values()) {
			if (lineType != null && lineType.isDefineSpecialCharge()) {
				invLineTypeCustSpecCharges[lineType.getType()] = getApplicableCharges(custSpecialCharges, lineType.getSpecialCharges());
			}
		}
		// the one charge applied to special charges (line type 16): the customer's instance
		spChargeAppliedToSpecialCharge = null;
		if (invLineTypeCustSpecCharges[16] != null && !invLineTypeCustSpecCharges[16].isEmpty()) {
			int index = custSpecialCharges.indexOf(invLineTypeCustSpecCharges[16].get(0));
			spChargeAppliedToSpecialCharge = index >= 0 ? (SpecialCharge) custSpecialCharges.get(index) : null;
		}
		invLinesCharged = new Hashtable(custSpecialCharges.size());
		for (Iterator it = custSpecialCharges.iterator(); it.hasNext();) {
			SpecialCharge specialCharge = (SpecialCharge) it.next();
			int frequency = specialCharge.getFrequency();
			if (direct) {
				if (frequency == 4 || (specialCharge.isFixedAmount() && frequency == 5)) {
					invLinesCharged.put(specialCharge, new ArrayList());
				}
				if (frequency < 4 || frequency > 8) {
					it.remove();
				}
			} else {
				if ((!specialCharge.isFixedAmount() && frequency == 4) || (specialCharge.isFixedAmount() && frequency == 5)) {
					invLinesCharged.put(specialCharge, new ArrayList());
				}
				if (frequency == 4) {
					it.remove();
				}
			}
		}
		boolean delPerPieceRent = settingsAndModules.isSpecialChargeDelPerPieceRent();
		for (Object o : invoiceHeader.getInvoiceLines() == null ? new ArrayList() : invoiceHeader.getInvoiceLines()) {
			InvoiceLine invoiceLine = (InvoiceLine) o;
			InvoiceLineType lineType = invoiceLine.getInvoiceLineType();
			// lines without a type, not extended, loss credits (9/16), type 31 or with a budget code get none
			if (lineType == null || !invoiceLine.isExtend() || (lineType.getID() == 9L && invoiceLine.getInvoiceLineSubType() == 16L)
					|| lineType.getID() == 31L || (invoiceLine.getBudgetCode() != null && !"".equals(invoiceLine.getBudgetCode()))) {
				continue;
			}
			ArrayList specialCharges = null;
			if (lineType.getID() != 1L && lineType.getID() != 2L && (lineType.getID() != 5L || invoiceLine.getInvoiceLineSubType() == 5L)) {
				if (lineType.getType() == 4 || lineType.getType() == 3) {
					// the charges of the line's weighing category, general and the customer's
					InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
					specialCharges = getApplicableCharges(custSpecialCharges, pdSpecialCharge.loadRelatedChildren("select W.WEIGHINGCATEGORY_ID, W.SPECIALCHARGE_ID, W.SYSTEMUSER_ID, W.TIMESTAMP " +
							" from WEIGHINGCATEGORYCHARGE W, SPECIALCHARGE SC where W.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID " +
							"and SC.FREQUENCY <> 10 and W.WEIGHINGCATEGORY_ID = ?", invoiceLineProduct.getWeighingCategory().getID(), "obvatia.bl.billing.SpecialCharge"));
					ArrayList specialCharges1 = pdWCPCSpecialCharge.loadSpecialChargesPerCsutomerWeghingCategory(invoiceLineProduct.getWeighingCategory().getID(),
							invoiceHeader.getCustomer().getID());
					specialCharges = specialCharges != null ? PersistentObject.union(specialCharges, specialCharges1) : specialCharges1;
				}
			} else {
				// rent, wash and sales lines: the charges of the product and finishing method
				InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
				if (invoiceLineProduct.getProduct() != null && invoiceLineProduct.getFinishingMethod() != null) {
					ArrayList filteredCustSpecialCharges = new ArrayList();
					int lineTypeID = (int) lineType.getID();
					for (Object c : custSpecialCharges) {
						SpecialCharge spCharge = (SpecialCharge) c;
						// a charge without line types applies to every type
						if (spCharge.getInvoiceLineTypes() == null || spCharge.getInvoiceLineTypes().isEmpty()
								|| (invLineTypeCustSpecCharges[lineTypeID] != null && invLineTypeCustSpecCharges[lineTypeID].contains(spCharge))) {
							filteredCustSpecialCharges.add(spCharge);
						}
					}
					specialCharges = getApplicableCharges(filteredCustSpecialCharges, pdProductFinishingMethod.loadRelatedSpecialCharges(
							invoiceLineProduct.getProduct().getID(), invoiceLineProduct.getFinishingMethod().getID(), 0, delPerPieceRent));
					if (!delPerPieceRent && (lineType.getID() == 2L || (lineType.getID() == 5L && invoiceLine.getInvoiceLineSubType() != 5L))) {
						specialCharges = PersistentObject.union(specialCharges, pdProductFinishingMethod.loadRelatedSpecialCharges(
								invoiceLineProduct.getProduct().getID(), invoiceLineProduct.getFinishingMethod().getID(), 2));
					}
				}
			}
			// and the charges of the line type
			specialCharges = specialCharges == null ? invLineTypeCustSpecCharges[lineType.getType()]
					: PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[lineType.getType()]);
			if (specialCharges == null || specialCharges.isEmpty()) {
				continue;
			}
			for (Object c : specialCharges) {
				SpecialCharge specialCharge = (SpecialCharge) c;
				if (invoiceLine.getAllSpecialCharges() == null) {
					invoiceLine.setAllSpecialCharges(new ArrayList());
				}
				boolean add;
				if (direct) {
					Stop stop = invoiceHeader.getStop();
					add = (stop != null && stop.getDeliveryFee() == 1 && specialCharge.getFrequency() == 7)
							|| (stop != null && stop.getDeliveryFee() == 2 && specialCharge.getFrequency() == 8)
							|| specialCharge.getFrequency() == 4
							|| specialCharge.isFixedAmount() && (specialCharge.getFrequency() == 5 || specialCharge.getFrequency() == 4 || specialCharge.getFrequency() == 6)
							|| !specialCharge.isFixedAmount() && (specialCharge.getFrequency() == 5 || specialCharge.getFrequency() == 6);
				} else {
					add = specialCharge.getFrequency() != 4;
				}
				if (add) {
					invoiceLine.getAllSpecialCharges().add(specialCharge);
					ArrayList invLines = (ArrayList) invLinesCharged.get(specialCharge);
					if (invLines == null || invLines.isEmpty()) {
						invLines = new ArrayList();
						invLinesCharged.put(specialCharge, invLines);
					}
					invLines.add(invoiceLine);
				}
			}
		}
		return custSpecialCharges;
	}

	/** the special charges of the list that the customer has (in the list's order), or null when none */
	private ArrayList getApplicableCharges(ArrayList custSpecialCharges, ArrayList specialCharges) {
		if (custSpecialCharges == null || custSpecialCharges.isEmpty() || specialCharges == null || specialCharges.isEmpty()) {
			return null;
		}
		ArrayList applicableCharges = new ArrayList();
		for (Object o : specialCharges) {
			if (custSpecialCharges.contains(o)) {
				applicableCharges.add(o);
			}
		}
		return applicableCharges.isEmpty() ? null : applicableCharges;
	}

	/**
	 * The special charge lines (type 16) of the invoice for the charges left by
	 * attachSpecialChargesToInvoiceLines (the old mechanism's createSPECIALInvoiceLines): a fixed
	 * amount charge is its price list price, else its amount, times its quantity (frequency 1 the
	 * weeks of the period, 2 and 6 the delivery days, 3 and 4 once, 5 and 10 the pieces of the lines
	 * it charges, with BDE 7 and 8 the customer's stops of that kind, 9 the active wearers); a
	 * percentage charge is its percentage of the amount of the lines it charges, within its minimum
	 * and maximum. On a cost center with specific charges only those are made; fixed charges of
	 * frequency 1, 2, 7 and 8 only on the first cost center invoiced. The charge applied to special
	 * charges comes last, over the special charge lines. Returns that charge's code when it was
	 * considered, else null.
	 */
	public String createSPECIALInvoiceLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, CostCenter defaultCostCenter,
			ArrayList restrictedCustSpecialCharges, InvoiceHeader invoiceHeader, ArrayList deliveryNotes) throws ServerArchipelException {
		if (restrictedCustSpecialCharges == null || invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
			return null;
		}
		if (invLinesCharged == null) {
			invLinesCharged = new Hashtable();
		}
		ArrayList costCenterSpecialCharges = new ArrayList();
		if (defaultCostCenter != null) {
			costCenterSpecialCharges = pdCostCenterSpecialCharge.loadAll(null, defaultCostCenter.getID());
			if (lastInvoicedCostCenter == null && !defaultCostCenter.isSpecificSpecialCharge()) {
				lastInvoicedCostCenter = new CostCenter(defaultCostCenter.getID());
			}
		}
		ArrayList specialChargePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 10, invoiceHeader.getEndDate(), true);
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(16);
		boolean hasBDE = settingsAndModules.hasModule("BDE");
		for (Object o : restrictedCustSpecialCharges) {
			SpecialCharge specialCharge = (SpecialCharge) o;
			if (specialCharge.equals(spChargeAppliedToSpecialCharge)
					|| invoiceHeader.getSplitLevel() == 2 && !shouldInvoiceOnCostCenter(specialCharge, defaultCostCenter, costCenterSpecialCharges)) {
				continue;
			}
			String description = getChargeDescription(specialCharge, invoiceHeader);
			GenericSpecialChargePrice currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, specialCharge, invoiceHeader.getCustomer(),
					invoiceHeader.getEndDate());
			InvoiceLineVarious invoiceLine;
			if (specialCharge.isFixedAmount()) {
				double factor = currentPrice != null ? currentPrice.getPrice() : specialCharge.getActiveAmount(invoiceHeader.getEndDate());
				double billedQty = getFixedChargeQuantity(specialCharge, invoiceHeader, defaultCostCenter, deliveryNotes, hasBDE);
				if (billedQty == 0 && !settingsAndModules.isZeroLines() || factor == 0 || !shouldCreateSpChargeInvoiceLine(specialCharge, invoiceHeader)) {
					continue;
				}
				long processBU_ID = specialCharge instanceof CustomerSpecialCharge && ((CustomerSpecialCharge) specialCharge).getBusinessUnit() != null
						? ((CustomerSpecialCharge) specialCharge).getBusinessUnit().getID() : invoiceHeader.getInvoiceBusinessUnit().getID();
				invoiceLine = createVariousInvoiceLine(lineType, invoiceHeader, specialCharge.getCode(), description, billedQty, 0, 0, billedQty * factor, factor,
						processBU_ID, "", 0, 0, 0, 0);
			} else {
				ArrayList invLines = (ArrayList) invLinesCharged.get(specialCharge);
				double overAmount = ABSUtil.round(getChargedAmount(invLines), 6);
				double factor = currentPrice != null ? currentPrice.getPercentage() : specialCharge.getActivePercentage(invoiceHeader.getEndDate());
				double[] amountAndFactor = applyMinMax(specialCharge, currentPrice, overAmount, factor);
				if (overAmount == 0 || amountAndFactor[1] == 0) {
					continue;
				}
				double amount = settingsAndModules.getRoundTotalAmntInvoice() == 3 ? ABSUtil.round(amountAndFactor[0], 0) : amountAndFactor[0];
				invoiceLine = createVariousInvoiceLine(lineType, invoiceHeader, specialCharge.getCode(), description, 0, overAmount, 0, amount, amountAndFactor[1],
						invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0, 0, 0, 0);
			}
			invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && specialCharge.isIncludeInInvoiceMinimum());
			if (defaultCostCenter != null) {
				createDefaultCostCenterRecords(invoiceLine, defaultCostCenter, ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate()),
						ABSUtil.getWeekNumber(invoiceHeader.getEndDate()));
			}
			// the lines charged by the charge applied to special charges
			if (spChargeAppliedToSpecialCharge != null && (specialCharge.isFixedAmount() || !specialCharge.dependsOnInvoiceAmount())) {
				invoiceLine.setAllSpecialCharges(new ArrayList());
				invoiceLine.getAllSpecialCharges().add(spChargeAppliedToSpecialCharge);
				ArrayList invLinesSC = (ArrayList) invLinesCharged.get(spChargeAppliedToSpecialCharge);
				if (invLinesSC == null) {
					invLinesSC = new ArrayList();
					invLinesCharged.put(spChargeAppliedToSpecialCharge, invLinesSC);
				}
				invLinesSC.add(invoiceLine);
			}
		}
		if (spChargeAppliedToSpecialCharge == null
				|| invoiceHeader.getSplitLevel() == 2 && !shouldInvoiceOnCostCenter(spChargeAppliedToSpecialCharge, defaultCostCenter, costCenterSpecialCharges)) {
			return null;
		}
		ArrayList invLinesSC = (ArrayList) invLinesCharged.get(spChargeAppliedToSpecialCharge);
		if (invLinesSC != null && !invLinesSC.isEmpty()) {
			GenericSpecialChargePrice currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, spChargeAppliedToSpecialCharge,
					invoiceHeader.getCustomer(), invoiceHeader.getEndDate());
			double overAmount = getChargedAmount(invLinesSC);
			double factor = currentPrice != null && !spChargeAppliedToSpecialCharge.isFixedAmount() ? currentPrice.getPercentage()
					: spChargeAppliedToSpecialCharge.getActivePercentage(invoiceHeader.getEndDate());
			double[] amountAndFactor = applyMinMax(spChargeAppliedToSpecialCharge, currentPrice, overAmount, factor);
			if (settingsAndModules.isZeroLines() || overAmount != 0 && amountAndFactor[1] != 0) {
				InvoiceLineVarious invoiceLine = createVariousInvoiceLine(lineType, invoiceHeader, spChargeAppliedToSpecialCharge.getCode(),
						getChargeDescription(spChargeAppliedToSpecialCharge, invoiceHeader), 0, overAmount, 0, amountAndFactor[0], amountAndFactor[1],
						invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0, 0, 0, 0);
				invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && spChargeAppliedToSpecialCharge.isIncludeInInvoiceMinimum());
				if (defaultCostCenter != null) {
					createDefaultCostCenterRecords(invoiceLine, defaultCostCenter, ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate()),
							ABSUtil.getWeekNumber(invoiceHeader.getEndDate()));
				}
			}
		}
		return spChargeAppliedToSpecialCharge.getCode();
	}

	/** the first cost center invoiced that is not one with specific charges */
	private CostCenter lastInvoicedCostCenter;

	/** on a cost center with specific charges only those; fixed charges of frequency 1, 2, 7 and 8 only on the first cost center invoiced */
	private boolean shouldInvoiceOnCostCenter(SpecialCharge specialCharge, CostCenter defaultCostCenter, ArrayList costCenterSpecialCharges) {
		if (defaultCostCenter == null) {
			return false;
		}
		if (defaultCostCenter.isSpecificSpecialCharge()) {
			return costCenterSpecialCharges != null && costCenterSpecialCharges.contains(specialCharge);
		}
		int frequency = specialCharge.getFrequency();
		boolean onLastCostCenterOnly = specialCharge.isFixedAmount() && (frequency == 1 || frequency == 2 || frequency == 7 || frequency == 8);
		return !onLastCostCenterOnly || lastInvoicedCostCenter != null && defaultCostCenter.getID() == lastInvoicedCostCenter.getID();
	}

	/** the quantity a fixed amount charge is billed for on this invoice (see createSPECIALInvoiceLines) */
	private double getFixedChargeQuantity(SpecialCharge specialCharge, InvoiceHeader invoiceHeader, CostCenter defaultCostCenter, ArrayList deliveryNotes,
			boolean hasBDE) throws ServerArchipelException {
		switch (specialCharge.getFrequency()) {
		case 1:
			ArrayList helperDates = invoiceEntities.getHelperDates();
			return helperDates != null && !helperDates.isEmpty() ? helperDates.size()
					: ABSUtil.getNoWeeksEndsInBetween(invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
		case 2:
		case 6:
			java.util.HashSet<Long> days = new java.util.HashSet<>();
			for (Object o : deliveryNotes == null ? new ArrayList() : deliveryNotes) {
				obvatia.bl.delivery.PackingNote pn = (obvatia.bl.delivery.PackingNote) o;
				if (pn.getDeliveryDate() != null) {
					days.add(Long.valueOf(pn.getDeliveryDate().getTime() / 86400000L));
				}
			}
			return days.size();
		case 3:
		case 4:
			return 1;
		case 5:
		case 10:
			double pieces = 0;
			ArrayList invLines = (ArrayList) invLinesCharged.get(specialCharge);
			for (Object o : invLines == null ? new ArrayList() : invLines) {
				pieces += ((InvoiceLine) o).getBilledQty();
			}
			return pieces;
		case 7:
		case 8:
			if (!hasBDE || invoiceHeader.getInvoiceType() == 4 || invoiceHeader.getInvoiceType() == 6) {
				return 0;
			}
			ArrayList stops = pdStop.getStopsForCustomer(invoiceHeader.getCustomer().getID(), specialCharge.getFrequency() == 7 ? 1 : 2,
					invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
			return stops == null ? 0 : stops.size();
		case 9:
			return pdWearer.getCountActiveWearersPerCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate(),
					settingsAndModules.isDatabasecodeURM() && invoiceHeader.getCustomer().getSplitInvoices() == 2 && defaultCostCenter != null
							? defaultCostCenter.getID() : -1);
		default:
			return 0;
		}
	}

	/** the amount of the lines a charge charges */
	private static double getChargedAmount(ArrayList invLines) {
		double amount = 0;
		for (Object o : invLines == null ? new ArrayList() : invLines) {
			amount += ((InvoiceLine) o).getAmount();
		}
		return amount;
	}

	/** the amount (rounded to 6 decimals) and the percentage, raised to the minimum and lowered to the maximum amount */
	private static double[] applyMinMax(SpecialCharge specialCharge, GenericSpecialChargePrice currentPrice, double overAmount, double factor) {
		double amount = overAmount * factor / 100.0;
		double spMinAmount = currentPrice != null && currentPrice.getMinimumAmount() != -999.0 ? currentPrice.getMinimumAmount()
				: specialCharge.isHasMinim() ? specialCharge.getMinimumAmount() : -999.0;
		double spMaxAmount = currentPrice != null && currentPrice.getMaximumAmount() != -999.0 ? currentPrice.getMaximumAmount()
				: specialCharge.isHasMaxim() ? specialCharge.getMaximumAmount() : -999.0;
		if (amount < spMinAmount && overAmount > 0.0 && specialCharge.isHasMinim()) {
			amount = spMinAmount;
			factor = amount / overAmount * 100.0;
		}
		if (amount > spMaxAmount && overAmount > 0.0 && spMaxAmount > spMinAmount && specialCharge.isHasMaxim()) {
			amount = spMaxAmount;
			factor = amount / overAmount * 100.0;
		}
		return new double[] { ABSUtil.round(amount, 6), factor };
	}

	/**
	 * A charge with a minimum or maximum invoice amount is made only when the extended lines (but
	 * special charges) amount to more than the minimum and less than the maximum.
	 */
	private static boolean shouldCreateSpChargeInvoiceLine(SpecialCharge specialCharge, InvoiceHeader invoiceHeader) {
		if (specialCharge.getMinInvoiceAmount() == -999.0 && specialCharge.getMaxInvoiceAmount() == -999.0) {
			return true;
		}
		double overAmount = 0;
		for (Object o : invoiceHeader.getInvoiceLines()) {
			InvoiceLine il = (InvoiceLine) o;
			if (il.getInvoiceLineType() != null && il.isExtend() && il.getInvoiceLineType().getType() != 16) {
				overAmount += il.getAmount();
			}
		}
		return !(specialCharge.getMinInvoiceAmount() != -999.0 && overAmount <= specialCharge.getMinInvoiceAmount()
				|| specialCharge.getMaxInvoiceAmount() != -999.0 && specialCharge.getMaxInvoiceAmount() <= overAmount);
	}

	/** the charge's description in the customer's language, else in the plant's */
	private String getChargeDescription(SpecialCharge specialCharge, InvoiceHeader invoiceHeader) {
		DescriptionObject dObj = specialCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
		if (dObj == null) {
			dObj = specialCharge.getDescription(invoiceEntities.getPlantLanguage());
		}
		return dObj == null ? null : dObj.getDescription();
	}

	/**
	 * The special charges of the client's delivery notes (subtype 37, see
	 * createResidentialChargeLines), then one line for each special charge of the client's invoice
	 * category, once at its amount (the old mechanism's createRESIDENTIAL_SPECIAL_Client and
	 * _ClientInvCateg_InvoiceLines).
	 */
	public void doGenerateResidentialClientInvoiceLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator,
			ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		this.invoiceEntities = invoiceEntities;
		if (!abstractCustomerInvoiceGenerator.isInvoiceLineTypeDefined(16)) {
			return;
		}
		if (clientInvoiceGenerator.getInvoiceParametersForClientDTO().getCdnLines() != null) {
			createResidentialChargeLines(invoiceHeader, clientInvoiceGenerator.collect(ClientCollection.CLIENTDELIVERYNOTESPECIALCHARGE), clientInvoiceGenerator);
		}
		java.util.List<?> spChargesPerInvCategory = clientInvoiceGenerator.collect(ClientCollection.SPECIALCHARGEPERINVCATEGORY);
		if (spChargesPerInvCategory == null) {
			return;
		}
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(16);
		for (Object o : spChargesPerInvCategory) {
			SpecialCharge specialCharge = (SpecialCharge) o;
			double factor = specialCharge.getActiveAmount(invoiceHeader.getEndDate());
			InvoiceLineVarious invoiceLine = createVariousInvoiceLine(lineType, invoiceHeader, specialCharge.getCode(),
					getChargeDescription(specialCharge, invoiceHeader), 1, 0, 0, factor, factor, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0, 0, 0, 0);
			invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && specialCharge.isIncludeInInvoiceMinimum());
			invoiceLine.setInvoiceLineSubType(37L);
			invoiceLine.setTemporarDummyID(clientInvoiceGenerator.incrementCrtTemporarDummyID());
			if (invoiceHeader.getCostCenter() != null) {
				createDefaultCostCenterRecords(invoiceLine, invoiceHeader.getCostCenter(), ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate()),
						ABSUtil.getWeekNumber(invoiceHeader.getEndDate()));
			}
		}
	}

	/** the special charges of the customer's client delivery notes, on the customer's invoice (the old mechanism's createRESIDENTIAL_SPECIAL_Customer_InvoiceLines) */
	public void doGenerateResidetialCustomerLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(16)) {
			return;
		}
		createResidentialChargeLines(invoiceHeader, custInvGen.getInitialCollection(CustomerCollection.CLIENTDELNOTESPCHARGE), null);
	}

	/**
	 * One line (subtype 37) per special charge and amount of the delivery note charges: their
	 * quantities at the charge's amount on the invoice's end date, booked on the cost center of
	 * each client's distribution point in the week of delivery (or of the batch when
	 * CLIENTINVOICEDBASEDON is set). The charges take their line and price and are kept as
	 * processed.
	 */
	private void createResidentialChargeLines(InvoiceHeader invoiceHeader, java.util.List<?> clientDelNoteSpCharges,
			ClientInvoiceGenerator clientInvoiceGenerator) throws ServerArchipelException {
		if (clientDelNoteSpCharges == null || clientDelNoteSpCharges.isEmpty()) {
			return;
		}
		boolean basedOnIn = settingsAndModules.getIntSystemSetting("CLIENTINVOICEDBASEDON") != 0;
		java.util.Map<String, ArrayList<ClientDeliveryNoteSpecCharge>> chargesPerCodeAndPrice = new java.util.TreeMap<>();
		for (Object o : clientDelNoteSpCharges) {
			ClientDeliveryNoteSpecCharge cdnsc = (ClientDeliveryNoteSpecCharge) o;
			String key = cdnsc.getSpecialCharge().getCode() + "*" + cdnsc.getSpecialCharge().getActiveAmount(invoiceHeader.getEndDate());
			chargesPerCodeAndPrice.computeIfAbsent(key, k -> new ArrayList<>()).add(cdnsc);
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(16);
		for (ArrayList<ClientDeliveryNoteSpecCharge> charges : chargesPerCodeAndPrice.values()) {
			SpecialCharge specialCharge = charges.get(0).getSpecialCharge();
			double price = specialCharge.getActiveAmount(invoiceHeader.getEndDate());
			ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
			for (ClientDeliveryNoteSpecCharge cdnsc : charges) {
				cdnsc.setCostCenter(pdClient.getDipAndCC(cdnsc.getClientDeliveryNote().getClient().getID()).getCostCenter());
				java.sql.Date deliveryDate = cdnsc.getClientDeliveryNote().getDeliveryDate();
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cdnsc.getCostCenter(),
						basedOnIn ? cdnsc.getClientDeliveryNote().getBatch().getYear() : ABSUtil.getYearNumberOfWeek(deliveryDate),
						basedOnIn ? cdnsc.getClientDeliveryNote().getBatch().getWeek() : ABSUtil.getWeekNumber(deliveryDate), cdnsc.getQuantity(), 0);
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cdnsc.getCostCenter(), cdnsc.getQuantity());
			}
			int billQty = (int) ccrp.processCostCenterReport(costCenterReportLines, price, 0, decimals + 2, 1);
			ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, decimals + 2, 1, 1);
			if (billQty == 0) {
				continue;
			}
			InvoiceLineVarious invLine = createVariousInvoiceLine(lineType, invoiceHeader, specialCharge.getCode(), getChargeDescription(specialCharge, invoiceHeader),
					billQty, 0, 0, ABSUtil.round(billQty * price, decimals), price, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0, 0, 0, 0);
			invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			invLine.setInvoiceLineSubType(37L);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			invLine.setTemporarDummyID(clientInvoiceGenerator != null ? clientInvoiceGenerator.incrementCrtTemporarDummyID() : invLine.getLineNumber());
			ArrayList<ClientDeliveryNoteSpecCharge> processed = invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNSPCharges();
			for (ClientDeliveryNoteSpecCharge cdnsc : charges) {
				cdnsc.setInvoiceLine(invLine);
				cdnsc.setPrice(price);
				if (processed != null) {
					processed.add(cdnsc);
				}
			}
		}
	}
}
