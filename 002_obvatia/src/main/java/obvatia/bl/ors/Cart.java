/*
 * Holds one cart as a persistent record: its number and type, its unique-ID record, the cleanroom
 * batch and sterilization run it is linked to, when and where it was last used, its plant and its
 * status. Apart from the ID hand-off in setID and the date conversion in setLastUsedTimeStamp,
 * every member is a plain getter or setter with no checks.
 */
package obvatia.bl.ors;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Plant;

public class Cart extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int cartNumber;
	private CartType cartType;
	private CartUniqueID cartUniqueID;
	private CleanroomBatch cleanroomBatch;
	private java.sql.Timestamp lastUsedTimeStamp;
	private Workstation lastWorkstation;
	private Plant plant;
	private Status status;
	private SterilizationRun sterilizationRun;

	public Cart(long id) {
		super(id);
	}

	public Cart() {
	}

	/** the cart's unique ID stands under the cart's ID (CARTUNIQUEID.CART_ID), as PDCart loads it and creates it with a new cart */
	@Override
	public void setID(long id) {
		super.setID(id);
		// With no unique-ID record attached, only the cart's own ID changes. A record attached
		// later through setCartUniqueID keeps whatever ID it had, so attach it before setting the
		// ID when the two must agree.
		if (cartUniqueID != null)
			cartUniqueID.setID(id);
	}

	public int getCartNumber() {
		return cartNumber;
	}

	public void setCartNumber(int cartNumber) {
		this.cartNumber = cartNumber;
	}

	public CartType getCartType() {
		return cartType;
	}

	public void setCartType(CartType cartType) {
		this.cartType = cartType;
	}

	public CartUniqueID getCartUniqueID() {
		return cartUniqueID;
	}

	public void setCartUniqueID(CartUniqueID cartUniqueID) {
		this.cartUniqueID = cartUniqueID;
	}

	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public java.sql.Timestamp getLastUsedTimeStamp() {
		return lastUsedTimeStamp;
	}

	/**
	 * Takes any java.util.Date and stores a new Timestamp built from its milliseconds, so a later
	 * change to the caller's object does not reach the cart; null clears the field.
	 */
	public void setLastUsedTimeStamp(java.util.Date lastUsedTimeStamp) {
		this.lastUsedTimeStamp = lastUsedTimeStamp == null ? null : new java.sql.Timestamp(lastUsedTimeStamp.getTime());
	}

	public Workstation getLastWorkstation() {
		return lastWorkstation;
	}

	public void setLastWorkstation(Workstation lastWorkstation) {
		this.lastWorkstation = lastWorkstation;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}
}
