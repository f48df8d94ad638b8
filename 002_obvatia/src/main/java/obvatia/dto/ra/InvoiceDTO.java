/*
 * Carries an invoice header to the handheld: customer, country and state ids, date, number,
 * prebilled and minimum amounts, its lines, and a Stop from the billing layer. Every field has a
 * setter. Every field except invoiceLineList and minInvoiceAmount has a getter.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;
import obvatia.bl.billing.Stop;

public class InvoiceDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long countryID;
	private long customerID;
	private long invoiceDate;
	/**
	 * The line list is stored by reference, not copied, and stays null until set.
	 */
	private List<InvoiceLineDTO> invoiceLineList;
	/**
	 * invoiceNumber is typed Object, so readers must cast it. Any non-null value must be
	 * Serializable, or writing this object throws NotSerializableException.
	 */
	private Object invoiceNumber;
	private double minInvoiceAmount;
	private long original_id;
	private double prebilledAmount;
	private long stateID;
	/**
	 * A non-null stop is written into the serialized form too, which requires Stop to be
	 * Serializable. Otherwise serialization throws NotSerializableException.
	 */
	private Stop stop;

	public InvoiceDTO() {
	}

	public long getCountryID() {
		return countryID;
	}

	public void setCountryID(long countryID) {
		this.countryID = countryID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public long getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceLineList(List<InvoiceLineDTO> invoiceLineList) {
		this.invoiceLineList = invoiceLineList;
	}

	public Object getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setMinInvoiceAmount(double minInvoiceAmount) {
		this.minInvoiceAmount = minInvoiceAmount;
	}

	public long getOriginal_id() {
		return original_id;
	}

	public double getPrebilledAmount() {
		return prebilledAmount;
	}

	public long getStateID() {
		return stateID;
	}

	public void setStateID(long stateID) {
		this.stateID = stateID;
	}

	public Stop getStop() {
		return stop;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setInvoiceDate(long invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public void setInvoiceNumber(Object invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setOriginal_id(long original_id) {
		this.original_id = original_id;
	}

	public void setPrebilledAmount(double prebilledAmount) {
		this.prebilledAmount = prebilledAmount;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}
}
