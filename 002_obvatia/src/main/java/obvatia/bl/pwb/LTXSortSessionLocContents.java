/*
 * Records which client sits in one location of a sort session, along with the client's number,
 * search name, room, department number and delivery point code. The service builds it from a
 * client and a location ID and creates it right after creating that location.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class LTXSortSessionLocContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Client client;
	private ClientDeliveryNote clientDeliveryNote;
	/**
	 * Always copied from the client by the service's builder, so it reflects the client at the
	 * moment the session was filled.
	 */
	private long clientNumber;
	private String clientSearchName;
	private String customerName;
	private String deliveryPointCode;
	private String departmentDescription;
	/**
	 * Stays 0 when the client is not a resident, has no room, or has a room without a department.
	 */
	private long departmentNumber;
	/**
	 * Set to a location that holds only its ID; that ID must be the stored one returned when the
	 * location was created first.
	 */
	private LTXSortSessionLocation ltxSortSessionLocation;
	/**
	 * Null when the client is not a resident or has no department room.
	 */
	private String room;

	/**
	 * The service passes -1 for a row that is not yet stored, and it does not read back the ID
	 * that create returns.
	 */
	public LTXSortSessionLocContents(long id) {
		super(id);
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public ClientDeliveryNote getClientDeliveryNote() {
		return clientDeliveryNote;
	}

	public void setClientDeliveryNote(ClientDeliveryNote clientDeliveryNote) {
		this.clientDeliveryNote = clientDeliveryNote;
	}

	public long getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(long clientNumber) {
		this.clientNumber = clientNumber;
	}

	public String getClientSearchName() {
		return clientSearchName;
	}

	public void setClientSearchName(String clientSearchName) {
		this.clientSearchName = clientSearchName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}

	public void setDeliveryPointCode(String deliveryPointCode) {
		this.deliveryPointCode = deliveryPointCode;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public LTXSortSessionLocation getLtxSortSessionLocation() {
		return ltxSortSessionLocation;
	}

	public void setLtxSortSessionLocation(LTXSortSessionLocation ltxSortSessionLocation) {
		this.ltxSortSessionLocation = ltxSortSessionLocation;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}
}
