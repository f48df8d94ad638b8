/*
 * Holds one wash discount: a GenericDiscount linked to a product, a size definition and a
 * finishing method, and typed as IPSFMDiscount. The full constructor fills the inherited discount,
 * start date and list through GenericDiscount's setters, because those fields are private there.
 */
package obvatia.bl.customer;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class GeneralWashDiscount extends GenericDiscount implements IPSFMDiscount {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;


	public GeneralWashDiscount() {
	}

	/** a wash discount of a product in a size and finishing method in a general discount list, from a start date */
	public GeneralWashDiscount(long id, double discount, java.util.Date startDate, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, GeneralDiscountList generalDiscountList) {
		super(id);
		// Boxes the primitive because setDiscount takes a Double, so a discount built here is
		// never null, while the no-argument constructor leaves it null.
		setDiscount(Double.valueOf(discount));
		setStartDate(startDate);
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		this.finishingMethod = finishingMethod;
		setGeneralDiscountList(generalDiscountList);
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product) {
		this.product = product;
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

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}
}
