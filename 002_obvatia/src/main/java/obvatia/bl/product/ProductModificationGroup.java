package obvatia.bl.product;

/**
 * A modification group at a position (sequence number, from 1) of a product.
 */
public class ProductModificationGroup extends ModificationGroup {

	private static final long serialVersionUID = 1L;

	private int sequenceNumber;

	public ProductModificationGroup() {
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
