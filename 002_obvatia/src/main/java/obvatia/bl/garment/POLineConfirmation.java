/*
 * Holds one confirmation of a purchase order line as a persistent child record: the confirmed
 * quantity and date, a link back to the line it confirms, and a one-character flag kept alongside.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import java.sql.Date;

/**
 * A confirmation of a purchase order line: the quantity and the date confirmed, by whom and when.
 */
public class POLineConfirmation extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a single space and stays that way until setDbFlag assigns another character; no
	 * other method here reads or changes it.
	 */
	private char dbFlag = ' ';
	/**
	 * Back reference to the confirmed line; setting it does not register this confirmation with
	 * that line.
	 */
	private PurchaseOrderLine purchaseOrderLine;
	private int quantityConfirmed;
	private Date confirmedDate;


	public POLineConfirmation() {
	}

	public POLineConfirmation(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public int getQuantityConfirmed() {
		return quantityConfirmed;
	}

	public void setQuantityConfirmed(int quantityConfirmed) {
		this.quantityConfirmed = quantityConfirmed;
	}

	public Date getConfirmedDate() {
		return confirmedDate;
	}

	/**
	 * Keeps the caller's Date object itself rather than a copy, so a later setTime on that object
	 * also changes this confirmation's date; null is accepted.
	 */
	public void setConfirmedDate(Date confirmedDate) {
		this.confirmedDate = confirmedDate;
	}
}
