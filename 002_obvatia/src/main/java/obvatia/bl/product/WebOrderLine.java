/*
 * Holds one line of a web order: the ordered product, its size definition, finishing method,
 * distribution point, ordered quantity, and the creating and current web users. The webOrder field
 * ties the line to its WebOrder. Values pass through plain accessors with no checks.
 */
package obvatia.bl.product;

import obvatia.bl.customer.WEBUser;
import obvatia.bl.customer.DistributionPoint;

import obvatia.bl.PersistentObject;

public class WebOrderLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;

	private WEBUser creationWebUser;
	private FinishingMethod finishingMethod;
	private Product product;
	/**
	 * Zero until set. The setter accepts any int, including zero and negative values.
	 */
	private int quantityOrdered;
	private SizeDefinition sizeDefinition;
	/**
	 * A back reference to the order that owns this line. The setter does not add the line to any
	 * collection on the order.
	 */
	private WebOrder webOrder;
	private WEBUser webUser;

	public WebOrderLine() {
	}

	/**
	 * Passes the ID to PersistentObject and leaves every other field at its Java default.
	 */
	public WebOrderLine(long id) {
		super(id);
	}

	public void setCreationWebUser(WEBUser creationWebUser) {
		this.creationWebUser = creationWebUser;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public WebOrder getWebOrder() {
		return webOrder;
	}

	public void setWebOrder(WebOrder webOrder) {
		this.webOrder = webOrder;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public WEBUser getCreationWebUser() {
		return creationWebUser;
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
