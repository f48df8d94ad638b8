package obvatia.bl.scan;

/**
 * A message of the stack conveyor (Wilgengroep interface): whether the stack is read by RFID, the
 * number of items, the conveyor belt and the stack ID (-1 when the message names none).
 */
public class WilgengroepInterfaceRequest {

	private boolean rfid;
	private int noOfItems;
	private int conveyorBeltID;
	private long stackID = -1;

	public boolean hasRFID() {
		return rfid;
	}

	public void setRFID(boolean rfid) {
		this.rfid = rfid;
	}

	public int getNoOfItems() {
		return noOfItems;
	}

	public void setNoOfItems(int noOfItems) {
		this.noOfItems = noOfItems;
	}

	public int getConveyorBeltID() {
		return conveyorBeltID;
	}

	public void setConveyorBeltID(int conveyorBeltID) {
		this.conveyorBeltID = conveyorBeltID;
	}

	public long getStackID() {
		return stackID;
	}

	public void setStackID(long stackID) {
		this.stackID = stackID;
	}
}
