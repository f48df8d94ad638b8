/*
 * Holds one wash price: a GenericWashPrice linked to a product, a size definition and a finishing
 * method, with the full constructor filling every inherited value through GenericPrice's setters.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class GeneralWashPrice extends GenericWashPrice implements IPOChild {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralWashPrice() {
	}

	/** a wash price of a product in a size and finishing method in a general price list, from a start date */
	public GeneralWashPrice(long id, double price, java.util.Date startDate, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, GeneralPriceList generalPriceList) {
		super(id);
		setPrice(price);
		// setStartDate keeps a java.sql.Date copy of the given date, so the caller may reuse its
		// Date; a null start date leaves the price open at the start in isActive.
		setStartDate(startDate);
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		this.finishingMethod = finishingMethod;
		setGeneralPriceList(generalPriceList);
	}

	/**
	 * Builds an otherwise empty price for a known ID.
	 */
	public GeneralWashPrice(long id) {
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

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
