package obvatia.bl.invgen.line;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Helpers of the line generators (taken from the context with Main.getBean): the tax group of a
 * product line and the special charges of a line.
 */
@Service
@Scope("prototype")
public class InvoiceLineUtilityBean implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceLineUtilityBean() {
	}

	/** the tax group of the customer's product lines of the line type (number) for the product (id) */
	public TaxGroup getTaxGroup(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceEntities invoiceEntities, Customer customer, int number, long id)
			throws ServerArchipelException {
		return Main.getBean(InvoiceLineTaxes.class).getProductTaxGroup(abstractCustomerInvoiceGenerator, customer, number, id);
	}

	/**
	 * Attaches the special charges that apply to the line's product to the line (its list is made
	 * when it has none), as the old mechanism's attachSpecialChargesToInvoiceLines does; the
	 * special charge lines are later made over the lines that carry each charge.
	 */
	public void addSpecialChargesToInvLine(InvoiceLineProduct invoiceLineProduct, ArrayList<SpecialCharge> arrayList, HashMap<SpecialCharge, Double> hashMap) {
		if (arrayList == null || arrayList.isEmpty()) {
			return;
		}
		if (invoiceLineProduct.getAllSpecialCharges() == null) {
			invoiceLineProduct.setAllSpecialCharges(new ArrayList());
		}
		invoiceLineProduct.getAllSpecialCharges().addAll(arrayList);
	}
}
