/*
 * Holds the inputs for one client's invoice run as plain properties: the client, its contact
 * person and business unit, the period and invoice date, the invoice type, and lists of delivery
 * notes, lines, charges, price lists and discount lists. Callers fill it through the setters and
 * read it back through the getters, and nothing here checks or links the values. The three date
 * setters store a copy as java.sql.Date. The two typed note lists are created empty on first read,
 * so those two getters never return null.
 */
package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientDeliveryNote;

public class InvoiceParametersForClientDTO implements Serializable {

	/**
	 * Fixed stream version: objects written with this value still read back after compatible field
	 * changes, while a different value makes earlier serialized forms fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The untyped lists carry no element type, so the code that writes and the code that reads
	 * them must agree on what they hold; a wrong cast fails only where an element is read, with
	 * ClassCastException. Serialization writes every non-static field, so each held object and
	 * list element must itself be serializable.
	 */
	private ArrayList batchesNotInvoiced;
	private ArrayList cdnHeaders;
	private ArrayList cdnLines;
	private Client client;
	private long clientCategoryID;
	private ClientContactPerson clientContactPerson;
	private ArrayList<ClientDeliveryNote> clientDelNoteForLabels;
	private ArrayList<ClientDeliveryNote> clientDelNoteForSpCharges;
	private ArrayList clientDelNoteSpCharges;
	private ArrayList clientDeliveryNotesPerClient;
	private java.sql.Date endDate;
	private BusinessUnit invoiceBU;
	private java.sql.Date invoiceDate;
	private int invoiceType;
	private ArrayList plpcLines;
	private ArrayList printResidentialLabelLines;
	private ArrayList spChargesPerInvCategory;
	private java.sql.Date startDate;
	private ArrayList wcpcLines;
	private ArrayList wPriceLists;
	private ArrayList wDiscountLists;

	public InvoiceParametersForClientDTO() {
	}

	public ArrayList getBatchesNotInvoiced() {
		return batchesNotInvoiced;
	}

	public void setBatchesNotInvoiced(ArrayList batchesNotInvoiced) {
		this.batchesNotInvoiced = batchesNotInvoiced;
	}

	public ArrayList getCdnHeaders() {
		return cdnHeaders;
	}

	public void setCdnHeaders(ArrayList cdnHeaders) {
		this.cdnHeaders = cdnHeaders;
	}

	public ArrayList getCdnLines() {
		return cdnLines;
	}

	public void setCdnLines(ArrayList cdnLines) {
		this.cdnLines = cdnLines;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public void setClientCategoryID(long clientCategoryID) {
		this.clientCategoryID = clientCategoryID;
	}

	public ClientContactPerson getClientContactPerson() {
		return clientContactPerson;
	}

	public void setClientContactPerson(ClientContactPerson clientContactPerson) {
		this.clientContactPerson = clientContactPerson;
	}

	/** the notes of the client's label lines; an empty list when none is set */
	public ArrayList<ClientDeliveryNote> getClientDelNoteForLabels() {
		if (clientDelNoteForLabels == null) {
			// The new list is kept in the field, so items a caller adds to the returned list stay
			// in this object; after the setter is given null, the next read makes a fresh empty
			// list.
			clientDelNoteForLabels = new ArrayList<>();
		}
		return clientDelNoteForLabels;
	}

	public void setClientDelNoteForLabels(ArrayList<ClientDeliveryNote> clientDelNoteForLabels) {
		this.clientDelNoteForLabels = clientDelNoteForLabels;
	}

	/** the notes of the client's special charges; an empty list when none is set */
	public ArrayList<ClientDeliveryNote> getClientDelNoteForSpCharges() {
		if (clientDelNoteForSpCharges == null) {
			clientDelNoteForSpCharges = new ArrayList<>();
		}
		return clientDelNoteForSpCharges;
	}

	public void setClientDelNoteForSpCharges(ArrayList<ClientDeliveryNote> clientDelNoteForSpCharges) {
		this.clientDelNoteForSpCharges = clientDelNoteForSpCharges;
	}

	public void setClientDelNoteSpCharges(ArrayList clientDelNoteSpCharges) {
		this.clientDelNoteSpCharges = clientDelNoteSpCharges;
	}

	public ArrayList getClientDeliveryNotesPerClient() {
		return clientDeliveryNotesPerClient;
	}

	public void setClientDeliveryNotesPerClient(ArrayList clientDeliveryNotesPerClient) {
		this.clientDeliveryNotesPerClient = clientDeliveryNotesPerClient;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		// Accepts any java.util.Date and stores a new java.sql.Date with the same milliseconds, so
		// later changes to the caller's object do not reach this one; the time of day is carried
		// over, not cut off, and null stays null.
		this.endDate = endDate == null ? null : new java.sql.Date(endDate.getTime());
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public java.sql.Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate == null ? null : new java.sql.Date(invoiceDate.getTime());
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public void setPlpcLines(ArrayList plpcLines) {
		this.plpcLines = plpcLines;
	}

	public void setPrintResidentialLabelLines(ArrayList printResidentialLabelLines) {
		this.printResidentialLabelLines = printResidentialLabelLines;
	}

	public void setSpChargesPerInvCategory(ArrayList spChargesPerInvCategory) {
		this.spChargesPerInvCategory = spChargesPerInvCategory;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public void setWcpcLines(ArrayList wcpcLines) {
		this.wcpcLines = wcpcLines;
	}

	/** the customer's wash price lists active at the end of the period */
	public void setwPriceLists(ArrayList wPriceLists) {
		this.wPriceLists = wPriceLists;
	}

	/** the customer's wash discount lists active at the end of the period */
	public void setwDiscountLists(ArrayList wDiscountLists) {
		this.wDiscountLists = wDiscountLists;
	}
}
