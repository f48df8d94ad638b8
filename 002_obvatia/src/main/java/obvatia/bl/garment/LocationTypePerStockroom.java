/*
 * Ties a LocationType to a StockRoom and stores, for that pair, its own picking, priority,
 * useForPurchReqCalculation and value contribution values, the same settings LocationType has,
 * plus a default location flag. The two sets of values are separate fields; nothing here reads one
 * from the other, so changing a LocationType leaves these records as they are.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class LocationTypePerStockroom extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * False unless set; nothing in this class keeps it unique within a stock room.
	 */
	private boolean defaultLocation;
	private LocationType locationType;
	private boolean pickingLocation;
	private int priority;
	private StockRoom stockroom;
	/**
	 * Held as an int, the same type as the matching field of LocationType.
	 */
	private int useForPurchReqCalculation;
	private boolean valueContribution;

	public LocationTypePerStockroom() {
	}

	public LocationTypePerStockroom(long id) {
		super(id);
	}

	public boolean isDefaultLocation() {
		return defaultLocation;
	}

	public void setDefaultLocation(boolean defaultLocation) {
		this.defaultLocation = defaultLocation;
	}

	public LocationType getLocationType() {
		return locationType;
	}

	public void setLocationType(LocationType locationType) {
		this.locationType = locationType;
	}

	public boolean isPickingLocation() {
		return pickingLocation;
	}

	public void setPickingLocation(boolean pickingLocation) {
		this.pickingLocation = pickingLocation;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public StockRoom getStockroom() {
		return stockroom;
	}

	public void setStockroom(StockRoom stockroom) {
		this.stockroom = stockroom;
	}

	public int isUseForPurchReqCalculation() {
		return useForPurchReqCalculation;
	}

	public void setUseForPurchReqCalculation(int useForPurchReqCalculation) {
		this.useForPurchReqCalculation = useForPurchReqCalculation;
	}

	public boolean isValueContribution() {
		return valueContribution;
	}

	public void setValueContribution(boolean valueContribution) {
		this.valueContribution = valueContribution;
	}
}
