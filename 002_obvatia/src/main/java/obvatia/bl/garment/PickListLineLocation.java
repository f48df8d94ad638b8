/*
 * Records how much of one pick list line is to be picked and has been picked at one stockroom
 * location, with a back reference to the line.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class PickListLineLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PickListLine pickListLine;
	private int qtyPicked;
	private int qtyToPick;
	private StockRoomLocation stockRoomLocation;

	public PickListLineLocation(long id) {
		super(id);
	}

	public PickListLine getPickListLine() {
		return pickListLine;
	}

	/**
	 * Setting this does not add the location to the line's allPickListLineLocation list; the two
	 * links are kept separately.
	 */
	public void setPickListLine(PickListLine pickListLine) {
		this.pickListLine = pickListLine;
	}

	public int getQtyPicked() {
		return qtyPicked;
	}

	/**
	 * No check against qtyToPick, so a value above it, or a negative one, is stored unchanged.
	 */
	public void setQtyPicked(int qtyPicked) {
		this.qtyPicked = qtyPicked;
	}

	public int getQtyToPick() {
		return qtyToPick;
	}

	public void setQtyToPick(int qtyToPick) {
		this.qtyToPick = qtyToPick;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}
}
