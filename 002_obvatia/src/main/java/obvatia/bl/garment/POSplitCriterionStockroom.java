/*
 * Links a purchase order split criterion type to a stockroom as a persistent child record, with an
 * item type and an ID field of its own kept next to the inherited one.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class POSplitCriterionStockroom extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private int itemType;
	/**
	 * Held apart from the ID passed to the constructor: setting one never changes the other, so a
	 * caller that needs the two to agree has to set both.
	 */
	private long poSplitCriterionStockroom_ID;
	private POSplitCriterionType poSplitCriterionType;
	private StockRoom stockroom;

	/**
	 * The only constructor, so every instance is created with an ID and none can be built empty.
	 */
	public POSplitCriterionStockroom(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public long getPoSplitCriterionStockroom_ID() {
		return poSplitCriterionStockroom_ID;
	}

	public void setPoSplitCriterionStockroom_ID(long poSplitCriterionStockroom_ID) {
		this.poSplitCriterionStockroom_ID = poSplitCriterionStockroom_ID;
	}

	public POSplitCriterionType getPoSplitCriterionType() {
		return poSplitCriterionType;
	}

	public void setPoSplitCriterionType(POSplitCriterionType poSplitCriterionType) {
		this.poSplitCriterionType = poSplitCriterionType;
	}

	public void setStockroom(StockRoom stockroom) {
		this.stockroom = stockroom;
	}
}
