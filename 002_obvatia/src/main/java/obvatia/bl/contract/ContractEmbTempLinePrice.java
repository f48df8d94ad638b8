package obvatia.bl.contract;

import obvatia.bl.customer.GenericPrice;

/**
 * Contract Emb Temp Line Price of the contract domain, as its callers use it.
 */
public class ContractEmbTempLinePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private ContractEmbTempLine contractEmbTempLine;

	public ContractEmbTempLinePrice() {
	}

	public ContractEmbTempLinePrice(long id) {
		super(id);
	}

	public ContractEmbTempLine getContractEmbTempLine() {
		return contractEmbTempLine;
	}

	public void setContractEmbTempLine(ContractEmbTempLine contractEmbTempLine) {
		this.contractEmbTempLine = contractEmbTempLine;
	}
}
