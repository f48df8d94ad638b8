/*
 * Serializable holder filled by setters and read by getters, with no logic of its own; product,
 * size definition and finishing method together identify the line, and the two int counts start at
 * zero.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * A product line of an exchange cart returned soil: its par and the garments of it scanned in with the cart.
 */
public class MultiReadExchangeCartSoilInscans implements Serializable {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private int par;
	/**
	 * Stored apart from par, with no link between them, so nothing here keeps it at or below the
	 * par.
	 */
	private int scannedIn;

	public MultiReadExchangeCartSoilInscans() {
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getPar() {
		return par;
	}

	public void setPar(int par) {
		this.par = par;
	}

	public int getScannedIn() {
		return scannedIn;
	}

	public void setScannedIn(int scannedIn) {
		this.scannedIn = scannedIn;
	}
}
