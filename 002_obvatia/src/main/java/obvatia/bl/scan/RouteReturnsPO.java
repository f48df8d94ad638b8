package obvatia.bl.scan;

import java.io.Serializable;
import java.util.ArrayList;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;

/**
 * What the steps of the route returns scan (RouteReturnsProcedures) hand on to each other: the
 * scanned ID code, the route control, the unique item, the wearer and its inventory lines of a
 * smart barcode with the line chosen, and the message for the user.
 */
public class RouteReturnsPO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idCode;
	private RouteControl routeControl;
	private UniqueItem uniqueItem;
	private Wearer wearer;
	private ArrayList<WearerInventory> wearerInventories;
	private WearerInventory wearerInventory;
	private String message;

	public RouteReturnsPO() {
	}

	public RouteReturnsPO(String idCode, RouteControl routeControl) {
		this.idCode = idCode;
		this.routeControl = routeControl;
	}

	public String getIdCode() {
		return idCode;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public Wearer getWearer() {
		return wearer;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	/** The wearer's inventory lines still to choose from. */
	public ArrayList<WearerInventory> getWearerInventories() {
		return wearerInventories;
	}

	public void setWearerInventories(ArrayList<WearerInventory> wearerInventories) {
		this.wearerInventories = wearerInventories;
	}

	/** The inventory line chosen (by product, then by size). */
	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	/** Why the scan was refused, or what the user must choose next; null when the step went through. */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
