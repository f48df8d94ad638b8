package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ITableRowHelper;

public class CustomerSRCTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;


	/**
	 * Whether the plant has the BDE module: only then the row holds the common customer column.
	 */
	private final boolean hasBDE;

	public CustomerSRCTableRowHelper(boolean hasBDE) {
		this.hasBDE = hasBDE;
	}

	/**
	 * @return the row of the customer search table, in column order: ID, active, inactive date,
	 *         number, name, search name, delivery (visit) address street, zip code and city, phone,
	 *         debtor number, active and inactive date, master account number, active, COC number,
	 *         default business unit code and description, the common customer number (only with
	 *         BDE), then the hidden visit address ID, default business unit, locker management,
	 *         code and name label layout, split invoices, payment type, currency ID, legal name,
	 *         consignment note level, EDI method, owned container, customer related, residential
	 *         settings and use of the master account
	 */
	public ArrayList mapObjectToRow(Object value) {
		Customer customer = (Customer) value;
		ArrayList row = new ArrayList(34);
		Address address = customer.getVisitAddress();
		BusinessUnit bu = customer.getDefaultBU();
		row.add(Long.valueOf(customer.getID()));
		row.add(Boolean.valueOf(customer.isActive()));
		row.add(customer.getDateInactive());
		row.add(Long.valueOf(customer.getNumber()));
		row.add(customer.getName());
		row.add(customer.getSearchName());
		row.add(address == null ? null : address.getStreet());
		row.add(address == null ? null : address.getZipCode());
		row.add(address == null ? null : address.getCity());
		row.add(customer.getPhoneNo());
		// the model always makes a debtor of this number: 0 when the debtor is not loaded
		row.add(Long.valueOf(customer.getDebtor() == null ? 0 : customer.getDebtor().getNumber()));
		row.add(customer.getDateActive());
		row.add(customer.getDateInactive());
		row.add(customer.getMasterAccount() == null ? null : Long.valueOf(customer.getMasterAccount().getNumber()));
		row.add(Boolean.valueOf(customer.isActive()));
		row.add(customer.getCocNumber());
		row.add(bu == null ? null : bu.getCode());
		row.add(bu == null ? null : bu.getDescription());
		if (hasBDE) {
			row.add(customer.getCommonCustomer() == null ? null : Long.valueOf(customer.getCommonCustomer().getNumber()));
		}
		row.add(address == null ? null : Long.valueOf(address.getID()));
		row.add(bu);
		row.add(Boolean.valueOf(customer.isLockerManagement()));
		row.add(customer.getCodeLabelLayout());
		row.add(customer.getNameLabelLayout());
		row.add(Integer.valueOf(customer.getSplitInvoices()));
		row.add(Integer.valueOf(customer.getPaymentType()));
		row.add(customer.getCurrency() == null ? null : Long.valueOf(customer.getCurrency().getID()));
		row.add(customer.getLegalName());
		row.add(Integer.valueOf(customer.getConsignmentNoteLevel()));
		row.add(Integer.valueOf(customer.getEdiMethod()));
		row.add(Integer.valueOf(customer.getOwnedContainer()));
		row.add(Integer.valueOf(customer.getCustomerRelated()));
		row.add(customer.getCustomerResidentialSettings());
		row.add(Integer.valueOf(customer.getUseMasterAccount()));
		return row;
	}
}
