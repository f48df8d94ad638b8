/*
 * UniqueItem subtype that records sterilization details for a pack: the Cart, the
 * SterilizationRun, the employee and time of sterilization, and a separate UniqueItem reference.
 * Its constructor sets the id through setID instead of passing it to a superclass constructor.
 */
package obvatia.bl.ors;

import java.util.Date;
import obvatia.bl.plant.Employee;
import obvatia.bl.scan.UniqueItem;

public class UniqueORPackSterile extends UniqueItem {

	private static final long serialVersionUID = 1L;

	private Cart cart;
	private Employee sterilizationEmployee;
	private SterilizationRun sterilizationRun;
	private Date sterilizationTimestamp;
	/**
	 * A second UniqueItem held alongside the one this object itself is, since the class extends
	 * UniqueItem.
	 */
	private UniqueItem uniqueItem;

	public UniqueORPackSterile(long id) {
		setID(id);
	}

	public void setCart(Cart cart) {
		this.cart = cart;
	}

	public void setSterilizationEmployee(Employee sterilizationEmployee) {
		this.sterilizationEmployee = sterilizationEmployee;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	public void setSterilizationTimestamp(Date sterilizationTimestamp) {
		this.sterilizationTimestamp = sterilizationTimestamp;
	}

	public Cart getCart() {
		return cart;
	}

	public Employee getSterilizationEmployee() {
		return sterilizationEmployee;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public Date getSterilizationTimestamp() {
		return sterilizationTimestamp;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}
}
