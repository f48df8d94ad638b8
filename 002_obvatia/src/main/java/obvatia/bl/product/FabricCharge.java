/*
 * Records one fabric charge: its charge string and Date, the Fabric, Supplier and StockRoom it
 * links to, and a short consumed value. Every accessor reads or writes one field.
 */
package obvatia.bl.product;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;

public class FabricCharge extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String charge;
	/**
	 * getChargeDate returns the stored Date itself, so changing the returned object changes this
	 * record.
	 */
	private Date chargeDate;
	/**
	 * A short, not a boolean, with no range check here; it reads 0 until set.
	 */
	private short consumed;
	private Fabric fabric;
	private StockRoom stockRoom;
	private Supplier supplier;

	public FabricCharge() {
	}

	public FabricCharge(long id) {
		super(id);
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public Date getChargeDate() {
		return chargeDate;
	}

	public void setChargeDate(Date chargeDate) {
		this.chargeDate = chargeDate;
	}

	public short getConsumed() {
		return consumed;
	}

	public void setConsumed(short consumed) {
		this.consumed = consumed;
	}

	public Fabric getFabric() {
		return fabric;
	}

	public void setFabric(Fabric fabric) {
		this.fabric = fabric;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}
}
