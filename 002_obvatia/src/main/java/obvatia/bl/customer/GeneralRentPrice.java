/*
 * A generic rent price that is a child record, keyed by product, size definition and finishing
 * method, all three stored and returned as set without checks.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class GeneralRentPrice extends GenericRentPrice implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Each of these three references is null until its setter is called; neither constructor fills
	 * them.
	 */
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralRentPrice() {
	}

	public GeneralRentPrice(long id) {
		super(id);
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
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


	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}
}
