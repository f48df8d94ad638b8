/*
 * Serializable line for an exchange cart returned clean, one per product, size definition and
 * finishing method, holding the par, the number scanned and whether items are coded uniquely. It
 * is filled field by field through setters, each of which stores its argument unchanged.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class MultiReadExchangeCartCleanReturn implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean codeUniquely;
	private FinishingMethod finishingMethod;
	private int par;
	private Product product;
	/**
	 * Held as a plain long, unlike the product, size and finishing method, which are kept as
	 * objects.
	 */
	private long productListPerDistributionPoint;
	private int scanned;
	private SizeDefinition sizeDefinition;

	public MultiReadExchangeCartCleanReturn() {
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setPar(int par) {
		this.par = par;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setProductListPerDistributionPoint(long productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	public void setScanned(int scanned) {
		this.scanned = scanned;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
