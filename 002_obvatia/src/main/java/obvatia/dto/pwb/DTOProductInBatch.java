/*
 * Holds one product line in a batch as a serializable object: the Product, its SizeDefinition and
 * FinishingMethod, and five counts for checkpoint scans, counted in and out, and scanned in and
 * out.
 */
package obvatia.dto.pwb;

import java.io.Serializable;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class DTOProductInBatch implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The three references are null until set, and the getters return them as stored.
	 */
	private FinishingMethod finishingMethod;
	private Product product;
	/**
	 * The five counts are independent ints starting at 0, and no difference is computed, so for 12
	 * scanned in and 10 scanned out a caller works out the 2 itself.
	 */
	private int qtyCheckpointScanned;
	private int qtyCountedIn;
	private int qtyCountedOut;
	private int qtyScannedIn;
	private int qtyScannedOut;
	private SizeDefinition sizeDefinition;

	public DTOProductInBatch() {
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQtyCheckpointScanned(int qtyCheckpointScanned) {
		this.qtyCheckpointScanned = qtyCheckpointScanned;
	}

	public void setQtyCountedIn(int qtyCountedIn) {
		this.qtyCountedIn = qtyCountedIn;
	}

	public void setQtyCountedOut(int qtyCountedOut) {
		this.qtyCountedOut = qtyCountedOut;
	}

	public void setQtyScannedIn(int qtyScannedIn) {
		this.qtyScannedIn = qtyScannedIn;
	}

	public void setQtyScannedOut(int qtyScannedOut) {
		this.qtyScannedOut = qtyScannedOut;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public int getQtyCheckpointScanned() {
		return qtyCheckpointScanned;
	}

	public int getQtyCountedIn() {
		return qtyCountedIn;
	}

	public int getQtyCountedOut() {
		return qtyCountedOut;
	}

	public int getQtyScannedIn() {
		return qtyScannedIn;
	}

	public int getQtyScannedOut() {
		return qtyScannedOut;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}
}
