/*
 * Carries a client's number and name with department number and description, room, row and
 * position codes, a short count code, a flag and a resident-services marker, all as flat values.
 * Strings stay null and numbers 0 until set, and nothing is derived from them.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;

public class DTOSelectClient extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String clientName;
	private long clientNumber;
	private boolean clientResidentServicesParticipant;
	private String departmentDescription;
	/**
	 * The department is a bare long number rather than a Department reference, while roomNo is a
	 * String, so room numbers with letters or leading zeros keep their exact form.
	 */
	private long departmentNo;
	private Flag flag;
	private String positionCode;
	private String roomNo;
	private String rowCode;
	private String shortCountCode;

	public DTOSelectClient() {
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public long getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(long clientNumber) {
		this.clientNumber = clientNumber;
	}

	public void setClientResidentServicesParticipant(boolean clientResidentServicesParticipant) {
		this.clientResidentServicesParticipant = clientResidentServicesParticipant;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public void setDepartmentNo(long departmentNo) {
		this.departmentNo = departmentNo;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public void setPositionCode(String positionCode) {
		this.positionCode = positionCode;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public String getShortCountCode() {
		return shortCountCode;
	}

	public void setShortCountCode(String shortCountCode) {
		this.shortCountCode = shortCountCode;
	}
}
