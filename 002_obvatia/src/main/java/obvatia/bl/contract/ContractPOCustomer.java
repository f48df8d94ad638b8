/*
 * Extends ContractPurchaseOrder with the ContractCustomer it belongs to and a start and end date
 * of its own; both date setters store a new java.sql.Date copy and clear the field on null.
 */
package obvatia.bl.contract;

import java.sql.Date;

public class ContractPOCustomer extends ContractPurchaseOrder {

	private static final long serialVersionUID = 1L;

	private ContractCustomer contractCustomer;
	private Date endDateContractPOCustomer;
	private Date startDateContractPOCustomer;

	public ContractPOCustomer() {
	}

	public ContractPOCustomer(long id) {
		super(id);
	}

	public ContractCustomer getContractCustomer() {
		return contractCustomer;
	}

	/**
	 * Sets only this side of the link; the customer's contractPOCustomerList is not touched by
	 * this call.
	 */
	public void setContractCustomer(ContractCustomer contractCustomer) {
		this.contractCustomer = contractCustomer;
	}

	public Date getEndDateContractPOCustomer() {
		return endDateContractPOCustomer;
	}

	public void setEndDateContractPOCustomer(java.util.Date endDateContractPOCustomer) {
		this.endDateContractPOCustomer = endDateContractPOCustomer == null ? null : new Date(endDateContractPOCustomer.getTime());
	}

	public Date getStartDateContractPOCustomer() {
		return startDateContractPOCustomer;
	}

	public void setStartDateContractPOCustomer(java.util.Date startDateContractPOCustomer) {
		this.startDateContractPOCustomer = startDateContractPOCustomer == null ? null : new Date(startDateContractPOCustomer.getTime());
	}
}
