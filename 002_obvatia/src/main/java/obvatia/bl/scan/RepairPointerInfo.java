/*
 * Holds, as a serializable value, one repair pointer choice: the repair type, an icon id, free
 * text and whether it marks the front.
 */
package obvatia.bl.scan;

import java.io.Serializable;

public class RepairPointerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String freeText;
	/**
	 * False by default, so a pointer is not marked as front until setFront(true).
	 */
	private boolean front;
	private int repairIconID;
	private RepairType repairType;

	public RepairPointerInfo() {
	}

	public String getFreeText() {
		return freeText;
	}

	public boolean isFront() {
		return front;
	}

	public int getRepairIconID() {
		return repairIconID;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public void setFront(boolean front) {
		this.front = front;
	}

	public void setRepairIconID(int repairIconID) {
		this.repairIconID = repairIconID;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}
}
