/*
 * Adds a code and an id to the contract-customer link, held apart from the qmCode and
 * qmDescription fields it inherits from ContractCustomer.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOChild;

public class ContractCustomerQM extends ContractCustomer implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String contractQMCode;
	private long contractQMID;

	public ContractCustomerQM() {
	}

	public void setContractQMCode(String contractQMCode) {
		this.contractQMCode = contractQMCode;
	}

	public long getContractQMID() {
		return contractQMID;
	}

	public void setContractQMID(long contractQMID) {
		this.contractQMID = contractQMID;
	}
}
