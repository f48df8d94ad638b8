/*
 * An EmblemTemplate tied to a contract through a plain contractID number; the id constructor
 * passes straight to EmblemTemplate.
 */
package obvatia.bl.contract;

import obvatia.bl.garment.EmblemTemplate;

public class ContractEmbTemp extends EmblemTemplate {

	private static final long serialVersionUID = 1L;

	private long contractID;

	public ContractEmbTemp() {
	}

	public ContractEmbTemp(long id) {
		super(id);
	}

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}
}
