/*
 * Links one active stock delivery to the location its items come from, with a string unique ID, an
 * integer detail code, and an optional substitute product and size. Both parents are held as
 * object references, and every field is set through its own setter after construction and read
 * back unchanged.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ActiveStockDeliveryDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ActiveStockDelivery activeStockDelivery;
	private ActiveStockLocation activeStockLocation;
	private int detailInfo;
	/**
	 * Substitute product and size, null unless they are set.
	 */
	private Product substrProduct;
	private SizeDefinition substrSizedefinition;
	/**
	 * A String identifier, separate from the numeric ID passed to the constructor.
	 */
	private String uniqueID;

	public ActiveStockDeliveryDetail() {
	}

	public ActiveStockDeliveryDetail(long id) {
		super(id);
	}

	public void setActiveStockDelivery(ActiveStockDelivery activeStockDelivery) {
		this.activeStockDelivery = activeStockDelivery;
	}

	public void setActiveStockLocation(ActiveStockLocation activeStockLocation) {
		this.activeStockLocation = activeStockLocation;
	}

	public void setDetailInfo(int detailInfo) {
		this.detailInfo = detailInfo;
	}

	public void setSubstrProduct(Product substrProduct) {
		this.substrProduct = substrProduct;
	}

	public void setSubstrSizedefinition(SizeDefinition substrSizedefinition) {
		this.substrSizedefinition = substrSizedefinition;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public ActiveStockDelivery getActiveStockDelivery() {
		return activeStockDelivery;
	}

	public ActiveStockLocation getActiveStockLocation() {
		return activeStockLocation;
	}

	public int getDetailInfo() {
		return detailInfo;
	}

	public Product getSubstrProduct() {
		return substrProduct;
	}

	public SizeDefinition getSubstrSizedefinition() {
		return substrSizedefinition;
	}
}
