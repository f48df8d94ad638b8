/*
 * Holds a shipment type as a plain data object: a code, an active flag, a flag that marks it as
 * the default type, and a raw list of descriptions. Every value is stored as given, and whether
 * only one type is marked default is not enforced here.
 */
package obvatia.bl.delivery;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class ShipmentType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private ArrayList allDescriptions;
	private String code;
	private boolean defaultShipmentType;

	public ShipmentType() {
	}

	public ShipmentType(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAllDescriptions(ArrayList allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public ArrayList getAllDescriptions() {
		return allDescriptions;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public boolean isDefaultShipmentType() {
		return defaultShipmentType;
	}

	public void setDefaultShipmentType(boolean defaultShipmentType) {
		this.defaultShipmentType = defaultShipmentType;
	}
}
