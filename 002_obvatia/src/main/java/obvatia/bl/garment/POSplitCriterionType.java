/*
 * Describes one purchase order split criterion type by a code and an item type number, on top of
 * the described persistent base.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class POSplitCriterionType extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given; nothing here checks it for null, length or uniqueness.
	 */
	private String code;
	/** the items whose orders the criterion splits: 1 linen, 2 garments, 3 sales disposables, 4 emblems */
	private int itemType;

	public POSplitCriterionType() {
	}

	public POSplitCriterionType(long id) {
		super(id);
	}


	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getItemType() {
		return itemType;
	}

	/**
	 * Takes any int; a value outside the ones listed above is stored unchanged.
	 */
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}
