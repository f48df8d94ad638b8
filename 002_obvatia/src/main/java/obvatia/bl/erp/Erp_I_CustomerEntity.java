package obvatia.bl.erp;

import obvatia.bl.PersistentObject;

/**
 * An object of a customer (a cost center, a delivery point) as the ERP system hands it over: a row of its transfer table
 * (ERP_I_xxx), whose ID is its transfer ID, keyed by the customer number and the code; the customer exists when the
 * program has a customer of that number.
 */
public abstract class Erp_I_CustomerEntity extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Long customerNumber;
	private String code;
	private String description;
	private int transfer_status;
	private boolean customerExists;

	public Long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(Long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTransfer_status() {
		return transfer_status;
	}

	public void setTransfer_status(int transfer_status) {
		this.transfer_status = transfer_status;
	}

	public boolean isCustomerExists() {
		return customerExists;
	}

	public void setCustomerExists(boolean customerExists) {
		this.customerExists = customerExists;
	}
}
