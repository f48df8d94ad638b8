/*
 * Persistent line of a ShipmentListOR with product, size, finishing method, quantity shipped,
 * transport unit number and a sterile value. Its fields are stored and returned unchanged.
 * ShipmentListOR keeps no collection of these lines, so a line is tied to its parent only through
 * setShipmentListOR.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ShipmentListLineOR extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;
	private Product product;
	private int quantityShipped;
	private ShipmentListOR shipmentListOR;
	private SizeDefinition sizeDefinition;
	/**
	 * An int rather than a boolean, so values other than 0 and 1 pass through unchecked.
	 */
	private int sterile;
	private int transportUnitNumber;

	public ShipmentListLineOR() {
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQuantityShipped(int quantityShipped) {
		this.quantityShipped = quantityShipped;
	}

	public ShipmentListOR getShipmentListOR() {
		return shipmentListOR;
	}

	public void setShipmentListOR(ShipmentListOR shipmentListOR) {
		this.shipmentListOR = shipmentListOR;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setSterile(int sterile) {
		this.sterile = sterile;
	}

	public int getTransportUnitNumber() {
		return transportUnitNumber;
	}

	/**
	 * Plain int with no range check; this class does not compare it with the parent list or other
	 * lines.
	 */
	public void setTransportUnitNumber(int transportUnitNumber) {
		this.transportUnitNumber = transportUnitNumber;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public int getQuantityShipped() {
		return quantityShipped;
	}

	public int getSterile() {
		return sterile;
	}
}
