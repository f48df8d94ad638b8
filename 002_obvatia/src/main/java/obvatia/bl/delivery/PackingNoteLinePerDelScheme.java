/*
 * Pairs a PackingNoteLine with a DeliveryScheme and keeps, for that pairing, a start date and the
 * quantities delivered and still to be delivered. The accessors only store and return values, and
 * neither quantity is derived from the other, so callers must keep them consistent.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.customer.DeliveryScheme;

public class PackingNoteLinePerDelScheme extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character until setDbFlag replaces it; this class gives no value any
	 * meaning.
	 */
	private char dbFlag = ' ';
	private int deliveredQty;
	private DeliveryScheme deliveryScheme;
	private PackingNoteLine packingNoteLine;
	private Date startDate;
	private int toBeDeliveredQty;

	public PackingNoteLinePerDelScheme() {
	}

	/**
	 * Hands the id to the PersistentObject constructor, which the no-argument constructor leaves
	 * to its default.
	 */
	public PackingNoteLinePerDelScheme(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getToBeDeliveredQty() {
		return toBeDeliveredQty;
	}

	public void setToBeDeliveredQty(int toBeDeliveredQty) {
		this.toBeDeliveredQty = toBeDeliveredQty;
	}
}
