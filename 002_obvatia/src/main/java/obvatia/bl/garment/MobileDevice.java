/*
 * Describes a mobile device of a plant and business unit: its code, description, IP address and
 * active flag, and for each of four assistants (linen, packing, picking, route) a flag and a
 * version string, with a workstation for the packing one. Load state is kept in an initial load
 * flag, an off cycle customers flag and the start time of the last load. Every accessor stores and
 * returns values as given, except the last load setter, which converts.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOActive;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;

public class MobileDevice extends PersistentObject implements IPOActive {

	private static final long serialVersionUID = 1L;

	/**
	 * False on a new instance, so a device counts as inactive until setActive(true) is called.
	 */
	private boolean active;
	private BusinessUnit businessUnit;
	private String code;
	private String description;
	/**
	 * A raw list, stored and returned as the same object, so changes a caller makes to it show up
	 * in the device.
	 */
	private ArrayList descriptionList;
	private String ipAddress;
	/**
	 * False on a new instance until setInitialLoadRequired(true) is called.
	 */
	private boolean initialLoadRequired;
	/**
	 * Kept as java.sql.Timestamp while the setter takes any java.util.Date.
	 */
	private java.sql.Timestamp lastLoadStartTimestamp;
	private boolean linenAssistant;
	private String linenAssistantVersion;
	private boolean loadOffCycleCustomers;
	private boolean packingAssistant;
	private String packingAssistantVersion;
	/**
	 * Only the packing assistant has a workstation field; the other assistants have none.
	 */
	private Workstation packingAssistantWorkstation;
	private boolean pickingAssistant;
	private String pickingAssistantVersion;
	private Plant plant;
	private boolean routeAssistant;
	private String routeAssistantVersion;

	public MobileDevice() {
	}

	public MobileDevice(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList getDescriptionList() {
		return descriptionList;
	}

	public void setDescriptionList(ArrayList descriptionList) {
		this.descriptionList = descriptionList;
	}

	/**
	 * The IP address is a free string with no format check.
	 */
	public String getIPAddress() {
		return ipAddress;
	}

	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public boolean isInitialLoadRequired() {
		return initialLoadRequired;
	}

	public void setInitialLoadRequired(boolean initialLoadRequired) {
		this.initialLoadRequired = initialLoadRequired;
	}

	public java.sql.Timestamp getLastLoadStartTimestamp() {
		// Returns the stored Timestamp itself, not a copy.
		return lastLoadStartTimestamp;
	}

	public void setLastLoadStartTimestamp(java.util.Date lastLoadStartTimestamp) {
		// Builds a new Timestamp from the millisecond value, so null stays null, a later change to
		// the caller's Date does not reach this field, and sub-millisecond nanoseconds of an
		// incoming Timestamp are dropped; for example a Timestamp at 12:00:00.123456789 is kept as
		// 12:00:00.123.
		this.lastLoadStartTimestamp = lastLoadStartTimestamp == null ? null : new java.sql.Timestamp(lastLoadStartTimestamp.getTime());
	}

	public boolean isLinenAssistant() {
		return linenAssistant;
	}

	public void setLinenAssistant(boolean linenAssistant) {
		this.linenAssistant = linenAssistant;
	}

	public String getLinenAssistantVersion() {
		return linenAssistantVersion;
	}

	public void setLinenAssistantVersion(String linenAssistantVersion) {
		this.linenAssistantVersion = linenAssistantVersion;
	}

	public boolean isLoadOffCycleCustomers() {
		return loadOffCycleCustomers;
	}

	public void setLoadOffCycleCustomers(boolean loadOffCycleCustomers) {
		this.loadOffCycleCustomers = loadOffCycleCustomers;
	}

	public boolean isPackingAssistant() {
		return packingAssistant;
	}

	public void setPackingAssistant(boolean packingAssistant) {
		this.packingAssistant = packingAssistant;
	}

	public String getPackingAssistantVersion() {
		return packingAssistantVersion;
	}

	public void setPackingAssistantVersion(String packingAssistantVersion) {
		this.packingAssistantVersion = packingAssistantVersion;
	}

	public Workstation getPackingAssistantWorkstation() {
		return packingAssistantWorkstation;
	}

	public void setPackingAssistantWorkstation(Workstation packingAssistantWorkstation) {
		this.packingAssistantWorkstation = packingAssistantWorkstation;
	}

	public boolean isPickingAssistant() {
		return pickingAssistant;
	}

	public void setPickingAssistant(boolean pickingAssistant) {
		this.pickingAssistant = pickingAssistant;
	}

	public String getPickingAssistantVersion() {
		return pickingAssistantVersion;
	}

	public void setPickingAssistantVersion(String pickingAssistantVersion) {
		this.pickingAssistantVersion = pickingAssistantVersion;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public boolean isRouteAssistant() {
		return routeAssistant;
	}

	public void setRouteAssistant(boolean routeAssistant) {
		this.routeAssistant = routeAssistant;
	}

	public String getRouteAssistantVersion() {
		return routeAssistantVersion;
	}

	public void setRouteAssistantVersion(String routeAssistantVersion) {
		this.routeAssistantVersion = routeAssistantVersion;
	}
}
