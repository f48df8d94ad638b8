/*
 * Links a plant to an invoice line type as a persistent object ordered by a short sequence number,
 * with a suppressPrinting value and a one-character dbFlag. The accessors only store and return
 * the fields, and nothing here checks or derives a value.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class PlantInvoiceLineType extends PersistentObject implements IPOSequence {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to a blank character until set.
	 */
	private char dbFlag = ' ';
	private InvoiceLineType invoiceLineType;
	private Plant plant;
	/**
	 * Declared as a short, so sequence numbers range from -32768 to 32767.
	 */
	private short sequenceNumber;
	private int suppressPrinting;

	public PlantInvoiceLineType() {
	}

	public PlantInvoiceLineType(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public int getSuppressPrinting() {
		return suppressPrinting;
	}

	public void setSuppressPrinting(int suppressPrinting) {
		this.suppressPrinting = suppressPrinting;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public Plant getPlant() {
		return plant;
	}
}
