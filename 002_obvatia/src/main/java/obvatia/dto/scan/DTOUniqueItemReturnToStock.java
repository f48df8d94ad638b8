/*
 * Gathers what returning a unique item to stock works with: the item, a default stock room and
 * standard location, a return action code, and a residual product list entry with its value
 * percentage. Each field is set and read on its own; no method checks or derives a value.
 */
package obvatia.dto.scan;

import java.io.Serializable;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.scan.UniqueItem;

public class DTOUniqueItemReturnToStock implements Serializable {

	private static final long serialVersionUID = 1L;

	private StockRoom defaultStockRoom;
	private ProductListPerCustomer residualPlpc;
	/**
	 * Stored as given; no range is checked here, so the scale is up to whoever sets it.
	 */
	private double residualValuePercentage;
	/**
	 * A bare int code with no values defined here; it reads 0 until set.
	 */
	private int returnAction;
	private StockRoomLocation standardLocation;
	private UniqueItem uniqueItem;

	public DTOUniqueItemReturnToStock() {
	}

	public void setDefaultStockRoom(StockRoom defaultStockRoom) {
		this.defaultStockRoom = defaultStockRoom;
	}

	public ProductListPerCustomer getResidualPlpc() {
		return residualPlpc;
	}

	public double getResidualValuePercentage() {
		return residualValuePercentage;
	}

	public void setResidualPlpc(ProductListPerCustomer residualPlpc) {
		this.residualPlpc = residualPlpc;
	}

	public void setResidualValuePercentage(double residualValuePercentage) {
		this.residualValuePercentage = residualValuePercentage;
	}

	public int getReturnAction() {
		return returnAction;
	}

	public void setReturnAction(int returnAction) {
		this.returnAction = returnAction;
	}

	public StockRoomLocation getStandardLocation() {
		return standardLocation;
	}

	public void setStandardLocation(StockRoomLocation standardLocation) {
		this.standardLocation = standardLocation;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}
}
