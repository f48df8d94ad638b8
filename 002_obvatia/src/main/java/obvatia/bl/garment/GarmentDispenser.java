/*
 * Holds one garment dispenser's settings as a persistent record: its code, description and number,
 * the customer and delivery point it belongs to, an interface type number, two sort addresses, and
 * switches for using the secondary ID and for pool use. Every member is a plain accessor; no value
 * is checked or derived.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;

public class GarmentDispenser extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private Customer customer;
	private DeliveryPoint deliveryPoint;
	private String description;
	private int dispenserNumber;
	/**
	 * An int with no range checked here; GarmentDispenserMessage carries a field of the same name
	 * and type.
	 */
	private int interfaceType;
	private String sortAddress1;
	private String sortAddress2;
	/**
	 * Starts false, so a dispenser built by either constructor does not use the secondary ID until
	 * setUseSecondaryID(true) is called.
	 */
	private boolean useSecondaryID;
	/**
	 * Starts false like the other switch; this class does not tie it to the customer or delivery
	 * point fields.
	 */
	private boolean usedForPool;

	public GarmentDispenser() {
	}

	public GarmentDispenser(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDispenserNumber() {
		return dispenserNumber;
	}

	public void setDispenserNumber(int dispenserNumber) {
		this.dispenserNumber = dispenserNumber;
	}

	public int getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(int interfaceType) {
		this.interfaceType = interfaceType;
	}

	public String getSortAddress1() {
		return sortAddress1;
	}

	public void setSortAddress1(String sortAddress1) {
		this.sortAddress1 = sortAddress1;
	}

	public String getSortAddress2() {
		return sortAddress2;
	}

	public void setSortAddress2(String sortAddress2) {
		this.sortAddress2 = sortAddress2;
	}

	public boolean isUseSecondaryID() {
		return useSecondaryID;
	}

	public void setUseSecondaryID(boolean useSecondaryID) {
		this.useSecondaryID = useSecondaryID;
	}

	public boolean isUsedForPool() {
		return usedForPool;
	}

	public void setUsedForPool(boolean usedForPool) {
		this.usedForPool = usedForPool;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}
}
