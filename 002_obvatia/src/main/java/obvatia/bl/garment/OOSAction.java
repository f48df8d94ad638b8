package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * OOSAction of the garment domain, as its callers use it.
 */
public class OOSAction extends PersistentObject {

	public static final String ACTION_ALLOCATE_ITEMS_FOR_BACKORDERS = "ACTION_ALLOCATE_ITEMS_FOR_BACKORDERS";
	public static final String ACTION_PURCHASING = "ACTION_PURCHASING";
	public static final String ACTION_RECEIVE_ITEMS_ON_STOCK = "ACTION_RECEIVE_ITEMS_ON_STOCK";
	public static final String ACTION_RESERVE_ITEMS_FROM_STOCKROOM = "ACTION_RESERVE_ITEMS_FROM_STOCKROOM";
	public static final String ORDER_ITEMS_FOR_STOCK_REPLENISHMENT = "ORDER_ITEMS_FOR_STOCK_REPLENISHMENT";

	private static final long serialVersionUID = 1L;

	private String description;
	private String factoryDescription;

	public OOSAction() {
	}

	public OOSAction(long id) {
		super(id);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}
}
