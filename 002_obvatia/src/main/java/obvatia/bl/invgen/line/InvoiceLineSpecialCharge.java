package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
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

/**
 * Invoice Line Special Charge of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineSpecialCharge extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	protected IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	protected IPDSpecialCharge pdSpecialCharge;
	protected IPDWCPCSpecialCharge pdWCPCSpecialCharge;
	protected IPDProductFinishingMethod pdProductFinishingMethod;

	/** the charge applied to the special charge lines (line type 16), set by attachSpecialChargesToInvoiceLines */
	protected SpecialCharge spChargeAppliedToSpecialCharge;
	/** the invoice lines each special charge charges, set by attachSpecialChargesToInvoiceLines */
	protected Hashtable invLinesCharged;

	public InvoiceLineSpecialCharge() {
		super(16, 0);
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
		for (Object o : invoiceHeader.getInvoiceLines()) {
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
							|| !specialCharge.isFixedAmount() && (specialCharge.getFrequency() != 5 || specialCharge.getFrequency() != 6);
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

	public String createSPECIALInvoiceLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, CostCenter costCenter, ArrayList arrayList, InvoiceHeader invoiceHeader, ArrayList arrayList2) {
		return null; // GENERATED: needs its rule
	}

	public void doGenerateResidentialClientInvoiceLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) {
		// GENERATED: needs its rule
	}

	public void doGenerateResidetialCustomerLines(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}
}
