/*
 * Reports lost and found quantities for a product at a customer, business unit, department and
 * distribution point on a transaction date. Customer and product are keyed by legacy number and
 * code strings, and callers fill the record through setters.
 */
package obvatia.dto.rest;

import java.io.Serializable;
import java.util.Date;

public class LostAndFoundDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String businessUnitCode;
	private long departmentNumber;
	private long distributionPointNumber;
	/**
	 * Found and lost counts are separate ints with no check, so both can be set on one record.
	 */
	private int foundQuantity;
	private String legacyCustomerNumber;
	private String legacyProductCode;
	private int lostQuantity;
	private Date transactionDate;

	public LostAndFoundDTO() {
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public void setFoundQuantity(int foundQuantity) {
		this.foundQuantity = foundQuantity;
	}

	public void setLegacyCustomerNumber(String legacyCustomerNumber) {
		this.legacyCustomerNumber = legacyCustomerNumber;
	}

	public void setLegacyProductCode(String legacyProductCode) {
		this.legacyProductCode = legacyProductCode;
	}

	public void setLostQuantity(int lostQuantity) {
		this.lostQuantity = lostQuantity;
	}

	/**
	 * java.util.Date is mutable and only the reference is kept, so later changes to the caller's
	 * Date alter this record.
	 */
	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}
}
