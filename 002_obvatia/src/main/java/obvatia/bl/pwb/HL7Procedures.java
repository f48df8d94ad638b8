package obvatia.bl.pwb;

import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.HL7Exception;
import obvatia.exceptions.ServerArchipelException;

/**
 * Applies an HL7 patient administration message (ADT) of a care institution to its resident:
 * the customer is the institution of the message's name, the resident the client of the message's
 * number there, the room the room of the message in the department of the message's legacy code.
 * A01 (admit) and A04 (register) create the resident, or update and reactivate it; A02 (transfer)
 * moves it to the room; A08 updates its data and room; A03 (discharge) ends it, with the date of
 * death when given; A21 (leave of absence) ends it for the leave and A22 (return) reactivates it;
 * A23 (delete) ends it today.
 */
@Service
@Scope("prototype")
public class HL7Procedures {

	private IPDClient pdClient;
	private IPDDepartmentRoom pdDepartmentRoom;

	public void processHL7Message(String eventType, String customerName, long clientNumber, String legacyDepartmentCode,
			String roomNumber, Date deceasedDate, String remark, String name, String firstName, String searchName,
			byte gender, String phoneNumber, Date dateActive, Date dateInactive, int presortNumber, Date birthDate,
			String adminNumber) throws ServerArchipelException, HL7Exception {
		long customerID = findID("CUSTOMER", "CUSTOMER_ID", "NAME", customerName, null, null);
		if (customerID <= 0) {
			throw new HL7Exception("Customer " + customerName + " not found");
		}
		Client client = pdClient.getClientByNumber(customerID, clientNumber);
		String event = eventType.trim().toUpperCase();

		if ("A01".equals(event) || "A04".equals(event)) {
			if (client == null) {
				ClientResident resident = new ClientResident();
				resident.setCustomer(new Customer(customerID));
				resident.setClientNumber(clientNumber);
				fill(resident, name, firstName, searchName, gender, phoneNumber, presortNumber, birthDate, adminNumber, remark);
				resident.setDateActive(dateActive != null ? dateActive : new Date(System.currentTimeMillis()));
				long id = pdClient.create(resident);
				resident.setID(id);
				client = resident;
			} else {
				fill(client, name, firstName, searchName, gender, phoneNumber, presortNumber, birthDate, adminNumber, remark);
				if (dateActive != null) {
					client.setDateActive(dateActive);
				}
				pdClient.store(client);
				pdClient.updateForHL7EndDateAndRemark(client.getID(), null, remark);
			}
			moveToRoom(client, customerID, legacyDepartmentCode, roomNumber);
			return;
		}
		if (client == null) {
			throw new HL7Exception("Client " + clientNumber + " of customer " + customerName + " not found");
		}
		switch (event) {
			case "A02":
				moveToRoom(client, customerID, legacyDepartmentCode, roomNumber);
				break;
			case "A08":
				fill(client, name, firstName, searchName, gender, phoneNumber, presortNumber, birthDate, adminNumber, remark);
				pdClient.store(client);
				moveToRoom(client, customerID, legacyDepartmentCode, roomNumber);
				break;
			case "A03":
				pdClient.updateForHL7ClientEndDate(client.getID(), dateInactive, deceasedDate);
				break;
			case "A21":
				pdClient.updateForHL7EndDateAndRemark(client.getID(), dateInactive, remark);
				break;
			case "A22":
				pdClient.updateForHL7EndDateAndRemark(client.getID(), null, remark);
				break;
			case "A23":
				pdClient.updateForHL7ClientEndDate(client.getID(), new Date(System.currentTimeMillis()), null);
				break;
			default:
				throw new HL7Exception("Event type " + eventType + " is not processed");
		}
	}

	private static void fill(Client client, String name, String firstName, String searchName, byte gender,
			String phoneNumber, int presortNumber, Date birthDate, String adminNumber, String remark) {
		if (name != null && name.trim().length() > 0) {
			client.setName(name);
		}
		if (firstName != null) {
			client.setFirstName(firstName);
		}
		if (searchName != null && searchName.trim().length() > 0) {
			client.setSearchName(searchName);
		}
		client.setGender(gender);
		if (phoneNumber != null) {
			client.setPhoneNumber(phoneNumber);
		}
		if (presortNumber > 0) {
			client.setPresortNumber(presortNumber);
		}
		if (adminNumber != null) {
			client.setAdminNumber(adminNumber);
		}
		if (remark != null) {
			client.setRemark(remark);
		}
		if (birthDate != null && client instanceof ClientResident) {
			((ClientResident) client).setBirthDate(birthDate);
		}
	}

	/** Puts the resident in the room, and on the distribution point of the room. */
	private void moveToRoom(Client client, long customerID, String legacyDepartmentCode, String roomNumber)
			throws ServerArchipelException, HL7Exception {
		if (legacyDepartmentCode == null || legacyDepartmentCode.trim().length() == 0) {
			return;
		}
		long departmentID = findID("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", Long.valueOf(customerID),
				"LEGACYDEPARTMENTCODE", legacyDepartmentCode.trim());
		if (departmentID <= 0) {
			throw new HL7Exception("Department " + legacyDepartmentCode + " not found");
		}
		long roomID = findID("DEPARTMENTROOM", "DEPARTMENTROOM_ID", "DEPARTMENT_ID", Long.valueOf(departmentID),
				"ROOMNUMBER", roomNumber == null ? "" : roomNumber.trim());
		if (roomID <= 0) {
			throw new HL7Exception("Room " + roomNumber + " of department " + legacyDepartmentCode + " not found");
		}
		pdClient.updateForHL7DepartmentRoom(client.getID(), roomID);
		DepartmentRoom room = pdDepartmentRoom.getDepartmentRoomDetails(roomID);
		if (room != null && room.getDistributionPoint() != null && room.getDistributionPoint().getID() > 0) {
			long deliveryPointID = room.getDistributionPoint().getDeliveryPoint() != null
					? room.getDistributionPoint().getDeliveryPoint().getID() : -1;
			pdClient.updateForHL7DistributionPoint(client.getID(), room.getDistributionPoint().getID(), deliveryPointID);
		}
	}

	/** The id of the row with the values given; 0 when there is none. */
	private static long findID(String table, String idColumn, String column1, Object value1, String column2, Object value2)
			throws ServerArchipelException {
		try {
			return column2 == null ? HelperService.getIDByCode(table, column1, idColumn, value1)
					: HelperService.getIDByCode(table, idColumn, column1, value1, column2, value2);
		} catch (ExhaustedResultSetException e) {
			return 0;
		}
	}
}
