/*
 * Describes one contract for a customer: a code and description, the contract and customer IDs,
 * flags saying whether billing, insurance and logistics may be edited, and whether it is a route
 * service contract. Its product lines are nested as RSContractProdDTO entries and its customer
 * links as RSCPerCustomerDTO pairs. The product list can be read back, and getRsContractProducList
 * returns the same list object that was set, so edits made through it change this contract.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

public class RSContractsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean billingCanBeEdited;
	private String code;
	private long contract_id;
	private long customerID;
	private String description;
	private boolean insuranceCanBeEdited;
	private boolean logisticsCanBeEdited;
	private boolean routeServiceContract;
	/**
	 * Null until setRsContractProducList runs, so code that loops over getRsContractProducList
	 * must allow for a null result.
	 */
	private List<RSContractProdDTO> rsContractProducList;
	private List<RSCPerCustomerDTO> rscPerCustomerList;

	public RSContractsDTO() {
	}

	public void setBillingCanBeEdited(boolean billingCanBeEdited) {
		this.billingCanBeEdited = billingCanBeEdited;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getContract_id() {
		return contract_id;
	}

	public void setContract_id(long contract_id) {
		this.contract_id = contract_id;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setInsuranceCanBeEdited(boolean insuranceCanBeEdited) {
		this.insuranceCanBeEdited = insuranceCanBeEdited;
	}

	public void setLogisticsCanBeEdited(boolean logisticsCanBeEdited) {
		this.logisticsCanBeEdited = logisticsCanBeEdited;
	}

	public void setRouteServiceContract(boolean routeServiceContract) {
		this.routeServiceContract = routeServiceContract;
	}

	public List<RSContractProdDTO> getRsContractProducList() {
		return rsContractProducList;
	}

	public void setRsContractProducList(List<RSContractProdDTO> rsContractProducList) {
		this.rsContractProducList = rsContractProducList;
	}

	public void setRscPerCustomerList(List<RSCPerCustomerDTO> rscPerCustomerList) {
		this.rscPerCustomerList = rscPerCustomerList;
	}
}
