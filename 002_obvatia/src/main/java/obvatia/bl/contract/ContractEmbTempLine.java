/*
 * An EmblemTemplateLine that stores a reference to its ContractEmbTemp, null until
 * setContractEmbTemp is called.
 */
package obvatia.bl.contract;

import obvatia.bl.garment.EmblemTemplateLine;

public class ContractEmbTempLine extends EmblemTemplateLine {

	private static final long serialVersionUID = 1L;

	private ContractEmbTemp contractEmbTemp;

	public ContractEmbTempLine() {
	}

	public ContractEmbTemp getContractEmbTemp() {
		return contractEmbTemp;
	}

	public void setContractEmbTemp(ContractEmbTemp contractEmbTemp) {
		this.contractEmbTemp = contractEmbTemp;
	}
}
