/*
 * Holds one rent price: GenericPrice plus a size billing group and four numeric values, changes
 * per week, coefficient, invoice frequency number and type of rent. This class only stores them;
 * nothing here checks their ranges or combines them with the inherited price.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.product.SizeBillingGroup;

public class GenericRentPrice extends GenericPrice implements IPOChild {

	private static final long serialVersionUID = 1L;

	private int changesPerWeek;
	/**
	 * A plain double that is 0.0 until setCoefficient runs.
	 */
	private double coefficient;
	private int invoiceFrequencyNumber;
	private SizeBillingGroup sizeBillingGroup;
	/**
	 * An int code stored without any range check.
	 */
	private int typeOfRent;

	public GenericRentPrice(long id) {
		super(id);
	}

	public GenericRentPrice() {
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public double getCoefficient() {
		return coefficient;
	}

	public void setCoefficient(double coefficient) {
		this.coefficient = coefficient;
	}

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public int getTypeOfRent() {
		return typeOfRent;
	}

	public void setTypeOfRent(int typeOfRent) {
		this.typeOfRent = typeOfRent;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}
}
