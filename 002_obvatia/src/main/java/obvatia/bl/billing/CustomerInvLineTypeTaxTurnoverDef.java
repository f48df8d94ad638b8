/*
 * Persistent record tying a Customer and an InvoiceLineType to a CustomerInvLineTypeTaxDef and a
 * list of turnover groups.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInvLineTypeTaxDef;

public class CustomerInvLineTypeTaxTurnoverDef extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private InvoiceLineType invLineType;
	private CustomerInvLineTypeTaxDef tax;
	/**
	 * A raw ArrayList, so its element type is not checked at compile time; the setter keeps the
	 * caller's list itself, and the field stays null until set.
	 */
	private ArrayList turnovergroups;

	public CustomerInvLineTypeTaxTurnoverDef() {
	}

	public CustomerInvLineTypeTaxTurnoverDef(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public InvoiceLineType getInvLineType() {
		return invLineType;
	}

	public void setInvLineType(InvoiceLineType invLineType) {
		this.invLineType = invLineType;
	}

	public CustomerInvLineTypeTaxDef getTax() {
		return tax;
	}

	public void setTax(CustomerInvLineTypeTaxDef tax) {
		this.tax = tax;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this record.
	 */
	public ArrayList getTurnovergroups() {
		return turnovergroups;
	}

	public void setTurnovergroups(ArrayList turnovergroups) {
		this.turnovergroups = turnovergroups;
	}
}
