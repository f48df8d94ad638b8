/*
 * One VAT line of an invoice summary: the VAT percentage, the VAT amount beside a second amount
 * named for HUF, a rounding amount and an over amount, keyed by an invoice line ID.
 */
package obvatia.dto.ws.taxhu;

import java.io.Serializable;

public class DTOInvoiceVATSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain number; the class holds no link to a line object.
	 */
	private long invoiceLineID;
	private double overAmount;
	private double roundingAmount;
	private double vatAmount;
	/**
	 * Kept beside vatAmount; nothing here converts one into the other, so callers set both.
	 */
	private double vatAmountHUF;
	private double vatPercentage;

	public DTOInvoiceVATSummary() {
	}

	public long getInvoiceLineID() {
		return invoiceLineID;
	}

	public void setInvoiceLineID(long invoiceLineID) {
		this.invoiceLineID = invoiceLineID;
	}

	public void setOverAmount(double overAmount) {
		this.overAmount = overAmount;
	}

	public void setRoundingAmount(double roundingAmount) {
		this.roundingAmount = roundingAmount;
	}

	public void setVatAmount(double vatAmount) {
		this.vatAmount = vatAmount;
	}

	public void setVatAmountHUF(double vatAmountHUF) {
		this.vatAmountHUF = vatAmountHUF;
	}

	public void setVatPercentage(double vatPercentage) {
		this.vatPercentage = vatPercentage;
	}

	public double getOverAmount() {
		return overAmount;
	}

	public double getRoundingAmount() {
		return roundingAmount;
	}

	public double getVatAmount() {
		return vatAmount;
	}

	public double getVatAmountHUF() {
		return vatAmountHUF;
	}

	public double getVatPercentage() {
		return vatPercentage;
	}
}
