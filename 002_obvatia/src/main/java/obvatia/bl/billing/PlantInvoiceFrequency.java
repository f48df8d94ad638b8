/*
 * Holds one plant's invoicing settings as a persistent child object: its invoice frequency,
 * document type, the keepHistInvDataPeriods count, a correction date and a one-character dbFlag.
 * Each field is read and written only through its plain accessor, and nothing is checked or
 * derived here.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class PlantInvoiceFrequency extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private java.sql.Date correctionDate;
	/**
	 * Starts as a blank character until a caller sets it; nothing in this class gives it any other
	 * value.
	 */
	private char dbFlag = ' ';
	private int documentType;
	private InvoiceFrequency invoiceFrequency;
	private int keepHistInvDataPeriods;
	private Plant plant;

	public PlantInvoiceFrequency() {
	}

	public PlantInvoiceFrequency(long id) {
		super(id);
	}

	public java.sql.Date getCorrectionDate() {
		return correctionDate;
	}

	public void setCorrectionDate(Date correctionDate) {
		// Accepts any java.util.Date but stores a new java.sql.Date built from its milliseconds,
		// so later changes to the caller's object do not reach this field; a null argument clears
		// the field.
		this.correctionDate = correctionDate == null ? null : new java.sql.Date(correctionDate.getTime());
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public int getKeepHistInvDataPeriods() {
		return keepHistInvDataPeriods;
	}

	public void setKeepHistInvDataPeriods(int keepHistInvDataPeriods) {
		this.keepHistInvDataPeriods = keepHistInvDataPeriods;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}
}
