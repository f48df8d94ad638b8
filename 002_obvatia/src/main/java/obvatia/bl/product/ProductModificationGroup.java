package obvatia.bl.product;

import java.io.Serializable;

/**
 * Product Modification Group of the product domain, as its callers use it.
 */
public class ProductModificationGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private int sequenceNumber;

	public ProductModificationGroup() {
	}

	public String getCode() {
		return code;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
