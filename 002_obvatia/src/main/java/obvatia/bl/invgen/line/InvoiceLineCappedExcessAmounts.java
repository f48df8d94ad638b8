package obvatia.bl.invgen.line;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientCategoryInventory;
import obvatia.bl.pwb.ClientResident;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Capped excess amount lines (type 29, sub type 1) of a client invoice: the extended lines are
 * summed per inventory category and tax group; where the client's category sends the category to
 * the customer (invoice to 2) and the sum is positive, a line credits the part above the
 * category's capped amount (0, marked invoiced to the customer, when the sum stays within it).
 */
@Service
@Scope("prototype")
public class InvoiceLineCappedExcessAmounts extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	/** the lines of one inventory category and tax group */
	private static class Key {
		final long inventoryCategoryID;
		final String inventoryCategoryCode;
		final TaxGroup taxGroup;

		Key(InvoiceLine line) {
			inventoryCategoryID = line.getInventoryCategoryID();
			inventoryCategoryCode = line.getInventoryCategoryCode();
			taxGroup = line.getTaxGroup();
		}

		private long taxGroupID() {
			return taxGroup == null ? -1L : taxGroup.getID();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Key && ((Key) o).inventoryCategoryID == inventoryCategoryID && ((Key) o).taxGroupID() == taxGroupID()
					&& Objects.equals(((Key) o).inventoryCategoryCode, inventoryCategoryCode);
		}

		@Override
		public int hashCode() {
			return Long.hashCode(inventoryCategoryID) * 31 + Long.hashCode(taxGroupID());
		}
	}

	public InvoiceLineCappedExcessAmounts() {
		super(29, 0);
	}

	public void createCreditLine(InvoiceHeader invoiceHeader) {
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceHeaderClient() == null) {
			return;
		}
		Map<Key, Double> amountPerKey = new LinkedHashMap<>();
		for (InvoiceLine line : invoiceHeader.getInvoiceLines()) {
			if (line.isExtend() && line.getInventoryCategoryID() > 0) {
				amountPerKey.merge(new Key(line), line.getAmount(), Double::sum);
			}
		}
		Client client = invoiceHeader.getInvoiceHeaderClient().getClient();
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(29);
		String description = getInvLineDescription(lineType, invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage());
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		for (Map.Entry<Key, Double> e : amountPerKey.entrySet()) {
			Key key = e.getKey();
			int invoiceTo = 0;
			double cappedAmount = 0;
			// the client must be a resident: its category says what the customer pays
			if (((ClientResident) client).getClientCategory().getAllInventories() != null) {
				for (Object o : ((ClientResident) client).getClientCategory().getAllInventories()) {
					ClientCategoryInventory cci = (ClientCategoryInventory) o;
					if (cci.getInventoryCategory().getID() == key.inventoryCategoryID) {
						invoiceTo = cci.getInvoiceTo();
						cappedAmount = cci.getCappedAmount();
						break;
					}
				}
			}
			double amount = e.getValue();
			if (invoiceTo != 2 || amount <= 0) {
				continue;
			}
			InvoiceLineExcessAmount invLine = createExcessAmountInvoiceLine(lineType, invoiceHeader, key.inventoryCategoryCode, description,
					session.getCurrentBusinessUnit().getID(), client.getBillingInfo(), cappedAmount, invoiceHeader.getCustomer().getID());
			invLine.setInvoiceLineSubType(1);
			// only the part above the cap is credited
			if (amount > cappedAmount) {
				invLine.setAmount(-ABSUtil.round(amount - cappedAmount, decimals));
			} else {
				invLine.setAmount(0.0);
				invLine.setInvoicedToCustomer(true);
			}
			invLine.setTaxGroup(key.taxGroup);
			invLine.setInventoryCategoryID(key.inventoryCategoryID);
			invLine.setInventoryCategoryCode(key.inventoryCategoryCode);
		}
	}

	/**
	 * An excess amount line for the customer that pays the client's excess, with the client's
	 * invoice destination and insurance policy, not linked to a customer invoice line yet.
	 */
	private InvoiceLineExcessAmount createExcessAmountInvoiceLine(InvoiceLineType lineType, InvoiceHeader invoiceHeader, String code,
			String description, long processBU_ID, ClientBillingInfo billingInfo, double cappedAmount, long customerID) {
		InvoiceLineExcessAmount invLine = new InvoiceLineExcessAmount(-999);
		initLine(invLine, lineType, invoiceHeader, code, description, 0, 0, 0, processBU_ID);
		invLine.setCappedAmount(cappedAmount);
		invLine.setInvoiceCustomer(new Customer(customerID));
		if (billingInfo != null) {
			invLine.setInvoiceTo(billingInfo.getSendInvoiceTo());
			invLine.setInsurancePolicyNumber(billingInfo.getInsurancePolicyNumber());
		}
		invLine.setInvoicedToCustomer(false);
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invoiceHeader.getInvoiceLines().add(invLine);
		return invLine;
	}
}
