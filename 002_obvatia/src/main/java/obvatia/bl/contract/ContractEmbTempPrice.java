/*
 * A GenericPrice attached directly to a ContractEmbTemp, the template-level counterpart of
 * ContractEmbTempLinePrice; the id constructor defers to GenericPrice.
 */
package obvatia.bl.contract;

import obvatia.bl.customer.GenericPrice;

public class ContractEmbTempPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private ContractEmbTemp contractEmbTemp;

	public ContractEmbTempPrice() {
	}

	public ContractEmbTempPrice(long id) {
		super(id);
	}

	public ContractEmbTemp getContractEmbTemp() {
		return contractEmbTemp;
	}

	public void setContractEmbTemp(ContractEmbTemp contractEmbTemp) {
		this.contractEmbTemp = contractEmbTemp;
	}
}
