/*
 * Carries one purchase order number together with the invoice it is tied to: the invoice header
 * id, invoice number, date and invoiced value. It can point to other instances of the same type, a
 * list of alternative numbers and a single replacement number, so serializing one instance carries
 * that whole graph along with it.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DTOContractPONumber implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds other instances of this type; it stays null until set, and the list passed to the
	 * setter is kept as the same object, not copied.
	 */
	private ArrayList<DTOContractPONumber> availablePONumbersList;
	private long id;
	private Date invoiceDate;
	private long invoiceHeaderID;
	private String invoiceNumber;
	private double invoicedValue;
	private DTOContractPONumber newPONumber;
	private String poNumber;

	public DTOContractPONumber() {
	}

	public DTOContractPONumber(long id) {
		this.id = id;
	}

	public ArrayList<DTOContractPONumber> getAvailablePONumbersList() {
		return availablePONumbersList;
	}

	public void setAvailablePONumbersList(ArrayList<DTOContractPONumber> availablePONumbersList) {
		this.availablePONumbersList = availablePONumbersList;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public double getInvoicedValue() {
		return invoicedValue;
	}

	public void setInvoicedValue(double invoicedValue) {
		this.invoicedValue = invoicedValue;
	}

	public DTOContractPONumber getNewPONumber() {
		return newPONumber;
	}

	public void setNewPONumber(DTOContractPONumber newPONumber) {
		this.newPONumber = newPONumber;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}
}
