/*
 * Assigns a tax group to one invoice line type for one customer, as three object references with
 * plain accessors. Unlike the turnover group definition in this package, it carries no dbFlag and
 * does not implement IPOChild.
 */
package obvatia.bl.customer;

import obvatia.bl.billing.InvoiceLineType;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;

public class CustomerInvLineTypeTaxDef extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private InvoiceLineType invoiceLineType;

	private Customer customer;
	private TaxGroup taxGroup;

	public CustomerInvLineTypeTaxDef() {
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}
}
