/*
 * Holds the client part of one invoice header as a persistent object: the client, its type and
 * invoice type codes, room number, send-to code and paid date. InvoiceHeaderTableRowHelper reads
 * these fields for its client columns and turns the type and send-to codes into text.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.Client;

public class InvoiceHeaderClient extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Client client;
	private int clientInvoiceType;
	private int clientType;
	private java.sql.Date paidDate;
	private String roomNumber;
	private int sendInvoiceTo;

	public InvoiceHeaderClient() {
	}

	public InvoiceHeaderClient(long id, boolean flag) {
		super(id);
	}

	public InvoiceHeaderClient(long id) {
		super(id);
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public int getClientInvoiceType() {
		return clientInvoiceType;
	}

	public void setClientInvoiceType(int clientInvoiceType) {
		this.clientInvoiceType = clientInvoiceType;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public java.sql.Date getPaidDate() {
		return paidDate;
	}

	/**
	 * Accepts any java.util.Date and stores a new java.sql.Date built from its millisecond time,
	 * so later changes to the argument do not reach this field; null clears the paid date.
	 */
	public void setPaidDate(Date paidDate) {
		this.paidDate = paidDate == null ? null : new java.sql.Date(paidDate.getTime());
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public int getSendInvoiceTo() {
		return sendInvoiceTo;
	}

	public void setSendInvoiceTo(int sendInvoiceTo) {
		this.sendInvoiceTo = sendInvoiceTo;
	}
}
