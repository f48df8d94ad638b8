/*
 * Describes one room of a department: its number, distribution point, active state, a position in
 * a sequence and a sort order string. The dbFlag starts as a space character.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;

public class DepartmentRoom extends PersistentObject implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private char dbFlag = ' ';
	private Department department;
	private DistributionPoint distributionPoint;
	private String roomNumber;
	/**
	 * A short holds -32768 to 32767; a wider int must be cast by the caller, and casting 40000
	 * wraps to -25536.
	 */
	private short sequenceNumber;
	/**
	 * Kept beside sequenceNumber as a String; nothing here keeps the two in agreement.
	 */
	private String sortOrder;

	public DepartmentRoom() {
	}

	public DepartmentRoom(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
}
