/*
 * A GenericPrice attached to one ContractEmbTempLine, so the chain runs from price to line to
 * ContractEmbTemp; the id constructor defers to GenericPrice.
 */
package obvatia.bl.contract;

import obvatia.bl.customer.GenericPrice;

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
