package obvatia.bl.contract;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.product.Product;

/**
 * Contract Emb Temp Line of the contract domain, as its callers use it.
 */
public class ContractEmbTempLine extends EmblemTemplateLine {

	private static final long serialVersionUID = 1L;

	private ContractEmbTemp contractEmbTemp;
	private EmblemTemplate emblemTemplate;
	private long id;
	private Product product;

	public ContractEmbTempLine() {
	}

	public ContractEmbTemp getContractEmbTemp() {
		return contractEmbTemp;
	}

	public void setContractEmbTemp(ContractEmbTemp contractEmbTemp) {
		this.contractEmbTemp = contractEmbTemp;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public long getID() {
		return id;
	}

	public Product getProduct() {
		return product;
	}
}
