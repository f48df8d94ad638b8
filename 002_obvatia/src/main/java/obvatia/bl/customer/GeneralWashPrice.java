package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * General Wash Price of the customer domain, as its callers use it.
 */
public class GeneralWashPrice extends GenericWashPrice implements IPOChild {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;
	private Product product;
	private Object ratificationTimestamp;
	private long ratificationUserID;
	private SizeDefinition sizeDefinition;

	public GeneralWashPrice() {
	}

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

	public void setRatificationTimestamp(Object ratificationTimestamp) {
		this.ratificationTimestamp = ratificationTimestamp;
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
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
