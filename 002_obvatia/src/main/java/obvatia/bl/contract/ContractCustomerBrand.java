/*
 * Adds a contractBrandID to the contract-customer link; all other data and isActive come from
 * ContractCustomer.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOChild;

public class ContractCustomerBrand extends ContractCustomer implements IPOChild {

	private static final long serialVersionUID = 1L;

	private long contractBrandID;

	public ContractCustomerBrand() {
	}

	public void setContractBrandID(long contractBrandID) {
		this.contractBrandID = contractBrandID;
	}
}
