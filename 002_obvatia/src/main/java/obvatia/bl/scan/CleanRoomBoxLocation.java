/*
 * Holds, as a persistent object, a container, packing note, product and quantity together with a
 * byte location, a byte status and a workstation; fields are stored and returned unchanged.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.product.Product;

public class CleanRoomBoxLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Container container;
	/**
	 * Location and status are bytes, so they hold only -128 to 127; a caller that narrows an int
	 * such as 130 with a cast gets -126.
	 */
	private byte location;
	private PackingNote packingNote;
	private Product product;
	/**
	 * Quantity is a plain int with no check, so zero or negative values are kept as given.
	 */
	private int quantity;
	private byte status;
	private Workstation workstation;

	public CleanRoomBoxLocation() {
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public byte getLocation() {
		return location;
	}

	public void setLocation(byte location) {
		this.location = location;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public Workstation getWorkstation() {
		return workstation;
	}
}
