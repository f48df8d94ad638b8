package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

public class OOSAction extends PersistentObjectDesc {

	/** the IDs of the out of stock actions (rows of OOSACTION) */
	public static final long ACTION_PURCHASING = 1;
	public static final long ACTION_RESERVE_ITEMS_FROM_STOCKROOM = 2;
	public static final long ACTION_RECEIVE_ITEMS_ON_STOCK = 3;
	public static final long ACTION_ALLOCATE_ITEMS_FOR_BACKORDERS = 4;
	public static final long ORDER_ITEMS_FOR_STOCK_REPLENISHMENT = 5;

	private static final long serialVersionUID = 1L;

	private String description;
	private String factoryDescription;

	public OOSAction() {
	}

	public OOSAction(long id) {
		super(id);
	}

	/** The description in the session's language, as the server read it. */
	public String getDescription() {
		return description;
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
