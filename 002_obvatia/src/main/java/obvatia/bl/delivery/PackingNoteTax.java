package obvatia.bl.delivery;

import java.io.Serializable;

/**
 * Tax line of a packing note: a tax group code and description, a percentage and an amount, tied
 * to its note by a plain id, not an object reference. It implements Serializable directly instead
 * of extending PersistentObject, and the amount is stored as given, not computed from the
 * percentage.
 */
public class PackingNoteTax implements Serializable {

	private static final long serialVersionUID = 1L;

	private double amount;
	private long packingnoteID;
	private String taxGroupCode;
	private String taxGroupDescription;
	private double taxPercentage;

	public PackingNoteTax() {
	}

	public long getPackingnoteID() {
		return packingnoteID;
	}

	public String getTaxGroupDescription() {
		return taxGroupDescription;
	}

	public double getTaxPercentage() {
		return taxPercentage;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setPackingnoteID(long packingnoteID) {
		this.packingnoteID = packingnoteID;
	}

	public String getTaxGroupCode() {
		return taxGroupCode;
	}

	public void setTaxGroupCode(String taxGroupCode) {
		this.taxGroupCode = taxGroupCode;
	}

	public void setTaxGroupDescription(String taxGroupDescription) {
		this.taxGroupDescription = taxGroupDescription;
	}

	public void setTaxPercentage(double taxPercentage) {
		this.taxPercentage = taxPercentage;
	}
}
